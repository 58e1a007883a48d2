package com.meldelix.words_intl.suggestions;

import com.meldelix.wfframework.appmodel.GameStore;

/**
 * Adds connection, per-game turn, enabled and loading controls to GameStore.
 */
public interface ProfileState extends GameStore {

    public boolean isConnected();
    public boolean isTurnFor(long gameId, long userId);
    public boolean isEnabled();
    public void setLoading(boolean loading);
    public void refresh();
}
