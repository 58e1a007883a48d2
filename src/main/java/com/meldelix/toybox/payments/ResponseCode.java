package com.meldelix.toybox.payments;

/** Response codes returned from the API. */
public enum ResponseCode
{
    /**
     * Indicates a successful response.
     */
    RESULT_OK,
    RESULT_USER_CANCELED,
    RESULT_SERVICE_UNAVAILABLE,
	RESULT_BILLING_UNAVAILABLE,
	RESULT_ITEM_UNAVAILABLE,
	RESULT_DEVELOPER_ERROR,
	RESULT_ERROR;   
   
   /**
     * Maps a response code to its value; unknown codes map to RESULT_ERROR.
     */
    public static ResponseCode fromCode(int responseCode)
    {
        // The ordinal is the market's code, so the order matters; e.g. code 2 is
        // RESULT_SERVICE_UNAVAILABLE.
        ResponseCode[] resultCodes = ResponseCode.values();
        
        // Codes below 0 or above 6 become RESULT_ERROR.
        if (responseCode < 0 || responseCode >= resultCodes.length) {
            return RESULT_ERROR;
        } else {
            return resultCodes[responseCode];
        }
        
    }
}
