/*
 * Keys for the metadata maps passed to AdListener load callbacks.
 */
package com.meldelix.toybox.ads;

public enum AdParam {

    AdType,
    AdProvider

}
