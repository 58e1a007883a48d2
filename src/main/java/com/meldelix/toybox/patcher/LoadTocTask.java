/*
 * Reads the locally stored patcher TOC on a background thread and passes the parsed map to
 * PatchSession.onLocalTocLoaded on the UI thread. A missing file, an unreadable file or a
 * malformed line all yield null. The session replaces null with an empty map, so every remote
 * entry is then checked against the files on the device.
 */
package com.meldelix.toybox.patcher;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.util.HashMap;

import com.meldelix.toybox.utils.FileUtils2;

/**
 * AsyncTask that loads and parses the local TOC file in the background.
 */
public class LoadTocTask extends AsyncTask {
    private static final String TAG = LoadTocTask.class.getSimpleName();
    
    private String tocPath;
    private PatchSession session;
    private Context context;
    
    public LoadTocTask(final String tocPath, final PatchSession session, final Context context)
    {
        this.tocPath = tocPath;
        this.session = session;
        this.context = context;
    }
    
    private HashMap<String, PatchEntry> loadToc()
    {
        BufferedReader reader = null;
        HashMap<String, PatchEntry> toc = null;
        try
        {
            long startTime = System.currentTimeMillis();
            // FileUtils2 resolves the path against the context; if it returns a null reader, toc
            // stays null and nothing is thrown.
            reader = FileUtils2.openFileReader(context, tocPath);
            if (null != reader)
            {
                toc = PatchSession.parseToc(reader);
            }
        }
        catch (Exception ex)
        {
            // Parse errors land here, such as a line with fewer than three tab-separated fields.
            toc = null;
        }
        finally
        {
            if (null != reader)
            {
                try { reader.close(); } catch (Throwable t) { }
            }
        }
        
        return toc;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadToc();
    }

    @Override
    protected void onPostExecute(Object o)
    {
    	HashMap<String, PatchEntry> d = (HashMap<String, PatchEntry>)o;
    	if (session != null)
    	{
    	    session.onLocalTocLoaded(d);
    	}
    }
}
