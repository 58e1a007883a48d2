/*
 * Empty interface that declares no methods.
 */
package com.meldelix.wfframework.ui.login;

public interface LoginMarker {
}
