package com.meldelix.toybox.patcher;

public enum PatchStatus
{
    /**
     * Patch completed successfully, but TOC is outdated
     */
    Completed,
    
    /**
     * Patch completed successfully and TOC is up to date (no patches pending)
     */
    FullyPatched,
    
    /**
     * Patch failed to complete
     */
    Failed,
    
    /**
     * Patch cannot continue as remote index cannot be retrieved
     */
    TOCDownloadFailed
}
