/*
 * Collects analytics events as string maps, queues them and posts them to the ZTrack server in
 * batches through AnalyticsRemoteServiceCommand. Each tracking method builds a map, adds client
 * and game ids, then calls enqueue, which starts an asynchronous flush once the queue outgrows
 * batchSize. Session starts and ends are counted, and the end is deferred five minutes by a timer
 * so a quick restart continues the same session. When that timer fires it records session length,
 * counters and durations, then flushes. initialize must run first, and trackInstall must run
 * before the install-tracker reports do anything.
 */
package com.meldelix.toybox.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.meldelix.sdk.installtracker.InstallTracker;
import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.features.FeatureListener;
import com.meldelix.toybox.features.FeatureManagerImpl;
import com.meldelix.toybox.utils.FileUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

/**
 * Queues analytics events and sends them to ZTrack in batches.
 */
public final class DefaultAnalyticsManager implements AnalyticsManager, FeatureListener {
  /**
   * One-permit fair semaphore guarding pendingEvents; a Semaphore is not reentrant, so code
   * holding it must not call flush or enqueue.
   */
  private static final Semaphore queueLock = new Semaphore(1, true);

  /**
   * Created at class load; the private constructor registers it with the feature manager so
   * feature changes reach onFeaturesChanged.
   */
  static DefaultAnalyticsManager instance = new DefaultAnalyticsManager();

  /**
   * Pending end-of-session timer, non-null from the endSession that drops the depth to zero until
   * it fires or startSession cancels it.
   */
  Timer sessionTimer;
  /**
   * -1 means no start time is held; set on a real session start and reset after the length is
   * reported.
   */
  long sessionStartMillis = -1L;

  private boolean debugLogging = false;

  private InstallTracker sdkTracker = null;

  /**
   * Base URL of the ZTrack stats server.
   */
  private String baseUrl;

  /**
   * Taken from the last ZTrackConfig given to initialize and 0 before that; addClientInfo writes
   * it into every event.
   */
  private int gameId;

  private int clientId;

  /**
   * The full application context that this manager can read from
   */
  Context context;

  private RequestInterceptor interceptor;

  /**
   * Number of session starts not yet matched by a session end.
   */
  private int sessionDepth = 0;
  private boolean sessionStarted = false;

  /**
   * Flurry component
   */
  private boolean flurryEnabled = false;
  private String apiKey;

  /**
   * ZTrack components
   */
  private boolean ztrackEnabled = false;

  /**
   * Queue length that enqueue must exceed to flush: with 5, the sixth queued event triggers
   * sending all six.
   */
  public int batchSize = 5;

  private List<Map<String, String>> pendingEvents = new ArrayList<Map<String, String>>();
  private int sessionId = 0;

  Map<String, Integer> counters = new HashMap<String, Integer>();
  Map<String, Long> durations = new HashMap<String, Long>();
  Set<SessionListener> sessionListeners = new HashSet<SessionListener>();

  public static DefaultAnalyticsManager getInstance() {
    return instance;
  }

  private DefaultAnalyticsManager() {
    FeatureManagerImpl.getInstance().addListener(this);
  }

  @Override
  public void initialize(Context context, RequestInterceptor interceptor, AnalyticsConfig... configs) {
    // Null or empty configs are rejected before any state changes.
    if (configs == null || configs.length == 0) {
      throw new IllegalArgumentException("Must provide one or more configs during initialization");
    }

    // Stores the application context that later HTTP commands use; a null context throws here.
    this.context = context.getApplicationContext();

    // Each known config type turns its service on; a later config of the same type overwrites
    // earlier values, and other config types are ignored.
    for (AnalyticsConfig config : configs) {
      if (config instanceof FlurryConfig) { // handle Flurry logic
        flurryEnabled = true;
        apiKey = ((FlurryConfig) config).apiKey;
      } else if (config instanceof ZTrackConfig) { // handle ZTrack logic
        ztrackEnabled = true;
        gameId = ((ZTrackConfig) config).gameId;
        clientId = ((ZTrackConfig) config).clientId;
        baseUrl = ((ZTrackConfig) config).baseUrl;
      }
    }

    // May be null; AnalyticsRemoteServiceCommand checks before calling it.
    this.interceptor = interceptor;
  }

