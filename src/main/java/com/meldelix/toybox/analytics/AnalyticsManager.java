package com.meldelix.toybox.analytics;

import android.content.Context;

/** Collects analytics events and sends them to ZTrack. */
public interface AnalyticsManager {
  /** Sets up the manager with one or more analytics configs. */
  public void initialize(Context context, RequestInterceptor interceptor, AnalyticsConfig... configs);

  /** Allow applications to add a SessionListener that receives callbacks during session start/end. */
  public void addSessionListener(final SessionListener listener);

  /** Allow applications to remove a SessionListener. */
  public void removeSessionListener(final SessionListener listener);

  /**
   * Start a new session.
   */
  public void startSession();

  /**
   * Ends an application session.
   */
  public void endSession();

  /**
   * Reports stored install referrer data once.
   */
  public void trackInstall(Context context);

  /**
   * Increments a named counter that is reported when the session ends.
   */
  public void incrementCounter(String name);

  /**
   * Adds time to a named duration that is reported when the session ends.
   */
  public void addDuration(String key, Long millis);

  /**
   * Records a count event.
   */
  public void countEvent(String counter, String kingdom, String phylum, String family,
                         String genus, String value, String milestone);

  /**
   * Records a count event with a sample rate.
   */
  public void countEventRate(String counter, String kingdom, String phylum, String family,
                             String genus, String value, String milestone, int rate);

  /**
   * Implements ZTrack event tracking as needed.
   */
  public void countEventTimed(String counter, String kingdom, String phylum, String family,
                              String genus, String value, String milestone, boolean timestamped);

  /**
   * Records a count event that also carries a genus.
   */
  public void countEventDetailed(String kingdom, String phylum, String family,
                                 String genus, String species, String slug, String value, String milestone, boolean timestamped);

  /**
   * Reports a completed step to the install tracker.
   */
  public void trackProperty(String key, String name);

  /**
   * Method to handle the sending of basic messages.
   */
  public void sendQuickMessage(String message, String target, String rawEffect);

  /**
   * Records a message event.
   */
  public void sendMessage(String target, String message, String target1, String rawEffect,
                          String magnitude);

  /**
   * Records an association event.
   */
  public void trackAssociation(String event, String item, String bar, String place,
                               String tarot, String decode, boolean timestamped);

  /**
   * Records an association event with the app version, OS version and device details.
   */
  public void trackAttribution(String attribution, String event, String item);

  /**
   * Records the device locale.
   */
  public void trackDemographic();

  /**
   * Counts a low-memory warning.
   */
  public void trackMemoryWarning();

  /**
   * Sends all pending analytic reports, either on the calling thread or on a new one.
   */
  public void flush(boolean force);

  /**
   * Get session ID.
   */
  public int getSessionId();

  /**
   * Returns the current ZTrack game id.
   */
  public int getGameId();

  /**
   * Determine the current ZTrack client id.
   */
  public int getClientId();

  /**
   * Reports the first launch to the install tracker.
   */
  public void reportGameStart();

}
