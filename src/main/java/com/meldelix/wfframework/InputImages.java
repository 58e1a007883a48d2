package com.meldelix.wfframework;

/**
 * type-safe Enum based access to keys for input view images.
 * 
 */
public enum InputImages implements ResourceKey {

    /**
     * Four keys; their ordinals run 0 to 3 in listed order.
     */
    InputField,
    SubmitBackground,
    SubmitIcon,
    EmptyViewImage
}
