/*
 * Runs full-screen and banner ads for an Android app and reports their tracking events. initialize
 * must run first: it stores the context, prepares the settings service, config and cache, starts a
 * worker HandlerThread and a main-looper handler, and creates one single-entry queue per known
 * slot. For precached interstitials, cacheAd records a request id per slot in pendingRequestIds,
 * requestAd builds the view and deliverAd places it, or a Boolean.TRUE failure marker, in the slot
 * queue; showCachedAd later waits on that queue and opens ZMobileAdActivity. showAd fetches and
 * launches in one pass, while createAdView and createBanner build banners whose listeners schedule
 * rotations through the main handler. Ad view events flow through trackEvent into recordEvent and
 * reportEvent.
 */
package com.meldelix.sdk.mobileads;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.meldelix.core.util.SocialUtil.SNID;
import com.meldelix.sdk.mobileads.database.AdCacheManager;
import com.meldelix.sdk.mobileads.database.AdFileCache;
import com.meldelix.sdk.mobileads.dapi.DapiCallback;
import com.meldelix.sdk.mobileads.dapi.DapiService;
import com.meldelix.sdk.mobileads.dapi.SessionListener;
import com.meldelix.sdk.mobileads.mraid.AdState;
import com.meldelix.sdk.mobileads.mraid.AdViewListener;
import com.meldelix.sdk.mobileads.mraid.BaseAdView;
import com.meldelix.sdk.mobileads.mraid.RentavikAdView;
import com.meldelix.sdk.mobileads.mraid.HtmlAdView;
import com.meldelix.sdk.mobileads.mraid.MraidAction;
import com.meldelix.sdk.mobileads.mraid.MraidAdView;
import com.meldelix.sdk.mobileads.mraid.MraidController;
import com.meldelix.sdk.mobileads.mraid.OverlayListener;
import com.meldelix.sdk.mobileads.mraid.OverlayView;
import com.meldelix.sdk.mobileads.mraid.RedirectAdView;
import com.meldelix.sdk.mobileads.mraid.VideoAdView;
import com.meldelix.sdk.mobileads.model.Creative2;
import com.meldelix.sdk.mobileads.model.AdEventRecord;
import com.meldelix.sdk.mobileads.model.AdPlacement;
import com.meldelix.sdk.mobileads.model.AdSession;
import com.meldelix.sdk.mobileads.model.AdType;
import com.meldelix.sdk.mobileads.model.Creative;
import com.meldelix.sdk.mobileads.model.AdType2;
import com.meldelix.sdk.mobileads.model.IncentiveCreditManager;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.model.PayloadType;
import com.meldelix.sdk.mobileads.model.Placement;
import com.meldelix.sdk.mobileads.model.RewardClaim;
import com.meldelix.sdk.mobileads.model.TrackingEvent;
import com.meldelix.sdk.mobileads.tracking.AdTracker;
import com.meldelix.sdk.mobileads.tracking.CreativeType;
import com.meldelix.sdk.mobileads.tracking.FailureReason;
import com.meldelix.sdk.mobileads.utils.AdConfig;
import com.meldelix.sdk.mobileads.utils.ClickTracker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;

import org.json.JSONObject;

public class MobileAdManager {
	static final String logTag = MobileAdManager.class.getSimpleName();
	/**
	 * Shared settings service: it receives the session listener in initialize, backs the worker
	 * handler and sends every reported event record.
	 */
	static final DapiService sdkSettings = DapiService.getInstance();

	/**
	 * Set by initialize and never cleared in this class, so isInitialized stays true after
	 * destroy; also used to read raw resources and build views.
	 */
	static Context appContext;
	/**
	 * Handler on the main looper; worker results are posted back through it, banner rotations are
	 * queued on it, and recordEvent skips reporting while it reports a pending rotation.
	 */
	static RotationHandler mainHandler;
	/**
	 * Runs on workerThread; loadContent posts file reads and script injection here, and
	 * dispatchRequest uses it for on-demand ad requests.
	 */
	private static AdHandler workerHandler;
	private static HandlerThread workerThread;
	/**
	 * Created in initialize with the app's AdLoadedListener; redeemReward and the
	 * IncentivizedCredit event both use it, so both need initialize to have run.
	 */
	private static IncentiveCreditManager incentiveManager;
	/**
	 * Registered in initialize and set to null in destroy, so a second destroy does not unregister
	 * it again.
	 */
	private static BroadcastReceiver screenReceiver;
	
	/**
	 * Built eagerly when the class loads; getInstance hides it until a context has been stored.
	 */
	private static final MobileAdManager instance = new MobileAdManager(); 
	
	public static boolean isInitialized() {
		return (appContext != null);
	}

	/**
	 * Returns null before initialize, so callers outside this class must check the result.
	 */
	public static MobileAdManager getInstance() {
		if (isInitialized() == false) {
			return null;
		}
		
		return instance;
	}
	
	// single point to initialize the manager
	public static MobileAdManager initialize(Context context, final int assocA, final int assocB, String[] defaultPlacements, String[] campaignRefreshArray, AdLoadedListener adLoadedListener) {
		// The context is stored as given; it must outlive the manager because views and resources
		// are created from it later.
		appContext = context;
		
		// The listener keeps the last SNID and session id in its own fields: trackAssociate fires
		// when either differs from the previous callback, and trackInitialized only while both are
		// still null. Example: callbacks (A,s1), (A,s1), (A,s2) give associate+initialized,
		// nothing, then associate only.
		sdkSettings.init(appContext, new SessionListener() {
			SNID lastSnid = null;
			String lastSessionId = null;

			@Override
			public void onSessionReady(SNID snid, String sessionId) {
				// The tracker is pointed at the service on every callback, not just the first.
				AdTracker.setTracker(sdkSettings);
				
				if (lastSnid == null || !lastSnid.equals(snid)
						|| lastSessionId == null || !lastSessionId.equals(sessionId)) {
					AdTracker.trackAssociate(assocA, assocB, "MobileNative", "1.4.7");
				}
				
				if (lastSnid == null && lastSessionId == null) {
					AdTracker.trackInitialized();
				}
				
				lastSnid = snid;
				lastSessionId = sessionId;
			}
		});
		
		AdConfig.getInstance().init(appContext, assocA, assocB, defaultPlacements, campaignRefreshArray);
		
		AdCacheManager.getInstance().init(context);
		
		{
			// start must come before getLooper, which waits until the thread's looper exists; the
			// handler then runs its messages on this thread.
			workerThread = new HandlerThread("AdsWorkerThread");
			workerThread.start();
			workerHandler = new AdHandler(sdkSettings, workerThread.getLooper());
		}
		
		// Built from the main looper of the given context, so every Runnable posted to mainHandler
		// runs on the UI thread.
		mainHandler = new RotationHandler(context.getMainLooper());
		
		// Screen on, screen off and user-present broadcasts all go to the same
		// ScreenStateReceiver.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		
		screenReceiver = new ScreenStateReceiver();
		appContext.registerReceiver(screenReceiver, filter);
		
		RentavikAdView.initialize(appContext);
		
		incentiveManager = new IncentiveCreditManager(adLoadedListener);
		
		
		// prepare the queues for the ad slots
		if(defaultPlacements != null) {
			for(String placement : defaultPlacements) {
				slotQueues.put(placement, new ArrayBlockingQueue<Object>(1));
			}
		}
		
		if(campaignRefreshArray != null) {
			for(String refreshId : campaignRefreshArray) {
				slotQueues.put(refreshId, new ArrayBlockingQueue<Object>(1));
			}
		}
		
		return instance;
	}
	
	
	
/*------------------------------- CustomParams ---------------------------------*/
	
