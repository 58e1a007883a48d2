/*
 * Holds a reward claim for an ad slot: the claim text, the provider payload, a signature for each,
 * and how many delivery attempts have been made. It converts to ContentValues for storage, count
 * included, and back from a cursor. It also converts to a JSON string that carries only the four
 * claim and payload fields. IncentiveCreditManager increments the count after each delivery
 * attempt and stores the claim again.
 */
package com.meldelix.sdk.mobileads.model;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardClaim extends DbRecord {
    private static final String TAG = RewardClaim.class.getSimpleName();

    private final String adSlotName;
    private final String rewardClaim;
    private final String rewardClaimSignature;
    private final String providerPayload;
    private final String providerPayloadSignature;
    /**
     * Starts at 0 for new claims; the cursor constructor restores the stored count, so retries
     * carry across reloads.
     */
    private int notificationCount = 0;

    public RewardClaim(String adSlotName, String rewardClaim, String rewardClaimSignature, String providerPayload,
                       String providerPayloadSignature) {
        super();
        this.adSlotName = adSlotName;
        this.rewardClaim = rewardClaim;
        this.rewardClaimSignature = rewardClaimSignature;
        this.providerPayload = providerPayload;
        this.providerPayloadSignature = providerPayloadSignature;
    }

    /**
     * Columns use the w2e prefix, matching toContentValues. Missing columns read as null, and a
     * missing count reads as 0.
     */
    public RewardClaim(final Cursor cursor) {
        this(readString(cursor, "adSlotName"),
                readString(cursor, "w2eRewardClaim"),
                readString(cursor, "w2eRewardClaimSignature"),
                readString(cursor, "w2eProviderPayload"),
                readString(cursor, "w2eProviderPayloadSignature")
        );
        notificationCount = readInt(cursor, "notificationCount");
    }

    public final String getAdSlotName() {
        return adSlotName;
    }

    public final String getRewardClaim() {
        return rewardClaim;
    }

    public final String getRewardClaimSignature() {
        return rewardClaimSignature;
    }

    public final String getProviderPayload() {
        return providerPayload;
    }

    public final String getProviderPayloadSignature() {
        return providerPayloadSignature;
    }

    /**
     * Pre-increments, so the first call on a new claim returns 1.
     */
    public final int incrementNotificationCount() {
        ++notificationCount;
        return notificationCount;
    }


    /**
     * adSlotName and notificationCount are left out. With org.json, putting a null value removes
     * the key, so null fields are simply absent. A JSONException yields null.
     */
    public final String toJsonString() {
        final String w2eRewardClaim = "w2eRewardClaim";
        final String w2eRewardClaimSignature = "w2eRewardClaimSignature";
        final String w2eProviderPayload = "w2eProviderPayload";
        final String w2eProviderPayloadSignature = "w2eProviderPayloadSignature";
        JSONObject json = new JSONObject();
        String result = null;
        try {
            // Add the claim and the provider payload with their signatures.
            json.put(w2eRewardClaim, rewardClaim);
            json.put(w2eRewardClaimSignature, rewardClaimSignature);
            json.put(w2eProviderPayload, providerPayload);
            json.put(w2eProviderPayloadSignature, providerPayloadSignature);
            result = json.toString();
        } catch (JSONException e) {
            result = null;
        }
        return result;
    }

    public final ContentValues toContentValues() {
        final ContentValues result = new ContentValues();
        result.put("adSlotName", adSlotName);
        result.put("w2eRewardClaim", rewardClaim);
        result.put("w2eRewardClaimSignature", rewardClaimSignature);
        result.put("w2eProviderPayload", providerPayload);
        result.put("w2eProviderPayloadSignature", providerPayloadSignature);
        // Persisting the count lets the retry limit in IncentiveCreditManager hold across a
        // reload.
        result.put("notificationCount", notificationCount);
        return result;
    }
}
