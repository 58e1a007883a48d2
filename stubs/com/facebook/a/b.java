/*
 * Stand-in for the Facebook SDK's request listener, known in this tree only by its obfuscated name
 * com.facebook.a.b. Written from the calls in toybox/facebook and toybox/facebook2 (members as they
 * call them), not from the SDK: one answer callback and four failure callbacks.
 */
package com.facebook.a;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public interface b {
    /** The raw answer text of a request, with the state object the caller passed in. */
    void a(String response, Object state);

    void a(IOException e);

    void a(FileNotFoundException e);

    void a(MalformedURLException e);

    void a(j e);
}