  public void addSessionListener(final SessionListener listener) {
    synchronized (sessionListeners) {
      sessionListeners.add(listener);
    }
  }

  public void removeSessionListener(final SessionListener listener) {
    synchronized (sessionListeners) {
      sessionListeners.remove(listener);
    }
  }

  public final synchronized void startSession() {
    if (!instance.sessionStarted) {
      instance.sessionStarted = true;

      synchronized (sessionListeners) {
        for (SessionListener listener : sessionListeners) {
        }
      }
    }

    instance.sessionDepth++;
    // Starts nest, so only the call that takes the depth to 1 acts. If an end timer is still
    // pending, cancelling it continues the earlier session with no new started event or listener
    // call. Otherwise listeners are told, a session started count is queued and the start time is
    // saved.
    if (instance.sessionDepth == 1) {
      if (instance.sessionTimer != null) {
        instance.sessionTimer.cancel();
        instance.sessionTimer = null;
      } else {
        synchronized (sessionListeners) {
          for (SessionListener listener : sessionListeners) {
            listener.onSessionStart();
          }
        }

        // Record the start
        instance.countEvent("session", "started", null, null, null, "1", null);

        instance.sessionStartMillis = System.currentTimeMillis();
      }
    }
  }

  public final synchronized void endSession() {
    instance.sessionDepth--;
    // Only the end that brings the depth to zero schedules a timer, and only when none is already
    // pending; the task runs after 300000 ms, which is five minutes.
    if (instance.sessionDepth == 0 && instance.sessionTimer == null) {
      final Timer timer = new Timer("Session End Timer");
      instance.sessionTimer = timer;
      timer.schedule(new TimerTask() {
        @Override
        public final void run() {
          synchronized (instance) {
          // Returns early if startSession cancelled or replaced this timer while the task waited
          // for the instance lock, so a resumed session is not closed.
          if (instance.sessionTimer != timer) {
            return;
          }
          synchronized (instance.sessionListeners) {
            for (SessionListener listener : instance.sessionListeners) {
            }
          }

          // Record the ending
          instance.countEvent("session", "ended", null, null, null, "1", null);

          if (instance.sessionStartMillis != -1) {
            // Measured when the timer fires, so the length includes the five-minute wait: a start
            // at 0 s with a last end at 60 s reports 360.
            long sessionTimeMS = System.currentTimeMillis() - instance.sessionStartMillis;
            long sessionTimeS = sessionTimeMS / 1000;
            // Just to be safe, check for negative time
            if (sessionTimeS >= 0) {
              instance.countEvent("session_stats", "session_length", "total_time", null, null,
                  String.valueOf(sessionTimeS), null);
            }
            instance.sessionStartMillis = -1;
          }

          for (String counter : instance.counters.keySet()) {
            instance.countEvent("session_stats", counter, null, null, null,
                String.valueOf(instance.counters.get(counter)), null);
          }
          for (String key : instance.durations.keySet()) {
            // Durations are stored in milliseconds and reported in whole seconds: 2500 ms becomes
            // 2.
            instance.countEvent("session_stats", key, "total_time", null, null,
                String.valueOf(instance.durations.get(key) / 1000), null);
          }
          // Cleared so the next session counts its totals from zero.
          instance.counters.clear();
          instance.durations.clear();

          // Sends the end-of-session events now instead of waiting for the queue to pass
          // batchSize.
          instance.flush(false);

          instance.sessionTimer = null;
          }
        }
      },
          1000 * 60 * 5);
    }

    // An unmatched endSession takes the depth to -1, which schedules nothing; clamping it back
    // lets the next start reach 1 again.
    if (instance.sessionDepth < 0) {
      instance.sessionDepth = 0;
    }
  }

