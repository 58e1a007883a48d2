package com.meldelix.words_intl.suggestions;

import com.meldelix.wfframework.appmodel.GameStore;

/**
 * Adds the purchased features (unlimited power-ups, Dynamic Scoring, tile bag, word strength) to
 * GameStore.
 */
public interface ProfileState extends GameStore {
    public boolean hasUnlimitedPowerups();
    public boolean ownsTileBag(long game, long player);
    public boolean isDynamicScoring();
    public void setDynamicScoring(boolean feature);
    public void enableWordStrength();
}
