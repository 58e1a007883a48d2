/*
 * Maps each promotions API operation to the method-name string the server expects, through each
 * constant's own body of getMethodName. PromoUiManager passes getAll into a PromoRequest to fetch
 * all promotions.
 */
package com.meldelix.sdk.promotions;

/**
 *	 Enum representing the different APIs for ads.
 */
public enum PromoApiMethod {
    getAll {
        @Override
        public final String getMethodName() {
            return "promotion.get";
        }
    },
    getNewsTab {
        @Override
        public final String getMethodName() {
            return "promotion.getNewsChannelContent";
        }
    },
    getChiclets {
        @Override
        public final String getMethodName() {
            return "promotion.getChicletBarContent";
        }
    },
    getNewsTicker {
        @Override
        public final String getMethodName() {
            return "promotion.getNewsTickerContent";
        }
    },
    getMMS {
        @Override
        public final String getMethodName() {
            return "promotion.getMessageContent";
        }
    },
    trackingRequest {
        @Override
        public final String getMethodName() {
            return "promotion.track";
        }
    },
    getAppPresence {
        @Override
        public final String getMethodName() {
            return "promotion.getAppPresence";
        }
    };
    /**
     * Abstract, so the compiler requires every constant to supply its own body, and a new
     * operation cannot be added without naming its server method.
     */
    public abstract String getMethodName();

}
