/*
 * Phone login activity whose help button opens the help activity that the registry provides.
 */
package com.meldelix.words_intl.ui.login;

import android.content.Intent;

import com.meldelix.wfframework.ActivityRegistry;

public class WordsUserLoginActivityPhone extends WordsUserLoginActivity {
    @Override
    public final void onHelpClicked() {
        this.startActivity(new Intent(this, ActivityRegistry.getInstance().getHelpActivity()));
    }
}
