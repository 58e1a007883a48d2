/*
 * Serves catalog loading and purchase redemption by wrapping each caller's Callback in an
 * AppModelCallback and handing it to the data store, which works on a background thread and
 * delivers results on the UI thread. Offers are sorted by priority in onData, while redemption
 * checks the purchasing user, merges bought item counts into the stored counts and updates user
 * stats. All three methods read the shared context field, so setContext must be called first.
 */
package com.meldelix.wfframework.listing;

import android.content.Context;

import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.appmodel.AppModelCallback;
import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.ErrorCode;
import com.meldelix.wfframework.model.NamedCount;
import com.meldelix.wfframework.model.PromoLayout;
import com.meldelix.wfframework.request.ThreadMode;

import java.util.Collections;
import java.util.List;

/**
 * The Store shows user-presentable catalog data.
 */
public final class CatalogManager implements CatalogApi {

    /**
     * Stays null until setContext is called; every request passes it to the callback and the data
     * store, and redeemPurchase also reads an error string from it.
     */
    private Context context = null;

    @Override
    public void setContext(final Context context) {
        this.context = context;
    }

    /**
     * Fetches the product packs.
     */
    @Override
    public void loadPacks(final Callback<List<ProductPack>> callback) {
        @SuppressWarnings("unchecked")
        final AppModelCallback<List<ProductPack>, List<ProductPack>> cb = new AppModelCallback<List<ProductPack>, List<ProductPack>>(context, callback)
        {
            @Override
            public void onSuccess(final List<ProductPack> parameter) {
                callback.onSuccess(parameter);
            }

            // Packs get no post-processing here, unlike offers in loadOffers.
            @Override
            public void onData(final List<ProductPack> parameter) {
            }
        };

        // BackgroundThreadCallbackToUI runs the fetch on a background thread and delivers the
        // callback to the UI thread.
        ServiceLocator.getDataStore().getCoinPacks(context,
                                        cb,
                                        ThreadMode.BackgroundThreadCallbackToUI);
    }

    /**
     * Fetches the timed offers, sorted by priority.
     */
    @Override
    public void loadOffers(final Callback<List<TimedOffer>> callback) {
        @SuppressWarnings("unchecked")
        final AppModelCallback<List<TimedOffer>, List<TimedOffer>> cb = new AppModelCallback<List<TimedOffer>, List<TimedOffer>>(context, callback)
        {
            @Override
            public void onSuccess(final List<TimedOffer> parameter) {
                callback.onSuccess(parameter);
            }

            @Override
            public void onData(final List<TimedOffer> parameter) {
                // Sorts in place by ascending priority with null entries last, so the list passed
                // on is already ordered.
                Collections.sort(parameter, StoreProduct.BY_PRIORITY);
            }
        };

        ServiceLocator.getDataStore().getCoinProducts(context,
                                        cb,
                                        ThreadMode.BackgroundThreadCallbackToUI);
    }

    /**
     * Redeems a purchase.
     * On success, the purchased item counts are updated locally.
     */
    @Override
    public void redeemPurchase(final String purchaseData, final Callback<PromoLayout> callback) {
        final AppModelCallback<PromoLayout, PromoLayout> cb = new AppModelCallback<PromoLayout, PromoLayout>(context, callback) {
            @Override
            public void onSuccess(final PromoLayout parameter) {
                callback.onSuccess(parameter);
            }

            @Override
            public void onData(final PromoLayout layout) {
                // A layout whose height differs from the current user's id is rejected with
                // CouldntIdentifyPurchaseUser, and neither counts nor stats are changed.
                if (layout.getHeight() != ServiceLocator.getMainModel().getCurrentUser().getUserId()) {
                    callback.onError(ErrorCode.CouldntIdentifyPurchaseUser,
                                     context.getString(StringIds.couldntIdentifyPurchaseUser));
                    return;
                }

                final List<BundleItem> items = layout.getItems();
                // A null or empty item list skips the merge but still reaches the stats update
                // below.
                if (items != null && items.size() > 0) {
                    final List<NamedCount> counts = ServiceLocator.getConfigStore().getAllOpponents();
                    for (BundleItem item : items) {
                        int count = item.getCount();
                        // Items with a zero or negative count are ignored.
                        if (count > 0) {
                            // Merge with any existing count for the same product
                            for (NamedCount current : counts) {
                                if (current.getName().equals(item.getProductId())) {
                                    count += current.getCount();
                                    // Breaking right after the removal keeps the for-each from
                                    // advancing over the changed list; for example, buying 3 of a
                                    // product stored as 5 replaces that entry with one of 8 at the
                                    // list's end.
                                    counts.remove(current);
                                    break;
                                }
                            }
                            counts.add(new NamedCount(item.getProductId(), count));
                        }
                    }
                    // The merged list is saved once, after every item is processed.
                    ServiceLocator.getConfigStore().saveOpponents(counts);
                }

                // Runs whenever the user check passes, with layout.getWidth() as the third
                // argument.
                ServiceLocator.getConfigStore().updateUserStats(-1L, -1L, layout.getWidth(), null, null);
            }
        };

        ServiceLocator.getDataStore().getPromoLayout(context,
                                        purchaseData, /* signedRequest */
                                        cb,
                                        ThreadMode.BackgroundThreadCallbackToUI);
    }
}
