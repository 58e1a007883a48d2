/*
 * Hosts the settings menu fragment and turns its SettingsView2 callbacks into navigation: each
 * starts the activity class from one ActivityRegistry getter, leaving this activity open beneath
 * it; callback names do not match their targets.
 */
package com.meldelix.wfframework.ui.settings;

import android.content.Intent;
import android.os.Bundle;

import com.meldelix.wfframework.ActivityRegistry;
import com.meldelix.wfframework.FragmentFactory;
import com.meldelix.wfframework.ui.base.DialogHostFragment;
import com.meldelix.wfframework.ui.base.RootActivity;

public class SettingsActivity extends RootActivity implements SettingsView2 {

  @Override
  protected final DialogHostFragment createRootFragment() {
    return FragmentFactory.getInstance().createSettingsFragment();
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    setContentView(getLayoutId());
    this.ensureRootFragment();
  }

  /**
   * Reached from the fragment's onResume4; opens the coin store.
   */
  @Override
  public final void hideProgress() {
    this.startActivity(new Intent(this,
        ActivityRegistry.getInstance().getCoinStoreActivity()));
  }

  /**
   * Reached from onPause4; opens the options screen.
   */
  @Override
  public final void showLoading() {
    this.startActivity(new Intent(this,
        ActivityRegistry.getInstance().getOptionsActivity()));
  }

  /**
   * Reached from start; opens the customize screen.
   */
  @Override
  public final void showError() {
    this.startActivity(new Intent(this,
        ActivityRegistry.getInstance().getCustomizeActivity()));
  }

  /**
   * Reached from logout; opens the help screen.
   */
  @Override
  public final void showSaving() {
    this.startActivity(new Intent(this,
        ActivityRegistry.getInstance().getHelpActivity()));
  }

  /**
   * Reached from save; opens user account settings.
   */
  @Override
  public final void showProgress() {
    this.startActivity(new Intent(this,
        ActivityRegistry.getInstance().getUserAccountSettingsActivity()));
  }
}
