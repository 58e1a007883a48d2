/*
 * Resource keys for the login screen's logo, icon, buttons and boxes.
 */
package com.meldelix.wfframework;

public enum LoginImages implements ResourceKey {
	LoginLogo,
	LoginIcon,
	LoginFacebookButtonBackground,
	LoginGwfButtonBackground,
	LoginBoxBackground,
	ProblemsBoxBackground
}
