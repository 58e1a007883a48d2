/*
 * Keeps a contact row's name label and check box so recycled rows need no lookups.
 */
package com.meldelix.words_intl.ui.smsinvite;

import android.widget.CheckBox;
import android.widget.TextView;

final class ContactViewHolder {
    TextView nameText;
    CheckBox checkBox;
}
