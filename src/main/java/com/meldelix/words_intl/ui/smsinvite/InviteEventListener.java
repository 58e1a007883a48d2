package com.meldelix.words_intl.ui.smsinvite;

/**
 * The SMS invite popup view's buttons: close and invite.
 */
public interface InviteEventListener {
    void onCloseButtonClicked();
    void onInviteButtonClicked();
}
