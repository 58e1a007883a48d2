/*
 * Actions raised by DebugStoreView button clicks: two list loads and four simulated purchase
 * outcomes, all implemented by DebugStoreFragment.
 */
package com.meldelix.wfframework.ui.store;

/**
 * Interface for all store related user actions.
 */
public interface DebugStoreListener {
  public abstract void requestProducts();
  public abstract void requestPurchases();
  public abstract void simulatePurchased();
  public abstract void simulateCanceled();
  public abstract void simulateRefunded();
  public abstract void simulateUnavailable();
}
