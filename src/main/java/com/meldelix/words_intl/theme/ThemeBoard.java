package com.meldelix.words_intl.theme;

import android.content.Context;

/**
 * A board theme: its product, name, the prefix of its patched image files and its colours. The
 * game screen also reads it as the colour scheme of the board and tiles (its key methods name the
 * patched bitmaps, its colour getters feed the renderers). Fields are filled by ThemeBoardManager
 * from "productId.json"; the defaults are the built-in theme's colours.
 */
public final class ThemeBoard {

    String productId;
    String name;
    String filenamePrefix;
    int numImageFiles;
    /** Letter colour on the tiles. */
    int boardTileColor = 0xFF4E1C00;
    /** Letter colour on highlighted tiles. */
    int highlightedBoardTileColor = 0xFFFFFFFF;
    int boardBackgroundColor = 0xFF2B2B2B;

    public final String getThemeId() {
        return productId;
    }

    public final String getName() {
        return name;
    }

    public final String getFilenamePrefix() {
        return filenamePrefix;
    }

    public final int getNumImageFiles() {
        return numImageFiles;
    }

    public final int getBoardBackgroundColor() {
        return boardBackgroundColor;
    }

    /** The preview image of a theme, e.g. "default_preview". */
    public static String previewAssetOf(ThemeBoard themeBoard) {
        return themeBoard.filenamePrefix + "_preview";
    }

    /** Key parts of the board bitmap: prefix, separator, image name ("default_board"). */
    public final String getKeyPrefix() {
        return filenamePrefix;
    }

    public final String getKeySuffix() {
        return "_";
    }

    public final String getKeyExtra() {
        return "board";
    }

    /** Key of the themed copy of a drawable: prefix, "_", the drawable's name. */
    public final String resolveKey(Context context, int resourceId) {
        return filenamePrefix + "_" + context.getResources().getResourceEntryName(resourceId);
    }

    public final int getBackgroundColor() {
        return boardBackgroundColor;
    }

    public final int getHeaderColor() {
        return boardBackgroundColor;
    }

    public final int getLetterColor() {
        return boardTileColor;
    }

    public final int getAltLetterColor() {
        return highlightedBoardTileColor;
    }
}
