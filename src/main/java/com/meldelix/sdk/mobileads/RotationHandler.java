package com.meldelix.sdk.mobileads;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.meldelix.sdk.mobileads.mraid.BaseAdView;

/**
 * Owns the one banner view that rotates. Message 1 is screen off, 2 rotation init, 3 screen unlock
 * and 4 rotation add.
 */
final class RotationHandler extends Handler
{
    private boolean mScreenOff = false;
    private BaseAdView mCurrentAdView = null;
    public RotationHandler(Looper looper)
    {
        super(looper);
    }

    public final boolean hasPendingRotation()
    {
        // Checks MobileAdManager.mainHandler's queue for message 1, not this handler's queue.
        return mScreenOff || MobileAdManager.mainHandler.hasMessages(1);
    }

    /**
     * Release the current adview instance, if any, and set it to null.
     */
    private void releaseCurrentAdView()
    {
        if (mCurrentAdView != null) {
            mCurrentAdView.dismiss();
            mCurrentAdView = null;
        }
    }

    @Override
    public final void handleMessage(Message msg)
    {
        switch(msg.what) {
        // screen off
        case 1: {
            // Stays set until a rotation init or screen unlock clears it. While set, rotation add
            // does nothing.
            mScreenOff = true;
            if (null != mCurrentAdView) {
                mCurrentAdView.onScreenOff();
            }
            break;
        }
        // rotation init
        case 2: {
            BaseAdView newView = null;
            if (null != msg.obj) {
                if (msg.obj instanceof BaseAdView) {
                    newView = (BaseAdView)msg.obj;
                }
            }

            if (null == newView) {
                // no op, return
                break;
            } else {
                mScreenOff = false;
                // Re-initing with the same view keeps it. A different view disposes the old one
                // first.
                if (newView != mCurrentAdView) {
                    releaseCurrentAdView();
                    mCurrentAdView = newView;
                }
            }

            break;
        }
        // screen unlock
        case 3: {
            mScreenOff = false;
            // Only a visible current view with isBackAllowed() is resumed and refreshed with no
            // new placement.
            if (mCurrentAdView != null && mCurrentAdView.getWindowVisibility() == View.VISIBLE && mCurrentAdView.isBackAllowed()) {
                mCurrentAdView.onScreenUnlock();
                mCurrentAdView.updateAdData(null);
            }

            break;
        }
        // rotation add
        case 4: {
            BannerParams params = null;

            if (msg.obj != null) {
                if (msg.obj instanceof BannerParams) {
                    params = (BannerParams)msg.obj;
                }
            }

            if (params == null) {
                break;
            }
            // While the screen is off, the message is dropped, not requeued.
            if (!hasPendingRotation()) {

                if (null != mCurrentAdView && (mCurrentAdView.getWindowVisibility() == View.VISIBLE) && mCurrentAdView.isBackAllowed()) {
                    BaseAdView newView = MobileAdManager.getInstance().createBanner(
                            params.adUnitId, params.targeting, params.callback, params.slotIndex, params.activityRef.get(), params.loaded);

                    // We failed to find a new banner to replace, schedule a retry.
                    if ((null == newView) && (null != mCurrentAdView) && (null != mCurrentAdView.getAdData())) {
                        // Interval seconds are converted to ms, so 30 s gives a 30000 ms retry.
                        long delay = (mCurrentAdView.getAdData().getCampaign().getRotationInterval() * 1000);
                        // Removing earlier message 4 first keeps at most one rotation retry queued
                        // on mainHandler.
                        MobileAdManager.mainHandler.removeMessages(4);
                        MobileAdManager.mainHandler.sendMessageDelayed(MobileAdManager.mainHandler.obtainMessage(4, params), delay);

                        break;
                    }

                    // Skip this cycle while a rotation init is pending.
                    if (hasMessages(2)) {
                        if (null != newView && null == newView.getParent()) {
                            newView.dismiss();
                        }
                        break;
                    }

                    boolean useNewView = false;
                    // Replace when the current view is not rotatable; if both are rotatable,
                    // replace only when the event types differ. The event-type comparison is
                    // reached only when the current view is rotatable, so its placement and
                    // creative are non-null.
                    if (null != mCurrentAdView && null != newView) {
                        // Replace the view if the current one is not rotatable, or if both
                        // are rotatable and the creative event type changes.
                        useNewView = !isRotatable(mCurrentAdView)
                                || (isRotatable(newView)
                                        && (mCurrentAdView.getAdData().getCreative()
                                                .getEventType() != newView.getAdData().getCreative().getEventType()));
                    }

                    // Drop into the standard rotation update process here
                    if (!useNewView) {
                        // The current view keeps its container and takes newView's placement, or
                        // null.
                        if (null != mCurrentAdView) {
                            mCurrentAdView.updateAdData(
                                    (null == newView) ? null : newView.getAdData());
                        }
                    } else {
                        // rotatable changed, or we get a NEW view and the previous view was _not_ rotatable.

                        // take the newView but place it in the container from the mCurrentAdView, DISCARD mCurrentAdView.
                        if (null != mCurrentAdView &&  null != mCurrentAdView.getParent() &&
                                mCurrentAdView.getParent() instanceof BannerContainer) {
                            // The swap happens only when the current view sits in a
                            // BannerContainer. Otherwise newView is dismissed and the current
                            // view stays.
                            BannerContainer bc = (BannerContainer) mCurrentAdView.getParent();
                            if (null != bc) {
                                bc.replaceAdView(newView);
                                releaseCurrentAdView();
                                // Later messages act on the new view from here on.
                                mCurrentAdView = newView;
                            }
                        } else if (null == newView.getParent()) {
                            newView.dismiss();
                        }
                    }

                }
            }

            break;
        }
        default:
            super.handleMessage(msg);
        }
    }

    /**
     * A null view, placement or creative counts as not rotatable.
     */
    private static boolean isRotatable(BaseAdView view) {
        return null != view && null != view.getAdData() && null != view.getAdData().getCreative() && view.getAdData().getCreative().isRotatable();
    }
}
