package com.meldelix.wfframework.ui.facebook;

/**
 * An enumeration that indicates which side of the ListView flipper
 * is currently being used.
 */
public enum ContactsSide {
    /**
     * Left is passed as true to every data source call, and Right as false.
     */
    Left,
    Right
}
