/*
 * Holds a row's title TextView so it can be reused across binds.
 */
package com.meldelix.wfframework.ui.gameslist;

import android.widget.TextView;

final class TitleViewHolder {
	TextView titleView;
}
