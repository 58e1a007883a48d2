package com.meldelix.toybox.payments;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handles messages for {@link BillingService}
 */
final class BillingHandler extends Handler
{
    final BillingService service;

    /**
     * @param service the service that handles the intents
     * @param looper the looper of the billing thread
     */
    public BillingHandler(BillingService service, Looper looper)
    {
        super(looper);
        this.service = service;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void handleMessage(Message msg) {
        // Messages from onStartCommand always hold an intent; anything else just stops the service
        // for the start id in arg2.
        if (msg.obj instanceof Intent) {
            // arg2 carries the start id set in onStartCommand.
            service.handleIntent((Intent)msg.obj, msg.arg2);
        } else {
            service.stopSelf(msg.arg2);
        }
    }
}
