/*
 * Runs the new-game dialogs. configure either creates a random game at once under a progress
 * dialog or first asks for confirmation, depending on the summary's coin value. The confirm
 * dialog's negative button submits a move with LONELY_UX, and its positive button only records the
 * choice. Success on the creation or join path leads to fetchGame, which loads the game model and
 * closes the progress dialog. Each outcome is counted in analytics under keys indexed by
 * flowIndex. Errors store their title and message in fields that createDialog reads when it builds
 * the error dialog.
 */
package com.meldelix.wfframework.ui.gameslist;

import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.UxKeys;
import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.ErrorCode;
import com.meldelix.wfframework.appmodel.GameModel;
import com.meldelix.wfframework.model.Game;
import com.meldelix.wfframework.model.GameSource;
import com.meldelix.wfframework.model.GameSummary;
import com.meldelix.wfframework.ui.base.AlertDialogListener;
import com.meldelix.wfframework.ui.base.DialogHostFragment;
import com.meldelix.wfframework.ui.general.UiHelper;

/**
 * The dialog fragment for the new game flow: confirmation, progress while the game is created or joined, and errors.
 */
public class WFNewGameDialogsFragment extends DialogHostFragment implements AlertDialogListener {

  private String sourceFlow;

  GameSummary newGameData;

	int flowIndex;
	String errorTitle;
	String errorMessage;

	/**
	 * flowIndex must be a valid index into UxKeys.lonelyUxKeys and UxKeys.randomLonelyUxKeys,
	 * because every analytics call indexes them with it.
	 */
	public final void configure(final GameSummary newGameData, final String sourceFlow, int flowIndex) {
		this.newGameData = newGameData;
    this.sourceFlow = sourceFlow;
		this.flowIndex = flowIndex;

		// A negative coin starts random creation straight away; a coin of -1 creates a game, while
		// 0 or more shows the confirmation first.
		if (this.newGameData.getCoin() < 0) {
			showDialog(DialogType.CreateGame.getCode());
			ServiceLocator.getSessionModel().createGame(GameSource.RANDOM, createGameListener);
			com.meldelix.toybox.ServiceLocator.getLedger().playSound(904);
			} else {
				showDialog(DialogType.ConfirmNewGame.getCode());
			}
	}

  /**
   * The id is the one passed to showDialog. The confirm message needs newGameData set, and the
   * error dialog needs errorTitle and errorMessage assigned before showDialog(Error).
   */
  @Override
  public DialogFragment createDialog(int id) {
		DialogFragment fragment;

			if (id == DialogType.CreateGame.getCode()) {
				fragment = UiHelper.showProgressDialog(id,
            getStringResource(StringIds.creating_game));
			} else if (id == DialogType.ConfirmNewGame.getCode()) {
        String message = String.format(getStringResource(StringIds.confirm_new_game_message),
						this.newGameData.getDisplayName());
				
				fragment = UiHelper.showAlertDialog(
						id,
            getStringResource(StringIds.confirm_new_game_title),
						message,
            true,
            getStringResource(StringIds.no_thanks),
            getStringResource(StringIds.confirm_yes));
      } else if (id == DialogType.Error.getCode()) {
        fragment = UiHelper.showAlertDialog(id, errorTitle, errorMessage, false);
      } else {
        fragment = super.createDialog(id);
      }

    return fragment;
  }

	@Override
	public void onNegativeClick(int id) {
		// The negative button records "yes" and then submits the summary's coin value through the
		// join listener.
		if (id == DialogType.ConfirmNewGame.getCode()) {
			com.meldelix.toybox.ServiceLocator.getAnalytics().countEvent("flows",
          this.sourceFlow,
					UxKeys.lonelyUxKeys[this.flowIndex],
          "dialog",
          "yes",
          "1",
					null);

			showDialog(DialogType.CreateGame.getCode());
      ServiceLocator.getSessionModel().submitMove(newGameData.getCoin(), GameSource.LONELY_UX, joinGameListener);
		}
	}

	@Override
	public void onPositiveClick(int id) {
		// The positive button only records "no_thanks"; no game request is made.
		if (id == DialogType.ConfirmNewGame.getCode()) {
			com.meldelix.toybox.ServiceLocator.getAnalytics().countEvent("flows",
					this.sourceFlow,
					UxKeys.lonelyUxKeys[this.flowIndex],
          "dialog",
          "no_thanks",
          "1",
					null);
		}
	}

