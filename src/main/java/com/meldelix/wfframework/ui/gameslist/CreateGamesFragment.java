/*
 * Runs the create-game screen as a dialog fragment: it hosts a CreateGamesView, feeds it data as
 * its GameListSettings, and handles its option choices as its CreateGamesListener. Each choice
 * shows a progress dialog and starts a session-model request. The request's Callback then either
 * loads the new game through userCallback or stores an error title and message that createDialog
 * reads. The account-merge flow moves through a chain of dialogs driven by onNegativeClick, and
 * showPending ends a step by refreshing the player model. Game requests and activity results
 * stored through the public setters wait until onResume or onRefreshData replays them.
 */
package com.meldelix.wfframework.ui.gameslist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.facebook.FacebookFriend;
import com.meldelix.toybox.facebook2.LifecycleCallback;
import com.meldelix.toybox.utils.BitmapUtils;
import com.meldelix.toybox.utils.FileUtils2;
import com.meldelix.wfframework.LayoutIds;
import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.ViewIds;
import com.meldelix.wfframework.WFApplication;
import com.meldelix.wfframework.appmodel.BackgroundTask;
import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.ErrorCode;
import com.meldelix.wfframework.appmodel.GameModel;
import com.meldelix.wfframework.model.Game;
import com.meldelix.wfframework.model.GameSource;
import com.meldelix.wfframework.model.GameSummary;
import com.meldelix.wfframework.model.User;
import com.meldelix.wfframework.model.UserProfile;
import com.meldelix.wfframework.ui.base.DialogRegistrar;
import com.meldelix.wfframework.ui.general.UiHelper;

import java.util.List;

/**
 * Every dialog shown, dismissed or built here is identified by a GameListItemType ordinal, so
 * showDialog, dismissDialog, createDialog and the click handlers must all use the same enum value
 * for one dialog.
 */
public class CreateGamesFragment extends WFNewGameDialogsFragment implements GameListSettings, CreateGamesListener {
  private static final String TAG = CreateGamesFragment.class.getSimpleName();
  /**
   * Suggested-friend profile loaded by gameLoader, null until that load returns one; the
   * SuggestedFriend dialog and its click handler dereference it, so they need it to be set first.
   */
  protected UserProfile currentGame;
  public CreateGamesView gamesView;
  /**
   * Dialog and deferred error set by showPending and cleared by refreshCallback once the
   * player-model refresh returns; the error is shown only when both title and message are
   * non-null.
   */
  GameListItemType pendingState = null;
  String pendingTitle = null;
  String pendingMessage = null;
  /**
   * Text for the MergeConfirm dialog, formatted from the first two users returned by
   * fetchGamesByUser before that dialog is shown.
   */
  String mergeMessage;
  /**
   * Cached result of the friend count; stays null until friendCountLoader delivers it, and
   * friendCountLoader is non-null only while a count is running.
   */
  Integer friendCount;
  BackgroundTask<Integer> friendCountLoader;
  /**
   * Read by createDialog when it builds the Error dialog, so showError has to set these before
   * showing it.
   */
  private String errorTitle2;
  private String errorMessage2;
  private BackgroundTask<UserProfile> gameLoader;

  /**
   * Success and failure take the same path, so a refresh that fails still closes the pending
   * dialog and shows any deferred error.
   */
  private final Callback<Void> refreshCallback = new Callback<Void>() {

    @Override
    public void onSuccess(Void result) {
      resumePending();
    }

    @Override
    public void onError(ErrorCode error, String errorMessage) {
      resumePending();
    }

    private void resumePending() {
      if (pendingState != null) {
        dismissDialog(pendingState.ordinal());
        pendingState = null;
      }
      if (pendingTitle != null && pendingMessage != null) {
        showError(pendingTitle, pendingMessage);
        pendingTitle = null;
        pendingMessage = null;
      }
    }
  };

