package com.meldelix.wfframework.ui.facebook;

/**
 * Marker interface.
 */
public interface FacebookContactsMarker
{
}
