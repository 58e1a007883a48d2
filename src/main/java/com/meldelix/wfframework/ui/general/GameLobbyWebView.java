/*
 * WebView that, while drawing cache is enabled, renders itself once into an off-screen ARGB_8888
 * bitmap and replays that bitmap on later draws; disabling the cache drops the bitmap and draws
 * normally.
 */
package com.meldelix.wfframework.ui.general;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.webkit.WebView;

public class GameLobbyWebView  extends WebView {

	public GameLobbyWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GameLobbyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GameLobbyWebView(Context context) {
		super(context);
	}

	@Override
	public void draw(Canvas canvas) {
		if (this.isDrawingCacheEnabled()) {
			// The bitmap is made once, so later size or content changes stay unseen until caching
			// is turned off and on again.
			if (null == this.cachedBitmap) {
				// Bitmap.createBitmap throws if width or height is still zero.
				final Bitmap bitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
				super.draw(new Canvas(bitmap));  // draw into new canvas
				this.cachedBitmap = bitmap;  // save in cache

			}

			canvas.drawBitmap(this.cachedBitmap, 0, 0, this.paint);  // draw the cached bitmap.

		} else {
			this.cachedBitmap = null;
			super.draw(canvas);

		}
	}

	/* Internal. */
	private Paint paint = new Paint();
	private Bitmap cachedBitmap;
}
