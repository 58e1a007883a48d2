package com.meldelix.toybox.payments;

/** Indicates the purchase state of an order
 *  0: Purchased
 *  1: Canceled
 *  2: Refunded
 */
public enum PurchaseState
{
    /**
     * The ordinal is the purchaseState code, so these constants must keep this order.
     */
    PURCHASED,
    CANCELED,
    REFUNDED;
    
    /**
     * Maps a purchase state code to its state; unknown codes map to CANCELED.
     */
    public static PurchaseState fromCode(int code)
    {
        PurchaseState[] PurStates = PurchaseState.values();
        // Out-of-range codes such as -1 or 3 are treated as CANCELED.
        if (code < 0 || code >= PurStates.length) {
            return CANCELED;
        } else {
            return PurStates[code];
        }
    }
}
