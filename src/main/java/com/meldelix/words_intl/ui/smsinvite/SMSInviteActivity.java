/*
 * Hosts the SMS invite contact list. It creates the invite fragment as its root, slides in from
 * the right and slides back out on finish, and logs a display event on creation. A message
 * returned by a child activity under request code 1 with RESULT_OK goes to that fragment for
 * sending. A static flag, written by setInviteFlag and read by onDone, is shared by all instances.
 */
package com.meldelix.words_intl.ui.smsinvite;

import android.content.Intent;
import android.os.Bundle;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.wfframework.ui.base.DialogHostFragment;
import com.meldelix.wfframework.ui.gameslist.ContactListActivity;
import com.meldelix.words_intl.R;
import com.meldelix.words_intl.WordsFragmentFactory;

public class SMSInviteActivity extends ContactListActivity implements SMSInviteListener {
	
	/**
	 * Set only in createRootFragment, so onActivityResult depends on the framework having asked
	 * for the root fragment first.
	 */
	private SMSInviteFragment fragment = null;
	
	private static boolean inviteFlag;
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		
		ServiceLocator.getAnalytics().countEvent("flows", "sms_invite", "invite_list", "displayed", null, "1", null);
	}

	@Override
	public void finish() {
		super.finish();
		// The reverse slide is set after super.finish() so it applies to the closing transition.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	protected final DialogHostFragment createRootFragment() {
		fragment = (SMSInviteFragment) WordsFragmentFactory.getInstance().newSMSInviteFragment();
		return  fragment;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		if(requestCode == 1 && resultCode == RESULT_OK){
			String result=data.getStringExtra("send_sms_msg");
			fragment.sendInvite(result);
		}
	}
	
	public static void setInviteFlag(boolean flag) {
		inviteFlag = flag;
	}
	
	public static boolean onDone() {
		return inviteFlag;
	}
}
