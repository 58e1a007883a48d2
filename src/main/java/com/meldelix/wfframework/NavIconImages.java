/*
 * Resource keys for navigation icons and their title and description text styles.
 */
package com.meldelix.wfframework;

public enum NavIconImages implements ResourceKey {

    CustomizeIcon,
    OptionsIcon,
    UserAccountIcon,
    StoreIcon,
    HelpIcon,
    
    TextStyleTitle,
    TextStyleDescription
}
