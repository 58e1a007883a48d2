/*
 * Hosts the find-someone screen. It creates the fragment as its root, slides in from the right on
 * open and back the other way on finish, reports success to its caller, and launches the game
 * screen once a game is ready.
 */
package com.meldelix.words_intl.ui.findsomeone;

import android.content.Intent;
import android.os.Bundle;

import com.meldelix.wfframework.ActivityRegistry;
import com.meldelix.wfframework.ui.base.DialogHostFragment;
import com.meldelix.wfframework.ui.base.RootActivity;
import com.meldelix.words_intl.R;
import com.meldelix.words_intl.WordsFragmentFactory;

public class FindSomeoneActivity extends RootActivity implements FindSomeoneHost {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    int layoutId = getLayoutId();
    setContentView(layoutId);
    ensureRootFragment();
    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
  }

  @Override
  protected final DialogHostFragment createRootFragment() {
    WordsFragmentFactory.getInstance();
    return WordsFragmentFactory.newFindSomeoneFragment();
  }

  /**
   * Only success sets RESULT_OK; otherwise the result stays at the platform default of cancelled.
   */
  @Override public final void finishWithResult(boolean success) {
    if (success) {
      setResult(RESULT_OK);
    }
    finish();
  }

  @Override public void finish() {
    super.finish();
    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
  }

  /**
   * StartGameCallback calls this and then finishes this activity with success, so the game screen
   * replaces it.
   */
  @Override
  public final void openGame() {
    ActivityRegistry registry = ActivityRegistry.getInstance();
    startActivity(new Intent(FindSomeoneActivity.this, registry.getGameActivity()));
  }
}
