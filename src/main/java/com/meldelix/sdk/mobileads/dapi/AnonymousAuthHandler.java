/*
 * Runs anonymous authentication on the given Looper one message at a time and keeps it renewed.
 * requestAuth and requestAuthWithCallback post what 1 (the latter carrying an AuthCallback), and
 * cancelAuth posts what 0. handleMessage runs performAuth for what 1 and what 2, then schedules
 * the next what 2 renewal: an hour later on success, five minutes later on failure. That renewal
 * is skipped when another what 1 is queued or a cancel is pending. performAuth either reuses the
 * stored anonymous session or blocks on an AnonymousAuth connect, and it tells every registered
 * SessionListener the zid once a session is ready.
 */
package com.meldelix.sdk.mobileads.dapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.meldelix.core.anon.AnonymousAuth;
import com.meldelix.core.usersession.UserSession;
import com.meldelix.core.usersession.UserSessionManager;
import com.meldelix.core.util.SocialUtil.SNID;
import com.meldelix.sdk.mobileads.utils.AdConfig;

import java.util.ArrayList;
import java.util.List;

public class AnonymousAuthHandler extends Handler
{
    private static final String TAG = AnonymousAuthHandler.class.getSimpleName();

    private Context context = null;
    /**
     * addListener and both notification loops lock this list, so registering from another thread
     * never overlaps iteration on the handler thread.
     */
    private final List<SessionListener> listeners = new ArrayList<SessionListener>();

    public AnonymousAuthHandler(final Context context, final Looper looper)
    {
        super(looper);
        this.context = context;
    }

    public final void addListener(final SessionListener listener)
    {
        synchronized (this.listeners)
        {
            this.listeners.add(listener);
        }
    }

    /** Anonymous authentication request with no result callback */
    public final void requestAuth()
    {
        this.sendEmptyMessage(1);
    }

    /** Anonymous authentication request with result callback */
    public final void requestAuthWithCallback(final AuthCallback resultCallback)
    {
        this.sendMessage(this.obtainMessage(1, resultCallback));
    }

    /** Cancel any pending auth requests and any auto-refreshes */
    public final void cancelAuth()
    {
        this.sendEmptyMessage(0);
    }

    /**
     * Returns true when a session is ready. The handler thread is blocked while the auth runs, so
     * a cancel posted meanwhile is only handled afterwards. On failure, listeners hear nothing and
     * the callback gets onError through AuthRenewListener. On the reuse path, the callback's
     * onSuccess is called here directly.
     */
    private boolean performAuth(final AuthCallback authCallback, final AdConfig config)
    {
        boolean initialized;
        UserSession anonSession = UserSessionManager
                .getInstance(this.context).getSession(SNID.Anonymous);
        // A callback whose cached flag is true forces a new auth even when a session is stored. A
        // null callback, as from requestAuth or a scheduled what 2, reuses any stored session.
        if ((authCallback != null && authCallback.isCached()) || anonSession == null)
        {
            // Forced renewal or no cached session. Start auth.
            final AuthRenewListener renewListener = new AuthRenewListener(this, authCallback);

            // The configured id is a long and is passed as its decimal string.
            final AnonymousAuth auth = new AnonymousAuth(this.context,
                    Long.toString(config.getAnonymousAuthId()));
            auth.connect(renewListener);
            // behave fully synchronously
            initialized = renewListener.awaitResult();
            if (initialized)
            {
                // Mark as valid
                final String zid = auth.getZid();

                synchronized (this.listeners)
                {
                    for (final SessionListener listener : this.listeners)
                    {
                        listener.onSessionReady(SNID.Anonymous, zid);
                    }
                }
            }
        }
        else
        {
            // Cached session is ok.
            initialized = true;

            if (authCallback != null)
            {
                authCallback.onSuccess(SNID.Anonymous);
            }

            synchronized (this.listeners)
            {
                for (final SessionListener listener : this.listeners)
                {
                    listener.onSessionReady(SNID.Anonymous, anonSession.mZid);
                }
            }
        }

        return initialized;
    }

    /** Message handler for auth requests and cancellation. */
    @Override
    public void handleMessage(final Message message)
    {
        switch (message.what)
        {
        case 0: // cancel
            {
                // Dropping further what 0 messages as well stops repeated cancels from piling up.
                this.removeMessages(1);
                this.removeMessages(2);
                this.removeMessages(0);
            }
            break;
        case 1: // running on demand
        case 2: // running on schedule
            {
                AuthCallback result = null;
                if (message.obj != null && message.obj instanceof AuthCallback)
                {
                    result = (AuthCallback) message.obj;
                }

                // happens on handler thread
                boolean success = this.performAuth(result, AdConfig.getInstance());

                // When an on-demand request is already queued, that request schedules the next
                // renewal itself after it runs.
                if (!this.hasMessages(1))
                {
                    long delay;
                    if (success)
                    {
                        // 1 hour (60 * 60 * 1000)
                        delay = 3600000L;
                    }
                    else
                    {
                        // error backoff for failed authenticate. (5 * 60 * 1000)
                        delay = 300000L;
                    }

                    // Keeps at most one renewal pending.
                    this.removeMessages(2);

                    // A cancel that arrived during the blocking auth wins, so nothing is
                    // rescheduled after it. For example, a success with no cancel queues what 2
                    // after 3,600,000 ms.
                    if (!this.hasMessages(0))
                    {
                        this.sendEmptyMessageDelayed(2, delay);
                    }
                }
            }
            break;
        default:
            break;
        }
    }
}
