package com.meldelix.toybox.utils;

import android.util.Patterns;

/** Checks the form of an e-mail address. */
public final class EmailValidator {

    private EmailValidator() {
    }

    /** False for null, empty or malformed addresses. */
    public static boolean isValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
