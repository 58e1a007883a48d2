/*
 * Relays a click to the presenter's start; SettingsView.populate attaches it to the row at the
 * adapter's none index.
 */
package com.meldelix.wfframework.ui.settings;

import android.view.View;

final class FirstClickListener implements View.OnClickListener {
    FirstClickListener(SettingsView view) {
      this.view = view;
    }

    /** {@inheritDoc} */
    @Override
    public final void onClick(View v) {
      if (view.listener != null) {
        view.listener.start();
      }
    }

    private final SettingsView view;
  }
