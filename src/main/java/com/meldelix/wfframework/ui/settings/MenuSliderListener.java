package com.meldelix.wfframework.ui.settings;

/**
 * Slider callback handed out by MenuCallbacks; a new instance per request.
 */
final class MenuSliderListener implements SliderListener {
    MenuSliderListener(MenuCallbacks callbacks) {
      this.callbacks = callbacks;
    }

    /** {@inheritDoc} */
    @Override
    public final void onSliderChanged() {
      if (callbacks.view.listener != null) {
        // no action is forwarded for this event
      }
    }

    private final MenuCallbacks callbacks;
  }
