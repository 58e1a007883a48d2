/*
 * Dialog fragment showing three leaderboard periods at a screen position given in its arguments.
 * onCreateDialog reads the dialog id, current selection and coordinates, builds the period list
 * and adapter, and anchors the window top-left at those coordinates. A tap highlights the chosen
 * period at once; 100 ms later the period goes to the listener and the dialog is dismissed.
 */
package com.meldelix.words_intl.ui.leaderboard;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.meldelix.wfframework.ui.dialog.WFAlertDialogFragment;
import com.meldelix.words_intl.R;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardListDropdownDialog extends WFAlertDialogFragment {

    private int posX;

    private int posY;

    ListView listView;

    /**
     * Ordinal of the chosen period, which the adapter also uses as its selected index.
     */
    int selectedPeriod;

    PeriodSelectorAdapter periodAdapter;

    List<LeaderboardPeriod> periods;

    private AdapterView.OnItemClickListener itemClickListener = new ListView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final LeaderboardPeriod period = periods.get(position);
            selectedPeriod = period.ordinal();
            periodAdapter.setSelectedIndex(selectedPeriod);
            periodAdapter.notifyDataSetChanged();
            // Reporting and dismissal wait 100 ms after the highlight is redrawn; the listener is
            // cast to LeaderboardSelectionListener, so the host must implement it.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        ((LeaderboardSelectionListener) listener).onPeriodSelected(LeaderboardListDropdownDialog.this,
                                dialogId, period);
                    }
                    dismissDialog();
                }
            }, 100);
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View dialogView = inflater.inflate(R.layout.leaderboard_timeline_selector, null);
        Bundle args = getArguments();
        // Without arguments, selection and position stay 0, which puts the dialog at the top-left
        // corner.
        if (args != null) {
            setDialogId(args.getInt("dialog_id"));
            selectedPeriod = args.getInt("currently_selected_item");
            posX = args.getInt("dialog_position_x");
            posY = args.getInt("dialog_position_y");
        }

        listView = (ListView) dialogView.findViewById(R.id.list_timeline_selector);

        periods = new ArrayList<LeaderboardPeriod>();
        periods.add(LeaderboardPeriod.ThisWeek);
        periods.add(LeaderboardPeriod.LastWeek);
        periods.add(LeaderboardPeriod.AllTime);

        // The period constants are shared, so the first and last backgrounds set here persist on
        // them beyond this dialog.
        periods.get(0).setBackgroundRes(R.drawable.leaderboard_selector_item_states_first);
        periods.get(periods.size() - 1).setBackgroundRes(R.drawable.leaderboard_selector_item_states_last);

        periodAdapter = new PeriodSelectorAdapter(getActivity(), periods, selectedPeriod);
        listView.setAdapter(periodAdapter);
        listView.setOnItemClickListener(itemClickListener);

        Dialog dialog = new Dialog(getActivity(), R.style.wffwk_alert_dialog_theme);
        dialog.setContentView(dialogView);
        // Not cancelable, so the dialog closes only through an item tap.
        dialog.setCancelable(false);
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        // With TOP and LEFT gravity, x and y act as offsets from the window's top-left corner.
        p.gravity = Gravity.TOP | Gravity.LEFT;
        p.x = posX;
        p.y = posY;

        return dialog;
    }

    @Override
    protected final int getDialogTheme() {
        return R.style.wffwk_alert_dialog_theme;
    }
}
