package com.meldelix.wfframework.appmodel;

/**
 * What a finished file download reports: the file's name, the url it came from and the folder it
 * was saved in.
 */
public final class DownloadResult {
    public final String fileName;
    public final String url;
    public final String targetDir;

    public DownloadResult(String fileName, String url, String targetDir) {
        this.fileName = fileName;
        this.url = url;
        this.targetDir = targetDir;
    }
}
