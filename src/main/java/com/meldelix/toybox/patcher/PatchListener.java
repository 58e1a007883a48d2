/*
 * Callbacks through which PatchSession reports the patch count, progress and final status;
 * PatchManager implements them.
 */
package com.meldelix.toybox.patcher;

public interface PatchListener
{
    public abstract void onPatchCountKnown(int numPatches);
    public abstract void onPatchProgress(int percentage);
    public abstract void onPatchStatus(PatchStatus status);
}
