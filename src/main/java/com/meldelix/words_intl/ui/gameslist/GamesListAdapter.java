/*
 * Turns the StoreItem rows of a GamesListDataSource into wwf_no_turn_cell views, one per position.
 * A row with index 0 is a fixed random-opponent tile built from string resources. Any other row
 * shows its subtitle and imageUrl as text, plus either a bitmap tile or a letter tile: a positive
 * updatedAt selects the bitmap path, and anything else selects the letter path, with letter and
 * value looked up in the player model. Every call resets each per-row view, so recycled views
 * carry nothing over from earlier rows.
 */
package com.meldelix.words_intl.ui.gameslist;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.wfframework.appmodel.StoreItem;
import com.meldelix.wfframework.ui.general.UiHelper;
import com.meldelix.words_intl.R;

public final class GamesListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Must be set before the list asks for a count, because getCount reads it without a null
     * check.
     */
    private GamesListDataSource dataSource;

    public GamesListAdapter(Context context) {
        this.context = context;
    }

    public final void setDataSource(GamesListDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public final int getCount() {
        return this.dataSource.getCount();
    }

    @Override
    public final Object getItem(int position) {
        return this.dataSource.getItem(position);
    }

    @Override
    public final long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Text styles and the plus icon do not vary per row, so they are applied only when a view
        // is first inflated; tablets get the large styles.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.wwf_no_turn_cell, null);
            ((TextView) convertView.findViewById(R.id.text_title)).setTextAppearance(this.context, ServiceLocator.isTablet() ? R.style.default_no_turn_play_with_large : R.style.default_no_turn_play_with);
            ((TextView) convertView.findViewById(R.id.text_desc)).setTextAppearance(this.context, ServiceLocator.isTablet() ? R.style.default_no_turn_played_since_large : R.style.default_no_turn_played_since);
            ((ImageView) convertView.findViewById(R.id.image_plus)).setImageResource(R.drawable.default_games_list_icon_suggested_friend);
        }
        StoreItem item = this.dataSource.getItem(position);
        // The banner shows only when the item has a title; GONE also removes its space.
        if (item.title != null) {
            ((TextView) convertView.findViewById(R.id.banner_text)).setText(item.title);
            convertView.findViewById(R.id.banner).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.banner).setVisibility(View.GONE);
        }
        // The random-opponent row clears the image, the background and the letter/value text,
        // because a recycled view may still hold them from another row.
        if (item.index == 0) {
            convertView.findViewById(R.id.layout_tile).setBackgroundResource(R.drawable.default_create_game_icon_random_opponent);
            ((ImageView) convertView.findViewById(R.id.image_icon_background)).setImageDrawable(null);
            ((ImageView) convertView.findViewById(R.id.image_icon_background)).setBackgroundDrawable(null);
            ((TextView) convertView.findViewById(R.id.text_title)).setText(this.context.getString(R.string.txt_no_turn_title_random));
            ((TextView) convertView.findViewById(R.id.text_desc)).setText(this.context.getString(R.string.txt_no_turn_description_random));
            ((TextView) convertView.findViewById(R.id.text_letter)).setText("");
            ((TextView) convertView.findViewById(R.id.text_value)).setText("");
        } else {
            String gameLocation = item.subtitle;
            // updatedAt serves as the game id, both as the bitmap key and as the view tag.
            long gameId = item.updatedAt;
            View layoutTile = convertView.findViewById(R.id.layout_tile);
            ImageView imageBackgroundSquare = (ImageView) convertView.findViewById(R.id.image_icon_background);
            TextView textLetter = (TextView) convertView.findViewById(R.id.text_letter);
            TextView textValue = (TextView) convertView.findViewById(R.id.text_value);
            // For example, updatedAt 42 hides the letter tile, shows getBitmap(42) and tags the
            // image with 42L; updatedAt 0 shows the letter tile, binds the lookup of the subtitle
            // and clears the tag.
            boolean isFinishedGame = gameId > 0;
            if (isFinishedGame) {
                // INVISIBLE rather than GONE, so the tile keeps its layout while the image is
                // shown.
                textLetter.setVisibility(View.INVISIBLE);
                textValue.setVisibility(View.INVISIBLE);
            } else {
                textLetter.setVisibility(View.VISIBLE);
                textValue.setVisibility(View.VISIBLE);
                UiHelper.bindText(textLetter, textValue, ServiceLocator.getPlayerModel().lookup(gameLocation));
            }
            if (isFinishedGame) {
                layoutTile.setBackgroundResource(R.drawable.default_finishedgame_shadow_2);
                Bitmap bitmap = this.dataSource.getBitmap(gameId);
                if (bitmap != null) {
                    imageBackgroundSquare.setImageBitmap(bitmap);
                } else {
                    // A missing bitmap clears the image instead of leaving the one from a recycled
                    // view.
                    imageBackgroundSquare.setImageDrawable(null);
                }
                // The tag records which id the image was bound for; the other branch clears it so
                // a reused view holds no stale id.
                imageBackgroundSquare.setTag(Long.valueOf(gameId));
            } else {
                layoutTile.setBackgroundResource(R.drawable.wwf_letterblank_shadow_2);
                imageBackgroundSquare.setImageDrawable(null);
                imageBackgroundSquare.setTag(null);
            }
            ((TextView) convertView.findViewById(R.id.text_title)).setText(item.subtitle);
            ((TextView) convertView.findViewById(R.id.text_desc)).setText(item.imageUrl);
        }
        return convertView;
    }
}
