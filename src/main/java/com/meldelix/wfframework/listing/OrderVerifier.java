/*
 * Builds a SignatureVerifier for a purchase receipt by having the data store check the receipt
 * JSON and signature on the calling thread. The callback's boolean goes into the shared
 * orderResults array, and once verifyReceipt returns, that outcome marks the verifier and tags the
 * receipt's first order.
 */
package com.meldelix.wfframework.listing;

import android.content.Context;
import android.util.SparseArray;

import com.meldelix.toybox.payments.SignatureVerifier;
import com.meldelix.toybox.payments.VerifierFactory;
import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.wfframework.appmodel.AppModelCallback;
import com.meldelix.wfframework.request.ThreadMode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OrderVerifier implements VerifierFactory {

    SparseArray<Boolean> orderResults = new SparseArray<Boolean>();

    @Override
    public final SignatureVerifier createVerifier(final Context context, final String originalJson, final String signature) {
        final SignatureVerifier verifier = new SignatureVerifier();
        // A null receipt yields a fresh, unmarked verifier with no orders.
        if (originalJson != null) {
            // CurrentThread runs the request and its callback on this thread, so the lookup below
            // comes after them.
            final int id = ServiceLocator.getDataStore().verifyReceipt(context, originalJson, signature,
                new AppModelCallback<Boolean, Boolean>(context, null) {
                    @Override
                    public void onSuccess(final Boolean param) {
                    }

                    @Override
                    public void onData(final Boolean param) {
                        orderResults.put(0, param);
                    }
                }, ThreadMode.CurrentThread);

            // Removing the entry keeps the shared array from growing across calls.
            final Boolean result = orderResults.get(id);
            orderResults.remove(id);

            // With no stored outcome, the verifier is returned unmarked.
            if (result != null) {
                if (result.booleanValue()) {
                    verifier.markVerified();
                }

                try {
                    final JSONArray orders =
                        new JSONObject(originalJson).getJSONArray("orders");
                    // Only the first order is recorded, tagged with the outcome whether true or
                    // false; malformed JSON leaves just the verified mark.
                    if (orders.length() > 0) {
                        // Record the first order in the receipt.
                        verifier.addOrder(orders.getJSONObject(0).getString("orderId"), result.booleanValue());
                    }
                } catch (JSONException ignored) {}
            }
        }
        return verifier;
    }
}
