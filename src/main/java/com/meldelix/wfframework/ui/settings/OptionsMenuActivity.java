/*
 * Hosts the fragment from the factory's createSettingsStub: onCreate sets the inherited layout id
 * and calls ensureRootFragment, and onSettingsClosed finishes the activity.
 */
package com.meldelix.wfframework.ui.settings;

import android.os.Bundle;

import com.meldelix.wfframework.FragmentFactory;
import com.meldelix.wfframework.ui.base.DialogHostFragment;
import com.meldelix.wfframework.ui.base.RootActivity;

public class OptionsMenuActivity extends RootActivity implements SettingsHost {

  @Override
  protected final DialogHostFragment createRootFragment() {
    return FragmentFactory.getInstance().createSettingsStub();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(getLayoutId());
    ensureRootFragment();
  }

  /**
   * Finishes without setting a result, so nothing is passed back to the starting activity.
   */
  @Override
  public final void onSettingsClosed() {
    finish();
  }
}
