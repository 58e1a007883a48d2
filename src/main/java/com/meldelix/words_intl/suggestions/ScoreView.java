/*
 * Draws small avatar bitmaps and resolves words to tiles for the game model. renderLetterAvatar
 * paints a tile's letter and count over a background image. renderUserpicAvatar layers a rounded
 * user picture, a shine image and an optional corner overlay on a canvas the size of a mask image.
 * lookup tries the first character's tile type before deferring to the inherited lookup. Both
 * render methods are static, and each resource bitmap they decode is recycled before they return.
 */
package com.meldelix.words_intl.suggestions;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.meldelix.toybox.utils.BitmapUtils;
import com.meldelix.wfframework.appmodel.GameAppModel;
import com.meldelix.wfframework.tiles.Tile;
import com.meldelix.wfframework.ui.general.UiHelper;
import com.meldelix.words_intl.R;
import com.meldelix.words_intl.board.TileTypeList;

public final class ScoreView extends GameAppModel {
    /**
     * Returns null when the tile or resources are missing, or when allocating the bitmaps runs out
     * of memory. Otherwise the result has the background's size.
     */
    public static Bitmap renderLetterAvatar(Resources resources, Tile tile) {
        Bitmap bitmap = null;

        if (tile == null || resources == null) {
            return bitmap;
        }

        // This integer multiplies both text sizes, so a value of 2 gives 90 for the letter and 32
        // for the count.
        int avatar_letter_font_scale = resources.getInteger(R.integer.avatar_letter_font_scale);

        Bitmap tileAvatarBg;
        try {
            // Use a mutable copy of the avatar background.
            tileAvatarBg = BitmapFactory.decodeResource(resources, R.drawable.wwf_tile_avatar_bg);
            bitmap = Bitmap.createBitmap(tileAvatarBg.getWidth(), tileAvatarBg.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            return bitmap;
        }
        Canvas canvas = new Canvas(bitmap);

        // Draw the background into the mutable bitmap canvas.
        canvas.drawBitmap(tileAvatarBg, 0.f, 0.f, null);
        tileAvatarBg.recycle();

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(resources.getColor(R.color.color_words_tile_text));
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(45f * avatar_letter_font_scale);
        paint.setTypeface(UiHelper.getTypeface());


        // Positions are fractions of the bitmap size. On a 100 by 100 background the letter starts
        // at x 16 with its baseline at y 81, and the right-aligned count ends at x 86 on baseline
        // 32.
        float letterYPos = 0.81f;
        float letterXPos = 0.16f;


        canvas.drawText(
            tile.letter,
            (bitmap.getWidth() * letterXPos),
            (bitmap.getHeight() * letterYPos),
            paint
        );

        paint.setTextSize(16f * avatar_letter_font_scale);
        paint.setTextAlign(Paint.Align.RIGHT);
        float scoreYPos = 0.32f;
        float scoreXPos = 0.86f;
        // Space and unknown tiles show ? in place of their count.
        canvas.drawText(
            ((!tile.isSpace() && !tile.isUnknown()) ? String.valueOf(tile.count) : "?"),
            (bitmap.getWidth() * scoreXPos),
            (bitmap.getHeight() * scoreYPos),
            paint
        );

        return bitmap;
    }

    /**
     * The mask is decoded only for its size and recycled at once, so the result matches the mask's
     * dimensions. The userpic is scaled to fill that whole area.
     */
    public static Bitmap renderUserpicAvatar(Resources resources, Bitmap userpic, Bitmap overlay) {
        Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.wwf_gameboard_userpic_mask);
        Bitmap canvasBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(canvasBitmap);
        Rect userpicRect = new Rect( 0 , 0 , bitmap.getWidth() , bitmap.getHeight() );
        bitmap.recycle();

        Bitmap userpicWithRoundedIcon = BitmapUtils.createRoundedIconSized( userpic , false , Float.valueOf(25f) , 0xFFFFFFFF , -1 );
        canvas.drawBitmap( userpicWithRoundedIcon , null , userpicRect , null );
        // Recycles only a bitmap created by the rounding step, never the caller's userpic.
        if (userpicWithRoundedIcon != userpic)
        {
            userpicWithRoundedIcon.recycle();
        }

        Bitmap shineLayer = BitmapFactory.decodeResource( resources, R.drawable.wwf_gameboard_userpic_shine );
        canvas.drawBitmap( shineLayer , 0f , 0f , null );
        shineLayer.recycle();

        // Place the overlay in the bottom-right third of the avatar.
        if (overlay != null){
            Rect r = new Rect(
                    0,
                    0,
                    overlay.getWidth(),
                    overlay.getHeight());
            // Setting right and bottom discards the overlay's own size and makes the box a third
            // of the canvas each way. On a 120 by 120 canvas it becomes 40 by 40, and the offset
            // moves it to span 80,80 through 120,120.
            r.right = canvasBitmap.getWidth()/3;
            r.bottom = canvasBitmap.getHeight()/3;
            r.offset(canvasBitmap.getWidth() - r.width(), canvasBitmap.getHeight() - r.height());
            // The bitmap that drawOverlay returns becomes the result.
            canvasBitmap = BitmapUtils.drawOverlay(canvasBitmap, overlay, r);
        }

        return canvasBitmap;
    }

    /**
     * Only the first character counts: a word matches its first letter's tile type when that type
     * is not unknown. An empty or null word, or an unknown type, falls through to the inherited
     * lookup.
     */
    @Override
    public Tile lookup(String word)
    {
        Tile tile = null;
        if( word != null && word.length() > 0 )
        {
            Tile tileType = TileTypeList.getTileTypeForLetter( word.charAt(0) );
            if( tileType.isUnknown() == false )
            {
                tile = tileType;
            }

        }
        if( tile == null )
        {
            tile = super.lookup(word);
        }

        return tile;
    }

}
