package com.meldelix.toybox.patcher;

import android.content.Context;

import com.meldelix.toybox.utils.FileUtils2;
import com.meldelix.toybox.utils.Md5Util;
import com.meldelix.toybox.utils.TaskRunner;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Represents a session in which patching will be performed.  A session
 * is responsible of fetching the remote toc, comparing the state with the current
 * state of the device and downloading pending patches.
 */
public class PatchSession implements DownloadCallback
{
    private static final String TAG = PatchSession.class.getSimpleName();
    
    Context context;
    
    protected String remoteBaseUrl;
    protected String localBaseDir;
    protected String tocFileName;
    
    protected HashMap<String, PatchEntry> localEntries;
    protected HashMap<String, PatchEntry> remoteEntries;
    protected Set<String> pendingFiles;
    
    protected PatchListener listener;
    
    protected int totalPatches;
    protected int failureCount;
    
    /**
     * Creates a new PatchSession using the provided base urls
     * 
     * @param context the platform-specific app context
     * @param remoteBaseUrl the base remote directory URL to request files from
     * @param localBaseDir the base directory used to build the download urls
     */
    public PatchSession(Context context, String remoteBaseUrl, String localBaseDir)
    {
        this.context = context;
        this.remoteBaseUrl = remoteBaseUrl;
        this.localBaseDir = localBaseDir;
        this.tocFileName = "patcher.toc";
    }
    
    /**
     * Starts the session.
     */
    public final void start(PatchListener listener)
    {
        this.listener = listener;
        String remoteTocUrl = remoteBaseUrl + "/" + tocFileName;
        FetchTocTask tocFetcher = new FetchTocTask(remoteTocUrl, this);
        tocFetcher.execute();
    }
    
    /**
     * Method used to notify the session that the remote TOC was fetched.
     * 
     * @param entries the loaded remote entries or null if the TOC could not be fetched
     */
    public final void onTocFetched(HashMap<String, PatchEntry> entries)
    {
        if ((null == entries) || (entries.isEmpty()))
        {
            // Report failure or retry
            failureCount++;
            if (failureCount >= 6)
            {
                finishPatch(PatchStatus.Failed);
            }
            else
            {
                // Failed to fetch the remote TOC.  Report it to the listener so it can retry.
                listener.onPatchStatus(PatchStatus.TOCDownloadFailed);
            }
        }
        else
        {
            // Now load the local toc
            remoteEntries = entries;
            LoadTocTask tocLoader = new LoadTocTask(tocFileName, this, context);
            tocLoader.execute();
        }
    }
    
    /**
     * Method used to notify the session that the local TOC was loaded.
     */
    public final void onLocalTocLoaded(HashMap<String, PatchEntry> entries)
    {
        this.localEntries = entries;
        if (null == localEntries)
        {
            localEntries = new HashMap<String, PatchEntry>();
        }
        if ((null == remoteEntries) || (remoteEntries.isEmpty()))
        {
            // If remote entries couldn't be loaded, report the patch as completed.
            this.listener.onPatchStatus(PatchStatus.Completed);
        }
        else
        {
            // Now compute which patches need to be performed
            computePendingPatches();
        }
    }
    
    /**
     * Computes which patches we will need to perform by comparing the remote TOC vs the
     * local cached TOC
     */
    private void computePendingPatches()
    {
        long currentTimeMs = System.currentTimeMillis();
        Iterator<Map.Entry<String, PatchEntry>> iter = remoteEntries.entrySet().iterator();
        String key;
        Map.Entry<String, PatchEntry> entry;
        PatchEntry remote;
        PatchEntry local;
        while (iter.hasNext()) {
            entry = (Map.Entry<String, PatchEntry>) iter.next();
            key = entry.getKey();
            remote = entry.getValue();
            if ((null != remote) && isWithinAssetDir(key))
            {
	            local = localEntries.get(key);
	            if (null != local)
	            {
	            	// do local hash and remote hash match?
	            	// if not then remove local
	            	if (!local.hasSameHash(remote))
	            	{
	            		// remove file
	            		FileUtils2.deleteFile(context, key);
	            		local = loadOrFetchEntry(key, localEntries);
	            	}
	            }
	            else
	            {
	            	// try to load the file from local storage or the bundled assets
	            	local = loadOrFetchEntry(key, localEntries);
	            }
	            
            	if ((null == local) || (!local.hasSameHash(remote)))
	            {
	                // Patch needed
	                if (null == pendingFiles)
	                {
	                    pendingFiles = new HashSet<String>();
	                }
	                pendingFiles.add(key);
	            }
            }
        }
        
        totalPatches = ((null == pendingFiles) ? 0 : pendingFiles.size());
        listener.onPatchCountKnown(totalPatches);
        
        downloadNext(PatchStatus.FullyPatched);
    }
    
    /**
     * Method used by DownloadCallback to notify the session of download progress
     */
    @Override
    public final void onDownloadResult(String name, Object result, DownloadStatus status)
    {
        if ((status == DownloadStatus.DownloadStatusError) || ((status != DownloadStatus.DownloadStatusDownloaded) && (null == result))
        || (name == null) || (result == null) || !(result instanceof byte[])){
            failureCount++;
            if (failureCount >= 6)
            {
                finishPatch(PatchStatus.Failed);
            }
            else
            {
                downloadNext(PatchStatus.Completed);
            }
        }
        else
        {
            // Record the downloaded entry
            byte[] data = (byte[]) result;
            localEntries.put(name, new PatchEntry(Md5Util.md5Hex(data), name, data.length));
            pendingFiles.remove(name);
            listener.onPatchProgress(((totalPatches - pendingFiles.size()) * 100) / totalPatches);
            downloadNext(PatchStatus.Completed);
        }
    }
    
