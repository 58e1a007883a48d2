package com.meldelix.wfframework.ui.gameslist;

/**
 * The create-games screen's options, as CreateGamesView reports a tapped row.
 */
public interface CreateGamesListener {

    void onRandomOpponentSelected();

    void onFacebookSelected();

    /**
     * The suggested Facebook friend row; the view itself is passed.
     */
    void onFacebookFriendSelected(CreateGamesView view);

    void onUsernameSelected();

    void onContactListSelected();

    void onPassAndPlaySelected();

    void onExtraOptionSelected();
}
