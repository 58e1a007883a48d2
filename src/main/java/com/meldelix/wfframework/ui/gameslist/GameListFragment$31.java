/*
 * Handles the result of a game creation tagged with the fragment's createGameZTrackKey. Success
 * records a succeeded analytics event, may force a list refresh, and then loads the new game
 * through the session model with the fragment's gameCallback. Failure first clears the pending
 * deep link, closes the creating-game dialog and resets the creation state, then records a failure
 * event whose reason depends on the error code, and finally shows the server's message under the
 * game-creation error title.
 */
package com.meldelix.wfframework.ui.gameslist;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.ErrorCode;
import com.meldelix.wfframework.model.Game;

final class GameListFragment$31 implements Callback {
    GameListFragment$31(final GameListFragment it) {
        this.fragment = it;
    }

    @Override
    public final void onSuccess(Object result) {
        final Game createdGame = (Game)result;
        // Analytics are only sent when a tracking key is set; a null key skips the event but not
        // the rest of the success path.
        if (this.fragment.createGameZTrackKey != null)
        {
            ServiceLocator.getAnalytics().countEvent("game_creation", this.fragment.createGameZTrackKey, "succeeded", (String)null, (String)null, "1", (String)null);
        }
        // Refresh runs only on a tablet (the framework ServiceLocator's flag).
        if (com.meldelix.wfframework.ServiceLocator.isTablet())
        {
            this.fragment.forceRefresh();
        }
        // A null result skips loading, leaving the user on the list.
        if (createdGame != null)
        {
            com.meldelix.wfframework.ServiceLocator.getSessionModel().loadGameModel(createdGame.getId(), this.fragment.gameCallback);
        }

    }

    @Override
    public final void onError(final ErrorCode error, final String errorMessage) {
        this.fragment.clearPendingDeepLink();
        this.fragment.dismissDialog(GameListDialogType.CreatingGame.ordinal());
        this.fragment.resetCreateState();
        // The reason label comes from the error code: UserNotFound gives not_found, TooManyGames
        // gives too_many_games_current_user, TooManyGamesInvite gives too_many_games_opponent, and
        // any other code gives rejected; each event is dropped when the tracking key is null.
        if (error == ErrorCode.UserNotFound)
        {
            ServiceLocator.getAnalytics();
            if (this.fragment.createGameZTrackKey != null)
            {
                ServiceLocator.getAnalytics().countEvent("game_creation", this.fragment.createGameZTrackKey, "failed", "not_found", (String)null, "1", (String)null);
            }
        }
        else if (error == ErrorCode.TooManyGames)
        {
            ServiceLocator.getAnalytics();
            if (this.fragment.createGameZTrackKey != null)
            {
                ServiceLocator.getAnalytics().countEvent("game_creation", this.fragment.createGameZTrackKey, "failed", "too_many_games_current_user", (String)null, "1", (String)null);
            }
        }
        else if (error == ErrorCode.TooManyGamesInvite)
        {
            ServiceLocator.getAnalytics();
            if (this.fragment.createGameZTrackKey != null)
            {
                ServiceLocator.getAnalytics().countEvent("game_creation", this.fragment.createGameZTrackKey, "failed", "too_many_games_opponent", (String)null, "1", (String)null);
            }
        }
        else if (this.fragment.createGameZTrackKey != null)
        {
            ServiceLocator.getAnalytics().countEvent("game_creation", this.fragment.createGameZTrackKey, "failed", "rejected", (String)null, "1", (String)null);
        }
        // The error dialog shows for every error code, after the cleanup above.
        this.fragment.showError(this.fragment.getStringResource(StringIds.gameCreationErrorTitle), errorMessage);
    }

    private final GameListFragment fragment;
}
