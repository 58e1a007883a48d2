/*
 * Names the tracking events, each carrying the string returned by getValue. Most strings are
 * camel- or snake-case forms of the constant, but W2EPrompted maps to "prompted", while Internal,
 * IncentivizedCredit and IncentivizedFinish keep their capitalised names.
 */
package com.meldelix.sdk.mobileads.model;

/**
 * Types of supported tracking events
 */
public enum TrackingEvent {
    Impression("impression"), Click("click"), Unfulfilled("unfulfilled"), Start("start"),

    FirstQuartile("firstQuartile"), Midpoint("midpoint"), ThirdQuartile("thirdQuartile"),
    Complete("complete"), Stop("stop"), Mute("mute"), Unmute("unmute"), Pause("pause"),
    Resume("resume"), Rewind("rewind"), Fullscreen("fullscreen"), W2EPrompted("prompted"),
    W2EActivityStarted("activity_started"), W2EActivityLaunchTime("activity_launch_time"),
    W2EActivityDropoffTime("activity_dropoff_time"),
    W2EActivityClientComplete("activity_client_complete"), Internal("Internal"),
    IncentivizedCredit("IncentivizedCredit"), IncentivizedFinish("IncentivizedFinish");

    private final String value;

    TrackingEvent(String val){ value = val; }

    public final String getValue(){ return value; }
}
