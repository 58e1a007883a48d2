/*
 * Enum with one constant, URL, naming a web view argument.
 */
package com.meldelix.wfframework.ui.common;

public enum WebViewArgument {
    URL,
}
