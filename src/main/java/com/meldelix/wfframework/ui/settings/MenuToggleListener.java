/*
 * Forwards a toggle change to the OptionsMenuView listener with checked state and index in the
 * same order, skipped while no listener is set.
 */
package com.meldelix.wfframework.ui.settings;

final class MenuToggleListener implements ToggleListener {
    MenuToggleListener(MenuCallbacks callbacks) {
      this.callbacks = callbacks;
    }

    /** {@inheritDoc} */
    @Override
    public final void onToggled(boolean checked, int index) {
      if (callbacks.view.listener != null) {
        callbacks.view.listener.onToggleChanged(checked, index);
      }
    }

    private final MenuCallbacks callbacks;
  }
