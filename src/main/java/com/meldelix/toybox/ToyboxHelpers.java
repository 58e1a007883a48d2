package com.meldelix.toybox;

/** Empty class-based namespace. */
public final class ToyboxHelpers {

}
