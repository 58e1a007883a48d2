/*
 * Declares a single no-argument completion callback, onComplete.
 */
package com.meldelix.wfframework.ui.gameslist;

public interface Refreshable
{
	public void onComplete();
}
