/*
 * A dialog registrar that is told when contacts finish loading and when an invite run finishes.
 */
package com.meldelix.words_intl.ui.smsinvite;

import com.meldelix.wfframework.ui.base.DialogRegistrar;

public interface InviteViewCallbacks extends DialogRegistrar {
    void onContactsLoaded();

    void onInviteFinished();
}
