/*
 * Shows the coin store: onCreate sets the layout and calls ensureRootFragment, whose fragment
 * comes from the factory's coin store creator and sits in the content container.
 */
package com.meldelix.wfframework.ui.settings;

import android.os.Bundle;

import com.meldelix.wfframework.FragmentFactory;
import com.meldelix.wfframework.LayoutIds;
import com.meldelix.wfframework.ui.base.DialogHostFragment;
import com.meldelix.wfframework.ui.base.RootActivity;

public class CoinStoreActivity extends RootActivity implements SettingsScreenListener {
  @Override
  protected final int getContainerId() {
    return android.R.id.content;
  }

  @Override
  protected final int getLayoutId() {
    return LayoutIds.coin_store_activity;
  }

  @Override
  protected final DialogHostFragment createRootFragment() {
    return FragmentFactory.getInstance().createCoinStoreFragment();
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(getLayoutId());
    this.ensureRootFragment();
  }

  /**
   * Called by CoinStoreFragment.onCloseRequested when the OK button is pressed; finishing the
   * activity closes the store.
   */
  @Override
  public final void onSettingsClosed2() {
    finish();
  }
}
