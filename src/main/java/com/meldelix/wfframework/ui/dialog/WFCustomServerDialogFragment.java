/*
 * Shows a promo card as a dialog with up to three option buttons, each labelled with its
 * PromoAction's URL, plus the card action's icon loaded on demand. The card is passed through
 * newInstance and kept as a field on a retained instance, not in the arguments, so configuration
 * changes reuse the same object. A button press or a cancel removes the fragment and reports to
 * the activity, if it implements CustomServerDialogListener: the chosen action on a press, or null
 * on a cancel.
 */
package com.meldelix.wfframework.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelix.wfframework.AppImages;
import com.meldelix.wfframework.LayoutIds;
import com.meldelix.wfframework.ViewIds;
import com.meldelix.wfframework.model.BitmapListener;
import com.meldelix.wfframework.model.PromoAction;
import com.meldelix.wfframework.model.PromoCard;
import com.meldelix.wfframework.ui.general.UiHelper;

public class WFCustomServerDialogFragment extends WFDialogFragment {

    /**
     * This is set only through newInstance and is not kept in the arguments Bundle; the retained
     * instance keeps it (and dialogId) when the activity is recreated for a configuration change.
     */
    PromoCard serverInfo;

	/**
	 * Set in onAttach when the activity implements the interface. It is not cleared in this class,
	 * because the retained instance is re-attached to each new activity.
	 */
	private CustomServerDialogListener listener;

	public static final WFCustomServerDialogFragment newInstance(int dialogId, PromoCard pi) {
		// The card goes through the private constructor; setRetainInstance(true) keeps the
		// fragment, and the card with it, across activity re-creation.
		WFCustomServerDialogFragment f = new WFCustomServerDialogFragment(pi);
		f.setDialogId(dialogId);
		f.setRetainInstance(true);
		return f;
	}
	
	/**
	 * Public no-argument constructor, used when the fragment framework instantiates the fragment
	 * itself.
	 */
	public WFCustomServerDialogFragment() {}
	
	private WFCustomServerDialogFragment(PromoCard pi) {
        serverInfo = pi;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if(activity instanceof CustomServerDialogListener)
			listener = (CustomServerDialogListener) activity;
	}

	/**
	 * Shared by all three option buttons. It maps the clicked view's id to the matching action,
	 * and an id outside the three sends nothing.
	 */
	private View.OnClickListener buttonClickListener = new Button.OnClickListener() {
		public void onClick(View v) {
			final int id = v.getId();
			// Copied before dismissDialog removes the fragment, so the callback still reaches the
			// same listener.
			final CustomServerDialogListener listener = WFCustomServerDialogFragment.this.getListener();
			dismissDialog();
			
			if (listener != null) {
				if (id == ViewIds.firstOptionButton)
					listener.onServerOptionSelected(WFCustomServerDialogFragment.this, serverInfo.getFirstAction());
				else if (id == ViewIds.secondOptionButton)
					listener.onServerOptionSelected(WFCustomServerDialogFragment.this, serverInfo.getSecondAction());
				else if (id == ViewIds.thirdOptionButton)
					listener.onServerOptionSelected(WFCustomServerDialogFragment.this, serverInfo.getThirdAction());
			}
		} 
	};
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// Pull the layout from the LayoutIds definitions
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(LayoutIds.customServerDialog, null);

		// Set title 
		TextView titleText = (TextView) layout.findViewById(ViewIds.dialogTitle);
		// The card's key becomes the dialog title, and the card's title becomes the message body.
		titleText.setText(serverInfo.getKey());
		
		// Set custom text message
		TextView alertText = (TextView) layout.findViewById(ViewIds.dialogMessage);
		alertText.setText(serverInfo.getTitle());
		
		// Set image
		final ImageView iconView = (ImageView) layout.findViewById(ViewIds.dialogIcon);
		if(serverInfo.getAction() != null) {
			// With no cached bitmap, loadAction fetches one asynchronously. The callback stores
			// the bitmap on the action, so later dialogs for the same card reuse it, and then sets
			// it as the icon.
			if (serverInfo.getAction().getBitmap() == null) {
				serverInfo.loadAction(new BitmapListener() {
					public void onBitmapLoaded(Bitmap bitmap) {
						serverInfo.getAction().setBitmap(bitmap);
						BitmapDrawable bd = new BitmapDrawable(serverInfo.getAction().getBitmap());
						iconView.setBackgroundDrawable(bd);					
					}
				});
			} 
			else 					
				iconView.setBackgroundDrawable(new BitmapDrawable(serverInfo.getAction().getBitmap()));
		}
		else
			iconView.setVisibility(View.GONE);
		
		// Set buttons
		Button thirdButton = (Button) layout.findViewById(ViewIds.thirdOptionButton);
		// Each button is shown only when its action exists; a missing action hides the button and
		// leaves it without a click handler.
		PromoAction thirdAction = serverInfo.getThirdAction();
		if(thirdAction != null) {
			thirdButton.setText(thirdAction.getUrl());
			thirdButton.setOnClickListener(buttonClickListener);
		}
		else
			thirdButton.setVisibility(View.GONE);
		
		Button secondButton = (Button) layout.findViewById(ViewIds.secondOptionButton);
		PromoAction secondAction = serverInfo.getSecondAction();
		if(secondAction != null) {
			secondButton.setText(secondAction.getUrl());
			secondButton.setOnClickListener(buttonClickListener);
		}
		else
			secondButton.setVisibility(View.GONE);
		
		Button firstButton = (Button) layout.findViewById(ViewIds.firstOptionButton);
		PromoAction firstAction = serverInfo.getFirstAction();
		if(firstAction != null) {
			firstButton.setText(firstAction.getUrl());
			firstButton.setOnClickListener(buttonClickListener);
		}
		else
			firstButton.setVisibility(View.GONE);
		
		// The first button gets the cancel-style background and the other two get the ok-style
		// one.
		UiHelper.setBackgroundFromResource(getActivity(), thirdButton, AppImages.OkButton);
		UiHelper.setBackgroundFromResource(getActivity(), secondButton, AppImages.OkButton);
		UiHelper.setBackgroundFromResource(getActivity(), firstButton, AppImages.CancelButton);
		
		// Finalize alert dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(layout);
		AlertDialog d = builder.create();
		d.setCancelable(false);

		return d;
	}
		
	@Override
	public void onDestroyView() {
		// The retained dialog is dismissed with its old view, and must not remove this fragment.
		if (getDialog() != null && getRetainInstance())
			getDialog().setDismissMessage(null);
		super.onDestroyView();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		final CustomServerDialogListener listener = this.listener;
		super.onCancel(dialog);
		// A cancel reports null as the action, which the interface documents as the cancelled
		// case.
		if (listener != null)
			listener.onServerOptionSelected(this, null);
	}

    public final PromoCard getServerInfo() {
        return serverInfo;
    }

    public final CustomServerDialogListener getListener() {
        return listener;
    }
	
}
