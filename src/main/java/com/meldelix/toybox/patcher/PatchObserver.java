package com.meldelix.toybox.patcher;

/**
 * Interface defining a patcher observer
 */
public abstract interface PatchObserver
{
    /**
     * Informs the observer that the number of pending patches is now known
     * 
     * @param numPatches the number of pending patches
     */
    public abstract void onPatchCountKnown(int numPatches);
    
    /**
     * Informs the observer of progress made in patching
     * 
     * @param percentage percentage completion (0-100)
     */
    public abstract void onPatchProgress(int percentage);
    
    /**
     * Informs the observer that patching is complete
     */
    public abstract void onPatchComplete();
}
