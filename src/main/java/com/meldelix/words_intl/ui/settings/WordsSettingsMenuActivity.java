/*
 * Activity that shows the settings menu. onCreate sets the layout and then ensures the root
 * fragment, which createRootFragment builds from the factory with this activity's intent extras as
 * its arguments. closeScreen finishes the activity.
 */
package com.meldelix.words_intl.ui.settings;

import android.os.Bundle;

import com.meldelix.wfframework.ui.base.DialogHostFragment;
import com.meldelix.wfframework.ui.base.RootActivity;
import com.meldelix.words_intl.WordsFragmentFactory;

public class WordsSettingsMenuActivity extends RootActivity implements SettingsMenuPresenter
{
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());

        ensureRootFragment();
    }

    @Override
    protected final DialogHostFragment createRootFragment()
    {
        WordsFragmentFactory.getInstance();
        WordsSettingsMenuFragment fragment = WordsFragmentFactory.newSettingsMenuFragment();
        // Intent extras become the fragment's arguments, so values passed to this activity reach
        // the settings fragment.
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    @Override
    public final void closeScreen()
    {
        finish();
    }

    /**
     * Nothing is kept from the fragment; closeScreen only finishes the activity.
     */
    @Override
    public final void bindFragment(WordsSettingsMenuFragment fragment)
    {
        // Nothing to do here
    }
}
