/*
 * Dialog steps whose ordinals serve as dialog tags, so reordering them changes the tags.
 */
package com.meldelix.words_intl.ui.findsomeone;

public enum FindSomeoneStep {
  CreateGame, Error, Invite, StartGamePrompt, NoDetails
}
