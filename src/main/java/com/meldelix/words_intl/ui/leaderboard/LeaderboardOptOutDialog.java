/*
 * Dialog with one checkbox whose state is reported when the dialog ends, whether through the close
 * button or by cancelling. Both paths go through submitOptOut, which logs an analytics event for
 * the checked state and passes that state to the host's LeaderboardAlertListener.
 */
package com.meldelix.words_intl.ui.leaderboard;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.wfframework.ui.dialog.WFAlertDialogFragment;
import com.meldelix.words_intl.R;
import com.meldelix.words_intl.suggestions.WordsAppConfig;

public class LeaderboardOptOutDialog extends WFAlertDialogFragment {

    private boolean leaderboardEnabled;
    private CheckBox optOutCheckBox;
    private Button closeButton;

    @Override
    protected final int getDialogTheme() {
        return R.style.wffwk_alert_dialog_theme;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.leaderboard_opt_out_dialog, null);

        Bundle args = getArguments();
        if (args != null) {
            setDialogId(args.getInt("dialog_id"));
            // A missing key reads as false, so the box starts unchecked.
            leaderboardEnabled = args.getBoolean("is_leaderboard_enabled");
        }

        optOutCheckBox = (CheckBox) root.findViewById(R.id.leaderboard_opt_out_modal_checkbox);
        // The box's initial state mirrors is_leaderboard_enabled.
        optOutCheckBox.setChecked(leaderboardEnabled);

        closeButton = (Button) root.findViewById(R.id.default_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button reports here; cancelling reports in onCancel instead.
                submitOptOut();
                dismissDialog();
            }
        });

        Dialog dialog = new Dialog(getActivity(), R.style.wffwk_alert_dialog_theme);
        dialog.setContentView(root);
        // Cancelable, so Back ends the dialog through onCancel, which still submits the state.
        dialog.setCancelable(true);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        submitOptOut();
    }

    final void submitOptOut() {
        // The event label reflects the checkbox, and the retry count is sent as a string.
        ServiceLocator.getAnalytics().countEventTimed("flows", "leaderboard", "opt_out",
            optOutCheckBox.isChecked() ? "opt_out_checked" : "opt_out_unchecked", "in-line",
            String.valueOf(WordsAppConfig.getRetryCount()), null, false);
        // The listener receives the raw checked state and must implement LeaderboardAlertListener.
        if (listener != null) {
            ((LeaderboardAlertListener) listener).onAlertResult(this, dialogId, optOutCheckBox.isChecked());
        }
    }
}
