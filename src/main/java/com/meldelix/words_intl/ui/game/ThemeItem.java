/*
 * Holds a theme's display name, preview asset and id; toString returns the name, which the gallery
 * shows as its label.
 */
package com.meldelix.words_intl.ui.game;

public final class ThemeItem {
    String themeId;
    String previewAsset;
    private String name;
    public ThemeItem(String name, String previewAsset, String id) {
        this.name = name;
        this.themeId = id;
        this.previewAsset = previewAsset;
    }

    @Override
    public final String toString() {
        return name;
    }

    public final String getPreviewAsset() {
        return this.previewAsset;
    }
}
