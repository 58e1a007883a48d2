/*
 * Maps each validation state of an input field to a drawable resource id, read through
 * getDrawableResId, so a field's look follows its state.
 */
package com.meldelix.words_intl.ui.settings;

import com.meldelix.words_intl.R;

public enum InputFieldState {

    Unmodified(R.drawable.input_field_small),
    Valid(R.drawable.input_field_small_right),
    Invalid(R.drawable.input_field_small_wrong);

    private final int drawableResId;

    InputFieldState(int drawableResId) {
        this.drawableResId = drawableResId;
    }

    public final int getDrawableResId() {
        return drawableResId;
    }
}
