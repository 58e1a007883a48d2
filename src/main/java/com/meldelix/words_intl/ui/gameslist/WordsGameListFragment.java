/*
 * A game-list screen that adapts the framework's list fragment to this app. It builds each game's
 * status line and the menu entries. It shows prompts for starting a game with a past opponent, a
 * Facebook friend or past the game-creation limit, and acts on their buttons. It also runs the
 * SMS-invite and no-turn flows, starts a game with the most recent opponent, throttles leaderboard
 * reloads and installs a launcher shortcut once. Calls share state: onCreateGameDialogResult
 * stores selectedPlayerId, which createDialog and both click handlers read; isRefreshDisabled sets
 * pendingFlow, which onRefreshRequested uses and clears.
 */
package com.meldelix.words_intl.ui.gameslist;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.analytics.AnalyticsManager;
import com.meldelix.wfframework.LayoutImages;
import com.meldelix.wfframework.MainMenuImages;
import com.meldelix.wfframework.NavIconImages;
import com.meldelix.wfframework.ResourceValues;
import com.meldelix.wfframework.WFApplication;
import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.ErrorCode;
import com.meldelix.wfframework.appmodel.GameModel;
import com.meldelix.wfframework.appmodel.topic.GameSyncTopic;
import com.meldelix.wfframework.appmodel.topic.Topic;
import com.meldelix.wfframework.model.ClientConfig;
import com.meldelix.wfframework.model.EngagementLevel;
import com.meldelix.wfframework.model.Game;
import com.meldelix.wfframework.model.GameSummary;
import com.meldelix.wfframework.model.PlayerTarget;
import com.meldelix.wfframework.model.PromoLayout;
import com.meldelix.wfframework.model.User;
import com.meldelix.wfframework.model.UserProfile;
import com.meldelix.wfframework.ui.base.DialogRegistrar;
import com.meldelix.wfframework.ui.general.LocaleUtils;
import com.meldelix.wfframework.ui.general.UiHelper;
import com.meldelix.wfframework.ui.gameslist.GameListActivity;
import com.meldelix.wfframework.ui.gameslist.GameListFragment;
import com.meldelix.wfframework.ui.gameslist.GameListView;
import com.meldelix.words_intl.ComponentLocator;
import com.meldelix.words_intl.R;
import com.meldelix.words_intl.data.WordsDataStore;
import com.meldelix.words_intl.data2.FriendSuggestion;
import com.meldelix.words_intl.data2.FriendSuggestionItem;
import com.meldelix.words_intl.data2.NoTurnReason;
import com.meldelix.words_intl.perf.PerfSessionIds;
import com.meldelix.words_intl.suggestions.DefaultWordsGameManager;
import com.meldelix.words_intl.suggestions.WeeklyLeaderboardState;
import com.meldelix.words_intl.suggestions.WordsAppConfig;
import com.meldelix.words_intl.ui.smsinvite.SMSInviteActivity;
import com.meldelix.words_intl.ui.smsinvite.SMSInvitePopupActivity;

import java.util.List;

public class WordsGameListFragment extends GameListFragment implements LonelyUxListener {

    /**
     * Cached flag for whether the game-creation-limit prompt has been seen; null means not yet
     * read. isLoading fills it from preferences on first use, and createDialog sets it to true and
     * writes it back.
     */
    private Boolean hasSeenGclAutoIncrease = null;

    /**
     * The opponent picked by refreshDelegate for the game it creates.
     */
    private User pendingSuggestion;
    /**
     * Id of the game refreshDelegate saved; gameUpdateListener removes that game on error and
     * resets this to 0.
     */
    long createdGameId;
    /**
     * Last sync time, read just before the game loads; gameUpdateListener passes it to markLapsed
     * once loading succeeds.
     */
    long lastRequestId;

    /**
     * Flow chosen by isRefreshDisabled for onRefreshRequested to open; set back to null once
     * handled.
     */
    private UserExperienceType pendingFlow;

