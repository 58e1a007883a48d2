/*
 * Handles the outcome of a game load request for the game list fragment. It closes whichever
 * progress dialogs the fragment's flags say are open and resets those flags, and a gameId of -1
 * marks that no launch is pending. On success it also reports the fragment state to the listener.
 * On error it first compares the failed game's language with the current one. If they differ, it
 * stores the game id and language index and swaps the launching dialog for a language prompt
 * instead of showing the error.
 */
package com.meldelix.wfframework.ui.gameslist;

import android.widget.Toast;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.WFApplication;
import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.ErrorCode;
import com.meldelix.wfframework.model.Game;
import com.meldelix.wfframework.ui.general.Language;

final class GameListFragment$10 implements Callback {
    final GameListFragment fragment;

    GameListFragment$10(GameListFragment fragment) {
        this.fragment = fragment;
    }

    @Override // com.meldelix.wfframework.appmodel.Callback
    public final void onSuccess(Object result) {
        ServiceLocator.getPreferences().pause();
        // batchCancelled only closes the creating dialog here; the flag itself is left set.
        if (this.fragment.batchCancelled) {
            this.fragment.dismissDialog(GameListDialogType.CreatingGame.ordinal());
        }
        if (this.fragment.creatingFromDeepLink) {
            this.fragment.resetCreateState();
            this.fragment.dismissDialog(GameListDialogType.CreatingGame.ordinal());
        }
        // The id is cleared to -1 before the launching dialog is dismissed, so a second result
        // finds nothing pending.
        if (this.fragment.gameId != -1) {
            this.fragment.gameId = -1L;
            this.fragment.dismissDialog(GameListDialogType.LaunchingGame.ordinal());
        }
        ServiceLocator.getPreferences().pause();
        if (this.fragment.getListener() != null) {
            // The listener gets false when needsRefresh is set and true otherwise. The flag is
            // cleared only when a listener exists, so without one it carries over to the next
            // result.
            this.fragment.getListener().setFragmentState(this.fragment, !this.fragment.needsRefresh);
            this.fragment.needsRefresh = false;
        }
        ServiceLocator.getPreferences().pause();
        // The list is only refreshed on a tablet.
        if (com.meldelix.wfframework.ServiceLocator.isTablet()) {
            this.fragment.startRefresh(true);
            this.fragment.getListView().clearAdapterCache();
            this.fragment.getListView().rebuildCells(true);
        }
    }

    @Override // com.meldelix.wfframework.appmodel.Callback
    public final void onError(ErrorCode code, String error) {
        if (this.fragment.gameId != -1) {
            // Looks up the game behind the pending id to read its language index.
            Game game = com.meldelix.wfframework.ServiceLocator.getAnalyticsTracker().findByIdFiltered(this.fragment.gameId, false);
            if (game != null) {
                int currentLanguageIndex = game.getGameLanguage();
                // A negative index gets the languageUnavailable toast, then falls through to the
                // general error handling below.
                if (currentLanguageIndex < 0) {
                    Toast.makeText(this.fragment.getSafeContext(), this.fragment.getSafeContext().getString(StringIds.languageUnavailable), 0).show();
                } else {
                    Language currentLanguage = WFApplication.getInstance().getCurrentLanguage();
                    // Only a language mismatch turns the error into a prompt. For example, game
                    // index 2 with current index 0 stores 2 in languageIndex, keeps the id in
                    // languageRequestId and returns before the error toast.
                    if (currentLanguage != null && currentLanguageIndex != currentLanguage.getIndex()) {
                        this.fragment.languageRequestId = this.fragment.gameId;
                        this.fragment.languageIndex = currentLanguageIndex;
                        this.fragment.gameId = -1L;
                        this.fragment.dismissDialog(GameListDialogType.LaunchingGame.ordinal());
                        this.fragment.showDialog(GameListDialogType.AnotherGameLanguagePrompt.ordinal());
                        return;
                    }
                }
            }
        }
        // Reached for every other failure, including a missing game, a matching language or a null
        // current language.
        Toast.makeText(this.fragment.getSafeContext(), error, 0).show();
        if (this.fragment.batchCancelled) {
            this.fragment.dismissDialog(GameListDialogType.CreatingGame.ordinal());
        }
        if (this.fragment.creatingFromDeepLink) {
            this.fragment.resetCreateState();
            this.fragment.dismissDialog(GameListDialogType.CreatingGame.ordinal());
        }
        // A failed launch restarts the refresh with false and returns, so the adapter cache is
        // cleared only when no launch was pending.
        if (this.fragment.gameId != -1) {
            this.fragment.gameId = -1L;
            this.fragment.dismissDialog(GameListDialogType.LaunchingGame.ordinal());
            this.fragment.hideRefreshingIndicator();
            this.fragment.startRefresh(false);
            return;
        }
        this.fragment.getListView().clearAdapterCache();
        this.fragment.hideRefreshingIndicator();
    }
}
