package com.meldelix.toybox.payments;

import android.app.PendingIntent;
import android.content.Intent;

/**
 * A singleton object that provides a registration point for the
 * {@link IntentSenderStarter} holders. At most one {@link IntentSenderStarter} can be
 * registered at any time.
 */
public class BillingRegistry
{
    /**
     * An {@link IntentSenderStarter} reference, which is initialized in
     * {@link #setHandler(IntentSenderStarter)} and cleared in
     * {@link #clearHandler(IntentSenderStarter)}.
     */
    private static IntentSenderStarter handler;

    /**
     * Registers a {@link IntentSenderStarter} with this object. The
     * {@link IntentSenderStarter} will receive notifications and then forward them to the application.
     * 
     * @param handler the {@link IntentSenderStarter} to register
     */
    public static synchronized void setHandler(IntentSenderStarter handler) {
        // Replaces any earlier handler; only one is held at a time.
        BillingRegistry.handler = handler;
    }

    /**
     * Unregisters a {@link IntentSenderStarter} from this object if it is the registered one.
     * 
     * @param handler The {@link IntentSenderStarter} to unregister
     */
    public static synchronized void clearHandler(IntentSenderStarter handler) {
        // Identity check, so a stale handler unregistering itself cannot remove a newer one.
        if (BillingRegistry.handler == handler) {
            BillingRegistry.handler = null;
        }
    }

    /**
     * Notifies the registered {@link IntentSenderStarter} that the check for billing
     * support completed.
     */
    public static void notifyBillingSupported() {
        // Without a registered handler the notification is dropped, not queued.
        if (handler != null) {
            handler.onBillingSupported();
        }
    }

    /**
     * Forwards the {@link PendingIntent} to the registered {@link IntentSenderStarter}
     * to be started.
     * 
     * @param pendingIntent {@link PendingIntent} to start
     * @param intent Intent used to fill in the {@link PendingIntent}
     */
    public static void startIntentSender(PendingIntent pendingIntent, Intent intent) {
        if (handler != null) {
            // Without a handler the pending intent is never started.
            handler.startIntent(pendingIntent, intent);
        }
    }

    /**
     * Sends a purchase update to the registered {@link IntentSenderStarter}.
     * @param state purchase state of the order
     * @param productId product id of the order
     * @param orderId order id
     * @param purchaseTime time of the purchase
     * @param developerPayload developer payload of the order
     * @param verificationInfo verification data of the order
     */
    public static synchronized void postPurchaseUpdate(PurchaseState state, String productId, String orderId,
            long purchaseTime, String developerPayload, Object verificationInfo)
    {
        // Called from the billing thread; postResult moves the callback onto the handler's own
        // thread. Dropped when no handler is registered.
        if (handler != null) {
            handler.postResult(state, productId, orderId, purchaseTime, developerPayload, verificationInfo);
        }
    }

    /**
     * Notifies the registered {@link IntentSenderStarter} that a {@link BillingRequest} containing
     * a request to restore previously purchased products completed its execution. Note: this is
     * different from {@link #postPurchaseUpdate} which informs the application that a single
     * product has been purchased. This method tells the app that all previously purchased products
     * have been restored.
     */
    public static void notifyRestoreResponse()
    {
        // Dropped without a handler, like the other notifications.
        if (handler != null) {
            handler.onRestoreResponse();
        }
    }
}
