/*
 * Sizes an ImageView to its drawable's intrinsic proportions within the space the parent offers.
 * When the slot is taller than wide and the drawable is portrait or square, onMeasure fills the
 * width; otherwise it fills the height, and in both cases it shrinks the other axis to keep the
 * ratio. With no drawable, or an intrinsic size that is not positive, ImageView's own measuring is
 * used. All scaling is integer math, so results truncate.
 */
package com.meldelix.sdk.promotions.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 *  AspectRatioImageView is an ImageView that maintains its aspect ratio on resizing.
 */
public class AspectRatioImageView extends ImageView {
    public AspectRatioImageView(Context context)
    {
        super(context);
    }
    public AspectRatioImageView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        Drawable d = getDrawable();
        int width  = 0;
        int height = 0;

        // get current view size
        width  = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);

        // width is smaller than height
        if (d != null && width < height && d.getIntrinsicWidth() <= d.getIntrinsicHeight())
        {
            // try fitting in the width
            int possibleWidth = MeasureSpec.getSize(widthMeasureSpec);
            int intrinsicWidth = d.getIntrinsicWidth();

            if (intrinsicWidth > 0)
            {
                // Scale the height to the full width. For example, a 100x200 drawable in a 300x400
                // slot gives 600, which is too tall, so the width is recomputed as 200 and the
                // view measures 200x400.
                int possibleHeight = d.getIntrinsicHeight() * possibleWidth / intrinsicWidth;
                if (possibleHeight > height)
                {
                    possibleWidth = intrinsicWidth * height / d.getIntrinsicHeight();
                }
                else
                {
                    height = possibleHeight;
                }

                // adjust me
                setMeasuredDimension(possibleWidth, height);
            }
            else
            {
                // call superclass
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
        else if (d != null)
        {
            // try fitting in the height
            int possibleHeight = MeasureSpec.getSize(heightMeasureSpec);
            int intrinsicHeight = d.getIntrinsicHeight();

            // do nothing if height isn't set
            if (intrinsicHeight > 0)
            {
                int possibleWidth = d.getIntrinsicWidth() * possibleHeight / intrinsicHeight;

                // keep in bounds
                if (possibleWidth > width)
                {
                    // Too wide for the slot, so pin the width to it and scale the height: a
                    // 400x200 drawable in a 300x500 slot first gives width 1000, then height 150
                    // at width 300.
                    possibleHeight = intrinsicHeight * width / d.getIntrinsicWidth();
                    possibleWidth = width;
                }

                // adjust me
                setMeasuredDimension(possibleWidth, possibleHeight);
            }
            else
            {
                // call superclass
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
        else
        {
            // call superclass
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
