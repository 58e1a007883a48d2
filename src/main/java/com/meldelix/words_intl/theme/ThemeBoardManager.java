/*
 * Supplies theme boards by loading each board's JSON description and checking that enough image
 * assets exist. listThemes builds the selectable list from the settings model's game names and
 * puts a built-in Default entry first. findActiveTheme picks the theme board product out of one
 * player's turn history in a game. Both go through loadThemeBoard, which returns null for a
 * description that is missing, malformed or short of images.
 */
package com.meldelix.words_intl.theme;

import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.wfframework.model.GameProduct;
import com.meldelix.wfframework.model.NamedCount;
import com.meldelix.words_intl.suggestions.ProductType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class ThemeBoardManager implements ThemeBoardRepository {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static ThemeBoardManager instance = new ThemeBoardManager();

    public static ThemeBoardManager getInstance() {
        return instance;
    }

    @Override
    public final ThemeBoard findActiveTheme(long playerId, long gameId) {
        ThemeBoard themeBoard = null;
        // Only the first themeboard product in the history is used; if that board fails to load,
        // the result is null even when a later one would load.
        for (GameProduct p : ServiceLocator.getSessionModel().getTurnHistory(gameId, playerId)) {
            if (ProductType.THEMEBOARD.getProductCategory().equals(p.getType())) {
                themeBoard = loadThemeBoard(p.getProductId());
                break;
            }
        }
        return themeBoard;
    }

    @Override
    public final List<ThemeBoard> listThemes() {
        ArrayList<ThemeBoard> themeBoardList = new ArrayList<ThemeBoard>();
        for (NamedCount nameCount : ServiceLocator.getSettingsModel().getGames()) {
            ThemeBoard themeBoard = loadThemeBoard(nameCount.getName());
            if (themeBoard != null) {
                themeBoardList.add(themeBoard);
            }
        }
        ThemeBoard defaultTheme = new ThemeBoard();
        defaultTheme.productId = null;
        defaultTheme.name = "Default";
        defaultTheme.filenamePrefix = "default";
        defaultTheme.numImageFiles = -1;
        // Default is built in code and never passes through loadThemeBoard, so it sits at index 0
        // even when no other theme loads.
        themeBoardList.add(0, defaultTheme);
        return themeBoardList;
    }

    /**
     * Loads the theme board description from "productId.json"; returns null unless its image files are present.
     */
    private static ThemeBoard loadThemeBoard(String productId) {
        ThemeBoard themeBoard = null;
        boolean tbFound = false;

        JSONObject tboardJSON = com.meldelix.toybox.ServiceLocator.getTracker().loadJson(productId + ".json");
        if (tboardJSON != null) {
            themeBoard = new ThemeBoard();
            try {
                themeBoard.productId = tboardJSON.getString("productId");
                if (tboardJSON.has("filenamePrefix")) {
                    themeBoard.filenamePrefix = tboardJSON.getString("filenamePrefix");
                }
                else {
                    // Without a filenamePrefix key, the productId doubles as the asset prefix.
                    themeBoard.filenamePrefix = tboardJSON.getString("productId");
                }
                themeBoard.name = tboardJSON.getString("name");
                // Colors are read as longs and narrowed to int, so 4278190080 (0xFF000000) becomes
                // -16777216 and keeps its 32-bit pattern.
                themeBoard.boardTileColor = (int) tboardJSON.getLong("boardTileColor");
                themeBoard.highlightedBoardTileColor = (int) tboardJSON.getLong("highlightedBoardTileColor");
                themeBoard.boardBackgroundColor = (int) tboardJSON.getLong("boardBackgroundColor");
                themeBoard.numImageFiles = tboardJSON.getInt("numImageFiles");

                if (themeBoard.getFilenamePrefix() != null && themeBoard.getFilenamePrefix().length() > 0) {
                    int numFiles = com.meldelix.toybox.ServiceLocator.getTracker().countAssets(themeBoard.getFilenamePrefix() + "_");
                    // Assets starting with prefix_ must exist and number at least numImageFiles;
                    // with numImageFiles 4 and only 3 assets found, the board is rejected.
                    if (numFiles > 0 &&
                            numFiles >= themeBoard.getNumImageFiles()) {
                        tbFound = true;
                    }
                }
            }
            catch (JSONException jsonex) {
                // Any required key that is missing or of the wrong type ends up here, and the
                // partly filled board is discarded.
                tbFound = false;
            }
        }
        return tbFound ? themeBoard : null;
    }
}
