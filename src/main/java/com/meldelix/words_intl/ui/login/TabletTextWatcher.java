/*
 * Enables or disables one view of the tablet login screen according to whether the watched text is
 * non-empty.
 */
package com.meldelix.words_intl.ui.login;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class TabletTextWatcher implements TextWatcher {
    final UserLoginViewTablet view;
    View inputView;

    public TabletTextWatcher(UserLoginViewTablet view, View inputView) {
        this.view = view;
        this.inputView = inputView;
    }

    public final void onTextChanged(final CharSequence sequence, final int n, final int n2, final int n3) {
        // The change runs from the view's message queue after this callback returns. An entry of
        // only spaces counts as non-empty here, unlike in the phone watcher.
        this.inputView.post(new Runnable() {
            public final void run() {
                TabletTextWatcher.this.inputView.setEnabled(sequence.length() > 0);
            }
        });
    }

    public final void beforeTextChanged(CharSequence charSequence, int n, int n2, int n3) {
    }

    public final void afterTextChanged(Editable s) {
    }
}
