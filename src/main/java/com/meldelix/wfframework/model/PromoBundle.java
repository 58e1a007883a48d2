/*
 * Groups the data that travels together for promotions: a User named settings, a list of GameInfo,
 * a list of LocalNotification promos, and a map from string keys to integer counts. The
 * constructor keeps the given collections as they are, and the getters return those same
 * references.
 */
package com.meldelix.wfframework.model;

import java.util.List;
import java.util.Map;

public final class PromoBundle {

    private final User settings;
    private final List<GameInfo> games;
    private final List<LocalNotification> promos;
    private final Map<String, Integer> counts;

    public PromoBundle(User settings, List<GameInfo> games, List<LocalNotification> promos,
                       Map<String, Integer> counts) {
        super();
        this.settings = settings;
        this.games = games;
        this.promos = promos;
        this.counts = counts;
    }

    public final User getSettings() {
        return settings;
    }

    public final List<GameInfo> getGames() {
        return games;
    }

    public final List<LocalNotification> getPromos() {
        return promos;
    }

    public final Map<String, Integer> getCounts() {
        return counts;
    }

}