  /**
   * Final step for every path that yields a game: it reattaches this fragment to the presenter,
   * closes the CreateGame progress dialog and notifies the presenter through notifyGameCreated.
   */
  final Callback<GameModel> userCallback = new Callback<GameModel>() {
    @Override
    public void onSuccess(GameModel result) {
      if (getPresenter() != null) {
        getPresenter().attachFragment(CreateGamesFragment.this);
      }
      dismissDialog(GameListItemType.CreateGame.ordinal());
      notifyGameCreated();
    }

    @Override
    public void onError(ErrorCode code, String message) {
      dismissDialog(GameListItemType.CreateGame.ordinal());
      Toast.makeText(getSafeContext(), message, Toast.LENGTH_SHORT).show();
    }
  };
  private final Callback<Game> randomGameCallback = new Callback<Game>() {
    @Override
    public void onSuccess(Game result) {
      // A game without an opponent is finished here; otherwise the game model is loaded and
      // userCallback closes the still-open CreateGame dialog once the load returns.
      if (!result.hasOpponent()) {
        dismissDialog(GameListItemType.CreateGame.ordinal());
        onCreateComplete();
        notifyGameCreated();
      } else {
        ServiceLocator.getAnalytics().countEvent("game_creation", "random", "succeeded", null, null, "1", null);
        com.meldelix.wfframework.ServiceLocator.getSessionModel().loadGameModel(result.getId(), userCallback);
        onCreateComplete();
      }
    }

    @Override
    public void onError(ErrorCode code, String message) {
      if (code == ErrorCode.TooManyGames) {
        ServiceLocator.getAnalytics();
      }
      dismissDialog(GameListItemType.CreateGame.ordinal());
      showError(getStringResource(StringIds.errorTitle), message);
    }
  };
  /**
   * Success leaves the CreateGame dialog open; userCallback closes it after the game model loads.
   */
  private final Callback<Game> inviteCallback = new Callback<Game>() {
    @Override
    public void onSuccess(Game result) {
      com.meldelix.wfframework.ServiceLocator.getSessionModel().loadGameModel(result.getId(), userCallback);
    }

    @Override
    public void onError(ErrorCode code, String message) {
      if (code == ErrorCode.TooManyGames) {
        ServiceLocator.getAnalytics();
      }
      dismissDialog(GameListItemType.CreateGame.ordinal());
      showError(getStringResource(StringIds.errorTitle), message);
    }
  };
  /**
   * Used for games started from a pending user id; UserNotFound gets fixed text, while every other
   * error shows the server's message.
   */
  private final Callback<Game> mergeCallback = new Callback<Game>() {
    @Override
    public void onSuccess(Game result) {
      com.meldelix.wfframework.ServiceLocator.getSessionModel().loadGameModel(result.getId(), userCallback);
    }

    @Override
    public void onError(ErrorCode code, String message) {
      dismissDialog(GameListItemType.CreateGame.ordinal());
      if (code == ErrorCode.UserNotFound) {
        ServiceLocator.getAnalytics();
        showError(getStringResource(StringIds.userNotFoundTitle), getStringResource(StringIds.userNotFoundMessage));
      } else {
        if (code == ErrorCode.TooManyGames) {
          ServiceLocator.getAnalytics();
        } else if (code == ErrorCode.TooManyGamesInvite) {
          ServiceLocator.getAnalytics();
        }
        showError(getStringResource(StringIds.errorTitle), message);
      }
    }
  };

