/*
 * Shows one game's chat and lets the player send messages in it. loadChat reads the user, opponent
 * and game ids from the session into fields, and chatLoader then builds the list of ChatItem rows
 * off the main thread; the ChatMessageSource methods serve those rows to ChatView and its adapter
 * by index. Sending goes through the game model with sendCallback, which reloads the list when it
 * finishes. Topics subscribed in getYourAvatar trigger reloads and queue game results for
 * GameResultPresenter, whose dialogs are built in createDialog by DialogType ordinal. The host
 * activity is reached through ChatScreen to close the screen or open the next one.
 */
package com.meldelix.wfframework.ui.chat;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.meldelix.toybox.utils.AppInfo;
import com.meldelix.toybox.utils.BitmapUtils;
import com.meldelix.wfframework.LayoutIds;
import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.ViewIds;
import com.meldelix.wfframework.appmodel.GameModel;
import com.meldelix.wfframework.appmodel.BackgroundTask;
import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.ErrorCode;
import com.meldelix.wfframework.appmodel.sync.SyncScheduler;
import com.meldelix.wfframework.appmodel.topic.EventBus;
import com.meldelix.wfframework.appmodel.topic.GameSyncTopic;
import com.meldelix.wfframework.appmodel.topic.GameUpdateTopic;
import com.meldelix.wfframework.appmodel.topic.Topic;
import com.meldelix.wfframework.appmodel.topic.TopicListener;
import com.meldelix.wfframework.model.ChatMessage;
import com.meldelix.wfframework.model.Game;
import com.meldelix.wfframework.model.User;
import com.meldelix.wfframework.ui.base.AlertDialogListener;
import com.meldelix.wfframework.ui.base.DialogHostFragment;
import com.meldelix.wfframework.ui.general.GameResultPresenter;
import com.meldelix.wfframework.ui.general.GameResultView;
import com.meldelix.wfframework.ui.general.UiHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;

/**
 * Fragment that shows the chat of the current game.
 *
 */
