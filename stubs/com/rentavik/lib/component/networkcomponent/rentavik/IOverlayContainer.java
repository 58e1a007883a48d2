/*
 * Stand-in for the Rentavik ad SDK's overlay container
 * (com.rentavik.lib.component.networkcomponent.rentavik.IOverlayContainer). Written from its
 * callers, the close-button decorators, which hide the overlay.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

public interface IOverlayContainer {
    void hideOverlayed();
}
