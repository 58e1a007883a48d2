package com.meldelix.sdk.mobileads;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.meldelix.sdk.mobileads.model.AdPlacement;
import com.meldelix.sdk.mobileads.model.AdType;
import com.meldelix.sdk.mobileads.model.AdType2;
import com.meldelix.sdk.mobileads.model.TrackingEvent;
import com.meldelix.sdk.mobileads.mraid.AdViewListener;
import com.meldelix.sdk.mobileads.mraid.BaseAdView;
import com.meldelix.sdk.mobileads.mraid.VideoAdView;
import com.meldelix.sdk.mobileads.tracking.AdTracker;
import com.meldelix.sdk.mobileads.tracking.FailureReason;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Full screen activity that shows an ad for a slot, either one pre-cached by the
 * MobileAdManager or one created for the slot, and closes it when it is done.
 * */
public class ZMobileAdActivity extends Activity {
    /**
     * Log tag.
     */
    private static String TAG = ZMobileAdActivity.class.getSimpleName();
    
    /**
     * Map of slot names to {@link AdSlotHolder AdSlotHolders}
     */
    private static Map<String, AdSlotHolder> adHolders = new HashMap<String, AdSlotHolder>();

    /** Listener to activity notifications. */
    private ResultCallback<BaseAdView> adListener;

    /**
     * This is set in onResume and cleared in onPause.
     */
    private boolean resumed = false;    // track whether or not the activity has been resumed or not

    View adView = null;                     // The view we're showing
    BaseAdView currentAd = null;            // The ad
    private String shownSlotName = null;    // The slot this activity was started for
    private AdSlotHolder shownHolder = null; // The holder registered for that slot at start

    @Override
    public void onCreate(final Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		final Bundle extras = getIntent().getExtras();
        // A recreated activity skips all setup and closes, so a shown ad is never set up a second
        // time.
        boolean restored = (savedInstanceState != null) && savedInstanceState.getBoolean("adWasShown");

        if(!restored){
        	if(extras != null){            	
        		String slotName = extras.getString("slotName");
        		String requestId = extras.getString("requestId");
        		boolean wasPreCached = extras.getBoolean("wasPrecached");
        		AdSlotHolder holder;
        		shownSlotName = slotName;
        		shownHolder = adHolders.get(slotName);

        		if (wasPreCached) {
        			// No need to create a new ad, it was already created.  So, we'll wait for the pre-created ad to appear.
        			registerScreenReceiver();	// Listen for phone call (etc) and auto-close ad
        			// A pre-cached ad is taken from the manager instead of being created here, and
        			// no placeholder layout is set.
        			currentAd = MobileAdManager.getInstance().awaitAd(slotName);
        			AdTracker.trackAttemptInterstitial(slotName, matchesAdType(currentAd, AdType.Incentivized) ? com.meldelix.sdk.mobileads.tracking.AdType.INCENTIVIZED : com.meldelix.sdk.mobileads.tracking.AdType.CACHED, MobileAdManager.toAdType(currentAd.getAdData()), requestId);
        			ResultCallback<BaseAdView> listener;
        			// The slot's registered holder, if any, supplies the caller's callback.
        			// Without one, events are only tracked.
        			if((holder = adHolders.get(slotName)) != null){
        				listener = holder.listener;
        			}else{
        				listener = null;
        			}
        			this.adListener = listener;
        			// The tracking listener is attached so outcomes and closing work the same as
        			// for ads created here.
        			MobileAdManager.getInstance().setupAdListener(currentAd, createAdListener(slotName, requestId, listener));
        			notifyAdShown(currentAd);
        			
        			if(resumed)
        				resumeAd();
        			currentAd.onReset();
        			return;
        		} else {
        			if((holder = adHolders.get(slotName)) != null){
        				final ResultCallback<BaseAdView> listener = holder.listener;

        				this.adListener = listener;

        				final Map<String, TargetingValue> params = holder.params;
        				AdPlacement options = holder.options;
        				
        				final BaseAdView ad = MobileAdManager.getInstance().createAdFromPlacement(slotName, params, false, createAdListener(slotName, requestId, listener), this, options, requestId);
        				
        				if (ad != null) 
        				{
        					currentAd = ad;
        					LayoutInflater mInflater = getLayoutInflater();

        					// The placeholder layout is shown until onComplete swaps in the ad
        					// view.
        					adView = (View)mInflater.inflate(ResLayoutPair.secondLayoutId, null);

        					adView.setVisibility(View.VISIBLE);
        					setContentView(adView);
        					
        					registerScreenReceiver();	// Listen for phone call (etc) and auto-close ad
        					notifyAdShown(ad);
        					return;
        				}
        			}
        			// This is reached when no holder is registered for the slot or the ad could
        			// not be created.
        			AdTracker.trackFailedInterstitial(slotName, FailureReason.ACTIVITY_CANT_FIND_AD, requestId);
        		}
        	}
        }
        // This also closes a restored activity or one started without extras.
        closeAd();
    }
    
