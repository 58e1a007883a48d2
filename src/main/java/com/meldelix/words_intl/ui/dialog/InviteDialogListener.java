package com.meldelix.words_intl.ui.dialog;

/**
 * An invite dialog listener
 */
public interface InviteDialogListener {
    
    /**
     * On accepted
     */
    void onAccept();

    /**
     * On declined
     */
    void onDecline();
}
