package com.meldelix.wfframework.listing;

import android.content.Context;

import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.model.PromoLayout;

import java.util.List;

/**
 * The Store shows user-presentable catalog data.
 */
public interface CatalogApi {

    /**
     * Must be set before the load or redeem calls, which hand this context to their callbacks and
     * the data store.
     */
    void setContext(Context context);

    /**
     * Fetches the product packs.
     */
    void loadPacks(Callback<List<ProductPack>> callback);

    /**
     * Fetches the timed offers.
     */
    void loadOffers(Callback<List<TimedOffer>> callback);

    /**
     * Redeems a purchase.
     */
    void redeemPurchase(String signedRequest, Callback<PromoLayout> callback);
}
