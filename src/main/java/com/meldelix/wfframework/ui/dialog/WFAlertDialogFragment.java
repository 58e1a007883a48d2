/*
 * Builds a modal alert from a layout it shares with the input dialog: newInstance packs dialogId,
 * title, message, button labels and back-key behaviour into the arguments Bundle, and
 * onCreateDialog reads them back to fill the views and wire the buttons. A button press copies the
 * attached activity's listener, removes the fragment through dismissDialog, then reports
 * onCancelClicked or onOkClicked with dialogId. The listener is set in onAttach only when the
 * activity implements AlertDialogListener and is cleared in onDetach, so a host that does not
 * implement it gets no callbacks.
 */
package com.meldelix.wfframework.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.meldelix.wfframework.AppImages;
import com.meldelix.wfframework.CreateGamesDataSource;
import com.meldelix.wfframework.FontManager;
import com.meldelix.wfframework.LayoutIds;
import com.meldelix.wfframework.TextStyle;
import com.meldelix.wfframework.ViewIds;
import com.meldelix.wfframework.ui.general.UiHelper;

/**
 * DialogFragment showing an alert with an optional cancel button and an ok button.
 */
public class WFAlertDialogFragment extends WFDialogFragment {

    /**
     * Set by onAttach and cleared by onDetach; click handlers copy it into a local before
     * dismissing, because removing the fragment can reach onDetach and null it.
     */
    public AlertDialogListener listener;
    private boolean showCancel;
    private boolean showOk;
    private Dialog dialog;

    /**
     * When false, the key listener swallows the back key so that it cannot close the dialog.
     */
    boolean allowBack;

    /**
     * Stores every value in the arguments Bundle so the fragment can be re-created from it. A null
     * title hides the title row, and null button texts keep the layout's own labels.
     */
    public static WFAlertDialogFragment newInstance(int dialogId, String title, String message, boolean showCancel, String cancelText, String okText,
                                                    boolean allowBack) { //showCancel: is cancel button visible?

        WFAlertDialogFragment f = new WFAlertDialogFragment();

        // Supply title and message input args as an arguments Bundle.
        Bundle args = new Bundle();
        args.putInt("dialogId", dialogId);
        args.putString("title", title);
        args.putString("message", message);
        args.putBoolean("showCancel", showCancel);
        args.putBoolean("showOk", true); //showOk is always true
        args.putString("okText", okText);
        args.putString("cancelText", cancelText);
        args.putBoolean("allowBack", allowBack);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = inflater.inflate(LayoutIds.alertDialog, null);
        // dialogId must be restored here before any handler uses it, because dismissDialog finds
        // this fragment by the tag "dialog" + dialogId.
        setDialogId(getArguments().getInt("dialogId"));

        showCancel = getArguments().getBoolean("showCancel");
        showOk = getArguments().getBoolean("showOk");
        allowBack = getArguments().getBoolean("allowBack");

        TextView titleText = (TextView) v.findViewById(ViewIds.dialogTitle);
        // The layout is shared with the input dialog, so its entry field is looked up here only to
        // be hidden further down.
        EditText hiddenInputText = (EditText) v.findViewById(ViewIds.inputText);
        TextView alertText = (TextView) v.findViewById(ViewIds.dialogMessage);
        Button cancelButton = (Button) v.findViewById(ViewIds.cancelButton);
        Button okButton = (Button) v.findViewById(ViewIds.okButton);

        UiHelper.setBackgroundFromResource(getActivity(), cancelButton, AppImages.CancelButton);
        UiHelper.setBackgroundFromResource(getActivity(), okButton, AppImages.OkButton);

        String dialogTitle = getArguments().getString("title");
        String alertBody = getArguments().getString("message");
        String cancelButtonTitle = getArguments().getString("cancelText");
        String okButtonTitle = getArguments().getString("okText");

        if (dialogTitle != null)
            titleText.setText(dialogTitle);
        else
            titleText.setVisibility(View.GONE);

        alertText.setText(alertBody);

        // A null label leaves the button text from the layout in place.
        if (showCancel && cancelButtonTitle != null)
            cancelButton.setText(cancelButtonTitle);

        if (showOk && okButtonTitle != null)
            okButton.setText(okButtonTitle);

        // The theme comes from getDialogTheme so that a subclass can change it without rebuilding
        // the dialog.
        dialog = new Dialog(getActivity(), getDialogTheme());
        dialog.setContentView(v);
        dialog.setCancelable(false);

        // This listener runs if the user pressed ANY key in the dialog.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
                // Returning true consumes the key: search is always consumed, and back only when
                // allowBack is false. Other keys, including back when it is allowed, pass on to
                // default handling.
                if ((arg1 == KeyEvent.KEYCODE_SEARCH) || (arg1 == KeyEvent.KEYCODE_BACK && !allowBack)) {
                    return true;
                }
                return false;
            }
        });

        if (showCancel) {
            cancelButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    final AlertDialogListener listener = WFAlertDialogFragment.this.listener;
                    dismissDialog();

                    if (listener != null) {
                        listener.onCancelClicked(WFAlertDialogFragment.this, dialogId);
                    }
                }
            });
            cancelButton.setVisibility(View.VISIBLE);
            // The ButtonSecondary style is applied only if it was registered with FontManager;
            // otherwise the button keeps its layout font.
            if(FontManager.getInstance().isRegistered(TextStyle.ButtonSecondary)){
                FontManager.getInstance().applyToTextView(cancelButton,TextStyle.ButtonSecondary);
            }
        } else {
            cancelButton.setVisibility(View.GONE);
        }

        if (showOk) {
            okButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    final AlertDialogListener listener = WFAlertDialogFragment.this.listener;
                    dismissDialog();

                    if (listener != null) {
                        listener.onOkClicked(WFAlertDialogFragment.this, dialogId);
                    }
                }
            });
            okButton.setVisibility(View.VISIBLE);
            if(FontManager.getInstance().isRegistered(TextStyle.ButtonPrimary)){
                FontManager.getInstance().applyToTextView(okButton,TextStyle.ButtonPrimary);
            }
        } else {
            okButton.setVisibility(View.GONE);
        }

        // Hidden in every case, since this dialog takes no text.
        hiddenInputText.setVisibility(View.GONE);

        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof AlertDialogListener)
        { //only activities implementing the listener receive callbacks
            listener = (AlertDialogListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Copied before super.onCancel runs, so the callback goes to the listener held when
        // cancelling began.
        final AlertDialogListener listener = this.listener;
        super.onCancel(dialog);
         // A cancel, such as a back press when allowBack is true, reports onCancelClicked if the
         // cancel button is shown. Otherwise it reports onOkClicked, which newInstance always
         // enables; with neither button shown, nothing is reported.
         if (showCancel && this.listener != null) {
            listener.onCancelClicked(this, dialogId);
        } else if (showOk && this.listener != null) {
            listener.onOkClicked(this, dialogId);
        }
    }

    /**
     * Protected hook that returns the shared theme from CreateGamesDataSource unless a subclass
     * overrides it.
     */
    protected int getDialogTheme() {
        return CreateGamesDataSource.dialogTheme;
    }
}
