package com.meldelix.sdk.mobileads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.meldelix.sdk.mobileads.dapi.DapiBase;
import com.meldelix.sdk.mobileads.model.AdType;
import com.meldelix.sdk.mobileads.model.Placement;
import com.meldelix.sdk.mobileads.tracking.AdTracker;
import com.meldelix.sdk.mobileads.utils.AdConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handler for handing the Ads api call messages.
 * Message 0 cancels, 1 requests standard ads, 2 incentivized ads and 3 an immediate ad.
 *
 */
class AdHandler extends Handler {

    /**
     * Field TAG tag
     */
    private static final String TAG = AdHandler.class.getSimpleName();

	/**
	 * Whether or not it is cancelled.
	 */
	private boolean cancelled = false;

    /**
     * Field requestor DapiBase.
     */
    private DapiBase requestor;

    /**
     * Stores the availability time of the slots that the response reports
     * as not available before a later time (in seconds).
     */
    static void updateSlotAvailability(final JSONObject response) {
        // A missing errors array leaves all slot times unchanged.
        JSONArray errors = response.optJSONArray("errors");
        if (errors != null) {
            for (int i = 0; i < errors.length(); i++) {
                JSONObject error = errors.optJSONObject(i);
                // The wait time is compared with the current time in seconds, so it is an absolute
                // time rather than a duration. A value of now+300 blocks the slot for 300 seconds,
                // while past or zero values are ignored.
                if (error != null && error.optString("adSlotName", null) != null
                        && error.optLong("minWaitTimeForAdSlotAvailability") != 0L) {
                    String slotName = error.optString("adSlotName");
                    long availableAt = error.optLong("minWaitTimeForAdSlotAvailability");
                    long now = System.currentTimeMillis() / 1000L;
                    // Slot names that are blank after trimming are skipped.
                    if (slotName != null && slotName.trim().length() > 0 && availableAt > now) {
                        AdConfig.getInstance().setSlotAvailableTime(slotName, availableAt);
                    }
                }
            }
        }
    }

    /**
     * Constructor.
     */
    AdHandler(final DapiBase requestor, final Looper looper) {
        super(looper);
        this.requestor = requestor;
        this.cancelled = false;
    }

    /**
     * Request a standard ad.
     */
    final void requestStandardAd() {
    	// Removing a pending message with the same code first makes repeated calls collapse into a
    	// single request.
    	this.removeMessages(1);
    	if(!this.cancelled){
    		this.sendMessage(this.obtainMessage(1, null));
    	}
    }

    /**
     * Request an incentive ad.
     */
    final void requestIncentivizedAd() {
    	this.removeMessages(2);
    	if(!this.cancelled){
    		this.sendMessage(this.obtainMessage(2, null));
    	}
    }

    /**
     * Request an immediate ad.
     * 
     * @param requestId - Id of the request
     * @param slotName name of the slot
     * @param params TargetingValues to be added to call.
     * @param listener ResultListener object to post callback.
     */
    final void requestImmediateAd(final String requestId, final String slotName, final Map<String, TargetingValue> params, final AdEventListener listener) {
    	if(!this.cancelled){
	    	Message msg = this.obtainMessage(3, listener);
	    	
	    	// request id
	    	Bundle data = new Bundle();
	    	data.putString("requestId", requestId);
	    	data.putString("slotName", slotName);
	    	// A map that is not Serializable is copied into a HashMap so it can be stored in the
	    	// Bundle.
	    	data.putSerializable("params", (params == null || params instanceof Serializable) ? (Serializable)params : new HashMap<String, TargetingValue>(params));
	        msg.setData(data);
	        this.sendMessage(msg);
    	}
    }

    /**
     * Immediately cancel any pending load requests.  
     * Currently, this won't cancel in-flight services.  
     * Instead, they simply won't be used.
     */
    final void cancelRequests(){
		// cancelled is never cleared here, so the handler stays inactive. Message 0 makes
		// handleMessage skip everything while it is pending.
		this.cancelled = true;
		this.sendEmptyMessage(0);
    }

