package com.meldelix.toybox.payments;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

/** Represents a request made to the {@link IMarketBillingService} and provides methods for
 * processing the response.
 */
abstract class BillingRequest {
    
    /** 
     * UID of this request, returned by the market service when it was submitted 
     */
    protected long requestId;
    
    /**
     * The BillingService that made the request. Provides context for
     * {@link BillingRequest#executeRemote()} to execute the request.
     */
    final BillingService service;
    
    /**
     * The start id of the service command that created this request, or -1.
     */
    private final int responseCode;

    /**
     * The second argument is kept as a start id; -1 for requests not tied to a start command.
     */
    public BillingRequest(BillingService service, int responseCode) {
        this.service = service;
        this.responseCode = responseCode;
    }

    /**
     * Gets the start id passed to the constructor.
     * @return the start id
     */
    public int getResponseCode()
    {
        // onServiceConnected uses this to pick the start id for stopSelf.
        return responseCode;
    }

    /**
     * Either sends the request or pushes the request onto a queue to be run.
     * @return true if the request succeeded.
     */
    public boolean schedule() {
        // Send at once if connected; otherwise bind and queue for sending on connection.
        if (!sendRequest()) {
            if (service.bindMarketService()) {
                // BIND_AUTO_CREATE is used, so we expect onServiceConnected() to be invoked
                // later when the service is connected. At that point we will try to send the
                // request again.
                BillingService.pendingRequests.add(this);
            } else {
                // False only when the request could neither be sent nor queued.
                return false;
            }
        }
        // True also covers a request that is only queued.
        return true;
    }

    /**
     * Tries to make the RPC to the {@link IMarketBillingService}.
     * @return true if RPC connection succeeded.
     */
    public boolean sendRequest() {
        // Null before the first connection, after a disconnect, or after a remote exception.
        if (BillingService.marketService != null) {
            try {
                requestId = executeRemote();
                // Negative ids are never stored, so no RESPONSE_CODE broadcast is matched to such
                // a request.
                if (requestId >= 0) {
                    // we won't add the request to sentRequests if it isn't initialized properly.
                    BillingService.sentRequests.put(requestId, this);
                }
                // Counts as sent even when the id was not stored.
                return true;
            } catch (RemoteException e) {
                // After this, false is returned, which makes onServiceConnected rebind.
                onRemoteException(e);
            }
        }
        return false;
    }

    /**
     * A fatal exception has occurred with this requested.
     * @param e RemoteException that indicates the unsuccessful request
     */
    protected void onRemoteException(RemoteException e) {
        Log.w("BillingService", "remote billing service crashed: " + e.getLocalizedMessage());
        // Clearing the service forces the next schedule to bind again.
        BillingService.marketService = null;
    }

    /**
     * Executes the logic for making the request to the {@link IMarketBillingService}.
     * @return the request ID
     * @throws RemoteException exception if there is a problem in the RPC
     */
    protected abstract long executeRemote() throws RemoteException;

    /**
     * Called when the market responds to this request.
     */
    protected void onResponse()
    {
    }

    /**
     * Creates the request {@link Bundle} with the required request content to submit to
     * the {@link IMarketBillingService} for processing.
     * @param requestType the name of the request type
     * @return the {@link Bundle} with the request-specific data
     */
    protected final Bundle buildRequestBundle(String requestType) {
        Bundle request = new Bundle();
        request.putString("BILLING_REQUEST", requestType);
        // Every request carries API version 1 and this app's package name.
        request.putInt("API_VERSION", 1);
        request.putString("PACKAGE_NAME", service.getPackageName());
        return request;
    }

    /**
     * Reads the response code from the response bundle.
     * @param response the response {@link Bundle}
     */
    protected static void checkResponseCode(Bundle response) {
        ResponseCode.fromCode(response.getInt("RESPONSE_CODE"));
    }
}
