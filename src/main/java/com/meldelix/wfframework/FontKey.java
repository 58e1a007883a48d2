/*
 * Marker interface with no members; FontManager accepts any implementing key, such as TextStyle.
 */
package com.meldelix.wfframework;

public interface FontKey extends ResourceKey
{}
