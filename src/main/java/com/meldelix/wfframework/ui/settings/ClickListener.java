/*
 * Sends a click on the coin store OK button to the view's close listener, read at click time; does
 * nothing while none is set.
 */
package com.meldelix.wfframework.ui.settings;

import android.view.View;

final class ClickListener implements View.OnClickListener {
    ClickListener(CoinStoreView view) {
      this.view = view;
    }

    /** {@inheritDoc} */
    @Override
    public final void onClick(View v) {
      if (view.listener != null) {
        view.listener.onCloseRequested();
      }
    }

    private final CoinStoreView view;
}
