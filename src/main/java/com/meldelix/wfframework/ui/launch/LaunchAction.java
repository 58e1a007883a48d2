package com.meldelix.wfframework.ui.launch;

/**
 * Defines actions that control the first screen displayed when the app is launched.
 */
public enum LaunchAction
{
   /**
    * Action to show the game list
    */
   GameList("showGameList"),

   /**
    * Action to show the in-app store.
    */
   Store("showStore"),

   /**
    * Action to show the settings screen
    */
   Settings("showSettings"),

   /**
    * Action to show the user account settings screen
    */
   UserAccountSettings("showUserAccountSettings"),

   /**
    * Action to show the Facebook contacts
    */
   FacebookContacts("showFacebookContacts"),

   /**
    * Action to start a new game
    */
   CreateGame("createGame");

   /**
    * Set only by the constructor, and it is never null for the declared constants.
    */
   private String actionName;

   LaunchAction( String actionName )
   {
      this.actionName = actionName;
   }

   /**
    * Gets the String key used for the launch action.
    */
   public static String getExtraKey()
   {
      // The intent extra key. toExtraParam gives, for example, "launchAction=showStore".
      return "launchAction";
   }

   /**
    * Checks if the provided String matches the action name of this enum.
    * @param action String to check against this enum
    * @return true if the String matches, false otherwise
    */
   public final boolean matches(String action)
   {
      // A null action never matches. The comparison is case-sensitive.
      return actionName != null && actionName.equals(action);
   }

   /**
    * Gets this launch action as a key=value parameter.
    */
   public final String toExtraParam()
   {
      return getExtraKey() + "=" + actionName;
   }
}
