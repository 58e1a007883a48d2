/*
 * A Button that draws a count near its top-right corner over its normal content, using an
 * anti-aliased Paint.
 */
package com.meldelix.words_intl.ui.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

public class TileButton extends Button {
    private final Paint paint;
    private int count;

    public TileButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public TileButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (countText() != null && paint != null) {
            // x is four fifths of the width and the baseline is a quarter of the height, which
            // gives 80 and 20 for a 100x80 button.
            canvas.drawText(countText(), getWidth() - getWidth() / 5, getHeight() / 4, paint);
        }
    }

    private String countText() {
        // Zero yields an empty string, so nothing visible is drawn.
        return (count == 0) ? "" : String.valueOf(count);
    }
}
