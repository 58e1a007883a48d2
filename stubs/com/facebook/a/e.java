/*
 * Stand-in for the Facebook SDK's dialog listener, known in this tree only by its obfuscated name
 * com.facebook.a.e. Written from toybox/facebook2/FacebookAuthListener, which implements it.
 */
package com.facebook.a;

import android.os.Bundle;

public interface e {
    /** The dialog (or sign-in) finished; values holds its result. */
    void a(Bundle values);

    void a(j error);

    void a(c error);

    /** The user cancelled. */
    void a();
}
