package com.meldelix.wfframework;

/**
 * View ids used by the framework.
 */
public final class ViewIds2 {

	/**
	 * thirdId lies between firstId and secondId numerically, not after them.
	 */
	public static final int firstId = 0x7f090003;
	public static final int secondId = 0x7f090005;
	public static final int thirdId = 0x7f090004;

}
