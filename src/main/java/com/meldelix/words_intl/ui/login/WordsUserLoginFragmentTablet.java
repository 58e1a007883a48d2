/*
 * Tablet login fragment that runs the Words framework upgrade when login is ready, and reports
 * that login should be skipped whenever a migration is needed. Both upgrade outcomes are posted to
 * the fragment's view so the UI work runs on the main thread. Each outcome closes the Upgrading
 * dialog and retries auto-login, and a failure shows a short toast first.
 */
package com.meldelix.words_intl.ui.login;

import android.widget.Toast;

import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.ErrorCode;
import com.meldelix.words_intl.R;
import com.meldelix.words_intl.upgrade.WordsFrameworkUpgrader;

public class WordsUserLoginFragmentTablet extends UserLoginFragmentTablet {
    public WordsUserLoginFragmentTablet() {
    }

    protected final boolean shouldSkipLogin() {
        return WordsFrameworkUpgrader.needsMigration(this.getSafeContext());
    }

    /**
     * Synchronized on this fragment, so concurrent calls start their upgrades one after another.
     */
    public final synchronized void onLoginReady() {
        WordsFrameworkUpgrader.startUpgrade(this.getSafeContext(), new Callback() {
            public final void onSuccess(Object result) {
                WordsUserLoginFragmentTablet.this.getView().post(new Runnable() {
                    public final void run() {
                        WordsUserLoginFragmentTablet.this.onLoginCreated();
                        WordsUserLoginFragmentTablet.this.tryAutoLogin();
                    }
                });
            }

            public final void onError(ErrorCode errorCode, String message) {
                WordsUserLoginFragmentTablet.this.getView().post(new Runnable() {
                    public final void run() {
                        WordsUserLoginFragmentTablet.this.onLoginCreated();
                        Toast.makeText(WordsUserLoginFragmentTablet.this.getSafeContext(), WordsUserLoginFragmentTablet.this.getStringResource(R.string.txt_failed_to_upgrade), Toast.LENGTH_SHORT).show();
                        WordsUserLoginFragmentTablet.this.tryAutoLogin();
                    }
                });
            }
        });
    }
}
