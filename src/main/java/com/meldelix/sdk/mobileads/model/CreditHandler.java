/*
 * Runs credit delivery on the looper it is given. Message 0 delivers every pending claim and then
 * re-posts itself after the configured poll interval, forming a repeating loop. MSG_DELIVER_CREDIT
 * delivers the single claim carried in the message.
 */
package com.meldelix.sdk.mobileads.model;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.meldelix.sdk.mobileads.utils.AdConfig;

final class CreditHandler extends Handler {

    private static final int MSG_DELIVER_ALL_CREDITS = 0;
    public static final int MSG_DELIVER_CREDIT = 1;

    final IncentiveCreditManager manager;

    public CreditHandler(final IncentiveCreditManager manager, final Looper looper) {
        super(looper);
        this.manager = manager;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_DELIVER_ALL_CREDITS:
                // Deliver all pending claims.
                IncentiveCreditManager.deliverPendingClaims();

                // Schedule the next delivery pass after the configured poll interval.
                sendEmptyMessageDelayed(MSG_DELIVER_ALL_CREDITS, AdConfig.getInstance().getCreditPollInterval());
                break;
            case MSG_DELIVER_CREDIT:
                // Messages whose obj is not a RewardClaim, null included, are dropped without any
                // action.
                if (msg.obj instanceof RewardClaim) {
                    IncentiveCreditManager.deliverClaim((RewardClaim) msg.obj);
                }
                break;
            default:
                // Unknown codes go to the base Handler.
                super.handleMessage(msg);
                break;
        }
    }

}
