/*
 * Shows the weekly leaderboard screen, where footer buttons pick a metric and a friends/global
 * scope and a dropdown dialog picks the period, all stored in the inherited selection query. Each
 * change runs refreshHeader, which updates the header text, empties the adapter and calls
 * loadEntries. loadEntries serves a board from the per-key caches that applyResponse fills, or
 * else defers to the superclass. The opt-out checkbox and confirm dialogs go through
 * runPendingTransactions, whose callback clears the cache and reloads. When the board is short, a
 * start-game footer offers a suggested or random opponent, chaining createGameListener or
 * randomMatchListener into joinGameListener, which leaves the activity.
 */
package com.meldelix.words_intl.ui.leaderboard;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.facebook2.ImageLoadListener;
import com.meldelix.toybox.utils.BitmapUtils;
import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.ErrorCode;
import com.meldelix.wfframework.appmodel.GameModel;
import com.meldelix.wfframework.model.Game;
import com.meldelix.wfframework.model.GameSource;
import com.meldelix.wfframework.model.RankedItem;
import com.meldelix.wfframework.model.Snapshot;
import com.meldelix.wfframework.model.User;
import com.meldelix.wfframework.model.UserProfile;
import com.meldelix.wfframework.ui.dialog.WFAlertDialogFragment;
import com.meldelix.wfframework.ui.general.UiHelper;
import com.meldelix.words_intl.ComponentLocator;
import com.meldelix.words_intl.R;
import com.meldelix.words_intl.suggestions.WordsAppConfig;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Fields such as entries, rawItems, selection, adapter and selectedGameId are inherited from
 * LeaderboardFragment; this class fills its hooks for layout, adapter creation, loading and
 * dialogs.
 */
public class WeeklyLeaderboardFragment extends LeaderboardFragment {
  // "Weekly leaderboard" header bar.
  private TextView headerTitle2;
  private TextView daysLeftText;
  private TextView metricDescHeader;
  private ImageButton backButton;
  ImageButton timescaleButton;
  /**
   * Screen coordinates worked out once after layout and passed to the period dropdown in
   * createDialog so it opens next to the timescale button.
   */
  int dialogPositionX, dialogPositionY;

  private Button totalPointsButton;
  private Button wordsPlayedButton;
  private Button averageWordButton;
  /**
   * Tracks the highlighted metric and tab so setSelectedButtons can unselect them when another
   * button is chosen.
   */
  Button selectedMetricButton;
  private Button globalTabButton;
  private Button friendsTabButton;
  Button selectedTabButton;

  View optOutContainer;
  CheckBox optOutCheckbox;

  private View startGameContainer;
  private TextView startGameName;
  private TextView startGameDesc;
  ImageView startGameImage;
  Bitmap startGameBitmap;
  /**
   * Chosen in setupAdapter and read by the SuggestedFriend dialog and onNegativeClick; it is null
   * when no profile qualified, and then the footer gets randomClickListener instead.
   */
  private UserProfile suggestedOpponent;

  /**
   * Filled by the game-creation callbacks just before GameCreateError is shown, because
   * createDialog builds that dialog from these two fields.
   */
  String errorTitle;
  String errorMessage;

  // Leaderboard.
  Map<String, List<LeaderboardEntry>> entriesByKey;
  /**
   * Kept in step with entriesByKey: applyResponse writes both under the same key, so a hit in
   * entriesByKey means this map has that key too.
   */
  private Map<String, List<RankedItem>> friendsByKey;

