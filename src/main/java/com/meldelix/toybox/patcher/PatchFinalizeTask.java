/*
 * Finishes a patch run off the UI thread and reports the outcome to the session. For a Completed
 * run it writes the local TOC, then moves files from the temporary download directory into the
 * asset root. For any other status it only cleans up. The temporary directory is deleted in every
 * case, and onPostExecute reports the original status on success or Failed otherwise.
 */
package com.meldelix.toybox.patcher;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;

import com.meldelix.toybox.utils.FileUtils2;

/**
 * AsyncTask which writes the local TOC and moves downloaded assets into place
 */
public final class PatchFinalizeTask extends AsyncTask
{
    private PatchSession session;
    private String dirName;
    private PatchStatus status;
    private Context context;
    
    public PatchFinalizeTask(final PatchSession session, final String dirName, final PatchStatus status, final Context context)
    {
        this.session = session;
        this.dirName = dirName;
        this.status = status;
        this.context = context;
    }
    
    private Boolean finalizeAssets()
    {
        boolean result = true;
        
        // Only Completed changes the asset root. A Failed status skips writing and moving, leaves
        // result true, and is therefore reported unchanged.
        if (PatchStatus.Completed == status)
        {
            result = session.writeLocalToc();
            
            if (result)
            {
                // Move downloaded assets into the asset directory
                try
                {
                    File src = FileUtils2.getFile(context, dirName);
                    File dst = FileUtils2.getFile(context, "./");
                    if (src.isDirectory())
                    {
                        File[] files = src.listFiles();
                        // Each entry is deleted after it is handled, so subdirectories are removed
                        // without being copied.
                        for (int i = files.length-1; i >= 0; --i)
                        {
                            if (files[i].isFile())
                            {
                                FileUtils2.copyFile(files[i], dst);
                            }
                            
                            FileUtils2.deleteRecursively(files[i]);
                        }
                    }
                }
                catch (IOException ex)
                {
                    // A copy failure after the TOC was already written makes the run report
                    // Failed.
                    result = false;
                }
            }
        }
        
        FileUtils2.deleteRecursively(FileUtils2.getFile(context, dirName));
        
        return result;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return finalizeAssets();
    }

    @Override
    protected final void onPostExecute(Object o) {
    	Boolean result = (Boolean)o;
        if (null != session)
        {
            session.notifyStatus(result ? status : PatchStatus.Failed);
        }
    }
}
