package com.meldelix.toybox.patcher;

/**
 * Represents an interface used by downloaders to notify the session
 * with the results.
 */
public interface DownloadCallback {
    /**
     * Called to notify the session of the result of an async download.
     * 
     * @param name the name of the entry that was downloaded
     * @param result the result of the download, post processed (if applicable)
     * @param status the status of the download
     */
    public void onDownloadResult(String name, Object result, DownloadStatus status);
}