	private final Map<String, TargetingValue> customParams = new HashMap<String, TargetingValue>();
	/**
	 * The banner listener most recently installed by createBanner; the next banner that creates a
	 * new view calls its onReady so the old banner can report being abandoned.
	 */
	private AdViewListener pendingListener = null; // for garbage collecting
	
	/**
	 * Stores a targeting value that is added to every third-party interstitial request.
	 */
	public final void putCustomParam(String key, TargetingValue targetingValue) {
		// Null keys or values are ignored; the map is a plain HashMap, and createAdFromPlacement
		// copies it into each third-party request.
		if (key == null || targetingValue == null) {
			return;
		}
		customParams.put(key, targetingValue);
	}
	
	public final void removeCustomParam(String key) {
		if (key == null) {
			return;
		}
		customParams.remove(key);
	}

	/**
	 * Returns the live map, so changes made through it affect later third-party requests.
	 */
	public final Map<String, TargetingValue> getCustomParams() {
		return customParams;
	}
	
/*------------------------------- Internal Types ---------------------------------*/
	
	private final Map<BannerContainer, AdPlacement> viewAds = new WeakHashMap<BannerContainer, AdPlacement>();
	/**
	 * Maps a launcher activity to the full-screen view last built for it by createAdFromPlacement;
	 * onPause, onResume and removeAdFor look views up here.
	 */
	private final Map<Activity, BaseAdView> activityAds = new WeakHashMap<Activity, BaseAdView>();
	
	/**
	 * Filled only by initialize; the map itself is never changed afterwards, only the queues
	 * inside it.
	 */
	private static final Map<String, ArrayBlockingQueue<Object>> slotQueues = new HashMap<String, ArrayBlockingQueue<Object>>();
	/**
	 * Slot name to the id of its outstanding precache request; isSameRequest compares against it
	 * so a result from a superseded request is dismissed instead of queued.
	 */
	private static Map<String, String> pendingRequestIds = new HashMap<String, String>();
	
/*-------------------------------- Public API ---------------------------*/

	public static void clearSlot(String slotName) {
		// Only the configuration entry is removed; the slot's queue and pending request id stay as
		// they are.
		AdConfig.getInstance().removeSlot(slotName);
	}
	
	/**
	 * Reports a start event and then asks the worker handler for one standard and one incentivized
	 * ad.
	 */
	public static void release() {
		AdTracker.trackStart();
		stopWorkerThreads();
	}
	
	/**
	 * Cancels worker requests, forgets tracked banners and activity views, unregisters the screen
	 * receiver once and shuts the settings service down; slotQueues and pendingRequestIds are left
	 * untouched.
	 */
	public static void destroy() {		
		AdTracker.trackShutdown();
		
		if(workerHandler != null) {
			workerHandler.cancelRequests();
		}

		if (isInitialized()) {
			getInstance().viewAds.clear();
			getInstance().activityAds.clear();
		}
		
		if (screenReceiver != null) {
			appContext.unregisterReceiver(screenReceiver);
			screenReceiver = null;
		}
		
		DapiService.shutdown();
	}
	
	private static void stopWorkerThreads() {
		// workerHandler is only set by initialize, so this needs initialize to have run.
		workerHandler.requestStandardAd();
		workerHandler.requestIncentivizedAd();
	}
	
	public final synchronized void cacheAd(String placementId, String adUnitId, String adUnitType, Activity launcherActivity) {
		// A null placement is ignored without tracking anything.
		if (placementId == null) return;
		
		// Dismisses any ad still queued for the slot and forgets its old request id, so a late
		// result for the old request is dropped.
		resetSlot(placementId);
		
		String requestId = UUID.randomUUID().toString();
		AdTracker.trackPreCacheInterstitial(placementId,
											com.meldelix.sdk.mobileads.tracking.AdType.STANDARD,
											requestId);
		// The id must be stored before dispatching: with no targeting, requestAd runs inline and
		// checks isSameRequest, and without this entry the new ad would be discarded.
		pendingRequestIds.put(placementId, requestId);
		
		dispatchRequest(placementId, requestId, null, true, adUnitId, adUnitType, null, launcherActivity);
	}
	
	public final void showCachedAd(final String slotName, final ResultCallback<BaseAdView> callback, final Activity activity) {
		String requestId;
		
		// The check and the removal of the pending id happen under the same lock as cacheAd and
		// deliverAd, so a concurrent cacheAd cannot slip in between.
		synchronized (this) {
			requestId = pendingRequestIds.get(slotName);
			if (requestId == null) {
				// The error is posted to the main looper a millisecond later, so the callback
				// never runs inside showCachedAd itself.
				if (callback != null) {
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							callback.onError(new Error("No ad to display"));
						}
					}, 1L);
				}

				// no request currently pending
				String attemptId = UUID.randomUUID().toString();
				AdTracker.trackAttemptInterstitial(slotName,
						com.meldelix.sdk.mobileads.tracking.AdType.CACHED,
						CreativeType.PENDING,
						attemptId);
				AdTracker.trackFailedInterstitial(slotName,
						FailureReason.NO_PRECACHE_ATTEMPT,
						attemptId);

