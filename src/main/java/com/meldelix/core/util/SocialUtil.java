package com.meldelix.core.util;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Class for setting up defined values
 */
public class SocialUtil {
    /**
     * Key names for social session values.
     */
    public static final String APP_ID = "app_id";
    public static final String APP_SECRET = "app_secret";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String EXPIRES = "expires";
    public static final String ZID = "zid";
    public static final String SNIDSTRING = "snid";
    public static final String SNUID = "snUid";

    /**
     * Status codes run from 400 to 429 with no gaps. STATUS_ERROR is the last one.
     */
    public static final int STATUS_NOT_REGISTERED = 400;
    public static final int STATUS_UNSUPPORTED_NETWORK = 401;
    public static final int STATUS_SESSION_NOT_ACTIVE = 402;
    public static final int STATUS_MISSING_INPUT = 403;
    public static final int STATUS_LOGIN_CANCELLED = 404;
    public static final int STATUS_LOGIN_FAILED = 405;
    public static final int STATUS_LOGIN_SESSION_INVALID = 406;
    public static final int STATUS_LOGIN_GET_USER_INFO_FAILED = 407;
    public static final int STATUS_LOGIN_TOKEN_EXTENDED = 408;
    public static final int STATUS_LOGOUT_FAILED = 409;
    
    public static final int STATUS_USER_NOT_LOGGED_IN = 410;

    public static final int STATUS_GET_FRIENDS_FAILED = 411;
    public static final int STATUS_ADD_FRIENDS_FAILED = 412;
    public static final int STATUS_GET_APP_USING_FRIENDS_FAILED = 413;
    public static final int STATUS_GET_NON_APP_USING_FRIENDS_FAILED = 414;
    public static final int STATUS_ADD_NEIGHBORS_FAILED = 415;
    public static final int STATUS_GET_NEIGHBORS_FAILED = 416;
    public static final int STATUS_REMOVE_NEIGHBORS_FAILED = 417;
    
    public static final int STATUS_SEND_REQUEST_FAILED = 418;
    public static final int STATUS_PUBLISH_FEED_FAILED = 419;
    public static final int STATUS_USER_MAPPING_FAILED = 420;
    public static final int STATUS_DAPI_CALL_FAILED = 421;
    public static final int STATUS_DAPI_RESPONSE_FORMAT_ERROR = 422;
    public static final int STATUS_INVALID_DAPI_CALL = 423;
    public static final int STATUS_AUTH_SESSION_NOT_SET = 424;
    public static final int STATUS_FEED_DIALOG_FAILED = 425;
    public static final int STATUS_FEED_DIALOG_CANCELLED = 426;
    public static final int STATUS_REQUEST_DIALOG_FAILED = 427;
    public static final int STATUS_REQUEST_DIALOG_CANCELLED = 428;

    public static final int STATUS_ERROR = 429;

    /**
     * Result of a social API call: the parsed result, or an error with one of the status codes
     * above and a message.
     */
    public interface SocialResponseListener<T> {
        void onRequestComplete(T result);

        void onError(int errorCode, String errorMessage);
    }

    /**
     * Values of social network ids.
     */
    public enum SNID {
        /**
         * Common SNID
         */
        Facebook() {
            /*
             * (non-Javadoc)
             * 
             * @see java.lang.Enum#toString()
             */
            @Override
            public final String toString() {
                return "1";
            }
        }
        ,

        /**
         * Common SNID
         */
        Meldelix() {
            /*
             * (non-Javadoc)
             * 
             * @see java.lang.Enum#toString()
             */
            @Override
            public final String toString() {
                return "18";
            }
        }
        ,

        /**
         * Common SNID
         */
        Anonymous() {
            /*
             * (non-Javadoc)
             * 
             * @see java.lang.Enum#toString()
             */
            @Override
            public final String toString() {
                return "24";
            }
        };

        /**
         * Convenience method that matches the passed in string to the enum
         * 
         * @param source
         *            the String to be matched
         * @return returns null if there is no match
         */
        public static SNID getSNID(String source) {
            SNID SNID = null;

            if (Facebook.toString().equals(source)) {
                SNID = Facebook;
            } else if (Meldelix.toString().equals(source)) {
                SNID = Meldelix;
            } else if (Anonymous.toString().equals(source)) {
                SNID = Anonymous;
            }

            return SNID;
        }
    }

    /**
     * Get the array of zid's from the arraylist of friend objects
     * 
     * @param friends
     *            Friends from which the zid's are to be taken
     * @return JSONArray array of zids
     */
    public static JSONArray getZidsArray(ArrayList<Friend> friends) {
        JSONArray zids = null;

        if (friends != null && friends.size() != 0) {
            zids = new JSONArray();
            for (Friend thisFriend : friends) {
                zids.put(thisFriend.mZid);
            }
        }

        return zids;
    }
}
