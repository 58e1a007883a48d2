/*
 * Keeps a divider row's label and background container for reuse in recycled rows.
 */
package com.meldelix.words_intl.ui.smsinvite;

import android.widget.RelativeLayout;
import android.widget.TextView;

final class DividerViewHolder {
    TextView dividerText;
    RelativeLayout dividerContainer;
}
