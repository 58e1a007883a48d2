package com.meldelix.toybox.facebook2;

import android.content.Context;
import android.os.Bundle;

import com.facebook.a.j;
import com.meldelix.toybox.ServiceLocator;

/**
 * Both error callbacks are final and end in onFinished(), so subclasses react to completion by
 * overriding onFinished() instead.
 */
public class FacebookAuthListener implements com.facebook.a.e {
    private Context context;

    /**
     * Default constructor.
     */
    public FacebookAuthListener() {
        // No implementation.
    }

    /**
     * Constructor.
     *
     * @param  context  The calling context.
     */
    public FacebookAuthListener(Context context) {
        this.context = context;
    }

    /**
     * Called with the result values.
     *
     * @param  values  The returned values.
     */
    @Override
    public void a(Bundle values) {
        // No implementation.
    }

    /**
     * Called when Facebook returns an error.
     *
     * @param  error  The Facebook error instance.
     */
    @Override
    public final void a(j error) {
        String str = "onFacebookError: %s";
        Object[] args = new Object[] { error };

        String.format(str, args);

        onFinished();
    }

    /**
     * Called on a dialog error.
     *
     * @param  error  The Facebook dialog error instance.
     */
    @Override
    public final void a(com.facebook.a.c error) {
        String str = "onError: %s";
        Object[] args = new Object[] { error };

        String.format(str, args);

        onFinished();
    }

    /**
     * Notifies the Facebook service with the stored context, if any, then finishes.
     *
     * @see  #onFinished()
     */
    @Override
    public void a() {
        // A listener built with the default constructor has no context, so the service is skipped
        // but onFinished() still runs.
        if (context != null) {
            ServiceLocator.getNetworking().cleanup(context);
        }
        onFinished();
    }

    /**
     * Called after an error or after a(); does nothing by default.
     */
    public void onFinished() {
        // No implementation.
    }
}
