/*
 * Caches a row's avatar, text lines and checkbox so a recycled row needs no repeated findViewById
 * calls.
 */
package com.meldelix.wfframework.ui.gameslist;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class LapsedUserViewHolder {
	ImageView avatar;
	TextView nameText;
	TextView dateText;
	TextView primaryText;
	TextView secondaryText;
	CheckBox checkBox;
}
