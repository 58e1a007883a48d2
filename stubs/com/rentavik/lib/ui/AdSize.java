/*
 * Stand-in for the Rentavik ad SDK's ad size (com.rentavik.lib.ui.AdSize). Its callers only
 * receive it in IRentavikAdListener.viewDidChangeSize and read nothing from it.
 */
package com.rentavik.lib.ui;

public final class AdSize {
}
