/*
 * Renders the list of LeaderboardPeriod choices, showing each label and background and a checkmark
 * on the row whose ordinal equals selectedIndex. The caller sets the starting index in the
 * constructor and may change it later with setSelectedIndex.
 */
package com.meldelix.words_intl.ui.leaderboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.meldelix.words_intl.R;

import java.util.List;

public final class PeriodSelectorAdapter extends ArrayAdapter<LeaderboardPeriod>
{
  private int selectedIndex;

  public PeriodSelectorAdapter(Context paramContext, List<LeaderboardPeriod> paramList, int paramInt)
  {
    // The resource id is -1 because getView inflates its own row layout and never relies on
    // ArrayAdapter's default view.
    super(paramContext, -1, paramList);
    this.selectedIndex = paramInt;
  }

  @Override
  public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    LeaderboardPeriod localLeaderboardPeriod = getItem(paramInt);
    View localView = paramView;
    // Reuses a recycled row when one is offered and otherwise inflates a new one.
    if (localView == null)
      localView = LayoutInflater.from(getContext()).inflate(R.layout.leaderboard_selector_item, null);
    ((TextView)localView.findViewById(R.id.selector_item_name)).setText(localLeaderboardPeriod.getLabel());
    // 0 and 4 are View.VISIBLE and View.INVISIBLE, so an index of 2 checks only AllTime, and
    // hidden checkmarks keep their space.
    int i = localLeaderboardPeriod.ordinal() == this.selectedIndex ? 0 : 4;
    localView.findViewById(R.id.selector_item_checkmark).setVisibility(i);
    localView.setBackgroundResource(localLeaderboardPeriod.getBackgroundRes());
    return localView;
  }

  /**
   * Only stores the index, so visible rows show the new checkmark only once getView runs for them
   * again.
   */
  public final void setSelectedIndex(int paramInt)
  {
    this.selectedIndex = paramInt;
  }
}
