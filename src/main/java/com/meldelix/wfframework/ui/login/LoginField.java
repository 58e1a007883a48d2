/*
 * Names the two login form fields: email and password.
 */
package com.meldelix.wfframework.ui.login;

public enum LoginField {
    UserEmail,
    UserPassword
}
