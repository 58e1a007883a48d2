package com.meldelix.toybox.profiler;

/** One of a game's profiles, kept by ProfileManager under its name. */
public class Profile {
}
