package com.meldelix.toybox.perf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the performance sessions and counters registered by trackers.  Events, traffic samples
 * and resets are handed to the sessions and counters on a single background thread.
 * 
 * @see  PerfTracker
 * @see  PerfCounter
 * @see  PerfSession
 */
public final class PerfManager implements PerfController {
	private static PerfManager INSTANCE = new PerfManager();
    /**
     * Static and -1 until loadUid() finds this package; while it is -1, both byte counters return
     * -1.
     */
    private static int uid = -1;
    private boolean sessionsReady;
    private boolean eventsReady;
    private ExecutorService executor;
    /**
     * Nesting depth of open scopes; only the outermost endScope() triggers resets.
     */
    private int depth = 0;

    protected List<PerfCounter> events;
	protected List<PerfSession> sessions;

    public static PerfManager getInstance() {
        return INSTANCE;
    }

    private PerfManager() {
        depth = 0;
		// One background thread runs every task in submission order, so samples, stage events and
		// resets reach the sessions in the order they were requested.
		executor = Executors.newSingleThreadExecutor();
        sessions = new ArrayList<PerfSession>();
        events = new ArrayList<PerfCounter>();
    }

    /**
     * Opens a scope.  When the outermost scope ends, sessions and counters are reset.
     */
    @Override
    public final void beginScope() {
        ++depth;
    }

    @Override
    public final void endScope() {
        // Each beginScope() needs a matching endScope(). An extra endScope() drives depth below
        // zero, and no reset happens until depth climbs back to zero.
        --depth;
        if (depth == 0) {
            if (sessionsReady) {
                if (canReset()) {
                    // Drops the partial progress of every session; a session midway through its
                    // stages starts over.
                    executor.execute(new SessionResetTask(this));
                }
            }
            if (eventsReady) {
                if (canWindow()) {
                    // Counters report their window and are then cleared.
                    executor.execute(new EventResetTask(this));
                }
            }
        }
    }

    private boolean canReset() {
        return sessionsReady;
    }

    private boolean canWindow() {
        return eventsReady;
    }

    @Override
    public final void loadUid(Context context) {
        if (context != null) {
            PackageManager manager = context.getPackageManager();
            if (manager != null) {
                // Scans the installed packages for this one; if none matches, uid keeps its
                // previous value.
                List<ApplicationInfo> apps = manager.getInstalledApplications(0);

            	for (ApplicationInfo info : apps) {
            		if (info != null) {
            			if (info.packageName.equals(context.getPackageName())) {
            				uid = info.uid;
            				return;
            			}
            		}
            	}
            }
        }
    }

