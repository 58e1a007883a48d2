/*
 * Builds a more-menu button from an inflated layout holding an ImageButton plus a badge image and
 * badge text. All setup runs once in applyAttributes, which both constructors call. It reads
 * drawables from the moreMenuButton styled attributes and picks the background for the current
 * ButtonState. It then sets the icon and decides the badge from the settings model's
 * unlimited-powerup flag and badgeCount. A drawable load that runs out of memory drops the other
 * cached drawables and retries once. If the retry also fails, that drawable stays null.
 * isSelectable treats Active and Enabled as selectable.
 */
package com.meldelix.words_intl.ui.game;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.words_intl.R;
import com.meldelix.words_intl.StyleableAttrIds;
import com.meldelix.words_intl.suggestions.ProfileState;

public class UIMoreMenuButtonView extends FrameLayout {
    /**
     * Each drawable is loaded only while still null. An out-of-memory error while loading one
     * clears the others to free memory.
     */
    private Drawable enabledDrawable = null;
    private Drawable disabledDrawable = null;
    private Drawable activeDrawable = null;
    private Drawable unlimitedBadgeDrawable = null;
    private Drawable badgeDrawable = null;
    private Drawable iconDrawable = null;
    private ImageButton button;
    private Context context;
    private ImageView badgeImage;
    private TextView badgeText;
    private TypedArray styledAttributes;
    private ButtonState state;
    private int badgeCount;

    public UIMoreMenuButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs);
    }

    public UIMoreMenuButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.wwf_more_menu_button, this);
        button = (ImageButton) findViewById(R.id.wwf_more_menu_button);
        badgeText = (TextView) findViewById(R.id.wwf_more_menu_badge_text);
        badgeImage = (ImageView) findViewById(R.id.wwf_more_menu_badge_image);
        Drawable buttonBackgroundDrawable = null;
        this.badgeCount = 0;

        this.state = ButtonState.Enabled;
        // Indices read below are 0 for the Enabled background, 1 for Disabled, 2 for Active and 3
        // for the icon. The array must not be recycled before the last getDrawable call.
        this.styledAttributes = context.obtainStyledAttributes(attrs, StyleableAttrIds.moreMenuButton);

        // make sure the button is visible
        setVisibility(View.VISIBLE);

        // state was set to Enabled just above, so this pass takes the Enabled case. Each case
        // follows the same load, clear-on-error, retry-once pattern for its own index.
        switch (state) {
            case Enabled:
                if (enabledDrawable == null) {
                    try {
                        enabledDrawable = this.styledAttributes.getDrawable(0);
                    } catch (OutOfMemoryError e) {
                        disabledDrawable = null;
                        activeDrawable = null;
                        unlimitedBadgeDrawable = null;
                        badgeDrawable = null;
                        iconDrawable = null;
                        // If this second attempt also fails, the error is swallowed and the
                        // background set below is null.
                        try {
                            enabledDrawable = this.styledAttributes.getDrawable(0);
                        } catch (OutOfMemoryError e1) {
                        }
                    }
                }
                buttonBackgroundDrawable = enabledDrawable;
                break;
            case Disabled:
                if (disabledDrawable == null) {
                    try {
                        disabledDrawable = this.styledAttributes.getDrawable(1);
                    } catch (OutOfMemoryError e) {
                        enabledDrawable = null;
                        activeDrawable = null;
                        unlimitedBadgeDrawable = null;
                        badgeDrawable = null;
                        iconDrawable = null;
                        try {
                            disabledDrawable = this.styledAttributes.getDrawable(1);
                        } catch (OutOfMemoryError e1) {
                        }
                    }
                }
                buttonBackgroundDrawable = disabledDrawable;
                break;
            case Active:
                if (activeDrawable == null) {
                    try {
                        activeDrawable = this.styledAttributes.getDrawable(2);
                    } catch (OutOfMemoryError e) {
                        enabledDrawable = null;
                        disabledDrawable = null;
                        unlimitedBadgeDrawable = null;
                        badgeDrawable = null;
                        iconDrawable = null;
                        try {
                            activeDrawable = this.styledAttributes.getDrawable(2);
                        } catch (OutOfMemoryError e1) {
                        }
                    }
                }
                buttonBackgroundDrawable = activeDrawable;
                break;
        }
        button.setBackgroundDrawable(buttonBackgroundDrawable);

        if (iconDrawable == null) {
            try {
            iconDrawable = this.styledAttributes.getDrawable(3);
            } catch (OutOfMemoryError e) {
            }
        }

        // This comes after the icon read, the last access to the array. Any later attribute read
        // would need a fresh obtainStyledAttributes call.
        this.styledAttributes.recycle();

        if (iconDrawable != null) {
            button.setImageDrawable(iconDrawable);
        }

        // badgeCount was set to 0 above, so on this pass the final else hides the badge. With
        // unlimited powerups and a positive count, the image switches to the unlimited drawable
        // and the number is hidden.
        if (((ProfileState)ServiceLocator.getSettingsModel()).hasUnlimitedPowerups() && badgeCount > 0) {
            setBadgeVisible(true);
            // Must follow setBadgeVisible(true), which has just made the text visible.
            badgeText.setVisibility(View.INVISIBLE);
            if (unlimitedBadgeDrawable == null) {
                try {
                    unlimitedBadgeDrawable = this.context.getResources().getDrawable(R.drawable.unlimited_badge);
                } catch (OutOfMemoryError e) {
                }
            }
            badgeImage.setImageDrawable(unlimitedBadgeDrawable);
        } else if (badgeCount > 0) {
            setBadgeVisible(true);
            badgeText.setVisibility(View.VISIBLE);
            if (badgeDrawable == null) {
                try {
                    badgeDrawable = this.context.getResources().getDrawable(R.drawable.wwf_more_menu_badge);
                } catch (OutOfMemoryError e) {
                }
            }
            badgeImage.setImageDrawable(badgeDrawable);
            // A count of 42 shows "42" at the normal size, while 150 shows the exceeds-99 string
            // at the smaller size.
            if (badgeCount > 99) {
                badgeText.setText(getContext().getString(R.string.txt_badge_quantity_exceeds_99));
                // getDimension already returns pixels, so COMPLEX_UNIT_PX keeps the size from
                // being scaled a second time.
                badgeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.more_menu_badge_text_size_small));
            } else {
                badgeText.setText(String.valueOf(badgeCount));
                badgeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.more_menu_badge_text_size));
            }
        } else {
            setBadgeVisible(false);
        }
    }

    public final boolean isSelectable() {
        return (state == ButtonState.Active || state == ButtonState.Enabled);
    }

    /**
     * INVISIBLE rather than GONE keeps the badge views' space in the layout, so hiding them does
     * not shift the button.
     */
    private void setBadgeVisible(boolean visibility) {
        if (visibility) {
            badgeImage.setVisibility(View.VISIBLE);
            badgeText.setVisibility(View.VISIBLE);
        } else {
            badgeImage.setVisibility(View.INVISIBLE);
            badgeText.setVisibility(View.INVISIBLE);
        }
    }
}
