package com.meldelix.wfframework.ui.facebook;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * View holder used with the friend row.  We cache some resources here
 * to minimize the number of findById lookups that we perform.
 */
final class FriendViewHolder {
    /**
     * Stored on friend rows under ViewIds2.secondId. getView null-checks these fields before most
     * uses.
     */
    ImageView avatarView;
    TextView nameText;
    TextView subtitleText;
    ImageView badgeView;
}
