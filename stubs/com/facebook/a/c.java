/*
 * Stand-in for the Facebook SDK's dialog error, known in this tree only by its obfuscated name
 * com.facebook.a.c. Written from its callers: a dialog listener receives it when a dialog fails.
 */
package com.facebook.a;

public class c extends Exception {
    public c(String message) {
        super(message);
    }
}
