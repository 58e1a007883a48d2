/*
 * Pairs each build flavor with the platform name reported to servers and the store that sells it;
 * WFApplication.buildUrl appends the platform name right after the software name.
 */
package com.meldelix.wfframework;

public enum StoreVariant {
    GooglePlayStoreFree("Android", StoreProvider.GooglePlayStore), GooglePlayStoreTabletFree("AndroidTablet",
        StoreProvider.GooglePlayStore), GooglePlayStorePaid("AndroidPaid", StoreProvider.GooglePlayStore),
    GooglePlayStoreTabletPaid("AndroidTabletPaid", StoreProvider.GooglePlayStore), AmazonAppstore("AndroidAmazon",
        StoreProvider.AmazonAppstore), AmazonAppstoreTablet("AndroidAmazonTablet", StoreProvider.AmazonAppstore),
    /**
     * Phone and tablet Nook builds share one platform name, and four variants from different
     * stores all report plain "Android", so the platform name alone does not identify a variant.
     */
    NookShop("AndroidNook", StoreProvider.NookShop), NookShopTablet("AndroidNook",
        StoreProvider.NookShop), VCASTApps("Android", StoreProvider.VCASTApps),
    TMobilePreload("Android", StoreProvider.TMobilePreload), TMobileStore("Android",
        StoreProvider.TMobileStore),
    GooglePlayStoreFreeInternational("LocAndroid", StoreProvider.GooglePlayStore);

    private final String platformName;
    private final StoreProvider store;

    private StoreVariant(String platformName, StoreProvider store) {
        this.platformName = platformName;
        this.store = store;
    }

    public final String getPlatformName() {
        return platformName;
    }

    public final StoreProvider getStore() {
        return store;
    }
}
