/*
 * Hosts the user account settings fragment from the factory: onCreate sets the inherited layout id
 * and calls ensureRootFragment.
 */
package com.meldelix.wfframework.ui.settings;

import android.os.Bundle;

import com.meldelix.wfframework.FragmentFactory;
import com.meldelix.wfframework.ui.base.DialogHostFragment;
import com.meldelix.wfframework.ui.base.RootActivity;

public class UserAccountSettingsActivity extends RootActivity 
    implements SettingsRefreshable {

  @Override
  protected final DialogHostFragment createRootFragment() {
    return FragmentFactory.getInstance().createUserAccountSettingsFragment();
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(getLayoutId());
    this.ensureRootFragment();
  }

  /**
   * Handles a refresh request by finishing the activity rather than reloading anything.
   */
  @Override
  public final void refresh() {
    finish();
  }

}
