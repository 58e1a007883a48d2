package com.meldelix.toybox.perf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Container class to collect network performance sessions.  Performance sessions are observed
 * networking processes for a client.  Sessions listen for a well-defined sequence of stages.  Once
 * all stages of a session have been observed, they are reported and the session is automatically
 * reset.
 * 
 * @see  PerfTracker
 * @see  PerfCounter
 * @see  PerfSession
 */
public abstract class NetworkPerfTracker {
	/**
	 * Static, so every tracker subclass draws from the same counters; ids only grow and are never
	 * reset.
	 */
	private static int idCounter = 0;
	/**
	 * Stage ids are counted apart from session ids, so the first session id and the first stage id
	 * are both 0.
	 */
	private static int timerCounter = 0;
	
	/**
	 * Allocates the session and stage ids before the sessions are added.
	 */
	protected abstract void prepareSessions();
	
	/**
	 * Provides a method for adding sessions to the manager.  Clients should implement this method
	 * to add instances of their subclassed session implementations.  Session ids are provided
	 * with the protected allocateId() method and stage ids with allocateTimerId(); they should be
	 * collected during the override of prepareSessions().
	 * 
	 * @see  #prepareSessions()
	 * 
	 * @param  sessions  The list of sessions to be added to the manager.
	 */
	protected abstract void addSessions(List<PerfSession> sessions);

	/**
	 * Gets a new session id.
	 */
	protected static final int allocateId() {
		return idCounter++;
	}
	
	/**
	 * Gets a new stage id.
	 */
	protected static final int allocateTimerId() {
		return timerCounter++;
	}
	
	/**
	 * Ids are allocated before the list is filled, so addSessions() can read them. Calling this
	 * twice allocates fresh, higher ids.
	 */
	public final List<PerfSession> collectSessions() {
		prepareSessions();
		
		List<PerfSession> sessions = new ArrayList<PerfSession>();
		addSessions(sessions);
		return sessions;
	}

    /**
     * @return  "CarrierData" or "Wifi" for a connected or connecting network, else null.
     */
    public static String getNetworkType(Context context) {
        String network = null;

        // A null context gives null.
        if (context != null) {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo dataInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo.State data = dataInfo == null ? null : dataInfo.getState();

            NetworkInfo wifiInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo.State wifi = wifiInfo == null ? null : wifiInfo.getState();

            // Mobile data is checked first, so with both networks up the result is "CarrierData".
            if ((data == NetworkInfo.State.CONNECTED) || (data == NetworkInfo.State.CONNECTING)) {
                network = "CarrierData";
            } else if ((wifi == NetworkInfo.State.CONNECTED) || (wifi == NetworkInfo.State.CONNECTING)) {
                network = "Wifi";
            }
        }

        return network;
    }
}
