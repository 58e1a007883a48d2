package com.meldelix.words_intl.ui.login;

import android.widget.Toast;

import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.ErrorCode;
import com.meldelix.words_intl.R;
import com.meldelix.words_intl.upgrade.WordsFrameworkUpgrader;

public class WordsUserLoginFragment extends UserLoginFragmentPhone {
    public WordsUserLoginFragment() {
    }

    /**
     * Login is skipped whenever the framework upgrader reports a pending upgrade.
     */
    protected final boolean shouldSkipLogin() {
        return WordsFrameworkUpgrader.needsMigration(this.getSafeContext());
    }

    /**
     * Runs the framework upgrade. Both outcomes are posted to the phone's login view so the UI work runs on the
     * main thread. Each closes the upgrade dialog and then checks the connection; a failure shows
     * a short toast first.
     */
    public final synchronized void onLoginReady() {
        WordsFrameworkUpgrader.startUpgrade(this.getSafeContext(), new Callback() {
            public final void onSuccess(Object result) {
                WordsUserLoginFragment.this.loginView2.post(new Runnable() {
                    public final void run() {
                        WordsUserLoginFragment.this.onLoginCreated();
                        WordsUserLoginFragment.this.checkConnection();
                    }
                });
            }

            public final void onError(ErrorCode errorCode, String message) {
                WordsUserLoginFragment.this.loginView2.post(new Runnable() {
                    public final void run() {
                        WordsUserLoginFragment.this.onLoginCreated();
                        Toast.makeText(WordsUserLoginFragment.this.getSafeContext(), WordsUserLoginFragment.this.getStringResource(R.string.txt_failed_to_upgrade), Toast.LENGTH_SHORT).show();
                        WordsUserLoginFragment.this.checkConnection();
                    }
                });
            }
        });
    }
}