    /**
     * Fetches the next pending download using the desired status
     * on completion
     * 
     * @param successStatus the status to report on successful patch
     */
    private void downloadNext(PatchStatus successStatus)
    {
        if (null == pendingFiles || pendingFiles.size() == 0)
        {
            finishPatch(successStatus);
        }
        else
        {
            String n = (String) pendingFiles.iterator().next();
            Context innerContext = this.context;
            Context ctx = this.context;
            PatchEntry entry = remoteEntries.get(n);
            StringBuilder pathBuilder = new StringBuilder();
            pathBuilder.append(this.localBaseDir);
            if (!this.localBaseDir.endsWith("/"))
            {
                pathBuilder.append("/");
            }
            pathBuilder.append(entry.name);
            String url = pathBuilder.toString();
            FileDownloadRequest r = new FileDownloadRequest(ctx, n, url, n, this);
            TaskRunner contextWrappedTask = new TaskRunner(innerContext, r);
            contextWrappedTask.start();
        }
    }
    
    /**
     * Finishes the current patch by issuing a task to move downloaded
     * assets to the correct location and to update the local TOC
     * 
     * @param status the patch status that will be reported upon completion
     */
    private void finishPatch(PatchStatus status)
    {
        if (PatchStatus.FullyPatched != status)
        {
            // Need to re-write asset directory & local toc
            String subDir = "tempassets/";
            PatchFinalizeTask tocWriter = new PatchFinalizeTask(this, subDir, status, context);
            tocWriter.execute();
        }
        else
        {
            notifyStatus(status);
        }
    }
    
    /**
     * Notifies this session that the current patch status.  This
     * should only be called once.
     * 
     * @param status the current status of the patch
     * @note you should not call this method unless you are absolutely
     *       sure you know what you're doing.
     */
    public final void notifyStatus(PatchStatus status)
    {
        // We're done, so clear up data structures
        clearState();
        
        // Reset the failure count so a later start begins afresh
        failureCount = 0;
        
        // Report completion
        listener.onPatchStatus(status);
    }
    
    /**
     * Writes the local TOC out to file so we know what the latest remote TOC is
     */
    protected final boolean writeLocalToc()
    {
        // Write local TOC out to file
        BufferedWriter bw = null;
        boolean success = false;
        try
        {
            bw = FileUtils2.openFileWriter(context, tocFileName);
            if (null != bw)
            {
                HashMap<String, PatchEntry> entries = localEntries;
                StringBuilder bdr = new StringBuilder();
                Iterator<Map.Entry<String, PatchEntry>> iterator = entries.entrySet().iterator();
                Map.Entry<String, PatchEntry> entry;
                PatchEntry value;
                while (iterator.hasNext()) {
                    entry = iterator.next();
                    value = (PatchEntry) entry.getValue();
                    bdr.setLength(0);
                    bw.write(value.toString());
                    bw.newLine();
                }
                
                success = true;
            }
        }
        catch (IOException ex)
        {
        }
        finally
        {
            if (null != bw)
            {
                try { bw.close(); } catch (Throwable t) { }
            }
        }
        
        return success;
    }

    private boolean isWithinAssetDir(String name)
    {
        if (null == name)
        {
            return false;
        }
        try
        {
            String base = FileUtils2.getFile(context, "./").getCanonicalPath();
            String target = FileUtils2.getFile(context, name).getCanonicalPath();
            return target.startsWith(base + File.separator);
        }
        catch (IOException ex)
        {
            return false;
        }
    }

    private PatchEntry loadOrFetchEntry(String fileName, HashMap<String, PatchEntry> localEntries) {
    	byte[] data;
    	PatchEntry newEntry = null;
    	data = FileUtils2.readFileBytes(context, fileName);
        if (data == null)
        {
            // fall back to the bundled asset
        	data = FileUtils2.readAsset(context, fileName);
        }
           
        if (data != null)
        {
        	newEntry = new PatchEntry(Md5Util.md5Hex(data), fileName, data.length);
            localEntries.put(fileName, newEntry);
        }
        return newEntry;
	}

	/**
     * Parses TOC file data into a new TOC map
     * 
     * @param reader the reader to read from
     * @note this does not close the stream.
     */
    public static HashMap<String, PatchEntry> parseToc(BufferedReader reader) throws IOException {
    	HashMap<String, PatchEntry> toc = new HashMap<String, PatchEntry>();
        String buffer, s[];
        for(buffer = reader.readLine(); buffer != null; buffer = reader.readLine()) {
            s = buffer.split("\t");
            PatchEntry t = new PatchEntry(s[0], s[1], Integer.parseInt(s[2]));
            toc.put(s[1], t);
        }

        return toc;
    }
	
	/**
     * Clears any data that may exist in our internal data structures
     * prior to shutdown
     */
    public final void clearState()
    {
        if (null != localEntries)
        {
        	localEntries.clear();
        	localEntries = null;
        }
        if (null != remoteEntries)
        {
        	remoteEntries.clear();
        	remoteEntries = null;
        }
        if (null != pendingFiles)
        {
        	pendingFiles.clear();
        	pendingFiles = null;
        }
    }
    
	/**
     * Sets the remote base url, used on a re-patch attempt
     */
    public final void setRemoteBaseUrl(String baseUrl)
    {
        this.remoteBaseUrl = baseUrl;
    }
    
    /**
     * Sets the local base dir, used on a re-patch attempt
     */
    public final void setLocalBaseDir(String baseDir)
    {
        this.localBaseDir = baseDir;
    }
}
