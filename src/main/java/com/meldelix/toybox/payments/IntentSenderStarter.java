package com.meldelix.toybox.payments;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;

import com.meldelix.toybox.ServiceLocator;

import java.lang.reflect.Method;

/**
 * Handler registered with the {@link BillingRegistry} that starts billing intents
 * and receives billing callbacks.
 */
public abstract class IntentSenderStarter
{
    /** 
     * Parameter types of Activity.startIntentSender, which is looked up by reflection.
     */
    private static final Class[] START_INTENT_SENDER_PARAMS = new Class[] {IntentSender.class, Intent.class, int.class, int.class, int.class};
    
    private final Activity activity;
    private final Handler handler;
    private Method startIntentSenderMethod;
    /**
     * Reused on every call; all five slots are overwritten in startIntent before invoke.
     */
    private Object[] intentArgs = new Object[5];
    
    /**
     * @param activity the activity that starts the intents
     * @param handler the handler that receives purchase updates
     */
    public IntentSenderStarter(Activity activity, Handler handler) {
        // The activity starts every billing intent while this object is registered.
        this.activity = activity;
        this.handler = handler;
        try {
            // Looked up by reflection so the class still loads on platforms whose Activity lacks
            // startIntentSender; then the PendingIntent.send fallback is used.
            startIntentSenderMethod = this.activity.getClass().getMethod("startIntentSender",
                    START_INTENT_SENDER_PARAMS);
        } catch (SecurityException e) {
            // Bail in case of security exception
            startIntentSenderMethod = null;
        } catch (NoSuchMethodException e) {
            // Method doesn't exist
            startIntentSenderMethod = null;
        }
    }

    final void startIntent(PendingIntent pendingIntent, Intent fillIntent) {
        // Try using the IntentSender version if compatible
        if (startIntentSenderMethod != null) {
            try {
                // Arguments: sender, fill-in intent, and 0 for flagsMask, flagsValues and
                // extraFlags.
                intentArgs[0] = pendingIntent.getIntentSender();
                intentArgs[1] = fillIntent;
                intentArgs[2] = Integer.valueOf(0);
                intentArgs[3] = Integer.valueOf(0);
                intentArgs[4] = Integer.valueOf(0);
                // Any failure, including an exception thrown by the target, is logged and no
                // callback follows.
                startIntentSenderMethod.invoke(activity, intentArgs);
            } catch (Exception e) {
            	ServiceLocator.getLogger().add("Couldn't start:" + e.getLocalizedMessage());
            }
        } else {
            try {
                // Fallback sends with result code 0 and the activity as context.
                pendingIntent.send(activity, 0, fillIntent);
            } catch (PendingIntent.CanceledException e) {
            	ServiceLocator.getLogger().add("Couldn't start:" + e.getLocalizedMessage());
            }
        }
    }
    
    /**
     * Posts a purchase update to the handler.
     * @param state purchase state of the order
     * @param productId product id of the order
     * @param orderId order id
     * @param purchaseTime time of the purchase
     * @param developerPayload developer payload of the order
     * @param verificationInfo verification data of the order
     */
    final void postResult(final PurchaseState state, final String productId, final String orderId,
            final long purchaseTime, final String developerPayload, final Object verificationInfo)
    {
        // The callback runs on the handler's thread, so the billing thread never calls the
        // subclass directly.
        handler.post(new Runnable() {
            public void run() {
                onPurchaseUpdate();
            }
        });
    }
    
    /**
     * Called after the check whether in-app billing is supported.
     */
    public abstract void onBillingSupported();
    
    /**
     * Called after a request to start a purchase is made.
     */
    public abstract void onPurchaseUpdate();
    
    /**
     * Called after a request to restore purchases.
     */
    public abstract void onRestoreResponse();
}
