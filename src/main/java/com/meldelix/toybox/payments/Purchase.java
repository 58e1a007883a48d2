/*
 * Holds one order read from signed JSON by PurchaseSecurity.verifyPurchase; BillingService posts
 * each to BillingRegistry and confirms its notificationId.
 */
package com.meldelix.toybox.payments;

/**
 * Data of a single purchase.
 */
public final class Purchase {
    public PurchaseState state;
    /**
     * Null when the order had no notificationId, and then nothing is confirmed for it.
     */
    public String notificationId;
    public String productId;
    /**
     * Empty when the order had no orderId.
     */
    public String orderId;
    public long purchaseTime;
    public String developerPayload;
    public Object verificationInfo;

    public Purchase(PurchaseState state, String notificationId, String productId,
            String orderId, long purchaseTime, String developerPayload, Object verificationInfo) {
        this.state = state;
        this.notificationId = notificationId;
        this.productId = productId;
        this.orderId = orderId;
        this.purchaseTime = purchaseTime;
        this.developerPayload = developerPayload;
        this.verificationInfo = verificationInfo;
    }
}
