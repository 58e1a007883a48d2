package com.meldelix.wfframework;

/**
 * type-safe Enum based access to keys for Game Creation specific images.
 * 
 */
public enum CreateGameImages implements ResourceKey {

    CreateByUsernameIcon,
    CreateByPassAndPlayIcon,
    CreateByFindSomeoneNewIcon,
    CreateByRandomOpponentIcon,
    CreateByFacebookIcon,
    CreateByContactListIcon,
	
    /**
     * Text style keys share this enum with the icon keys above.
     */
    TextStyleTitle,
    TextStyleDescription
}
