package com.meldelix.wfframework.ui.store;

import android.os.Bundle;

import com.meldelix.wfframework.FragmentFactory;
import com.meldelix.wfframework.ui.base.DialogHostFragment;
import com.meldelix.wfframework.ui.base.RootActivity;

/**
 * Activity that serves as a host for the root screen. This class does not
 * contain core functionality. It serves as an adapter between the
 * Android runtime and the main fragment that fullfills requirements of the screen.
 */
public class DebugStoreActivity extends RootActivity implements DebugStoreScreen {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(getLayoutId());
    ensureRootFragment();
  }

  /**
   * Final, so subclasses always host the fragment built by the factory and cannot swap in another
   * root fragment.
   */
  @Override
  protected final DialogHostFragment createRootFragment() {
    FragmentFactory.getInstance(); return FragmentFactory.createDebugStoreFragment();
  }
}
