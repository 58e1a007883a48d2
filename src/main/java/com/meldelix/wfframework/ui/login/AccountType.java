/*
 * Kinds of account a login ends in; getAccountTypeName turns each into an analytics label.
 */
package com.meldelix.wfframework.ui.login;

public enum AccountType {
    NewAccount,
    ExistingAccount,
    MergingAccount
}
