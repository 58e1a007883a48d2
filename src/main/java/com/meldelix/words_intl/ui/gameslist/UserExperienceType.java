/*
 * Two-value enum naming the no-turn experience and the SMS invite popup.
 */
package com.meldelix.words_intl.ui.gameslist;

enum UserExperienceType {
    NoTurnUserExperience,
    SMSInvitePopup
}
