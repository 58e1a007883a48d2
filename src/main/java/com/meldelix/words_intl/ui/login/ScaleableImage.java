/*
 * A view that paints one fixed login background drawable and sizes itself to keep that drawable's
 * aspect ratio. Each constructor loads the same drawable and sets it as the background, and
 * onMeasure reads its intrinsic size to pick a width for whatever height the parent offers.
 */
package com.meldelix.words_intl.ui.login;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.meldelix.words_intl.R;

public class ScaleableImage extends View{
	private final Drawable drawable;

	public ScaleableImage(Context context) {
		super(context);
		drawable = context.getResources().getDrawable(R.drawable.wwf_login_meld_bg);
		setBackgroundDrawable(drawable);
	}

	public ScaleableImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		drawable = context.getResources().getDrawable(R.drawable.wwf_login_meld_bg);
		setBackgroundDrawable(drawable);
	}

	public ScaleableImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		drawable = context.getResources().getDrawable(R.drawable.wwf_login_meld_bg);
		setBackgroundDrawable(drawable);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec,
							 int heightMeasureSpec) {
		// width follows the drawable's aspect ratio at the given height
		int h  = MeasureSpec.getSize(heightMeasureSpec);
		// The width spec is ignored. Multiplying before dividing keeps integer precision: a
		// 400x800 drawable measured at h=1200 gives (400*1200)/800 = 600.
		int w = (drawable.getIntrinsicWidth() * h) / drawable.getIntrinsicHeight();
		
		setMeasuredDimension(w, h);
	}

}