  /**
   * Closes the progress dialog before the load starts, and userCallback dismisses the same dialog
   * type again when the load finishes.
   */
  private final Callback<Game> suggestedCallback = new Callback<Game>() {
    @Override
    public void onSuccess(Game result) {
      dismissDialog(GameListItemType.CreateGame.ordinal());
      com.meldelix.wfframework.ServiceLocator.getSessionModel().loadGameModel(result.getId(), userCallback);
    }

    @Override
    public void onError(ErrorCode code, String message) {
      dismissDialog(GameListItemType.CreateGame.ordinal());
      if (code == ErrorCode.TooManyGames) {
        ServiceLocator.getAnalytics();
      } else if (code == ErrorCode.TooManyGamesInvite) {
        ServiceLocator.getAnalytics();
      }
      showError(getStringResource(StringIds.errorTitle), message);
    }
  };
  /**
   * Given to the presenter when the user picks the Facebook option while not connected; each step
   * is posted to gamesView so that dialog and view work runs on the UI thread.
   */
  protected final LifecycleCallback fbConnectListener = new LifecycleCallback() {
    // With reload false it refreshes the options and opens invite friends; with reload true it
    // only closes the Progress dialog.
    final void postCompletion(final boolean reload) {
      gamesView.post(new Runnable() {
        @Override
        public void run() {
          if (!reload && getPresenter() != null) {
            gamesView.refreshOptions();
            getPresenter().openInviteFriends();
          }
          dismissDialog(GameListItemType.Progress.ordinal());
        }
      });
    }

    @Override
    public void onDismiss() {
      gamesView.post(new Runnable() {
        @Override
        public void run() {
          showDialog(GameListItemType.Progress.ordinal());
        }
      });
    }

    @Override
    public void onSuccess() {
      gamesView.post(new Runnable() {

        @Override
        public void run() {
          ServiceLocator.getAnalytics().countEvent("flows", "fb_connect", "create_game_screen", "login_finished", null, "1", null);
          ServiceLocator.getAnalytics().countEvent("flows", "fb_connect", "create_game_screen", "login_finished", "existing_account", "1", null);
          // After login, the access token is used to fetch the user; a FacebookAlreadyAttached
          // error with the "account-merge" switch on starts the merge flow instead of showing an
          // error.
          com.meldelix.wfframework.ServiceLocator.getMainModel().fetchGameByName(ServiceLocator.getNetworking().getAccessToken(), new Callback<User>() {

            @Override
            public void onSuccess(User result) {
              postCompletion(false);
            }

            @Override
            public void onError(final ErrorCode error, final String errorMessage) {
              gamesView.post(new Runnable() {
                @Override
                public void run() {
                  if (error == ErrorCode.FacebookAlreadyAttached && ServiceLocator.getEventBus().isEnabled("account-merge")) {
                    dismissDialog(GameListItemType.Progress.ordinal());
                    // Opens the MergeRequest dialog, whose click handlers drive the rest of the
                    // merge chain.
                    showDialog(GameListItemType.MergeRequest.ordinal());
                  } else {
                    showError(getStringResource(StringIds.errorTitle), errorMessage);
                    postCompletion(true);
                  }
                }
              });
            }
          });
        }

      });
    }

    @Override
    public void onFailure() {
      gamesView.post(new Runnable() {
        @Override
        public void run() {
          dismissDialog(GameListItemType.Progress.ordinal());
        }
      });
      // Posts a second Progress dismissal without opening invite friends.
      postCompletion(true);
    }

    @Override
    public void onReady() {
      gamesView.post(new Runnable() {
        @Override
        public void run() {
          dismissDialog(GameListItemType.Progress.ordinal());
        }
      });
    }
  };
  /**
   * Pending game request stored by setPendingGame; -1 for the request code marks a request made
   * without an activity result code.
   */
  private boolean hasPendingGame = false;
  private int pendingRequestCode = -1;
  private long pendingGameId = -1L;
  /**
   * Pending activity result stored by setActivityResult and forwarded to the networking layer once
   * the fragment is active.
   */
  private boolean hasPendingResult = false;
  private int resultCode = -1;
  private int requestCode = -1;
  private Intent resultIntent = null;

  /**
   * Uses super.getHost because the override below delegates back here.
   */
  protected CreateGamesPresenter getPresenter() {
    return (CreateGamesPresenter) super.getHost();
  }

  /**
   * Returning the presenter makes it the registrar for this fragment's dialogs.
   */
  @Override
  protected DialogRegistrar getHost() {
    return getPresenter();
  }

  public int getLayoutId() {
    return LayoutIds.createGamesFragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(getLayoutId(), container, false);
    Intent intent = getActivity().getIntent();
    // The activity's intent flag wins when it was provided; otherwise use the fragment arguments
    boolean showSuggested = intent.getBooleanExtra("showSuggestedFriendsProvided", false) ? intent.getBooleanExtra("showSuggestedFriends", false) : getArguments().getBoolean("showSuggestedFriends");
    gamesView = (CreateGamesView) view.findViewById(ViewIds.createGamesView);
    // The null check starts the suggested-friend load only once per fragment instance, even if the
    // view is created again.
    if (showSuggested && gameLoader == null) {
      gameLoader = new BackgroundTask<UserProfile>() {

        @Override
        protected final void onResult(UserProfile result) {
          currentGame = result;
          if (currentGame != null) {
            gamesView.refreshOptions();
          }
        }

        @Override
        protected final UserProfile doInBackground() {
          // Loads nothing unless suggested friends are allowed and the network layer is connected;
          // an empty list also yields null, and onResult then leaves the options unrefreshed.
          if (WFApplication.getInstance().isSuggestedFriendsAllowed() && ServiceLocator.getNetworking().isConnected()) {
            List<UserProfile> list = com.meldelix.wfframework.ServiceLocator.getUserProfile().getMoves(1, false);
            if (!list.isEmpty()) {
              return list.get(0);
            }
          }
          return null;
        }
      };
      gameLoader.start();
    }
    // The data source and listener are set before the first refreshOptions so that the refresh can
    // read from this fragment.
    gamesView.setDataSource(this);
    gamesView.setListener(this);
    gamesView.refreshOptions();

    return view;
  }

