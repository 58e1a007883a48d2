/*
 * Runs billing work on a background HandlerThread: onStartCommand wraps each start intent in a
 * Message, and BillingHandler hands it back to handleIntent on that thread, so intents are handled
 * one at a time in arrival order. Requests go through the static marketService binder; when it is
 * absent, BillingRequest.schedule binds and queues the request in pendingRequests, which
 * onServiceConnected drains. A sent request whose id is zero or more waits in sentRequests until a
 * RESPONSE_CODE intent with that id removes it. These static fields are shared with BillingRequest
 * and its subclasses.
 */
package com.meldelix.toybox.payments;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service that serializes all requests to the
 * {@link IMarketBillingService}.
 */
public class BillingService extends Service implements ServiceConnection
{
    /** The Market billing service interface */
    static IMarketBillingService marketService;

    /** The list of requests that are pending while we connect to the Market
     * Billing service */

    static LinkedList<BillingRequest> pendingRequests = new LinkedList<BillingRequest>();

    /** A list of requests that are sent to the Android Market but have not
     * received a response */
    static HashMap<Long, BillingRequest> sentRequests = new HashMap<Long, BillingRequest>();

    /**
     * Started in onCreate; its looper runs the BillingHandler, so everything handleIntent does
     * happens on this thread.
     */
    private static HandlerThread handlerThread;

    /**
     * Replaced on each onCreate; onStartCommand posts through it, so it relies on onCreate having
     * run first.
     */
    private static Handler handler;

    /**
     * Attaches the given context as the base context of this service.
     */
    public final void attachContext(
            Context context)
    {
        // Sets the ContextWrapper base context, to which this class's bindService, getPackageName
        // and getBaseContext calls delegate.
        attachBaseContext(context);
    }    
    
