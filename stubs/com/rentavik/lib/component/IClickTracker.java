/*
 * Stand-in for the Rentavik ad SDK's click tracker type (com.rentavik.lib.component.IClickTracker).
 * Written from AdaptorWrapper in this package, which implements it and asks adaptors for it.
 */
package com.rentavik.lib.component;

public interface IClickTracker {
    ITrackClickResponseHandler getResponseHandler();
}
