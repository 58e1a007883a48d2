package com.meldelix.toybox.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Utility functions for the graphics library
 */
public final class BitmapUtils {

    /**
     * Returns a new bitmap that is a rounded square version of the source image.
     * The color alpha channel is preserved, and a shadow margin is added if requested.
     * 
     * @param src -- The source image to be manipulated
     * @param useShadow -- if true, a shadow will be added to the bottom-right of the icon, simulating a "3D" effect
     * @param iconsRadius -- determines the roundness of the filter applied to the source image (assumed to be a square)
     * @param reqWidth  -- if greater than 0, scale the image to match the required maximum size. 
     * @param reqHeight -- if greater than 0, scale the image to match the required maximum size. 
     * @return the Bitmap that is equivalent to the source image after filtering
     */
    public static Bitmap createRoundedIconSized(Bitmap src, boolean useShadow, Float iconsRadius, int reqWidth, int reqHeight) {
        // Takes the largest centred square of src (shrinking it by a third on each
        // OutOfMemoryError), masks it to a rounded square, optionally places it on a larger
        // transparent canvas, and optionally scales the result.
        if (src == null)
            return null;
        Bitmap bigiconSquare = null;
        
        int size1 = src.getWidth();
        int size2 = src.getHeight();
        int size;
        // Landscape: the square side is the height and the crop is centred horizontally.
        if (size1 > size2) {
            size = size2;
            final int floor = size2 / 10;
            Bitmap squareBitmap = null;
            // Gives up once the side falls to a tenth of the original. For 600 px: 600, 400, 266,
            // 177, 118, 78, then stop below 60.
            while (size > floor) {
                try {
                    bigiconSquare = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                    break;
                } catch (OutOfMemoryError e) {
                    size = size * 2 / 3; // reduce by a third and try again
                }
            }
            // src itself is returned here, so the result is not always a new bitmap.
            if (bigiconSquare == null) {
                return src; // out of memory during allocation
            }
            
            squareBitmap = bigiconSquare;
            final Canvas squareCanvas = new  Canvas(squareBitmap);
            // For a 300x200 source the crop runs from x=50 to x=250.
            final int startWidth = (size1 - size2) / 2; // x to start copy
            // The crop is scaled into the possibly reduced size x size square.
            squareCanvas.drawBitmap(src, new Rect(startWidth, 0, startWidth + size2, size2), new Rect(0, 0, size, size), null);
        }
        else {
            // Portrait or already square: the side is the width and the crop is centred
            // vertically.
            size = size1;
            final int floor = size1 / 10;
            Bitmap squareBitmap = null;
            while (size > floor) {
                try {
                    bigiconSquare = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                    break;
                } catch (OutOfMemoryError e) {
                    size = size * 2 / 3; // reduce by a third and try again
                }
            }
            if (bigiconSquare == null) {
                return src; // out of memory during allocation
            }
            squareBitmap = bigiconSquare;
            final Canvas squareCanvas = new  Canvas(squareBitmap);
            final int startHeight = (size2 - size1) / 2; // y to start copy
            squareCanvas.drawBitmap(src, new Rect(0, startHeight, size1, startHeight + size1), new Rect(0, 0, size, size), null);
        }

        // This bitmap only serves as the rounded-rectangle mask; the colour is irrelevant, only
        // its alpha is used.
        final Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        final Paint paint = new  Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);

