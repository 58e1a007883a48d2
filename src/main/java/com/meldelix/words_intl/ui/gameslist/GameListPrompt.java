/*
 * Prompt kinds specific to this game list.
 */
package com.meldelix.words_intl.ui.gameslist;

import com.meldelix.wfframework.ui.gameslist.GameListDialogType;

enum GameListPrompt {
    WordsLeaderboardNeedsFacebook,
    CreateGameNoTurnUserNamePrompt,
    CreateGameNoTurnFacebookUserPrompt,
    GameCreationLimitPrompt,
    GameCreationLimitIncreaseSuccess,
    GameCreationLimitIncreaseError,
    CreateGameLapserUXInvitationPrompt;

    public final int getPromptId() {
        // With N framework dialog types, ids run from N upward in declaration order, so
        // GameCreationLimitPrompt is N+3 and no id collides with a framework one.
        return GameListDialogType.values().length + ordinal();
    }
}
