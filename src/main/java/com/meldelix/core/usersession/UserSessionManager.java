/*
 * Keeps one session per social network id, keyed by the id's string form, both in an in-memory
 * sorted map and in a private shared-preferences file where each value is the session's serialized
 * JSON. The single instance loads every stored session from that file when first created. Later
 * adds and deletes write to the file first and then update the map, so the two stay in step across
 * restarts.
 */
package com.meldelix.core.usersession;

import android.content.Context;
import android.content.SharedPreferences;

import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil.SNID;

import java.util.Map;
import java.util.TreeMap;

/**
 * Manages multiple user sessions. It also orchestrates the reading from
 * shared preferences.
 */
public class UserSessionManager {
    private static final String TAG = UserSessionManager.class.getSimpleName();
    private static final String PERFERENCES_FILE_NAME = "sessions_pref";
    /**
     * Created lazily under the class lock in getInstance; the context from the first call is kept,
     * and contexts passed on later calls are ignored.
     */
    private static UserSessionManager mUserSessionManager;
    private final Map<String, UserSession> mSessions;
    private final Context mContext;

    private UserSessionManager(Context context) {
        mContext = context;
        mSessions = new TreeMap<String, UserSession>();
        restore();
    }

    public static synchronized UserSessionManager getInstance(Context context) {
        if (mUserSessionManager == null) {
            mUserSessionManager = new UserSessionManager(context);
        }
        return mUserSessionManager;
    }

    public boolean addSession(SNID snid, UserSession userSession) {
        // The map is updated whatever the commit returns; the boolean reports only whether the
        // file write succeeded.
        boolean result = save(snid, userSession);
        mSessions.put(snid.toString(), userSession);
        return result;
    }

    public boolean deleteSession(SNID snid) {
        boolean result = delete(snid);
        mSessions.remove(snid.toString());
        return result;
    }

    public UserSession getSession(SNID snid) {
        return mSessions.get(snid.toString());
    }

    public boolean hasSession(SNID snid) {
        return mSessions.get(snid.toString()) != null;
    }

    private boolean save(SNID snid, UserSession session) {
        SharedPreferences.Editor edit = mContext.getSharedPreferences(
                PERFERENCES_FILE_NAME, Context.MODE_PRIVATE).edit();
        edit.putString(snid.toString(), session.serialize());
        return edit.commit();
    }

    private boolean delete(SNID snid) {
        SharedPreferences.Editor edit = mContext.getSharedPreferences(
                PERFERENCES_FILE_NAME, Context.MODE_PRIVATE).edit();
        edit.remove(snid.toString());
        return edit.commit();
    }

    private void restore() {
        SharedPreferences sp = mContext.getSharedPreferences(
                PERFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        Map<String, ?> data = sp.getAll();
        for (String service : data.keySet()) {
            UserSession session = null;
            // Each stored key is the id's string form written by save, mapped back to an id to
            // pick the class whose JSON constructor parses the value; unknown ids are logged and
            // skipped.
            switch (SNID.getSNID(service)) {
                case Facebook:
                    session = new FacebookUserSession((String) data.get(service));
                    break;
                case Anonymous:
                    session = new AnonUserSession((String) data.get(service));
                    break;
                default:
                    Log.e(TAG, "Couldn't restore session from disk for snid: " + service);
            }

            if (session != null) {
                mSessions.put(service, session);
            }
        }
    }

    private static String getSessionNative(Context context, SNID snid) {
        UserSession session = getInstance(context).getSession(snid);
        // Returns the stored JSON form of the session, or null when none is held for that id.
        return session != null ? session.serialize() : null;
    }
}
