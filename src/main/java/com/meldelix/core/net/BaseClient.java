package com.meldelix.core.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.meldelix.core.net.request.BaseRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * A client's request queue. Requests added during one turn of the main thread are handed
 * together to preQueueDispatch, which may change, merge or drop them, and what it returns is
 * sent through ConnectionManager.
 */
public abstract class BaseClient {
    protected final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BaseRequest<?>> mQueue = new ArrayList<BaseRequest<?>>();
    private boolean mDispatchPosted;

    private final Runnable mDispatch = new Runnable() {
        @Override
        public void run() {
            dispatchQueue();
        }
    };

    public BaseClient(Context context) {
        mContext = context;
        ConnectionManager.INSTANCE.init(context);
    }

    public void addRequestToQueue(BaseRequest<?> request) {
        ConnectionManager.INSTANCE.saveRequestToDB(request);
        synchronized (mQueue) {
            mQueue.add(request);
            if (!mDispatchPosted) {
                mDispatchPosted = true;
                mHandler.post(mDispatch);
            }
        }
    }

    /**
     * Called with the queued requests right before they are sent; returns the requests to send.
     */
    public List<BaseRequest<?>> preQueueDispatch(List<BaseRequest<?>> requests) {
        return requests;
    }

    private void dispatchQueue() {
        List<BaseRequest<?>> requests;
        synchronized (mQueue) {
            requests = new ArrayList<BaseRequest<?>>(mQueue);
            mQueue.clear();
            mDispatchPosted = false;
        }
        List<BaseRequest<?>> toSend = preQueueDispatch(requests);
        if (toSend != null) {
            for (BaseRequest<?> request : toSend) {
                ConnectionManager.INSTANCE.executeRequest(request, null);
            }
        }
    }
}
