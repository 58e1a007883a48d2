package com.meldelix.sdk.mobileads;

/**
 * Interface that outlines the AdLifecycle of an Ad.
 * 
 * <br><br>
 * The {@link ZMobileAdActivity} calls these methods from its own lifecycle
 * and when the back button is pressed.
 *
 */
public interface AdLifecycle {
	
	
	/**
	 * This is the method that will signal to pause the ad. 
	 * It is called when the {@link ZMobileAdActivity} is paused.
	 * 
	 */
	public void pause();
	
	
	/**
	 * This method is called in pair with the {@link AdLifecycle#pause()} method.
	 * It is called when the {@link ZMobileAdActivity} is resumed.
	 * 
	 */
	public void resume();
	
	/**
	 * This is a method to be called when the back button is pressed.
	 */
	public void backPressed();

}
