/*
 * Drives the find-someone flow. It loads friend suggestions from the registry, serves them to the
 * view as its data source and reacts to user actions. Picking a friend shows a start prompt, and
 * confirming submits a move that creates the game. CreateGameCallback then loads the game model,
 * and StartGameCallback opens the game and finishes the host. Dialogs are identified by
 * FindSomeoneStep ordinals, and the error dialog reads errorTitle and errorMessage, which callers
 * set before showing it.
 */
package com.meldelix.words_intl.ui.findsomeone;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.utils.BitmapUtils;
import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.GameModel;
import com.meldelix.wfframework.model.Game;
import com.meldelix.wfframework.ui.base.AlertDialogListener;
import com.meldelix.wfframework.ui.base.DialogHostFragment;
import com.meldelix.wfframework.ui.general.UiHelper;
import com.meldelix.words_intl.ComponentLocator;
import com.meldelix.words_intl.R;
import com.meldelix.words_intl.data2.FriendSuggestion;
import com.meldelix.words_intl.data2.NoTurnReason;

import java.util.List;

public class FindSomeoneFragment extends DialogHostFragment implements AlertDialogListener,
        FindSomeoneDataSource, FindSomeoneActionListener {

  private FindSomeoneView findSomeoneView;
  private List<FriendSuggestion> friendList;
  private FriendSuggestion selectedFriend;
  /**
   * Counts refreshes since the last selection; the count is reported with each selection and then
   * reset.
   */
  private int refreshCount;

  /**
   * Both callbacks are built once per fragment; startGameCallback is package-visible so
   * CreateGameCallback can pass it on.
   */
  private final Callback<Game> createGameCallback = new CreateGameCallback(this);
  final Callback<GameModel> startGameCallback = new StartGameCallback(this);

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The list is fetched here and again on each refresh, and a null result counts as empty.
    friendList = ComponentLocator.getRegistry().getFriendGames();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.wwf_find_someone_fragment, container, false);
    findSomeoneView = (FindSomeoneView) v.findViewById(R.id.find_someone_view);
    findSomeoneView.setDataSource(this);
    findSomeoneView.setListener(this);
    // The data source and listener are bound before the first refresh, so the adapter has data
    // when it draws.
    findSomeoneView.refresh();
    ServiceLocator.getAnalytics().countEvent("flows", "game_creation", "find_someone_new", "displayed", null, null, null);
    return v;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // When the fragment is destroyed, bitmaps under the root view are recycled, and those under
    // its list too if the view was created.
    BitmapUtils.recycleViews(findSomeoneView);
    if (findSomeoneView != null) {
      BitmapUtils.recycleViews(findSomeoneView.listView);
    }
  }

  @Override
  public final DialogFragment createDialog(int tag) {
    if (tag == FindSomeoneStep.CreateGame.ordinal()) {
      return UiHelper.showProgressDialog(tag, getStringResource(R.string.txt_creating_game));
    } else if (tag == FindSomeoneStep.Error.ordinal()) {
      // Uses the title and message that the callbacks stored just before calling showDialog.
      return UiHelper.showAlertDialog(tag, errorTitle, errorMessage, false);
    } else if (tag == FindSomeoneStep.StartGamePrompt.ordinal()) {
      // Reads selectedFriend, so this prompt is shown only after onFriendSelected has stored a
      // non-null friend.
      return UiHelper.showAlertDialog(tag, getStringResource(R.string.txt_start_game),
          getFormattedString(R.string.txt_would_you_like_to_start_a_game_with_1, selectedFriend.getFbName()), true,
          getStringResource(R.string.txt_no), getStringResource(R.string.txt_yes));
    }
    return super.createDialog(tag);
  }

  /**
   * Set by CreateGameCallback before it shows the Error dialog.
   */
  String errorTitle, errorMessage;

  @Override
  public final void onNegativeClick(int tag) {
    // This handler starts game creation for the prompted friend, and analytics logs it as the yes
    // answer. The progress dialog goes up before the request so it covers the wait.
    if (tag == FindSomeoneStep.StartGamePrompt.ordinal()) {
      ServiceLocator.getAnalytics().countEvent("flows", "game_creation", "find_someone_new", "select_user", "yes", "1", null);
      ServiceLocator.getLedger().playSound(912);
      showDialog(FindSomeoneStep.CreateGame.ordinal());
      // source 1 marks a suggestion that came from mutual friends
      String source = (selectedFriend.getSource() == 1) ?
              "mutual_friends" : selectedFriend.getZtrack();
      com.meldelix.wfframework.ServiceLocator.getSessionModel().submitMoveWithMessage(selectedFriend.getFbId(),
          NoTurnReason.findSomeoneNew, source, createGameCallback);
    }
  }

  @Override
  public final void onPositiveClick(int tag) {
    // Only logs the declined answer.
    ServiceLocator.getAnalytics().countEvent("flows", "game_creation", "find_someone_new", "select_user", "no", "1", null);
   }

  protected final FindSomeoneHost getFindSomeoneHost() {
    // The host must implement FindSomeoneHost, as FindSomeoneActivity does.
    return (FindSomeoneHost) super.getHost();
  }

  @Override
  public final void onFriendSelected(FriendSuggestion friend) {
    selectedFriend = friend;
    // Reports refreshCount as a string, so two refreshes before choosing sends "2", and then
    // resets it. A null friend, from a click that maps to no list entry, is still logged but opens
    // no prompt.
    ServiceLocator.getAnalytics().countEventDetailed("flows", "game_creation", "find_someone_new", "select_user",
        friend == null ? null : friend.getZtrack(), String.valueOf(refreshCount), null, null, true);
    refreshCount = 0;
    if (friend != null) {
      showDialog(FindSomeoneStep.StartGamePrompt.ordinal());
    }
  }

  @Override
  public final void onCancel() {
    finishHost(false);
  }

  @Override
  public final void onRefresh() {
    // The view reads through getFriendCount and getFriend, so the reloaded list shows on the
    // redraw.
    friendList = ComponentLocator.getRegistry().getFriendGames();
    findSomeoneView.refresh();
    refreshCount++;
    ServiceLocator.getAnalytics().countEvent("flows", "game_creation", "find_someone_new", "refresh_click", null, null, null);
  }

  @Override
  public final void onTooltipClick(View tipView) {
    UiHelper.showToolTip(getActivity(), tipView, getString(R.string.txt_create_games_tooltip_title_find_someone_new),
        getString(R.string.txt_create_games_tooltip_desc_find_someone_new),
        2);
  }

  @Override
  public final int getFriendCount() {
    return friendList == null ? 0 : friendList.size();
  }

  @Override
  public final FriendSuggestion getFriend(int position) {
    // Returns null for any index outside the list and for an empty or missing list, for example
    // index -1.
    return (friendList != null && friendList.size() > 0 && position >= 0 && position < friendList.size()) ?
        friendList.get(position) : null;
  }

  protected final void finishHost(boolean result) {
    // With no host attached, nothing happens.
    final FindSomeoneHost findSomeoneHost = (FindSomeoneHost) getHost();
    if (findSomeoneHost != null) {
      findSomeoneHost.finishWithResult(result);
    }
  }

}
