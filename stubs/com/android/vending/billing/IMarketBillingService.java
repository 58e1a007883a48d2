/*
 * Stand-in for Android Market's in-app billing (v1) service interface
 * com.android.vending.billing.IMarketBillingService, normally generated from the Market's AIDL,
 * which no registry serves. Not the real service: every request is answered "billing unavailable"
 * (Market response code 3, RESULT_BILLING_UNAVAILABLE) with no request id, so nothing is ever
 * paid for. Only the members the app calls: Stub.asInterface and sendBillingRequest(Bundle).
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

public interface IMarketBillingService {

    Bundle sendBillingRequest(Bundle request) throws RemoteException;

    abstract class Stub extends Binder implements IMarketBillingService {
        /** Market v1 RESPONSE_CODE for "billing not supported on this device". */
        static final int RESULT_BILLING_UNAVAILABLE = 3;

        /** Whatever binder the app is given, it talks to the unpaid stand-in. */
        public static IMarketBillingService asInterface(IBinder service) {
            if (service instanceof IMarketBillingService) {
                return (IMarketBillingService) service;
            }
            return new Stub() {
            };
        }

        @Override
        public Bundle sendBillingRequest(Bundle request) throws RemoteException {
            Bundle response = new Bundle();
            response.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
            response.putLong("REQUEST_ID", -1L);
            return response;
        }
    }
}