        float roundPx = 28f;
        if (useShadow) {
            // For a 128 px side the radius is 28 px with shadow, 22.4 px without. A non-null
            // iconsRadius replaces both.
            roundPx = (float) size * 0.21875F;
        }
        else {
            roundPx = (float) size * 0.175F;
        }
        if (iconsRadius != null) {
            roundPx = iconsRadius;
        }
        final RectF rectF = new RectF(0, 0, size, size);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // DST_IN keeps the pixels already on the canvas only where the mask is opaque, which cuts
        // away the corners.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        Bitmap outputShadow;
        if (useShadow) {
            // For a 128 px icon the canvas is 152 px and the icon is offset by 4 px on both axes,
            // leaving a transparent margin on every side.
            final int outputShadowSize = (int) (size * 1.1875F); // add 18.75%
            final int outputShadowX = (int) (outputShadowSize * 0.0264F); // shift 2.64%
            final int outputShadowY = outputShadowX;
            outputShadow = Bitmap.createBitmap(outputShadowSize, outputShadowSize, Bitmap.Config.ARGB_8888);
            final Canvas outputShadowCanvas = new Canvas(outputShadow);
            outputShadowCanvas.drawBitmap(bigiconSquare, new Rect(0, 0, size, size), new Rect(outputShadowX, outputShadowY, 
                outputShadowX + size, outputShadowY + size), null);
            outputShadowCanvas.drawBitmap(output, new Rect(0, 0, size, size), new Rect(outputShadowX, outputShadowY, 
                outputShadowX + size, outputShadowY + size), paint);
        }
        else {
            outputShadow = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            final Canvas outputShadowCanvas = new Canvas(outputShadow);
            outputShadowCanvas.drawBitmap(bigiconSquare, 0, 0, null);
            outputShadowCanvas.drawBitmap(output, 0, 0, paint);
        }
        
        // Both intermediates have been drawn into outputShadow by now, so they can be released.
        bigiconSquare.recycle();
        output.recycle();

        // Scale the value, if requested
        if (reqWidth > 0 || reqHeight > 0) {
            // createScaledBitmap rejects a zero or negative size, so when either dimension is
            // given both must be positive. Scaling ignores the aspect ratio.
            return Bitmap.createScaledBitmap(outputShadow, reqWidth, reqHeight, true);
        }

