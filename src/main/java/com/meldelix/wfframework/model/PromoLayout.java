/*
 * Holds a promotion layout's width, height, row count, title and BundleItem list in final fields.
 * Only width, height and items have getters; this class never reads the row count or title.
 */
package com.meldelix.wfframework.model;

import com.meldelix.wfframework.listing.BundleItem;

import java.util.List;

public final class PromoLayout {

    private final int width;
    private final int rowCount;
    private final int height;
    private final String title;
    private final List<BundleItem> items;

    public PromoLayout(int width, int rowCount, int height, String title,
                       List<BundleItem> items) {
        super();
        this.width = width;
        this.rowCount = rowCount;
        this.height = height;
        this.title = title;
        this.items = items;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final List<BundleItem> getItems() {
        return items;
    }

}
