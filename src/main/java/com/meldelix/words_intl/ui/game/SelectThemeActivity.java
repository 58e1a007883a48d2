/*
 * Activity that hosts the theme picker fragment and turns its outcome into an activity result. The
 * current theme id is copied from the launching intent into the fragment's arguments; picking a
 * theme returns RESULT_OK with the selected id, closing returns RESULT_CANCELED, and refresh opens
 * the store.
 */
package com.meldelix.words_intl.ui.game;

import android.content.Intent;
import android.os.Bundle;

import com.meldelix.wfframework.ActivityRegistry;
import com.meldelix.wfframework.ui.base.DialogHostFragment;
import com.meldelix.wfframework.ui.base.RootActivity;
import com.meldelix.words_intl.WordsFragmentFactory;

public class SelectThemeActivity extends RootActivity implements SelectThemeScreen{

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // The root fragment comes from createRootFragment below.
        ensureRootFragment();
    }
	@Override
	protected final DialogHostFragment createRootFragment() {
		// If the intent lacks this extra the value is null, and null is passed on to the fragment.
		String currentThemeId = getIntent().getStringExtra(CurrentThemeKey.CurrentThemeId.name());

        Bundle args = new Bundle();
        args.putString(CurrentThemeKey.CurrentThemeId.name(), currentThemeId);
        
        DialogHostFragment selectThemeFragment = WordsFragmentFactory.getInstance().newSelectThemeFragment();
        
        selectThemeFragment.setArguments(args);
        
        return selectThemeFragment;
	}

	@Override
	public final void setStatusText(String selectedThemeId) {
		Intent data = new Intent();
		data.putExtra(SelectedThemeKey.SelectedThemeId.name(), selectedThemeId);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public final void onDone() {
		Intent data = new Intent();
		setResult(RESULT_CANCELED, data);
		finish();
	}

	@Override
	public final void refresh() {
		// The store is opened on top of this activity, which stays open.
		Intent i = new Intent(this, ActivityRegistry.getInstance().getStoreActivity());
		startActivity(i);
	}

}
