/*
 * Holds one deauthorization reason: UserDeauthorized.
 */
package com.meldelix.wfframework.ui.login;

public enum DeauthorizedReason {
    UserDeauthorized
}