    /**
     * Gets the total bytes sent by this application.
     *
     * @return  The bytes sent, or -1 if the uid is not loaded or the device is unsupported.
     */
    @Override
    public final long getTxBytes() {
        long result = -1;
        if (uid != -1) {
            // TrafficStats exists from API level 8, so older devices get -1.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                new SyntheticTag();
                result = TrafficStats.getUidTxBytes(uid);
            }
        }
        return result;
    }

    /**
     * Gets the total bytes received by this application.
     *
     * @return  The bytes received, or -1 if the uid is not loaded or the device is unsupported.
     */
    @Override
    public final long getRxBytes() {
        long result = -1;
        if (uid != -1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                new SyntheticTag();
                result = TrafficStats.getUidRxBytes(uid);
            }
        }
        return result;
    }

    @Override
    public final void registerSessions(NetworkPerfTracker tracker) {
        // Only the first tracker is taken; later calls are ignored.
        if (!sessionsReady) {
            sessionsReady = true;

            List<PerfSession> input = tracker.collectSessions();
            // Pre-fills one null slot per session so that set(id) can place each session at its
            // own id.
            for (int i = 0; i < input.size(); ++i) {
                sessions.add(null);
            }

            for (PerfSession session : input) {
                if (session != null) {
                    // A session whose id is outside 0..count-1 is skipped. Example: two sessions
                    // with ids 0 and 1 fill both slots, while ids 2 and 3 would both be skipped.
                    if (session.getId() >= 0 && session.getId() < sessions.size()) {
                        sessions.set(session.getId(), session);
                    }
                }
            }
        }
    }

    @Override
    public final void registerEvents(PerfTracker tracker) {
        // Same one-time registration as registerSessions(), with each counter placed by its key.
        if (!eventsReady) {
            eventsReady = true;

            List<PerfCounter> input = tracker.collectEvents();
            for (int i = 0; i < input.size(); ++i) {
                events.add(null);
            }

            for (PerfCounter event : input) {
                if (event != null) {
                    if (event.getKey() >= 0 && event.getKey() < events.size()) {
                        events.set(event.getKey(), event);
                    }
                }
            }
        }
    }

    @Override
    public final void recordTraffic(long lastTime, long sent, long received) {
        // Dropped until sessions are registered, like the dispatch methods.
        if (sessionsReady) {
            executor.execute(new TrafficRecordTask(this, lastTime, sent, received));
        }
    }

    /**
     * Trigger an event with no additional data.
     * 
     * @param  context  Only the application context is kept.
     * @param  key      The event key to dispatch.
     */
    @Override
    public final void dispatchEvent(Context context, int key) {
        if (sessionsReady) {
            dispatchInternal(context, key, null);
        }
    }
    
    /**
     * Trigger an event with a single piece of objects as extra data.
     * 
     * @param  context  Only the application context is kept.
     * @param  key      The event key to dispatch.
     * @param  k        The key for the extra data reference.
     * @param  v        The value for the extra data reference.
     */
    @Override
    public final void dispatchKeyValue(Context context, int key, Object k, Object v) {
        if (sessionsReady) {
            Map<Object, Object> extras = new HashMap<Object, Object>();
            extras.put(k, v);

            dispatchInternal(context, key, extras);
        }
    }

    /**
     * Trigger an event with network activity information as extra data.
     *
     * @param  context  Only the application context is kept.
     * @param  key      The event key to dispatch.
     * @param  received The number of received bytes.
     * @param  sent     The number of sent bytes.
     * @param  duration The amount of time that has been spent on a particular task.
     */
    @Override
    public final void dispatchTraffic(Context context, int key, long received, long sent, long duration) {
        if (sessionsReady) {
            Map<Object, Object> extras = new HashMap<Object, Object>();
            // AdLoadSession reads "bytesReceived" and "bytesSent" from these extras; the values
            // are boxed Longs.
            extras.put("bytesSent", sent);
            extras.put("bytesReceived", received);
            extras.put("duration", duration);

            dispatchInternal(context, key, extras);
        }
    }

    private void dispatchInternal(Context context, int key, Map<Object, Object> extras) {
        if (sessionsReady) {
            // Only the application context is handed to the background task, so a shorter-lived
            // context is not kept while the task waits.
            Context local = context != null ? context.getApplicationContext() : null;
            executor.execute(new EventDispatchTask(this, local, key, extras));
        }
    }

    @Override
    public final void setActive(int key, boolean _active) {
        // Runs on the caller's thread. Keys out of range or with an empty slot are ignored.
        if (key >= 0 && key < events.size()) {
            PerfCounter event = events.get(key);
            if (event != null) {
                event.setActive(_active);
            }
        }
    }

    @Override
    public final boolean isActive(int key) {
    	boolean result = false;
    	// Unknown keys report false.
    	if (key >= 0 && key < events.size()) {
            PerfCounter event = events.get(key);
            if (event != null) {
            	result = event.isActive();
            }
        }
    	return result;
	}

	@Override
	public final void tickEvent(int key) {
        if (eventsReady) {
            // Ticks count only once both the events and at least one session are registered.
            if (!sessions.isEmpty() && key >= 0 && key < events.size()) {
                PerfCounter event = events.get(key);
                if (event != null) {
                    event.tick();
                }
            }
        }
    }

    @Override
    public final String toString() {
        StringBuilder data = new StringBuilder();
        data.append(sessions.toString());
        data.append(" ");
        data.append(events.toString());
        return data.toString();
    }

}