  /**
   * Changes only the metric; the current tab stays selected.
   */
  private View.OnClickListener metricClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (v instanceof Button) {
        setSelectedButtons((Button) v, selectedTabButton);
        // The tag is the BoardConfig set on each metric button in onCreateView.
        selection.setCategory((BoardConfig) v.getTag());
        refreshHeader();
        // Logged after refreshHeader, so the key sent is the newly chosen category.
        ServiceLocator.getAnalytics().countEventTimed("flows",
            "leaderboard", "click",
            null, selection.getCategory().getKey(), null, null, false);
      }
    }
  };

  private View.OnClickListener tabClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (v instanceof Button) {
        setSelectedButtons(selectedMetricButton, (Button) v);
        // The tag is the LeaderboardScope set on the tab in onCreateView.
        selection.setScope((LeaderboardScope) v.getTag());
        refreshHeader();
      }
    }
  };

  @Override
  protected final String defaultHeaderTitle() {
    return this.getResources().getString(R.string.swf_txt_weekly_leaderboard_header_title);
  }

  @Override
  protected final int getLayoutId() {
    return R.layout.weekly_leaderboard;
  }

  @Override
  protected final String defaultLoadConfigName() {
    return "LastLeaderboardLoadTime";
  }

  @Override
  protected final LeaderboardRowAdapter createAdapter() {
    // The adapter gets whatever list entries holds when it is created.
    return new LeaderboardRowAdapter(getSafeContext(), entries, isOverallLeaderboard,
        WordsAppConfig.isInviteRewardOff());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The caches and query are rebuilt with each new view, so boards loaded for an earlier view
    // are not reused.
    entriesByKey = new HashMap<String, List<LeaderboardEntry>>();
    friendsByKey = new HashMap<String, List<RankedItem>>();
    selection = new LeaderboardQuery();

    //inflate content as normal
    View v = super.onCreateView(inflater, container, savedInstanceState);
    View footerView = v.findViewById(R.id.footer);

    //Have three buttons
    totalPointsButton = (Button) footerView.findViewById(R.id.metric_total_points_button);
    wordsPlayedButton = (Button) footerView.findViewById(R.id.metric_words_played_button);
    averageWordButton = (Button) footerView.findViewById(R.id.metric_average_word_button);

    //Set the tag and text for each of these buttons... giving them the respective enums as tags
    totalPointsButton.setTag(BoardConfig.TotalPoints);
    totalPointsButton.setText(BoardConfig.TotalPoints.getButtonText());
    wordsPlayedButton.setTag(BoardConfig.TotalWords);
    wordsPlayedButton.setText(BoardConfig.TotalWords.getButtonText());
    averageWordButton.setTag(BoardConfig.AverageWord);
    averageWordButton.setText(BoardConfig.AverageWord.getButtonText());

    //Set default category and hide one of the metric buttons in the footer
    Button defaultMetricButton;
    // Only one of TotalPoints and TotalWords is offered, beside AverageWord. The hidden one is the
    // metric not used as the default.
    if (WordsAppConfig.isGroupTwoOrThree()) {
      //default category
      selection.setCategory(BoardConfig.TotalPoints);
      defaultMetricButton = totalPointsButton;
      //hide words played button
      wordsPlayedButton.setVisibility(View.GONE);
    } else {
      //default category
      selection.setCategory(BoardConfig.TotalWords);
      defaultMetricButton = wordsPlayedButton;
      //hide total points button
      totalPointsButton.setVisibility(View.GONE);
    }

    //Set OnClickListener for each metric button
    totalPointsButton.setOnClickListener(metricClickListener);
    wordsPlayedButton.setOnClickListener(metricClickListener);
    averageWordButton.setOnClickListener(metricClickListener);

    //Now Setup Tabs for FRIENDS and GLOBAL
    globalTabButton = (Button) footerView.findViewById(R.id.global_btn);
    friendsTabButton = (Button) footerView.findViewById(R.id.friends_btn);
    //tag
    friendsTabButton.setTag(LeaderboardScope.Friends);
    globalTabButton.setTag(LeaderboardScope.Global);
    //OnClickListener
    friendsTabButton.setOnClickListener(tabClickListener);
    globalTabButton.setOnClickListener(tabClickListener);
    //Initial Scope, initial button selected, refresh headers
    selection.setScope(LeaderboardScope.Friends);
    setSelectedButtons(defaultMetricButton, friendsTabButton);
    // Starts the first load for the default metric, scope and period; this needs the header views
    // from onContentViewCreated to be assigned already.
    refreshHeader();

    return v;
  }

  @Override
  protected final void onContentViewCreated(final
    View rootView) {
    //backButton
    backButton = (ImageButton) rootView.findViewById(R.id.back_button);
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // Back leaves the whole activity, not just this fragment.
        getActivity().finish();
      }
    });
    //header
    headerTitle2 = (TextView) rootView.findViewById(R.id.leaderboard_header_text_title);
    daysLeftText = (TextView) rootView.findViewById(R.id.leaderboard_header_text_days_left);

    metricDescHeader = (TextView) rootView.findViewById(R.id.metric_desc_header);

    timescaleButton = (ImageButton) rootView.findViewById(R.id.leaderboard_timescale_button);
    timescaleButton.setOnClickListener(timescaleClickListener);

    selection.setPeriod(LeaderboardPeriod.ThisWeek);

    // Signal that we will set the dialogPositionX and dialogPositionY when the layout is done.
    timescaleButton.getViewTreeObserver().addOnGlobalLayoutListener(
        new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override public void onGlobalLayout() {
            int[] location = new int[2];
            timescaleButton.getLocationOnScreen(location);
            dialogPositionX = location[0];
            dialogPositionY = location[1];
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            dialogPositionY =
                dialogPositionY - (metrics.heightPixels - rootView.getMeasuredHeight());
            dialogPositionY =
                dialogPositionY + timescaleButton.getHeight() - UiHelper.dpToPx(getSafeContext(),
                    10);
            // Removed after the first pass, so later layout changes do not move the stored
            // position.
            timescaleButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
          }
        });

    //Leaderboards welcome and tutorial banner
    int welcomeViewState = com.meldelix.wfframework.ServiceLocator.getFriendsModel().getLevel();
    if (welcomeViewState > 0) {
      final View welcomeView = rootView.findViewById(R.id.leaderboard_welcome_view);
      TextView welcomeTextView =
          (TextView) rootView.findViewById(R.id.leaderboards_welcome_subtext);
      if (welcomeViewState == 2) {
          WordsAppConfig.isGiftingOff();
          welcomeTextView.setVisibility(View.GONE);
      } else if (welcomeViewState == 1) {
          // Uses the same group test as onCreateView, so the banner names the metric the footer
          // offers.
          String metricPreTag = WordsAppConfig.isGroupTwoOrThree() ? BoardConfig.TotalPoints.getDescription() : BoardConfig.TotalWords.getDescription();
          String metricBodyTag = BoardConfig.AverageWord.getDescription();
          String welcomeMessageText = getResources().getString(R.string.txt_leaderboard_welcome_banner_metric_subtext, metricPreTag, metricBodyTag);
          welcomeTextView.setText(welcomeMessageText);
      }
      welcomeView.findViewById(R.id.default_close_button).setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          welcomeView.setVisibility(View.GONE);
        }
      });
      welcomeView.setVisibility(View.VISIBLE);
      ServiceLocator.getAnalytics().countEventDetailed("flows", "leaderboard",
          "toaster", "displayed", null,
          String.valueOf(WordsAppConfig.getMovesListCap()), null, null, false);
    }

    optOutContainer = rootView.findViewById(R.id.leaderboard_footer_opt_out_container);
    optOutCheckbox =
        (CheckBox) optOutContainer.findViewById(R.id.leaderboard_footer_opt_out_checkbox);
    optOutCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Passes the wanted state along; runPendingTransactions does nothing when it matches the
        // user's current setting.
        runPendingTransactions(b);
      }
    });
    // Setting the checkbox to the user's current value cannot start a service call, because
    // runPendingTransactions sees no difference.
    optOutCheckbox.setChecked(com.meldelix.wfframework.ServiceLocator.getMainModel().getCurrentUser().isLeaderboardShowMeInGlobal());
    // The container is visible only while the user is not shown in the global board, the same rule
    // as syncOptOutViews.
    optOutContainer.setVisibility(showProgress() ? View.VISIBLE : View.GONE);
    optOutContainer.setOnClickListener(optOutClickListener);

    startGameContainer = rootView.findViewById(R.id.leaderboard_footer_start_game_container);
    // Hidden here if entries is still null; setupAdapter sets it again once a board is loaded.
    startGameContainer.setVisibility(shouldShowStartGame() ? View.VISIBLE : View.GONE);
    startGameName = (TextView) startGameContainer.findViewById(R.id.footer_start_game_name);
    startGameDesc = (TextView) startGameContainer.findViewById(R.id.footer_start_game_desc);
    startGameImage = (ImageView) startGameContainer.findViewById(R.id.footer_start_game_img);
  }

  /**
   * Unselects the old pair before selecting the new one, so exactly one metric and one tab look
   * selected. Both arguments must be non-null.
   */
  private void setSelectedButtons(Button metricButton, Button contextButton) {
    if (selectedMetricButton != null) {
      selectedMetricButton.setSelected(false);
    }
    if (selectedTabButton != null) {
      selectedTabButton.setSelected(false);
    }
    selectedMetricButton = metricButton;
    selectedTabButton = contextButton;
    selectedMetricButton.setSelected(true);
    selectedTabButton.setSelected(true);
  }

  private static boolean showProgress() {
    return !com.meldelix.wfframework.ServiceLocator.getMainModel().getCurrentUser().isLeaderboardShowMeInGlobal();
  }

  private boolean shouldShowStartGame() {
    // The start-game footer is offered only to users shown in the global board whose current board
    // has fewer than 7 entries; a null list gives false.
    return !showProgress() && entries != null && entries.size() < 7;
  }

  @Override
  public final DialogFragment createDialog(int id) {
    // Picks the dialog by comparing the id with LeaderboardDialog ordinals; ids not handled here
    // go to the superclass.
    DialogFragment frag;
    int dialogId = id;
    if (dialogId == LeaderboardDialog.TimeSelectorMenu.ordinal()) {
      LeaderboardListDropdownDialog dialog = new LeaderboardListDropdownDialog();
      frag = dialog;
      Bundle args = new Bundle();
      args.putInt("dialog_id", dialogId);
      // The period's ordinal tells the dropdown which item to highlight.
      args.putInt("currently_selected_item", selection.getPeriod().ordinal());
      args.putInt("dialog_position_x", dialogPositionX);
      args.putInt("dialog_position_y", dialogPositionY);
      dialog.setArguments(args);
    } else if (dialogId == LeaderboardDialog.OptOutError.ordinal()) {
      String title = getResources().getString(R.string.txt_leaderboard_opt_out_error_title);
      String body = getResources().getString(R.string.txt_leaderboard_opt_out_error_msg);
      frag = UiHelper.showAlertDialog(dialogId, title, body, false);
    } else if (dialogId == LeaderboardDialog.SuggestedFriend.ordinal()) {
      // Needs suggestedOpponent to be set, which holds only when the footer was wired to
      // suggestedClickListener.
      String message = String.format(getStringResource(R.string.txt_suggested_friend_message), suggestedOpponent.getDisplayName());
      frag = UiHelper.showAlertDialog(dialogId, getStringResource(R.string.txt_suggested_friend_title), message, true,
                getStringResource(R.string.txt_suggested_friend_no), getStringResource(R.string.txt_suggested_friend_yes));
    } else if (dialogId == LeaderboardDialog.GameCreateError.ordinal()) {
      frag = UiHelper.showAlertDialog(dialogId, errorTitle, errorMessage, false);
    } else if (dialogId == LeaderboardDialog.LeaderboardsOptOutAreYouSure.ordinal()) {
      frag = UiHelper.showAlertDialog(dialogId,
        getStringResource(R.string.txt_leaderboards_opt_out_are_you_sure_title),
        getStringResource(R.string.txt_leaderboards_opt_out_are_you_sure_body),
        true, getStringResource(R.string.btn_ok), getStringResource(R.string.btn_cancel),
        true);
    } else {
      frag = super.createDialog(id);
    }
    return frag;
  }

  @Override
  public final void onNegativeClick(int dialogId) {
    // For SuggestedFriend and CreateGame the negative callback is the path that creates a game,
    // showing CreatingGame until a callback dismisses it.
    if (dialogId == LeaderboardDialog.SuggestedFriend.ordinal()) {
      showDialog(LeaderboardDialog.CreatingGame.ordinal());
      // Passes the suggested profile's getXp() value with the SUGGESTED_FRIEND source; the result
      // goes to createGameListener.
      com.meldelix.wfframework.ServiceLocator.getSessionModel().submitMoveWithMessage(suggestedOpponent.getXp(), GameSource.SUGGESTED_FRIEND, null, createGameListener);
    } else if (dialogId == LeaderboardDialog.CreateGame.ordinal()) {
      // Trigger the Callback for "Create Game"
      showDialog(LeaderboardDialog.CreatingGame.ordinal());
      com.meldelix.wfframework.ServiceLocator.getSessionModel()
        .submitMove(selectedGameId, GameSource.SOCIAL_LEADERBOARD, createGameListener);
      // Reset after submitting so a later confirmation cannot resend the same id.
      selectedGameId = -1L;

      ServiceLocator.getAnalytics().countEventDetailed(
          "flows", "leaderboard",
          "click", "create_game_confirmation_prompt",
          selection.getPeriod().getKey(), selection.getCategory().getKey(), "yes", null, false);
    } else if (dialogId == LeaderboardDialog.LeaderboardFetchError.ordinal()) {
      // A failed fetch closes the screen instead of showing an empty board.
      getActivity().finish();
    } else if (dialogId == LeaderboardDialog.LeaderboardsOptOutAreYouSure.ordinal()) {
      ServiceLocator.getAnalytics().countEventTimed("flows", "leaderboard",
          "opt_out", "warning_canceled",
          "in-line", String.valueOf(WordsAppConfig.getRetryCount()), null,
          false);
    }
  }

  @Override
  public final void onPositiveClick(int dialogId) {
    if (dialogId == LeaderboardDialog.LeaderboardsOptOutAreYouSure.ordinal()) {
      // Confirming the warning applies the opt-out, so the user is no longer shown in global.
      runPendingTransactions(false);
      ServiceLocator.getAnalytics().countEventTimed("flows", "leaderboard",
          "opt_out", "warning_yes_clicked",
          "in-line", String.valueOf(WordsAppConfig.getRetryCount()), null,
          false);
    } else if (dialogId == LeaderboardDialog.CreateGame.ordinal()) {
      ServiceLocator.getAnalytics().countEventDetailed(
          "flows", "leaderboard",
          "click", "create_game_confirmation_prompt",
          selection.getPeriod().getKey(), selection.getCategory().getKey(), "no", null, false);
    }
  }

  @Override public final void onAlertResult(WFAlertDialogFragment dialogFragment, int dialogId,
                                      boolean active) {
    // Staying in goes straight to the service call, while opting out first asks for confirmation
    // through LeaderboardsOptOutAreYouSure.
    if (dialogId == LeaderboardDialog.ShowOptOutModal.ordinal()) {
      if (!active) {
        showDialog(LeaderboardDialog.LeaderboardsOptOutAreYouSure.ordinal());
      } else {
        runPendingTransactions(active);
      }
    }
  }

  /**
   * Calls the service only when the wanted state differs from the current user's. The user's own
   * details are sent back with the new flag, and optOutListener handles the result.
   */
  private void runPendingTransactions(boolean active) {
    boolean originalActiveState = com.meldelix.wfframework.ServiceLocator.getMainModel().getCurrentUser().isLeaderboardShowMeInGlobal();
    if (active != originalActiveState) {
      // Make the service call.
      User user = com.meldelix.wfframework.ServiceLocator.getMainModel().getCurrentUser();
      com.meldelix.wfframework.ServiceLocator.getMainModel()
          .createGame(user.getEmail(), user.getName(), "", user.getPhoneNumber(), user.isFindSomeoneNew(), active, optOutListener);

    }
  }

  Callback<User> optOutListener = new Callback<User>() {
    @Override public void onSuccess(User user) {
      syncOptOutViews();
      // The cache is cleared because a change in visibility alters board contents, so loadEntries
      // falls through to a fresh load. friendsByKey keeps old values, but they are read only after
      // an entriesByKey hit.
      entriesByKey.clear();
      loadEntries();
    }

    @Override public void onError(ErrorCode code, String message) {
      // Show a dialog to the user.
      showDialog(LeaderboardDialog.OptOutError.ordinal());
      // After a failure the checkbox and footer go back to the user's unchanged setting.
      syncOptOutViews();
    }

    // Brings the opt-out footer and checkbox in line with the current user's setting.
    private void syncOptOutViews() {
      boolean active = com.meldelix.wfframework.ServiceLocator.getMainModel().getCurrentUser().isLeaderboardShowMeInGlobal();
      optOutContainer.setVisibility(active ? View.GONE : View.VISIBLE);
      optOutCheckbox.setChecked(active);
    }
  };

  @Override
  public final void onPeriodSelected(WFAlertDialogFragment dialog, int dialogId, LeaderboardPeriod period) {
    if (dialogId == LeaderboardDialog.TimeSelectorMenu.ordinal()) {
      // Only the period changes; refreshHeader then reloads under the new key.
      selection.setPeriod(period);
      refreshHeader();
      ServiceLocator.getAnalytics().countEventTimed("flows", "leaderboard",
          "click", "calendar_option",
          selection.getPeriod().getKey(), null, null, false);
    }
  }

  private View.OnClickListener timescaleClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      showDialog(LeaderboardDialog.TimeSelectorMenu.ordinal());
      ServiceLocator.getAnalytics().countEventTimed("flows", "leaderboard",
          "click", "calendar", null, null, null,
          false);
    }
  };

  /**
   * Updates the header for the current selection, clears the shown rows, calls removeSession with
   * the scope's maximum entry count, then loads. Needs the header views and a period in selection.
   */
  final void refreshHeader() {
    headerTitle2.setText(selection.getPeriod().getLabel());
    if (selection.getPeriod() == LeaderboardPeriod.ThisWeek) {
      String daysLeft = com.meldelix.wfframework.ServiceLocator.getFriendsModel().getToken();
      // An empty token is shown as is; for example "3 days" becomes "3 days Left".
      if (!"".equals(daysLeft)) {
        daysLeft += " Left";
      }
      daysLeftText.setText(daysLeft);
      daysLeftText.setVisibility(View.VISIBLE);
    } else {
      daysLeftText.setVisibility(View.GONE);
    }

    metricDescHeader.setText(selection.getCategory().getDescription());

    int days = selection.getScope().getMaxEntries();
    if (adapter != null) {
      // Names are shortened when the scope has a positive entry limit.
      adapter.setTruncateNames(days > 0);
      // Rows are cleared first so the old board is not shown under the new header while loading.
      adapter.setRows((List) null);
      adapter.notifyDataSetChanged();
    }

    com.meldelix.wfframework.ServiceLocator.getFriendsModel().removeSession(days);
    loadEntries();
  }

  //Use Exisiting maps to store snapshot response entries and rawitems for friends by key
  @Override protected final void applyResponse(Snapshot snapshot) {
    super.applyResponse(snapshot);
    String key = selection.getLeaderboardKey();
    entriesByKey.put(key, entries);
    friendsByKey.put(key, rawItems);
  }

  @Override protected final void loadEntries() {
    String key = selection.getLeaderboardKey();

    // A cached board is shown at once through setupAdapter without a new request. On a miss the
    // superclass loads it, and applyResponse caches the result.
    if (entriesByKey.containsKey(key)) {
      entries = entriesByKey.get(key);
      rawItems = friendsByKey.get(key);
      setupAdapter();
    } else {
      super.loadEntries();
    }
  }

  /**
   * Image results are posted to the main looper because the views may only be changed on that
   * thread; the rounded image replaces the one set in setupAdapter.
   */
  private final ImageLoadListener bitmapCallback = new ImageLoadListener() {
    @Override
    public void onImageLoaded(long id, final Bitmap bitmap) {
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          startGameBitmap = BitmapUtils.createRoundedIcon(bitmap, true);
          startGameImage.setImageBitmap(startGameBitmap);
        }
      });
    }

    @Override public void onImageStart(long id) { }
  };

  @Override
  protected final void setupAdapter() {
    // After the superclass builds the adapter, this sets the number format, logs the view and
    // rebuilds the start-game footer.
    super.setupAdapter();

    if (adapter != null) {
      // Averages always show one decimal (12 shows as "12.0"); other metrics show up to two,
      // trailing zeros dropped.
      adapter.setNumberFormat(BoardConfig.AverageWord == selection.getCategory() ? averageFormat : pointsFormat);

      ServiceLocator.getAnalytics().countEventDetailed("flows", "leaderboard",
          selection.getCategory().getKey(), selection.getPeriod().getKey(),
          selection.getScope().getKey(), String.valueOf(adapter.getCurrentRank()),
          String.valueOf(adapter.getCurrentScore()), com.meldelix.wfframework.ServiceLocator.getFriendsModel().getToken(), true);

      if (shouldShowStartGame() && entries != null) {
        suggestedOpponent = null;
        // Builds the set of game ids already on the board, then takes the first of up to 20
        // profiles whose getCoin() value is not in that set. Example: board games 5 and 9, profile
        // values 5 then 7, so the second profile is chosen.
        if (WordsAppConfig.isGroupThreeOrFive()) {
          List<UserProfile> profiles = com.meldelix.wfframework.ServiceLocator.getUserProfile().getMoves(20, false);
          Set<String> pids = new HashSet<String>();
          for (LeaderboardEntry entry : entries) {
            if (entry.game != null) {
              pids.add(String.valueOf(entry.game.getId()));
            }
          }

          for (UserProfile profile : profiles) {
            if (!pids.contains(String.valueOf(profile.getCoin()))) {
              suggestedOpponent = profile;
              break;
            }
          }
        }

        if (suggestedOpponent != null) {

          startGameName.setText(suggestedOpponent.getDisplayName());
          startGameDesc.setText(suggestedOpponent.getLocale());
          Bitmap bitmap = ServiceLocator.getNetworking().requestPhotoWithOptions(getSafeContext(),
              suggestedOpponent.getXp(), false, false, bitmapCallback);
          startGameBitmap = BitmapUtils.createRoundedIcon(bitmap, true);

          startGameImage.setBackgroundResource(R.drawable.default_finishedgame_shadow);
          startGameImage.setImageBitmap(startGameBitmap);
          startGameContainer.setOnClickListener(suggestedClickListener);
        } else {
          startGameName.setText(R.string.txt_leaderboard_start_game_random_name);
          startGameDesc.setText(R.string.txt_leaderboard_start_game_random_trait);
          startGameImage.setBackgroundResource(R.drawable.default_create_game_icon_random_opponent);
          // Clearing the image leaves only the random-opponent background icon.
          startGameImage.setImageResource(0);
          startGameContainer.setOnClickListener(randomClickListener);
        }
        // Shown again here because shouldShowStartGame may have changed since
        // onContentViewCreated.
        startGameContainer.setVisibility(View.VISIBLE);
      } else {
        startGameContainer.setVisibility(View.GONE);
      }
    }
  }

  private final View.OnClickListener suggestedClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      ServiceLocator.getAnalytics().countEventDetailed("flows", "leaderboard", "click",
          "suggested", selection.getPeriod().getKey(), selection.getCategory().getKey(),
          String.valueOf(adapter.getCurrentRank()), null, false);
      showDialog(LeaderboardDialog.SuggestedFriend.ordinal());
    }
  };

  private final View.OnClickListener randomClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      ServiceLocator.getAnalytics().countEventDetailed("flows", "leaderboard", "click",
              "random_match", selection.getPeriod().getKey(), selection.getCategory().getKey(),
              String.valueOf(adapter.getCurrentRank()), null, false);
      showDialog(LeaderboardDialog.CreatingGame.ordinal());
      // Random matches go through randomMatchListener rather than createGameListener.
      com.meldelix.wfframework.ServiceLocator.getSessionModel().createGame(GameSource.RANDOM, randomMatchListener);
    }
  };

  private final View.OnClickListener optOutClickListener = new View.OnClickListener() {
    @Override public void onClick(View view) {
      // Intentionally left blank.
    }
  };

  /**
   * On success the new game's model is loaded and joinGameListener continues. On error the
   * progress dialog is closed and GameCreateError shows the service message.
   */
  private final Callback<Game> createGameListener = new Callback<Game>() {
    @Override
    public void onSuccess(Game game) {
      dismissDialog(LeaderboardDialog.CreatingGame.ordinal());
      com.meldelix.wfframework.ServiceLocator.getSessionModel().loadGameModel(game.getId(), joinGameListener);
    }

    @Override
    public void onError(ErrorCode code, String message) {
      dismissDialog(LeaderboardDialog.CreatingGame.ordinal());
      if (code == ErrorCode.TooManyGames) {
        ServiceLocator.getAnalytics();
      } else if (code == ErrorCode.TooManyGamesInvite) {
        ServiceLocator.getAnalytics();
      }
      // Stored for createDialog, which reads them when GameCreateError is built.
      errorTitle = getStringResource(R.string.txt_oops);
      errorMessage = message;
      showDialog(LeaderboardDialog.GameCreateError.ordinal());
    }
  };

  final Callback<Game> randomMatchListener = new Callback<Game>() {
    @Override
    public void onSuccess(Game game) {
      // A game without an opponent closes the screen at once; otherwise CreatingGame stays open
      // until joinGameListener dismisses it.
      if (!game.hasOpponent()) {
        dismissDialog(LeaderboardDialog.CreatingGame.ordinal());
        getActivity().finish();
      } else {
        com.meldelix.wfframework.ServiceLocator.getSessionModel().loadGameModel(game.getId(), joinGameListener);
      }
    }

    @Override
    public void onError(ErrorCode code, String message) {
      dismissDialog(LeaderboardDialog.CreatingGame.ordinal());
      if (code == ErrorCode.TooManyGames) {
        ServiceLocator.getAnalytics();
      } else if (code == ErrorCode.TooManyGamesInvite) {
        ServiceLocator.getAnalytics();
      }
      errorTitle = getStringResource(R.string.txt_oops);
      errorMessage = message;
      showDialog(LeaderboardDialog.GameCreateError.ordinal());
    }
  };

  final Callback<GameModel> joinGameListener = new Callback<GameModel>() {
    @Override
    public void onSuccess(GameModel gameModel) {
      // The launcher is opened only when the host is a BaseLeaderboardActivity; in every case the
      // activity is then finished.
      if (getActivity() instanceof BaseLeaderboardActivity) {
        BaseLeaderboardActivity act = (BaseLeaderboardActivity) getActivity();
        act.openLauncherActivity();
      }
      dismissDialog(LeaderboardDialog.CreatingGame.ordinal());
      getActivity().finish();
    }

    @Override
    public void onError(ErrorCode code, String message) {
      dismissDialog(LeaderboardDialog.CreatingGame.ordinal());
      // On error the screen stays open and only a toast reports the message.
      Toast.makeText(getSafeContext(), message, Toast.LENGTH_SHORT).show();
    }
  };

  /**
   * Set up by the instance initializer blocks below, which run in source order after these fields
   * are created; setupAdapter picks one of them.
   */
  private final NumberFormat pointsFormat = NumberFormat.getInstance();
  private final NumberFormat averageFormat = NumberFormat.getInstance();

  { pointsFormat.setMaximumFractionDigits(2); }
  { averageFormat.setMaximumFractionDigits(1); averageFormat.setMinimumFractionDigits(1); }
}
