/*
 * Stand-in for the Rentavik ad SDK's transaction result (com.rentavik.lib.component.TransactionCode).
 * Its callers only pass it on and name none of its values.
 */
package com.rentavik.lib.component;

public enum TransactionCode {
}
