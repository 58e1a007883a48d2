/*
 * A button with a badge laid over it. The badge is an image and a count text that are shown and
 * hidden together. Each constructor inflates the layout and looks up the three child views. The
 * two XML constructors also read the button label from the styled attributes and start with the
 * badge hidden. setBadgeCount is the only method that changes the badge, and subclasses drive it.
 */
package com.meldelix.words_intl.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelix.words_intl.R;
import com.meldelix.words_intl.StyleableAttrIds;

public class BadgeButtonView extends FrameLayout {
    
    private Button button;
    private TextView badgeText;
    private ImageView badgeImage;
    private int badgeCount;
    
    public BadgeButtonView(Context context) {
        super(context);
        // This constructor only inflates and never calls setBadgeCount(0), so the badge keeps
        // whatever visibility the layout declares.
        this.initViews(context);
    }
    
    public BadgeButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(context, attrs);
    }
    
    public BadgeButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFromAttributes(context, attrs);
    }
    
    private void initFromAttributes(Context context, AttributeSet attrs) {
        this.initViews(context);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrIds.badgeButton);
        // Index 0 of the badgeButton attribute array is the label. It is null when the attribute
        // is absent.
        String buttonText = a.getString(0);
        // The TypedArray can be recycled before the label is used because buttonText is already an
        // extracted String.
        a.recycle();
        button.setText(buttonText);
        setBadgeCount(0);
    }
    
    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated views as children, which is what lets the
        // findViewById calls below find them.
        inflater.inflate(R.layout.wwf_badge_button, this);
        
        this.button = (Button)findViewById(R.id.wwf_badge_button);
        this.badgeText = (TextView)findViewById(R.id.wwf_badgebutton_badge_text);
        this.badgeImage = (ImageView)findViewById(R.id.wwf_badgebutton_badge_image);
        this.badgeCount = 0;
    }
    
    public final Button getButton() {
        return this.button;
    }
    
    /**
     * A count above 99 shows the capped string instead of the number: 150 shows the over-99 text,
     * 7 shows "7", and 0 or any negative count hides the badge.
     */
    protected final void setBadgeCount(int count) {
        this.badgeCount = count;
        if (this.badgeCount > 0) {
            this.setBadgeVisible(true);
            if (this.badgeCount > 99) {
                this.badgeText.setText(getContext().getString(R.string.txt_badge_quantity_exceeds_99));
            }
            else {
                this.badgeText.setText(String.valueOf(this.badgeCount));
            }
        }
        else {
            this.setBadgeVisible(false);
        }
    }
    
    private void setBadgeVisible(boolean isVisible) {
        if (isVisible) {
            this.badgeImage.setVisibility(View.VISIBLE);
            this.badgeText.setVisibility(View.VISIBLE);
        }
        else {
            // INVISIBLE rather than GONE keeps the badge's space in the layout, so hiding it does
            // not resize the view.
            this.badgeImage.setVisibility(View.INVISIBLE);
            this.badgeText.setVisibility(View.INVISIBLE);
        }
    }
}
