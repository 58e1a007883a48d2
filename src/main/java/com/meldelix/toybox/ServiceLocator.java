/*
 * Gives the rest of the app one static place to reach each subsystem: every getter hands back the
 * singleton from the matching class's getInstance. Two pieces of shared state live here. One is a
 * tablet flag, read when analytics requests pick their platform header. The other is an optional
 * notifier override that getLogSink prefers over the default helper. Neither field is
 * synchronized.
 */
package com.meldelix.toybox;

import com.meldelix.toybox.analytics.AnalyticsManager;
import com.meldelix.toybox.analytics.DefaultAnalyticsManager;
import com.meldelix.toybox.ads.AdFactory;
import com.meldelix.toybox.ads.AdViewFactory;
import com.meldelix.toybox.config.ConfigManager;
import com.meldelix.toybox.config.ConfigStore;
import com.meldelix.toybox.contacts.ContactListProvider;
import com.meldelix.toybox.contacts.ContactManager;
import com.meldelix.toybox.debuglog.DebugLog;
import com.meldelix.toybox.debuglog.DebugLogImpl;
import com.meldelix.toybox.facebook.FacebookManager;
import com.meldelix.toybox.facebook.PhotoProvider;
import com.meldelix.toybox.features.FeatureManager;
import com.meldelix.toybox.features.FeatureManagerImpl;
import com.meldelix.toybox.installtracking.InstallListener;
import com.meldelix.toybox.installtracking.InstallTracker;
import com.meldelix.toybox.notifications.NotificationHelper;
import com.meldelix.toybox.notifications.Notifier;
import com.meldelix.toybox.patcher.PatchManager;
import com.meldelix.toybox.patcher.Patcher;
import com.meldelix.toybox.perf.PerfController;
import com.meldelix.toybox.perf.PerfManager;
import com.meldelix.toybox.profiles.ProfileManager;
import com.meldelix.toybox.profiles.ProfileRegistry;
import com.meldelix.toybox.sound.SoundPlayer;
import com.meldelix.toybox.sound.SoundPlayerImpl;
import com.meldelix.toybox.vibration.VibrationController;
import com.meldelix.toybox.vibration.VibratorController;

/** Service Locator. */
public final class ServiceLocator {

  /**
   * Read by AnalyticsRemoteServiceCommand for its Device-Platform header; stays false until
   * setTablet is called.
   */
  private static boolean tablet = false;
  /**
   * Optional override for getLogSink; null means the NotificationHelper singleton is used instead.
   */
  private static Notifier logSink = null;

  public static boolean isTablet() {
    return tablet;
  }

  public static void setTablet(boolean value) {
    tablet = value;
  }

  public static AdViewFactory getAds() {
    return AdFactory.getInstance();
  }

  public static AnalyticsManager getAnalytics() {
    return DefaultAnalyticsManager.getInstance();
  }

  public static Patcher getTracker() {
    return PatchManager.getInstance();
  }

  public static ConfigStore getReporter() {
    return ConfigManager.getInstance();
  }

  public static ContactListProvider getContacts() {
    return ContactManager.getInstance();
  }

  public static PhotoProvider getNetworking() {
    return FacebookManager.getInstance();
  }

  public static FeatureManager getEventBus() {
    return FeatureManagerImpl.getInstance();
  }

  public static InstallListener getInstallTracker() {
    return InstallTracker.getInstance();
  }

  public static DebugLog getLogger() {
    return DebugLogImpl.getInstance();
  }

  public static Notifier getLogSink() {
    // Passing null to setLogSink later restores the default helper, because the override is only
    // used while it is non-null.
    return logSink == null ? NotificationHelper.getInstance() : logSink;
  }

  public static void setLogSink(Notifier sink) {
    logSink = sink;
  }

  public static SoundPlayer getLedger() {
    return SoundPlayerImpl.getInstance();
  }

  public static ProfileRegistry getPreferences() {
    return ProfileManager.getInstance();
  }

  public static PerfController getStorage() {
    return PerfManager.getInstance();
  }

  public static VibrationController getCrashReporter() {
    return VibratorController.getInstance();
  }
}
