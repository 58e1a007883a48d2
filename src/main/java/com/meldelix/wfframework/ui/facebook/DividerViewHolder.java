package com.meldelix.wfframework.ui.facebook;

import android.widget.TextView;

/**
 * View holder used with the divider row.  We cache some resources here
 * to minimize the number of findById lookups that we perform.
 */
final class DividerViewHolder {
    /**
     * Stored on divider rows under the tag key ViewIds2.secondId.
     */
    TextView label;
}