    /**
     * {@inheritDoc}
     */
    @Override
    public IBinder onBind(
        Intent intent)
    {
        // Returning null refuses binding, so work reaches this service only through start intents.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate() {
        handlerThread = new HandlerThread("BillingService", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        handler = new BillingHandler(this, handlerThread.getLooper());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy()
    {
        // Quitting the looper discards any messages still queued.
        handlerThread.quit();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int onStartCommand(
        Intent intent,
        int flags,
        int startId)
    {
        Message message = new Message();
        // A null intent, as in a START_STICKY restart, leaves obj null, so BillingHandler calls
        // stopSelf with this start id instead of handleIntent.
        message.obj = intent;
        message.arg1 = flags;
        message.arg2 = startId;
        handler.sendMessage(message);
        return Service.START_STICKY;
    }

    /**
     * Responds to an incoming request from the market
     * @param startId
     * @param intent The intent object to handle
     */
    public final void handleIntent(Intent intent, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.meldelix.toybox.billing.CONFIRM_NOTIFICATION".equals(action)) {
                confirmNotifications(startId, intent.getStringArrayExtra("notification_id"));
            } else if ("com.meldelix.toybox.billing.GET_PURCHASE_INFORMATION".equals(action)) {
                String notifyId = intent.getStringExtra("notification_id");
                // The single id is wrapped in an array; the purchase data comes back later as a
                // PURCHASE_STATE_CHANGED intent.
                new GetPurchaseInformationRequest(this, startId, new String[] {notifyId}).schedule();
            } else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
                String signedData = intent.getStringExtra("inapp_signed_data");
                String signature = intent.getStringExtra("inapp_signature");
                ArrayList<Purchase> purchases = null;
                ArrayList<String> notifyIds = new ArrayList<String>();
                try {
                    JSONObject jObject = new JSONObject(signedData);
                    JSONArray orders = jObject.optJSONArray("orders"); 
                    if (orders != null) {
                        int numOrders = orders.length();
                        for (int i = 0; i < numOrders; ++i) {
                            JSONObject order = orders.getJSONObject(i);
                            int purchaseState = order.getInt("purchaseState");
                            PurchaseState state = PurchaseState.fromCode(purchaseState);                            
                            // Orders in states other than PURCHASED have their notification ids
                            // gathered directly, without signature checks.
                            switch (state) {
                                case PURCHASED: {
                                    // one verification covers all orders and consumes the nonce
                                    if (purchases == null) {
                                        // If verification returns null, the next PURCHASED order
                                        // in the loop calls it again.
                                        purchases = PurchaseSecurity.verifyPurchase(getBaseContext(), signedData, signature, jObject);
                                    }
                                    break;
                                }
                                default: {
                                    if (order.has("notificationId")) {
                                        notifyIds.add(order.getString("notificationId"));
                                    }
                                    break;
                                }
                            }
                        }
                    }                    
                } catch (JSONException exception) {
                    // A malformed message is dropped whole: nothing is posted and no id, even one
                    // gathered before the error, is confirmed.
                    return;
                }
                if (purchases != null) {
                    // The verified list holds orders of every state, so an id gathered in the
                    // default branch can be added a second time here.
                    for (Purchase purchase : purchases) {
                        if (purchase.notificationId != null)
                            notifyIds.add(purchase.notificationId);
                        BillingRegistry.postPurchaseUpdate(purchase.state, purchase.productId, purchase.orderId,
                                purchase.purchaseTime, purchase.developerPayload, purchase.verificationInfo);
                    }
                }
                // Confirmation goes out only when at least one id was gathered, in one request
                // tagged with this start id.
                if (!notifyIds.isEmpty()) {
                    String[] notifyIdArray = new String[notifyIds.size()];
                    notifyIds.toArray(notifyIdArray);
                    confirmNotifications(startId, notifyIdArray);
                }
            } else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
                // The -1 default equals NO_REQUEST_ID, which sendRequest never stores, so a
                // missing id finds no request.
                long requestId = intent.getLongExtra("request_id", -1);
                // A missing response code is read as RESULT_ERROR.
                int responseCodeIndex = intent.getIntExtra("response_code",
                        ResponseCode.RESULT_ERROR.ordinal());
                ResponseCode responseCode = ResponseCode.fromCode(responseCodeIndex);
                BillingRequest request = sentRequests.get(requestId);
                if (request != null) {
                    request.onResponse();
                }
                // The entry is removed whether or not a request was found.
                sentRequests.remove(requestId);
            }
        }
    }

    /**
     * Binds to the MarketBillingService and returns true if the bind succeeded.
     */
    final boolean bindMarketService() {
        try {
            Intent intent = new Intent("com.android.vending.billing.MarketBillingService.BIND");
            // Service intents must name their package since Android 5.
            intent.setPackage("com.android.vending");
            // On success, onServiceConnected is called later with the binder; until then callers
            // keep requests queued.
            if (bindService(intent, this, BIND_AUTO_CREATE)) {
                return true;
            } else {
                Log.e("BillingService", "Could not bind to service.");
            }
        } catch (SecurityException e) {
            Log.e("BillingService", "Security exception: " + e);
        }
        // False on either failure makes BillingRequest.schedule report the request as not
        // scheduled.
        return false;
    }

    /**
     * Checks if in-app billing is supported.
     * @return true if supported; false otherwise
     */
    public final boolean checkBillingSupported() {
        // True means the request was sent or queued; the answer reaches the app through
        // BillingRegistry.notifyBillingSupported.
        return new CheckBillingSupportedRequest(this).schedule();
    }

    /**
     * Requests that the currently purchased items be restored.
     * @return true if the request has been successfully sent; false otherwise
     */
    public final boolean restoreTransactions(String nonce) {
        // True means sent or queued, not that the market has answered.
        return new RestoreTransactionsRequest(this, nonce).schedule();
    }

    private boolean confirmNotifications(int startId, String[] notifyIds) {
        // The start id travels with the request so onServiceConnected can stop the service after
        // sending it.
        return new ConfirmNotificationsRequest(this, startId, notifyIds).schedule();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onServiceConnected(
        ComponentName name, 
        IBinder service)
    {
        // Queued requests are sent in order; each is removed only after sendRequest succeeds, so a
        // failed one stays at the head for the next connection.
        marketService = IMarketBillingService.Stub.asInterface(service);
        // Highest start id among requests sent here; -1 means none, and requests built with -1
        // never raise it.
        int lastStartId = -1;
        while (true) {
            BillingRequest request = pendingRequests.peek();
            if (request == null) {
                if (lastStartId >= 0) {
                    // Example: sending requests with start ids -1, 3 and 5 leaves 5, so
                    // stopSelf(5) is called; the framework stops the service only if 5 is the
                    // latest start id.
                    stopSelf(lastStartId);
                }
                return;
            } else {
                if (request.sendRequest()) {
                    pendingRequests.remove();

                    int responseCode = request.getResponseCode();
                    if (lastStartId < responseCode) {
                        lastStartId = responseCode; 
                    }
                } else {
                    // we couldn't send the request for some reason. Let's
                    // rebind.
                    bindMarketService();
                    return;
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onServiceDisconnected(
        ComponentName name)
    {
        Log.w("BillingService", "Billing service disconnected");
        // With marketService null, the next schedule call binds again and queues its request.
        marketService = null;
    }

    /**
     * Unbinds from the MarketBillingService.
     */
    public final void unbindMarketService()
    {
        try {
            // unbindService throws IllegalArgumentException when this connection is not bound,
            // which is ignored here.
            unbindService(this);
        } catch (IllegalArgumentException e) {
            // not bound to the service
        }
    }
}
