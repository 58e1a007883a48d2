package com.meldelix.words_intl;

import android.content.Context;
import android.os.Build;

import com.meldelix.core.util.FileUtils;
import com.meldelix.toybox.utils.AppInfo;

import java.io.File;

/**
 * Adds the app's own information to a crash report: it writes the app and device details to the
 * app info file and hands them, followed by the current log file, to the crash log.
 */
final class AppInfoReportHook
{
    private final Context app;
    private final File logFile;
    private final File appInfoFile;

    AppInfoReportHook(Context app, File logFile, File appInfoFile)
    {
        this.app = app;
        this.logFile = logFile;
        this.appInfoFile = appInfoFile;
    }

    /**
     * Writes the app info file and returns its text followed by the log file's text (when there is
     * a log file).
     */
    final String collect()
    {
        StringBuilder info = new StringBuilder();
        info.append("Package: ").append(app.getPackageName()).append("\n");
        info.append("Version: ").append(AppInfo.getVersionNameString(app)).append("\n");
        info.append("Android: ").append(Build.VERSION.RELEASE).append("\n");
        info.append("Model: ").append(Build.MODEL).append("\n");
        FileUtils.saveTextFile(appInfoFile.getParentFile(), appInfoFile.getName(), info, false);
        if (logFile.exists())
        {
            String log = FileUtils.readTextFile(logFile);
            if (log != null)
                info.append("\n").append(log);
        }
        return info.toString();
    }
}
