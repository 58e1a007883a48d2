/*
 * Caches a gallery row's name and preview views along with its bound theme; the byte constructor
 * only forwards to the private one.
 */
package com.meldelix.words_intl.ui.game;

import android.widget.ImageView;
import android.widget.TextView;

final class ThemeViewHolder {
    TextView nameView;
    ImageView previewView;
    ThemeItem theme;
    final ThemeGalleryAdapter adapter;

    private ThemeViewHolder(ThemeGalleryAdapter adapter) {
        this.adapter = adapter;
    }

    ThemeViewHolder(ThemeGalleryAdapter adapter, byte b) {
        this(adapter);
    }
}
