/*
 * A single resource key for the NPS web view frame.
 */
package com.meldelix.wfframework;

public enum NpsImages implements ResourceKey{
    NPSWebViewFrame

}