				// requestId is null here, so the Unfulfilled record carries no session id.
				recordEvent(TrackingEvent.Unfulfilled, slotName, null, requestId);
				return;
			}
			
			// remove the mapping, it is not needed after waiting for the ad
			pendingRequestIds.remove(slotName);
		}
		
		final String requestId2 = requestId;
		// The wait on the queue happens in doInBackground off the main thread; onPostExecute then
		// runs on the main thread with the view or null.
		new AsyncTask<Void, Void, BaseAdView>() {
			protected BaseAdView doInBackground(Void... nothing) {
				AdTracker.trackAttemptInterstitial(slotName,
						com.meldelix.sdk.mobileads.tracking.AdType.CACHED,
						CreativeType.PENDING,
						requestId2);
				
				// Blocks up to 15 seconds and yields null on timeout, on the failure marker, or
				// when the slot has no queue.
				return MobileAdManager.getInstance().awaitAd(slotName);
			}
			
			protected void onPostExecute(BaseAdView result) {
				BaseAdView adView = result;
				if (adView == null) {
					AdTracker.trackFailedInterstitial(slotName,
							FailureReason.MISSED_CACHE,
							requestId2);
					
					recordEvent(TrackingEvent.Unfulfilled, slotName, null, requestId2);
					
					if (callback != null) {
						callback.onError(new Error("Error loading interstitial, most likely timeout."));
					}
					return;
				}
				
				// Third-party views are not opened through launchAdActivity here; a listener
				// wrapping the caller's callback is attached and onReset is called on the view.
				if (ZMobileAdActivity.isThirdPartyAd(adView)) {
					com.meldelix.sdk.mobileads.tracking.AdType adType;
					if (ZMobileAdActivity.matchesAdType(adView, AdType.Incentivized)) {
						adType = com.meldelix.sdk.mobileads.tracking.AdType.INCENTIVIZED;
					} else {
						adType = com.meldelix.sdk.mobileads.tracking.AdType.CACHED;
					}
					AdTracker.trackAttemptInterstitial(slotName,
											adType,
											toAdType(adView.getAdData()),
											requestId2);
					
					MobileAdManager.getInstance().setupAdListener(adView, new ResultCallback<BaseAdView>() {
						// resultSent makes only the first outcome tracked. Example: onComplete
						// then onResult tracks Displayed only; onResult with no prior onComplete
						// tracks ABANDONED; onError first tracks ERROR_SHOWING_AD.
						private AtomicBoolean resultSent = new AtomicBoolean(false);
						private boolean completed = false; 
						
						@Override
						public void onResult(BaseAdView result) {
							if (!resultSent.getAndSet(true) && !completed) {
								AdTracker.trackFailedInterstitial(slotName,
										FailureReason.ABANDONED,
										requestId2);
							}
							
							if (callback != null) {
								callback.onResult(result);
							}
						}
						
						@Override
						public void onError(Error error) {
							if (!resultSent.getAndSet(true)) {
								AdTracker.trackFailedInterstitial(slotName,
										FailureReason.ERROR_SHOWING_AD,
										requestId2);
							}
							
							if (callback != null) {
								callback.onError(error);
							}
						}
						@Override
						public void onComplete() {
							completed = true;
							
							if (callback != null) {
								callback.onComplete();
							}

							if (!resultSent.getAndSet(true)) {
								AdTracker.trackDisplayedInterstitial(slotName, requestId2);
							}
						}
					});
					
					adView.onReset();
					return;
				}

				// Every other view type needs an activity to launch from; without one the view is
				// dismissed and the caller gets an error.
				if (activity == null) {
					adView.dismiss();
					if (callback != null) {
						callback.onError(new Error("activity was null"));
					}
					return;
				}
				
				// deliver the ad instance via a pending request slot
				deliverAd(slotName, requestId2, adView, true);
				
				launchAdActivity(activity, requestId2, slotName, null, true, null, callback);
			}
		}.execute();
	}
	
	public final void showAd(final String slotName, final Map<String, TargetingValue> targeting, final String adUnitId, final String adUnitType,
			final ResultCallback<BaseAdView> callback, final Activity activity) {
		// No slot reset and no pending id are set, so showAd never goes through the precache
		// queue; requestAd is called with deferred false and launches directly.
		String requestId = UUID.randomUUID().toString();
		if (targeting != null) {
			AdTracker.trackAttemptInterstitial(slotName,
					com.meldelix.sdk.mobileads.tracking.AdType.DYNAMIC,
					CreativeType.PENDING,
					requestId);
		} else {
			AdTracker.trackAttemptInterstitial(slotName,
					com.meldelix.sdk.mobileads.tracking.AdType.STANDARD,
					CreativeType.PENDING,
					requestId);
		}
		
		dispatchRequest(slotName, requestId, targeting, false, adUnitId, adUnitType, callback, activity);
	}
	
	// Unity integration requires notifying pause/resume through sdk object
	public final void onResume(Activity activity) {
		// Pause and resume reach a view only if it was stored for this activity, implements
		// AdLifecycle and is a RentavikAdView.
		BaseAdView adView = activityAds.get(activity);
		if (adView != null && adView instanceof AdLifecycle) {
			// Only Rentavik views are forwarded pause and resume.
			if (adView instanceof RentavikAdView) {
				((AdLifecycle) adView).resume();
			}
		}
	}
	
	public final void onPause(Activity activity) {
		BaseAdView adView = activityAds.get(activity);
		if (adView != null && adView instanceof AdLifecycle) {
			if (adView instanceof RentavikAdView) {
				((AdLifecycle) adView).pause();
			}
		}
	}
	
	/**
	 * Determine if a precache request for the slot is pending and has not failed
	 * @param slotName the slot that was precached
	 * @return true if the request has not failed, false otherwise
	 */
	public final synchronized boolean hasReadyAd(String slotName) {
		// The result is true while the queue is still empty or holds a view; only the Boolean.TRUE
		// failure marker makes it false. Example: right after cacheAd, before delivery, the queue
		// is empty and this returns true.
		if (slotName == null) return false;
		if (pendingRequestIds.get(slotName) == null) return false;
		
		BlockingQueue<Object> queue = slotQueues.get(slotName);
		if (queue == null) return false;
		
		Object result = queue.peek();
		return result != Boolean.TRUE;
	}
	
	public static boolean isAdAvailable(String slotName) {
		// Unlike hasReadyAd this is static, takes no lock and needs an actual entry: an empty
		// queue or the failure marker both give false.
		BlockingQueue<Object> queue = slotQueues.get(slotName);
		if (queue == null || queue.isEmpty()) return false;
		
		Object result = queue.peek();
		if (result instanceof BaseAdView) {
			BaseAdView adView = (BaseAdView) result;
			if (adView instanceof RentavikAdView) {
				// A Rentavik ad counts only once it reaches the Cached state; the failure marker
				// never counts.
				if (((RentavikAdView) adView).getState() == AdState.Cached) {
					return true;
				}
			} else {
				// any result other than a Rentavik ad is deemed to be ok
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Pops the first entry from the slot queue, waiting up to 15 seconds if necessary
	 * @param slotName the slot whose queue is polled
	 * @return an ad instance or null
	 */
	static BaseAdView awaitAd(String slotName) {
		// poll removes the entry, so a second call for the same slot waits the full 15 seconds
		// unless a new result is delivered meanwhile.
		Object result = null;
		try {
			BlockingQueue<Object> queue = slotQueues.get(slotName);
			
			if (queue != null) {
				result = queue.poll(15, TimeUnit.SECONDS);
			}
		} catch (InterruptedException e) {
			// interrupted while waiting, treated as no ad
		}
		
		if (result != null && result instanceof BaseAdView) {
			return (BaseAdView) result;
		}
		
		return null;
	}
	
	// resets the slot for request, allowing previous instances to be cleaned up
	private synchronized void resetSlot(String slotName) {
		// Removing the id first makes any in-flight result for the old request fail isSameRequest
		// and be dismissed.
		pendingRequestIds.remove(slotName);
		BlockingQueue<Object> queue = slotQueues.get(slotName);
		if (queue != null) {
			// cleanup the slots
			drainQueue(queue);
		}
	}
	
	// dismisses all pending ads in the queue
	private synchronized void drainQueue(BlockingQueue<Object> queue) {
		// poll does not block, so this returns as soon as the queue is empty; failure markers are
		// discarded and views are dismissed once.
		Object result;
		// take all outstanding slots and dismiss any adViews
		while ((result = queue.poll()) != null) {
			if (result instanceof BaseAdView) {
				BaseAdView adView = (BaseAdView) result;
				if (!adView.isDismissed()) {
					adView.dismiss();
				}
			}
		}
	}
	
	/**
	 * The record is sent as a one-element list; both callbacks ignore the response, so the
	 * returned id only means reportEvents did not throw, not that delivery succeeded.
	 */
	private static String reportEvent(AdEventRecord event) {
		if (event == null) return null;
		
		List<AdEventRecord> events = new ArrayList<AdEventRecord>(1);
		events.add(event);
		
		try {
			sdkSettings.reportEvents(events, new DapiCallback() {
				@Override
				public void onSuccess(JSONObject payload) {
				}
	
				@Override
				public void onError(int statusCode, String requestUrl, JSONObject payload) {
				}
			});
		} catch (Exception e) {
			return null;
		}
		
		return event.getId();
	}
	
	/**
	 * Without a placement that has an ad type, only the rotation check filters. With one:
	 * third-party clicks are kept, Immediate and Incentivized campaigns drop Unfulfilled,
	 * Impression and Click, and incentivized events get an activity id and a time delta. Example:
	 * startedAt 1000 and lastUpdatedAt 4000 give a launch-time delta of 3000 ms.
	 */
	private static void recordEvent(TrackingEvent event, String slotName, AdPlacement adPlacement, String requestId) {
		// do not record events during screen rotations (for banner ads)
		if (mainHandler.hasPendingRotation()) return;
		
		boolean hasAdPlacement = adPlacement != null && adPlacement.getCampaign().getAdType() != null;
		
		boolean reportEvent = true;
		String activityId = null;
		long timeDelta = 0L;
		
		if(hasAdPlacement) {
        	AdType adType = adPlacement.getCampaign().getAdType();
        	if (adType == null) return;

        	// third-party clicks are always reported
        	if (AdType2.ThirdParty == adPlacement.getCreative().getType() && event == TrackingEvent.Click) {
        		reportEvent = true;
        	} else if (adType == AdType.Immediate || adType == AdType.Incentivized) {
            	if (event == TrackingEvent.Unfulfilled || event == TrackingEvent.Impression || event == TrackingEvent.Click) {
            		reportEvent = false;
            	}
            }
        	
        	if (adType == AdType.Incentivized) {
        		AdSession session = adPlacement.getSession();
        		activityId = adPlacement.getCampaign().getActivityId();
        		if (event == TrackingEvent.W2EActivityLaunchTime) {
        			timeDelta = session.getLastUpdatedAt() - session.getStartedAt();
        		} else if (event == TrackingEvent.W2EActivityDropoffTime) {
        			// A dropoff is only reported when no launch time was stamped; otherwise the
        			// delta is completedAt minus startedAt.
        			if (session.getLastUpdatedAt() > 0L) {
        				reportEvent = false;
        			} else {
        				timeDelta = session.getCompletedAt() - session.getStartedAt();
        			}
        		}
        	}
        	
        	// events after Internal are never reported
        	if (event.ordinal() > TrackingEvent.Internal.ordinal() || !reportEvent) return;
		}
		
		// An explicit request id wins; trackEvent passes null, so its events carry the placement's
		// session id instead.
		String sessionId = requestId;
		if (sessionId == null && adPlacement != null) {
			sessionId = adPlacement.getSession().getSessionId();
		}
		
		// Unfulfilled is recorded against the slot name even without a placement; any other event
		// without a placement that has an ad type produces no record.
		if (event == TrackingEvent.Unfulfilled) {
			AdEventRecord record = new AdEventRecord(event, System.currentTimeMillis(), slotName, sessionId);
			reportEvent(record);
		} else if (hasAdPlacement) {
			AdEventRecord record = new AdEventRecord(event, System.currentTimeMillis(),
					adPlacement.getCampaignId(), adPlacement.getCreative().getId(), adPlacement.getLineItem().getId(),
					adPlacement.getLineItem().getName(), sessionId, activityId, timeDelta);
			
			reportEvent(record);
		}
	}
	
	private static OverlayView createEndCard(Placement placement, OverlayListener overlayListener) {
		// Returns null unless the campaign has a reward with a non-zero value; callers add the
		// overlay only when it is non-null.
		OverlayView overlayView = null;
		if (placement.getReward() != null && placement.getReward().value != 0) {
			overlayView = new OverlayView(appContext, overlayListener);
			
			HashMap<String, String> localizedStrings = placement.getLocalizationMap();
			
			String htmlResources = null;
			// Without a localization map the plain end-card resource is used and no placeholders
			// are replaced.
			if (localizedStrings == null) {
				htmlResources = readRawResource(appContext, DialogId.END_CARD);
			} else {
				htmlResources = readRawResource(appContext, DialogId.END_CARD_LOCALIZED);
				
				// replace localized strings, pattern is "{% key_with_modifier %}"
				for (Map.Entry<String, String> entry : localizedStrings.entrySet()) {
					// The key is used inside a regex, so its special characters are interpreted
					// by replaceAll; the value is inserted literally.
					htmlResources = htmlResources.replaceAll("\\{% " + entry.getKey() + " %\\}", Matcher.quoteReplacement(entry.getValue()));
				}
				if (placement.getReward() != null) {
					htmlResources = htmlResources.replaceAll("\\{% value %\\}", String.valueOf(placement.getReward().value));
					htmlResources = htmlResources.replaceAll("\\{% type %\\}", Matcher.quoteReplacement(placement.getReward().type));
				}
			}
			
			// The overlay gets a fixed-size web view centered in its parent and blocks touches.
			overlayView.loadHtml(htmlResources);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(416, 336);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			
			overlayView.webView.setLayoutParams(layoutParams);
			overlayView.webView.setInitialScale(77);
			overlayView.webView.getSettings().setLoadWithOverviewMode(true);
			
			overlayView.blockTouches();
		}
		
		return overlayView;
	}
	
	private static String readRawResource(Context context, int resourceId) {
		// Lines are re-joined with '\n', one after every line including the last; an IOException
		// while reading leaves the result null, and the reader is closed in every case.
		String source = null;
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(resourceId)));
			
			StringBuilder builder = new StringBuilder();
			String line = null;
			while ((line = in.readLine()) != null) {
				builder.append(line);
				builder.append('\n');
			}
			source = builder.toString();
		} catch (IOException e) {
			// a resource that cannot be read yields null
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		
		return source;
	}
	
	public static boolean redeemReward(RewardClaim claim) {
		// A null claim returns false without tracking; otherwise the result is whatever the
		// incentive manager reports for queuing the claim.
		boolean claimQueued = false;
		if (claim != null) {
			AdTracker.trackIncentivizedCreditProcessed(claim.getAdSlotName());
			claimQueued = incentiveManager.submitClaim(claim);
		}
		return claimQueued;
	}
	
/*------------------------------- Implementation ---------------------------------*/
	private static boolean isSameRequest(String slotName, String requestId) {
		// Takes no lock itself; requestAd and deliverAd call it while holding the manager's
		// monitor. Example: cacheAd for a slot with id A, then again with id B; a late result for
		// A no longer matches.
		String pendingId = pendingRequestIds.get(slotName);
		// since other methods can reset this slot, the request may have become obsolete
		return (pendingId != null && pendingId.equals(requestId));
	}
	
	final void requestAd(String requestId, com.meldelix.sdk.mobileads.tracking.AdType adType, String slotName, Map<String, TargetingValue> targeting, boolean deferred, String adUnitId, String adUnitType, ResultCallback<BaseAdView> callback, Activity launcherActivity) {
		AdPlacement adPlacement;
		// DYNAMIC consumes the on-demand result fetched for this request; other types look the
		// result up by request id.
		if (com.meldelix.sdk.mobileads.tracking.AdType.DYNAMIC == adType) {
			adPlacement = AdCacheManager.getInstance().consumeAdResult(slotName, requestId);
		} else {
			adPlacement = AdCacheManager.getInstance().lookupResultById(slotName, requestId);
		}
		
		if (adPlacement == null || adPlacement.getCreative() == null || !adPlacement.getCreative().hasContents()) {
			
			// fall back to the provided ad unit, if any
			if (TextUtils.isEmpty(adUnitId) || TextUtils.isEmpty(adUnitType)) {
				if (callback != null) {
					// indicate that the ad could not be fulfilled
					callback.onResult(null);
				}

				if (deferred) {
					AdTracker.trackPreCacheInterstitialFailed(slotName, requestId);
					// A null view stores the failure marker and clears the pending id, so
					// hasReadyAd turns false and a waiting awaitAd returns null at once instead of
					// timing out.
					releaseAd(slotName, requestId, null);
					return;
				} else {
					AdTracker.trackFailedInterstitial(slotName,
							FailureReason.NO_FILL,
							requestId);
					
					recordEvent(TrackingEvent.Unfulfilled, slotName, adPlacement, requestId);
					return;
				}
			} else {
				AdTracker.trackRentavikFallbackInterstitial(slotName, requestId);

				// synthesize a campaign entry
				Creative2 creative = new Creative2(adUnitId, adUnitType);
				LineItem lineItem = new LineItem(creative);
				Placement campaign = new Placement(slotName, lineItem);
				adPlacement = new AdPlacement(campaign, lineItem, creative, requestId);
			}
		}
		
		if (!deferred) {
			// Incentivized campaigns are tracked as INCENTIVIZED whatever adType the caller
			// passed.
			AdTracker.trackAttemptInterstitial(slotName,
					AdType.Incentivized == adPlacement.getCampaign().getAdType() 
						? com.meldelix.sdk.mobileads.tracking.AdType.INCENTIVIZED 
						: adType,
					toAdType(adPlacement),
					requestId);
			launchAdActivity(launcherActivity, requestId, slotName, targeting, false, adPlacement, callback);
		} else {
			// The check and delivery share the lock used by cacheAd and resetSlot; if the slot was
			// reset meanwhile, no view is built and nothing is queued.
			synchronized (this) {
				if (isSameRequest(slotName, requestId)) {
					AdTracker.trackPreCacheInterstitialCompleted(slotName, requestId);
					BaseAdView adView = createAdFromPlacement(slotName, targeting, deferred, callback, launcherActivity, adPlacement, requestId);
					releaseAd(slotName, requestId, adView);
				}
			}
		}
	}
	
	private void dispatchRequest(final String slotName, final String requestId, final Map<String, TargetingValue> targeting, final boolean deferred, final String adUnitId, final String adUnitType, final ResultCallback<BaseAdView> callback, final Activity launcherActivity) {
		// With targeting, the worker first asks for an on-demand ad; success runs requestAd as
		// DYNAMIC with the targeting, failure falls back to STANDARD without it. Both
		// continuations are posted to the main handler, so requestAd then runs on the UI thread.
		if (targeting != null) {
			// make an attempt to request an on-demand ad
			workerHandler.requestImmediateAd(requestId, slotName, targeting, new AdEventListener() {
				public void onSuccess() {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							requestAd(requestId, com.meldelix.sdk.mobileads.tracking.AdType.DYNAMIC, slotName, targeting, deferred, adUnitId, adUnitType, callback, launcherActivity);
						}
					});
				}
				
				public void onFailure() {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							requestAd(requestId, com.meldelix.sdk.mobileads.tracking.AdType.STANDARD, slotName, null, deferred, adUnitId, adUnitType, callback, launcherActivity);
						}
					});
				}
			});
		} else {
			// task runs inline
			requestAd(requestId, com.meldelix.sdk.mobileads.tracking.AdType.STANDARD, slotName, null, deferred, adUnitId, adUnitType, callback, launcherActivity);
		}
	}
	
	static CreativeType toAdType(AdPlacement adPlacement) {
		// A missing placement or creative maps to UNKNOWN.
		CreativeType adType = CreativeType.UNKNOWN;
		if (adPlacement != null && adPlacement.getCreative() != null) {
			switch (adPlacement.getCreative().getType()) {
			case Image:
				adType = CreativeType.IMAGE;
				break;
			case Video:
				adType = CreativeType.VIDEO;
				break;
			case Rich:
				adType = CreativeType.RICH;
				break;
			case ThirdParty:
				adType = CreativeType.THIRDPARTY;
				break;
			default:
				adType = CreativeType.UNKNOWN;
				break;
			}
		}
		return adType;
	}
	
	private static void launchAdActivity(Activity launcherActivity, String requestId, String slotName, Map<String, TargetingValue> targeting, boolean wasPrecached, AdPlacement immediateAdData, ResultCallback<BaseAdView> callback) {
		// The ad data and callback are registered before the activity starts so the activity can
		// look them up by slot name.
		ZMobileAdActivity.registerAd(slotName, targeting, immediateAdData, callback);
		
		// a precached third-party ad waiting in the queue is shown on a transparent activity
		boolean shouldBeOpaque = true;
		// The activity is opaque unless this is a precache and the slot queue's head is a
		// third-party view.
		if (wasPrecached) {
			BlockingQueue<Object> queue = slotQueues.get(slotName);
			if (queue != null && !queue.isEmpty()) {
				Object result = queue.peek();
				if (result instanceof BaseAdView && ZMobileAdActivity.isThirdPartyAd((BaseAdView) result)) {
					shouldBeOpaque = false;
				}
			}
		}
		
		Intent i = new Intent(appContext, ZMobileAdActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		i.putExtra("requestId", requestId);
		i.putExtra("slotName", slotName);
		i.putExtra("wasPrecached", wasPrecached);
		i.putExtra("shouldBeOpaque", shouldBeOpaque);
		// The intent is built on the application context with FLAG_ACTIVITY_NEW_TASK, but
		// launcherActivity is used to start it and must be non-null.
		launcherActivity.startActivity(i);
	}
	
	private void loadContent(final Creative creative, final BaseAdView adView) {
		// File and cache reads plus script injection run on the worker thread; only loadData is
		// posted back to the main thread.
		workerHandler.post(new Runnable() {
			public void run() {
				final String resolvedUrl = AdFileCache.resolveUrl(creative, true);
				String htmlData = AdFileCache.readCachedText(creative);
				
				// Cached text gets the scripts injected; without it, an HTML payload is injected
				// directly, and any other payload is loaded through the resolved URL.
				if (htmlData == null) {
					if (PayloadType.HTML == creative.getPayloadType()) {
						htmlData = MraidController.injectMraidScripts(appContext, creative.getPayload());
					} else {
						htmlData = MraidController.injectMraid(appContext, resolvedUrl);
					}
				} else {
					htmlData = MraidController.injectMraidScripts(appContext, htmlData);
				}
				
				final String data = htmlData;
				// If injection yields null, the view is never given any content.
				if (data != null) {
					mainHandler.post(new Runnable() {
						public void run() {
							String baseUrl = creative.getPayloadBaseUrl();
							if (baseUrl == null) {
								baseUrl = resolvedUrl;
							}
							adView.loadData(baseUrl, data);
						}
					});
				}
			}
		});
	}
	
	final void setupAdListener(final BaseAdView adView, final ResultCallback<BaseAdView> callback) {
		// Views without placement data get no listener at all, so the callback is never called for
		// them.
		final AdPlacement adPlacement = adView.getAdData();
		
		if (adPlacement != null) {
			adView.setListener(new AdViewListener() {
				private final AtomicBoolean closeNotified = new AtomicBoolean(false);
				private final AtomicBoolean loadNotified = new AtomicBoolean(false);
				
				@Override
				public void onReady() {
				}
				
				@Override
				public void onLoaded(BaseAdView adView) {
					// loadNotified turns repeated loads into one onComplete call and one
					// launch-time stamp for incentivized campaigns.
					if (!loadNotified.getAndSet(true)) {
						if (callback != null) {
							callback.onComplete();
						}
	
						if (AdType.Incentivized == adPlacement.getCampaign().getAdType()) {
							onAdEvent(adView, TrackingEvent.W2EActivityLaunchTime);
						}
					}
				}
				
				@Override
				public void onMessage(String message) {
				}
				
				@Override
				public void onDone() {
				}

				@Override
				public void onClosed(BaseAdView closedView, Error error) {
					// closeNotified makes only the first close reach the callback; an incentivized
					// close also stamps the dropoff time and records client completion.
					if (!closeNotified.getAndSet(true)) {
						if (callback != null) {
							if (error == null) {
								callback.onResult(adView);
							} else {
								callback.onError(error);
							}
						}
						if (adPlacement.getCampaign().getAdType() == AdType.Incentivized) {
							onAdEvent(closedView, TrackingEvent.W2EActivityDropoffTime);
							onAdEvent(closedView, TrackingEvent.W2EActivityClientComplete);
						}
					}
				}

				@Override
				public void onVisible(BaseAdView adView) {
				}

				@Override
				public void onAdEvent(BaseAdView adView, TrackingEvent event) {
					// Events from full-screen views go through trackEvent with the incentivized
					// flag set.
					MobileAdManager.this.trackEvent(event, adView, true);
				}
			});
		}
	}
	
	final BaseAdView createAdFromPlacement(String slotName, Map<String, TargetingValue> customParams, boolean precache,
			ResultCallback<BaseAdView> callback, Activity launcherActivity, AdPlacement immediateAdData, String requestId) {
		
		// When the ad cache queue is empty, the worker handler is asked for a standard and an
		// incentivized ad.
		if (AdCacheManager.getInstance().isQueueEmpty()) {
			stopWorkerThreads();
		}
		
		AdPlacement dataSource = null;
		if (immediateAdData != null) {
			dataSource = immediateAdData;
		} else {
			// Without immediate data the result is looked up by request id; a missing or empty
			// creative is recorded as Unfulfilled and yields null.
			dataSource = AdCacheManager.getInstance().lookupResultById(slotName, requestId);
			if (dataSource == null || dataSource.getCreative() == null || !dataSource.getCreative().hasContents()) {
				recordEvent(TrackingEvent.Unfulfilled, slotName, dataSource, requestId);
				// indicate that the ad could not be fulfilled
				return null;
			}
		}
		
		Creative creative = dataSource.getCreative().getFirstContent();
		
		String uri = AdFileCache.getPlayableUrl(creative);
		
		BaseAdView adView = null;
		switch (dataSource.getCreative().getType()) {
		case Image: {
			// The image template is filled with the redirect URL and the playable URI of the first
			// content.
			String htmlData = readRawResource(appContext, DialogId.IMAGE);
			adView = new HtmlAdView(appContext, dataSource);					
			adView.loadData(null, String.format(htmlData, MraidAction.REDIRECT.getUrl(), uri));
			break;
		}
		case Video: {
			adView = new VideoAdView(appContext, dataSource, AdFileCache.getPlayableUrl(creative));
			break;
		}
		case Rich: {
			// Rich views are created empty and filled later by loadContent.
			adView = new MraidAdView(launcherActivity, dataSource, new MraidController(launcherActivity, true));
			loadContent(creative, adView);
			break;
		}
		case ThirdParty:
			// make sure this is a Rentavik request
			if (!"rentavik".equals(dataSource.getCreative().getProviderId())) {
				return null;
			}

			if (launcherActivity == null) {
				return null;
			}

			Map<String, TargetingValue> targeting = new HashMap<String, TargetingValue>();
			// The parameter customParams shadows the field, so the manager's map is read through
			// this; it is copied first and the request's own values are added after, winning on
			// duplicate keys.
			Map<String, TargetingValue> unityCustomParams = this.customParams;
			if(unityCustomParams != null) {
				targeting.putAll(unityCustomParams);
			}
			
			
			if(customParams != null) {
				targeting.putAll(customParams);
			}
			
			adView = new RentavikAdView(launcherActivity, dataSource, targeting, 0, creative.getPublisherId(), creative.getZoneId(), true);
			// A precache only prepares the ad; a direct show requests it right away.
			if (precache) {
				((RentavikAdView) adView).precache();
			} else {
				((RentavikAdView) adView).requestAd();
			}
			break;
		default:
			adView = null;
		}
		
		if (adView != null) {
			// The view replaces any earlier one stored for the same activity.
			activityAds.put(launcherActivity, adView);
			
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			adView.setLayoutParams(lp);
			
			// Precached views get no listener here; showCachedAd attaches one later for
			// third-party views.
			if (!precache) {
				setupAdListener(adView, callback);
			}
		}
		
		return adView;
	}
	
	
	/**
	 * Creates a banner view that can be added to the view hierarchy
	 * @param adUnitId the slot of the banner
	 * @param launcherActivity the activity for the ad
	 * @return a view that contains a banner view and layout data
	 */
	public final BannerContainer createAdView(final String adUnitId, final Activity launcherActivity) {
		// Banners made here get no targeting, no callback and rotation index 0; createBanner
		// returns null on no fill, and then no container is created.
		BaseAdView adView = createBanner(adUnitId, null, null, 0, launcherActivity, false);
		// A reused Rentavik view may still be attached to an older container, and an Android view
		// can have only one parent.
		ViewGroup parent = (adView == null) ? null : (ViewGroup) adView.getParent();
		if (parent != null) {
			parent.removeView(adView);
		}
		
		BannerContainer container = null;
		if (adView != null) {
			container = new BannerContainer(appContext, adView);
			adView.getAdData();
			setAdHeight(container);
			container.setGravity(Gravity.CENTER);
			// Tracked containers are the ones createBanner searches when it may reuse an existing
			// third-party view.
			viewAds.put(container, adView.getAdData());
		}
		
		// always cancel self-timers first
		mainHandler.removeMessages(4);
		// hand the new banner view to the main handler
		mainHandler.sendMessage(mainHandler.obtainMessage(2, adView));

		return container;
	}
	
	/**
	 * Releases the banner's ad view and stops tracking the container
	 */
	public final void destroyAdView(BannerContainer bannerContainer) {
		// A null container is ignored.
		if (bannerContainer != null) {
			bannerContainer.releaseAdView();
			viewAds.remove(bannerContainer);
		}
	}
	
	public final synchronized void removeAdFor(Activity activity) {
		// A null activity is ignored; otherwise the stored view is dismissed and, if it is still
		// at the head of its slot queue, taken out of that queue.
		if (activity == null) return;
		
		BaseAdView entry = activityAds.remove(activity);
		if (entry != null) {
			entry.dismiss();
			
			// update the on-demand queue here
			removeAdFromQueue(entry);
		}
	}
	
	/*------------------------------- Helpers ---------------------------------*/
	
	private static int setAdHeight(View adView) {
		// The height is 50 density-independent pixels rounded to pixels. Example: density 2.0
		// gives (int)(100 + 0.5) = 100 px, density 1.5 gives (int)(75 + 0.5) = 75 px.
		DisplayMetrics metrics = appContext.getResources().getDisplayMetrics();
	    int h = (int) (metrics.density * 50.0f + 0.5f);

		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
		adView.setLayoutParams(lp);
		return 50;
	}
	
	private synchronized void releaseAd(String slotName, String requestId, BaseAdView adView) {
		// Passing false makes deliverAd check that the request is still the slot's current one.
		deliverAd(slotName, requestId, adView, false);
	}
	
	private synchronized void deliverAd(String slotName, String requestId, BaseAdView adView, boolean isMainThread) {
		// A result whose request is no longer current is dismissed and not queued.
		if (!isMainThread) {
			if (!isSameRequest(slotName, requestId)) {
				if (adView != null && !adView.isDismissed()) {
					adView.dismiss();
				}
				return;
			}
		}
		
		// For a slot without a queue nothing is stored, the pending id is kept, and the view is
		// neither queued nor dismissed.
		BlockingQueue<Object> queue = slotQueues.get(slotName);
		if (queue != null) {
			// cleanup the slots
			drainQueue(queue);
			if (adView == null) {
				// failure to fulfill a request
				pendingRequestIds.remove(slotName);
				queue.offer(Boolean.TRUE);
			} else {
				queue.offer(adView);
			}
		}
	}

	private synchronized void removeAdFromQueue(BaseAdView entry) {
		// The campaign id is used as the slot name.
		if (entry != null && entry.getAdData() != null && entry.getAdData().getCampaignId() != null) {
			
			String slotName = entry.getAdData().getCampaignId();
			BlockingQueue<Object> queue = slotQueues.get(slotName);
			
			if (queue != null) {
				Object result = queue.peek();
				// Only the exact same instance at the head clears the slot; clear does not
				// dismiss, since removeAdFor has already dismissed it.
				if (result == entry) {
					// drop the entry once it is removed
					pendingRequestIds.remove(slotName);
					queue.clear();
				}
			}
		}
	}
	
	BaseAdView createBanner(final String slotName, final Map<String, TargetingValue> customParams,
			final ResultCallback<AdPlacement> callback, final int rotationIndex, final Activity launcherActivity, boolean validateIfPreloading) {
		// first find an active Campaign
		final Placement campaign = AdCacheManager.getInstance().findCampaign(slotName);
		
		String requestId = UUID.randomUUID().toString();
		
		AdPlacement adData = (campaign == null) ? null : AdCacheManager.getInstance().lookupResult(campaign, requestId);
		// validate the banner
		if (adData == null || adData.getCreative() == null || !adData.getCreative().hasContents()) {
			// generate the FAILED BANNER event
			AdTracker.trackFailedBanner(slotName, FailureReason.NO_FILL, requestId);
			recordEvent(TrackingEvent.Unfulfilled, slotName, adData, requestId);
			adData = null;
		}

		// next use the creative type to trigger the proper logic
		
		BaseAdView adView = null;
		if (adData != null) {
			boolean adWasCreated = true;
			Creative2 adCreative = adData.getCreative();
			Creative creative = adCreative.getFirstContent();

			switch (adCreative.getType()) {
			case Rich: {
				// The last boolean is true unless this is a preload after the first rotation.
				AdTracker.trackAttemptBanner(slotName,
										com.meldelix.sdk.mobileads.tracking.AdType.STANDARD,
										toAdType(adData), !validateIfPreloading || rotationIndex == 0, requestId);	
				
				
				adView = new MraidAdView(launcherActivity, adData, new MraidController(appContext, false));
				setAdHeight(adView);

				loadContent(creative, adView);
				break;
			}
			case ThirdParty: {
				String publisherId = creative.getPublisherId();
				String zoneId = creative.getZoneId();
				
				// A third-party banner needs a publisher id, a zone id and the Rentavik provider.
				if (publisherId == null || zoneId == null || !"rentavik".equals(adCreative.getProviderId())) {
					AdTracker.trackRentavikFailedBanner(slotName, FailureReason.INVALID_THIRDPARTY_AD, requestId, 0);
					return null;
				}
				
				// reuse a displayed Rentavik view with the same publisher and zone
				RentavikAdView rentavikAdView = null;
				// When preloading, a banner already shown with the same publisher and zone is
				// reused instead of creating a new Rentavik view; the break keeps the first match.
				if (validateIfPreloading) {
					for (BannerContainer bannerAdView : viewAds.keySet()) {
						if (bannerAdView.hasAdView()) {
							BaseAdView baseAdView = bannerAdView.getAdView();
							if (baseAdView instanceof RentavikAdView) {
								rentavikAdView = (RentavikAdView) baseAdView;
								if (!publisherId.equals(rentavikAdView.getPublisherId()) || !zoneId.equals(rentavikAdView.getZoneId())) {
									// discard
									rentavikAdView = null;
								} else {
									// ok, matches
									break;
								}
							}
						}
					}
				}
				
				// The campaign's rotation interval becomes the view's refresh value; a reused view
				// only gets its session life updated.
				int refresh = campaign.getRotationInterval();
				if (rentavikAdView == null) {
					adView = new RentavikAdView(launcherActivity, adData, customParams, refresh, publisherId, zoneId, false);
				} else {
					rentavikAdView.setSessionLife(refresh);
					adView = rentavikAdView;
					adWasCreated = false;
				}
				
				((RentavikAdView) adView).requestAd();
				
				break;
			}
			default:
				AdTracker.trackAttemptBanner(slotName,
										com.meldelix.sdk.mobileads.tracking.AdType.STANDARD,
										toAdType(adData), !validateIfPreloading || rotationIndex == 0, requestId);
				
				String htmlResources = readRawResource(appContext, DialogId.BANNER);
				
				adView = new RedirectAdView(appContext, adData);
				setAdHeight(adView);
				
				// A missing cache entry is tracked, but the banner is still loaded from the
				// playable URL.
				if (!AdFileCache.isCached(creative)) {
					AdTracker.trackFailedBanner(slotName, FailureReason.MISSED_CACHE, requestId);
				}
				String url = AdFileCache.getPlayableUrl(creative);
				adView.loadData(null, String.format(htmlResources, 50, url, MraidAction.REDIRECT.getUrl()));
				break;
			}
			
			// notify the previous banner listener that it was replaced
			if (adWasCreated && pendingListener != null) {
				pendingListener.onReady();
			}
			
			final AdPlacement bannerData = adData;
			final String requestId2 = requestId;
			// currentRequestId and loaded track one display at a time: onMessage starts a new
			// attempt under the message as id, onLoaded reports a display, onDone a no-fill, and
			// onReady reports ABANDONED if nothing loaded.
			pendingListener = new AdViewListener() {
				private String currentRequestId = requestId2;
				private boolean loaded = false;

				@Override
				public void onReady() {
					if (!loaded) {
						// report the previous ad removed before load occurred
						AdTracker.trackFailedBanner(slotName,
								FailureReason.ABANDONED,
								currentRequestId);
					}
				}
				
				@Override
				public void onMessage(String message) {
					loaded = false;
					// prepare for the next tracking session
					currentRequestId = (message == null) ? requestId2 : message;
					AdTracker.trackAttemptBanner(slotName,
											com.meldelix.sdk.mobileads.tracking.AdType.STANDARD,
											toAdType(bannerData), false, currentRequestId);
				}

				@Override
				public void onLoaded(BaseAdView adView) {
					loaded = true;
					
					AdTracker.trackDisplayedBanner(slotName, currentRequestId);
				}
				
				@Override
				public void onDone() {
					loaded = true;
					
					AdTracker.trackFailedBanner(slotName,
							FailureReason.NO_FILL,
							currentRequestId);
				}
				
				@Override
				public void onVisible(BaseAdView adView) {
					if (adView == null || campaign == null) {
						return;
					}
					
					final int rotationCap = campaign.getRotationCap();
					final int rotationInterval = campaign.getRotationInterval();
					// Rotation needs a positive interval and either a non-positive cap or an index
					// below the cap. Example: cap 3 and interval 30 schedule a next banner from
					// indexes 0, 1 and 2 after 30000 ms each, but not from index 3.
					if (rotationInterval > 0 && (rotationCap <= 0 || rotationIndex < rotationCap)) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								BannerParams params = new BannerParams();
								params.adUnitId = slotName;
								params.targeting = customParams;
								params.callback = callback;
								params.slotIndex = rotationIndex + 1;
								// The activity is held weakly so a pending rotation message does
								// not keep it alive.
								params.activityRef = new WeakReference<Activity>(launcherActivity);
								params.register();
								
								// The seconds are multiplied by 1000 in int arithmetic before
								// being widened to long.
								long rotation = rotationInterval * 1000;
								// schedule the next banner rotation
								mainHandler.removeMessages(4);
								mainHandler.sendMessageDelayed(mainHandler.obtainMessage(4, params), rotation);
							}
						});
					}
				}
				
				@Override
				public void onClosed(BaseAdView adView, Error error) {
				}

				@Override
				public void onAdEvent(BaseAdView adView, TrackingEvent event) {
					MobileAdManager.this.trackEvent(event, adView, false);
				}
			};
			
			adView.setListener(pendingListener);
		}
		return adView;
	}
	
	private void trackEvent(TrackingEvent event, BaseAdView adView, boolean incentivized) {
		// Views without placement or campaign data are ignored; every other event performs its
		// side effect and is then recorded under the campaign id with no request id.
		if (adView == null) return;
		AdPlacement adData = adView.getAdData();
		if (adData == null || adData.getCampaign() == null) {
			return;
		}

		switch (event) {
		case Click:
			// MRAID views are excluded from this redirect click tracking.
			if (!(adView instanceof MraidAdView) && adData.getCreative() != null) {
				ClickTracker.trackClick(appContext, adData.getCreative().getRedirect());
			}
			break;
		case Complete:
			if (adData.getCampaign().getAdType() == AdType.Incentivized && adView instanceof VideoAdView) {
				VideoAdView videoAdView = (VideoAdView) adView;
				// An unfinished incentivized video gets the end card, and IncentivizedCredit is
				// recorded through the recursive call before Complete itself.
				if (!videoAdView.isCompleted()) {
					OverlayView overlayView = createEndCard(adData.getCampaign(), videoAdView.getState());
					if (overlayView != null) {
						adView.addView(overlayView, adView.getLayoutParams());
					}
					trackEvent(TrackingEvent.IncentivizedCredit, adView, incentivized);
				}
			}
			break;
		case IncentivizedFinish:
			if (adView instanceof MraidAdView) {
				MraidAdView mraidAdView = (MraidAdView) adView;
				if (!mraidAdView.isCompleted()) {
					OverlayView overlayView = createEndCard(adData.getCampaign(), mraidAdView.getState());
					if (overlayView != null) {
						adView.addView(overlayView, adView.getLayoutParams());
					}
				}
			}
			break;
		case IncentivizedCredit:
			// Once credit is requested, the campaign is removed from the cache.
			Placement campaign = AdCacheManager.getInstance().findCampaign(adData.getCampaignId());
			if (campaign != null) {
				incentiveManager.requestCredit(campaign);
				
				AdCacheManager.getInstance().removeCampaign(campaign);
			}
			break;
		case Impression:
			// An impression releases the placement's cached result.
			AdCacheManager.getInstance().releaseResult(adView.getAdData());
			break;
		// W2E events
		case W2EActivityStarted:
			// These timestamps are the ones recordEvent subtracts to compute launch and dropoff
			// deltas.
			adData.getSession().setStartedAt(System.currentTimeMillis());
			break;
		case W2EActivityLaunchTime:
			adData.getSession().setLastUpdatedAt(System.currentTimeMillis());
			break;
		case W2EActivityDropoffTime:
			adData.getSession().setCompletedAt(System.currentTimeMillis());
			break;
		default:
			break;
		}
		recordEvent(event, adData.getCampaignId(), adData, null);
	}

}
