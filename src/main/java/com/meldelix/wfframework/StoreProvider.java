/*
 * Lists the app stores a build can ship through; each StoreVariant names exactly one.
 */
package com.meldelix.wfframework;

public enum StoreProvider {
    GooglePlayStore,
    AmazonAppstore,
    NookShop,
    VCASTApps,
    TMobilePreload,
    TMobileStore,
}
