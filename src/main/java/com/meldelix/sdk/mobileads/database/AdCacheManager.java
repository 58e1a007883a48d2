/*
 * Keeps ad placements in memory and in the database through MobileAdsDao, hands them to AdSelector
 * for selection, and drives file caching of their creatives. init must run first: it creates the
 * DAO, fills the in-memory list from it and sets up AdFileCache, and every database method relies
 * on that DAO. Each database access takes the shared lock and runs open, the work,
 * markTransactionSuccessful, then close in a finally block. A separate name index, filled by
 * indexCampaigns, serves one-shot lookups in consumeAdResult, while findCampaign searches the
 * persisted list. scheduleCampaigns replaces all placements of one AdType, queues their cached
 * files for deletion and, unless the type is Immediate, prefetches the new creatives and saves
 * each content to the database once its file is cached.
 */
package com.meldelix.sdk.mobileads.database;

import android.content.Context;

import com.meldelix.sdk.mobileads.model.AdPlacement;
import com.meldelix.sdk.mobileads.model.AdType;
import com.meldelix.sdk.mobileads.model.Creative;
import com.meldelix.sdk.mobileads.model.Creative2;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.model.Placement;
import com.meldelix.sdk.mobileads.model.RewardClaim;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdCacheManager {
	private static final String TAG = AdCacheManager.class.getSimpleName();

	/**
	 * Created eagerly in the static block, so every caller of getInstance shares one manager and
	 * one lock.
	 */
	private static final AdCacheManager INSTANCE;

	static {
		INSTANCE = new AdCacheManager();
	}

	public static AdCacheManager getInstance() {
		return INSTANCE;
	}

	/*
	 * instance variables
	 */
	final Object lock = new Object();
	/**
	 * Placements loaded from or saved to the database. Access goes through lock, and findCampaign
	 * and isQueueEmpty refill an empty list from the database.
	 */
	private List<Placement> campaigns = new ArrayList<Placement>();
	/**
	 * Filled only by indexCampaigns and drained by consumeAdResult. It is separate from campaigns
	 * and is never loaded from the database.
	 */
	private Map<String, Placement> campaignsByName = new HashMap<String, Placement>();
	/**
	 * Null until init runs. Every method that opens the database needs init to have been called
	 * first.
	 */
	MobileAdsDao database;

	/**
	 * Each step is guarded, so repeated calls keep the existing DAO and reload only when the list
	 * is empty.
	 */
	public final void init(Context context) {
		if(database == null) {
			database = new MobileAdsDao(context);
		}

		if(campaigns.isEmpty()) {
			reloadCampaigns();
		}

		AdFileCache.init(context);
	}

	/*
	 * Public methods
	 */

	public final void indexCampaigns(List<Placement> campaigns) {
		// A later placement with the same name replaces an earlier one. Null entries and nameless
		// ones are skipped.
		for(Placement campaign : campaigns) {
			if(campaign != null && campaign.getName() != null)
				campaignsByName.put(campaign.getName(), campaign);
		}
	}

	public final AdPlacement consumeAdResult(String adSlotId, String playerId) {
		Placement adSlot;
		
		// Removing rather than reading makes each indexed placement usable once: a second call
		// with the same id passes null to AdSelector.select.
		if(adSlotId != null)
			adSlot = campaignsByName.remove(adSlotId);
		else
			adSlot = null;

		return AdSelector.select(adSlot, playerId);
	}

	/**
	 * Unlike consumeAdResult, this searches the persisted list through findCampaign and leaves it
	 * unchanged.
	 */
	public final AdPlacement lookupResultById(String id, String playerId) {
		return AdSelector.select(findCampaign(id), playerId);
	}

	public static AdPlacement lookupResult(Placement placement, String playerId) {
		return AdSelector.select(placement, playerId);
	}

	/**
	 * Placements of this type are dropped from memory and the database before the save.
	 * saveAndCollectCreatives inserts every placement held in memory, so the old ones would
	 * otherwise be stored again.
	 */
	public final void scheduleCampaigns(List<Placement> campaignsToSave, AdType policy) {
		//take the campaigns with this policy out of memory and the DB
		List<Placement> deleteList = persistCampaignsByPolicy(policy);

		//queue files for deletion
		AdFileCache.getInstance().queueSave(deleteList);

	    //save in the DB and gather up our creatives
		ArrayList<Creative2> creatives = saveAndCollectCreatives(campaignsToSave);
		// For Immediate only the database is updated. No download is queued, and the worker keeps
		// whatever listener the last prefetch set.
		if(AdType.Immediate != policy) {
			//cache the creatives in the background
			AdFileCache.getInstance().prefetch(creatives, new CacheListener(){
				@Override
				public final void onAssetCached(Creative creative) {
					// Runs on the cache worker thread, so it takes the same lock as the other
					// database methods before saving the content with its new local path.
					synchronized (lock) {
						try {
							database.open();

							database.saveContent(creative);

							database.markTransactionSuccessful();
						} finally {
							database.close();
						}
					}
				}
			});
		}
	}

	/**
	 * Counts an impression on the selected line item and writes the line item back. A null result,
	 * or one without a line item, changes nothing.
	 */
	public final void releaseResult(AdPlacement adResult) {
		if(adResult != null){
			LineItem lineItem = adResult.getLineItem();

			if(lineItem != null) {
				lineItem.recordImpression();

				synchronized (lock) {
					try {
						database.open();

						//update the db
						database.saveLineItem(lineItem);

						database.markTransactionSuccessful();
					} finally {
						database.close();
					}
				}
			}
		}
	}

	/**
	 * Returns the first placement whose name equals adslotId, or null for a null id or no match.
	 * An empty list is first refilled from the database.
	 */
	public final Placement findCampaign(String adslotId) {
		Placement campaign = null;
		if(adslotId != null) {
			synchronized (lock) {
				if(campaigns.isEmpty())
					reloadCampaigns();

				for(Placement c : campaigns) {
					if(c != null && adslotId.equals(c.getName())) {
						campaign = c;
						break;
					}
				}
			}
		}

		return campaign;
	}

	/**
	 * Deletes from memory and the database only. Unlike scheduleCampaigns, it queues no deletion
	 * of cached files.
	 */
	public final void removeCampaign(Placement campaign) {
		ArrayList<Placement> deleteList = new ArrayList<Placement>(1);
		deleteList.add(campaign);

		synchronized (lock) {
			campaigns.remove(campaign);

			try {
				database.open();

				database.deleteAdSlots(deleteList);

				database.markTransactionSuccessful();
			} finally {
				database.close();
			}
		}
	}

	/**
	 * Returns the placement's claim only when deleteRecord reports success. A null campaign or a
	 * failed write yields null.
	 */
	public final RewardClaim getRecordForCampaign(Placement campaign) {
		RewardClaim result = null;
		if(campaign != null) {
			RewardClaim record = campaign.getRewardClaim();
			if(deleteRecord(record)) {
				result = record;
			}
		}
		
		return result;
	}

	/**
	 * Reads the credits from the database on each call. The in-memory placements are not
	 * consulted.
	 */
	public final ArrayList<RewardClaim> getAllRecords() {
		ArrayList<RewardClaim> records;
		
		synchronized(lock) {
			try {
				database.open();
				
				records = database.getIncentivizedCredits();
				
				database.markTransactionSuccessful();
			} finally {
				database.close();
			}
		}
		
		return records;
	}

	/**
	 * Reads the stored placement, builds a copy that carries the two payload values as JSON
	 * metadata, and inserts it. Only when the insert returns a positive id is the in-memory entry
	 * swapped and the transaction marked successful.
	 */
	public final void attachProviderPayload(String adslotId, String encryptedPayload, String payloadHashVal) {
		if(adslotId != null) {

			synchronized (lock) {
				try {

					database.open();

					Placement c = database.getAdSlot(adslotId);
					if(c != null) {
						// A JSONException from building the metadata is caught below. Memory is
						// then left unchanged and the transaction is not marked successful.
						JSONObject meta = new JSONObject();
						meta.put("w2eProviderPayload", encryptedPayload);
						meta.put("w2eProviderPayloadSignature", payloadHashVal);
						Placement mc = new Placement(c, meta);
						if(database.insertAdSlot(mc) > 0L) {
							campaigns.remove(c);
							campaigns.add(mc);

							database.markTransactionSuccessful();
						}
					}
				} catch (JSONException e) {
				} finally {
					database.close();
				}
			}
		}
	}

	/**
	 * Reloads first, so it reports empty only when the database also holds no placements.
	 */
	public final boolean isQueueEmpty() {
		boolean empty;

		synchronized (lock) {
			if(campaigns.isEmpty()) {
				reloadCampaigns();
			}

			empty = campaigns.isEmpty();
		}

		return empty;
	}

	/*
	 * private methods
	 */

	private static void collectCreatives(Placement campaign, ArrayList<Creative2> saveList) { //call from synchronized block
		// Does nothing when the placement, its line items or the target list is null. Otherwise it
		// skips null line items and appends each line item's creatives in order.
		if(campaign != null && campaign.getLineItems() != null && saveList != null) {
			List<LineItem> lineItems = campaign.getLineItems();

			for(LineItem lineItem : lineItems) {
				if(lineItem != null) {
					saveList.addAll(lineItem.getCreatives());
				}
			}
		}
	}

	/**
	 * Returns null for a null input, and otherwise a list that may be empty.
	 */
	private ArrayList<Creative2> saveAndCollectCreatives(List<Placement> campaignsToSave) {
		ArrayList<Creative2> creatives = null;
		
		if(campaignsToSave != null) {
			synchronized (lock) {
				campaigns.addAll(campaignsToSave);

				creatives = new ArrayList<Creative2>();
				try {
					database.open();

					//save the campaign and remember the creatives
					for(Placement c : campaigns) {
						// The loop covers the whole in-memory list, not just campaignsToSave. It
						// collects creatives only from placements whose insert returns a positive
						// id.
						if(c != null) {
							long id = database.insertAdSlot(c);
							if(id > 0L) {
								collectCreatives(c, creatives);
							}
						}
					}

					database.markTransactionSuccessful();
				} finally {
					database.close();
				}
			}
		}
		
		return creatives;
	}

	/**
	 * Matches on AdType by reference, then removes all matches in one removeAll while still
	 * holding the lock, so other threads see either the full list or the reduced one.
	 */
	private ArrayList<Placement> takeCampaignsByPolicy(AdType adType) {
		ArrayList<Placement> list = new ArrayList<Placement>();

		synchronized (lock) {
			for(Placement c : campaigns) {
				if(c != null && adType == c.getAdType()) {
					list.add(c);
				}
			}

			campaigns.removeAll(list);
		}

		return list;
	}

	/**
	 * Writes the claim through insertIncentivizedCredit. A returned id of 0 or more counts as
	 * success and marks the transaction.
	 */
	private boolean deleteRecord(RewardClaim record) {
		boolean ok = false;

		synchronized(lock) {
			try {
				database.open();
				
				ok = database.insertIncentivizedCredit(record) >= 0L;
				
				if(ok) {
					database.markTransactionSuccessful();
				}
			} finally {
				database.close();
			}
		}
		
		return ok;
	}

	/**
	 * Success means updateIncentivizedCredit returned a nonzero count. Otherwise the transaction
	 * is left unmarked and false is returned.
	 */
	public final boolean insertRecord(RewardClaim record) {
		boolean ok = false;

		synchronized(lock) {
			try {
				database.open();
				
				ok = database.updateIncentivizedCredit(record) != 0;
				
				if(ok) {
					database.markTransactionSuccessful();
				}
			} finally {
				database.close();
			}
		}
		
		return ok;
	}

	/**
	 * Success means deleteIncentivizedCredit returned a nonzero count.
	 */
	public final boolean updateRecord(RewardClaim record) {
		boolean ok = false;

		synchronized(lock) {
			try {
				database.open();
				
				ok = database.deleteIncentivizedCredit(record) != 0;
				
				if(ok) {
					database.markTransactionSuccessful();
				}
			} finally {
				database.close();
			}
		}
		
		return ok;
	}

	/**
	 * Returns the taken placements even when there are none, and queueSave ignores an empty list.
	 * The database is touched only when something was taken.
	 */
	private List<Placement> persistCampaignsByPolicy(AdType adType) {
		List<Placement> list = takeCampaignsByPolicy(adType);

		// remove them from the database
		if(list != null && list.size() != 0) {
			synchronized (lock) {
				try {
					database.open();

					database.deleteAdSlots(list);

					database.markTransactionSuccessful();
				} finally {
					database.close();
				}
			}
		}

		return list;
	}

	/**
	 * Replaces the whole list with what the database returns. If the read throws, the exception
	 * propagates before clear, so the old list stays. The lock is reentrant, so callers already
	 * holding it, such as findCampaign, can call this.
	 */
	private void reloadCampaigns() {
		synchronized(lock) {
			ArrayList<Placement> results;
			
			try {
				database.open();
				
				results = database.getAdSlots();
				
				database.markTransactionSuccessful();
			} finally {
				database.close();
			}
			
			campaigns.clear();
			if(results != null) {
				campaigns.addAll(results);
			}
		}
	}
}