public class ChatFragment extends DialogHostFragment implements TopicListener, AlertDialogListener, ChatMessageSource,
        ChatMessageListener, GameResultView {

    /**
     * The log tag is the string of ChatActivity's Class object, not of this fragment.
     */
    private static final String TAG = ChatActivity.class.toString();
    /*** If 2 messages in chat are less than MESSAGE_GAP_MILLIS apart, no date is shown between them **/
    static long MESSAGE_GAP_MILLIS = 5 * 60 * 1000;
    /**
     * Stays null until onCreateView runs, so code that may run before that checks it for null.
     */
    public ChatView chatView;
    String userName;
    String gameName;
    /**
     * gameType holds the opponent id and gameId the value of the session user's getVersion(); both
     * are -1 when the session is not ready or after clearChat.
     */
    long gameType, gameId;
    GameResultPresenter createGameDialogs;
    /**
     * Set each time getYourAvatar runs; getTheirAvatar reports the time since then.
     */
    private long openedTime;
    /**
     * Non-null only while a game sync is scheduled, which keeps getYourAvatar from scheduling a
     * second one.
     */
    private Timer refreshTimer;
    /**
     * Set in onMessageSent so sendCallback can report the send round trip in whole seconds.
     */
    long lastSendTime;
    List<ChatItem> chatItems = new ArrayList<>();
    /**
     * Set when a load starts and cleared only in onResult. A load requested while one runs is
     * queued through reloadRequested.
     */
    boolean loadPending; /*** Is there a chat load pending **/
    /**
     * Set when a load is requested while another runs. The running result is then discarded and
     * a new load started.
     */
    boolean reloadRequested;
    /**
     * -1 means nothing to report; onCreate sets it and getYourAvatar reports and resets it, so the
     * load time is logged once.
     */
    private long loadStartTime = -1L;
    /**
     * Stored by showError(title, message) just before the Error dialog is requested, because
     * createDialog reads them later.
     */
    private String errorTitle;
    private String errorMessage;
    /**
     * Loads run one at a time: doInBackground builds the rows and onResult swaps them in on the
     * main thread; loadPending and reloadRequested keep the order.
     */
    private BackgroundTask<List<ChatItem>> chatLoader = new BackgroundTask<List<ChatItem>>() {
        @Override
        protected final void onResult(List<ChatItem> chatItemsResult) {
            // A reload was asked for while this load ran, so its result may be stale: drop it,
            // clear both flags, and start a fresh load, which runs because loadPending is now
            // false.
            if (reloadRequested) {
                reloadRequested = false;
                loadPending = false;
                isYourAvatarEnabled();
                return;
            }
            // The whole list is replaced rather than merged, so any index the adapter holds refers
            // to the new list after refresh.
            chatItems = chatItemsResult;
            if (chatView != null) {
                chatView.refresh();
            }
            // Collect the server ids of rows still marked pending so sendCallback hears only about
            // those.
            List<Integer> pendingChats = new ArrayList<>();
            for (ChatItem item : chatItems) {
                if (item.isPending()) {
                    pendingChats.add(item.getServerId());
                }
            }
            // Removed first and added again only when something is pending, so with no pending
            // rows sendCallback stays unregistered.
            ServiceLocator.getGameModel().removeListener(sendCallback);
            if (!pendingChats.isEmpty()) {
                ServiceLocator.getGameModel().registerListenerForIds(sendCallback, pendingChats);
            }
            loadPending = false;
        }

        @Override
        protected final List<ChatItem> doInBackground() {
            // Runs off the main thread and reads gameId, gameType, userName and gameName, which
            // loadChat has set before starting the load.
            List<ChatMessage> chats = ServiceLocator.getGameModel().getMessages(gameId);
            List<ChatItem> messages = new ArrayList<>();
            // Holds the time of the last date row added, not of the previous message.
            Date previousSentAt = null;

            for (ChatMessage chat : chats) {
                if (shouldShowDates()) {
                    if (previousSentAt == null
                            || chat.getCreatedAt().getTime() - previousSentAt.getTime() > MESSAGE_GAP_MILLIS) {
                        messages.add(new ChatItem(ChatMessageType.DateTime, chat.getCreatedAt()));
                        previousSentAt = chat.getCreatedAt();
                    }
                }

                ChatItem message;
                // A message whose user id differs from the opponent id is shown as the player's
                // own.
                if (chat.getUserId() != gameType) {
                    // On a phone the text becomes "name: message"; on a tablet it is the bare
                    // message.
                    message = new ChatItem(ChatMessageType.YourChat, (shouldShowSenderName() ? userName + ": " : "")
                            + chat.getMessage());
                    // A message id of 0 marks a message the server has not yet confirmed; onResult
                    // uses this flag to register sendCallback.
                    message.setPending(chat.getId() == 0);
                    message.setServerId(chat.getPrimaryKey());
                } else {
                    message = new ChatItem(ChatMessageType.TheirChat, (shouldShowSenderName() ? gameName + ": " : "")
                            + chat.getMessage());
                }
                messages.add(message);
            }

            return messages;
        }
    };
    /**
     * Handles the outcome of sendMessage; each success path ends by reloading the chat so the list
     * shows the new state.
     */
    final Callback<ChatMessage> sendCallback = new Callback<ChatMessage>() {
        @Override
        public final void onSuccess(ChatMessage value) {
            // With cached_moves_chats on, a result with id 0 is removed from the model and the
            // input cleared without analytics or a dialog to dismiss.
            if (com.meldelix.toybox.ServiceLocator.getEventBus().isEnabled("cached_moves_chats")
                    && value.getId() == 0) {
                ServiceLocator.getGameModel().deleteMessage(value);
                ChatFragment.this.chatView.setInputText("");
            } else {
                // Only with cached_moves_chats off was a Sending dialog shown in onMessageSent, so
                // only then is it dismissed here.
                if (!com.meldelix.toybox.ServiceLocator.getEventBus().isEnabled("cached_moves_chats")) {
                    dismissDialog(DialogType.Sending.ordinal());
                    ServiceLocator.getGameModel().deleteMessage(value);
                    ChatFragment.this.chatView.setInputText("");
                }
                // Example: a send at 12000 ms answered at 15500 ms reports "3", since the integer
                // division drops the fraction.
                com.meldelix.toybox.ServiceLocator.getAnalytics().countEvent(
                        "server_performance_tracking", "chat_sent",
                        "time_to_respond",
                        AppInfo.getNetworkType(getSafeContext()), AppInfo.getVersionName(getSafeContext()),
                        String.valueOf((System.currentTimeMillis() - lastSendTime) / 1000), null);
                com.meldelix.toybox.ServiceLocator.getAnalytics().incrementCounter("chat_sent");
                com.meldelix.toybox.ServiceLocator.getAnalytics();
            }
            isYourAvatarEnabled();
        }

        @Override
        public final void onError(ErrorCode errorCode, String errorMessage) {
            // On failure the input text is left as typed and the Error dialog shows the send error
            // string.
            dismissDialog(DialogType.Sending.ordinal());
            showError(getStringResource(StringIds.error_title), getStringResource(StringIds.chat_send_error));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Throws only when there is no current user on a phone.
        if (!ServiceLocator.getMainModel().hasCurrentUser() && !ServiceLocator.isTablet()) {
            throw new IllegalStateException("Must have current user to show Chat Activity");
        } else if (ServiceLocator.getSessionModel().isReady() || ServiceLocator.isTablet()) {
            // The start time is kept so getYourAvatar can report how long the screen took to open.
            loadStartTime = System.currentTimeMillis();
            createGameDialogs = new GameResultPresenter(this, false);
            loadChat();
        } else {
            Log.w(TAG, "No current game is set.  Taking user back to game activity.");
            // No game is ready, so the host screen is closed.
            isTheirAvatarEnabled();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // chatView is set up here, after onCreate may already have started a load; onResult and
        // loadChat skip the view while it is null.
        final View view = inflater.inflate(LayoutIds.chat_fragment, container, false);
        chatView = (ChatView) view.findViewById(ViewIds.chat_view);
        // The data source must be set before refresh, because refresh reads the title and
        // timestamp from it.
        chatView.setDataSource(this);
        chatView.setInputListener(this);
        chatView.refresh();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, pairing with onPause, which undoes the subscription and timer.
        getYourAvatar();
    }

    @Override
    protected final void onRefreshData() {
        super.onRefreshData();
        getYourAvatar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases bitmaps held by the chat view's children once the fragment is gone.
        BitmapUtils.recycleViews(this.chatView);
    }

    private void getYourAvatar() {
        // onTopic throws for any other topic name, so this list and the check in onTopic must
        // change together.
        EventBus.getInstance().subscribe(
                new String[]{"message-topic-refresh-completed", "message-topic-game-set"}, this);

        // On a phone, a repeating game sync is scheduled for a game that is not auto-move, unless
        // one is already running.
        if (!ServiceLocator.isTablet()) {
            Game game = ServiceLocator.getSessionModel().getGame(gameId);
            if (game != null && !game.isAutoMove() && this.refreshTimer == null) {
                this.refreshTimer = SyncScheduler.getInstance().scheduleGameSync(getSafeContext(), gameId);
            }
        }

        // log the amount of time it took to navigate to this screen
        if (this.loadStartTime != -1L) {
            long seconds = (System.currentTimeMillis() - this.loadStartTime) / 1000L;
            com.meldelix.toybox.ServiceLocator.getAnalytics().countEvent(
                    "client_performance_tracking",
                    "open_chat_screen",
                    "time_to_load", AppInfo.getNetworkType(getSafeContext()),
                    AppInfo.getVersionName(getSafeContext()), String.valueOf(seconds), null);
            this.loadStartTime = -1L;
        }

        com.meldelix.toybox.ServiceLocator.getAnalytics().incrementCounter("chats_opened");
        this.openedTime = System.currentTimeMillis();

        if (!ServiceLocator.isTablet()) {
            // On a phone the soft keyboard is kept hidden when the screen opens.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops topic delivery while paused; getYourAvatar subscribes again on resume.
        EventBus.getInstance().unsubscribeAll(this);
        getTheirAvatar();

    }

    @Override
    protected final void onLoadData() {
        super.onLoadData();
        getTheirAvatar();
    }

    /**
     * Cancels the sync timer and nulls it so the next getYourAvatar can schedule a new one, then
     * records time spent on screen since openedTime.
     */
    private void getTheirAvatar() {
        if (this.refreshTimer != null) {
            this.refreshTimer.cancel();
            this.refreshTimer = null;
        }

        com.meldelix.toybox.ServiceLocator.getAnalytics().addDuration("time_in_chat_screen",
                Long.valueOf(System.currentTimeMillis() - this.openedTime));
    }

    /**
     * Each DialogType ordinal maps to one dialog; unknown ids give null.
     */
    @Override
    public final DialogFragment createDialog(int id) {
        if (id == DialogType.Sending.ordinal()) {
            return UiHelper.showProgressDialog(id, getStringResource(StringIds.chat_sending));
        } else if (id == DialogType.CreatingGame.ordinal()) {
            return UiHelper.showProgressDialog(id, getStringResource(StringIds.creating_game));
        } else if (id == DialogType.CreateGamePrompt.ordinal()) {
            return createGameDialogs.createResultDialog(getActivity(), id);
        } else if (id == DialogType.Error.ordinal()) {
            return UiHelper.showAlertDialog(id, errorTitle, errorMessage, false);
        } else {
            return null;
        }
    }

    @Override
    public final void onNegativeClick(int id) {
        if (id == DialogType.CreateGamePrompt.ordinal()) {
            createGameDialogs.startPendingGame();
        }
    }

    @Override
    public final void onPositiveClick(int id) {
        if (id == DialogType.CreateGamePrompt.ordinal()) {
            createGameDialogs.reset();
        }
    }

    /**
     * getter to fetch the gameId chat fragment is loaded on.
     *
     * @return gameid chat for which chat is loaded.
     **/
    protected final long getGameId() {
        // Returns -1 when no game was loaded.
        return this.gameId;
    }

    /**
     * Returns gameType, the opponent id; ChatView.refresh hides the input and send button when it
     * is -1.
     */
    @Override
    public final long getTimestamp() {
        long result = this.gameType;
        return result;
    }

    public final String getGameName() {
        return this.gameName;
    }

    /**
     * Valid only for DateTime rows; message rows carry a null date.
     */
    @Override
    public final Date dialogTag(final int index) {
        final ChatItem item = this.chatItems.get(index);
        final Date result = item.getDate();
        return result;
    }

    @Override
    public final String getMessageText(final int index) {
        final ChatItem item = this.chatItems.get(index);
        final String result = item.getText();
        return result;
    }

    /**
     * Returns the row's pending flag, which ChatAdapter passes to bindText as showTime.
     */
    @Override
    public final boolean isTimeShown(final int index) {
        final ChatItem item = this.chatItems.get(index);
        final boolean result = item.isPending();
        return result;
    }

    @Override
    public final ChatMessageType getMessageType(int i) {
        final ChatItem item = this.chatItems.get(i);
        final ChatMessageType result = item.getType();
        return result;
    }

    @Override
    public final int getMessageCount() {
        return chatItems.size();
    }

    /**
     * ChatView.refresh shows this as the title; with no current user it is empty.
     */
    @Override
    public String getSenderName() {
        final String result;
        if (ServiceLocator.getSessionModel().getCurrentUser() == null) {
            result = "";
        } else {
            GameModel game = ServiceLocator.getSessionModel().getCurrentUser();
            getSafeContext();
            result = game.getName();
        }
        return result;
    }

    @Override
    public final void onMessageSent(String message) {
        // Kept for the send round trip reported in sendCallback.
        this.lastSendTime = System.currentTimeMillis();
        com.meldelix.toybox.ServiceLocator.getAnalytics().countEvent("game_actions",
                "chatted", null, null, null, "1", null);
        // With cached_moves_chats on no progress dialog is shown, matching sendCallback, which
        // then never dismisses it.
        if (!com.meldelix.toybox.ServiceLocator.getEventBus().isEnabled("cached_moves_chats")) {
            showDialog(DialogType.Sending.ordinal());
        }

        ServiceLocator.getGameModel().sendMessage(message, this.gameId, this.sendCallback);

    }

    @Override
    public final void onRefresh() {
        // A refresh request from the view closes the host screen.
        isTheirAvatarEnabled();
    }

    @Override
    public final void onTopic(Topic topic) {

        if (!"message-topic-refresh-completed".equalsIgnoreCase(topic.getTopicName())
                && !"message-topic-game-set".equalsIgnoreCase(topic.getTopicName())) {
            throw new RuntimeException("Received a message which the ChatFragment did not subscribe to");
        }
        // GameUpdateTopic may arrive off the main thread, so the reload is posted to the main
        // looper.
        if (topic instanceof GameUpdateTopic) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadChat();
                }
            });
        } else {

            // Any topic that is not a GameUpdateTopic is handled as a GameSyncTopic.
            final GameSyncTopic gut = (GameSyncTopic) topic;

            boolean chatRelevant = false;
            for (long id : gut.getIds()) {
                // The chat is reloaded only if this game's id is among the synced ids.
                if (id == this.gameId) {
                    chatRelevant = true;
                    break;
                }
            }

            if (chatRelevant) {
                isYourAvatarEnabled();
            }

            // On a phone, results are queued on the view's thread; the presenter later calls back
            // through onResultLoaded and the other result methods.
            if (!ServiceLocator.isTablet() && gut.getResults().size() > 0) {
                chatView.post(new Runnable() {
                    @Override
                    public void run() {
                        createGameDialogs.queueResults(gut.getResults());
                    }
                });
            }
        }
    }

    /**
     * Starts the chat loader, or requests a new load when the running one ends.
     */
    private void isYourAvatarEnabled() {
        // Starts at most one load; a call during a load sets reloadRequested so onResult discards
        // the stale result and starts another.
        if (!this.loadPending) {
            this.loadPending = true;
            this.chatLoader.start();
        } else {
            this.reloadRequested = true;
        }
    }

    @Override
    public final void hideProgress() {
        final DialogHostFragment fragment = this;
        // The host activity is expected to implement ChatScreen; with no host nothing happens.
        final ChatScreen chatScreen = (ChatScreen) getHost();
        if (chatScreen != null) {
            chatScreen.openNextScreen();
        }
    }

    @Override
    public final void onResultLoaded() {
        // Posted to the view so the prompt is shown after the current frame's work.
        chatView.post(new Runnable() {

            @Override
            public void run() {
                showDialog(DialogType.CreateGamePrompt.ordinal());
            }
        });

    }

    @Override
    public final void onResultStarted() {
        showDialog(DialogType.CreatingGame.ordinal());
    }

    @Override
    public final void onResultSucceeded() {
        dismissDialog(DialogType.CreatingGame.ordinal());
    }

    @Override
    public final void showError(final String message) {
        // Dismisses the game creation progress before showing the error on the view's thread.
        dismissDialog(DialogType.CreatingGame.ordinal());
        chatView.post(new Runnable() {

            @Override
            public void run() {
                showError(getStringResource(StringIds.error_title), message);
            }
        });
    }

    private void isTheirAvatarEnabled() {
        final DialogHostFragment fragment = this;
        // With no host the call does nothing.
        final ChatScreen chatScreen = (ChatScreen) getHost();
        if (chatScreen != null) {
            chatScreen.close();
        }
    }

    public void loadChat() {

        this.userName = ServiceLocator.getMainModel().getCurrentUser() != null ? ServiceLocator.getMainModel()
                .getCurrentUser().getPreferredName() : "";
        // When the session is not ready both ids become -1, which hides the input through
        // getTimestamp.
        this.gameType = ServiceLocator.getSessionModel().isReady() ? ServiceLocator.getSessionModel().getCurrentUser()
                .getOpponent().getId() : -1;
        this.gameId = ServiceLocator.getSessionModel().isReady() ? ServiceLocator.getSessionModel().getCurrentUser()
                .getVersion() : -1;

        // An opponent id of 4 takes the reserved opponent name string instead of a model lookup.
        if (this.gameType == 4) {
            this.gameName = getStringResource(StringIds.reserved_opponent_name);
        } else {
            User opponent = ServiceLocator.getMainModel().getGame(this.gameType);
            if (opponent == null) {
                // An unknown opponent gets an empty name on a tablet, otherwise the default
                // name string.
                this.gameName = ServiceLocator.isTablet() ? "" : getStringResource(StringIds.default_opponent_name);
            } else {
                this.gameName = opponent.getPreferredName();
            }
        }
        // Starting the load after the fields are set lets doInBackground see the new game.
        isYourAvatarEnabled();
        if (chatView != null) {
            chatView.clearInput();
            chatView.hideKeyboard();
        }
    }

    /**
     * Title and message are stored first because createDialog builds the Error dialog from the
     * fields.
     */
    protected final void showError(final String title, final String message) {
        this.errorTitle = title;
        this.errorMessage = message;
        this.showDialog(DialogType.Error.ordinal());
    }

    /**
     * Resets the ids to -1, so the reload finds the messages of game -1 and refresh hides the
     * input.
     */
    public final void clearChat() {
        this.userName = "";
        this.gameType = -1;
        this.gameId = -1;
        isYourAvatarEnabled();
        if (chatView != null) {
            chatView.clearInput();
        }
    }

    protected final ChatView getChatView() {
        return this.chatView;
    }

    /**
     * Overridable; on a phone each row is prefixed with the sender's name and ": ".
     */
    protected boolean shouldShowSenderName() {
        // Sender names and date rows are both off on a tablet.
        return ServiceLocator.isTablet() ? false : true;
    }

    /**
     * Overridable; controls the DateTime rows added in doInBackground.
     */
    protected boolean shouldShowDates() {
        return ServiceLocator.isTablet() ? false : true;
    }

    @Override
    public void onDetach() {
        final Callback<ChatMessage> callback = this.sendCallback;
        // Stops sendCallback from being called after the fragment has left its activity.
        ServiceLocator.getGameModel().removeListener(callback);
        super.onDetach();
    }
}
