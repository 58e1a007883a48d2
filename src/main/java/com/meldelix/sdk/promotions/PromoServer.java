/*
 * Lists the promotions server environments, each returning its base URL from its own getBaseUrl
 * body; PromoUiManager defaults to the production constant and hands it to PromoRequest.setServer
 * before each load.
 */
package com.meldelix.sdk.promotions;

/**
 *	 Enum representing the server options for ads.
 *   @see PromoApiMethod
 */
public enum PromoServer {
    promoServerDev {
        @Override
        public final String getBaseUrl() {
            return "https://dev.promotions.example";
        }
    },
    promoServerStaging {
       @Override
       public final String getBaseUrl() {
           return "https://stage.promotions.example";
       }
    },
    promoServerProd {
       @Override
       public final String getBaseUrl() {
           return "https://promotions.example";
       }
    };
    public abstract String getBaseUrl();

}
