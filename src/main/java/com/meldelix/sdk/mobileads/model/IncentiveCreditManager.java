/*
 * Delivers reward claims to a listener on a dedicated background thread. All state is static.
 * Constructing an instance stores the listener, replaces any earlier delivery thread and starts a
 * repeating pass over every cached claim through CreditHandler. requestCredit queues one claim for
 * a placement. deliverClaim notifies the listener, then counts the attempt and writes the claim
 * back through AdCacheManager. Only the constructor sets the handler, so an instance must exist
 * before requestCredit is called.
 */
package com.meldelix.sdk.mobileads.model;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.meldelix.sdk.mobileads.AdLoadedListener;
import com.meldelix.sdk.mobileads.database.AdCacheManager;
import com.meldelix.sdk.mobileads.tracking.AdTracker;
import com.meldelix.sdk.mobileads.utils.AdConfig;

import java.util.ArrayList;

/**
 * Manages incentive crediting
 */
public class IncentiveCreditManager {
    private static final String TAG = IncentiveCreditManager.class.getSimpleName();

    // Listener to receive notifications of credits.
    private static AdLoadedListener listener;

    private static HandlerThread handlerThread;
    private static Handler handler;

    /**
     * Starts the credit delivery thread and its periodic delivery loop.
     */
    public IncentiveCreditManager(AdLoadedListener adLoadedListener) {
        // Save the listener for incentive credits.
        listener = adLoadedListener;

        // A second instance quits the earlier thread, so only the newest listener and loop remain
        // active.
        if (handlerThread != null) {
            handlerThread.quit();
        }
        handlerThread = new HandlerThread("AdsIncentivizedCreditThread",
                Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();

        handler = new CreditHandler(this, handlerThread.getLooper());
        // Code 0 is CreditHandler's deliver-all message, so the first pass runs at once and then
        // repeats every poll interval.
        handler.sendEmptyMessage(0);
    }

    // Queues delivery of the cached claim for the placement; returns whether one was found.
    public static boolean requestCredit(final Placement placement) {
        boolean creditRequestSuccessful = false;
        if (placement != null) {
            // Returns false when the placement is null or no cached claim exists; the delivery
            // itself happens later on the handler thread.
            final RewardClaim claim = AdCacheManager.getInstance().getRecordForCampaign(placement);
            if (claim != null) {
                handler.sendMessage(handler.obtainMessage(CreditHandler.MSG_DELIVER_CREDIT, claim));
                creditRequestSuccessful = true;
            }
        }
        return creditRequestSuccessful;
    }

    public static boolean submitClaim(final RewardClaim claim) {
        return AdCacheManager.getInstance().updateRecord(claim);
    }

    static void deliverPendingClaims() {
        final ArrayList<RewardClaim> claims = AdCacheManager.getInstance().getAllRecords();
        if (claims != null) {
            for (RewardClaim claim : claims) {
                deliverClaim(claim);
            }
        }
    }

    /**
     * Runs on the handler thread. When no listener is set, nothing is tracked or notified, yet the
     * attempt is still counted and stored.
     */
    static void deliverClaim(final RewardClaim claim) {
        try {
            if (listener != null) {
                AdTracker.trackIncentivizedCredit(claim.getAdSlotName());
                listener.onAdLoaded(claim);
            }
        } finally {
            final int notificationCount = claim.incrementNotificationCount();
            final int maxNotificationRetryCount = AdConfig.getInstance().getMaxNotificationRetryCount();
            if (notificationCount >= maxNotificationRetryCount) {
                AdCacheManager.getInstance().updateRecord(claim);
            } else {
                AdCacheManager.getInstance().insertRecord(claim);
            }
        }
    }
}