  private void enqueue(Map<String, String> event) {
    boolean flush = false;
    boolean acquired = false;
    try {
      // If interrupted while waiting, the event is never added and only a log line remains.
      queueLock.acquire();
      acquired = true;
      pendingEvents.add(event);
      if (debugLogging) {
        Log.i("ZTrack", event.toString());
      }

      // Events are queued even when ZTrack is off, but only an enabled ZTrack triggers a flush.
      if (ztrackEnabled && pendingEvents.size() > batchSize) {
        flush = true;
      }
    } catch (InterruptedException e) {
      Log.e("DefaultAnalyticsManager", "Interrupted Exception: " + e);
    } finally {
      if (acquired) {
        queueLock.release();
      }
    }
    // The flush decision is taken under the lock but acted on after release, because flush takes
    // the same non-reentrant semaphore.
    if (flush) {
      this.flush(false);
    }
  }

  /**
   * Flush the analytics queue by pushing it to ZTrack.
   */
  public void flush(boolean synchronous) {
    List<Map<String, String>> flushEvents = null;
    boolean acquired = false;
    try {
      queueLock.acquire();
      acquired = true;
      // Copying and clearing under the lock means events queued during the HTTP send go into the
      // next batch.
      if (pendingEvents.size() > 0) {
        flushEvents = new ArrayList<Map<String, String>>(pendingEvents.size());
        flushEvents.addAll(pendingEvents);
        pendingEvents.clear();
      }
    } catch (InterruptedException e) {
      Log.e("DefaultAnalyticsManager", "Interrupted Exception: " + e);
    } finally {
      if (acquired) {
        queueLock.release();
      }
    }
    if (flushEvents != null && flushEvents.size() > 0) {
      // send batch
      Map<String, List<Map<String, String>>> batch = new HashMap<String, List<Map<String, String>>>();
      // The posted body is a JSON object whose single stats_batch array holds the event maps.
      batch.put("stats_batch", flushEvents);

      AnalyticsRemoteServiceCommand command = new AnalyticsRemoteServiceCommand(this.context, this.baseUrl, batch,
          this.interceptor);

      // A synchronous flush blocks the caller for the whole HTTP request; otherwise each batch
      // gets a new thread.
      if (synchronous) {
        command.run();
      } else {
        new Thread(command).start();
      }
    }
  }

  private void addClientInfo(Map<String, String> event) {
    event.put("client_id", String.valueOf(clientId));
    event.put("game_id", String.valueOf(gameId));
  }

  public void countEvent(String kingdom, String phylum, String className, String family,
                         String genus, String value, String milestone) {
    // Same as countEventTimed with no timestamp.
    countEventTimed(kingdom, phylum, className, family, genus, value, milestone, false);
  }

  public void countEventRate(String kingdom, String phylum, String className, String family,
                             String genus, String value, String milestone, int rate) {
    // Unlike the other count methods, this one queues the event without checking ztrackEnabled,
    // and stores rate as a decimal string.
    HashMap<String, String> event = new HashMap<String, String>();
    event.put("type", "count");
    event.put("counter", kingdom);
    event.put("kingdom", phylum);
    if (className != null) {
      event.put("phylum", className);
    }
    if (family != null) {
      event.put("class", family);
    }
    if (genus != null) {
      event.put("family", genus);
    }
    if (value != null) {
      event.put("value", value);
    }
    if (milestone != null) {
      event.put("milestone", milestone);
    }
    event.put("rate", Integer.toString(rate));

    addClientInfo(event);

    enqueue(event);
  }

