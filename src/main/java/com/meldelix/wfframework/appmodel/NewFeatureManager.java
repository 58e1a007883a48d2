/*
 * Decides whether a feature shows a new-feature ribbon and draws it. Limits come from the JSON in
 * ClientConfig.getNewFeatures, which load parses lazily. Impression and use counts persist in the
 * new_feature_action preferences. shownThisSession lets isFeatureActive count at most one
 * impression per feature until resetShown. The new_feature_branding event-bus flag gates
 * everything.
 */
package com.meldelix.wfframework.appmodel;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.wfframework.NewRibbonImages;
import com.meldelix.wfframework.ResourceValues;
import com.meldelix.wfframework.WFApplication;
import com.meldelix.wfframework.model.ClientConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewFeatureManager
{
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance.
	 */
	private static volatile NewFeatureManager instance = null;
	private final Map<String, FeatureConfig> configs = new HashMap();
	private final Map<String, Boolean> shownThisSession = new HashMap();
	private SharedPreferences prefs = null;
	/**
	 * Set only after a successful parse; while it is false, isFeatureActive calls load on every
	 * check, e.g. whenever the JSON is empty.
	 */
	private boolean loaded = false;

	private NewFeatureManager()
	{
		// Mode 0 is Context.MODE_PRIVATE.
		this.prefs = WFApplication.getInstance().getSharedPreferences("new_feature_action", 0);
	}

	public static NewFeatureManager getInstance()
	{
		if(instance == null)
			synchronized(NewFeatureManager.class){
				if(instance == null)
					instance = new NewFeatureManager();
			}
		return instance;
	}

	public final void load()
	{
		// Clearing first drops features absent from the new JSON. shownThisSession is not cleared,
		// so flags from earlier loads remain.
		this.configs.clear();
		String localJSONObject = ClientConfig.getNewFeatures();
		if( (localJSONObject == null) || (localJSONObject.length() == 0) ) 
			return;
		try
		{
			JSONObject str = new JSONObject(localJSONObject);
			Iterator localObject = str.keys();
			if(localObject != null)
				while (true)
				{
					if(!localObject.hasNext())
						break;
					String localJSONArray = (String)localObject.next();
					// This key wipes every stored impression and use count instead of defining a
					// feature.
					if(localJSONArray.equals("clear_local_preferences_record")) {
						SharedPreferences.Editor object = this.prefs.edit();
						object.clear();
						object.commit();
					} else {
						FeatureConfig localFeatureConfig = new FeatureConfig(this);
						// Each feature is an array read by position: expiresAt in epoch seconds,
						// maxImpressions, maxUses. E.g. [E, 3, 1] allows three counted impressions
						// and one use up to time E.
						JSONArray object2 = str.getJSONArray(localJSONArray);
						localFeatureConfig.expiresAt = object2.getInt(0);
						localFeatureConfig.maxImpressions = object2.getInt(1);
						localFeatureConfig.maxUses = object2.getInt(2);
						this.configs.put(localJSONArray, localFeatureConfig);
						this.shownThisSession.put(localJSONArray, false);
					}
				}
			this.loaded = true;
		} catch (Exception localException) {
			// A parse failure leaves loaded false, and configs may hold only the features read
			// before the error.
			localException.printStackTrace();
		}
	}

	public final void showRibbon(String feature, View view, RibbonSide ribbonSide)
	{
		// Only a RelativeLayout host gets a ribbon because placement uses its rules; the
		// isFeatureActive check may itself count an impression.
		if( (!isFeatureActive(feature)) || (view == null) || (!(view instanceof RelativeLayout)) ) 
			return;
		int ribbonId = 0;
		if(ribbonSide == RibbonSide.Left)
		{
			ribbonId = ResourceValues.getInstance().getValue(NewRibbonImages.NewRibbonImageLeft);
			// A value of -1 means no image is set for that side, so nothing is drawn.
			if(ribbonId == -1) return;
		} else {
			ribbonId = ResourceValues.getInstance().getValue(NewRibbonImages.NewRibbonImageRight);
			if(ribbonId == -1) return;
		}
		// Visibility 0 is View.VISIBLE. A ribbon already showing is left alone, while a hidden one
		// is shown again and counted as an impression.
		if ( (view.findViewWithTag("new_ribbon") == null) || (view.findViewWithTag("new_ribbon").getVisibility() != 0) )
		{
			if(view.findViewWithTag("new_ribbon") != null) {
				view.findViewWithTag("new_ribbon").setVisibility(View.VISIBLE);
				recordImpression(feature);
			} else {
				RelativeLayout localRelativeLayout = (RelativeLayout)view;
				ImageView localImageView = new ImageView(localRelativeLayout.getContext());
				localImageView.setTag("new_ribbon");
				localImageView.setImageResource(ribbonId);
				RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
				// Rules 10, 11 and 9 are RelativeLayout ALIGN_PARENT_TOP, ALIGN_PARENT_RIGHT and
				// ALIGN_PARENT_LEFT, and -2 is WRAP_CONTENT.
				int param = 11;
				if(ribbonSide == RibbonSide.Left)
					param = 9;
				localLayoutParams.addRule(10);
				localLayoutParams.addRule(param);
				// Negative margins equal to the parent's padding pull the ribbon to the true
				// corner; e.g. 8px of top padding gives topMargin -8.
				if(localRelativeLayout.getPaddingTop() != 0)
					localLayoutParams.topMargin = (-localRelativeLayout.getPaddingTop());
				if ( (ribbonSide == RibbonSide.Left) && (localRelativeLayout.getPaddingLeft() != 0) ) {
					localLayoutParams.leftMargin = (-localRelativeLayout.getPaddingLeft());
				} else if ( (ribbonSide == RibbonSide.Right) && (localRelativeLayout.getPaddingRight() != 0) ) {
					localLayoutParams.rightMargin = (-localRelativeLayout.getPaddingRight());
				}
				localRelativeLayout.addView(localImageView, localLayoutParams);
			}
		}
	}

	public final boolean isFeatureActive(String featureTag)
	{
		if(ServiceLocator.getEventBus().isEnabled("new_feature_branding"))
		{
			if(!this.loaded)
				load();
			if(featureTag != null) {
				FeatureConfig config = this.configs.get(featureTag);
				if(config != null) {
					long l = System.currentTimeMillis() / 1000L;
					// All three limits must be nonzero. Expiry must be at or after the current
					// time in seconds, and stored impressions and uses must each be below their
					// maximum; e.g. maxImpressions 3 with 3 stored impressions returns false.
					if ( (config.expiresAt != 0) && (config.expiresAt >= l) ) {
						int index = this.prefs.getInt(featureTag + "_impression_times", 0);
						if ( (config.maxImpressions != 0) && (index < config.maxImpressions) ) {
							index = this.prefs.getInt(featureTag + "_used_times", 0);
							if(config.maxUses != 0 && index < config.maxUses) {
								// Only the first active check per session counts an impression;
								// load puts this entry alongside each config.
								if(!this.shownThisSession.get(featureTag).booleanValue()) {
									recordImpression(featureTag);
									this.shownThisSession.put(featureTag, true);
								}
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}

	private void recordImpression(String featureTag)
	{
		// Read, increment, then commit, which writes synchronously, so the new count is stored
		// before the method returns.
		int times = this.prefs.getInt(featureTag + "_impression_times", 0);
		times += 1;
		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putInt(featureTag + "_impression_times", times);
		editor.commit();
	}

	public final void recordUse(String featureTag)
	{
		// Nothing else raises this count; once it reaches maxUses, isFeatureActive turns the
		// feature off.
		int times = this.prefs.getInt(featureTag + "_used_times", 0);
		times += 1;
		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putInt(featureTag + "_used_times", times);
		editor.commit();
	}

	public final void resetShown(String featureTag)
	{
		// Lets the next active isFeatureActive call count another impression.
		this.shownThisSession.put(featureTag, false);
	}
}
