/*
 * Callbacks through which an MraidAdView reports events: a bare notification, one with a message,
 * a flag, a boolean plus the view, or two strings, plus start, done and skip notifications and a
 * view-less message.
 */
package com.meldelix.sdk.mobileads.mraid;

public interface AdEventListener {

    public void onEvent(MraidAdView view);

    public void onEventWithData(MraidAdView view, String message);

    public void onEventWithFlag(MraidAdView view, boolean flag);

    public void onEventWithState(boolean isOpenOrigSize, MraidAdView view);

    public void onEventWithTwoData(String firstArg, String secondArg, MraidAdView view);

    public void onMessage(String message);

    public void onEventStarted(MraidAdView view);

    public void onEventDone(MraidAdView view);

    public void onEventSkipped(MraidAdView view);


}
