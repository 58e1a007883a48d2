/*
 * Asks the market for purchase data of notification ids, sending a fresh nonce that
 * PurchaseSecurity remembers; the reply arrives as a PURCHASE_STATE_CHANGED intent, whose
 * verification checks and then forgets that nonce.
 */
package com.meldelix.toybox.payments;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * A billing request to return transaction information for the <em>notifyId</em>
 * provided.  The result is returned via a <em>purchase state changed</em> broadcast Intent.
 */
final class GetPurchaseInformationRequest extends BillingRequest {
    /**
     * Keeps the last generated nonce so onRemoteException can forget it.
     */
    long nonce;
    final BillingService service4;
    final String[] notificationIds;

    public GetPurchaseInformationRequest(BillingService service, int startId, String[] ids) {
        super(service, startId);
        service4 = service;
        notificationIds = ids;
    }

    @Override
    protected final long executeRemote() throws RemoteException {

            // Each call registers a new nonce, so a resend after reconnecting adds another one.
            nonce=PurchaseSecurity.generateNonce();
        Bundle request = buildRequestBundle("GET_PURCHASE_INFORMATION");
        request.putLong("NONCE", nonce);

        request.putStringArray("NOTIFY_IDS", notificationIds);
        Bundle response = BillingService.marketService.sendBillingRequest(request);
        checkResponseCode(response);
        return response.getLong("REQUEST_ID", BillingConstants.NO_REQUEST_ID);
    }
    
    @Override
    protected final void onRemoteException(RemoteException e) {
        super.onRemoteException(e);
        // The call did not go through, so its nonce is removed from the known set.
        PurchaseSecurity.removeNonce(nonce);
    }
}
