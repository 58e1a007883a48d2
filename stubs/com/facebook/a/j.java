/*
 * Stand-in for the Facebook SDK's error type, known in this tree only by its obfuscated name
 * com.facebook.a.j. Written from its callers: l.b throws it for an error answer, and request and
 * dialog listeners receive it.
 */
package com.facebook.a;

public class j extends Exception {
    private final String type;

    public j(String message, String type) {
        super(message);
        this.type = type;
    }

    @Override
    public String toString() {
        return type + ": " + getMessage();
    }
}
