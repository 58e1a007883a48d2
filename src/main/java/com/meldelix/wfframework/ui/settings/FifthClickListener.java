/*
 * Relays a click to the presenter's logout; SettingsView.populate attaches it to the row at the
 * adapter's help index.
 */
package com.meldelix.wfframework.ui.settings;

import android.view.View;

final class FifthClickListener implements View.OnClickListener {
    FifthClickListener(SettingsView view) {
      this.view = view;
    }

    /** {@inheritDoc} */
    @Override
    public final void onClick(View v) {
      if (view.listener != null) {
        view.listener.logout();
      }
    }

    private final SettingsView view;
  }