  @Override
  public DialogFragment createDialog(int type) {
    DialogFragment result;
    if (type == GameListItemType.CreateGame.ordinal()) {
      result = UiHelper.showProgressDialog(type, getStringResource(StringIds.creatingGame));
    } else if (type == GameListItemType.Progress.ordinal()) {
      result = UiHelper.showProgressDialog(type, getStringResource(StringIds.loading));
    } else if (type == GameListItemType.NoNetwork.ordinal()) {
      result = UiHelper.showAlertDialog(type, getStringResource(StringIds.noNetworkTitle), String.format(getStringResource(StringIds.noNetworkMessage), WFApplication.getShortAppName(getSafeContext())), false);
    } else if (type == GameListItemType.Error.ordinal()) {
      result = UiHelper.showAlertDialog(type, errorTitle2, errorMessage2, false);
    } else if (type == GameListItemType.Merging.ordinal()) {
      result = UiHelper.showProgressDialog(type, getStringResource(StringIds.mergingAccounts));
    } else if (type == GameListItemType.MergeFailure.ordinal()) {
      result = UiHelper.showAlertDialog(type, getStringResource(StringIds.mergeFailedTitle), getStringResource(StringIds.mergeFailedMessage), false);
    } else if (type == GameListItemType.MergeSuccess.ordinal()) {
      result = UiHelper.showAlertDialog(type, getStringResource(StringIds.mergeSuccessTitle), getStringResource(StringIds.mergeSuccessMessage), false);
    } else if (type == GameListItemType.MergeConfirm.ordinal()) {
      result = UiHelper.showAlertDialog(type, getStringResource(StringIds.mergeConfirmTitle), mergeMessage, true, getStringResource(StringIds.mergeDecline), getStringResource(StringIds.mergeAccept));
    } else if (type == GameListItemType.MergeRequest.ordinal()) {
      result = UiHelper.showAlertDialog(type, getStringResource(StringIds.mergeRequestTitle), getStringResource(StringIds.mergeRequestMessage), true, getStringResource(StringIds.mergeDecline), getStringResource(StringIds.mergeAccept));
    } else if (type == GameListItemType.SuggestedFriend.ordinal()) {
      String message = String.format(getStringResource(StringIds.suggestedFriendMessage), currentGame.getDisplayName());
      result = UiHelper.showAlertDialog(type, getStringResource(StringIds.suggestedFriendTitle), message, true, getStringResource(StringIds.suggestedFriendDecline), getStringResource(StringIds.suggestedFriendAccept));
    } else {
      result = super.createDialog(type);
    }
    return result;
  }

  @Override
  public void onNegativeClick(int type) {
    if (type == GameListItemType.MergeFailure.ordinal()) {
      showPending(GameListItemType.Progress, null, null);
    } else if (type == GameListItemType.MergeConfirm.ordinal()) {
      showDialog(GameListItemType.Progress.ordinal());
      com.meldelix.wfframework.ServiceLocator.getMainModel().checkGame(ServiceLocator.getNetworking().getAccessToken(), new Callback<Boolean>() {

        @Override
        public void onSuccess(Boolean result) {
          dismissDialog(GameListItemType.Progress.ordinal());
          showDialog(GameListItemType.Merging.ordinal());
          com.meldelix.wfframework.ServiceLocator.getMainModel().fetchActiveGame(new Callback<User>() {
            @Override
            public void onSuccess(User result) {
              dismissDialog(GameListItemType.Merging.ordinal());
              showDialog(GameListItemType.MergeSuccess.ordinal());
            }

            @Override
            public void onError(ErrorCode error, String errorMessage) {
              dismissDialog(GameListItemType.Merging.ordinal());
              // A merge timeout shows MergeFailure, whose negative button leads to a refresh;
              // other errors are deferred until that refresh ends.
              if (error == ErrorCode.MergingAccountsTimedOut) {
                showDialog(GameListItemType.MergeFailure.ordinal());
              } else {
                showPending(GameListItemType.Progress, getStringResource(StringIds.mergeErrorTitle), errorMessage);
              }
            }
          });
        }

        @Override
        public void onError(ErrorCode error, String errorMessage) {
          dismissDialog(GameListItemType.Progress.ordinal());
          showPending(GameListItemType.Progress, getStringResource(StringIds.mergeErrorTitle), errorMessage);
        }
      });
    } else if (type == GameListItemType.MergeRequest.ordinal()) {
      showDialog(GameListItemType.Progress.ordinal());
      com.meldelix.wfframework.ServiceLocator.getMainModel().fetchGamesByUser(ServiceLocator.getNetworking().getAccessToken(), new Callback<List<User>>() {

        @Override
        public void onSuccess(List<User> result) {
          dismissDialog(GameListItemType.Progress.ordinal());
          // Fewer than two users cannot be merged: one user returned leads to MergeFailure, and
          // with three users only the first two appear in the message.
          if (result.size() < 2) {
            showDialog(GameListItemType.MergeFailure.ordinal());
          } else {
            mergeMessage = String.format(getStringResource(StringIds.mergeConfirmMessage), result.get(0).getEmail(), result.get(0).getName(), result.get(1).getEmail(), result.get(1).getName());
            showDialog(GameListItemType.MergeConfirm.ordinal());
          }
        }

        @Override
        public void onError(ErrorCode error, String errorMessage) {
          dismissDialog(GameListItemType.Progress.ordinal());
          showPending(GameListItemType.Progress, getStringResource(StringIds.errorTitle), errorMessage);
        }
      });
    } else if (type == GameListItemType.SuggestedFriend.ordinal()) {
      ServiceLocator.getAnalytics().countEvent("flows", "game_creation", "suggested", "yes", null, "1", null);
      showDialog(GameListItemType.CreateGame.ordinal());
      com.meldelix.wfframework.ServiceLocator.getSessionModel().submitMoveWithMessage(currentGame.getXp(), GameSource.SUGGESTED_FRIEND, null, suggestedCallback);
    } else {
      super.onNegativeClick(type);
    }
  }

