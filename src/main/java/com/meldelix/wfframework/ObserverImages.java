/*
 * Resource keys for the observer eyeball, pupil and blinking-eyes images.
 */
package com.meldelix.wfframework;

public enum ObserverImages implements ResourceKey {
    ObserverEyeball,
    ObserverPupil,
    ObserverBlinkingEyes
}
