/*
 * Callback that LonelyUxManager runs after each refresh of its variants.
 */
package com.meldelix.words_intl.ui.gameslist;

public interface LonelyUxListener {
    void onVariantsChanged();
}
