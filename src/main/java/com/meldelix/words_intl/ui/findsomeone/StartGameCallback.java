/*
 * Finishes the create-game flow once the game model loads. On success it opens the game, closes
 * the progress dialog and finishes the host with success. On failure it shows the cause as a short
 * toast, closes the dialog and leaves the screen open.
 */
package com.meldelix.words_intl.ui.findsomeone;

import android.widget.Toast;

import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.ErrorCode;
import com.meldelix.wfframework.appmodel.GameModel;

final class StartGameCallback implements Callback<GameModel> {
  final FindSomeoneFragment fragment;

  StartGameCallback(FindSomeoneFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onSuccess(GameModel gameModel) {
    if (fragment.getFindSomeoneHost() != null) {
      fragment.getFindSomeoneHost().openGame();
    }
    fragment.dismissDialog(FindSomeoneStep.CreateGame.ordinal());
    fragment.finishHost(true);
  }

  @Override
  public final void onError(ErrorCode errorCode, String cause) {
    Toast.makeText(fragment.getSafeContext(), cause, Toast.LENGTH_SHORT).show();
    fragment.dismissDialog(FindSomeoneStep.CreateGame.ordinal());
  }
}
