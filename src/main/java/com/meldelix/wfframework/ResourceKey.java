package com.meldelix.wfframework;

/**
 * Marker interface used to mark all resource keys.
 * 
 */
public interface ResourceKey {
}
