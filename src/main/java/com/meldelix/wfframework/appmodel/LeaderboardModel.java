/*
 * Loads leaderboard snapshots for a key and keeps their ranked items both in an in-memory map and
 * in the image-loader store. loadSessions builds the list of user ids to query from cached
 * friends, recent opponents and the current user, and sends it with the stored period. The
 * response handler syncs the store and refills the map. getSessions and getSession read those
 * caches only when usesCache returns true, which this class never does, so they return null unless
 * a subclass overrides it.
 */
package com.meldelix.wfframework.appmodel;

import android.content.Context;

import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.toybox.facebook.UserInfo;
import com.meldelix.wfframework.model.RankedItem;
import com.meldelix.wfframework.model.Snapshot;
import com.meldelix.wfframework.model.User;
import com.meldelix.wfframework.request.ThreadMode;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LeaderboardModel implements SessionStore {
    /**
     * Keyed by the label of each snapshot's first item. It is filled by onData even when usesCache
     * is false.
     */
    Map<String, List<RankedItem>> matchesByGame = new HashMap<String, List<RankedItem>>();
    private String selectedKey = null;
    /**
     * Starts at 0 until removeSession sets it. getCount returns it and loadSessions sends it with
     * each request.
     */
    private int period;
    protected Date lastUpdated;

    /**
     * Indicates if the session data is cached in memory.
     * @return if result is cached in memory
     */
    public boolean usesCache() {
        // With false, getSessions and getSession skip both caches and return null.
        return false;
    }

    @Override
    final public List<RankedItem> getSessions(String key) {
        List<RankedItem> sessions = null;
        if (!usesCache()) {
            // do nothing
        } else {
            // On a memory miss the list is loaded from the store and put into the map. If the
            // store returns null, that null is cached too, so the next call queries the store
            // again.
            sessions = matchesByGame.get(key);
            if (sessions == null) {
                sessions = ServiceLocator.getImageLoader().findByBoardName(key);
                matchesByGame.put(key, sessions);
            }
        }
        return sessions;
    }

    @Override
    final public void loadSessions(Context context, final String key, final Callback<Snapshot> callback) {
        // Without a current user nothing is requested and the callback is never called.
        if (ServiceLocator.getMainModel().getCurrentUser() != null) {

            AppModelCallback<Snapshot, Snapshot> syncCallback = new AppModelCallback<Snapshot, Snapshot>(context, callback) {

                @Override
                public void onSuccess(Snapshot result) {
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                }

                @Override
                public void onData(Snapshot result) {
                    // Only keys containing "this_week" update lastUpdated.
                    if(result != null && key.contains("this_week")){
                       setLastUpdated(result.getTimestamp());
                    }
                    List<RankedItem> items = result != null ? result.getItems() : null;
                    if (result != null && items != null && items.size() != 0) {
                        // This shadows the requested key. Items are stored and cached under the
                        // first item's label, and every item is relabeled with it.
                        String key = items.get(0).getLabel();
                        if (key != null) {
                            List<RankedItem> cachedItems = ServiceLocator.getImageLoader().findByBoardName(key);
                            for (RankedItem item : items) {
                                item.setLabel(key);
                                RankedItem found = null;
                                if (cachedItems != null) {
                                    for (RankedItem cache : cachedItems) {
                                        if (cache.getId() == item.getId()) {
                                            found = cache;
                                            break;
                                        }
                                    }
                                }
                                // Items are matched to stored rows by id. An unknown id is
                                // inserted; a known id whose item is not equal is deleted by
                                // primary key and reinserted; an equal item is left alone.
                                if (found == null) {
                                    ServiceLocator.getImageLoader().insert(item);
                                } else if (!item.equals(found)) {
                                    ServiceLocator.getImageLoader().deleteByPk(found.getPrimaryKey());
                                    ServiceLocator.getImageLoader().insert(item);
                                }
                            }
                            // Replaces the whole in-memory list for that label with this
                            // response's items.
                            matchesByGame.put(key, items);
                        }
                    }
                }

                @Override
                public void onError(int type, com.meldelix.wfframework.request.ErrorCode code, String message) {
                    // Every error is reported as ErrorFetchingLeaderboard instead of the base
                    // class mapping. Like onSuccess, a null callback is skipped.
                    if (callback != null) {
                        callback.onError(ErrorCode.ErrorFetchingLeaderboard, message);
                    }
                }
            };

            ArrayList<Long> queryArrayList = new ArrayList<Long>();
            UserInfo userInfo = com.meldelix.toybox.ServiceLocator.getNetworking().getUser();
            if (userInfo != null) {
                List<Long> friendIds = userInfo.getFriendIds();
                if (friendIds == null) {
                    friendIds = new ArrayList<Long>();
                }
                // Friend ids are included only when the main model has a cached user for them, and
                // that user's id is what gets added.
                for (int i =0; i<friendIds.size(); i++) {
                    User cachedUser = ServiceLocator.getMainModel().getCachedUser(friendIds.get(i));
                    if (cachedUser != null) {
                        queryArrayList.add(cachedUser.getId());
                    }
                }
            }
            Map<String, String> recent = ServiceLocator.getMainModel().getCurrentUser().getRecentOpponents();
            if (recent != null) {
                Iterator keys = recent.keySet().iterator();

                while (keys.hasNext()) {
                    // Recent-opponent keys are parsed as numbers and skipped if already present,
                    // so a friend who is also a recent opponent appears once.
                    Long longKey = Long.valueOf((String)keys.next());

                    if (!queryArrayList.contains(longKey)) {
                        queryArrayList.add(longKey);
                    }
                }
            }
            // The current user is always added last, without a duplicate check.
            queryArrayList.add(ServiceLocator.getMainModel().getCurrentUser().getId());


            ServiceLocator.getDataStore().getLeaderboard(context, queryArrayList, period, key, syncCallback, ThreadMode.BackgroundThread);
        }
    }

    @Override
    final public RankedItem getSession(String key, long id) {
        RankedItem item = null;
        if (!usesCache()) {
            // do nothing
        } else {
            // check the in-memory cache first
            List<RankedItem> items = matchesByGame.get(key);
            // The in-memory list is searched first. The store is queried by board key and id only
            // when no item matches.
            if (items != null) {
                for (RankedItem currentItem : items) {
                    if (currentItem.getId() == id) {
                        item = currentItem;
                        break;
                    }
                }
            }
            if (item == null) {
                item = ServiceLocator.getImageLoader().findByBoardAndGameId(key, id);
            }
        }
        return item;
    }

    @Override
    final public int getCount() {
        return (period);
    }

    @Override
    final public void removeSession(int period) {
        // Only stores the period used by later loadSessions requests and reported by getCount.
        this.period = period;
    }

    @Override
    public int getLevel() {
        return 0;
    }

    @Override
    public boolean isLoggedIn() {
        return false;
    }

    @Override
    public String getToken() {
        return "";
    }
    protected void setLastUpdated(Date lastUpdated){
        this.lastUpdated = lastUpdated;
    }
}
