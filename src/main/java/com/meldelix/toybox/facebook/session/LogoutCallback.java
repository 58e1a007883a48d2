package com.meldelix.toybox.facebook.session;

import com.meldelix.toybox.facebook2.DialogCallback;

/**
 * Reports the end of a Facebook logout: onSuccess when the session was dropped, onFailure when
 * the logout request failed. The same two outcomes as DialogCallback, so a DialogCallback can be
 * handed to the logout as well.
 */
public interface LogoutCallback extends DialogCallback {
}
