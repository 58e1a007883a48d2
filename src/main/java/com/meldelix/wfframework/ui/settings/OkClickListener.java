/*
 * Sends a click on the OptionsMenuView OK button to the listener's onSaveOrClose, doing nothing
 * while no listener is set.
 */
package com.meldelix.wfframework.ui.settings;

import android.view.View;

final class OkClickListener implements View.OnClickListener {
    OkClickListener(OptionsMenuView view) {
      this.view = view;
    }

    /** {@inheritDoc} */
    @Override
    public final void onClick(View v) {
      if (view.listener != null) {
        view.listener.onSaveOrClose();
      }
    }

    private final OptionsMenuView view;
  }