  @Override
  public void onPositiveClick(int type) {
    if (type == GameListItemType.MergeConfirm.ordinal()) {
      showPending(GameListItemType.Progress, null, null);
    } else if (type == GameListItemType.MergeRequest.ordinal()) {
      showPending(GameListItemType.Progress, null, null);
    } else if (type == GameListItemType.SuggestedFriend.ordinal()) {
      ServiceLocator.getAnalytics().countEvent("flows", "game_creation", "suggested", "no_thanks", null, "1", null);
    } else {
      super.onPositiveClick(type);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    processPendingActions();
  }

  @Override
  protected final void onRefreshData() {
    super.onRefreshData();
    processPendingActions();
  }

  // Runs the game creation or activity result that was stored while the fragment was not active
  private void processPendingActions() {
    // Each flag is cleared before its action runs, so a second call from onResume or onRefreshData
    // does not repeat it.
    if (hasPendingGame) {
      hasPendingGame = false;
      // Only request code -1 submits a game, and any other code is dropped. For example,
      // setPendingGame(-1, 42) submits game 42 as USER_NAME, while a negative id shows the
      // user-not-found error.
      if (pendingRequestCode == -1) {
        if (pendingGameId < 0L) {
          showError(getStringResource(StringIds.userNotFoundTitle), getStringResource(StringIds.userNotFoundMessage));
        } else {
          showDialog(GameListItemType.CreateGame.ordinal());
          ServiceLocator.getAnalytics();
          com.meldelix.wfframework.ServiceLocator.getSessionModel().submitMove(pendingGameId, GameSource.USER_NAME, mergeCallback);
        }
      }
    } else if (hasPendingResult) {
      hasPendingResult = false;
      ServiceLocator.getNetworking().handleActivityResult(requestCode, resultCode, resultIntent);
    }
  }

  /**
   * The fields are stored before the dialog and the refresh start, so refreshCallback finds them
   * when the refresh returns; null title and message just show the dialog and hide it again.
   */
  private void showPending(GameListItemType pending, String title, String message) {
    this.pendingState = pending;
    this.pendingMessage = message;
    this.pendingTitle = title;
    showDialog(pendingState.ordinal());
    com.meldelix.wfframework.ServiceLocator.getPlayerModel().refresh(refreshCallback);
  }

  protected void onCreateComplete() {
    // Do nothing
  }

  @Override
  public final void onExtraOptionSelected() {
    showDialog(GameListItemType.CreateGame.ordinal());
    ServiceLocator.getAnalytics();
    com.meldelix.wfframework.ServiceLocator.getSessionModel().createGame(GameSource.RANDOM, randomGameCallback);

    ServiceLocator.getLedger().playSound(904);
  }

  @Override
  public final void onFacebookSelected() {
    if (FileUtils2.isNetworkAvailable(getSafeContext())) {
      if (ServiceLocator.getNetworking().isConnected()) {
        if (getPresenter() != null) {
          getPresenter().openInviteFriends();
        }
      } else {
        ServiceLocator.getAnalytics().countEvent("flows", "fb_connect", "create_game_screen", "login_started", null, "1", null);
        if (getPresenter() != null) {
          getPresenter().attachFragmentWithCallback(CreateGamesFragment.this, fbConnectListener);
        }
      }
    } else {
      showDialog(GameListItemType.NoNetwork.ordinal());
    }

    ServiceLocator.getLedger().playSound(906);
  }

  @Override
  public final void onUsernameSelected() {
    if (getPresenter() != null) {
      getPresenter().detachFragment(CreateGamesFragment.this);
      ServiceLocator.getLedger().playSound(907);
    }
  }

  @Override
  public final void onContactListSelected() {
    if (getPresenter() != null) {
      getPresenter().onPause2();
      ServiceLocator.getLedger().playSound(905);
    }
  }

  @Override
  public final void onPassAndPlaySelected() {
    showDialog(GameListItemType.CreateGame.ordinal());
    ServiceLocator.getAnalytics();
    com.meldelix.wfframework.ServiceLocator.getSessionModel().fetchNewGames(inviteCallback);
  }

  @Override
  public final void onRandomOpponentSelected() {
    if (0L == 0L) {
      onExtraOptionSelected();
    }
  }

  @Override
  protected final void fetchGame(long gameId) {
    com.meldelix.wfframework.ServiceLocator.getSessionModel().loadGameModel(gameId, userCallback);
  }

  @Override
  public boolean isLoggedIn() {
    return true;
  }

  private void showError(String title, String message) {
    // The title and message are stored first because createDialog reads them when it builds the
    // Error dialog.
    this.errorTitle2 = title;
    this.errorMessage2 = message;
    shouldSkipError();
    showDialog(GameListItemType.Error.ordinal());
  }

  protected boolean shouldSkipError() {
    return false;
  }

  /**
   * Only records the request; it runs at the next onResume or onRefreshData.
   */
  public final void setPendingGame(int requestCode, long gameId) {
    this.hasPendingGame = true;
    this.pendingRequestCode = requestCode;
    this.pendingGameId = gameId;
  }

  protected final void notifyGameCreated() {
    if (getPresenter() != null) {
      getPresenter().onResume2();
    }
  }

  /**
   * Only records the result; processPendingActions later passes it to the networking layer's
   * handleActivityResult.
   */
  public final void setActivityResult(int requestCode, int resultCode, Intent data) {
    this.hasPendingResult = true;
    this.resultCode = resultCode;
    this.requestCode = requestCode;
    this.resultIntent = data;
  }

  @Override
  public boolean isTosAccepted() {
    return currentGame != null;
  }

  @Override
  public final UserProfile getCurrentUser() {
    return currentGame;
  }

  @Override
  public final int getGameCount() {
    if (friendCount != null) {
      return friendCount;
    } else {
      if (friendCountLoader == null) {
        friendCountLoader = new BackgroundTask<Integer>() {

          @Override
          protected final void onResult(Integer result) {
            friendCount = result;
            friendCountLoader = null;
            gamesView.refreshOptions();
          }

          @Override
          protected final Integer doInBackground() {
            int count = 0;
            // Counts friends whose id is found in the config store; with no networking user the
            // count is 0.
            if (ServiceLocator.getNetworking().getUser() != null) {
              List<FacebookFriend> friends = ServiceLocator.getNetworking().getUser().getFriends();
              for (int i = 0; i < friends.size(); i++) {
                FacebookFriend friend = friends.get(i);
                if (com.meldelix.wfframework.ServiceLocator.getConfigStore().findUser(friend.getId()) != null) {
                  count++;
                }
              }
            }
            return count;
          }

        };
        friendCountLoader.start();
      }
      return 0;
    }
  }

  @Override
  public boolean isNotificationsEnabled() {
    return false;
  }

  @Override
  public boolean isCreateGameEnabled() {
    return false;
  }

  @Override
  public List<GameSummary> getFriends() {
    return null;
  }

  @Override
  public int getMaxGames() {
    return 0;
  }

  @Override
  public void onFacebookFriendSelected(CreateGamesView view) {
    this.showDialog(GameListItemType.SuggestedFriend.ordinal());
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Bitmaps held by the games view are recycled after the superclass teardown.
    BitmapUtils.recycleViews(gamesView);
  }

}
