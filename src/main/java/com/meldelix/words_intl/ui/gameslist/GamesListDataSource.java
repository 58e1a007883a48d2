/*
 * Supplies a list's row count, each row's StoreItem by position, and bitmaps looked up by id.
 */
package com.meldelix.words_intl.ui.gameslist;

import android.graphics.Bitmap;

import com.meldelix.wfframework.appmodel.StoreItem;

public interface GamesListDataSource {
    int getCount();

    Bitmap getBitmap(long id);

    StoreItem getItem(int i);
}
