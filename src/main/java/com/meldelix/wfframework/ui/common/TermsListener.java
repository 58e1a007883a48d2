/*
 * TermsOfServiceView fires these when the page errors or the accept button is clicked.
 */
package com.meldelix.wfframework.ui.common;

public interface TermsListener {
    void onLoadFailed();
    void onAccepted();
}