        return outputShadow;
    }

    /**
     * Returns a new bitmap that is a rounded square version of the source image, without scaling.
     * The color alpha channel is preserved, and a shadow margin is added if requested. This calls the fully
     * parameterized version.
     * 
     * @see #createRoundedIconSized
     * @param src -- The source image to be manipulated
     * @param useShadow -- if true, a shadow will be added to the bottom-right of the icon, simulating a "3D" effect
     * @return the Bitmap that is equivalent to the source image after filtering
     */
    public static Bitmap createRoundedIcon(Bitmap src, boolean useShadow) {
        // -1 for both sizes skips scaling; null radius selects the size-based default.
        return BitmapUtils.createRoundedIconSized(src, useShadow, null, -1, -1);
    }

    /**
     * Returns a new bitmap that is a rounded square version of the source image, and applies a 
     * watermark to the bottom-right corner of the icon, if provided. The caller is responsible for loading
     * an appropriate watermark bitmap image.
     * 
     * @param basePicBitmap -- The source image to be manipulated
     * @param watermarkBitmap -- the watermark to add; the result is scaled to four times its dimensions
     * @return the Bitmap that is equivalent to the source image after filtering
     */
    public static Bitmap addWatermark(Bitmap basePicBitmap, Bitmap watermarkBitmap) {
       // A 32x32 watermark produces a 128x128 icon. Without a watermark both sizes are 0 and no
       // scaling happens.
       final int reqx = ((watermarkBitmap != null) ? (watermarkBitmap.getWidth() * 4) : 0);
       final int reqy = ((watermarkBitmap != null) ? (watermarkBitmap.getHeight() * 4) : 0);
       return BitmapUtils.addWatermarkScaled(basePicBitmap, watermarkBitmap, true, reqx, reqy);
     }


 	/**
     * Returns a new bitmap that is a rounded square version of the source image, and applies a 
     * watermark to the bottom-right corner of the icon, if provided. The caller is responsible for loading
     * an appropriate watermark bitmap image.
     * 
     * @param basePicBitmap -- The source image to be manipulated
     * @param watermarkBitmap -- the watermark to add in the bottom-right corner
     * @param useShadow -- if false, the rounded icon gets a shadow and the watermark is inset by a quarter of its size
     * @param reqWidth -- if greater than 0, the rounded icon is scaled to this width
     * @param reqHeight -- if greater than 0, the rounded icon is scaled to this height
     * @return the Bitmap that is equivalent to the source image after filtering
     */
    public static Bitmap addWatermarkScaled(Bitmap basePicBitmap, Bitmap watermarkBitmap, boolean useShadow, int reqWidth, int reqHeight) {
        Bitmap bitmap = basePicBitmap;
        boolean recycleResult = false;
        try {
            // The flag is inverted here: useShadow false produces the shadow margin on the icon.
            bitmap = BitmapUtils.createRoundedIconSized(bitmap, useShadow == false, null, reqWidth, reqHeight);
            recycleResult = (bitmap != basePicBitmap);
        } catch (OutOfMemoryError e) {
            // An OutOfMemoryError leaves the untouched source as the base picture.
            bitmap = basePicBitmap;
        }
        
        Bitmap outputBitmap = bitmap;
        if (watermarkBitmap != null) {
            outputBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(outputBitmap);
            canvas.drawBitmap(bitmap, 0, 0, null);
            if (recycleResult) {
                bitmap.recycle(); // clear the interim rounded corner bitmap
            }
            int paddingX = 0, paddingY = 0;
            // The inset is applied only when the icon has its shadow margin. A 32 px watermark is
            // inset by 8 px.
            if (!useShadow) {
                paddingX = watermarkBitmap.getWidth() / 4;
                paddingY = watermarkBitmap.getHeight() / 4;
            }
            final Rect dst = new Rect(0, 0, watermarkBitmap.getWidth(), watermarkBitmap.getHeight());
            // Places the watermark at its own size in the bottom-right corner of the base picture.
            dst.offsetTo(bitmap.getWidth() - (paddingX + dst.width()), 
                bitmap.getHeight() - (paddingY + dst.height()));
            final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            canvas.drawBitmap(watermarkBitmap, null, dst, paint);
        }
        return outputBitmap;
    }

    /**
     * Overlay one bitmap onto another
     * 
     * @param background -- bitmap drawn first, defining the result size
     * @param foreground -- bitmap drawn on top of the background
     * @param foregroundRect -- target area of the foreground bitmap
     * @return -- result returned as an allocated Bitmap instance, or null.
     */
    public static Bitmap drawOverlay(final Bitmap background, final Bitmap foreground, final Rect foregroundRect) {
        Bitmap result = null;
        
        // Returns null if any argument is null. The result has the background's size, and the
        // foreground is scaled into foregroundRect.
        if (background != null && foreground != null && foregroundRect != null) {
            result = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(result);
            canvas.drawBitmap(background, 0, 0, null);
            canvas.drawBitmap(foreground, null, foregroundRect, new Paint(Paint.ANTI_ALIAS_FLAG));
        }
        
        return result;
    }
    
    /**
     * Detaches drawables from the view tree so that bitmaps are no longer held by views, then
     * empties every ViewGroup from the leaves up.
     */
    public static void recycleViews(View view) {
        if (view == null) {
            return;
        }

        final Drawable bg = view.getBackground();
        if (bg != null) {
            // Clears the drawable's back-reference to the view before the view lets go of the
            // drawable.
            bg.setCallback(null);
            view.setBackgroundDrawable(null);
        }
        
        if (view instanceof ImageView) {
            final ImageView iv = (ImageView) view;
            iv.setImageDrawable(null);
            iv.setImageBitmap(null);
        }

        if (view instanceof ViewGroup) {
            final ViewGroup vg = (ViewGroup) view;
            // Children are recursed into before removeAllViews, while they can still be reached by
            // index.
            final int childCount = vg.getChildCount();
            for (int i = 0; i < childCount; i++) {
                BitmapUtils.recycleViews(vg.getChildAt(i));
            }
            try {
                // AdapterView throws UnsupportedOperationException from removeAllViews; its
                // children are still cleared by the loop above.
                vg.removeAllViews();
            } catch (UnsupportedOperationException uoe){
            }
        }
    }    
}
