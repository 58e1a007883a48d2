package com.meldelix.toybox.payments;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * A billing request that determines if billing is supported for the device.
 */
final class CheckBillingSupportedRequest extends BillingRequest {
    final BillingService service2;
    public CheckBillingSupportedRequest(BillingService service) {
        // -1 means no start command to stop when this request is sent.
        super(service, -1);
        service2 = service;
    }

    @Override
    protected final long executeRemote() throws RemoteException
    {
        Bundle request = buildRequestBundle("CHECK_BILLING_SUPPORTED");
        Bundle response = null;
        try {
            // marketService can be cleared by a disconnect between the check in sendRequest and
            // this call; the NullPointerException then counts as no response.
            response = BillingService.marketService.sendBillingRequest(request);
        } catch (NullPointerException e) {
            // the market service was cleared meanwhile
        }
        int responseCode;
        if (response == null) {
            // A missing response counts as RESULT_ERROR.
            responseCode = ResponseCode.RESULT_ERROR.ordinal();
        } else {
            responseCode = response.getInt("RESPONSE_CODE");
        }
        boolean supported = responseCode == ResponseCode.RESULT_OK.ordinal();
        // the handler is notified whatever the response code is
        BillingRegistry.notifyBillingSupported();
        // NO_REQUEST_ID keeps this out of sentRequests; the outcome is reported here, not through
        // a RESPONSE_CODE broadcast.
        return BillingConstants.NO_REQUEST_ID;
    }
}
