/*
 * Singleton that drives asset patching and serves assets that may have been patched. init must run
 * first, because it stores the application context and the saved last-patch flag. start builds a
 * screen-specific asset path, creates a PatchSession and registers itself as its listener. When
 * the session reports TOCDownloadFailed, the same session restarts against the generic "asset/"
 * path; any other status notifies observers, saves success in shared preferences and clears the
 * patching flag. Loads look in the patched files first and fall back to the bundled assets.
 */
package com.meldelix.toybox.patcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import com.meldelix.toybox.utils.FileUtils2;

/**
 * Default Patcher implementation
 */
public class PatchManager implements Patcher, PatchListener
{
    private static final String TAG = PatchManager.class.getSimpleName();
    
    /**
     * Created eagerly; callers share this one instance through getInstance.
     */
    private static PatchManager INSTANCE = new PatchManager();
    
    private Context context;
    private String basePath;
    
    private PatchSession session;
    /**
     * True from start until a final, non-retry status arrives; start ignores calls while it is
     * set, and isReady returns its negation.
     */
    private boolean patching = false;
    private boolean lastPatchSuccessful = false;
    
    private Set<PatchObserver> observers = new HashSet<PatchObserver>();
    
    /**
     * Returns the PatchManager's singleton
     * 
     * @return The PatchManager
     */
    public static PatchManager getInstance()
    {
        return INSTANCE;
    }
    
    /**
     * Implementation of Patcher.init()
     */
    @Override
    public final void init(Context context)
    {
        // Keeping the application context means the singleton holds no Activity for its whole
        // lifetime.
        this.context = context.getApplicationContext();
        
        SharedPreferences prefs = this.context.getSharedPreferences("patcher_prefs", Context.MODE_PRIVATE);
        lastPatchSuccessful = prefs.getBoolean("lastPatchSuccessful", false);
    }
    
    /**
     * Implementation of Patcher.start()
     */
    @Override
    public final void start(String baseDir)
    {
        if (patching)
        {
            return;
        }
        
        this.basePath = baseDir;
        
        // For example, baseDir "patches" on a large hdpi screen gives "patches/asset-large-hdpi/",
        // which serves as both the remote and the local base of the session.
        StringBuilder sb = new StringBuilder();
        sb.append(basePath);
        if (!basePath.endsWith("/"))
        {
            sb.append("/");
        }
        sb.append(buildAssetDir(false));
        session = new PatchSession(context, sb.toString(), sb.toString());
        
        session.start(this);
        // The flag is set and the saved result reset to false before any outcome can arrive, so a
        // process killed mid-patch reads as unsuccessful on the next init.
        patching = true;
        
        // Mark the last patch as unsuccessful until this one finishes
        saveLastPatchResult(false);
    }
    
    /**
     * Implementation of Patcher.loadBitmap()
     */
    @Override
    public final Bitmap loadBitmap(String resourceName)
    {
    	return decodeBitmap(resourceName);
    }
    
    /**
     * Implementation of Patcher.loadJson()
     */
    @Override
    public final JSONObject loadJson(String resourceName)
    {
    	JSONObject json = null;
    	InputStream is = null;
    	try
    	{
    		is = openStream(resourceName);
    		if (null != is)
    		{
	    		// The "\A" delimiter makes the whole stream one token; an empty stream makes next
	    		// throw, and the generic catch turns that into null.
	    		String buffer = new Scanner(is).useDelimiter("\\A").next();
	        	json = new JSONObject(buffer);
    		}
    	}
    	catch (JSONException je)
    	{
    		json = null;
    	}
    	catch (Exception ex)
    	{
    		json = null;
    	}
    	finally
    	{
    		if (is != null)
    		{
    			try { is.close(); } catch (Throwable t) { }
    		}
    	}
    	
    	return json;
    }
    
    /**
     * Patched files in app storage take precedence. The bundled asset of the same name is tried
     * only when that open fails or gives null, and null is returned if neither exists.
     */
    private InputStream openStream(String resourceName)
    {
        InputStream is = null;
        try
        {
            is = FileUtils2.openFileInputStream(context, resourceName);
        }
        catch (IOException ex)
        {
            is = null;
        }
        
        if (null == is)
        {
            try
            {
                is = context.getAssets().open(resourceName);
            }
            catch (IOException ex)
            {
                is = null;
            }
        }
        
        return is;
    }
    
    /**
     * Count the number of files beginning with the given prefix.
     */
    @Override
    public final int countAssets(final String prefix)
    {
        // Counts the entries in the directory FileUtils2 reports for patched files whose names
        // begin with prefix, using AssetNameFilter.
        final File assetDir = new File(FileUtils2.getFilesDirPath(context, false));
        final String[] filteredAssets = assetDir.list(new AssetNameFilter(prefix));
        return Array.getLength(filteredAssets);
    }
    
    /**
     * Implementation of PatchListener
     */
    @Override
    public final void onPatchCountKnown(int numPatches)
    {
        // Notify observers
        synchronized(observers)
        {
            // The loop runs under the observers lock, so an addObserver call from another thread
            // waits until notification finishes.
            for (PatchObserver observer : observers)
            {
                observer.onPatchCountKnown(numPatches);
            }
        }
    }
    
