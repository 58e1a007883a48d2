/*
 * Feeds a list of ThemeItem to a gallery: each row shows the item's toString as its name and a
 * reflected preview built from its preview asset. A row view is inflated only when the gallery
 * passes none back, its child views are cached in a ThemeViewHolder stored as the view tag, and
 * recycled views reuse that holder. A null list counts as empty.
 */
package com.meldelix.words_intl.ui.game;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelix.words_intl.R;

import java.util.List;

final class ThemeGalleryAdapter extends BaseAdapter {
    final SelectThemeView themeView;
    private List<ThemeItem> themes;

    public ThemeGalleryAdapter(SelectThemeView themeView, List list) {
        this.themeView = themeView;
        this.themes = list;
    }

    @Override
    public int getCount() {
        return themes == null ? 0 : themes.size();
    }

    @Override
    public Object getItem(int i) {
        return themes == null ? null : themes.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(themeView.getContext(), R.layout.wwf_select_theme_gallery_item, null);
            ThemeViewHolder themeViewHolder = new ThemeViewHolder(this, (byte) 0);
            themeViewHolder.nameView = (TextView) convertView.findViewById(R.id.text_theme_name);
            themeViewHolder.previewView = (ImageView) convertView.findViewById(R.id.image_gallery_preview);
            convertView.setTag(themeViewHolder);
        }

        final ThemeViewHolder holder = (ThemeViewHolder) convertView.getTag();
        if (holder != null) {
            holder.theme = themes.get(i);
            holder.nameView.setText(themes.get(i).toString());
            parent.getContext();
            // The preview bitmap is fetched and reflected on every bind; the adapter keeps no
            // cache of it.
            holder.previewView.setImageBitmap(SelectThemeView.createReflectedBitmap(
                    SelectThemeView.getThemeBitmap(themeView, themes.get(i).getPreviewAsset())));
        }

        return convertView;
    }
}
