/*
 * Keeps the phone login submit button enabled only while the watched input holds text that is not
 * all whitespace.
 */
package com.meldelix.words_intl.ui.login;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

final class PhoneTextWatcher implements TextWatcher {
    final UserLoginViewPhone view;
    private EditText input;
    private Button submitButton;

    public PhoneTextWatcher(UserLoginViewPhone view, EditText input, Button submitButton) {
        this.view = view;
        this.input = input;
        this.submitButton = submitButton;
    }

    public final void onTextChanged(CharSequence sequence, int n, int n2, int n3) {
        // Reads the field itself and trims it rather than using the callback arguments, so an
        // entry of only spaces such as "  " leaves the button disabled.
        boolean bl = this.input.getText().toString().trim().length() != 0;
        this.submitButton.setEnabled(bl);
    }

    public final void beforeTextChanged(CharSequence charSequence, int n, int n2, int n3) {
    }

    public final void afterTextChanged(Editable s) {
    }
}
