/*
 * Enumerates two launch modes, Navigation and Display, which carry no extra data.
 */
package com.meldelix.wfframework.ui.launch;

/**
 * Launch modes.
 */
public enum LaunchMode
{
   Navigation,
   Display,
}
