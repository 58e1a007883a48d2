package com.meldelix.wfframework;

/**
 * Empty marker class.
 */
public final class FrameworkMarker {

}
