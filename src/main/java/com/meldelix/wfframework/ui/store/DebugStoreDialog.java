/*
 * Dialog IDs for the debug store screen, numbered by ordinal upward from the count of BillingError
 * constants.
 */
package com.meldelix.wfframework.ui.store;

import com.meldelix.wfframework.ui.base.BillingError;

enum DebugStoreDialog {
  Progress,
  Complete,
  Failed,
  PurchaseStateChange;

  /** ID Range starting value. */
  private static final int ID_START = BillingError.values().length;

  /*---------------------------------------------------------------------------------
   * Public Methods
   *-------------------------------------------------------------------------------*/
  public final int getDialogId() {
    // With N BillingError constants, Progress gets N, Complete N+1, Failed N+2 and
    // PurchaseStateChange N+3.
    return ID_START + ordinal();
  }
}
