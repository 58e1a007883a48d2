/*
 * Simulated purchase outcomes, each carrying the fixed test product id that DebugStoreFragment
 * passes to checkPurchase.
 */
package com.meldelix.wfframework.ui.store;

/**
 * Enum for simluated result.
 */
public enum TestPurchaseResult {
  Purchased("android.test.purchased"),
  Canceled("android.test.canceled"),
  Refunded("android.test.refunded"),
  Unavailable("android.test.item_unavailable");

  /**
   * Package-private, so DebugStoreFragment reads it directly.
   */
  final String productId;

  private TestPurchaseResult(String productId) {
    this.productId = productId;
  }
}
