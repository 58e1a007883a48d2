/*
 * A dialog fragment that shows a message in a layout the caller chooses, with an OK button and, if
 * the layout has one, a close button. The three constructor values are copied into the arguments
 * bundle, so a recreated instance built through the empty constructor rebuilds the same dialog in
 * onCreateDialog. Each button dismisses the dialog and then reports the dialog id to the listener,
 * as an OK click or as a cancel click.
 */
package com.meldelix.words_intl.ui.smsinvite;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.meldelix.wfframework.ui.dialog.AlertDialogListener;
import com.meldelix.wfframework.ui.dialog.WFAlertDialogFragment;
import com.meldelix.words_intl.R;

@SuppressLint("ValidFragment")
public class SMSInviteDialog  extends WFAlertDialogFragment {

	private int layoutId;
	private String message;

	/**
	 * Used when the system recreates the dialog; its values come back from the arguments.
	 */
	public SMSInviteDialog() {
	}

	public SMSInviteDialog(int dialogId, int layoutId, String message) {
		this.layoutId = layoutId;
		this.dialogId = dialogId;
		this.message = message;
		// Values kept only in fields would be lost when the system recreates the fragment, so they
		// also go into the arguments that onCreateDialog reads.
		Bundle args = new Bundle();
		args.putInt("dialogId", dialogId);
		args.putInt("layoutId", layoutId);
		args.putString("message", message);
		setArguments(args);
	}



	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		setDialogId(getArguments().getInt("dialogId"));
		layoutId = getArguments().getInt("layoutId");
		message = getArguments().getString("message");
		final LayoutInflater layout = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The chosen layout must contain sms_invite_dialog_body and button_ok, since both are used
		// without a null check.
		View v = layout.inflate(layoutId, null);
		
		TextView bodyText = (TextView)v.findViewById(R.id.sms_invite_dialog_body);
		bodyText.setText(message);
		
		Button okButton = (Button) v.findViewById(R.id.button_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
            	// take the listener before the dialog is closed
            	AlertDialogListener dialogListener = listener;
            	dismissDialog();
            	if (dialogListener != null) {
            		dialogListener.onOkClicked(SMSInviteDialog.this, dialogId);
            	}
            }
        });

			Button closeButton = (Button) v.findViewById(R.id.default_close_button);
			// Only some layouts have a close button. Without one, OK is the only way out, because
			// the dialog built below is not cancelable.
			if( closeButton != null){
				closeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public final void onClick(View v) {
						AlertDialogListener dialogListener = listener;
						dismissDialog();
						if (dialogListener != null) {
							dialogListener.onCancelClicked(SMSInviteDialog.this, dialogId);
						}
					}
				});
			}

        Dialog dialog = new Dialog(this.getActivity(), R.style.wffwk_alert_dialog_theme);
        dialog.setContentView(v);
        dialog.setCancelable(false);
        
		return dialog;
	}

    @Override
    protected final int getDialogTheme() {
        return R.style.wffwk_alert_dialog_theme;
    }
}
