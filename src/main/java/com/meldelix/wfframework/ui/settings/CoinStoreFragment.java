/*
 * Builds the coin store fragment's view and registers itself on the CoinStoreView as both store
 * listener and close listener, so an OK click reaches onCloseRequested, which tells the host
 * activity to close.
 */
package com.meldelix.wfframework.ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldelix.wfframework.LayoutIds;
import com.meldelix.wfframework.ViewIds;
import com.meldelix.wfframework.ui.base.DialogHostFragment;

public class CoinStoreFragment extends DialogHostFragment
    implements AccountSettingsTag, SettingsCloseListener {

  /**
   * Creates new fragment.
   */
  public CoinStoreFragment() {
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View root = inflater.inflate(LayoutIds.coin_store_fragment, container, false);

    coinStoreView = (CoinStoreView) root.findViewById(ViewIds.coin_store_view);
    coinStoreView.setCoinStoreListener(this);

    coinStoreView.setCloseListener(this);

    coinStoreView.reset();

    return root;
  }

  @Override
  public final void onCloseRequested() {
    // The host must implement SettingsScreenListener or the cast throws ClassCastException; a null
    // host, as when the fragment is detached, skips the call.
    SettingsScreenListener cast = (SettingsScreenListener) getHost();
    if (cast != null) {
      cast.onSettingsClosed2();
    }
  }

  private CoinStoreView coinStoreView;
}
