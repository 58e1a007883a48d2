/*
 * Forwards a spinner selection to the OptionsMenuView listener, skipped while none is set.
 */
package com.meldelix.wfframework.ui.settings;

final class MenuSpinnerListener implements SpinnerListener {
    MenuSpinnerListener(MenuCallbacks callbacks) {
      this.callbacks = callbacks;
    }

    /** {@inheritDoc} */
    @Override
    public final void onSpinnerSelected(int index, int id) {
      if (callbacks.view.listener != null) {
        // The order is swapped on the way out: id first, then index.
        callbacks.view.listener.onSpinnerChanged(id, index);
      }
    }

    private final MenuCallbacks callbacks;
  }
