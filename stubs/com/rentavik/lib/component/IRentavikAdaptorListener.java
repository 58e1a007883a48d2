/*
 * Stand-in for the Rentavik ad SDK's adaptor listener type
 * (com.rentavik.lib.component.IRentavikAdaptorListener). Its callers only pass it on.
 */
package com.rentavik.lib.component;

public interface IRentavikAdaptorListener {
}
