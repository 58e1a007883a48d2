/*
 * A game screen activity that slides in from the right on create and out to the right on finish.
 * It forwards dialog and game callbacks to its root WordsGameFragment. onActivityResult routes
 * results by request code: 2002 to setThemeChange with the selected theme id, 2003 to redrawBoard
 * on RESULT_OK, 2006 to onSelectUserOption, and any other code to the base class.
 */
package com.meldelix.words_intl.ui.game;

import android.content.Intent;
import android.os.Bundle;

import com.meldelix.wfframework.ui.game.WFGameActivity;
import com.meldelix.words_intl.R;
import com.meldelix.words_intl.ui.dialog.InviteDialogListener;
import com.meldelix.words_intl.ui.gameslist.NoTurnActivity;

public class WordsGameActivity extends WFGameActivity implements InviteDialogListener, WordsGameListener, GameEventListener {
    private boolean paused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.paused = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The cast runs before the request code is checked, so the root fragment must be a
        // WordsGameFragment here.
        WordsGameFragment game = (WordsGameFragment) getRootFragment();
        if (requestCode == 2002) {
            if (null == data) {
                // A null Intent still reports the result code, with a null theme id.
                game.setThemeChange(resultCode, null);
            } else {
                String themeId = data.getStringExtra(SelectedThemeKey.SelectedThemeId.name());
                game.setThemeChange(resultCode, themeId);
            }
        } else if (requestCode == 2003) {
           if (resultCode == RESULT_OK) {
                game.redrawBoard();
           }
           super.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 2006) {
            // Without an Intent, both values fall back to -1, the same default used when an extra
            // is missing.
            int selectedType = -1;
            long selectedId = -1;
            // Only this branch checks the fragment type. For any other fragment, the result is
            // dropped and the base class never sees it.
            if (super.getRootFragment() instanceof WordsGameFragment) {
                ((WordsGameFragment)super.getRootFragment()).onSelectUserOption(resultCode,
                        data != null ? (int) data.getIntExtra("SelectedType", -1) : selectedType,
                        data != null ? (long)data.getLongExtra("SelectedId", -1) : selectedId);
            }
            return;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
    }

    @Override
    public final void onLetterSelected(int themeId, int themePackageType, int themePackageId, String rewardedChallenge) {
        WordsGameFragment game = (WordsGameFragment) getRootFragment();
        game.setPendingMove(themeId, themePackageType, themePackageId, rewardedChallenge);
    }

    @Override
    public final void onLetterCancelled(int type, int itemType, int itemId) {
        WordsGameFragment game = (WordsGameFragment) getRootFragment();
        game.onItemChosen(type, itemType, itemId);
    }

    @Override
    public final void onAccept() {
        WordsGameFragment game = (WordsGameFragment)getRootFragment();
        game.handleAccept();
    }

    @Override
    public final void onDecline() {
        WordsGameFragment game = (WordsGameFragment)getRootFragment();
        game.sendInvite();
    }

    @Override
    public final void onNoTurnRequested() {
        NoTurnActivity.launch(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so that the reverse slide replaces the default exit animation.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

}
