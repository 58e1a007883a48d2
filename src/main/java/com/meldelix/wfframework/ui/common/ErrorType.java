/*
 * TermsOfServiceFragment uses the ordinal of Error as its dialog id.
 */
package com.meldelix.wfframework.ui.common;

public enum ErrorType {
    Error,
}
