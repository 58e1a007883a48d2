package com.meldelix.wfframework.ui.base;

/**
 * Defines a set of billing error types.
 *
 */
public enum BillingError {
    /**
     * Dialog identifier for when the billing service cannot be reached.
     */
    BillingCannotConnect
}
