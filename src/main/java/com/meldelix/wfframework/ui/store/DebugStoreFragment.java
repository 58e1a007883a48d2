/*
 * Drives the debug store screen by inflating a DebugStoreView, registering itself as its listener,
 * and turning button presses into either list loads through the sound manager or test purchase
 * checks. Each load first shows a progress dialog, and the matching callback dismisses it and
 * shows a complete or failed alert. Simulated purchases pass a fixed test product id to
 * checkPurchase in the BillingFragment base, which reaches the IntentSenderStarter built in
 * onCreate through getBillingContext. Dialogs are built on demand in createDialog, keyed by
 * DebugStoreDialog IDs, and any other ID goes to the base class.
 */
package com.meldelix.wfframework.ui.store;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldelix.toybox.payments.IntentSenderStarter;
import com.meldelix.wfframework.LayoutIds;
import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.wfframework.ViewIds;
import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.ErrorCode;
import com.meldelix.wfframework.listing.ProductPack;
import com.meldelix.wfframework.listing.TimedOffer;
import com.meldelix.wfframework.ui.base.BillingFragment;
import com.meldelix.wfframework.ui.general.UiHelper;

import java.util.List;

/**
 * Fragment displays debug (testing) purchase buttons. Each test provided by
 * Google Play can be simulated by pressing a debug button, which allows
 * developers to test the client purchase flow.
 */
public class DebugStoreFragment extends BillingFragment
    implements DebugStoreListener {

  private static final String TAG = DebugStoreFragment.class.getName();

  /** Custom view. */
  private DebugStoreView storeView;

  private IntentSenderStarter paymentHelper;

  /**
   * Receives the result of requestProducts; both outcomes end by replacing the progress dialog
   * with a result alert.
   */
  private Callback<List<ProductPack>> itemsCallback = new Callback<List<ProductPack>>() {
    @Override
    public final void onError(ErrorCode errorCode, String errorMessage) {
      showResult(false);
    }

    @Override
    public final void onSuccess(List<ProductPack> results) {
      if (results != null && results.size() > 0) {
      } else {
      }
      // Any success counts as complete, including a null or empty list.
      showResult(true);
    }

    private void showResult(boolean success) {
      // Closes the progress dialog opened by the request before showing the outcome alert.
      dismissDialog(DebugStoreDialog.Progress.getDialogId());
      showDialog(success ? DebugStoreDialog.Complete.getDialogId()
          : DebugStoreDialog.Failed.getDialogId());
    }
  };

  /**
   * Same flow as itemsCallback, for the offers loaded by requestPurchases.
   */
  private Callback<List<TimedOffer>> purchasesCallback = new Callback<List<TimedOffer>>() {
    @Override
    public final void onError(ErrorCode errorCode, String errorMessage) {
      showResult(false);
    }

    @Override
    public final void onSuccess(List<TimedOffer> results) {
      if (results != null && results.size() > 0) {
      } else {
      }
      showResult(true);
    }

    private void showResult(boolean success) {
      dismissDialog(DebugStoreDialog.Progress.getDialogId());
      showDialog(success ? DebugStoreDialog.Complete.getDialogId()
          : DebugStoreDialog.Failed.getDialogId());
    }
  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false because the fragment framework adds the returned view to the container
    // itself.
    View view = inflater.inflate(LayoutIds.debugStoreFragment, container, false);
    storeView = (DebugStoreView) view.findViewById(ViewIds.debugStoreView);
    // The listener is set before the buttons are bound, so the first click already reaches this
    // fragment.
    storeView.setListener(this);
    storeView.bindClickListeners();
    return view;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Handler() binds to the looper of the thread running onCreate, which is the main thread; the
    // three billing notifications are deliberately no-ops.
    paymentHelper = new IntentSenderStarter(getActivity(), new Handler()) {
      @Override
      public final void onBillingSupported() {}

      @Override
      public final void onPurchaseUpdate() {}

      @Override
      public final void onRestoreResponse() {}
    };
  }

  @Override
  protected final IntentSenderStarter getBillingContext() {
    // Hands the base class the helper built in onCreate; it is null if requested before onCreate
    // runs.
    return paymentHelper;
  }

  @Override
  public final void requestProducts() {
    // Progress is shown before the load starts, so the callback's dismiss has a dialog to close.
    showDialog(DebugStoreDialog.Progress.getDialogId());
    ServiceLocator.getSoundManager().loadPacks(itemsCallback);
  }

  @Override
  public final void requestPurchases() {
    showDialog(DebugStoreDialog.Progress.getDialogId());
    // Uses purchasesCallback, so results come back through the same progress-to-alert flow as
    // products.
    ServiceLocator.getSoundManager().loadOffers(purchasesCallback);
  }

  @Override
  public final void simulatePurchased() {
    getSafeContext();
    simulate(TestPurchaseResult.Purchased);
  }

  @Override
  public final void simulateCanceled() {
    getSafeContext();
    simulate(TestPurchaseResult.Canceled);
  }

  @Override
  public final void simulateRefunded() {
    getSafeContext();
    simulate(TestPurchaseResult.Refunded);
  }

  @Override
  public final void simulateUnavailable() {
    getSafeContext();
    simulate(TestPurchaseResult.Unavailable);
  }

  @Override
  public final DialogFragment createDialog(int id) {
    // An if chain is used because the IDs are computed at runtime and cannot be switch case
    // labels.
    if (id == DebugStoreDialog.Progress.getDialogId()) {
      return UiHelper.showProgressDialog(DebugStoreDialog.Progress.getDialogId(), "Working...");
    } else if (id == DebugStoreDialog.Complete.getDialogId()) {
      return UiHelper.showAlertDialog(DebugStoreDialog.Complete.getDialogId(),
          "Job finished", "Check debug logs for results", false);
    } else if (id == DebugStoreDialog.Failed.getDialogId()) {
      return UiHelper.showAlertDialog(DebugStoreDialog.Failed.getDialogId(),
          "Job failed", "Check debug logs for info", false);
    }
    // Any ID not owned by this screen is left to the base class.
    return super.createDialog(id);
  }

  /**
   * Simulate a test purchase result.
   */
  private void simulate(TestPurchaseResult result) {
    // Only the product id is used: for Canceled, checkPurchase receives "android.test.canceled".
    checkPurchase(result.productId);
  }
}
