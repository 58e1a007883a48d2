package com.meldelix.toybox.payments;

import android.content.Context;

import com.meldelix.toybox.ServiceLocator;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Security-related methods: nonce bookkeeping and verification of signed
 * purchase data.
 */
public class PurchaseSecurity {
    private static final String TAG = PurchaseSecurity.class.getName();

    /**
     * SecureRandom keeps nonces hard to predict.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /** The set of nonces that have been generated but not yet validated. */
    private static HashSet<Long> sKnownNonces = new HashSet<Long>();
    
    /**
     * A {@link VerifierFactory} that can produce {@link SignatureVerifier}
     * instances.
     */
    private static VerifierFactory sVerifierFactory;

    /**
     * Generates a nonce (a random number used once). We remember it
     * so that we can validate it later with the signature in the
     * response to a purchase request.
     * @return the generated nonce
     */
    public static long generateNonce() {
        long nonce = RANDOM.nextLong();
        // Remembered until a verified reply or removeNonce removes it; a repeated value collapses
        // into one entry.
        sKnownNonces.add(nonce);
        return nonce;
    }

    /**
     * @param nonce the nonce to forget
     */
    public static void removeNonce(long nonce) {
        // Removing an unknown nonce does nothing.
        sKnownNonces.remove(nonce);
    }

    /**
     * @param ofactory the factory used to create verifiers
     */
    public static void setVerifierFactory(VerifierFactory ofactory) {
       // Until a factory is set, verifyPurchase returns null for every purchase.
       sVerifierFactory = ofactory;
    }

    /**
     * Verifies that the response from the server matches the data we sent.
     * @param context Android {@link Context}
     * @param signedData the signed data received as part of the response
     * @param signature the signature received with the signed data
     * @return a Purchase for each accepted order in the response, or null
     */
    public static ArrayList<Purchase> verifyPurchase(Context context, String signedData, String signature, JSONObject purchaseData) {
        // Null means nothing accepted; the caller then posts nothing and confirms no purchased
        // orders.
        if (sVerifierFactory == null || signedData == null) {
            return null;
        }
        
        // Get the nonce and order count from the signed data.
        long nonce = purchaseData.optLong("nonce");
        JSONArray orders = purchaseData.optJSONArray("orders");
        // A missing orders array counts as zero orders.
        int numOrders = orders != null ? orders.length() : 0;
        
        SignatureVerifier verifier = sVerifierFactory.createVerifier(context, signedData, signature);
        // The signature is checked before the nonce, so a bad signature never consumes a nonce.
        if (!verifier.isVerified()) {
            ServiceLocator.getLogger().add("Billing validation failed - signature does not match data");
            return null;
        }

        // Rejects replies whose nonce is unknown or already used; a missing nonce reads as 0
        // through optLong.
        if (!sKnownNonces.contains(nonce))
            return null;
        
        if (orders == null) {
            return null;
        }
        ArrayList<Purchase> purchases = new ArrayList<Purchase>();
        for (int i = 0; i < numOrders; i++) {
            try {
                JSONObject order = orders.getJSONObject(i);
                PurchaseState state = PurchaseState.fromCode(order.getInt("purchaseState"));
                String productId = order.getString("productId");
                long purchaseTime = order.getLong("purchaseTime");
                // A missing orderId becomes the empty string, which is then the key for the signed
                // check and the extra.
                String orderId = order.optString("orderId", "");
                String notificationId = null;
                if (order.has("notificationId")) {
                    notificationId = order.getString("notificationId");
                }
                // Null when the order has no developer payload.
                String developerPayload = order.optString("developerPayload", null);
                
                // If the purchase state is PURCHASED, make sure it has been
                // signed correctly.
                if (state == PurchaseState.PURCHASED && !verifier.isOrderSigned(orderId)) {
                    // Purchased orders the verifier did not mark as signed are left out; other
                    // states pass through.
                    continue;
                }
                
                purchases.add(new Purchase(state, notificationId, productId, orderId, purchaseTime, developerPayload, verifier.getExtra(orderId)));
            } catch (JSONException exception) {
                // One malformed order rejects the whole batch and keeps the nonce.
                return null;
            }
        }
        
        // The nonce is spent only after every order parsed, so a second delivery of the same data
        // is rejected.
        removeNonce(nonce);
        return purchases;
    }
}
