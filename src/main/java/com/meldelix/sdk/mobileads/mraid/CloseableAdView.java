/*
 * Adds a top-right close button, revealed after a delay, to the base ad view. closeDelay comes
 * from the campaign's interstitial close delay; CloseDelayTask, posted on a main-looper handler,
 * counts it down a second at a time and then calls updateCloseButton, which shows the button only
 * if isCloseEnabled. Tapping the button, or pressing back while it is visible, calls close, which
 * cancels any pending tick and reports onClosed to the listener.
 */
package com.meldelix.sdk.mobileads.mraid;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.meldelix.sdk.mobileads.AdLifecycle;
import com.meldelix.sdk.mobileads.ResDrawableAdIcon;
import com.meldelix.sdk.mobileads.model.AdPlacement;

public class CloseableAdView extends BaseAdView implements AdLifecycle {

    protected boolean closeEnabled = true;
    protected OverlayListener state;
    protected boolean completed = false;
    /**
     * Seconds left before the close button may appear; stays 0 when there is no placement or
     * campaign.
     */
    protected int closeDelay;
    protected final ImageButton closeButton;
    protected final Handler handler;
    protected final Runnable closeTask;
    
    
    public CloseableAdView(Context context, AdPlacement adPlacement) {
	super(context, adPlacement);

	if (adPlacement != null && adPlacement.getCampaign() != null) {
		closeDelay = adPlacement.getCampaign().getInterstitialCloseDelay();
	}
	closeButton = new ImageButton(context);
	closeButton.setBackgroundResource(ResDrawableAdIcon.adIconId);
	// Kept hidden until the delay countdown ends and updateCloseButton decides.
	closeButton.setVisibility(View.INVISIBLE);
	closeButton.setOnClickListener(new CloseClickListener(this));

	RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
	                                                                ViewGroup.LayoutParams.WRAP_CONTENT);
	l.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	l.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	closeButton.setLayoutParams(l);

	this.addView(closeButton);
	// Built on the context's main looper so ticks and button changes run on the UI thread.
	this.handler = new Handler(context.getMainLooper());
	this.closeTask = new CloseDelayTask(this);
	}

    @Override
    public void pause() {
    }

    @Override
    public void resume() {

    }

    
    @Override
    public final void backPressed() {
	
	// Back closes the ad only once the close button is showing; otherwise it is ignored.
	if (closeButton.getVisibility() == VISIBLE){
	    close();
	}
	
    }


    
    public boolean isCloseEnabled() {
	return closeEnabled;
    }
    
    
    protected void close() {
	handler.removeCallbacks(closeTask);
	// Without a listener (a precached view not yet shown) nothing is notified.
	if (listener != null) {
	    listener.onClosed(this, (Error) null);
	}
    }

    /**
     * Runs one tick at once: with closeDelay 2, the ticks at 0s and 1s decrement it and the tick
     * at 2s updates the button.
     */
    protected void runCloseTask() {
	closeTask.run();
    }

    protected void scheduleCloseTask() {
	handler.postDelayed(closeTask, 1000L);
    }

    public final boolean isCompleted() {
	return completed;
    }

    public final OverlayListener getState() {
	return state;
    }

    protected final void setState(OverlayListener state) {
	this.state = state;
    }
 
    protected final void updateCloseButton(){
	boolean closeEnabled = isCloseEnabled();
	int viewMode = closeEnabled ? VISIBLE : INVISIBLE;
	closeButton.setVisibility(viewMode);
	closeButton.bringToFront();
    }


    
}
