package com.meldelix.wfframework.ui.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelix.wfframework.CreateGameImages;
import com.meldelix.wfframework.LayoutIds;
import com.meldelix.wfframework.MenuCellImages;
import com.meldelix.wfframework.ResourceKey;
import com.meldelix.wfframework.ResourceValues;
import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.StyleIds;
import com.meldelix.wfframework.ViewIds;
import com.meldelix.wfframework.c2dm.C2dmSupport;
import com.meldelix.wfframework.ui.general.UiHelper;

/**
 * A fixed three-row menu with Options, account settings and Help at positions 0, 1 and 2.
 */
public final class MenuAdapter extends BaseAdapter {
	private final Context context;
	private SettingsTag listener;

	/**
	 * Set the {@link android.content.Context Context} of {@link MenuAdapter MenuAdapter}
	 * for when rendering the {@link android.view.View View} for the main menu.
	 * @param context The context used for rendering.
	 */
	public MenuAdapter(final Context context) {
		this.context = context;

		// Use the C2DM description for the options item when available
		C2dmSupport support = new C2dmSupport(context);
		// MenuItem is an enum, so this changes the shared Options constant for every later reader
		// in the process.
		if (support.isAvailable()) {
			MenuItem.Options.setDescriptionResId(StringIds.optionsPushDescription);
		}
	}

	/**
	 * Register the {@link SettingsTag SettingsTag} of this adapter.
	 * @param listener The listener to keep.
	 */
	public final void setListener(final SettingsTag listener) {
		this.listener = listener;
	}

	@Override
	public final View getView(final int position, View view, final ViewGroup parent) {
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with no parent means the root's layout params from the XML are not
			// applied.
			view = inflater.inflate(LayoutIds.menuItem, null);
		}

		/*
		 * Provides us with some context when trying to determine which resource to use.
		 */
		boolean onlyElement = (this.getCount() == 1);
		// First and last exclude the single-row case so that case keeps its own image.
		boolean firstElement = !onlyElement && (position == 0);
		boolean lastElement = !onlyElement && (position == (this.getCount() - 1));

		/*
		 * Change background
		 */
		if (onlyElement) {
			setBackground(context, view, MenuCellImages.MenuCellBackground_OnlyLeftTab);

		} else if (firstElement) {
			setBackground(context, view, MenuCellImages.MenuCellBackground_FirstLeftTab);

		} else if (lastElement) {
			setBackground(context, view, MenuCellImages.MenuCellBackground_Last);

		} else {
			setBackground(context, view, MenuCellImages.MenuCellBackground_Middle);
		}

		/*
		 * Get all the view widgets we need to setup so the cell can be constructed as expected.
		 */
		final ImageView iconView = (ImageView)view.findViewById(ViewIds.menuIcon);
		final TextView titleView = (TextView)view.findViewById(ViewIds.menuTitle);
		final TextView descriptionView = (TextView)view.findViewById(ViewIds.menuDescription);

		/*
		 * Set icon if the view responds to it.
		 * The Customize and Store rows have index -1, so they are never shown.
		 */
		if (iconView != null) {
			// The checks run Options, account, then Help. A position matching none of them gives a
			// null icon key.
			final ResourceKey nextImage =
				(position == -1) ? MenuItem.Customize.getIcon()
													: (position == -1) ? MenuItem.Store.getIcon()
															: (position == this.getOptionsIndex()) ? MenuItem.Options.getIcon()
																	: (position == this.getAccountIndex()) ? MenuItem.UserAccountSettings.getIcon()
																			: (position == this.getHelpIndex()) ? MenuItem.Help.getIcon() : null;
			UiHelper.setImageFromResource(context, iconView, nextImage);
		}

		/*
		 * Set title if the view responds to it
		 */
		if (titleView != null) {
			// A position with no matching index gets an empty title.
			final CharSequence nextTitle =
				(position == -1) ? context.getString(MenuItem.Customize.getTitleResId())
													: (position == -1) ? context.getString(MenuItem.Store.getTitleResId())
																								: (position == this.getOptionsIndex()) ? context.getString(MenuItem.Options.getTitleResId())
																										: (position == this.getAccountIndex()) ? context.getString(MenuItem.UserAccountSettings.getTitleResId())
																												: (position == this.getHelpIndex()) ? context.getString(MenuItem.Help.getTitleResId()) : "";

			titleView.setText(nextTitle);

			ResourceValues resourceValues = ResourceValues.getInstance();
			int titleStyle = StyleIds.menuTitleText;
			// StyleIds.menuTitleText is passed as the default for the TextStyleTitle key.
			titleView.setTextAppearance(context, resourceValues.getValueOrDefault(CreateGameImages.TextStyleTitle, titleStyle));
		}

		/*
		 * Set description if the view responds to it
		 */
		if (descriptionView != null) {
			final CharSequence nextDescription =
				(position == -1) ? context.getString(MenuItem.Customize.getDescriptionResId())
													: (position == -1) ? context.getString(MenuItem.Store.getDescriptionResId())
																		: (position == this.getOptionsIndex()) ? context.getString(MenuItem.Options.getDescriptionResId())
																				: (position == this.getAccountIndex()) ? context.getString(MenuItem.UserAccountSettings.getDescriptionResId())
																						: (position == this.getHelpIndex()) ? context.getString(MenuItem.Help.getDescriptionResId()) : "";

			descriptionView.setText(nextDescription);

			ResourceValues resourceValues = ResourceValues.getInstance();
			int descriptionStyle = StyleIds.menuDescriptionText;
			descriptionView.setTextAppearance(context, resourceValues.getValueOrDefault(CreateGameImages.TextStyleDescription,descriptionStyle));
		}

		return view;
	}

	@Override
	public final int getCount() {
		// Must equal getHelpIndex() + 1. A higher count would add rows with no icon and empty
		// text.
		return 3;
	}

	@Override
	public final Object getItem(int location) {
		return null;
	}

	@Override
	public final long getItemId(int index) {
		return index;
	}

	public final int getNoneIndex() {
		// -1 is an index no adapter position takes.
		return -1;
	}

	public final int getUnusedIndex() {
		return -1;
	}
	
	public final int getOptionsIndex() {
		return 0;
	}

	public final int getAccountIndex() {
		// Indices chain from getOptionsIndex: 0, 1, 2.
		return this.getOptionsIndex() + 1;
	}
	
	public final int getHelpIndex() {
		return this.getAccountIndex() + 1;
	}
	
	private static void setBackground(Context context, View view, MenuCellImages menuCellImage) {
		UiHelper.setBackgroundFromResource(context, view, menuCellImage);
	}
}
