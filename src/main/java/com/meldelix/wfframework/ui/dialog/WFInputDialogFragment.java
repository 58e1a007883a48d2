/*
 * Collects a line of text in a dialog built from the same layout as the alert. newInstance stores
 * the options in the arguments Bundle, and onCreateDialog picks one of three entry fields (secure,
 * prefilled or plain), adding a confirmation field when secure confirmation is requested. The OK
 * button, or Enter or Done in the entry field, hides the soft keyboard, removes the fragment and
 * passes the text to onInputSubmitted, with the confirmation appended after getNewline() when
 * present. Cancel and onCancel report through dialogTag. The listener is the activity, set in
 * onAttach if it implements InputDialogListener and cleared in onDetach.
 */
package com.meldelix.wfframework.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.meldelix.wfframework.AppImages;
import com.meldelix.wfframework.CreateGamesDataSource;
import com.meldelix.wfframework.LayoutIds;
import com.meldelix.wfframework.ViewIds;
import com.meldelix.wfframework.ui.general.UiHelper;

/**
 * DialogFragment asking for text input: plain, prefilled, or secure with an optional confirmation field.
 */
public class WFInputDialogFragment extends WFDialogFragment implements View.OnKeyListener, TextView.OnEditorActionListener {

	/**
	 * Points to whichever entry field onCreateDialog chose; submission and keyboard hiding both
	 * read it, so it must be set before any handler runs.
	 */
	EditText input;
	/**
	 * Assigned only in secure mode and otherwise left unchanged, which is why the value builders
	 * also check the confirmSecureEntry flag.
	 */
	EditText confirmInput;
	private Dialog dialog;
	InputDialogListener listener;

	/**
	 * Prefilled plain input with the layout's button texts, and no secure entry.
	 */
	public static WFInputDialogFragment newInstance(int dialogId, String title, String message,
			String inputPrefill) {
		return newInstance(dialogId, title, message, null, null, false, inputPrefill, false);
	}

	/**
	 * No prefill and no confirmation field.
	 */
	public static WFInputDialogFragment newInstance(int dialogId, String title, String message,
			String cancelText, String okText, boolean secureEntry) {
		return newInstance(dialogId, title, message, cancelText, okText, secureEntry, null, false);
	}
	
	public static WFInputDialogFragment newInstance(int dialogId, String title, String message,
			String cancelText, String okText, boolean secureEntry, String prefill, boolean confirmSecureEntry) {
		WFInputDialogFragment f = new WFInputDialogFragment();

		// Supply title and message input args as an arguments Bundle.
		Bundle args = new Bundle();
		args.putInt("dialogId", dialogId);
		args.putString("title", title);
		args.putString("message", message);
		args.putString("okText", okText);
		args.putString("cancelText", cancelText);
		args.putBoolean("secureEntry", secureEntry);
		args.putString("prefill", prefill);
		args.putBoolean("confirmSecureEntry", confirmSecureEntry);
		f.setArguments(args);

		return f;
	}

	// Build your own custom Dialog container.
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View v = inflater.inflate(LayoutIds.alertDialog, null);
		setDialogId(getArguments().getInt("dialogId"));
		TextView titleText = (TextView) v.findViewById(ViewIds.dialogTitle);
		TextView alertText;

		Button cancelButton = (Button) v.findViewById(ViewIds.cancelButton);
		Button okButton = (Button) v.findViewById(ViewIds.okButton);

		UiHelper.setBackgroundFromResource(getActivity(), cancelButton, AppImages.CancelButton);
		UiHelper.setBackgroundFromResource(getActivity(), okButton, AppImages.OkButton);

		String dialogTitle = getArguments().getString("title");
		String alertBody = getArguments().getString("message");
		String cancelButtonTitle = getArguments().getString("cancelText");
		String okButtonTitle = getArguments().getString("okText");
		boolean secureEntry = getArguments().getBoolean("secureEntry");
		String prefill = getArguments().getString("prefill");
		final boolean confirmSecureEntry = getArguments().getBoolean("confirmSecureEntry");
		
		EditText unsecuredInput = (EditText) v.findViewById(ViewIds.inputText);
		EditText secondUnsecuredInput = (EditText) v.findViewById(ViewIds.secureInputText);
		EditText prefillInput = (EditText) v.findViewById(ViewIds.prefillInputText);
		EditText secondSecuredInput = (EditText) v.findViewById(ViewIds.confirmInputText);
		// secureEntry takes priority over prefill: the secure field is used even when a prefill is
		// given, and the prefill text is still written into it below.
		if (secureEntry) {
			input = secondUnsecuredInput;
			confirmInput = secondSecuredInput;
			
			secondUnsecuredInput.setVisibility(View.VISIBLE);
			unsecuredInput.setVisibility(View.GONE);
			prefillInput.setVisibility(View.GONE);
			secondSecuredInput.setVisibility(confirmSecureEntry ? View.VISIBLE : View.GONE);
		} else if(prefill!=null && prefill.length()>0) {
			input = prefillInput;
			
			secondUnsecuredInput.setVisibility(View.GONE);
			prefillInput.setVisibility(View.VISIBLE);
			unsecuredInput.setVisibility(View.GONE);
			secondSecuredInput.setVisibility(View.GONE);
		} else {
			input = unsecuredInput;
			
			secondUnsecuredInput.setVisibility(View.GONE);
			prefillInput.setVisibility(View.GONE);
			unsecuredInput.setVisibility(View.VISIBLE);
			secondSecuredInput.setVisibility(View.GONE);
		}
		if(prefill != null && prefill.length()>0) {
			input.setText(prefill);
		}
		
