/*
 * Shows the SMS invite popup as its own screen and turns the popup's two buttons into a result:
 * close finishes with RESULT_CANCELED and invite finishes with RESULT_OK, each after an analytics
 * event. On creation it records with InviteManager that the interstitial was shown. onDone asks
 * the same manager whether the interstitial should be shown.
 */
package com.meldelix.words_intl.ui.smsinvite;

import android.os.Bundle;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.wfframework.ui.base.DialogHostFragment;
import com.meldelix.wfframework.ui.base.RootActivity;
import com.meldelix.words_intl.WordsFragmentFactory;

public class SMSInvitePopupActivity extends RootActivity implements InviteViewCallbacks {

	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(getLayoutId());		
		ServiceLocator.getAnalytics().countEvent("flows", "sms_invite", "load_popup", "displayed", "welcome_back", "1", null);
		
		// The root fragment's buttons call back into this activity through InviteViewCallbacks.
		ensureRootFragment();
		InviteManager.getInstance().recordInterstitialShown();
	}

	@Override
	protected final DialogHostFragment createRootFragment() {
		return  WordsFragmentFactory.getInstance().newSMSInvitePopupFragment();
	}
	
	public static boolean onDone() {
		return InviteManager.getInstance().shouldShowInterstitial();
	}

	@Override
	public final void onContactsLoaded() {
		// The close path reaches this callback, so it reports a dismissal rather than a loaded
		// list.
		setResult(RESULT_CANCELED);
		ServiceLocator.getAnalytics().countEvent("flows", "sms_invite", "load_popup", "ignored", "welcome_back", "1", null);
		finish();
	}

	@Override
	public final void onInviteFinished() {
		ServiceLocator.getAnalytics().countEvent("flows", "sms_invite", "load_popup", "clicked", "welcome_back", "1", null);
		setResult(RESULT_OK);
		finish();
	}

}
