/*
 * Shows the player's social-network friends as two sectioned lists and turns a tap into either a
 * new game or an invite. On creation it collects the friends whose stored profiles are flagged
 * new, then builds both section maps on a BackgroundTask and swaps them in when the result
 * arrives. The list view reads the maps back through the ContactDataSource methods, which flatten
 * each sorted map into header-then-contacts rows while holding the fragment's lock. Selecting a
 * contact prompts, submits a move, loads the new game and hands control to the host; deselecting
 * fetches a message and posts an invite. After markForReload, the next resume or data refresh
 * replays a pending invite or feed post; otherwise it reopens the network dialog when no friends
 * are loaded.
 */
package com.meldelix.wfframework.ui.facebook;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.facebook.FacebookFriend;
import com.meldelix.toybox.facebook.PhotoProvider;
import com.meldelix.toybox.facebook2.DialogCallback;
import com.meldelix.toybox.utils.FileUtils2;
import com.meldelix.wfframework.LayoutIds;
import com.meldelix.wfframework.PluralIds;
import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.ViewIds;
import com.meldelix.wfframework.WFApplication;
import com.meldelix.wfframework.appmodel.BackgroundTask;
import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.ErrorCode;
import com.meldelix.wfframework.appmodel.GameModel;
import com.meldelix.wfframework.model.Game;
import com.meldelix.wfframework.model.GameSource;
import com.meldelix.wfframework.model.RetryState;
import com.meldelix.wfframework.model.User;
import com.meldelix.wfframework.ui.base.AlertDialogListener;
import com.meldelix.wfframework.ui.base.DialogHostFragment;
import com.meldelix.wfframework.ui.general.LocaleUtils;
import com.meldelix.wfframework.ui.general.UiHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FacebookContactsFragment extends DialogHostFragment implements AlertDialogListener,
                                                                            ContactDataSource,
                                                                            ContactSelectionListener {

    /**
     * Filled by gameCallback.onError just before the Error dialog is shown, because createDialog
     * reads the title and message from these fields; they hold only the latest failure.
     */
    String errorTitle;
    String errorMessage;

    /**
     * Set by selectFriend and onContactDeselected and read later by the create, invite and
     * analytics paths, so a selection must be made before those paths run.
     */
    FacebookFriend selectedFriend;
    /**
     * The value fetched for the selected friend in sendInvite, or null when that fetch fails;
     * logInviteResult passes it along with the analytics message.
     */
    String pendingMessage;

    private FacebookContactsView contactsView;

    /**
     * Remembered by selectFriend and passed to submitMoveWithMessage when the start prompt is
     * answered; with no selection made they stay FACEBOOK with no data.
     */
    private GameSource gameMode = GameSource.FACEBOOK;
    private String gameData = null;

    /**
     * These start empty so the data-source methods report no rows until the first build lands;
     * applySections replaces each map as a whole instead of changing it. otherSections groups
     * friends by first letter, and facebookSections uses the playing label or first letter and
     * puts the playing label first.
     */
    Map<String, ContactHeader> otherSections = new HashMap<String, ContactHeader>();
    Map<String, ContactHeader> facebookSections = new HashMap<String, ContactHeader>();
    /**
     * Per friend id, the label for each list: userLabels always gets the never-active string from
     * a build, facebookUserLabels gets the last-active phrase. userMap holds profiles and is also
     * filled lazily by isSelectable.
     */
    Map<Long, String> userLabels = new HashMap<Long, String>();
    Map<Long, String> facebookUserLabels = new HashMap<Long, String>();
    Map<Long, User> userMap = new HashMap<Long, User>();
    /**
     * Facebook ids of stored friend profiles flagged new, gathered in loadFacebookFriends;
     * getSectionTitle files those friends under the playing label. Calling loadFacebookFriends
     * again appends duplicates, which the contains lookups tolerate.
     */
    List<Long> facebookUserIds = new ArrayList<Long>();

    /**
     * Both are false until a build is applied; buildSections sets both flags it returns to true,
     * so hasItems then reports true for each list even if that list has no contacts.
     */
    boolean hasOthers = false;
    boolean hasFacebook = false;

    /**
     * Replayed by onContactsLoaded when needsReload is set, then both are cleared.
     * onContactDeselected sets pendingInvite before hiding the contacts so the reload sends the
     * invite; onSelectionCleared clears it so the reload posts the feed story instead.
     */
    private boolean pendingInvite = false;
    private boolean pendingCreate = false;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        // Runs synchronously before the build starts, so facebookUserIds is filled by the time
        // getSectionTitle reads it during the build.
        loadFacebookFriends();

        new BackgroundTask() {
            @Override
            protected void onResult(Object result) {
                // The whole build result replaces the live maps at once; refreshView skips the
                // list refresh when onCreateView has not yet created it.
                applySections((FriendsData)result);
                refreshView();
            }

            @Override
            protected Object doInBackground() {
                return buildSections(createSorter());
            }

        }.start();
    }

    public void loadFacebookFriends() {
        // Looks up stored profiles for the network user's friend ids; a null result leaves
        // facebookUserIds empty.
        List<User> facebookFriends = com.meldelix.wfframework.ServiceLocator.getConfigStore()
                .getUsers(ServiceLocator.getNetworking().getUser().getFriendIds());

        if (facebookFriends != null) {
            for (User friend : facebookFriends) {
                if (friend.isFacebookNew()) {
                    facebookUserIds.add(friend.getFacebookId());
                }
            }
        }
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View view = inflater.inflate(LayoutIds.FACEBOOK_CONTACTS, container, false);

        contactsView = (FacebookContactsView) view.findViewById(ViewIds.CONTACTS_LIST);
        // The data source and listener are attached before the first refresh so the list reads
        // this fragment's sections, which may still be empty if the build has not finished.
        contactsView.setDataSource(this);
        contactsView.setListener(this);
        contactsView.refresh();
        // Only the presence of the ShowRight key matters; its value is not read.
        if (getArguments() != null && getArguments().containsKey(ContactsArgument.ShowRight.name())) {
            contactsView.showRightList();
        }
        return view;
    }

    
    @Override
    public void onResume() {
    	super.onResume();
    	// Resume and data refresh both funnel into the same reload check.
    	this.onContactsLoaded();
    }

	@Override
	protected final void onRefreshData() {
		super.onRefreshData();
		this.onContactsLoaded();
	}

    private void onContactsLoaded() {
        // The flag is cleared before any branch runs, so one markForReload triggers exactly one
        // replay.
        if (needsReload) {
            needsReload = false;

            if (pendingCreate) {
                // The progress dialog is posted to the view's queue, while the move is submitted
                // with FACEBOOK and no data right away; gameCallback carries on from the result.
                // This branch reads selectedFriend without a null check, so a friend must be
                // selected.
                getView().post(new Runnable() {
                    public void run() {
                        FacebookContactsFragment.this.showDialog(ContactsState.CreateGame.ordinal());
                    }
                });
                com.meldelix.wfframework.ServiceLocator.getSessionModel().submitMoveWithMessage(selectedFriend.getId(),
                        GameSource.FACEBOOK,
                        null,
                        gameCallback);
            } else if (pendingInvite) {
                // send the invite
                sendInvite();
            } else{
                postFeedStory();
            }

            pendingCreate = false;
            pendingInvite = false;
        } else {
            // After 100 ms, if the network user has no friend list, shows the refresh progress
            // dialog and opens the network dialog; refreshCallback then rebuilds the sections or
            // reports failure. getView() must be non-null when this runs.
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    PhotoProvider networking = ServiceLocator.getNetworking();
                    if (networking.getUser().getFriends() == null ||
                            networking.getUser().getFriends() == null) {
                        FacebookContactsFragment.this.showDialog(ContactsState.RefreshFacebook.ordinal());
                        networking.openDialog(getSafeContext(), refreshCallback);
                    }
                }
            }, 100);
        }
    }

	@Override
	public void onPause() {
		super.onPause();
		// Pause and data load both ask the networking layer to refresh.
		this.onContactsRefreshed();
	}

	@Override
	protected final void onLoadData() {
		super.onLoadData();
		this.onContactsRefreshed();
	}

	private static void onContactsRefreshed() {
		ServiceLocator.getNetworking().refresh();
	}

	@Override
	public void onStop() {
		super.onStop();
        // Both the network user and its friend ids must exist before the main model is asked to
        // drop games for those ids.
        if (ServiceLocator.getNetworking().getUser() != null &&
                ServiceLocator.getNetworking().getUser().getFriendIds() != null) {
            com.meldelix.wfframework.ServiceLocator.getMainModel()
                    .removeGames(ServiceLocator.getNetworking().getUser().getFriendIds());
        }

	}
 
	@Override
	public DialogFragment createDialog(int type) {
		if (type == ContactsState.CreateGame.ordinal()) {
			return UiHelper.showProgressDialog(type, this.getStringResource(StringIds.CREATE_GAME_MESSAGE));
		} else if (type == ContactsState.RefreshFacebook.ordinal()) {
			return UiHelper.showProgressDialog(type, this.getStringResource(StringIds.REFRESH_FACEBOOK_MESSAGE));
		} else if (type == ContactsState.Loading.ordinal()) {
			return UiHelper.showProgressDialog(type, this.getStringResource(StringIds.LOADING_MESSAGE));
		}
		
		if (type == ContactsState.NoNetwork.ordinal()) {
			return UiHelper.showAlertDialog(type, this.getStringResource(StringIds.NO_NETWORK_TITLE),
					String.format(this.getStringResource(StringIds.NO_NETWORK_MESSAGE_FORMAT), WFApplication.getGameTitle(getSafeContext())),
					false);
		} else if (type == ContactsState.Error.ordinal()) {
			// Shows whatever gameCallback stored last, so those fields must be set before this
			// type is requested.
			return UiHelper.showAlertDialog(type, this.errorTitle,
					this.errorMessage, false);
		}
		
		if (type == ContactsState.StartGamePrompt.ordinal()) {
			// Needs selectedFriend, which selectFriend sets before requesting this type. The
			// answer is handled in onNegativeClick, which starts the game; onPositiveClick does
			// nothing for any type.
			return UiHelper.showAlertDialog(type, this.getStringResource(StringIds.START_GAME_TITLE),
					this.getFormattedString(StringIds.START_GAME_MESSAGE_FORMAT,
							new Object[] { this.selectedFriend.getName() }), true, this.getStringResource(StringIds.CANCEL_BUTTON), 
							this.getStringResource(StringIds.START_GAME_BUTTON));
		}

		return super.createDialog(type);
	}

    @Override
    public final void onNegativeClick(int type) {
        // Starts the game with the mode and data remembered by selectFriend, showing the
        // CreateGame progress dialog until gameCallback or userFetchCallback dismisses it.
        if (type == ContactsState.StartGamePrompt.ordinal()) {
            ServiceLocator.getLedger().playSound(912);
            showDialog(ContactsState.CreateGame.ordinal());
            com.meldelix.wfframework.ServiceLocator.getSessionModel().submitMoveWithMessage(selectedFriend.getId(),
                    gameMode,
                    gameData,
                    gameCallback);
        }
    }

	@Override
	public final void onPositiveClick(int type) {
	}
	
	/**
	 * A null host passes through the cast; a host of another type throws ClassCastException.
	 */
	protected final FacebookContactsCallback getHost2() {
		return (FacebookContactsCallback)super.getHost();
	}
	
	/**
	 * On success the CreateGame dialog stays up while the new game's model loads, and
	 * userFetchCallback finishes the flow. On error the dialog is dismissed: UserNotFound gets
	 * fixed strings, any other code shows the generic title with the message from the call.
	 */
	private final Callback<Game> gameCallback = new Callback<Game>() {

        @Override
        public final void onSuccess(Game result) {
            showDialog(ContactsState.CreateGame.ordinal());
            com.meldelix.wfframework.ServiceLocator.getSessionModel().loadGameModel(result.getId(), userFetchCallback);
        }

        @Override
        public final void onError(ErrorCode errorCode, String message) {
            dismissDialog(ContactsState.CreateGame.ordinal());

            if (errorCode == ErrorCode.UserNotFound) {
                errorTitle = getStringResource(StringIds.USER_NOT_FOUND_TITLE);
                errorMessage = getStringResource(StringIds.USER_NOT_FOUND_MESSAGE);
                showDialog(ContactsState.Error.ordinal());
            } else {
                if (errorCode == ErrorCode.TooManyGames) {
                    ServiceLocator.getAnalytics();
                }
                
                errorTitle = getStringResource(StringIds.CREATE_GAME_ERROR_TITLE);
                errorMessage = message;
                showDialog(ContactsState.Error.ordinal());
            }
        }

	};

    /**
     * After the game model loads, the host is asked to show contacts for this fragment, the
     * progress dialog is closed and the host is told to refresh; on error the message is shown as
     * a toast and the dialog is closed.
     */
    final Callback<GameModel> userFetchCallback = new Callback<GameModel>() {

        @Override
        public final void onSuccess(GameModel result) {
            if (getHost2() != null) {
                getHost2().showContacts(FacebookContactsFragment.this);
            }
            
            dismissDialog(ContactsState.CreateGame.ordinal());
            notifyHost(true);
        }

        @Override
        public final void onError(ErrorCode errorCode, String message) {
            Toast.makeText(getSafeContext(), message, Toast.LENGTH_SHORT).show();
            dismissDialog(ContactsState.CreateGame.ordinal());
        }

    };
    
    /** Swaps every map and flag of a finished section build in at once. */
    private void applySections(FriendsData data) {
        otherSections = data.itemsByName;
        facebookSections = data.secondItemsByName;
        userLabels = data.namesById;
        facebookUserLabels = data.avatarUrlsById;
        userMap = data.profilesById;
        // hasOthers takes the build's dirty flag and hasFacebook its loading flag.
        hasOthers = data.dirty;
        hasFacebook = data.loading;
    }

    /**
     * Both outcomes do nothing once the fragment's view is gone. Success rebuilds the sections on
     * a BackgroundTask and closes the progress dialog only after the new maps are applied; failure
     * closes it, shows an error toast and tells the host to stop loading.
     */
    final DialogCallback refreshCallback = new DialogCallback() {

        @Override
        public final void onSuccess() {
            if (getView() != null) {
                new BackgroundTask() {

                    @Override
                    protected void onResult(Object result) {
                        applySections((FriendsData)result);
                        dismissDialog(ContactsState.RefreshFacebook.ordinal());
                        refreshView();
                    }

                    @Override
                    protected Object doInBackground() {
                        return buildSections(createSorter());
                    }

                }.start();
            }
        }

        @Override
        public final void onFailure() {
            if (getView() != null) {
                getView().post(new Runnable() {

                    @Override
                    public void run() {
                        dismissDialog(ContactsState.RefreshFacebook.ordinal());
                        Toast.makeText(getSafeContext(), StringIds.GENERIC_ERROR, Toast.LENGTH_LONG).show();
                        notifyHost(false);
                    }
                });
            }
        }
        
    };
    
    /**
     * Set only by markForReload and consumed by the next onContactsLoaded.
     */
    private boolean needsReload = false;
	
	/**
	 * Each result logs a display event and then a click or cancel event; on success it also sends
	 * a message from the current user's Facebook id to the selected friend's id, or null, carrying
	 * pendingMessage. The toasts are posted through the view, which must still exist when the
	 * callback arrives.
	 */
	final DialogCallback inviteCallback = new DialogCallback() {

        private void logInviteResult(boolean isSuccess) {
            ServiceLocator.getAnalytics().countEventTimed(
            	    "flows",
            	    "request",
            	    "invite_user",
            	    "display",
            	    null, null, null, true);

            ServiceLocator.getAnalytics().countEventTimed(
            	    "flows",
            	    "request",
            	    "invite_user",
            	    isSuccess ? "click" : "cancel",
            	    null, null, null, true);
            
            if (isSuccess) {
                String uid = String.valueOf(com.meldelix.wfframework.ServiceLocator.getMainModel()
                        .getCurrentUser()
                        .getFacebookId());

                String toUid = selectedFriend != null ?
                        "" + selectedFriend.getId() : null;

                ServiceLocator.getAnalytics().sendMessage(
                		uid,
                		toUid, 
                		"request",
                		"invite_user",
                		pendingMessage);
            }
        }

		@Override
		public final void onSuccess() {
            logInviteResult(true);
            getView().post(new Runnable() {
                public void run() {
                    Toast.makeText(getSafeContext(), StringIds.INVITE_SENT, Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public final void onFailure() {
            logInviteResult(false);
            getView().post(new Runnable() {
                public void run() {
                    Toast.makeText(getSafeContext(), StringIds.GENERIC_ERROR, Toast.LENGTH_SHORT).show();
                }
            });
        }

	};

	/**
	 * Forwards the flag to the host when one is attached: true after a game loads, false after a
	 * failed refresh.
	 */
	protected final void notifyHost(boolean refresh) {
		if (this.getHost2() != null) {
			this.getHost2().setLoading2(refresh);
		}
	}

    /**
     * With no network, shows the NoNetwork dialog. When networking is not connected, the feed
     * story is posted right away. When connected, a user whose name contains the
     * generated-username marker is handed back to the host instead, at most once per day gate, and
     * the feed story follows on the next reload.
     */
    @Override
    public final void onSelectionCleared() {
        if (FileUtils2.isNetworkAvailable(this.getSafeContext())) {
            if (ServiceLocator.getNetworking().isConnected()) {
                final User user = com.meldelix.wfframework.ServiceLocator.getMainModel().getCurrentUser();
                
                // Generated usernames hand over to the host at most once a day instead of posting the feed story
                if ((user.getName().contains("zyngawf_")) && (isFeedDue())) {
                    // The time is stamped before hiding, so a second clear within the same day
                    // posts the story directly.
                    updateLastFeedTime(System.currentTimeMillis());
                    if (((FacebookContactsCallback)super.getHost()) != null) {
                        // Cleared only when a host exists, so the reload after hiding takes the
                        // feed-story branch.
                        pendingInvite = false;
                        ((FacebookContactsCallback)super.getHost()).hideContacts(this);
                    }
                } else {
                    postFeedStory();
                }
            } else {
                postFeedStory();
            }
        } else {
            this.showDialog(ContactsState.NoNetwork.ordinal());
        }
    }

	@Override
	public void onContactSelected(FacebookFriend friend) {
        ServiceLocator.getAnalytics().countEvent(
        	    "flows",
        	    "fb_friend_list",
        	    "select_user",
        	    "play", 
        	    null,null,null);
        // A plain selection always starts a FACEBOOK game without extra data.
        selectFriend(friend, GameSource.FACEBOOK, null);
	}

    /**
     * Stores the friend even when null, which clears the selection; only a non-null friend plays
     * the sound, records the mode and data and opens the start prompt.
     */
    protected final void selectFriend(FacebookFriend friend, GameSource gameMode, String data) {
        selectedFriend = friend;

        if (selectedFriend != null) {
        	
            ServiceLocator.getLedger().playSound(911);
            this.gameMode = gameMode;
            this.gameData = data;
            this.showDialog(ContactsState.StartGamePrompt.ordinal());
        }
    }

    @Override
    public void onContactDeselected(FacebookFriend friend) {
        selectedFriend = friend;

        if (selectedFriend != null) {
            ServiceLocator.getAnalytics().countEvent(
            		"flows",
            		"fb_friend_list",
            		"select_user",
            		"invite", 
            		null,null,null);
            ServiceLocator.getLedger().playSound(911);

            if(FileUtils2.isNetworkAvailable(this.getSafeContext())) {
                if (ServiceLocator.getNetworking().isConnected()) {
                    final User user = com.meldelix.wfframework.ServiceLocator.getMainModel().getCurrentUser();
                    
                    // The same name and daily gate as onSelectionCleared, but pendingInvite is set
                    // so the reload sends the invite.
                    if ((user.getName().indexOf("zyngawf_") != -1) && (isFeedDue())) {
                        updateLastFeedTime(System.currentTimeMillis());

                        if (((FacebookContactsCallback)super.getHost()) != null) {
                            pendingInvite = true;
                            ((FacebookContactsCallback)super.getHost()).hideContacts(this);
                        }
                    } else {
                        sendInvite();
                    }
                } else {
                    ServiceLocator.getAnalytics().countEventTimed(
                    	 "flows",
                    	 "fb_connect_invalid",
                    	 "request",
                    	 null, null, null, null, true);
                    this.showDialog(ContactsState.NoNetwork.ordinal());
                }
            }
        }
    }

    /**
     * Shows Loading on the view's queue, then fetches a value keyed by the friend id as text.
     * Either outcome goes through postInvite, which closes Loading and posts the invite with the
     * game-titled text; the fetched value, or null on error, is kept only in pendingMessage for
     * analytics.
     */
    private void sendInvite() {
        if (selectedFriend != null) {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    FacebookContactsFragment.this.showDialog(ContactsState.Loading.ordinal());
                }
            });
            com.meldelix.wfframework.ServiceLocator.getPlayerModel().fetchValue(String.valueOf(selectedFriend.getId()), new Callback<String>() {
                @Override
                public final void onSuccess(String result) {
                    pendingMessage = result;
                    postInvite(pendingMessage);
                }

                @Override
                public final void onError(ErrorCode errorCode, String message) {
                    postInvite(null);
                }

                private void postInvite(String message) {
                    dismissDialog(ContactsState.Loading.ordinal());
                    pendingMessage = message;

                    final String postMessage = String.format(getStringResource(StringIds.FORMAT_POST_MESSAGE),
                            WFApplication.getGameTitle(getSafeContext()));

                    ServiceLocator.getNetworking().postPhoto(getActivity(),
                            selectedFriend.getId(),
                            postMessage,
                            getStringResource(StringIds.POST_BUTTON),
                            inviteCallback);
                }
            });
        }
    }

	/**
	 * Builds the feed story from the current user's share text, or from the built-in JSON when
	 * there is none, puts the username into it, records attribution and starts the network login
	 * with the story.
	 */
	private void postFeedStory() {
        String feedStory;

        feedStory = com.meldelix.wfframework.ServiceLocator.getMainModel().getCurrentUser().getFacebookShareFeed();

        if (feedStory == null) {
            feedStory = "{\"name\":\"Let's Play Words With Friends! My Username is 'zyngawf_1234567'\", \"href\":\"http://share.example/play\", \"properties\":{\"Become a fan\":{\"text\":\"Official Words With Friends Fanpage\",\"href\":\"http://fanpage.example/game\"}}}";
        }
        final User user = com.meldelix.wfframework.ServiceLocator.getMainModel().getCurrentUser(); 
        final String username = user.getName(); 

        // Put the player's own username into the story
        if(username != null) {
            // The pattern is greedy, so the match runs from the marker to the last apostrophe in
            // the story. With username player1, text ending is 'MARKER_1234567' becomes is
            // 'player1'.
            feedStory = feedStory.replaceFirst("zyngawf.*'",
                    String.format("%s'", username));
        }

       ServiceLocator.getAnalytics().trackAttribution(String.valueOf(user.getId()),
               "feed",
               "lets_play");

        ServiceLocator.getNetworking().startLogin(getActivity(), feedStory);
    }

    /**
     * Due only when settings exist and more than 86,400,000 ms have passed since the last send: 25
     * hours gives 90,000,000 and is due, exactly 24 hours is not. Missing settings mean never due.
     */
    private static boolean isFeedDue() {
        final RetryState state = com.meldelix.wfframework.ServiceLocator.getConfigStore().getSettings();
        return (state != null) && (System.currentTimeMillis() - state.getLastSentTime()
                > (24 * 60 * 60 * 1000));
    }

    /**
     * Does nothing when there are no settings; otherwise saves the new time at once so isFeedDue
     * sees it.
     */
    private static void updateLastFeedTime(long value) {
        final RetryState state = com.meldelix.wfframework.ServiceLocator.getConfigStore().getSettings();

        if(state!=null) {
            state.setLastSentTime(value);
            com.meldelix.wfframework.ServiceLocator.getConfigStore().saveSettings(state);
        }
    }

	@Override
	public final FacebookFriend getContactAt(int index, boolean isFacebook) {
        // Each data-source read locks on the fragment and resolves the flat row index through
        // getItemAt; header rows give null here.
        synchronized (this) {
        	final Object item = getItemAt(index, isFacebook);
            return item instanceof FacebookFriend ? (FacebookFriend)item : null;
        }
	}
    
    @Override
    public final String formatContactId(long id, boolean appFriend) {
    	synchronized(this) {
    		// appFriend picks the last-active labels of the visible list, otherwise the
    		// never-active labels; an unknown id gives null.
    		final Map<Long, String> map = appFriend ? facebookUserLabels : userLabels;
    		return map.containsKey(id) ? map.get(id) : null;
    	}
    }

	@Override
	public final int runPendingTransactions(boolean isFacebook) {
        synchronized (this) {
            int count = 0;

            // Counts one header row plus its contacts per section: sections with 2 and 3 contacts
            // give 3 + 4 = 7 rows.
            for (ContactHeader section : getSections(isFacebook).values()) {
                count += 1 + section.getContacts().size();
            }

		    return count;
        }
	}
	
	@Override
	public final String getTitleAt(int index, boolean isFacebook) {
        synchronized (this) {
            final Object item = getItemAt(index, isFacebook);
            // Header rows give their title; contact rows and out-of-range indexes give an empty
            // string.
            return item instanceof String ? (String)item : "";
        }
	}
	
	@Override
	public final boolean isSectionHeader(int index, boolean isFacebook) {
        synchronized (this) {
            int position = 0;

            // Header positions follow the same walk as getItemAt: with sections of 2 and 3
            // contacts, headers sit at 0 and 3.
            for (String section : getSections(isFacebook).keySet()) {
                if (index == position) {
                    return true;
                } else {
                    position += 1 + getSections(isFacebook).get(section)
                            .getContacts()
                            .size();
                }
            }

            return false;
        }
	}
	
	@Override
	public final boolean isSelectable(FacebookFriend friend) {
        synchronized (this) {
            User user = null;

            // A profile missing from userMap is looked up once and cached, even when the lookup
            // returns null, so later calls skip the store. A friend with no profile counts as
            // selectable; otherwise the profile's new flag decides.
            if (userMap.containsKey(friend.getId())) {
                user = userMap.get(friend.getId());
            } else {
                final List<FacebookFriend> friends = ServiceLocator.getNetworking().getUser().getFriends();
                if (friends != null && friends.contains(friend)) {
                    user = com.meldelix.wfframework.ServiceLocator.getConfigStore().findUser(friend.getId());

                    userMap.put(friend.getId(), user);
                }
            }

            return user != null ? user.isFacebookNew() : true;
        }
	}

    @Override
    public final boolean hasItems(boolean isFacebook) {
        return isFacebook ? hasFacebook : hasOthers;
    }

    @Override
    public String getTitle(boolean isFacebook) {
        return null;
    }

	private Map<String, ContactHeader> getSections(boolean isFacebook) {
		return isFacebook ? facebookSections : otherSections;
	}

	/**
	 * isSectionMember is the negation of isVisible, so each friend lands in exactly one of the two
	 * maps. isVisible assumes the network user's friend list is non-null.
	 */
	public ContactNameFormatter createSorter() {
        return new ContactNameFormatter() {

            @Override
            public final boolean isSectionMember(FacebookFriend friend, User user) {
                return !isVisible(friend, user);
            }

            @Override
            public final boolean isVisible(FacebookFriend friend, User user) {
                return ServiceLocator.getNetworking().getUser()
                        .getFriends()
                        .contains(friend) && (user != null);
            }

            @Override
            public final Comparator<String> getSectionComparator() {
                return new Comparator<String>() {

                    @Override
                    public final int compare(String object, String object2) {
                    	return ((String)object).compareTo((String)object2);
                    }
                };
            }

            @Override
            public final Comparator<String> getSortComparator() {
                // The playing label sorts before every other title and the rest follow natural
                // string order: titles B, the playing label and A come out as the playing label,
                // A, B.
                return new Comparator<String>() {
                    String sectionLabel = FacebookContactsFragment.this.getActivity().getString(StringIds.PLAYING_SECTION_LABEL);

                    @Override
                    public final int compare(String object, String object2) {
                    	String label1 = (String)object;
                    	String label2 = (String)object2;

                        // First check if the sections are the same
                        if (label1.equals(sectionLabel) && label2.equals(sectionLabel)) {
                            return 0;
                        } else if (label1.equals(sectionLabel)) {
                            return -1;
                        } else if (label2.equals(sectionLabel)) {
                            return 1;
                        }

                        return label1.compareTo(label2);
                    }
                };
            }

            @Override
            public final String getSectionTitle(FacebookFriend friend, User user, boolean sectionTitle) {
                // With true, the user must be non-null; callers pass true only for visible
                // friends, which always have a profile. With false, the user is not read. The
                // friend's name must be non-empty for the first-letter title.
                return (sectionTitle) && (facebookUserIds.contains(user.getFacebookId()))
                        ? getActivity().getString(StringIds.PLAYING_SECTION_LABEL)
                        : friend.getName().toUpperCase().substring(0, 1);
            }

            @Override
            public final String getSortKey(FacebookFriend friend, User user, boolean sectionTitle) {
                // The visible list gets a last-active phrase; a missing date becomes time zero,
                // which is more than 13 days ago and formats as long ago. The other list always
                // gets the never-active string.
                String sortName = null;

                if (sectionTitle) {
                    Date lasteGameDate = user.getLastGameActiveDate() == null
                            ? new Date(0L)
                            : user.getLastGameActiveDate();
                    sortName = formatLastActive(getActivity(), lasteGameDate);
                } else {
                    sortName = getActivity().getString(StringIds.NEVER_ACTIVE);
                }
                return sortName;
            }
        };

	}

	public static String formatLastActive(Context context, Date date) {
		final String lastActive;
		
		if (date != null) {
			final long lastPlayTime = date.getTime();
			final long timeDifference = Calendar.getInstance().getTimeInMillis() - lastPlayTime;
			// Whole days by truncating division: 36 hours is 129,600,000 ms, which gives 1 and
			// reads as yesterday. A future time under one day also gives 0 and reads as today,
			// while negative day counts fall through to long ago.
			final int daysSinceLastActive = (int) (timeDifference / (24 * 60 * 60 * 1000));
			
			if (daysSinceLastActive == 0) {
				lastActive = context.getString(StringIds.TODAY);
			} else if (daysSinceLastActive == 1) {
				lastActive = context.getString(StringIds.YESTERDAY);
			} else if (daysSinceLastActive >= 2 && daysSinceLastActive <= 13) {
				// From 2 to 13 days, the plural resource receives the count both to pick the form
				// and as its argument.
				lastActive = LocaleUtils.getPluralString(context, daysSinceLastActive, PluralIds.LAST_ACTIVE_DAYS, daysSinceLastActive);
			} else {
				lastActive = context.getString(StringIds.LAST_ACTIVE_LONG_AGO);
			}
		} else {
			lastActive = context.getString(StringIds.NEVER_ACTIVE);
		}
		
		return lastActive;
	}

    public final FriendsData buildSections(ContactNameFormatter sorter) {
        // Fresh maps are built each time, so the live maps stay untouched until applySections
        // swaps them in. The sorter reads strings through getActivity(), so the fragment must be
        // attached while this runs.
        final FriendsData data = new FriendsData(this);

        data.itemsByName = new TreeMap<String, ContactHeader>(sorter.getSectionComparator());
        data.secondItemsByName = new TreeMap<String, ContactHeader>(sorter.getSortComparator());
        data.namesById = new HashMap<Long, String>();
        data.avatarUrlsById = new HashMap<Long, String>();
        data.profilesById = new HashMap<Long, User>();
        User user;

        final List<FacebookFriend> friends = new ArrayList<FacebookFriend>();

        if (ServiceLocator.getNetworking().getUser().hasFriends()) {
            friends.addAll(ServiceLocator.getNetworking().getUser().getFriends());
        }

        final List<User> users = com.meldelix.wfframework.ServiceLocator.getConfigStore()
                .getUsers(ServiceLocator.getNetworking().getUser().getFriendIds());

        // Profiles are keyed by their Facebook id; getUsers must return a list here, since the
        // loop does not check for null.
        for (User updatedUser : users) {
            data.profilesById.put(updatedUser.getFacebookId(), updatedUser);
        }

        // A subclass hook that runs after profiles are mapped and before friends are grouped, so
        // it can change the friend list or the profile map first.
        onSectionsBuilt(friends, users, data.profilesById);

        for (FacebookFriend friend : friends) {
            // A friend without a mapped profile gets one from the config store only if it is still
            // in the network user's friend list; otherwise it is grouped with no profile.
            if (data.profilesById.containsKey(friend.getId())) {
                user = data.profilesById.get(friend.getId());
            } else {
                List<FacebookFriend> friendIds;
                friendIds = ServiceLocator.getNetworking().getUser().getFriends();

                if (friendIds != null && friendIds.contains(friend)) {
                    user = com.meldelix.wfframework.ServiceLocator.getConfigStore().findUser(friend.getId());
                    data.profilesById.put(friend.getId(), user);
                } else {
                    user = null;
                }
            }

            if (sorter.isVisible(friend, user)) {
                String visTitle = sorter.getSectionTitle(friend, user,
                        true);
                if (!data.secondItemsByName.containsKey(visTitle)) {
                    data.secondItemsByName.put(visTitle, new ContactHeader(
                            new ArrayList<FacebookFriend>()));
                }

                data.secondItemsByName.get(visTitle).getContacts().add(friend);
                data.avatarUrlsById.put(friend.getId(), sorter.getSortKey(friend, user, true));
            }

            if (sorter.isSectionMember(friend, user)) {
                String sectionTitle = sorter.getSectionTitle(friend, user,
                        false);
                if (!data.itemsByName.containsKey(sectionTitle)) {
                    data.itemsByName.put(sectionTitle, new ContactHeader(
                            new ArrayList<FacebookFriend>()));
                }

                data.itemsByName.get(sectionTitle).getContacts().add(friend);
                data.namesById.put(friend.getId(),
                        sorter.getSortKey(friend, user, false));
            }
        }

        // Both flags become true on every build, even if no friends were found.
        data.dirty = true;
        data.loading = true;
        return data;
    }

    /**
     * Empty by default; see buildSections for when it runs.
     */
    protected void onSectionsBuilt(List<FacebookFriend> friends, List<User> users, Map<Long, User> profileMap) {

    }

    /**
     * Flattens the sorted map into rows in the map's iteration order. With sections A of 2 and B
     * of 3: index 0 gives A, 1 and 2 give A's contacts, 3 gives B and 7 gives null. For index 5, A
     * ends at 3, so the walk moves on; B ends at 7, and the contact at 5 - 3 - 1 = 1 is returned.
     */
    private Object getItemAt(int index, boolean useFacebookCache) {
        if (getSections(useFacebookCache).size() == 0) {
            return null;
        }

        int position = 0;
        Map<String, ContactHeader> source = getSections(useFacebookCache);

        for (String section : source.keySet()) {
            if (index == position) {
                return section;
            } else {
                int endIndex = source.get(section)
                        .getContacts()
                        .size() + 1
                        + position;

                if (index < endIndex) {
                    return source.get(section).getContacts().get(index - position - 1);
                } else {
                    position = endIndex;
                }
            }
        }

        return null;
    }

    public final void markForReload() {
        // The next resume or data refresh will then replay the pending action instead of checking
        // the friend list.
        needsReload = true;
    }

    protected void refreshView()
    {
        // The list may not exist yet when a build finishes before onCreateView.
        if(contactsView != null)
            contactsView.refresh();
    }

}