		if (dialogTitle != null)
			titleText.setText(dialogTitle);
		else
			titleText.setVisibility(View.GONE);

		// A null or empty message hides the message view; otherwise the message is shown at text
		// size 16.
		if (alertBody != null && alertBody.length() != 0) {
			alertText = (TextView) v.findViewById(ViewIds.dialogMessage);
			alertText.setText(alertBody);
			alertText.setTextSize(16);
		}

		else {
			alertText = (TextView) v.findViewById(ViewIds.dialogMessage);
			alertText.setVisibility(View.GONE);
		}

		// A null label leaves the layout's text in place.
		if ((cancelButtonTitle != null))
			cancelButton.setText(cancelButtonTitle);

		if ((okButtonTitle != null))
			okButton.setText(okButtonTitle);

		dialog = new Dialog(getActivity(), CreateGamesDataSource.dialogTheme);
		dialog.setContentView(v);
		dialog.setCancelable(false);

		// This listener runs if the user pressed ANY key in the dialog.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			public boolean onKey(DialogInterface arg0, int arg1,
					KeyEvent arg2) {
				// Only the search key is consumed; back passes on to default handling.
				if (arg1 == KeyEvent.KEYCODE_SEARCH)
					return true;
				return false;
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				final InputDialogListener listener = WFInputDialogFragment.this.listener;
				dismissDialog();

				if (listener != null) {
					// dialogTag is the interface's cancel callback, and it is fired with this
					// dialog's id.
					listener.dialogTag(dialogId);
				}
			}
		});
		cancelButton.setVisibility(View.VISIBLE);

		okButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				final InputDialogListener listener = WFInputDialogFragment.this.listener;
				dismissDialog();

				if (listener != null) {
					StringBuilder value = new StringBuilder(input.getText().toString());
					// Example: "abc" in the entry field and "abd" in the confirmation field give
					// the value "abc", a newline, then "abd".
					if( confirmSecureEntry && confirmInput != null ) {
						value.append(getNewline());
						value.append(confirmInput.getText().toString());
					}
					listener.onInputSubmitted(dialogId, value.toString());
				}
			}
		});
		okButton.setVisibility(View.VISIBLE);

		// Enter or Done in the entry field also submits, and sends the same value as the OK button.
		input.setOnEditorActionListener(this);
		input.setOnKeyListener(this);
		
		// The soft keyboard is forced open only when the screen is not in landscape.
		if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
		((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).
		toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
		return dialog;
	}

	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		
		// Only the three main entry fields can submit; the confirmation field's id is not among
		// them.
		if ((v.getId() != ViewIds.inputText) && (v.getId() != ViewIds.secureInputText) && (v.getId() != ViewIds.prefillInputText))
			return false;

		// A hardware key supplies an event, and only its first ACTION_DOWN counts, so key-up and
		// auto-repeat events do not submit again. After that, only IME_NULL (Enter) or
		// IME_ACTION_DONE (a soft keyboard's Done) proceeds; any other action returns false for
		// default handling.
		if (event != null) { // for hardware keyboard

			// Only consider keys that are pressed and not repeated. 
			if (event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() > 0)
				return false;
		}

		// Proceed only if the key is :
		// - the "Enter" key 
		// - or the "Done" action on a SOFT keyboard
		if (actionId != EditorInfo.IME_NULL && actionId != EditorInfo.IME_ACTION_DONE)
			return false;

		final InputDialogListener listener = WFInputDialogFragment.this.listener;
		dismissDialog();

		// Only send the input back to the activity if input was submitted 
		if (listener != null) {
			listener.onInputSubmitted(dialogId, enteredValue());
		}

		// Returning true consumes the action once the value has been sent.
		return true;
	}

	/**
	 * The entry text, followed in confirmation mode by getNewline() and the confirmation.
	 */
	private String enteredValue() {
		String value = input.getText().toString();
		// Reads the confirmation flag from the arguments, since no field holds it, and applies the
		// same rule as the OK button.
		if (getArguments().getBoolean("confirmSecureEntry") && confirmInput != null) {
			value += getNewline() + confirmInput.getText().toString();
		}
		return value;
	}

	/**
	 * Submits when Enter is released, and returns false in every case so the event continues on to
	 * other handlers.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		// Submit the input when the Enter key is released
		if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
			final InputDialogListener listener = WFInputDialogFragment.this.listener;
			dismissDialog();

			if (listener != null) {
				listener.onInputSubmitted(dialogId, enteredValue());
			}
		}
		return false;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Copied before super.onCancel; the cancellation is then reported through dialogTag with
		// the same id that the cancel button uses.
		final InputDialogListener listener = this.listener;
		super.onCancel(dialog);

		if (listener != null) {
			listener.dialogTag(dialogId);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof InputDialogListener)
			listener = (InputDialogListener) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	@Override
	public final void dismissDialog() {
        // Hides the soft keyboard through the entry field's window token before the base class
        // removes the fragment. This step is skipped when no field was chosen or the fragment has
        // no activity.
        if (input != null && getActivity() != null) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
		}

		super.dismissDialog();
	}
	
	public static String getNewline() {
		// Separates the input from its confirmation in the submitted value.
        return "\n";
	}

}