    /**
     * Handle the request from message.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(final Message msg) {
		// A message is ignored once the handler is cancelled or while a cancel message is still
		// queued.
		if (!this.cancelled && msg != null && !this.hasMessages(0)) {
	        // Clear the message in the queue to prevent flooding.
		    if (msg.what != 3) {
		        this.removeMessages(msg.what);
		    }

		    AdEventListener listener = null;
		    if(msg.obj != null && msg.obj instanceof AdEventListener)
		       listener = (AdEventListener)msg.obj;

		    String request_id = null;
		    String slotName = null;
		    List<String> slotNames = null;

		    Bundle data = msg.getData();
		    if (data != null) {
                // When no request id was given, a random UUID is used so tracking and the response
                // handler still share one id.
                request_id = data.getString("requestId");
                
                if (request_id == null) {
                    request_id = UUID.randomUUID().toString();
                }
	        } else {
                request_id = UUID.randomUUID().toString();
	        }
			switch (msg.what) {
			    
			    case 1:
			        // Track start select ads.
			        AdTracker.trackSelectAdsStarted(AdConfig.getInstance().getStandardSlots(), 
	                        com.meldelix.sdk.mobileads.tracking.AdType.STANDARD, request_id);
			        
			        // Send the request.
			        this.requestor.fetchAds(request_id, AdConfig.getInstance().getStandardSlots(), 
	                        new AdResponseHandler(this, request_id, System.currentTimeMillis(), 1,
				                    AdType.Standard,
	                                1800000L,
	                                300000L,
	                                listener));
					break;
					
				case 2:
			        // Track start select ads.
                    AdTracker.trackSelectAdsStarted(AdConfig.getInstance().getIncentivizedSlots(), 
                            com.meldelix.sdk.mobileads.tracking.AdType.INCENTIVIZED, request_id);
                    
                    // Send the request.
                    this.requestor.selectAds(request_id, AdConfig.getInstance().getIncentivizedSlots(),
                            null, new AdResponseHandler(this, request_id, System.currentTimeMillis(), 2,
			                    AdType.Incentivized,
                                300000L,
                                300000L,
                                listener));
					break;
					
				case 3:
					// A message 3 without a slot name is dropped and sends no request.
					if (data != null && data.getString("slotName") != null) {
						slotName = data.getString("slotName");
						Map<String, TargetingValue> params;
						if (data.getSerializable("params") != null) {
							try {
								params = (Map<String, TargetingValue>)data.getSerializable("params");
							} catch (ClassCastException e) {
								// Params of the wrong type are replaced by null instead of failing
								// the request.
								params = null;
							}
						} else {
							params = null;
						}
				        slotNames = new ArrayList<String>(1);
                        slotNames.add(slotName);
                        
                        // Track selectAd started
                        AdTracker.trackSelectAdsStarted(slotNames, 
                                com.meldelix.sdk.mobileads.tracking.AdType.DYNAMIC, request_id);
                        
		                // For callbacks.
		                List<String> clone = new ArrayList<String>(1);
		                clone.add(slotName);
                        this.requestor.selectAds(request_id, clone, params, 
	                            new AdResponseHandler(this, request_id, System.currentTimeMillis(), 3,
	                                    AdType.Immediate,
	                                    -1L,
	                                    -1L,
	                                    listener));
					}
					break;
			}
		}
    }

    /** This method parses the data and gets the AdSlots from the data; slots that fail to parse are skipped */
    static List<Placement> parseAdSlots(JSONObject data, AdType type) {
        JSONArray slots;
        List<Placement> results;      
        int length;
        try{
            slots = data.getJSONArray("adSlots");
            length = slots.length();

            results = new ArrayList<Placement>(length);
        }catch(JSONException jex){
            // A missing or malformed adSlots array gives null, not an empty list.
            return null;
        }
        for(int i = 0; i < length; i++){
            try{
                JSONObject pdata = slots.getJSONObject(i);
                // This changes the response JSON in place, setting type on every slot object.
                pdata.put("type", type.getValue()); //re-add the type to the placement data
                // A slot that cannot be read or parsed is skipped, so the result can be shorter
                // than the array.
                results.add(new Placement(pdata));
            }catch(JSONException jex){
            }
        }
        
        return results;
    }
}
