package com.meldelix.toybox.ads;

/**
 * Picks which AdView the factory builds. Only Rentavik has a branch there.
 */
public enum AdNetwork {

    Meldelix,Rentavik

}
