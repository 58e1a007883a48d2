/*
 * Presents the settings menu: onCreateView wires SettingsView with this fragment as adapter
 * listener and click presenter, then populates the rows, whose clicks come back here. Start, save
 * and logout go ahead only when the network is available and otherwise show the no-network alert;
 * onResume4 and onPause4 navigate unchecked. Each navigation casts the host to SettingsView2, so
 * the host must implement it, and skips a null host.
 */
package com.meldelix.wfframework.ui.settings;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.utils.FileUtils2;
import com.meldelix.wfframework.LayoutIds;
import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.ViewIds;
import com.meldelix.wfframework.WFApplication;
import com.meldelix.wfframework.ui.base.AlertDialogListener;
import com.meldelix.wfframework.ui.base.DialogHostFragment;
import com.meldelix.wfframework.ui.general.UiHelper;

public class SettingsFragment extends DialogHostFragment
    implements AlertDialogListener, SettingsTag, SettingsPresenter {

  /**
   * Creates new fragment.
   */
  public SettingsFragment() {
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View root = inflater.inflate(LayoutIds.settings_fragment, container, false);

    settingsView = (SettingsView) root.findViewById(ViewIds.settings_view);
    settingsView.setAdapterListener(this);
    settingsView.setListener(this);

    // Runs after both setters so the adapter builds rows with this fragment as its listener and
    // the click handlers find a presenter.
    settingsView.populate();

    return root;
  }

  @Override
  public final DialogFragment createDialog(int id) {
    final DialogFragment result;

    // Matches the NoNetwork ordinal passed to showDialog by start, save and logout; the message is
    // formatted with the app's short name, and other ids fall back to the base class.
    if (id == SettingsError.NoNetwork.ordinal()) {
      result = UiHelper.showAlertDialog(id,
                                        getStringResource(StringIds.no_network_title),
                                        String.format(getStringResource(StringIds.no_network_message),
                                            WFApplication.getShortAppName(getSafeContext())),
                                            false);
    } else {
      result = super.createDialog(id);
    }

    return result;
  }

  /**
   * Neither alert button triggers any action in this fragment.
   */
  @Override
  public final void onNegativeClick(final int id) {
  }

  @Override
  public final void onPositiveClick(final int id) {
  }

  /**
   * Row at the none index; with network, showError opens the customize screen in SettingsActivity.
   */
  @Override
  public final void start() {
    if (FileUtils2.isNetworkAvailable(getSafeContext())) {
      final SettingsView2 host = (SettingsView2) getHost();
      if (host != null) {
        host.showError();
      }
    } else {
      showDialog(SettingsError.NoNetwork.ordinal());
    }
  }

  /**
   * The analytics event is counted even when the host is null, and no network check is made.
   */
  @Override
  public final void onResume4() {
    ServiceLocator.getAnalytics()
                  .countEvent("flows", "coin_store_views", "settings",
                     null, null, "1", null);
    final SettingsView2 host = (SettingsView2) getHost();
    if (host != null) {
      host.hideProgress();
    }
  }

  /**
   * No analytics and no network check; showLoading opens the options screen.
   */
  @Override
  public final void onPause4() {
    final SettingsView2 host = (SettingsView2) getHost();
    if (host != null) {
      host.showLoading();
    }
  }

  @Override
  public final void save() {
    if (FileUtils2.isNetworkAvailable(getSafeContext())) {
      final SettingsView2 host = (SettingsView2) getHost();
      if (host != null) {
        host.showProgress();
      }
    } else {
      showDialog(SettingsError.NoNetwork.ordinal());
    }
  }

  /**
   * Counts the help event before the network check, so it is recorded even when the offline alert
   * is shown instead.
   */
  @Override
  public final void logout() {
    ServiceLocator.getAnalytics()
                  .countEvent("flows", "help_and_support_menu", "help_clicked",
                     null, null, "1", null);

    if (FileUtils2.isNetworkAvailable(getSafeContext())) {
      final SettingsView2 host = (SettingsView2) getHost();
      if (host != null) {
        host.showSaving();
      }
    } else {
      showDialog(SettingsError.NoNetwork.ordinal());
    }
  }

  private SettingsView settingsView;
}
