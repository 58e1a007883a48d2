/*
 * Tablet login activity that, after login completes, first asks for a language when none is set.
 * Otherwise it returns RESULT_OK (-1), releases the preferences and finishes.
 */
package com.meldelix.words_intl.ui.login;

import android.util.Log;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.wfframework.WFApplication;
import com.meldelix.wfframework.ui.login.BaseLoginFragment;
import com.meldelix.words_intl.ui.settings.WordsLanguageSelectorDialogFragment;

public class WordsUserLoginActivityTablet extends WordsUserLoginActivity {
    @Override
    public final void onLoginComplete(BaseLoginFragment loginFragment) {
        if (WFApplication.getInstance().getCurrentLanguage() == null) {
            Log.d("WordsUserLoginActivityTablet", "show WordsLanguageSelectorDialogFragment");
            // The activity stays open; the language dialog's selection then feeds the parent
            // class's confirm-and-reboot flow.
            WordsLanguageSelectorDialogFragment.newInstance().show(this.getSupportFragmentManager(), null);
        } else {
            this.setResult(-1);
            ServiceLocator.getPreferences().release();
            this.finish();
        }

    }
}
