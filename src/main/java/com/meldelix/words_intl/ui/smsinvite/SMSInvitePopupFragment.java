/*
 * Root fragment of the invite popup. It inflates the popup view, registers itself as both of that
 * view's listeners, and passes close and invite clicks on to the host activity, which must
 * implement InviteViewCallbacks.
 */
package com.meldelix.words_intl.ui.smsinvite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldelix.wfframework.ui.base.DialogHostFragment;
import com.meldelix.words_intl.R;

public class SMSInvitePopupFragment extends DialogHostFragment implements InviteMarker, InviteEventListener {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	private SMSInvitePopupView popupView;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.wffwk_sms_invite_popup_fragment, container, false); 
		popupView = (SMSInvitePopupView) v.findViewById(R.id.sms_invite_popup_view);
		popupView.setActionListener(this);
		popupView.setListener(this);
    	return v;
	}

	@Override
	public final void onCloseButtonClicked() {
		// Clicks that arrive after the fragment is detached are ignored. Close maps to
		// onContactsLoaded, which the host treats as a dismissal.
		if (super.getActivity() != null) {
			((InviteViewCallbacks) super.getActivity()).onContactsLoaded();
		}
	}

	@Override
	public final void onInviteButtonClicked() {
		if (super.getActivity() != null) {
			((InviteViewCallbacks) super.getActivity()).onInviteFinished();
		}
	}

}
