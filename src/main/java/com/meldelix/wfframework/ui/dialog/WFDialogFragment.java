/*
 * Provides dismissDialog, which removes the fragment registered under the tag "dialog" + dialogId.
 * Each dialog must therefore be shown with that tag, for example "dialog7" for id 7.
 */
package com.meldelix.wfframework.ui.dialog;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

/**
 * Base dialog fragment that removes itself through the fragment tagged "dialog" + dialogId.
 */
public class WFDialogFragment extends DialogFragment {

	public int dialogId;
	
	protected final void setDialogId(int id) {
		dialogId = id;
	}

	public void dismissDialog() {

		if (getFragmentManager() == null)
			return;

		Fragment me = getFragmentManager().findFragmentByTag("dialog" + dialogId);

		if (me == null || !me.isAdded()) {
			return;
		}

		FragmentTransaction ft = getFragmentManager().beginTransaction();

		if (me.isAdded()) {
			ft.remove(me);
		}

		// Allowing state loss and executing at once lets removal finish immediately, even after
		// state is saved.
		ft.commitAllowingStateLoss();
		getFragmentManager().executePendingTransactions();
	}
	
}
