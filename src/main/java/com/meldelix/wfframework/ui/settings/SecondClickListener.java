/*
 * Relays a click to the presenter's onResume4; SettingsView.populate attaches it to the row at the
 * adapter's unused index.
 */
package com.meldelix.wfframework.ui.settings;

import android.view.View;

final class SecondClickListener implements View.OnClickListener {
    SecondClickListener(SettingsView view) {
      this.view = view;
    }

    /** {@inheritDoc} */
    @Override
    public final void onClick(View v) {
      if (view.listener != null) {
        view.listener.onResume4();
      }
    }

    private final SettingsView view;
  }
