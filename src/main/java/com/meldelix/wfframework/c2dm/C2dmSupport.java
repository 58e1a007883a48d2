/*
 * Decides whether C2DM push can be used on this device and build. Every gate must pass: platform
 * version, store variant, the config flag, the granted permissions, and receivers declared for
 * both C2DM broadcasts. Any failing gate leaves the result false.
 */
package com.meldelix.wfframework.c2dm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.meldelix.wfframework.StoreProvider;
import com.meldelix.wfframework.WFApplication;
import com.meldelix.wfframework.model.ClientConfig;

import java.util.List;

public class C2dmSupport {
    private static final String TAG = C2dmSupport.class.getSimpleName();

    private final Context context;

    public C2dmSupport(final Context context) {
        // Keeps the application context, so the instance does not hold on to a shorter-lived
        // caller such as an activity.
        this.context = context.getApplicationContext();
    }

    public final boolean isAvailable() {
        boolean ret = false;

        if (Build.VERSION.SDK_INT >= 8) {
            if (WFApplication.getStoreVariant(this.context).getStore() == StoreProvider.GooglePlayStore) {
                if (ClientConfig.isC2dmEnabled()) {
                    final String pkgname = this.context.getPackageName();

                    final PackageManager pm = this.context.getPackageManager();
                    // Both the platform RECEIVE permission and the app's own package-named
                    // C2D_MESSAGE permission must be granted to this package.
                    final boolean perms =
                        pm.checkPermission("com.google.android.c2dm.permission.RECEIVE", pkgname) == PackageManager.PERMISSION_GRANTED
                            && pm.checkPermission(pkgname + ".permission.C2D_MESSAGE", pkgname) == PackageManager.PERMISSION_GRANTED;

                    if (perms) {
                        final String packageName = this.context.getPackageName();
                        final PackageManager packageManager = this.context.getPackageManager();

                        final Intent receiveIntent = new Intent("com.google.android.c2dm.intent.RECEIVE");
                        // The package-name category restricts the query to receivers whose filters
                        // declare that category for this app.
                        receiveIntent.addCategory(packageName);

                        final Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTRATION");
                        registrationIntent.addCategory(packageName);

                        final List<ResolveInfo> matchedReceivers = packageManager
                                .queryBroadcastReceivers(receiveIntent, 0);
                        final List<ResolveInfo> matchedIntents = packageManager
                                .queryBroadcastReceivers(registrationIntent, 0);

                        // At least one receiver is required for each of the two actions; either
                        // list being empty keeps the result false.
                        if (!matchedReceivers.isEmpty() && !matchedIntents.isEmpty()) {
                            ret = true;
                        }
                    }
                }
            }
        }

        return ret;
    }
}
