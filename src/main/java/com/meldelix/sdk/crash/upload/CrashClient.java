package com.meldelix.sdk.crash.upload;

import android.content.Context;

import com.meldelix.core.net.BaseClient;
import com.meldelix.core.net.request.BaseRequest;
import com.meldelix.core.net.request.ResponseListener;

import java.util.List;

/**
 * The crash client.
 *
 */
public final class CrashClient extends BaseClient
{
	/**
	 * Constructor.
	 * @param context
	 */
	public CrashClient(final Context context) 
	{
		// The request queue and dispatching come from BaseClient.
		super(context);
	}

	/**
     * Send crash payloads to the server.
     * 
     * @param baseUrl               The server url
     * @param crashXmlList          The xml form of the crash payload
     * @param listener              The listener
     */
    public final void sendCrashes(final String baseUrl, final List<String> crashXmlList,
            final ResponseListener<Boolean> listener) 
    {
        // The whole list goes out in one request, and CrashRequest joins it under a single crashes
        // element.
        this.addRequestToQueue(new CrashRequest(baseUrl, crashXmlList, listener));
    }
    
    /**
     * @see com.meldelix.core.net.BaseClient#preQueueDispatch(List)
     */
    @Override
    public final List<BaseRequest<?>> preQueueDispatch(List<BaseRequest<?>> requests) 
    {
    	// Requests are dispatched exactly as queued, with nothing merged or dropped.
    	return requests;
    }
}