    /**
     * Created with the fragment and given this fragment as its listener. getPageSize,
     * getPageOffset, getRecentFriends and refresh all delegate to it, and it reports changes back
     * through onVariantsChanged.
     */
    private LonelyUxManager gameListHelper = LonelyUxManager.getInstance(getSafeContext(), this);

    @Override
    protected final DialogRegistrar getHost() {
        return (GameListFragmentActions) super.getListener();
    }

    protected final GameListFragmentActions registerListeners() {
        return (GameListFragmentActions) super.getListener();
    }

    @Override
    public final DialogFragment createDialog(int id_) {
        // Both start-game prompts read selectedPlayerId, which onCreateGameDialogResult sets
        // before showing them. If no name is found, the branch falls through to
        // super.createDialog.
        if (id_ == GameListPrompt.CreateGameNoTurnUserNamePrompt.getPromptId()) {
            // Ask user to start a game with an ex-opponent
            User person = com.meldelix.wfframework.ServiceLocator.getMainModel().getGame(selectedPlayerId);
            if (null != person) {
                return UiHelper.showAlertDialog(id_,
                        getStringResource(R.string.txt_start_game),
                        getFormattedString(R.string.txt_would_you_like_to_start_a_game_with_1,
                                new Object[]{person.getName()}),
                        true,
                        getStringResource(R.string.txt_no),
                        getStringResource(R.string.txt_yes)
                );
            }
        } else if (id_ == GameListPrompt.CreateGameNoTurnFacebookUserPrompt.getPromptId()) {
            // The Facebook name comes first from the stored user and then from the
            // friend-suggestion manager. For example, a friend who is only a suggestion still gets
            // a name from findByFbId.
            String fbName = null;
            User person = com.meldelix.wfframework.ServiceLocator.getConfigStore().findUser(selectedPlayerId);
            if (person != null) {
                fbName = person.getFacebookName();
            }
            if (fbName == null) {
                FriendSuggestion friend = ComponentLocator.getManager().findByFbId(selectedPlayerId);
                if (friend != null) {
                    fbName = friend.getFbName();
                }
            }
            // Ask user to start a game with a Facebook friend
            if (fbName != null) {
                return UiHelper.showAlertDialog(id_,
                        getStringResource(R.string.txt_start_game),
                        getFormattedString(R.string.txt_would_you_like_to_start_a_game_with_1,
                                new Object[]{fbName}),
                        true,
                        getStringResource(R.string.txt_no),
                        getStringResource(R.string.txt_yes)
                );
            }
        } else if (id_ == GameListPrompt.GameCreationLimitPrompt.getPromptId()) {
            getStringResource(R.string.txt_gcl_free);
            String message;
            // The message is filled in with the active-game limit and this pack price. With a
            // limit of 40, for example, the body is formatted with 40 and 30.
            int packPrice = 30;
            int gclIncreaseAmount = ClientConfig.getMaxActiveGamesForCreate();

            message = getFormattedString(R.string.txt_gcl_dialog_body_auto_increase,
                    new Object[]{Integer.valueOf(gclIncreaseAmount), Integer.valueOf(packPrice)});
            // The active-game count is sent as a string in the "viewed" event.
            int activeTurnCount = com.meldelix.wfframework.ServiceLocator.getAnalyticsTracker().findActiveGames().size();
            WordsAppConfig.isBannerAdAllowed();
            ServiceLocator.getAnalytics().countEventDetailed("flows", "game_creation_limit", "increase_alert", "viewed", null, null, activeTurnCount + "", null, true);


            // The seen flag is committed synchronously before the dialog is returned, so later
            // isLoading calls see true even after a restart.
            hasSeenGclAutoIncrease = true;
            SharedPreferences prefs = ((WordsDataStore) com.meldelix.wfframework.ServiceLocator.getConfigStore()).getPreferences();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("has_seen_gcl_auto_increase", hasSeenGclAutoIncrease);
            editor.commit();

            return UiHelper.showAlertDialog(id_, getStringResource(R.string.txt_gcl_dialog_title_auto_increase), message, false, getStringResource(R.string.btn_cancel), getStringResource(R.string.btn_ok));

        } else if (id_ == GameListPrompt.GameCreationLimitIncreaseSuccess.getPromptId()) {
            // Success dialog after the limit increase. It logs the active-game count and has only
            // an OK button, which onNegativeClick handles by opening game creation.
            String title = getStringResource(R.string.txt_gcl_dialog_title_purchased);
            String body = getStringResource(R.string.txt_gcl_dialog_body_purchased);

            ServiceLocator.getAnalytics().countEventDetailed("flows", "game_creation_limit", "increase", "successful", "gcc_surfacing", WordsAppConfig.getMinimumVersion() + "", com.meldelix.wfframework.ServiceLocator.getAnalyticsTracker().findActiveGames().size() + "", null, true);
            return UiHelper.showAlertDialog(id_, title, body, false, null, getStringResource(R.string.btn_ok));
        } else if (id_ == GameListPrompt.GameCreationLimitIncreaseError.getPromptId()) {
            // Error dialog with only an OK button; clicks on it reach the base class.
            return UiHelper.showAlertDialog(id_, getStringResource(R.string.txt_gcl_dialog_title_purchase_error), getStringResource(R.string.txt_gcl_dialog_body_purchase_error), false, null, getStringResource(R.string.btn_ok));
        }

        // Prompt ids not handled above go to the base class, as do the start-game prompts when no
        // name was found.
        return super.createDialog(id_);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Phones get a status bar and a side-menu button. Tablets only get the chat background set
        // on the fragment's view.
        if (!com.meldelix.wfframework.ServiceLocator.isTablet()) {
            // Remove fullscreen flag to make sure status bar appears in
            // restore state.
            getActivity().getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // Connect the icon button to open the side menu
            Button menuButton = (Button) view.findViewById(R.id.id_side_menu_btn);

            if (menuButton != null) {
                menuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // Clicking only passes this fragment to the host actions, and only when a
                        // host is present.
                        if (registerListeners() != null) {
                            GameListFragmentActions fragmentActions = registerListeners();
                            // Give the menu access to the fragment
                            fragmentActions.setFragment(WordsGameListFragment.this);
                        }
                    }
                });
            }
        } else {
            UiHelper.setBackgroundFromResource(getSafeContext(), view, LayoutImages.GameListChatBackground);
        }

        return view;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.wwf_game_list_fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        WordsAppConfig.isBannerAdAllowed();

        //Checking if GCI is turned ON or OFF.
        if (!ServiceLocator.getEventBus().isEnabled("game_creation_limit_increase")) {
            WordsAppConfig.isSocialFeatureOff();
            WordsAppConfig.isBannerAdAllowed();
            //Redeem previous transactions just in case we missed one
            com.meldelix.wfframework.ServiceLocator.getSoundManager().redeemPurchase("com.meldelix.wordswithfriendsandroid.gamecreationlimitincreasefree", gclIncreaseListener);
        }

        // Track that the SMS invite button is displayed
        if (WordsAppConfig.isSmsInviteEnabled()) {
            ServiceLocator.getAnalytics().countEvent("flows", "sms_invite", "sms_button", "displayed", null, "1", null);
        }
    }

    @Override
    public final String getNameFor(Game game) {
        return getGameStatusText(game, getSafeContext());
    }

    private static String getGameStatusText(Game game, Context context) {
        // Choice of status line: no update time gives "no moves yet". A finished game or an empty
        // display string gives the elapsed time since the last move. A bracketed digit means a
        // tile swap, and any other string is the word played.
        if (game.getUpdatedAt() == null) {
            // No moves yet
            return context.getString(R.string.txt_game_status_no_moves_yet);
        }
        if (game.isFinished() || game.getDisplayString() == null
                || game.getDisplayString().length() == 0) {
            // Game finished or last move not known, use elapsed time
            return game.formatElapsed(context, R.array.txt_last_move_ago);
        }
        String moveType = game.getDisplayString();
        // A swap is encoded as exactly three characters, so only a single digit fits. For example,
        // "[3]" yields 3 swapped tiles and the plural tile text for 3.
        if (moveType.length() == 3 && moveType.startsWith("[")
                && moveType.endsWith("]")) {
            int numSwappedTiles = 0;
            try {
                numSwappedTiles = Integer.valueOf(moveType.substring(1, 2));
                String numTilesString = LocaleUtils.getPluralString(context,
                        numSwappedTiles, R.array.txt_game_status_swap_tiles);
                return game.formatElapsed(context,
                        R.array.txt_game_status_swap_played_ago, numSwappedTiles,
                        numTilesString);
            } catch (NumberFormatException nfe) {
                // A bracketed non-digit such as "[x]" falls back to the plain elapsed-time text.
                return game.formatElapsed(context, R.array.txt_last_move_ago);
            }
        }
        return game.formatElapsed(context,
                R.array.txt_game_status_word_played_ago,
                game.getDisplayString());
    }

    @Override
    public final void onItemSelected(GameListView menu, int ind) {
        // On phones the base class handles the selection before the local indices are checked.
        if (!com.meldelix.wfframework.ServiceLocator.isTablet()) {
            super.onItemSelected(menu, ind);
        }

        // Index 0 opens settings without the flag passed as false, index 1 opens the SMS invite,
        // and other indices go to the base class.
        if (ind == 0) {
            GameListFragmentActions actions = (GameListFragmentActions) super.getListener();
            actions.showSettings(false);
        } else if (ind == 1) {
            GameListFragmentActions actions = (GameListFragmentActions) super.getListener();
            actions.openSmsInvite();
        } else {
            super.onItemSelected(menu, ind);
        }

    }

    @Override
    public final String getLabelAt(int ind) {
        // Phones use the base labels. On tablets, indices 0 and 1 are labelled Settings and Help
        // and the rest come from the base class.
        if (!com.meldelix.wfframework.ServiceLocator.isTablet()) {
            return super.getLabelAt(ind);
        } else {
            switch (ind) {
                case 0:
                    return getStringResource(R.string.txt_settings_title);
                case 1:
                    return getStringResource(R.string.txt_settings_title_help);
                default:
                    return super.getLabelAt(ind);
            }
        }
    }

    @Override
    public final int getIndexFor(int ind) {
        // Icons follow the same scheme as getLabelAt: on tablets, index 0 gets the settings icon
        // and index 1 the help icon.
        if (!com.meldelix.wfframework.ServiceLocator.isTablet()) {
            return super.getIndexFor(ind);
        } else {
            switch (ind) {
                case 0:
                    return ResourceValues.getInstance().getValue(MainMenuImages.SettingsButtonIcon);
                case 1:
                    return ResourceValues.getInstance().getValue(NavIconImages.HelpIcon);
                default:
                    return super.getIndexFor(ind);
            }
        }
    }

    @Override
    public final void onTopic(Topic topic) {
        // On a game sync an adapter is added to the registry's int listeners. When it fires, it
        // creates a second adapter and passes it to removeIntListener. When that second adapter
        // fires, it adds a third adapter with an empty onChange as a count listener.
        if (topic instanceof GameSyncTopic) {
            GameListEventAdapter listener;
            listener = new GameListEventAdapter(this) {
                @Override
                protected void onChange() {
                    GameListEventAdapter listener;
                    listener = new GameListEventAdapter(WordsGameListFragment.this) {
                        @Override
                        protected void onChange() {
                            GameListEventAdapter listener;
                            listener = new GameListEventAdapter(WordsGameListFragment.this) {
                                @Override
                                protected void onChange() {
                                }
                            };

                            ComponentLocator.getRegistry().addCountListener(listener);
                        }
                    };

                    ComponentLocator.getRegistry().removeIntListener(listener);
                }
            };

            ComponentLocator.getRegistry().addIntListener(listener);
        }

        // The base class handles every topic, whether or not it was a sync.
        super.onTopic(topic);

        String version = Build.VERSION.RELEASE;
        // The major version is the leading number of the release string: "2.3.7" gives 2 and
        // "15" gives 15; a release string without a leading number never counts as old.
        java.util.regex.Matcher major = java.util.regex.Pattern.compile("^\\d+").matcher(version);
        int majorVersion = major.find() ? Integer.parseInt(major.group()) : Integer.MAX_VALUE;
        // The shortcut is offered only when the feature flag is on and the platform major version
        // is below 3. The "shortcutCreated" preference limits it to one broadcast per install.
        if (ServiceLocator.getEventBus().isEnabled("wwf_auto_shortcut") && (majorVersion < 3)) {
            SharedPreferences prefs = ((WordsDataStore) com.meldelix.wfframework.ServiceLocator.getConfigStore()).getPreferences();
            if (!prefs.getBoolean("shortcutCreated", false)) {
                Context c = getSafeContext();
                // The shortcut relaunches the main activity. NEW_TASK lets it start from the
                // launcher, and CLEAR_TOP clears activities above an existing copy.
                Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
                shortcutIntent.setClassName(getSafeContext(), "com.meldelix.words_intl.ui.launch.WordsMainActivity");
                shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Intent intent = new Intent();
                intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                // The "duplicate" extra set to false asks the launcher not to add a second copy of
                // the same shortcut.
                intent.putExtra("duplicate", false);
                intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name_sku));
                Parcelable iconResource = Intent.ShortcutIconResource.fromContext(c, R.drawable.icon);
                intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                        iconResource);
                // The launcher's install action is sent as a broadcast; the flag is then committed
                // so it is not sent again.
                intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                c.sendBroadcast(intent);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("shortcutCreated", true);
                editor.commit();
            }
        }
    }

    /**
     * This is called when the user selects an option from the "Create Game"
     * dialog. The selected player id is stored when a specific player was chosen.
     *
     * @param dialogId the button that was pressed
     * @param which the chosen option
     * @param playerId the id of the chosen player, if any
     */
    public final void onCreateGameDialogResult(int dialogId, int which, long playerId) {
        // Only the positive button is acted on; other dialog ids are ignored. Options 1 and 2
        // store the player id first, because the prompt they open reads selectedPlayerId in
        // createDialog.
        if (dialogId == DialogInterface.BUTTON_POSITIVE) {
            if (which == 0) {
                createRandomGame(NoTurnReason.noTurnRandom);
            } else if (which == 1) {
                this.selectedPlayerId = playerId;
                showDialog(GameListPrompt.CreateGameNoTurnUserNamePrompt.getPromptId());
            } else if (which == 2) {
                this.selectedPlayerId = playerId;
                showDialog(GameListPrompt.CreateGameNoTurnFacebookUserPrompt.getPromptId());
            }
        }
    }

    @Override
    protected final boolean isRefreshDisabled() {
        boolean disabled = false;

        //If SMS Invite Popup is ready for prompting, prompt immediately
        if (SMSInvitePopupActivity.onDone()) {
            pendingFlow = UserExperienceType.SMSInvitePopup;
            disabled = true;
        }

        return disabled;
    }

    @Override
    protected final void onRefreshRequested() {
        // Each case logs its event and then opens its screen through the host actions.
        switch (pendingFlow) {
            case NoTurnUserExperience:
                ServiceLocator.getAnalytics().countEvent("flows", "no_turn_suggestion", "view", "game_load", null, null, null);
                GameListFragmentActions actions = (GameListFragmentActions) super.getListener();
                actions.openNoTurn();
                break;
            case SMSInvitePopup:
                ServiceLocator.getAnalytics().countEvent("flows", "sms_invite", "welcome_back", "displayed", null, "1", null);
                GameListFragmentActions listener = (GameListFragmentActions) super.getListener();
                listener.openSmsInvite();
                break;
            default:
                break;
        }
        // Clearing the flow means a later refresh opens it again only if isRefreshDisabled queues
        // it again.
        pendingFlow = null;
    }

    @Override
    public final void onNegativeClick(int id) {
        // For both start-game prompts, this handler creates the game with the stored player id.
        if (id == GameListPrompt.CreateGameNoTurnUserNamePrompt.getPromptId()) {
            createGameWithUser(selectedPlayerId, NoTurnReason.noTurnPastOpponent);
        } else if (id == GameListPrompt.CreateGameNoTurnFacebookUserPrompt.getPromptId()) {
            NoTurnReason reason = null;
            String ztrack = null;

            FriendSuggestion friend = ComponentLocator.getManager().findByFbId(selectedPlayerId);
            if (friend != null) {
                // Friend sources 0 and 1 count as "find someone new" and any other source counts
                // as "suggested". If the friend is not found, the reason and tracking code are
                // passed as null.
                if (friend.getSource() == 0 || friend.getSource() == 1) {
                    reason = NoTurnReason.noTurnFindSomeoneNew;
                } else {
                    reason = NoTurnReason.noTurnSuggested;
                }
                ztrack = friend.getZtrack();
            }
            createGameWithFriend(selectedPlayerId, reason, ztrack);
        } else if (id == GameListPrompt.GameCreationLimitPrompt.getPromptId()) {
            // The limit prompt logs the confirmation along with the active-game count. It then
            // opens game creation when a host is present.
            ServiceLocator.getAnalytics().countEventDetailed("flows", "game_creation_limit", "purchase_decision", "yes_ok_clicked", "gcc_surfacing", WordsAppConfig.getMinimumVersion() + "", com.meldelix.wfframework.ServiceLocator.getAnalyticsTracker().findActiveGames().size() + "", null, true);
            WordsAppConfig.isTournamentBannerOff();
            WordsAppConfig.isSuggestionsDisabledLegacy();
            WordsAppConfig.isSocialFeatureOff();
            WordsAppConfig.isBannerAdAllowed();
            if ((GameListFragmentActions) super.getListener() != null) {
                ((GameListFragmentActions) super.getListener()).onCreateGamesClicked();
            }
        } else if (id == GameListPrompt.GameCreationLimitIncreaseSuccess.getPromptId()) {
            if ((GameListFragmentActions) super.getListener() != null) {
                ((GameListFragmentActions) super.getListener()).onCreateGamesClicked();
            }
        } else {
            super.onNegativeClick(id);
        }
    }

    @Override
    public final void onPositiveClick(int id) {
        // For the start-game prompts this handler makes no game and clears the stored player id.
        if (id == GameListPrompt.CreateGameNoTurnUserNamePrompt.getPromptId()) {
            //Clear the last value
            selectedPlayerId = 0;
        } else if (id == GameListPrompt.CreateGameNoTurnFacebookUserPrompt.getPromptId()) {
            //Clear the last value
            selectedPlayerId = 0;
        } else if (id == GameListPrompt.GameCreationLimitPrompt.getPromptId()) {
            // For the limit prompt only the "later" choice is logged; no dialog or screen follows.
            ServiceLocator.getAnalytics().countEventDetailed("flows", "game_creation_limit", "purchase_decision", "later_clicked", "gcc_surfacing", WordsAppConfig.getMinimumVersion() + "", com.meldelix.wfframework.ServiceLocator.getAnalyticsTracker().findActiveGames().size() + "", null, true);
        } else {
            super.onPositiveClick(id);
        }
    }

    @Override
    public final void showGameDetails(GameListView view, UserProfile profile) {
        // Selecting a suggested friend logs its own tracking code. For a player target, the
        // tracking code comes from its engagement segment, and segments other than high or low log
        // an empty string.
        if (profile instanceof  FriendSuggestionItem) {
           FriendSuggestionItem item = (FriendSuggestionItem) profile;
           ServiceLocator.getAnalytics().countEvent("suggested_friends_v2", "selected", "moves_list", item.getZtrack(), null, null, null);
        }
        else if (profile instanceof PlayerTarget) {
            PlayerTarget item = (PlayerTarget) profile;
            String zTrack = "";
            if (item.getSegment() == EngagementLevel.HighEngagement) {
                zTrack = "last_played_old_suggested";
            }
            else if (item.getSegment() == EngagementLevel.LowEngagement) {
                zTrack = "needs_games";
            }
            ServiceLocator.getAnalytics().countEvent("suggested_friends_v2", "selected", "moves_list", zTrack, null, null, null);
        }
         // The base details view opens for every profile type, after any logging.
         super.showGameDetails(view, profile);
    }

    @Override
    protected final boolean shouldShowSplash() {
        // The splash is skipped when the launching intent says login already showed it; otherwise
        // the base class decides.
        boolean loginAlreadyShownSplash = getActivity().getIntent().getBooleanExtra("login_shown_splash", false);
        //don't show splash if login already showed it
        return loginAlreadyShownSplash ? false : super.shouldShowSplash();
    }

    public final void handleIntent(Intent intent) {
        // Arguments are built from the intent even when it is null; the deep link is handled only
        // for a non-null intent.
        handleArguments(GameListActivity.buildFragmentArgs(intent));
        if (intent != null) {
            handleDeepLink(intent.getData());
        }
    }

    @Override
    public final void onShowEmpty() {
        // Logs the celebrity-challenge cell click before opening the tournament through the host.
        ServiceLocator.getAnalytics().countEvent("flows", "gamelist_custom_cell", "celeb_challenge", null, "clicked", "1", null);
        GameListFragmentActions actions = (GameListFragmentActions) super.getListener();
        actions.showCelebrityTournament();
    }

    @Override
    public final void onHideEmpty() {
        AnalyticsManager analytics = ServiceLocator.getAnalytics();
        WordsAppConfig.isBannerAdAllowed();
        // Logs the limit-increase cell click before showing the game-creation-limit prompt.
        analytics.countEventDetailed("flows", "gamelist_custom_cell", null, "game_creation_limit", "clicked", "increase_alert", "1", null, true);
        showDialog(GameListPrompt.GameCreationLimitPrompt.getPromptId());
    }

    @Override
    public final int getPageSize() {
        return gameListHelper.getCount();
    }

    @Override
    public final int getPageOffset() {
        return gameListHelper.getVariantCount();
    }

    @Override
    public final List<GameSummary> getRecentFriends() {
        return gameListHelper.getVariants();
    }

    @Override
    public final void refresh() {
        gameListHelper.refresh();
    }

    /**
     * The lonely-UX cells come from gameListHelper, so the list is redrawn when its variants change.
     */
    @Override
    public final void onVariantsChanged() {
        // The view may not exist yet, for example before onCreateView, so the adapter is notified
        // only when it does.
        if (gameListView != null) {
            gameListView.notifyAdapterChanged();
        }
    }

    @Override
    protected final void onSmsInviteRequested() {
        getActivity().startActivity(new Intent(getSafeContext(), SMSInviteActivity.class));
    }

    public final void onSmsInviteResult(int id) {
        // Only the positive button starts the invite screen.
        if (id == DialogInterface.BUTTON_POSITIVE) {
            onSmsInviteRequested();
        }
    }

    /**
     * Callback for redeeming the free limit-increase purchase from onResume. Success records the
     * purchase session event.
     */
    private Callback<PromoLayout> gclIncreaseListener = new Callback<PromoLayout>() {
        @Override
        public void onSuccess(PromoLayout object) {
            ServiceLocator.getStorage().dispatchEvent(getSafeContext(), PerfSessionIds.iapPurchaseSession);

            View view = getView();
            // With no view there is nothing to post to, so the callback stops after recording the
            // event.
            if (view == null) {
                return;
            }
            view.post(new Runnable() {
                final boolean ready = true;
                @Override
                public void run() {
                    if (!ready) {
                        WordsAppConfig.isBannerAdAllowed();
                    } else {
                        WordsAppConfig.isBannerAdAllowed();
                    }
                }
            });
        }

        @Override
        public void onError(ErrorCode code, String message) {
            WordsAppConfig.isBannerAdAllowed();
        }
    };

    @Override
    public final void rebuildList() {
        // Posting runs the rebuild later on the list view's message queue instead of inside the
        // caller.
        getListView().post(new Runnable() {
            @Override
            public void run() {
                getListView().rebuildCells(true);
            }
        });
    }

    @Override
    protected final void refreshDelegate() {
        // The opponent game is created only while the lapse setting is enabled.
        if (!WordsAppConfig.isLapseEnabled()) {
            return;
        }

        // Pick the most recent opponent
        List<User> list = com.meldelix.wfframework.ServiceLocator.getUserProfile().getGames(1);
        if ((list != null) && (list.size() > 0)) {
            pendingSuggestion = list.get(0);

            // The new game uses the current language index of the app.
            Game game = new Game(pendingSuggestion, WFApplication.getInstance().getCurrentLanguage().getIndex());

            com.meldelix.wfframework.ServiceLocator.getSessionModel().saveGame(game);
            createdGameId = game.getId();
            // The sync time is read before the load starts, so the success callback has it when it
            // marks the game.
            lastRequestId = com.meldelix.wfframework.ServiceLocator.getSessionModel().getLastSyncTime();

            // Load the game details
            loadGameWithCallback(createdGameId, gameUpdateListener);
        }
    }

    /**
     * Completes refreshDelegate. On success, a game manager of the words type is marked lapsed
     * with the stored sync time; on error, the saved game is removed so no empty game stays in the
     * session.
     */
    private final Callback<GameModel> gameUpdateListener = new Callback<GameModel>() {
        @Override
        public void onSuccess(GameModel result) {
            if (result instanceof DefaultWordsGameManager) {
                ((DefaultWordsGameManager)result).markLapsed(lastRequestId);
            }
        }
        @Override
        public void onError(ErrorCode errorCode, String message) {
            com.meldelix.wfframework.ServiceLocator.getSessionModel().removeGame(createdGameId);
            createdGameId = 0;
        }
    };

    @Override
    protected final boolean isLoadingLocked() {
        return WordsAppConfig.isMovesListEnabled();
    }

    @Override
    public final boolean isShowingNotice() {
        return WordsAppConfig.isCoachMarkOff();
    }

    @Override
    public final boolean isLoading() {
        WordsAppConfig.isDefaultEnabledTrue();
        WordsAppConfig.isBannerAdAllowed();
        // While the limit-increase feature is on and the prompt has not been seen, this reports
        // true. The preference is read only once per fragment and then comes from the cached
        // field.
        if (ServiceLocator.getEventBus().isEnabled("game_creation_limit_increase")) {
            //Get shared preferences to determine if this screen was viewed earlier
            if (hasSeenGclAutoIncrease == null) {
                SharedPreferences prefs = ((WordsDataStore) com.meldelix.wfframework.ServiceLocator.getConfigStore()).getPreferences();
                hasSeenGclAutoIncrease = prefs.getBoolean("has_seen_gcl_auto_increase", false);
            }

            if (!hasSeenGclAutoIncrease) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected final void runPendingTransactions(boolean executeNow) {
        if (WFApplication.getInstance().isLeaderboardEnabled()) {
            // The initialized guard limits the staleness check to the first call per fragment. The
            // stat depends on the user's group, and refreshIfStale compares the
            // "LastLeaderboardLoadTime" key against the configured delay.
            if (!initialized) {
                initialized = true;
                String stat = WordsAppConfig.isGroupTwoOrThree() ? "global_leaderboard_this_week_total_points" : "global_leaderboard_this_week_number_of_words";
                refreshIfStale(stat, "LastLeaderboardLoadTime", WordsAppConfig.getLeaderboardRefreshDelay(), executeNow);
            }
        }
    }

    @Override
    public final void onStop2() {
        super.onStop2();
        // On stop, a timed leaderboard event is logged with the friends-model token and the list
        // index of the current weekly metric.
        String stat = WeeklyLeaderboardState.leaderboardMetricKey();
        ServiceLocator.getAnalytics().countEventTimed("flows", "leaderboard", "launch", null, "stat_thisweek", com.meldelix.wfframework.ServiceLocator.getFriendsModel().getToken(), String.valueOf(gameListView.findIndexByName(stat)), false);
    }

    @Override
    public final int getRetryCount() {
        return WordsAppConfig.getBannerAdMaxHeight();
    }

    @Override
    public final boolean isConnected() {
        return WordsAppConfig.shouldHideTooTallBanner();
    }
}
