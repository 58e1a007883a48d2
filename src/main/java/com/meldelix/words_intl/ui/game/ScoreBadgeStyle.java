/*
 * Selects which badge artwork ScoreView loads: the dynamic badge or the default one.
 */
package com.meldelix.words_intl.ui.game;

public enum ScoreBadgeStyle {
    normalScore,
    dynamicScore
}
