/*
 * Resource keys for the two dialog buttons, left and right.
 */
package com.meldelix.wfframework;

public enum DialogButtonImages implements ResourceKey {

	LeftButton,
	RightButton;

}
