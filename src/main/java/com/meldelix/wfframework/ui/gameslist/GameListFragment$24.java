/*
 * Handles a fetched game record from the list. A playable game has its model loaded through the
 * fragment's gameCallback. A hidden, out-of-sync or matchmaking game, or an error, instead clears
 * the adapter cache and shows a toast. The toast appears only while the fragment has an activity,
 * and the refreshing indicator is hidden in every case.
 */
package com.meldelix.wfframework.ui.gameslist;

import android.widget.Toast;

import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.ErrorCode;
import com.meldelix.wfframework.model.DisplayState;
import com.meldelix.wfframework.model.Game;

final class GameListFragment$24 implements Callback {
    final GameListFragment fragment;

    GameListFragment$24(GameListFragment fragment) {
        this.fragment = fragment;
    }

    @Override // com.meldelix.wfframework.appmodel.Callback
    public final void onSuccess(Object result) {
        Game game = (Game) result;
        // For example, a YourMove or TheirMove game passes this check and is loaded.
        if (game.getState() != DisplayState.Hidden && game.getState() != DisplayState.OutOfSync && game.getState() != DisplayState.Matchmaking) {
            com.meldelix.wfframework.ServiceLocator.getSessionModel().loadGameModel(game.getId(), this.fragment.gameCallback);
        } else {
            this.fragment.getListView().clearAdapterCache();
            if (this.fragment.getActivity() != null) {
                Toast.makeText(this.fragment.getSafeContext(), this.fragment.getStringResource(StringIds.gameUnavailable), 0).show();
            }
        }
        // Runs for both results of the state check.
        this.fragment.hideRefreshingIndicator();
    }

    @Override // com.meldelix.wfframework.appmodel.Callback
    public final void onError(ErrorCode code, String error) {
        this.fragment.getListView().clearAdapterCache();
        // A null activity means no toast, but the indicator is still hidden.
        if (this.fragment.getActivity() != null) {
            Toast.makeText(this.fragment.getSafeContext(), error, 0).show();
        }
        this.fragment.hideRefreshingIndicator();
    }
}
