/*
 * Stand-in for the Rentavik ad SDK's click response handler type
 * (com.rentavik.lib.component.ITrackClickResponseHandler). Its callers only pass it on.
 */
package com.rentavik.lib.component;

public interface ITrackClickResponseHandler {
}
