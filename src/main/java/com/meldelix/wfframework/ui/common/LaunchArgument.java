/*
 * Enum with one constant, LaunchViewDimensions, naming a launch argument.
 */
package com.meldelix.wfframework.ui.common;

public enum LaunchArgument {  
    
    LaunchViewDimensions,
    
}
