/*
 * Load state enum whose only declared value is Updating.
 */
package com.meldelix.wfframework.ui.facebook;

public enum FacebookLoadState
{
    Updating;
}
