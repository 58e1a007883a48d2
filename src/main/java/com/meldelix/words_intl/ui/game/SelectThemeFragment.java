/*
 * Fragment that fills a SelectThemeView with the installed theme boards and forwards the user's
 * choice to its SelectThemeScreen host, logging an analytics event for each action. The view uses
 * the fragment as both data source and listener, so getThemes and getThemeName supply it, and
 * onThemeSelected, onApply and onDismiss pass its events to the host. Themes are loaded on every
 * resume and on refresh, and the view's bitmaps are released on pause.
 */
package com.meldelix.words_intl.ui.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.wfframework.ui.base.DialogHostFragment;
import com.meldelix.words_intl.R;
import com.meldelix.words_intl.theme.ThemeBoard;
import com.meldelix.words_intl.theme.ThemeBoardManager;

import java.util.ArrayList;
import java.util.List;

public class SelectThemeFragment extends DialogHostFragment implements ThemeListProvider, ThemeSelectListener {
	private SelectThemeView mSelectThemeView;
	private String mCurrentThemeId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ServiceLocator.getAnalytics().countEvent("item", "themeboard", "modal_displayed", null, null, null, null);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.wwf_select_theme_fragment, container, false);
		Bundle args = getArguments();
        // Expects arguments carrying the current theme id, as SelectThemeActivity supplies; the
        // view reads it back through getThemeName.
        mCurrentThemeId = args.getString(CurrentThemeKey.CurrentThemeId.name());
        mSelectThemeView = (SelectThemeView) view.findViewById(R.id.select_theme_view);
        mSelectThemeView.setThemeDataSource(this);
        mSelectThemeView.setListener(this);
        return view;
	}

	@Override
    public void onResume() {
        super.onResume();
        // Loading on resume restores what onPause released, including after a trip to the store
        // opened by onApply.
        mSelectThemeView.loadThemes();
    }

	@Override
	protected final void onRefreshData() {
		super.onRefreshData();
		mSelectThemeView.loadThemes();
	}
	

	@Override
	public void onPause() {
		super.onPause();
		if (mSelectThemeView != null) {
			mSelectThemeView.releaseBitmaps();
		}
	}
	
	@Override
	public final void onDismiss() {
		// The host is null once the fragment is detached; then neither the event is logged nor the
		// host told.
		SelectThemeScreen host = (SelectThemeScreen) getHost();
		if (host != null) {
			ServiceLocator.getAnalytics().countEvent("item", "themeboard", "modal_clicked_cancel", null, null, null, null);
			host.onDone();
		}
	}
	
	@Override
	public final List<ThemeItem> getThemes() {
		List<ThemeBoard> themeBoards = ThemeBoardManager.getInstance().listThemes();
		
		ArrayList<ThemeItem> themeItems = new ArrayList<ThemeItem>();
		// Items follow the order listThemes returns; each item carries the board's name, its
		// preview asset and its theme id.
		for (ThemeBoard themeBoard : themeBoards) {
			// build a list of theme items
			themeItems.add(new ThemeItem(themeBoard.getName(), ThemeBoard.previewAssetOf(themeBoard), themeBoard.getThemeId()));
		}
		
		return themeItems;
	}

	@Override
	public final String getThemeName() {
		return mCurrentThemeId;
	}
	
	@Override
	public final void onThemeSelected(ThemeItem data) {
		SelectThemeScreen host = (SelectThemeScreen) getHost();
		if (host != null) {
			ServiceLocator.getAnalytics().countEvent("item", "themeboard", "modal_clicked_apply", data.getPreviewAsset(), null, null, null);
			// The item's preview asset is logged and passed to the host, which returns it as the
			// selected theme id in its result.
			host.setStatusText(data.getPreviewAsset());
		}
	}

	@Override
	public final void onApply() {
		SelectThemeScreen host = (SelectThemeScreen) getHost();
		if (host != null) {
			ServiceLocator.getAnalytics().countEvent("flows", "shop_themes_clicked", null, null, null, null, null);
			host.refresh();
		}
	}
}
