package com.meldelix.toybox.patcher;

/**
 * Enum representing the status of a download.
 */
public enum DownloadStatus
{
    /**
     * Download was successfully performed.  Callback result will be downloaded data
     */
    DownloadStatusDownloaded,
    
    /**
     * Download was skipped since the file has already been downloaded.
     */
    DownloadStatusAlreadyDownloaded,
    
    /**
     * An error occurred while downloading/processing
     */
    DownloadStatusError
}
