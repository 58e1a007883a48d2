package com.meldelix.toybox.patcher;

import android.content.Context;
import android.graphics.Bitmap;

import org.json.JSONObject;

/**
 * Interface defining the asset patcher
 */
public abstract interface Patcher
{
    /**
     * Initializes the patcher with the specified context
     * 
     * @param context the context for the patcher to use
     */
    public abstract void init(Context context);
    
    /**
     * Starts patching from the specified base url
     * 
     * @param baseUrl the base url to download from
     */
    public abstract void start(String baseUrl);
    
    /**
     * Load a Bitmap from a (possibly) patched asset
     * 
     * @param resourceName the name of the resource
     * @return the Bitmap, or null if unable to get the resource
     */
    public abstract Bitmap loadBitmap(String resourceName);
    
    /**
     * Load a JSONObject from an (possibly) patched asset
     * 
     * @param resourceName the name of the resource
     * @return the JSON object, or null if parsing failed or unable to get the resource
     */
    public abstract JSONObject loadJson(String resourceName);
    
    /**
     * Observes changes in the patch status
     * 
     * @param observer the observer to register
     */
    public abstract void addObserver(PatchObserver observer);
    
    /**
     * Returns whether the patcher is ready for consumption
     * 
     * @return true if ready, false otherwise
     */
    public abstract boolean isReady();
    
    /**
     * Counts the patched asset files whose names start with the given prefix.
     * 
     * @param prefix The prefix of the file names to filter by.
     * @return The number of files beginning with the given prefix.
     */
    public abstract int countAssets(final String prefix);
}
