/*
 * Marker interface with no members; implementing it adds no behaviour.
 */
package com.meldelix.wfframework.appmodel;

public interface Observer2 {
}