  public void countEventTimed(String kingdom, String phylum, String className, String family,
                              String genus, String value, String milestone, boolean timestamped) {
    if (ztrackEnabled) {
      HashMap<String, String> event = new HashMap<String, String>();
      event.put("type", "count");
      // Arguments land one key to the left: kingdom is stored as counter, phylum as kingdom,
      // className as phylum, family as class and genus as family. Null optional values are left
      // out of the map.
      event.put("counter", kingdom);
      event.put("kingdom", phylum);
      if (className != null) {
        event.put("phylum", className);
      }
      if (family != null) {
        event.put("class", family);
      }
      if (genus != null) {
        event.put("family", genus);
      }
      if (value != null) {
        event.put("value", value);
      }
      if (milestone != null) {
        event.put("milestone", milestone);
      }
      if (timestamped) {
        // Unix time in whole seconds: 12345 ms gives 12.
        event.put("ts", String.valueOf(System.currentTimeMillis() / 1000L));
      }

      addClientInfo(event);

      enqueue(event);
    }
  }

  public void countEventDetailed(String kingdom, String phylum, String className,
                                 String family, String genus, String species,
                                 String value, String milestone,
                                 boolean timestamped) {
    if (ztrackEnabled) {
      HashMap<String, String> event = new HashMap<String, String>();
      event.put("type", "count");
      event.put("counter", kingdom);
      event.put("kingdom", phylum);
      if (className != null) {
        event.put("phylum", className);
      }
      if (family != null) {
        event.put("class", family);
      }
      if (genus != null) {
        event.put("family", genus);
      }
      // species is the only extra field, stored under genus; the other fields map as in
      // countEventTimed.
      if (species != null) {
        event.put("genus", species);
      }
      if (value != null) {
        event.put("value", value);
      }
      if (milestone != null) {
        event.put("milestone", milestone);
      }
      if (timestamped) {
        event.put("ts", String.valueOf(System.currentTimeMillis() / 1000L));
      }

      addClientInfo(event);

      enqueue(event);
    }
  }

  public void sendQuickMessage(String uid, String platform, String message) {
    // Sends with no recipient and no send key.
    sendMessage(uid, null, platform, message, null);
  }

  public void sendMessage(String uid, String target, String platform, String message,
                          String sendId) {
    if (ztrackEnabled) {
      HashMap<String, String> event = new HashMap<String, String>();
      event.put("type", "message");
      if (uid != null) {
        event.put("fromuid", uid);
      }
      if (target != null) {
        event.put("touid", target);
      }
      if (platform != null) {
        event.put("channel", platform);
      }
      if (message != null) {
        event.put("category", message);
      }
      if (sendId != null) {
        event.put("sendkey", sendId);
      }

      // Message events are always timestamped, unlike counts and associations.
      event.put("ts", String.valueOf(System.currentTimeMillis() / 1000L));

      addClientInfo(event);

      enqueue(event);
    }
  }

  public void trackAssociation(String key, String value, String user, String image,
                               String token, String email, boolean timestamped) {
    if (ztrackEnabled) {
      HashMap<String, String> event = new HashMap<String, String>();
      event.put("type", "associate");
      // user_id and key are written even when null; the optional fields only when non-null.
      event.put("user_id", key);
      event.put("key", value);

      if (user != null) {
        event.put("kingdom", user);
      }
      if (image != null) {
        event.put("phylum", image);
      }
      if (token != null) {
        event.put("class", token);
      }
      if (email != null) {
        event.put("value", email);
      }
      if (timestamped) {
        event.put("ts", String.valueOf(System.currentTimeMillis() / 1000L));
      }

      addClientInfo(event);

      enqueue(event);
    }
  }

  public void trackAttribution(String userId, String value, String user) {
    if (ztrackEnabled) {
      String version = ServiceLocator.getReporter().getVersionName();
      String image = Build.VERSION.RELEASE;
      String token = FileUtils2.getDeviceModelAndOs();
      // Stored as user_id=value, key=user, kingdom=app version, phylum=OS release, class=device
      // model and OS, and value=userId, with no timestamp.
      trackAssociation(value, user, version, image, token, userId, false);
    }
  }

  public void trackDemographic() {
    if (ztrackEnabled) {
      Locale currentLocale = Locale.getDefault();
      // Falls back to en when no default locale comes back.
      String localeStr = currentLocale == null ? "en" : currentLocale.getLanguage();

      Map<String, String> event = new HashMap<String, String>();
      event.put("type", "demographic");
      event.put("locale", localeStr);

      addClientInfo(event);

      enqueue(event);
    }
  }

