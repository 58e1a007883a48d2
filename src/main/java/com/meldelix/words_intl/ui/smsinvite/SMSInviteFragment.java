/*
 * Lists the device contacts that have a phone number, pre-selects up to three recommended ones in
 * a section at the top, and texts the invite to every selected contact. computeOffset picks the
 * recommendations once and removes them from the main list. sendInvite splits the text into SMS
 * parts and sends them to each contact's first number. A broadcast receiver counts one sent result
 * per part per recipient. When all results are in, it records the count and shows a SendStatus
 * dialog whose buttons retry, stay or leave.
 */
package com.meldelix.words_intl.ui.smsinvite;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.contacts.Contact;
import com.meldelix.wfframework.ui.dialog.WFDialogFragment;
import com.meldelix.wfframework.ui.gameslist.ContactListFragment;
import com.meldelix.wfframework.ui.gameslist.ContactSection;
import com.meldelix.wfframework.ui.general.LocaleUtils;
import com.meldelix.wfframework.ui.general.UiHelper;
import com.meldelix.words_intl.R;
import com.meldelix.words_intl.suggestions.WordsAppConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class SMSInviteFragment extends ContactListFragment implements ContactSelection,InviteHost {
	
	/**
	 * Shared by the list, the select-all toggle and sendInvite. It is a set, so selecting a
	 * contact twice keeps one entry.
	 */
	private Set<Contact> selectedContacts;
	/**
	 * Holds the contacts with at least one phone, sorted. Recommended contacts are removed from it
	 * once computeOffset picks them.
	 */
	private List<Contact> allContacts;
	/**
	 * Null until the first computeOffset call. After that it holds zero to three contacts and is
	 * never rebuilt.
	 */
	private List<Contact> recommendedContacts;
	private SMSInviteView inviteView;
	private boolean allSelected;
	private boolean randomGame;
	/**
	 * One broadcast intent is reused for every part and recipient, so the results can only be
	 * counted, not matched to a number.
	 */
	private PendingIntent sentIntent;
	private String inviteMessage;
	private Set<String> sentAddresses;
	private Set<String> failedAddresses;
	private boolean hasRecommendations = true;
	private BroadcastReceiver sentReceiver;
	/**
	 * Recipients counted as reached: the total of successful part results divided by partCount.
	 */
	int sentCount;
	int partCount;
	/**
	 * Set to partCount times the number of recipients. The receiver acts only when the OK and
	 * failed counts add up to it.
	 */
	int expectedResults;
	volatile int successfulSends = 0;
	volatile int failedSends = 0;
	
	public SMSInviteFragment() {
		sentAddresses = new HashSet<String>();
		failedAddresses = new HashSet<String>();
		selectedContacts = new HashSet<Contact>();
		randomGame = false;
		
		sentReceiver = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	            // Runs once per sent part. Any result code other than RESULT_OK counts as a
	            // failure.
	            switch (getResultCode())
	            {
	                case Activity.RESULT_OK:
	                	successfulSends++;
	                	// Example: 3 recipients and a 2-part message expect 6 results. With 5 OK
	                	// and 1 failed, whichever arrives last makes sentCount 5/2 = 2 and shows
	                	// SuccessSome.
	                	if(successfulSends + failedSends == expectedResults){
	                		dismissDialog(SendStatus.Sending.ordinal());
	                		// This is integer division of all successes, not a check per
	                		// recipient. With 2 parts, 3 successes give 1.
	                		sentCount = successfulSends/partCount;
	                		InviteManager.getInstance().recordSmsSent(sentCount);
	                		// When no recipient is reached, the error dialog offers a retry. No
	                		// failures leads to SuccessAll, and anything else leads to
	                		// SuccessSome.
	                		if(sentCount == 0){
		    					ServiceLocator.getAnalytics().countEvent("flows", "sms_invite", "no_sms_sent_dialog", "displayed", null, "1", null);
			    				showDialog(SendStatus.SMSError.ordinal());
			    				
			    			}

	                		else if(failedSends == 0){
	                			ServiceLocator.getAnalytics().countEvent("flows", "sms_invite", "confirmation_dialog", "displayed", "success_post_incentive", "1", null);
	                			showDialog(SendStatus.SuccessAll.ordinal());

		                    }
	                		else{
	                			ServiceLocator.getAnalytics().countEvent("flows", "sms_invite", "confirmation_dialog", "displayed", "error_post_incentive", "1", null);
	                			showDialog(SendStatus.SuccessSome.ordinal());
	                		}
	                	}
	    				break;

	                default:
	    					ServiceLocator.getAnalytics().countEvent("perf", "sms_invite", "failed", ""+getResultCode(), null, "1", null);
	    					
	    				// Repeats the completion check of the OK branch, because the last result
	    				// of a batch may be a failure.
	    				failedSends++;
	    				if(successfulSends + failedSends == expectedResults){
	                		dismissDialog(SendStatus.Sending.ordinal());
	                		sentCount = successfulSends/partCount;
	                		InviteManager.getInstance().recordSmsSent(sentCount);
	                		if(sentCount == 0){
		    					ServiceLocator.getAnalytics().countEvent("flows", "sms_invite", "no_sms_sent_dialog", "displayed", null, "1", null);
		    					
			    				showDialog(SendStatus.SMSError.ordinal());
			    				
			    			}
	                		else if(failedSends == 0){
	                			ServiceLocator.getAnalytics().countEvent("flows", "sms_invite", "confirmation_dialog", "displayed", "success_post_incentive", "1", null);
	                			showDialog(SendStatus.SuccessAll.ordinal());
		                    }
	                		else {
	                			ServiceLocator.getAnalytics().countEvent("flows", "sms_invite", "confirmation_dialog", "displayed", "error_post_incentive", "1", null);
	                			showDialog(SendStatus.SuccessSome.ordinal());
	                		}
	                	}
	    				
	            }
	        }
		};
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.wwf_sms_invite_fragment,null);
		inviteView = (SMSInviteView)v.findViewById(R.id.contact_list_view);
		inviteView.setDataSource(this);
		inviteView.setSelectionListener(this);
		
		// The host intent may carry an "israndom" flag, which turns on the random-opponent header.
		if(this.getActivity().getIntent().getExtras() != null) {
			randomGame = this.getActivity().getIntent().getExtras().getBoolean("israndom");
		}
		
		if(randomGame) {
			ServiceLocator.getAnalytics().countEvent("flows", "sms_invite", "random_game", "displayed", null, "1", null);
		}
		inviteView.setupViews();
		ImageButton b = (ImageButton)inviteView.findViewById(R.id.contactlist_header_button_back);
		// Leaving through the back button finishes the host with RESULT_CANCELED.
		b.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
            	goBack(false);
            }
        });
		inviteView.refresh();
		inviteView.updateFooter(selectedContacts.size());
		
		return v;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// create the sentIntent parameter
        sentIntent = PendingIntent.getBroadcast(getActivity(), 0, new Intent("SMS_SENT"), 0);
        
        // register for sent notifications
        getActivity().registerReceiver(sentReceiver, new IntentFilter("SMS_SENT"));
	}
	
	/**
	 * Determines if the contact is invitable or its name matches one of the recommended keywords
	 */
	private boolean isRecommended(Contact c) {
		// The name is lowercased for the locale before the substring test, so a keyword with
		// capital letters can never match.
		if (SmsContactRepository.getInstance().isInvitable(c)) {
			return true;
		}

		String[] invitableKeywords = getSafeContext().getResources().getStringArray(R.array.txt_sms_invite_recommended_keywords);
		for (String keyword : invitableKeywords) {
			if (LocaleUtils.toLowerCaseForLocale(c.getName()).contains(keyword)) {
				return true;
			}
		}

		return false;
	}
	
	@Override
	protected final int computeOffset(Map<String, ContactSection> sections, String activeSection) {
		//Adds the recommended section for the active section and returns the number of rows it takes.
		String recommendedHeaderName = getSafeContext().getString(R.string.txt_facebook_contacts_recommended);
		// The offset counts the list rows this section takes: one header row plus each recommended
		// contact shown under the active section.
		int offset = 0;
		
		// The picking runs only on the first call. Later calls reuse the same picks, so the top of
		// the list does not reshuffle.
		if (recommendedContacts == null) {
			recommendedContacts = new ArrayList<Contact>();
			
			if (WordsAppConfig.isSmsInviteFlagOn()) {
				List<Contact> all = this.loadContacts();
				// With three or fewer contacts no recommendations are made, and the list stays
				// empty.
				if (all.size() <= 3) {
					ServiceLocator.getAnalytics().countEvent("perf", "sms_invite", "no_recommendations", null, null, "1", null);

					if (all.size() == 0)
						ServiceLocator.getAnalytics().countEvent("perf", "sms_invite", "no_contacts", null, null, "1", null);
				} else {

					List<Contact> recommendations = new ArrayList<Contact>();
					List<Contact> possibles = new ArrayList<Contact>();
					for (Contact c : all) {
						if (isRecommended(c))
							recommendations.add(c);
						else {

							// A contact that is not recommended becomes a fallback candidate only
							// if its name contains a space.
							if (c.getName().contains(" ")) {
								possibles.add(c);
							}
						}
					}

					Collections.shuffle(recommendations);
					Collections.shuffle(possibles);
					int recIndex = 0;
					int poss = 0;
					Random rand = new Random();
					// Fills up to three slots. While both pools have candidates, each slot takes a
					// fallback with chance 1 in 5 (nextInt(5) gives 0 to 4) and otherwise a
					// recommendation. Once one pool runs out, the other fills the remaining slots.
					// Fewer than three are picked when the pools hold fewer in total.
					for (int i = 0; i < 3; i++) {
						if (recommendations.size() > recIndex && possibles.size() > poss) {
							boolean doPossible = rand.nextInt(5) == 0;

							if (doPossible) {
								recommendedContacts.add(possibles.get(poss++));
							} else {
								recommendedContacts.add(recommendations.get(recIndex++));
							}
						} else if (recommendations.size() > recIndex) {
							recommendedContacts.add(recommendations.get(recIndex++));
						} else if (possibles.size() > poss) {
							recommendedContacts.add(possibles.get(poss++));
						}
					}

					//remove from all contacts
					Iterator<Contact> it = allContacts.iterator();
					// Removing the picks keeps every contact in only one list. The size sum in
					// selectContact and the rebuild in toggleSelectAll both rely on this.
					while (it.hasNext()) {
						Contact cont = it.next();
						if (this.recommendedContacts.contains(cont))
							it.remove();
					}

					// The picked contacts start out selected.
					selectedContacts.addAll(recommendedContacts);
					
				}
			}
		}
		
		// getSectionStart reads hasRecommendations to give row 0 the green header background.
		if (recommendedContacts.size() == 0) {
			hasRecommendations = false;
			return 0;
		} else {
			hasRecommendations = true;
		}
		// The section starts empty and receives only the picks whose upper-cased name starts with
		// activeSection. Example: section "B" with picks Anna, Bob and Ben gives a header plus two
		// rows, so the offset is 3.
		sections.put(recommendedHeaderName, new ContactSection(this, 0, new ArrayList<Contact>()));
		offset++;
		for (Contact c : recommendedContacts) {
			if (c.getName().toUpperCase().startsWith(activeSection)) {
				sections.get(recommendedHeaderName).getContacts().add(c);
				offset++;
			}
		}
		if (offset == 1) { //does not contain anything
			sections.remove(recommendedHeaderName);
			offset = 0;
			hasRecommendations = false;
		}
		return offset;
	}
	
	@Override
	protected final List<Contact> loadContacts() {
		// Loads once. initViews fills allContacts, and later calls return the same list, including
		// any removals made by computeOffset.
		if (allContacts == null) {
			initViews();
		}
		
		return allContacts;
	}
	
	@Override
	protected final void initViews() {
		List<Contact> contacts = SmsContactRepository.getInstance().getContacts(getSafeContext().getContentResolver());
		//remove any contacts that have no phone number
		
		Iterator<Contact> it = contacts.iterator();
		// Dropping contacts without a phone here lets sendInvite read getPhones().get(0)
		// unchecked.
		while (it.hasNext()) {
			Contact c = it.next();
			if (c.getPhones() == null || c.getPhones().size() == 0) {
				it.remove();
			}
		}
		
		// Contact's natural ordering decides the list order.
		Collections.sort(contacts);
		allContacts = contacts;
	}
	
	@Override
	public final void toggleSelectAll() {
		// The selection is cleared first, so turning select-all off leaves nothing selected.
		// Turning it on rebuilds the selection from both lists, because recommended contacts are
		// no longer in allContacts.
		selectedContacts.clear();
		// The view receives the state from before the toggle.
		inviteView.setSelectAllState(allSelected);
		ServiceLocator.getAnalytics().countEvent("flows", "sms_invite", "invite_list", allSelected?"unselect_all":"select_all", null, "1", null);
		
		if(!allSelected) {
			for (Contact c : allContacts) 
				selectedContacts.add(c);
			
			for (Contact c : recommendedContacts) {
				selectedContacts.add(c);
			}
			
			allSelected = true;
		} else {
			allSelected = false;
		}
		// getItemAt only refreshes the footer with the number of selected contacts.
		getItemAt(selectedContacts.size());
	}

	@Override
	public final boolean isSelected(Contact contact) {
		return selectedContacts.contains(contact);
	}
	
	@Override
	public final void selectContact(Contact contact) {
		selectedContacts.add(contact);
		getItemAt(selectedContacts.size());
		
		// The two lists are disjoint, so their summed size is the total. Reaching it by selecting
		// one contact at a time also switches select-all on.
		if (selectedContacts.size() == allContacts.size() + recommendedContacts.size()) {
			allSelected = true;
			inviteView.setSelectAllState(false);
		}
	}
	
	@Override
	public final void deselectContact(Contact contact) {
		// Any deselection ends the all-selected state before the contact is removed.
		if (allSelected) {
			inviteView.setSelectAllState(true);
			allSelected = false;
		}
		
		selectedContacts.remove(contact);
		getItemAt(selectedContacts.size());
	}

	private void getItemAt(int position) {
		inviteView.updateFooter(position);
	}
	
	@Override
	public final boolean isLargeList() {
		return true;
	}
	
	@Override
	public final boolean shouldShowRandomOpponentHeader() {
		return randomGame;
	}
	
	@Override
	public void onStop() {
		if(randomGame) {
			ServiceLocator.getAnalytics().countEvent("flows", "sms_invite", "random_game", "ignored", null, "1", null);
		}
		
		ServiceLocator.getAnalytics().countEvent("flows", "sms_invite", "invite_list", "go_back", null, "1", null);
		super.onStop();
	}
	
	@Override
	public final void sendInvites() {
		
		
		for (Contact c : selectedContacts) {
			// Logs one event per selected contact, split by whether it was recommended.
			ServiceLocator.getAnalytics().countEvent("flows", "sms_invite", "invite_chosen", recommendedContacts.contains(c) ? "is_recommendation" : "is_not_recommendation", null, "1", null);
		}
		
		// The default text embeds the invite URL. sendInvite later keeps that URL inside a single
		// SMS part.
		sendInvite(getResources().getString(R.string.txt_sms_invite_default_message, InviteManager.getInstance().getInviteUrl()));		
	}
	
	@Override
	public final int getSectionStart(int position) {
		// Only the top row gets the recommended header background, and only while the recommended
		// section is shown.
		if (position == 0 && hasRecommendations)
		   return R.drawable.contactlist_sectionheader_green;
		else
		   return R.drawable.wwf_contact_list_separator;
	}

	@Override
	public final void onNegativeClick(int dialogId) {
		// On SuccessAll the negative button only logs. On SMSError it retries, and the null
		// argument keeps the stored message. Any other dialog leaves the screen.
		if (dialogId == SendStatus.SuccessAll.ordinal()){
			ServiceLocator.getAnalytics().countEvent("flows", "sms_invite", "confirmation_dialog", "clicked", failedSends == 0 ? "success_post_incentive" : "error_post_incentive", "1", null);
		}
		else if(dialogId == SendStatus.SMSError.ordinal()){
			ServiceLocator.getAnalytics().countEvent("flows", "sms_invite", "no_sms_sent_dialog", "retry_clicked", null, "1", null);
			sendInvite((String)null);
		}
		else  goBack(false);
	}
	
	@Override
	public final void onPositiveClick(int dialogId) {
		
		// The positive button on SMSError only logs and stays on the list. Every other dialog id
		// leaves with RESULT_CANCELED.
		if(dialogId == SendStatus.SMSError.ordinal()){
			ServiceLocator.getAnalytics().countEvent("flows", "sms_invite", "no_sms_sent_dialog", "ignored", null, "1", null);
		}
		else goBack(false);
	}


	@Override
	public final DialogFragment createDialog(int dialogId) {
		WFDialogFragment dialog = null;
		// Dialog ids are SendStatus ordinals, and an unknown id returns null. The success texts
		// use sentCount, which the receiver sets before calling showDialog.
		if (dialogId == SendStatus.Sending.ordinal()) {
			dialog = UiHelper.showProgressDialog(dialogId, getStringResource(R.string.txt_sending));
		} else if (dialogId == SendStatus.SMSError.ordinal()) {
			dialog = new SMSInviteDialog(dialogId, R.layout.wwf_sms_invite_dialog_smsfailed, this.getResources().getString(R.string.txt_sms_invite_sms_failed));
		}else if (dialogId == SendStatus.SuccessAll.ordinal()) {
			String failed = LocaleUtils.getPluralString(getSafeContext(), sentCount, R.array.txt_sms_invite_sms_succeeded_all, sentCount);
			dialog = new SMSInviteDialog(dialogId, R.layout.wwf_sms_invite_dialog_success_all, failed);
		}
		else if (dialogId == SendStatus.SuccessSome.ordinal()) {
			String failed = LocaleUtils.getPluralString(getSafeContext(), sentCount, R.array.txt_sms_invite_redeem_success_msg, sentCount);
			dialog = new SMSInviteDialog(dialogId, R.layout.wwf_sms_invite_dialog_success_some, failed);
		}

		return dialog;
	}
	
	public final void sendInvite(String message) {
		// A null message keeps the previous inviteMessage, which is how the retry in
		// onNegativeClick resends the same text.
		if( message != null) inviteMessage = message;
		showDialogNow(SendStatus.Sending.ordinal(), true);
		Contact[] selectedArray = selectedContacts.toArray(new Contact[0]);
		String[] phones = new String[selectedArray.length];
		
		for (int i = 0; i < selectedArray.length; i++) {
			// Only the first phone number of each contact is used.
			phones[i] = (String) selectedArray[i].getPhones().get(0);
		}
		
		for (Contact c : selectedContacts) {
			ServiceLocator.getAnalytics().countEvent("flows", "sms_invite", "invite_sent", recommendedContacts.contains(c) ? "is_recommendation" : "is_not_recommendation", null, "1", null);
		}
		// The counters are reset before sending so that this batch is counted from zero.
		sentAddresses.clear();
		failedAddresses.clear();
		
		failedSends = 0;
		successfulSends = 0;
		
		String smsMessage = inviteMessage;
		
		SmsManager manager = SmsManager.getDefault();
		ArrayList<String> mParts = manager.divideMessage(smsMessage);
		String inviteUrl = InviteManager.getInstance().getInviteUrl();
		// The part length is taken from the first part of the unpadded text.
		int msgLength = mParts.get(0).length();
		int fbIdx = smsMessage.indexOf(inviteUrl);
		int fbEnd = fbIdx + inviteUrl.length();
		// pad with spaces so the invite url is not split across two parts
		if (fbIdx != -1 && fbIdx / msgLength != (fbEnd-1) / msgLength) {
			StringBuilder b = new StringBuilder(smsMessage);
			// Part length is the length of the first part. Example: with 160-character parts and a
			// URL at 150..179, 10 spaces are inserted before the URL.
			int spaceRequired = msgLength - (fbIdx % msgLength);
			for (int i = 0; i < spaceRequired; i++) {
				b.insert(fbIdx, ' ');
			}
			String newMsg = b.toString();
			mParts = manager.divideMessage(newMsg);
		}
		
		// partCount is read after any re-split, so it matches the parts actually sent.
		partCount = mParts.size();
		ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>(mParts.size());
		// Each recipient produces one sent broadcast per part.
		expectedResults = partCount * phones.length;
		for (int i = 0; i < mParts.size(); i++) {
			sentIntents.add(this.sentIntent);
		}
	    // Send the SMS message to all our intended recipients
        for (String number : phones) {
            // Every recipient gets the full multipart message. No delivery reports are requested,
            // because the last argument is null.
            manager.sendMultipartTextMessage(number, null, mParts, sentIntents, null);
        }
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate.
		getActivity().unregisterReceiver(sentReceiver);
		super.onDestroy();
	}

	/**
	 * Leaves the invite screen: the host activity finishes with RESULT_OK when result is true,
	 * else RESULT_CANCELED.
	 */
	final void goBack(boolean result) {
		// Does nothing once the fragment is detached from its activity.
		if (getActivity() != null) {
			getActivity().setResult(result ? android.app.Activity.RESULT_OK : android.app.Activity.RESULT_CANCELED);
			getActivity().finish();
		}
	}
}
