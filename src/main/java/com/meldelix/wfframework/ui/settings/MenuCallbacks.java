/*
 * Gives the settings adapter slider, toggle and spinner listeners, a new object per call, each
 * reading OptionsMenuView's listener at event time, so a listener set later still gets events.
 */
package com.meldelix.wfframework.ui.settings;

final class MenuCallbacks implements SettingsCallbacks {
  MenuCallbacks(OptionsMenuView view) {
    this.view = view;
  }

  /** {@inheritDoc} */
  @Override
  public final SliderListener getSliderListener() {
    return new MenuSliderListener(this);
  }

  /** {@inheritDoc} */
  @Override
  public final ToggleListener getToggleListener() {
    return new MenuToggleListener(this);
  }

  /** {@inheritDoc} */
  @Override
  public final SpinnerListener getSpinnerListener() {
    return new MenuSpinnerListener(this);
  }

  final OptionsMenuView view;
}
