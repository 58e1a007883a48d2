package com.meldelix.sdk.mobileads.mraid;

/**
 * Callbacks for ad events, most of them given the view that raised the event.
 */
public interface AdEventListener {

    public void onEvent(AdView view);

    public void onEventWithData(AdView view, String message);

    public void onEventWithFlag(AdView view, boolean flag);

    public void onEventWithState(boolean isOpenOrigSize, AdView view);

    public void onEventWithTwoData(String firstArg, String secondArg, AdView view);

    public void onMessage(String message);

    public void onEventStarted(AdView view);

    public void onEventDone(AdView view);

    public void onEventSkipped(AdView view);


}