    /**
     * Implementation of PatchListener
     */
    @Override
    public final void onPatchProgress(int percentage)
    {
        // Notify observers
        synchronized(observers)
        {
            for (PatchObserver observer : observers)
            {
                observer.onPatchProgress(percentage);
            }
        }
    }
    
    /**
     * Implementation of PatchListener
     */
    @Override
    public final void onPatchStatus(PatchStatus status)
    {
        // A failed TOC fetch is retried, not reported. The path switches to the screen-agnostic
        // "asset/" directory, earlier session data is cleared and the session starts again.
        // PatchSession ends the retries after six failures by reporting Failed.
        if (status == PatchStatus.TOCDownloadFailed)
        {
            // Clear session state and retry with the generic asset directory
            StringBuilder sb = new StringBuilder();
            sb.append(basePath);
            if (!basePath.endsWith("/"))
            {
                sb.append("/");
            }
            sb.append(buildAssetDir(true));
            session.clearState();
            session.setRemoteBaseUrl(sb.toString());
            session.setLocalBaseDir(sb.toString());
            patching = true;
            
            // Mark the last patch as unsuccessful until this one finishes
            saveLastPatchResult(false);
            
            session.start(this);
        }
        else
        {
            // Notify observers
            boolean patchComplete = (PatchStatus.Completed == status) || (PatchStatus.FullyPatched == status);
            // Observers receive onPatchComplete for every final status, Failed included; only
            // Completed and FullyPatched are saved as a successful patch.
            synchronized(observers)
            {
                for (PatchObserver observer : observers)
                {
                    observer.onPatchComplete();
                }
            }
            
            // Save the result of this patch
            saveLastPatchResult(patchComplete);
            
            // Clearing the flag last lets start accept a new run and makes isReady return true.
            patching = false;
        }
    }
    
    /**
     * Implementation of Patcher.addObserver()
     */
    @Override
    public final void addObserver(PatchObserver observer)
    {
        // Observers are kept in a HashSet, so adding the same one twice registers it once, and the
        // order of notification is unspecified.
        if (null == observer)
        {
            throw new IllegalArgumentException("Observer cannot be null");
        }
        
        synchronized(observers)
        {
            observers.add(observer);
        }
    }
    
    /**
     * Implementation of Patcher.isReady()
     */
    @Override
    public final boolean isReady()
    {
        return !patching;
    }
    
    /**
     * Saves the status of the last patch.  Particularly useful in the event
     * the application is killed before we get the response.
     */
    private void saveLastPatchResult(boolean result)
    {
        lastPatchSuccessful = result;
        SharedPreferences prefs = context.getSharedPreferences("patcher_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("lastPatchSuccessful", result);
        // commit writes on the calling thread, so the flag is stored before the method returns.
        editor.commit();
    }
	
	/**
     * Given an string path :
     *  - if it exists in patcher's files directory, we return it...
     *  - otherwise it loads it from the app assets directory
     *
     * Generally after patching you don't have to worry about where the asset came from.
     */
    private Bitmap decodeBitmap(String path)
    {
        Bitmap bm = null;
        
        InputStream is = null;
        
        try
        {
            is = openStream(path);
            if (null != is)
            {
                // An OutOfMemoryError while decoding yields null instead of propagating, and the
                // stream is closed either way.
                bm = BitmapFactory.decodeStream(is, null, null);
            }
        }
        catch (OutOfMemoryError ex)
        {
            bm = null;
        }
        finally
        {
            if (null != is)
            {
                try
                {
                    is.close();
                }
                catch (IOException ex)
                {
                }
            }
        }
        
        return bm;
    }
    
    /**
     * Builds the proper path to a patched asset depending on the current screen size and dpi of the platform
     */
    private String buildAssetDir(boolean remote)
    {
        // The value stays -1 when no WindowManager is available; -1 matches no density case, so no
        // density suffix is added.
        int dpi = -1;
        StringBuilder sb = new StringBuilder();
        sb.append("asset");
        
        // The remote form is always "asset/"; the local form can add a size suffix and a density
        // suffix.
        if (remote)
        {
            sb.append("/");
        }
        else
        {
            // Get display metrics
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (null != manager)
            {
                Display display = manager.getDefaultDisplay();
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                dpi = metrics.densityDpi;
            }
            
            // Determine the screen size
            int screenSize = context.getResources().getConfiguration().screenLayout
                & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK;
    
            // Append size
            switch(screenSize)
            {
            // A normal-size screen matches no case and gets no size suffix.
            case android.content.res.Configuration.SCREENLAYOUT_SIZE_SMALL:
                sb.append("-small");
                break;
            case android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE:
                sb.append("-large");
                break;
            case android.content.res.Configuration.SCREENLAYOUT_SIZE_XLARGE:
                sb.append("-xlarge");
                break;
            }
            
            // Append density
            switch(dpi)
            {
            // Densities other than these four, such as 480, add nothing; for example, a small
            // 120-dpi screen yields "asset-small-ldpi/".
            case DisplayMetrics.DENSITY_MEDIUM:
                sb.append("-mdpi");
                break;
            case DisplayMetrics.DENSITY_LOW:
                sb.append("-ldpi");
                break;
            case DisplayMetrics.DENSITY_HIGH:
                sb.append("-hdpi");
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                sb.append("-xhdpi");
                break;
            }
    
            sb.append("/");
        }
        return sb.toString();
    }
}
