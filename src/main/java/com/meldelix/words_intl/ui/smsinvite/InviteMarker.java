package com.meldelix.words_intl.ui.smsinvite;

/**
 * Has no members, so implementing it changes only instanceof checks.
 */
public interface InviteMarker {
    // This interface serves as a marker
}
