/*
 * Declares an interface with no methods, so implementing it requires nothing.
 */
package com.meldelix.wfframework.appmodel.tutorial;

public interface TutorialCallback {
}
