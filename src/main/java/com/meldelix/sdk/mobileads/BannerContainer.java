package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.meldelix.sdk.mobileads.mraid.BaseAdView;

/**
 * A hosting container for an AdView.
 */
public class BannerContainer extends LinearLayout
{
    private static final String TAG = BannerContainer.class.getSimpleName();
    /**
     * replaceAdView clears this field, but releaseAdView disposes the view without clearing it.
     */
    private BaseAdView adView;

    private BannerContainer(Context context)
    {
        super(context);
    }

    /**
     * A container with an adview attached to it.
     *
     * @param context
     * @param adView
     */
    public BannerContainer(Context context, BaseAdView adView)
    {
        this(context);
        attachAdView(adView);
    }

    /**
     * Releases the hosted adview.
     */
    final void releaseAdView()
    {
        if(adView != null)
        {
            adView.dismiss();
        }
    }

    /**
     * Gets the ad view, which might be null
     */
    final BaseAdView getAdView()
    {
        return adView;
    }

    /**
     * Attach an adview to the container.  The adview
     * get removed from its parent if necessary
     *
     * @param adView
     */
    private void attachAdView(BaseAdView adView)
    {
        // A null view leaves the container empty, and hasAdView returns false.
        if(adView != null)
        {
            this.adView = adView;
            // disconnect the adview from its old parent.
            ViewGroup v = (ViewGroup) adView.getParent();
            if(v != null)
            {
                v.removeView(adView);
            }

            this.addView(adView);
        }
    }

    /**
     * Returns true if we have an ad view attached
     */
    final boolean hasAdView()
    {
        return this.adView != null;
    }

    /**
     * Replaces the current adview and requests that it gets destroyed
     *
     * @param adView If null, no view will be attached
     */
    final void replaceAdView(BaseAdView adView)
    {
        // only if the view changed
        if(adView != this.adView)
        {
            // release the old ad view
            if(this.adView != null && this.adView.getParent() == this)
            {
                // The old view is removed and disposed only while it is still a child of this
                // container. Otherwise the field is simply overwritten by attachAdView.
                this.removeView(this.adView);
                this.adView.dismiss();
                this.adView = null;
            }

            // attach the new
            if(adView != null)
            {
                attachAdView(adView);
            }
        }
    }

    /*
     * @see android.view.View#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj)
    {
        // Equality is by the hosted placement's ad GUID. A container without a view or placement
        // is equal to no container.
        if(obj == null || !(obj instanceof BannerContainer))
        {
            return false;
        }


        BannerContainer container = (BannerContainer)obj;
        if(container.adView == null || container.adView.getAdData() == null || adView == null || adView.getAdData()==null)
        {
            return false;
        }

        return container.adView.getAdData().getSessionId().equals(adView.getAdData().getSessionId());
    }

    /*
     * @see android.view.View#hashCode()
     */
    @Override
    public int hashCode()
    {
        // Falls back to identity hashing when there is no placement, matching equals, which never
        // matches such containers.
        if(adView == null || adView.getAdData() == null)
        {
            return super.hashCode();
        }
        return adView.getAdData().getSessionId().hashCode();
    }
}
