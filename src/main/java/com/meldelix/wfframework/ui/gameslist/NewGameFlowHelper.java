/*
 * Binds game summaries into new-game flow rows of a view and counts an analytics event for each
 * row it binds. bindFlows picks a flow name from UxKeys.lonelyUxKeys by index. With no summaries
 * it shows the empty view. Otherwise it binds only the first summary in compact mode, or up to
 * three summaries into fixed cells in extended mode. Each bound row gets a click handler that logs
 * the click and passes the summary, flow type and index to the fragment. Clicks do nothing until
 * setFragment supplies that fragment.
 */
package com.meldelix.wfframework.ui.gameslist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.wfframework.MainMenuImages;
import com.meldelix.wfframework.CreateGameImages;
import com.meldelix.wfframework.ResourceValues;
import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.UxKeys;
import com.meldelix.wfframework.ViewIds;
import com.meldelix.wfframework.model.GameSummary;
import com.meldelix.wfframework.ui.general.UiHelper;

import java.util.List;

final class NewGameFlowHelper {

	private Context context;

	final String flowType;
	/**
	 * Read when a row is clicked, not when it is bound, so it may be set after bindFlows.
	 */
	WFNewGameDialogsFragment fragment;

	/**
	 * flowName and flowIndex are overwritten on every bindFlows call and read by the click
	 * handlers, so a click on a row bound earlier reports the latest flow name and index.
	 */
	String flowName;

	int flowIndex;

	public NewGameFlowHelper(Context context, String flowType) {
		this.context = context;
		this.flowType = flowType;
	}

	public final void setFragment(WFNewGameDialogsFragment fragment)
	{
		this.fragment = fragment;
	}

	public final void bindFlows(View view, List<GameSummary> summaries, boolean extendedFlowHeader, boolean displayReward, int index) {
		flowIndex = index;
		// index must lie within UxKeys.lonelyUxKeys, or this throws
		// ArrayIndexOutOfBoundsException.
		flowName = UxKeys.lonelyUxKeys[index];

		final String category = flowType;
		final String subtype = flowName;

		// A null view skips all binding and analytics, but the flow name and index have already
		// been updated.
		if (view != null) {
			View empty = view.findViewById(ViewIds.emptyView);

			// A null list and an empty list are handled the same: the empty view is shown and
			// nothing is bound or logged.
			if (summaries == null || summaries.size() == 0) {
				if (empty != null) {
					empty.setVisibility(View.VISIBLE);
				}
			} else {
				if (empty != null) {
					empty.setVisibility(View.GONE);
				}

				if (!extendedFlowHeader) {
					GameSummary summary = summaries.get(0);
					bindFlowRow(view, summary, displayReward, 0);

					// Indexes below 5 log without a level field. From 5 up, the summary's level
					// picks a name from UxKeys.sortFieldNames, and a negative level is logged as
					// null.
					if (index < 5) {
						ServiceLocator.getAnalytics().countEvent("flows", category, subtype, null, "viewed", "1", null);
					} else {
						ServiceLocator.getAnalytics().countEvent("flows", category, subtype, summary.getLevel() >= 0 ? UxKeys.sortFieldNames[summary.getLevel()] : null, "viewed", "1", null);
					}
				} else {
					// Extended mode fills up to three fixed cells. For example, two summaries fill
					// flowCell1 and flowCell2 and hide flowCell3, and summaries past the third are
					// ignored.
					View scrollView = view.findViewById(ViewIds.flowScrollView);

					if (scrollView != null) {
						scrollView.setHorizontalScrollBarEnabled(false);
					}

					int[] localIds = {
						ViewIds.flowCell1,
						ViewIds.flowCell2,
						ViewIds.flowCell3
					};

					for (int i = 0; i < localIds.length; i++) {
						View cell = view.findViewById(localIds[i]);

						if (cell != null) {
							if (i < summaries.size()) {
								GameSummary summary = summaries.get(i);
								bindFlowRow(cell, summary, displayReward, i);
								cell.setVisibility(View.VISIBLE);
								// The position is logged one-based, so the first cell reports "1".
								ServiceLocator.getAnalytics().countEvent("flows", category, subtype, summary.getLevel() >= 0 ? UxKeys.sortFieldNames[summary.getLevel()] : null, "loaded", String.valueOf(i+1), null);
							} else {
								cell.setVisibility(View.GONE);
							}
						}
					}

				}
			}
		}
	}

	/**
	 * Fills one row from a summary: its name, with reward wording if requested, its locale, icon
	 * and tag, then the click handler. Missing name, locale and icon views are skipped.
	 */
	private void bindFlowRow(View cell, final GameSummary summary, boolean displayReward, final int index) {
		TextView nameText = (TextView) cell.findViewById(ViewIds.flowName);

		if (nameText != null) {
			String name = summary.getDisplayName();
			// Reward wording is used only when the coin value is positive and the caller asked for
			// it. For example, a coin value of 0 keeps the plain name.
			if (summary.getCoin() > 0 && displayReward) {
				name = context.getString(StringIds.flowNameWithReward, name);
			}
			nameText.setText(name);
		}

		TextView localeText = (TextView) cell.findViewById(ViewIds.flowLocale);

		if (localeText != null) {
			localeText.setText(summary.getLocale());
		}

		Drawable icon;

		// A negative coin value picks the random-opponent icon and skips player binding. Zero or
		// more picks the active list background and binds player data looked up by display name.
		if (summary.getCoin() < 0) {
			icon = context.getResources().getDrawable(ResourceValues.getInstance().getValueOrDefault(
					CreateGameImages.CreateByRandomOpponentIcon, -1));
		} else {
			icon = context.getResources().getDrawable(ResourceValues.getInstance().getValueOrDefault(
					MainMenuImages.ListIconBackgroundActive, -1));

			UiHelper.bindText(cell, com.meldelix.wfframework.ServiceLocator.getPlayerModel().lookup(summary.getDisplayName()));
		}

		ImageView imageView = (ImageView) cell.findViewById(ViewIds.icon);

		if (imageView != null) {
			imageView.setBackgroundDrawable(icon);
		}

		ImageView suggestedFriendIcon = (ImageView) cell.findViewById(ViewIds.suggestedFriendIcon);
		if(suggestedFriendIcon != null) {
			UiHelper.setImageFromResource(context, suggestedFriendIcon, MainMenuImages.ListIconSuggestedFriend);
			suggestedFriendIcon.setVisibility(View.VISIBLE);
		}

		// The row's tag holds the coin value as a Long.
		cell.setTag(Long.valueOf(summary.getCoin()));

		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View ignore) {
				if (fragment != null) {
					// The level-to-name rule matches the one used when logging views: a negative
					// level becomes null.
					String subtype = summary.getLevel() >= 0 ? UxKeys.sortFieldNames[summary.getLevel()] : null;
					ServiceLocator.getAnalytics().countEvent("flows", flowType, flowName, subtype, "clicked", String.valueOf(index+1), null);
					fragment.configure(summary, flowType, flowIndex);

					// a GameListFragment is refreshed after a flow is picked
					if (fragment instanceof GameListFragment)
					{
						((GameListFragment) fragment).refresh();
					}

				}
			}
		});

	}

}