  public void onFeaturesChanged() {
    // These flags can only be switched off here; only initialize sets them true.
    ztrackEnabled = ztrackEnabled && FeatureManagerImpl.getInstance().isEnabled("ztrack");
    flurryEnabled = flurryEnabled && FeatureManagerImpl.getInstance().isEnabled("flurry");
    // Once ZTrack is off, queued events are thrown away rather than sent.
    if (!ztrackEnabled) {
      try {
        queueLock.acquire();
        pendingEvents.clear();
      } catch (InterruptedException e) {
        Log.e("DefaultAnalyticsManager", "Interrupted Exception: " + e);
      } finally {
        queueLock.release();
      }
    }
  }

  /**
   * Counts a low-memory warning.
   */
  public void trackMemoryWarning() {
    incrementCounter("memory_warnings");
  }

  /**
   * Null names are ignored and a new name starts at 1; the totals are reported and reset when the
   * end timer fires.
   */
  public synchronized void incrementCounter(String name) {
    if (name != null) {
      Integer counter = counters.get(name);
      if (counter == null) {
        counter = 1;
      } else {
        counter++;
      }
      counters.put(name, counter);
    }
  }

  public synchronized void addDuration(String key, Long millis) {
    // Null keys and amounts of zero or less are ignored; amounts for one key add up, so 1500 then
    // 2500 gives 4000 ms.
    if (key != null && millis > 0) {
      Long duration = this.durations.get(key);
      if (duration != null) {
        millis = millis + duration.longValue();
      }

      this.durations.put(key, millis);
    }
  }

  public int getSessionId() {
    // 0 marks an unset id. nextInt(Integer.MAX_VALUE) plus Integer.MIN_VALUE falls between
    // Integer.MIN_VALUE and -2, so the id is negative and never 0, and is kept for later calls.
    if (sessionId == 0) {
      Random random = new Random();
      int id = random.nextInt(Integer.MAX_VALUE) + Integer.MIN_VALUE;
      sessionId = id;
    }
    return sessionId;
  }

  public int getClientId() {
    return clientId;
  }

  public int getGameId() {
    return gameId;
  }

  public void trackInstall(Context context) {
    // Saves the SDK tracker that reportGameStart and trackProperty need; both do nothing until
    // this has run.
    this.sdkTracker = InstallTracker.getInstance(context);

    SharedPreferences preferences = context.getSharedPreferences("InstallPreferences", 0);
    // Only a true not_read flag reports anything; missing referrer values become empty strings.
    boolean notRead = preferences.getBoolean("not_read", false);
    if (notRead) {
      String source = preferences.getString("utm_source", "");
      String adName = preferences.getString("utm_medium", "");
      String campaign = preferences.getString("utm_campaign", "");
      String category = preferences.getString("utm_term", "");
      String subcategory = preferences.getString("utm_content", "");

      if (ztrackEnabled) {
        Map<String, String> event = new HashMap<String, String>();
        event.put("type", "install");

        event.put("source", source);
        event.put("ad_name", adName);
        event.put("campaign", campaign);
        event.put("from_uid", "");
        event.put("category", category);
        event.put("subcategory", subcategory);
        event.put("genus", "");
        event.put("user_uid", source);

        addClientInfo(event);

        enqueue(event);
      }

      // Cleared even when ZTrack is off, so the referrer data is reported at most once.
      preferences.edit().putBoolean("not_read", false).commit();
    }
  }

  public void reportGameStart() {
    if (this.sdkTracker != null) {
      try {
        // Any exception from the SDK call is caught and ignored.
        this.sdkTracker.reportFirstLaunch(String.valueOf(gameId));
      } catch (Exception ex) {
      }
    }
  }

  public void trackProperty(String type, String name) {
    if (this.sdkTracker != null) {
      this.sdkTracker.reportFtueComplete(String.valueOf(gameId), type, name);
    }
  }
}
