/*
 * A compound view that inflates its child layout into itself in every constructor and forwards
 * clicks on six buttons to a DebugStoreListener. After construction the owner calls setListener
 * and then bindClickListeners. Binding looks up each button by ID, skips any that is missing from
 * the layout, and installs a handler that reads the listener field only when a click happens.
 * Because of that, the listener can be replaced or cleared later without binding the buttons
 * again.
 */
package com.meldelix.wfframework.ui.store;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.meldelix.wfframework.LayoutIds;
import com.meldelix.wfframework.ViewIds;

/**
 * Customizable view for virtual goods store.
 */
public class DebugStoreView extends RelativeLayout {

  /** Listener for store events. */
  DebugStoreListener listener;

  /*---------------------------------------------------------------------------------
   * Public Methods
   *-------------------------------------------------------------------------------*/
  public DebugStoreView(Context context) {
    super(context);
    // Every constructor inflates, so the buttons exist whether the view is built in code or from
    // XML.
    inflateLayout();
  }

  public DebugStoreView(Context context, AttributeSet attrs) {
    super(context, attrs);
    inflateLayout();
  }

  public DebugStoreView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    inflateLayout();
  }

  private void inflateLayout() {
    final LayoutInflater inflater = LayoutInflater.from(getContext());
    // Passing this as the root attaches the inflated content as children of this RelativeLayout.
    inflater.inflate(LayoutIds.debugStoreView, this);
  }

  /**
   * Set the listener for store events.
   */
  public final void setListener(DebugStoreListener storeListener) {
    // Takes effect even after bindClickListeners, since each handler reads this field when it
    // fires.
    listener = storeListener;
  }

  /**
   * Must run after inflation so findViewById can find the buttons; calling it again replaces each
   * button's click handler.
   */
  public final void bindClickListeners() {
    /*---------------------------------------------------------------------------------
     * available products
     *--------------------------------------------------------------------------------- */
    View button = findViewById(ViewIds.availableProductsButton);
    // A layout without this button is tolerated, and the button is simply left unbound.
    if (button != null) {
      button.setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
          if (listener != null) {
            // Starts the product load, which shows the progress dialog in the fragment.
            listener.requestProducts();
          }
        }
      });
    }

    /*---------------------------------------------------------------------------------
     * purchased products
     *--------------------------------------------------------------------------------- */
    button = findViewById(ViewIds.purchasedProductsButton);
    if (button != null) {
      button.setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
          if (listener != null) {
            // Loads the list of purchased offers.
            listener.requestPurchases();
          }
        }
      });
    }

    /*---------------------------------------------------------------------------------
     * simulate purchased
     *--------------------------------------------------------------------------------- */
    button = findViewById(ViewIds.simulatePurchasedButton);
    if (button != null) {
      button.setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
          if (listener != null) {
            // Each simulate button maps to one TestPurchaseResult in the listener; this one maps
            // to Purchased.
            listener.simulatePurchased();
          }
        }
      });
    }

    /*---------------------------------------------------------------------------------
     * simulate canceled
     *--------------------------------------------------------------------------------- */
    button = findViewById(ViewIds.simulateCanceledButton);
    if (button != null) {
      button.setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
          if (listener != null) {
            // Maps to TestPurchaseResult.Canceled.
            listener.simulateCanceled();
          }
        }
      });
    }

    /*---------------------------------------------------------------------------------
     * simulate refunded
     *--------------------------------------------------------------------------------- */
    button = findViewById(ViewIds.simulateRefundedButton);
    if (button != null) {
      button.setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
          if (listener != null) {
            // Maps to TestPurchaseResult.Refunded.
            listener.simulateRefunded();
          }
        }
      });
    }

    /*---------------------------------------------------------------------------------
     * simulate not available
     *--------------------------------------------------------------------------------- */
    button = findViewById(ViewIds.simulateUnavailableButton);
    if (button != null) {
      button.setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
          if (listener != null) {
            // Maps to TestPurchaseResult.Unavailable.
            listener.simulateUnavailable();
          }
        }
      });
    }
  }
}
