/*
 * Lays out a compact tile swap panel from the listener's rack rectangle and maps a drop point to
 * one of seven equal rack slots. Drawing, sliding and button presses stay with the base class,
 * which reads the protected fields filled here. initialize must run before placeTile, and because
 * the base flag is private, it is set through markInitialized.
 */
package com.meldelix.words_intl.ui.game;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.meldelix.wfframework.FontManager;
import com.meldelix.wfframework.TextStyle;
import com.meldelix.words_intl.R;

public final class SmallTileSwapDialog extends TileSwapDialog
{
   public SmallTileSwapDialog(Context context)
   {
      super(context);
   }
   
   /**
    * Replaces the base layout without calling super, so it must assign every protected field that
    * the base draw and input code reads. A second call returns at once and keeps the first
    * geometry.
    */
   @Override
   public final TileSwapDialog initialize(WordsSurfaceView surface)
   {
      if (!this.isInitialized())
      {
         this.surface = surface;
         DisplayMetrics metrics = context.getResources().getDisplayMetrics();
         
         this.instructions = context.getString(R.string.txt_swap_tiles_drag_instructions);
         
         this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
         float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, metrics);
         this.textPaint.setTextSize(size);
         this.textPaint.setTypeface(FontManager.getInstance().loadTypeface(context, TextStyle.ButtonPrimary));
         this.textPaint.setColor(context.getResources().getColor(R.color.TextBlack));
         this.textPaint.setTextAlign(Align.CENTER);
         
         Rect listenerRackBounds = new Rect(surface.getListener().getRackBounds());
         // For a 600 by 80 rack the panel is 664 by 250.
         this.dialogWidth = (int) (listenerRackBounds.width() * 1.107f);
         this.dialogHeight = (int) (listenerRackBounds.height() * 3.125f);
         this.rackBounds = new Rect(listenerRackBounds);
         // The swap rack sits 1.375 rack heights above the game rack area; the lines below then
         // inset it by the surface's rack offset vertically and rack margin horizontally.
         this.rackBounds.bottom = (int) (surface.getBoardHeight() - surface.getRackHeight() - listenerRackBounds.height()  * 1.375f);
         this.rackBounds.top = this.rackBounds.bottom - listenerRackBounds.height();
         
         this.rackBounds.bottom -= surface.getRackOffset();
         this.rackBounds.top += surface.getRackOffset();
         this.rackBounds.left += surface.getRackMargin();
         this.rackBounds.right -= surface.getRackMargin();
         
         this.dialogRect = new Rect();
         this.dialogRect.top = surface.getBoardHeight() - surface.getRackHeight() - this.dialogHeight;
         this.dialogRect.bottom = surface.getBoardHeight() - surface.getRackHeight();
         this.dialogRect.left = surface.getBoardWidth() / 2 - this.dialogWidth / 2;
         this.dialogRect.right = this.dialogRect.left + this.dialogWidth;

         // Swap starts as a copy of the inset rack, moved down 1.5 rack heights, with its left
         // edge three fifths across: a 560-wide rack starting at 20 gives a button from 356 to
         // 580.
         this.primaryButtonBounds = new Rect(this.rackBounds);
         this.primaryButtonBounds.offset(0, (int) (this.rackBounds.height() * 1.5));
         this.primaryButtonBounds.left += this.rackBounds.width() * 3 / 5;
         this.primaryButtonBounds.bottom = this.primaryButtonBounds.top + this.primaryButtonBounds.height();
         
         this.primaryButton = (StateListDrawable) context.getResources().getDrawable(R.drawable.wwf_button_primary1_small_states);
         this.primaryButton.setBounds(this.primaryButtonBounds);
         // An empty state set leaves Swap without state_enabled until placeTile fills a slot.
         this.primaryButton.setState(new int[0]);
         
         this.primaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
         this.primaryPaint.setDither(false);
         this.primaryPaint.setTypeface(FontManager.getInstance().loadTypeface(context, TextStyle.ButtonPrimary));
         this.primaryPaint.setTextAlign(Align.CENTER);
         size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, metrics);
         this.primaryPaint.setTextSize(size);
         this.primaryPaint.setColor(context.getResources().getColor(R.color.TextBlack));
         this.primaryPaint.setShadowLayer(1f, 0f, 1f, context.getResources().getColor(R.color.TextWhite));

         this.secondaryButtonBounds = new Rect(this.primaryButtonBounds);
         // Cancel keeps Swap's size but lines up with the rack's left edge.
         this.secondaryButtonBounds.offsetTo(this.rackBounds.left, this.primaryButtonBounds.top);

         this.secondaryButton = (StateListDrawable) context.getResources().getDrawable(R.drawable.wwf_button_secondary_small_states);
         this.secondaryButton.setBounds(this.secondaryButtonBounds);
         this.secondaryButton.setState(new int[] {android.R.attr.state_enabled} );
         
         this.secondaryPaint = new Paint(this.primaryPaint);
         this.secondaryPaint.setTypeface(FontManager.getInstance().loadTypeface(context, TextStyle.ButtonSecondary));
         // The copied paint keeps size, colour and centring; only the typeface and shadow change,
         // and the shadow now sits above the text.
         this.secondaryPaint.setShadowLayer(1f, 0f, -0.5f, context.getResources().getColor(R.color.TextWhite));
         
         // With the game rack hidden, every rectangle moves up together; the base draw sets the
         // drawable bounds from them again on each frame.
         if(!this.surface.getListener().isRackVisible())
         {
             int offset = -this.surface.getRack().getRackHeight();
             // Shift everything up by the rack height
             this.rackBounds.offset(0, offset);
             this.dialogRect.offset(0, offset);
             this.primaryButtonBounds.offset(0, offset);
             this.secondaryButtonBounds.offset(0, offset);
         }
         
         this.markInitialized();
      }
      return this;
   }
   
   /**
    * Returns false when the panel is hidden, an argument is null, or the point is outside every
    * empty slot.
    */
   @Override
   public final boolean placeTile(Point point, LetterTile tile)
   {
      if (this.isInitialized() && this.isShown() && point != null && tile != null)
      {
    	     int buttonWidth = 0;
    	     
			// Slots are a seventh of the rack width, rounded up when the game rack shows and down
			// otherwise: a 703-wide rack gives 101 or 100.
			if (this.surface.getListener().isRackVisible())
			{
				 buttonWidth = (int) Math.ceil(this.rackBounds.width() / 7f);
			}
    	    else
			{
				 buttonWidth =  (int) Math.floor(this.rackBounds.width() / 7f);
    	    }
                
         // The local copy keeps the field fixed while stepping across the slots; with 100-wide
         // slots, an x of 250 past the rack's left edge hits slot 2.
         Rect rackBounds = new Rect(this.rackBounds);
         rackBounds.right = rackBounds.left + buttonWidth;
         for (int i = 0; i < 7; i++)
         {
            if (rackBounds.contains(point.x, point.y) && this.tiles[i] == null)
            {
               this.tiles[i] = tile;
               tile.animateScaleTo(rackBounds.left, rackBounds.top);
               // Swap is enabled on any placement, without the hasSelectedTile check that the base
               // version applies.
               this.primaryButton.setState(new int[] {android.R.attr.state_enabled} );
               this.surface.requestRedraw();
               return true;
            } else
            {
               rackBounds.offset(buttonWidth, 0);
            }
         }
      }
      return false;
   }
}
