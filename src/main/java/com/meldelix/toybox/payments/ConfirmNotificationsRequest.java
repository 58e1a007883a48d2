/*
 * Sends a CONFIRM_NOTIFICATIONS request carrying the given notification ids, tagged with the start
 * id of the command that produced them.
 */
package com.meldelix.toybox.payments;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Acknowledges the receipt of notifications from Android Market.
 */
final class ConfirmNotificationsRequest extends BillingRequest {
    final BillingService service3;
    final String[] requestedIds;

    public ConfirmNotificationsRequest(BillingService service, int startId, String[] ids) {
        super(service, startId);
        service3 = service;
        requestedIds = ids;
    }

    @Override
    protected final long executeRemote() throws RemoteException
    {
        Bundle request = buildRequestBundle("CONFIRM_NOTIFICATIONS");
        request.putStringArray("NOTIFY_IDS", requestedIds);
        // sendRequest checked marketService for null just before calling this.
        Bundle response = BillingService.marketService.sendBillingRequest(request);
        checkResponseCode(response);
        // Without a REQUEST_ID the result is -1, so sendRequest does not track the request.
        return response.getLong("REQUEST_ID", BillingConstants.NO_REQUEST_ID);
    }
}
