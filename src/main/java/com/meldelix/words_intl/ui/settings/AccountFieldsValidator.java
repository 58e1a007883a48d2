/*
 * Declares the account input checks and the read-only account values that the settings view asks
 * its model for; WordsSettingsMenuFragment implements it.
 */
package com.meldelix.words_intl.ui.settings;

public interface AccountFieldsValidator {

    boolean isValidNameLength(String firstName);
    boolean hasNoLetters(String phoneNumber);
    boolean isValidEmail(String email);
    boolean matchesValue(String value, String initial);
    String getFirstName();
    String getLastName();
    String getEmail();
    boolean isFindSomeoneNew();
    boolean isLeaderboardShowMeInGlobal();
    boolean isFacebookConnected();
    String getFacebookName();
    int getFacebookId();
}
