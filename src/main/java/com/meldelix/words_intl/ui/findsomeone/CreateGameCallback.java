/*
 * Receives the result of the create-game request sent from the fragment's start prompt. On success
 * it shows the creating-game progress dialog and loads the new game's model, passing the
 * fragment's startGameCallback to carry the flow on. On failure it closes the progress dialog and
 * shows the error dialog.
 */
package com.meldelix.words_intl.ui.findsomeone;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.ErrorCode;
import com.meldelix.wfframework.model.Game;
import com.meldelix.words_intl.R;

final class CreateGameCallback implements Callback<Game> {
  final FindSomeoneFragment fragment;

  CreateGameCallback(FindSomeoneFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onSuccess(Game game) {
    fragment.showDialog(FindSomeoneStep.CreateGame.ordinal());
    com.meldelix.wfframework.ServiceLocator.getSessionModel().loadGameModel(game.getId(), fragment.startGameCallback);
  }

  @Override
  public final void onError(ErrorCode errorCode, String cause) {
    fragment.dismissDialog(FindSomeoneStep.CreateGame.ordinal());
    // The error dialog reads errorTitle and errorMessage when it is built, so both are set before
    // showDialog. A missing user gets fixed local strings; other codes show the server's cause
    // under a generic title.
    if (errorCode == ErrorCode.UserNotFound) {
      fragment.errorTitle = fragment.getStringResource(R.string.txt_create_games_user_not_found);
      fragment.errorMessage =
          fragment.getStringResource(R.string.txt_create_games_user_not_found_desc);
      fragment.showDialog(FindSomeoneStep.Error.ordinal());
    } else if (errorCode == ErrorCode.TooManyGames) {
      ServiceLocator.getAnalytics();
      fragment.errorTitle = fragment.getStringResource(R.string.txt_oops);
      fragment.errorMessage = cause;
      fragment.showDialog(FindSomeoneStep.Error.ordinal());
    } else {
      fragment.errorTitle = fragment.getStringResource(R.string.txt_oops);
      fragment.errorMessage = cause;
      fragment.showDialog(FindSomeoneStep.Error.ordinal());
    }
  }
}
