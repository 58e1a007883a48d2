/*
 * Records the outcome of checking signed purchase data: whether the whole message verified, which
 * order ids were signed, and extra data per order. PurchaseSecurity.verifyPurchase rejects the
 * message when unverified and skips PURCHASED orders that are not signed.
 */
package com.meldelix.toybox.payments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The {@link SignatureVerifier} tracks the orders that have been processed
 * and holds the verification information for each order.
 */
public final class SignatureVerifier {
    protected boolean verified = false;
    protected List<String> signedOrderIds;
    protected Map<String, Object> extras;
    
    public final void markVerified() {
        verified = true;
    }
    
    public final boolean isVerified() {
        return verified;
    }
    
    public final void addOrder(String orderId, boolean signed) {
        if (signed) {
            if (signedOrderIds == null) {
                signedOrderIds = new ArrayList<String>();
            }
            // Duplicates are kept; lookups only test whether the id is present.
            signedOrderIds.add(orderId);
        }
        if (extras == null) {
            extras = new HashMap<String, Object>();
        }
        // Every added order, signed or not, maps to null here, so getExtra returns null for it.
        extras.put(orderId, null);
    }
    
    public final boolean isOrderSigned(String orderId) {
        // False when no signed order was ever added.
        return signedOrderIds == null ? false : signedOrderIds.contains(orderId);
    }
    
    public final Object getExtra(String orderId) {
        return extras == null ? null : extras.get(orderId);
    }
}