    /**
     * Remembers that the ad was shown, so that a recreated activity closes itself.
     */
    @Override
    public void onSaveInstanceState(final Bundle bundle) 
    {
    	super.onSaveInstanceState(bundle);
    	// Read back in onCreate to tell a recreation apart from a fresh start.
    	bundle.putBoolean("adWasShown", true);
    }

    /**
     * Notify the ad's listener that the ad is being shown.
     * @param ad The ad being shown
     * */
    private static void notifyAdShown(final BaseAdView ad){
    	AdViewListener listener = ad.getListener();
    	// Incentivized ads report the activity start before any onLoaded.
    	if(matchesAdType(ad, AdType.Incentivized) && (listener != null)){
    		listener.onAdEvent(ad, TrackingEvent.W2EActivityStarted);
    	}
    	// onLoaded is sent now if the page has already loaded. Video ads get it whatever the page
    	// state.
    	if(ad.isPageLoaded()){
    		if (listener != null){
    			listener.onLoaded(ad);
    		}
		} else if (ad instanceof VideoAdView) {
			if (listener != null) {
				listener.onLoaded(ad);
			}
		}
    }

    /**
     * Creates a {@link ResultCallback} for the ad shown in this activity for the given slot.
     * <br><br>
     * It tracks the outcome of the ad, forwards the events to the given callback and
     * closes the activity when the ad is done or failed. When the ad is shown,
     * {@link ResultCallback#onComplete()} puts the ad view into the activity.
     * 
     * @param slotName The name of the slot.
     * @param requestId - id of the request
     * @param callback optional execution to run at completion
     * @return a ResultCallback.
     */
    private ResultCallback<BaseAdView> createAdListener(final String slotName, final String requestId, final ResultCallback<BaseAdView> callback)
    {
    	return new ResultCallback<BaseAdView>() {

    		/**  Track whether the outcome of the ad was already tracked. */
    		private AtomicBoolean handled = new AtomicBoolean(false);
    		/** whether or not the ad was shown in view so we can track abandoned ads the right way. */
    		private boolean shown = false;

    		@Override
    		public void onResult(BaseAdView ad) 
    		{
    			// A result that arrives before onComplete counts as abandoned. After onComplete,
    			// displayed has already been tracked.
    			if (!handled.getAndSet(true) && !shown) {
    				AdTracker.trackFailedInterstitial(slotName, FailureReason.ABANDONED, requestId);
    			}

    			if (callback != null) {
    				callback.onResult(ad);
    			}

    			// Every result or error ends the activity.
    			closeAd();
    		}

    		@Override
    		public void onError(Error error) 
    		{
    			if (!handled.getAndSet(true)) {
    				AdTracker.trackFailedInterstitial(slotName, FailureReason.ERROR_SHOWING_AD, requestId);
    			}

    			if (callback != null) {
    				callback.onError(error);
    			}

    			closeAd();
    		}

    		@Override
    		public void onComplete() 
    		{
    			shown = true;	//keep track that an ad was shown

    			if (callback != null) {
    				callback.onComplete();
    			}

    			// The placeholder is detached from its parent before the ad becomes the content
    			// view.
    			if (adView != null) {
    				ViewGroup group = (ViewGroup) adView.getParent();

    				if (group != null) {
    					group.removeView(adView);
    				}

    				adView = null;
    			}

    			// If it's not a third party ad
    			if (currentAd != null && !isThirdPartyAd(currentAd)) {
    				setContentView(currentAd);
    			}
    			
    			// Displayed is tracked only if no result or error was tracked first.
    			if (!handled.getAndSet(true)) {
    				AdTracker.trackDisplayedInterstitial(slotName, requestId);
    			}
    		}
    	};
    }

    /**
     * Check whether the campaign of an ad matches a given ads type.
     *
     * @param adView The ad.
     * @param type The ads type.
     *
     * @return true if the ad type match.
     */
    static boolean matchesAdType(final BaseAdView adView, final AdType type) 
    {
    	// Each link in the chain is checked for null, so a missing ad, data or campaign gives
    	// false.
    	return (adView != null) && (adView.getAdData() != null) && (adView.getAdData().getCampaign() != null) && 
                adView.getAdData().getCampaign().getAdType() == type;
    }


