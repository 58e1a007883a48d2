package com.meldelix.words_intl.ui.gameslist;

import android.content.Intent;

import com.meldelix.wfframework.ActivityRegistry;
import com.meldelix.wfframework.ui.gameslist.CreateGamesActivity;

/**
 * The Words create-game screen, registered by WordsApplication; its fragment comes from WordsFragmentFactory.
 * On the phone the "find someone new" row opens the registry's find-someone activity.
 */
public class WordsCreateGamesActivity extends CreateGamesActivity implements ExtendedGamesListActions {

    @Override
    public final void showFindSomeone() {
        startActivity(new Intent(this, ActivityRegistry.getInstance().getFindSomeoneNewActivity()));
    }
}