  private final Callback<Game> createGameListener = new Callback<Game>() {

    @Override
		public final void onSuccess(Game game) {
			// A created game without an opponent just closes the progress dialog, with no
			// analytics and no fetch.
			if (!game.hasOpponent()) {
				dismissDialog(DialogType.CreateGame.getCode());
			} else {

				com.meldelix.toybox.ServiceLocator.getAnalytics().countEvent("game_creation",
						UxKeys.randomLonelyUxKeys[flowIndex],
            "succeeded",
            null,
						null,
            "1",
            null);


				dismissDialog(DialogType.CreateGame.getCode());
				fetchGame(game.getId());
			}
    }

    @Override
		public final void onError(ErrorCode errorCode, String error) {
			dismissDialog(DialogType.CreateGame.getCode());

			String label = null;
			// A level of 0 or more picks an analytics label from sortFieldNames, so level 2 gives
			// sortFieldNames[2]; a negative level leaves the label null.
			if (newGameData.getLevel() >= 0) {
				label = UxKeys.sortFieldNames[newGameData.getLevel()];
			}

			String reason = null;
      // Only the two too-many-games codes get their own reason; every other error code is reported
      // as "not_found".
      switch (errorCode) {
				case TooManyGames:
					reason = "too_many_games_current_user";
					break;

				case TooManyGamesInvite:
					reason = "too_many_games_opponent";
					break;

				default:
					reason = "not_found";
					break;
			}

			com.meldelix.toybox.ServiceLocator.getAnalytics().countEvent("game_creation",
					UxKeys.randomLonelyUxKeys[flowIndex],
          "failed",
          reason,
					label,
          "1",
          null);

			errorTitle = getStringResource(StringIds.create_game_error_title);
			// The error text from the callback becomes the dialog's message as-is.
			errorMessage = error;
    showDialog(DialogType.Error.getCode());
    }
  };

  private final Callback<Game> joinGameListener = new Callback<Game>() {

    @Override
		public final void onSuccess(Game game) {

			String label = null;
			if (newGameData.getLevel() >= 0) {
				label = UxKeys.sortFieldNames[newGameData.getLevel()];
			}

			com.meldelix.toybox.ServiceLocator.getAnalytics().countEvent("game_creation",
					UxKeys.randomLonelyUxKeys[flowIndex],
          "succeeded",
          null,
					label,
          "1",
          null);

			dismissDialog(DialogType.CreateGame.getCode());
			fetchGame(game.getId());
    }

    @Override
		public final void onError(ErrorCode errorCode, String error) {
			dismissDialog(DialogType.CreateGame.getCode());

			String label = null;
			if (newGameData.getLevel() >= 0) {
				label = UxKeys.sortFieldNames[newGameData.getLevel()];
			}

			String reason = null;
			switch(errorCode) {
				case TooManyGames:
					reason = "too_many_games_current_user";
					break;

				case TooManyGamesInvite:
					reason = "too_many_games_opponent";
					break;

				default:
					reason = "not_found";
					break;
			}

			com.meldelix.toybox.ServiceLocator.getAnalytics().countEvent("game_creation",
					UxKeys.randomLonelyUxKeys[flowIndex],
          "failed",
          reason,
					label,
          "1",
          null);

			errorTitle = getStringResource(StringIds.create_game_error_title);
			errorMessage = error;
    showDialog(DialogType.Error.getCode());
    }
  };

  /**
   * The loaded model is reported to fetchGameListener.
   */
  protected void fetchGame(long gameId) {

    ServiceLocator.getSessionModel().loadGameModel(gameId, fetchGameListener);
	}

  private final Callback<GameModel> fetchGameListener = new Callback<GameModel>() {

    @Override
    public final void onSuccess(GameModel gameModel) {

			// Success only closes the progress dialog; nothing here opens the loaded game.
			dismissDialog(DialogType.CreateGame.getCode());

    }

    @Override
    public final void onError(ErrorCode errorCode, String error) {

			dismissDialog(DialogType.CreateGame.getCode());
			// A load failure is shown as a short toast rather than the error dialog.
			Toast.makeText(getSafeContext(), error, Toast.LENGTH_SHORT).show();
    }
  };
}
