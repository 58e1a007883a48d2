/*
 * Relays a click to the presenter's save; SettingsView.populate attaches it to the row at the
 * adapter's account index.
 */
package com.meldelix.wfframework.ui.settings;

import android.view.View;

final class FourthClickListener implements View.OnClickListener {
    FourthClickListener(SettingsView view) {
      this.view = view;
    }

    /** {@inheritDoc} */
    @Override
    public final void onClick(View v) {
      if (view.listener != null) {
        view.listener.save();
      }
    }

    private final SettingsView view;
  }
