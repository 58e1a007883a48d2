/*
 * Sends each of the four error callbacks, whatever their argument type, to handleFailure for
 * subclasses to override; the callback taking a String and an Object has an empty body.
 */
package com.meldelix.toybox.facebook2;

import com.facebook.a.j;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class FacebookRequestListener implements com.facebook.a.b {

    @Override
    public final void a(IOException error) {
        handleFailure();
    }

    @Override
    public final void a(j error) {
        handleFailure();
    }

    @Override
    public final void a(FileNotFoundException error) {
        handleFailure();
    }

    @Override
    public final void a(MalformedURLException error) {
        handleFailure();
    }

    /**
     * Called for every failed request; does nothing by default.
     */
    public void handleFailure() {
    }

    @Override
    public void a(String response, Object state) {

    }
}
