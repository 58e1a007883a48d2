/*
 * Downloads the remote patcher TOC over HTTP on a background thread and hands the parsed map to
 * the owning PatchSession on the UI thread. fetchToc builds a client with 30-second connect and
 * read timeouts, resolves the URL through ServiceHost, and parses the body with
 * PatchSession.parseToc. Any exception, a 404 or a second out-of-memory error yields null.
 * onPostExecute passes that result, null included, to onTocFetched, which counts the failure and
 * asks the listener to retry.
 */
package com.meldelix.toybox.patcher;

import android.os.AsyncTask;
import android.util.Log;

import com.meldelix.core.net.ServiceHost;
import com.meldelix.toybox.ServiceLocator;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * AsyncTask which fetches the remote patcher.toc file from the server
 */
public final class FetchTocTask extends AsyncTask
{
    private String url;
    private PatchSession session;
    
    public FetchTocTask(final String url, final PatchSession session)
    {
        this.url = url;
        this.session = session;
    }
    
    private HashMap<String, PatchEntry> fetchToc()
    {
        BufferedReader reader = null;
        HttpResponse response;
        HashMap<String, PatchEntry> toc = null;
        HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 30000);
        HttpConnectionParams.setSoTimeout(client.getParams(), 30000);
        HttpGet get = new HttpGet(ServiceHost.resolve(url));
        
        try
        {
            long startTime = System.currentTimeMillis();
            try
            {
                // An OutOfMemoryError here triggers one networking refresh and a single retry; if
                // the retry also runs out of memory, null is returned at once and the finally
                // block still shuts the client down.
                response = client.execute(get);
            }
            catch (OutOfMemoryError e)
            {
                // release memory and try to connect once more
                ServiceLocator.getNetworking().refresh();
                try
                {
                    response = client.execute(get);
                }
                catch (OutOfMemoryError retryError)
                {
                    return toc;
                }
            }

            int responseSize = -1;
            if (null != response)
            {
                Header[] lengthHeader = response.getHeaders("Content-Length");
                if ((null != lengthHeader) && (lengthHeader.length > 0))
                {
                    // A non-numeric Content-Length makes parseInt throw, and the outer catch turns
                    // that into a null TOC.
                    responseSize = Integer.parseInt(lengthHeader[0].getValue());
                }
            }
            if (response.getStatusLine().getStatusCode() != 404)
            {
            	// The declared length sizes the reader buffer, so a 2048-byte body gets a
            	// 2048-char buffer; without the header the buffer is 8192.
            	reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"),
                        ((responseSize > 0) ? responseSize : 8192));
                
                toc = PatchSession.parseToc(reader);
            }
        }
        catch (Exception ex)
        {
            android.util.Log.e("PatcherFetchTOCCommand", "could not fetch patcher toc", ex);
            toc = null;
        }
        finally
        {
            if (null != reader)
            {
                try { reader.close(); } catch (Throwable t) { }
            }
            // Shutting down the connection manager releases the client's connections on every path
            // through the method.
            client.getConnectionManager().shutdown();
        }
        
        return toc;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return fetchToc();
    }
    
    @Override
    protected final void onPostExecute(Object o)
    {
    	HashMap<String, PatchEntry> d = (HashMap<String, PatchEntry>)o;
        if (session != null)
        {
            session.onTocFetched(d);
        }
    }
}
