/*
 * Three image size constants in the order SMALL, MEDIUM, LARGE.
 */
package com.meldelix.wfframework.ui.common;

public enum ImageSize {
    SMALL,
    MEDIUM,
    LARGE
}
