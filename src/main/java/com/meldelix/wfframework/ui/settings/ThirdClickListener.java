/*
 * Relays a click to the presenter's onPause4; SettingsView.populate attaches it to the row at the
 * adapter's options index.
 */
package com.meldelix.wfframework.ui.settings;

import android.view.View;

final class ThirdClickListener implements View.OnClickListener {
    ThirdClickListener(SettingsView view) {
      this.view = view;
    }

    /** {@inheritDoc} */
    @Override
    public final void onClick(View v) {
      if (view.listener != null) {
        view.listener.onPause4();
      }
    }

    private final SettingsView view;
  }
