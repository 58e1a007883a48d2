/*
 * Picks which analytics call EventBuilder.send makes: a count or an association.
 */
package com.meldelix.toybox.analytics;

public enum EventType {
  Count,
  Associate
}
