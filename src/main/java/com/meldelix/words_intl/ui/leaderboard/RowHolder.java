/*
 * Holds the views of one leaderboard row, looked up once when the row is inflated and reused
 * whenever the list recycles that row view.
 */
package com.meldelix.words_intl.ui.leaderboard;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelix.wfframework.ui.common.PlayerImageView;

public final class RowHolder {

    public RelativeLayout rankLayout;

    public TextView rankText;

    public ImageView rankIcon;

    public PlayerImageView profileImage;

    public TextView nameText;

    public TextView scoreText;

    public ImageView gearIcon;

    public ImageView plusIcon;

    /**
     * Protected on a final class, so only this package creates holders.
     */
    protected RowHolder() {
    }
}
