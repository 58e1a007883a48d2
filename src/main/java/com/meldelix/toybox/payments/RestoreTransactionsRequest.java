package com.meldelix.toybox.payments;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * A billing request to restore the user's past purchases. The result is returned via
 * <em>purchase state changed</em> broadcast Intents, like GetPurchaseInformationRequest's.
 */
final class RestoreTransactionsRequest extends BillingRequest {
    long nonce;

    /**
     * The caller's id is not sent: a Market v1 RESTORE_TRANSACTIONS request carries only the
     * nonce. -1: not tied to a start command.
     */
    public RestoreTransactionsRequest(BillingService service, String restoreId) {
        super(service, -1);
    }

    @Override
    protected final long executeRemote() throws RemoteException {
        // A fresh known nonce, as for GET_PURCHASE_INFORMATION, so verifyPurchase can accept
        // the signed reply.
        nonce = PurchaseSecurity.generateNonce();
        Bundle request = buildRequestBundle("RESTORE_TRANSACTIONS");
        request.putLong("NONCE", nonce);
        Bundle response = BillingService.marketService.sendBillingRequest(request);
        checkResponseCode(response);
        return response.getLong("REQUEST_ID", BillingConstants.NO_REQUEST_ID);
    }

    @Override
    protected final void onRemoteException(RemoteException e) {
        super.onRemoteException(e);
        PurchaseSecurity.removeNonce(nonce);
    }
}
