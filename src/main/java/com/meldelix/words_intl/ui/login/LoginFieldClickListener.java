/*
 * Click handler for one input field of the tablet login view. It reads the field's text and passes
 * it, with the view's current pane, to the view's login callbacks. It does nothing when the view
 * has no listener or the field id finds no view, and it expects the found view to be an EditText.
 */
package com.meldelix.words_intl.ui.login;

import android.view.View;
import android.widget.EditText;

final class LoginFieldClickListener implements View.OnClickListener {
    final UserLoginViewTablet view;
    private int fieldId;

    public LoginFieldClickListener(UserLoginViewTablet view, int fieldId) {
        this.view = view;
        this.fieldId = fieldId;
    }

    public final void onClick(View v) {
        if (this.view.getListener() != null) {
            View cast = this.view.findViewById(fieldId);
            if (cast != null) {
                final LoginCallbacks listener = this.view.getListener();
                final UserLoginViewTablet view = this.view;
                final EditText editText = (EditText) cast;
                listener.showInteractableWithText(this.view.getCurrentPane(), editText.getText().toString());
            }
        }
    }
}
