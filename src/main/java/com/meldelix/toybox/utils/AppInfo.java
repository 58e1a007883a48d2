package com.meldelix.toybox.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;

/**
 * Utility functions to read application info. 
 */
public final class AppInfo {
    /**
     * Retrieves the application version String as assigned in AndroidManifest.xml.
     * 
     * @param app Application (or Android Context) object
     * @return Version String
     */
    public static String getVersionName(final Context app) {
        // Returned as-is when the package manager cannot find this app's own package.
        String version = "unknown";
        try {
            version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    /**
     * Retrieves the application version String as assigned in AndroidManifest.xml.
     * 
     * @param app Application (or Android Context) object
     * @return Version String
     */
    public static String getVersionNameString(final Context app) {
        return getVersionName(app).replace('.', '.');
    }

    /**
     * Returns the network type as "not_reachable", "wifi" or "3g".
     * Note: the code, as-is, requires android.permission.ACCESS_NETWORK_STATE to be added to the
     * including project's AndroidManifest.xml file
     * 
     * @param app Application (or Android Context) object
     * @return String representation of the current network type
     */
    public static String getNetworkType(final Context app) {
        // getNetworkInfo returns null for a network type the device lacks, so each state below may
        // be null and simply matches neither branch.
        final ConnectivityManager connMgr = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo mobileInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        final NetworkInfo.State mobileNetworkState = (mobileInfo == null ? null : mobileInfo.getState());
        final NetworkInfo wifiInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        final NetworkInfo.State wifiNetworkState = (wifiInfo == null ? null : wifiInfo.getState());

        // NetInfo.State.CONNECTED if connected, DISCONNECTED if not connected, NetInfo.State.CONNECTING if device is trying to connect to a network

        final NetworkInfo.State mobileState = mobileNetworkState;
        // Mobile is tested first, so a device with both mobile and wifi up reports "3g".
        // CONNECTING counts as reachable in both checks.
        return (mobileState == NetworkInfo.State.CONNECTED || mobileState == NetworkInfo.State.CONNECTING) ? "3g" : (wifiNetworkState == NetworkInfo.State.CONNECTED || wifiNetworkState == NetworkInfo.State.CONNECTING ? "wifi" : "not_reachable");
    }

    /**
     * Returns a string showing information about any relevant external storage conditions.
     * 
     * @param app Application (or Android Context) object
     * @return String containing storage debug information (for a debug display)
     */
    @SuppressLint("NewApi")
    public static String getStorageDebugInfo(final Context app) {
        final PackageManager pm = app.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = pm.getPackageInfo(app.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Returned in place of the report when this app's own package cannot be found.
            return "unavailable";
        }

        final ApplicationInfo info = packageInfo.applicationInfo;
        final StringBuilder sb = new StringBuilder();
        // FLAG_EXTERNAL_STORAGE only exists from API 8.
        if (Build.VERSION.SDK_INT >= 8) {
            sb.append("Application FLAG_EXTERNAL_STORAGE = " + ((info.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE) + "\n");
        }
        sb.append("Application dataDir = " + info.dataDir + "\n");
        sb.append("Application publicSourceDir = " + info.publicSourceDir + "\n");
        sb.append("Application sourceDir = " + info.sourceDir + "\n");

        sb.append("Android data dir = " + Environment.getDataDirectory() + "\n");
        sb.append("Android external storage dir = " + Environment.getExternalStorageDirectory() + "\n");
        sb.append("Android external storage state = " + Environment.getExternalStorageState() + "\n");
        // isExternalStorageEmulated only exists from API 11.
        if (Build.VERSION.SDK_INT >= 11) {
            sb.append("Android external storage emulated = " + Environment.isExternalStorageEmulated() + "\n");
        }
        // isExternalStorageRemovable only exists from API 9.
        if (Build.VERSION.SDK_INT >= 9) {
            sb.append("Android external storage removable = " + Environment.isExternalStorageRemovable() + "\n");
        }
        return sb.toString();
    }
}
