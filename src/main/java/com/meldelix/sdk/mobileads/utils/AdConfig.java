package com.meldelix.sdk.mobileads.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ad SDK's one configuration: the ids set by MobileAdManager.initialize (through init), the
 * standard and incentivized slot names, and the times before which the server said a slot has no
 * ads to give.
 */
public final class AdConfig {
    private static final AdConfig INSTANCE = new AdConfig();

    /** Delay between two passes that deliver pending reward claims: 5 minutes. */
    private static final long CREDIT_POLL_INTERVAL = 300000L;
    /** Times a reward claim is handed to the app before it is dropped. */
    private static final int MAX_NOTIFICATION_RETRY_COUNT = 3;

    private String appId;
    private long anonymousAuthId;
    private int clientId;
    private final List<String> standardSlots = new ArrayList<String>();
    private final List<String> incentivizedSlots = new ArrayList<String>();
    /** Slot name to the time (seconds since the epoch) before which it is not requested. */
    private final Map<String, Long> slotAvailableTimes = new HashMap<String, Long>();

    private AdConfig() {
    }

    public static AdConfig getInstance() {
        return INSTANCE;
    }

    /**
     * @param gameId the game's app id, used for the DAPI calls and the anonymous auth
     * @param clientId the client id sent with every ad request
     * @param standardSlots slots fetched with adEngine.fetchAds, may be null
     * @param incentivizedSlots slots fetched with adEngine.selectAds, may be null
     */
    public synchronized void init(Context context, int gameId, int clientId, String[] standardSlots,
            String[] incentivizedSlots) {
        this.appId = Integer.toString(gameId);
        this.anonymousAuthId = gameId;
        this.clientId = clientId;
        this.standardSlots.clear();
        if (standardSlots != null) {
            this.standardSlots.addAll(Arrays.asList(standardSlots));
        }
        this.incentivizedSlots.clear();
        if (incentivizedSlots != null) {
            this.incentivizedSlots.addAll(Arrays.asList(incentivizedSlots));
        }
    }

    /** Forgets the slot: it is no longer requested and its wait time is dropped. */
    public synchronized void removeSlot(String slotName) {
        if (slotName == null) {
            return;
        }
        standardSlots.remove(slotName);
        incentivizedSlots.remove(slotName);
        slotAvailableTimes.remove(slotName);
    }

    public synchronized String getAppId() {
        return appId;
    }

    public synchronized long getAnonymousAuthId() {
        return anonymousAuthId;
    }

    public synchronized int getClientId() {
        return clientId;
    }

    /** 0 leaves the number of ads to the server. */
    public int getMaxAds() {
        return 0;
    }

    /** null leaves the output format to the server. */
    public static String getOutputFormat() {
        return null;
    }

    public int getMaxNotificationRetryCount() {
        return MAX_NOTIFICATION_RETRY_COUNT;
    }

    public long getCreditPollInterval() {
        return CREDIT_POLL_INTERVAL;
    }

    /** @param availableAt seconds since the epoch */
    public synchronized void setSlotAvailableTime(String slotName, long availableAt) {
        slotAvailableTimes.put(slotName, availableAt);
    }

    /** The standard slots that may be requested now. */
    public List<String> getStandardSlots() {
        return availableSlots(standardSlots);
    }

    /** The incentivized slots that may be requested now. */
    public List<String> getIncentivizedSlots() {
        return availableSlots(incentivizedSlots);
    }

    private synchronized List<String> availableSlots(List<String> slots) {
        long now = System.currentTimeMillis() / 1000L;
        List<String> result = new ArrayList<String>(slots.size());
        for (String slot : slots) {
            Long availableAt = slotAvailableTimes.get(slot);
            if (availableAt == null || availableAt <= now) {
                result.add(slot);
            }
        }
        return result;
    }
}
