/*
 * Stand-in for the Rentavik ad SDK's ad type (com.rentavik.lib.component.RentavikAdType). Its
 * callers only pass it on and name none of its values.
 */
package com.rentavik.lib.component;

public enum RentavikAdType {
}
