/*
 * Shows a platform ProgressDialog whose message is the title given to newInstance, optionally
 * letting the user cancel it. The cancel setting is kept on the fragment, which DialogFragment
 * applies to the dialog it shows; onCancel then sends onProgressCancelled with dialogId to an
 * activity that implements ProgressDialogListener. An optional "align" argument moves the dialog
 * to the top or bottom and turns off dimming.
 */
package com.meldelix.wfframework.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;

public class WFProgressDialogFragment extends WFDialogFragment {

	private ProgressDialogListener listener;
	private boolean cancelable = false;
	private String alignment = null;
	
	public static WFProgressDialogFragment newInstance(int dialogId, String title) {
		return newInstance(dialogId, title, false);
	}

	public static WFProgressDialogFragment newInstance(int dialogId, String title, boolean cancelable) {

		WFProgressDialogFragment f = new WFProgressDialogFragment();

		// Supply title and cancellable input args as an arguments Bundle.
		Bundle args = new Bundle();
        	args.putString("title", title);
        	args.putInt("dialogId", dialogId);
        	args.putBoolean("cancelable", cancelable);
		f.setArguments(args);

		return f;
	}

	/**
	 * Not cancelable until onCreateDialog reads the argument.
	 */
	public WFProgressDialogFragment() {
		this.setCancelable(false);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

        	this.setDialogId(getArguments().getInt("dialogId"));

        	String dialogTitle = getArguments().getString("title");
		cancelable = getArguments().getBoolean("cancelable");
		// Read from the arguments; with no "align" value the dialog keeps its default gravity and
		// dimming.
		alignment = getArguments().getString("align");
		this.setCancelable(cancelable);

		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setCancelable(false);
		dialog.setMessage(dialogTitle);
		
		// Any align value clears the dimming, but only "AlignBottom" and "AlignTop" change the
		// gravity.
		if(alignment != null) {
			// This flag dims the background
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			
			if(alignment.equals("AlignBottom"))
				dialog.getWindow().setGravity(Gravity.BOTTOM);
			else if(alignment.equals("AlignTop"))
				dialog.getWindow().setGravity(Gravity.TOP);
		}
		
		// This listener runs if the user pressed ANY key in the dialog.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
	        	{
	            	public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
		        		// Swallows the search key; other keys pass through.
		        		if (arg1 == KeyEvent.KEYCODE_SEARCH) 
	                			return true;
	       		 	return false;
	            	}
		});

	 	return dialog;
	}
	
	@Override 
	public void onCancel(DialogInterface dialog) {
		// When not cancelable, neither the base handling nor the listener runs.
		if( cancelable ) {
			super.onCancel(dialog);
	
			final ProgressDialogListener listener = this.listener;
	        if (listener != null) {
				listener.onProgressCancelled(dialogId);
			}
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		if(activity instanceof ProgressDialogListener)
			listener = (ProgressDialogListener)activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}
}