    static boolean isThirdPartyAd(BaseAdView ad){
    	// A missing ad, data or creative counts as not third party.
    	return (ad != null) && (ad.getAdData() != null) && (ad.getAdData().getCreative() != null) && (AdType2.ThirdParty == ad.getAdData().getCreative().getType());
    }

    @Override
    public void onBackPressed() {
    	if (currentAd != null) {
    		// super.onBackPressed is not called, so back never finishes the activity by itself.
    		// Only an AdLifecycle ad reacts.
    		if (currentAd instanceof AdLifecycle) {
    			((AdLifecycle) currentAd).backPressed();
    		}
    	}
    }
    
	/**
	 * Store the targeting params, placement options and listener of an ad that
	 * this activity will need to build an ad view for.
	 * <p>The data is saved in a {@link AdSlotHolder} and registered
	 * in a {@link Map} by the given slotName {@link String}.
	 * 
	 */
    public static void registerAd(String slotName, Map<String, TargetingValue> params, AdPlacement options, ResultCallback<BaseAdView> adListener) 
    {
    	// A later registration for the same slot replaces the earlier holder in the static map.
    	ZMobileAdActivity.adHolders.put(slotName, new AdSlotHolder(params, options, adListener));
    }

    @Override
    public void onDestroy() 
    {
		super.onDestroy();
		
        if (this.currentAd != null) 
		{
			// dismiss can also have run earlier through closeAd, since both paths call it.
			this.currentAd.dismiss();
        }
        
        // Unregister the screen broadcast receiver
		if (this.screenReceiver != null)
		{
			this.unregisterReceiver(this.screenReceiver);
			// The field is cleared so the receiver is unregistered at most once.
			this.screenReceiver = null;
		}

		// Drop the holder used by this activity, unless a newer one was registered for the slot.
		if (shownSlotName != null && adHolders.get(shownSlotName) == shownHolder) {
			adHolders.remove(shownSlotName);
		}
		shownHolder = null;
    }

    @Override
    public void onPause() {
    	super.onPause();
    	resumed = false;

    	if (currentAd != null) {
    		if (currentAd instanceof AdLifecycle) {
    			((AdLifecycle) currentAd).pause();
    		}
    	}
    }

    /**
     * The screen receiver associated with the activity
     */
    private BroadcastReceiver screenReceiver;

    /**
     * Register a screen broadcast receiver. We need to listen if
     * the mobile ad is interrupted
     */
    private void registerScreenReceiver()
    {
    	// Register the listener
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        // Both screen off and unlock are handled like a back press.
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        
        // The broadcast listener
        screenReceiver = new ScreenReceiver();
        registerReceiver(screenReceiver, intentFilter);
	}
    
    /**
     * The broadcast receiver class
     *
     */
    private class ScreenReceiver extends BroadcastReceiver {

        /**
         * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
         */
        @Override
        public void onReceive(Context context, Intent intent) 
        {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)  || 
                    	intent.getAction().equals(Intent.ACTION_USER_PRESENT)) 
            {
            	onBackPressed();
            }
        }
    }
    
    @SuppressWarnings("deprecation")
	@Override  
    protected void onUserLeaveHint() 
    {  
		super.onUserLeaveHint();
		
		/**
		 * When the user leaves the ad, close it if it is not a third party ad and is
		 * playing a video or, on OS 3.0 and above, is an interstitial.
		 */
		boolean isCloseAd = currentAd != null && currentAd.getParent() != null && !isThirdPartyAd(currentAd)
				&& ((Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && currentAd.isVideoPlaying())
						|| ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) && (currentAd.isInterstitial() || currentAd
								.isVideoPlaying())));

		if (isCloseAd) {
			if (adListener != null) {
				// This calls the caller's callback directly, not the tracking listener, so no
				// outcome is tracked here.
				adListener.onResult(currentAd);
			}

			closeAd();
		}  
    }
    
    /**
     * A method to close the current ad and the activity.
     */
    final void closeAd()
    {
    	if (currentAd != null) {
    		currentAd.dismiss();
    	}
    	// The activity finishes even when there is no current ad.
    	this.finish();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	resumed = true;
    	// An ad that is not an AdLifecycle is left alone.
    	resumeAd();
    }
    
    private void resumeAd() {
    	if (currentAd != null) {
    		if (currentAd instanceof AdLifecycle) {
    			((AdLifecycle) currentAd).resume();
    		}
    	}
    }
    
}
