package com.meldelix.toybox.payments;

/**
 * Defines constants used by the In-App Billing system.
 */
public final class BillingConstants
{

    /**
     * Request id used when no valid request id is available.
     */
    public static long NO_REQUEST_ID = -1;

}
