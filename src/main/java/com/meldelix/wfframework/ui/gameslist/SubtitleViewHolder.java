/*
 * Holds a row's subtitle TextView so it can be reused across binds.
 */
package com.meldelix.wfframework.ui.gameslist;

import android.widget.TextView;

final class SubtitleViewHolder {
	TextView subtitleView;
}
