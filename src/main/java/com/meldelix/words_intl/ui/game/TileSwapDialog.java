/*
 * Manages a panel that slides up over the board, holds up to seven tiles dragged from the rack,
 * and offers Swap (primary) and Cancel (secondary) buttons. initialize must run first; it fixes
 * every rectangle once, and the other methods do nothing until the initialized flag is set.
 * beginAnimation toggles the panel and starts a quarter-second slide. animate advances that slide
 * and the tiles, and draw renders each element shifted by the same offset from getAnimatedRect.
 * placeTile, removeTile and the press handlers share the tiles array and enable Swap only while
 * hasSelectedTile holds.
 */
package com.meldelix.words_intl.ui.game;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.meldelix.wfframework.FontManager;
import com.meldelix.wfframework.TextStyle;
import com.meldelix.wfframework.ui.general.UiHelper;
import com.meldelix.words_intl.R;

public class TileSwapDialog
{
   /**
    * Length of one slide in seconds; at 60 frames a second, about 15 animate calls complete it.
    */
   private final float        animationDuration = 0.25f;
   
   /**
    * Words has only the wwf skin: the board views draw the wwf_* art unconditionally, and
    * gameboard_dialog is a plain bitmap, not the nine-patch the other branch casts it to.
    */
   private static boolean isWwfSkin()
   {
      return true;
   }
   
   protected WordsSurfaceView surface;
   private NinePatchDrawable  dialogBackground;
   protected Bitmap           backgroundBitmap;
   protected Bitmap           rackBitmap;
   protected Rect             rackBounds;
   protected int              dialogWidth;
   protected int              dialogHeight;
   protected Rect             dialogRect;
   protected String           instructions;
   protected Paint            textPaint;
   protected StateListDrawable primaryButton;
   protected Paint            primaryPaint;
   protected Rect             primaryButtonBounds;
   protected boolean          primaryPressed;
   protected StateListDrawable secondaryButton;
   protected Paint            secondaryPaint;
   protected Rect             secondaryButtonBounds;
   protected boolean          secondaryPressed;
   /**
    * Slot i of the swap rack holds tiles[i], or null when empty; the size 7 matches the seven-step
    * slot loops in placeTile.
    */
   protected LetterTile[]           tiles               = new LetterTile[7];
   /**
    * NONE while still; otherwise getAnimatedRect offsets the drawing and animate counts
    * animationProgress up to animationDuration.
    */
   private SwapState          state               = SwapState.NONE;
   /**
    * Set by beginAnimation before any slide, so getAnimatedRect can call it whenever state is not
    * NONE.
    */
   private Interpolator       interpolator        = null;
   private float                 animationProgress = 0f;
   /**
    * Turns true as soon as a slide up starts but false only when a slide down finishes, so input
    * stays active during both slides.
    */
   private boolean            visible             = false;
   private boolean            initialized         = false;
   protected Context                context;
   
   public TileSwapDialog(Context context)
   {
      super();
      this.context = context;
   }
   
   /**
    * Computes every rectangle once from the listener's rack rectangle, the surface size, the rack
    * margin and dp conversions; later calls return the same object unchanged. A subclass that
    * replaces this must set the flag through markInitialized.
    */
   public TileSwapDialog initialize(WordsSurfaceView surface)
   {
      if (!this.initialized)
      {
         this.surface = surface;
         DisplayMetrics metrics = context.getResources().getDisplayMetrics();
         
         this.instructions = context.getString(R.string.txt_swap_tiles_drag_instructions);
         
         textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
         float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, metrics);
         textPaint.setTextSize(size);
         textPaint.setTypeface(FontManager.getInstance().loadTypeface(context, TextStyle.ButtonPrimary));
         textPaint.setColor(context.getResources().getColor(R.color.TextBlack));
         textPaint.setTextAlign(Align.CENTER);
         
         Rect listenerRackBounds = new Rect(surface.getListener().getRackBounds());
         this.dialogWidth = (int) (listenerRackBounds.width() * 1.1f);
         this.dialogHeight = (int) (listenerRackBounds.height() * 2.7f);
         this.rackBounds = new Rect(listenerRackBounds);
         // Starting place one rack height above the game rack area; the vertical position is
         // replaced at the end of this method.
         this.rackBounds.bottom = (int) (surface.getBoardHeight() - surface.getRackHeight() - listenerRackBounds.height()  * 1f);
         this.rackBounds.top = this.rackBounds.bottom - listenerRackBounds.height();
         
         // The rack spans the surface width less three rack margins per side, with a height of
         // 0.163636 of its width: a 1080-wide surface with margin 10 gives a 1020 by 166 rack at x
         // 30.
         int rackOffset = surface.getRackMargin() * 3;
         this.rackBounds.left = rackOffset;
         int newWidth = this.surface.getWidth() - rackOffset * 2;
         int newHeight = (int) (newWidth * 0.163636f);
         this.rackBounds.bottom = this.rackBounds.top + newHeight;
         this.rackBounds.right = this.rackBounds.left + newWidth;
         
         // Default dialog bounds centered above the rack, refined below
         WordsSurfaceView view = this.surface;
         int defaultDialogWidth = UiHelper.dpToPx(view.getContext(), 320);
         int defaultDialogHeight = UiHelper.dpToPx(view.getContext(), 145);
         Rect defaultDialogRect = new Rect();
         defaultDialogRect.top = view.getBoardHeight() - view.getRackHeight() - defaultDialogHeight;
         defaultDialogRect.bottom = view.getBoardHeight() - view.getRackHeight();
         defaultDialogRect.left = (view.getBoardWidth() - defaultDialogWidth) / 2;
         defaultDialogRect.right = defaultDialogRect.left + defaultDialogWidth;
         this.dialogRect = defaultDialogRect;
         // The panel is centred on the board width with its bottom on the game rack; its top is
         // recomputed below from the rack and button heights.
         this.dialogRect.top = surface.getBoardHeight() - surface.getRackHeight() - this.dialogHeight;
         this.dialogRect.bottom = surface.getBoardHeight() - surface.getRackHeight();
         this.dialogRect.left = surface.getBoardWidth() / 2 - this.dialogWidth / 2;
         this.dialogRect.right = this.dialogRect.left + this.dialogWidth;
         
         int primaryButtonWidth = UiHelper.dpToPx(this.surface.getContext(), 126);
         int primaryButtonHeight = UiHelper.dpToPx(this.surface.getContext(), 38);
         int buttonRackOffset = UiHelper.dpToPx(this.surface.getContext(), 5);
         
         // Swap sits just right of the rack's centre with a 5 dp gap, and Cancel mirrors it on the
         // left: for a rack from 30 to 1050 and a 10 px gap, Swap starts at 550 and Cancel ends at
         // 530, each 126 dp wide.
         this.primaryButtonBounds = new Rect(this.rackBounds);
         this.primaryButtonBounds.offset(0, (int) (this.rackBounds.height() * 1.1));
         this.primaryButtonBounds.left += this.rackBounds.width() / 2 + buttonRackOffset;
         this.primaryButtonBounds.right = this.primaryButtonBounds.left + primaryButtonWidth;
         this.primaryButtonBounds.bottom = this.primaryButtonBounds.top + primaryButtonHeight;
         
         this.primaryButton = (StateListDrawable) context.getResources().getDrawable(R.drawable.wwf_button_primary1_large_states);
         this.primaryButton.setBounds(this.primaryButtonBounds);
         // Swap begins without state_enabled; beginAnimation and placeTile switch it once a slot
         // holds a qualifying tile.
         this.primaryButton.setState(new int[] {-android.R.attr.state_enabled});
         
         this.primaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
         this.primaryPaint.setDither(false);
         this.primaryPaint.setTypeface(FontManager.getInstance().loadTypeface(context, TextStyle.ButtonPrimary));
         this.primaryPaint.setTextAlign(Align.CENTER);
         size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17, metrics);
         this.primaryPaint.setTextSize(size);
         this.primaryPaint.setColor(context.getResources().getColor(R.color.TextBlack));
         
         this.secondaryButtonBounds = new Rect(this.rackBounds);
         this.secondaryButtonBounds.offset(0, (int) (this.rackBounds.height() * 1.1));
         this.secondaryButtonBounds.right -= (buttonRackOffset + this.rackBounds.width() / 2);
         this.secondaryButtonBounds.left = this.secondaryButtonBounds.right - primaryButtonWidth;
         this.secondaryButtonBounds.bottom = this.secondaryButtonBounds.top + primaryButtonHeight;

         this.secondaryButton = (StateListDrawable) context.getResources().getDrawable(R.drawable.wwf_button_secondary_large_states);
         this.secondaryButton.setBounds(this.secondaryButtonBounds);
         this.secondaryButton.setState(new int[] {android.R.attr.state_enabled});
         
         // Cancel's label copies the primary paint, so both labels share size, colour and
         // centring.
         this.secondaryPaint = new Paint(this.primaryPaint);
         this.primaryPaint.setTypeface(FontManager.getInstance().loadTypeface(context,  TextStyle.ButtonPrimary));
         
         // The panel height becomes the rack height plus the button height plus 100 px; the rack
         // is then centred in the panel and lifted 8 dp, and both buttons sit 10 dp above its
         // bottom.
         int totalHeight = this.rackBounds.height() + this.primaryButtonBounds.height() + 100;
         this.dialogRect.top = this.dialogRect.bottom - totalHeight;
         int dialogBottomMargin = UiHelper.dpToPx(this.surface.getContext(), 10);
         int dialogTopMargin = UiHelper.dpToPx(this.surface.getContext(), 8);
         this.rackBounds.offsetTo(this.rackBounds.left, (this.dialogRect.top + (this.dialogRect.height() - this.rackBounds.height())
               / 2) - dialogTopMargin);
         this.primaryButtonBounds.offsetTo(this.primaryButtonBounds.left, this.dialogRect.bottom - this.primaryButtonBounds.height() - dialogBottomMargin);
         this.secondaryButtonBounds.offsetTo(this.secondaryButtonBounds.left, this.dialogRect.bottom - this.secondaryButtonBounds.height() - dialogBottomMargin);
         
         // The drawables keep their own bounds, so they must be set again after the rectangles
         // move, or the buttons would sit at the old place.
         this.primaryButton.setBounds(this.primaryButtonBounds);
         this.secondaryButton.setBounds(this.secondaryButtonBounds);
         
         this.initialized = true;
      }
      
      return this;
   }
   
   /**
    * Frees the decoded bitmaps but keeps the initialized flag, so the next draw decodes and scales
    * them again.
    */
   public final void release()
   {
      if (this.initialized)
      {
         if (this.backgroundBitmap != null)
         {
            this.backgroundBitmap.recycle();
            this.backgroundBitmap = null;
         }
         
         if (this.rackBitmap != null)
         {
            this.rackBitmap.recycle();
            this.rackBitmap = null;
         }
         this.dialogBackground = null;
      }
   }
   
   /**
    * Animates the dialog, moving and scaling the letters 
    * in to the rack.
    * @param dt Time elapsed since last call.
    * @return True if the swap tile dialog is animating.
    */
   public final boolean animate(float dt)
   {
      boolean dirty = false;
      
      if (this.initialized && this.visible)
      {
         for (int i = 0; i < 7; i++) 
         {
            LetterTile t = this.tiles[i];
            if (t != null) 
            {
               // Every slotted tile advances on each frame, even when the panel is not sliding, so
               // dropped tiles keep animating into place.
               dirty |= t.advance(dt);
            }
         }
         
         // Once progress reaches the duration, the slide ends. After a slide down, the panel
         // hides, forgets its tiles and frees its bitmaps; a slide up just stops.
         if (this.state != SwapState.NONE)
         {
            this.animationProgress += dt;
            dirty = true;
            if (this.animationProgress >= animationDuration)
            {
               this.animationProgress = 0f;
               if (this.state == SwapState.ANIMATING_DOWN)
               {
                  this.visible = false;
                  for (int i = 0; i < this.tiles.length; i++) 
                  {
                     this.tiles[i] = null;
                  }
                  this.release();
               }
               this.state = SwapState.NONE;
            }
         }
      }

      return dirty;
   }
   
   /**
    * Draws the swap dialog.
    * @param canvas Canvas to draw to.
    */
   public final void draw(Canvas canvas)
   {
      // Drawing continues while a slide runs, even after the panel has been hidden.
      if (this.initialized && (this.visible || this.state != SwapState.NONE))
      {
         Resources res = this.context.getResources();
         if (isWwfSkin())
         {
            this.surface.zoomTo(false, true);
            // Decoded and scaled on the first draw after initialize or release. If decoding runs
            // out of memory, the field stays null, this frame skips the image, and the next draw
            // tries again.
            if (this.backgroundBitmap == null)
            {
               Bitmap back = null;
               try
               {
                  back = BitmapFactory.decodeResource(res, R.drawable.wwf_gameboard_tile_swap_bg);
                  this.backgroundBitmap = Bitmap.createScaledBitmap(back, this.dialogWidth, this.dialogHeight, false);
                  // createScaledBitmap can return its input when the size already matches, so the
                  // source is recycled only when a new bitmap was made.
                  if (back != this.backgroundBitmap) back.recycle();
               } catch (OutOfMemoryError e)
               {
               }
            }
            if (this.backgroundBitmap!= null)
            {
               // Drawing into the slid dialog rectangle stretches the bitmap, which was scaled to
               // dialogWidth by dialogHeight, to the panel's final size.
               canvas.drawBitmap(this.backgroundBitmap, null, this.getAnimatedRect(this.dialogRect), null);
            }
         } else
         {
            if (dialogBackground == null)
            {
               try
               {
                  dialogBackground = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.gameboard_dialog);
               } catch (OutOfMemoryError e)
               {
               }
            }
            dialogBackground.setBounds(this.getAnimatedRect(this.dialogRect));
            dialogBackground.draw(canvas);
         }
         
         Rect rackRect = getAnimatedRect(this.rackBounds);
         if (isWwfSkin()) {
            if (this.rackBitmap == null)
            {
               Bitmap back = null;
               try
               {
                  back = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.wwf_gameboard_tile_swap_deck);
                  // The rack image is scaled with filtering to the rack rectangle's size, then
                  // drawn at its slid position.
                  this.rackBitmap = Bitmap.createScaledBitmap(back, this.rackBounds.width(), this.rackBounds.height(), true);
                  if (back != this.rackBitmap) back.recycle();
               } catch (OutOfMemoryError e)
               {
               }
            }
         } else
         {
            if (this.rackBitmap == null)
            {
               Options options = new BitmapFactory.Options();
               options.inScaled = false;
               options.inDither = false;
               options.inPreferredConfig = Bitmap.Config.ARGB_8888;
               Bitmap back = null;
               try
               {
                  back = BitmapFactory.decodeResource(res, R.drawable.dialog_swaptile_rack, options);
                  this.rackBitmap = Bitmap.createScaledBitmap(back, this.rackBounds.width(), this.rackBounds.height(), true);
                  if (back != this.rackBitmap) back.recycle();
               } catch (OutOfMemoryError e)
               {
               }
            }   
         }
         
         if (this.rackBitmap != null)
         {
            canvas.drawBitmap(this.rackBitmap, null, rackRect, null);
         }
         
         Rect textRect = this.getAnimatedRect(this.dialogRect);
         // The instructions are centred horizontally, with their baseline a fifth of the way down
         // the panel.
         canvas.drawText(this.instructions, textRect.left + textRect.width() / 2,  textRect.top + textRect.height() / 5, this.textPaint);
         
         // The button drawables are given their slid rectangles on each frame, while the hit tests
         // keep using the unshifted bounds fields.
         Rect primaryRect = this.getAnimatedRect(this.primaryButtonBounds);
         this.primaryButton.setBounds(primaryRect);
         this.primaryButton.draw(canvas);
         
         Rect secondaryRect = this.getAnimatedRect(this.secondaryButtonBounds);
         this.secondaryButton.setBounds(secondaryRect);
         this.secondaryButton.draw(canvas);
         
         // Label baselines sit two thirds of the way down each button, centred on the button's
         // centre x.
         canvas.drawText(this.context.getString(R.string.btn_swap), primaryRect.centerX(),  primaryRect.top + primaryRect.height() * 2 / 3, this.primaryPaint);
         canvas.drawText(this.context.getString(R.string.btn_cancel), secondaryRect.centerX(),  secondaryRect.top + secondaryRect.height() * 2 / 3, this.secondaryPaint);
         

         // During a slide down, the slotted tiles are pinned to the rack's current top so they
         // travel down with the panel.
         if (this.state == SwapState.ANIMATING_DOWN) {
            for (int i = 0; i < this.tiles.length; i++)
            {
               if (this.tiles[i] != null)
               {
                  this.tiles[i].setPosition(this.tiles[i].getX(), rackRect.top);
                  this.tiles[i].draw(canvas);
               }
            }   
         }
      }
   }
   
   /**
    * Every element moves by the same amount, taken from the whole panel's height rather than the
    * passed rectangle's, so the panel slides as one piece. With a 200 px panel halfway through, an
    * upward slide's decelerating curve gives 0.75 and a 50 px offset, and a downward slide's
    * accelerating curve gives 0.25, also a 50 px offset.
    */
   private Rect getAnimatedRect(Rect dialogRect)
   {
      Rect result = null;
      if (this.state == SwapState.NONE)
      {
         result = new Rect(dialogRect);
      } else
      {
         result = new Rect(dialogRect);
         int offset = (int) (this.dialogRect.height() * interpolator.getInterpolation(this.animationProgress / animationDuration)); 
         result.offset(0, this.state == SwapState.ANIMATING_DOWN ? offset : this.dialogRect.height() - offset);
      }
      return result;
   }
   
   /**
    * Toggles the panel: a hidden panel slides up, a shown one slides down, and calls made
    * mid-slide are ignored. With clear, the game rack is reset and the slots are emptied; without
    * it, each slotted tile is removed from the game rack by id.
    */
   public final void beginAnimation(boolean clear)
   {
      if (this.initialized)
      {
         if (state == SwapState.NONE)
         {
            this.state = this.visible ? SwapState.ANIMATING_DOWN : SwapState.ANIMATING_UP;
            this.primaryButton.setState(new int[] {-android.R.attr.state_pressed, -android.R.attr.state_enabled});
            if (!this.visible)
            {
               this.interpolator = new DecelerateInterpolator();

               // Visibility turns on before the upward slide, so animate and the input methods run
               // during it.
               this.visible = true;
            } else
            {
               this.interpolator = new AccelerateInterpolator();
               
            }

            if (clear)
            {
               this.surface.resetRack();
               for (int i = 0; i < this.tiles.length; i++)
               {
                  this.tiles[i] = null;
               }
            } else
            {
               TileRack rack = this.surface.getRack();
               // With no rack, the game rack is reset and the method returns early; the slide
               // already set up still runs, and Swap keeps the disabled state set above.
               if (rack == null)
               {
                  this.surface.resetRack();
                  return;
               }
               for (int i = 0; i < this.tiles.length; i++)
               { 
                  if (this.tiles[i] != null)
                  {
                     rack.removeTileById(tiles[i].getTileId());
                  }
               }
            }
            
            // Swap is enabled only if a slot still holds a tile that hasSelectedTile accepts.
            if (this.hasSelectedTile())
            {
               this.primaryButton.setState(new int[] {android.R.attr.state_enabled} );
            } else
            {
               this.primaryButton.setState(new int[0]);
            }
         }
      }
   }
   
   public final boolean isShown()
   {
      return this.visible;
   }
   
   /**
    * Hit tests use the resting rectangles, not the slid ones, and report false while the panel is
    * hidden.
    */
   public final boolean hitsDialog(int x, int y)
   {
      boolean result = false;
      if (this.initialized && this.visible)
      {
         result = this.dialogRect.contains(x, y);
      }
      return result;
   }
   
   public final boolean hitsRack(int x, int y)
   {
      boolean result = false;
      if (this.initialized && this.visible)
      {
         result = this.rackBounds.contains(x, y);
      }
      return result;
   }
   
   /**
    * Puts a dropped tile in the empty slot that contains the point and starts it scaling into
    * place. Returns false if the panel is hidden, an argument is null, or the point lands on no
    * empty slot.
    */
   public boolean placeTile(Point point, LetterTile tile)
   {
      boolean result = false;
      if (this.initialized && this.visible && point != null && tile != null)
      {
         Rect rackBounds = new Rect(this.rackBounds);
         // Slot size and spacing are fractions of the rack width
         int buttonWidth = (int) Math.ceil(this.rackBounds.width() * 0.13272727f);
         int buttonOffset = (int) Math.ceil(this.rackBounds.width() * 0.009090909f);
         rackBounds.right = rackBounds.left + buttonWidth;
         rackBounds.offset(buttonOffset, (int) (rackBounds.height() * 0.07f));
         final Rect firstSlot = new Rect(rackBounds);
         for (int i = 0; i < 7; i++)
         {
            buttonOffset = (int) Math.ceil(this.rackBounds.width() * 0.13954546f * i);
            rackBounds.set(firstSlot);
            rackBounds.offset(buttonOffset, 0);
            if (rackBounds.contains(point.x, point.y) && this.tiles[i] == null)
            {
               result = true;
               this.tiles[i] = tile;
               tile.animateScaleTo(rackBounds.left, rackBounds.top);
               this.surface.requestRedraw();
               // Swap is enabled only after the placed tile passes hasSelectedTile's check.
               if (this.hasSelectedTile())
               {
                  this.primaryButton.setState(new int[] {-android.R.attr.state_pressed, android.R.attr.state_enabled});
               }
               break;
            } else
            {
               rackBounds.offset(-buttonOffset, 0);
            }
         }
      }
      return result;
   }
   
   /**
    * Clears every slot holding the given tile id, so duplicates are all removed; Swap is disabled
    * once no accepted tile remains.
    */
   public final void removeTile(int tileId)
   {
      if (this.initialized && this.visible)
      {
         for (int i = 0; i < this.tiles.length; i++)
         {
            if (this.tiles[i] != null && this.tiles[i].getTileId() == tileId)
            {
               this.tiles[i] = null;
            }
         }
         if (!this.hasSelectedTile())
         {
            this.primaryButton.setState(new int[]{-android.R.attr.state_pressed, -android.R.attr.state_enabled});
         }
      }
   }
   
   /**
    * A slot counts only if its tile's getState() returns 5; filled slots whose tiles are in other
    * states do not enable Swap.
    */
   public final boolean hasSelectedTile()
   {
      if (this.initialized && this.visible)
      {
         for (int i = 0; i < this.tiles.length; i++)
         {
            if (this.tiles[i] != null && this.tiles[i].getState() == 5)
            {
               return true;
            }
         }
      }
      return false;
   }
   
   /**
    * Arms at most one button per touch: Swap only when hasSelectedTile holds, otherwise Cancel if
    * it is hit. onRelease then acts on the armed flag.
    */
   public final boolean onPress(int x, int y)
   {
      boolean hit = false;
      
      if (this.initialized && this.visible)
      {
         this.primaryPressed = false;
         this.secondaryPressed = false;
         if (this.primaryButtonBounds.contains(x, y) && hasSelectedTile())
         {
            this.primaryButton.setState(new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled});
            this.primaryPressed = true;
         } else
            if (this.secondaryButtonBounds.contains(x, y))
            {
               this.secondaryButton.setState(new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled});
               this.secondaryPressed = true;
            } 
         if (this.primaryPressed || this.secondaryPressed)
         {
            hit = true;
         }
      }
      
      return hit;
   }

   /**
    * Acts only when the release falls on the button that onPress armed; a release elsewhere
    * disarms both. Swap passes the tiles array to the listener before beginAnimation slides the
    * panel down, and the array stays filled until animate clears it at the end of that slide.
    */
   public final boolean onRelease(final int x, final int y)
   {
      boolean hit = false;
      
      if (this.initialized && this.visible && (this.primaryPressed || this.secondaryPressed))
      {
         if (this.primaryButtonBounds.contains(x, y) && this.primaryPressed)
         {
            this.primaryButton.setState(new int[] { -android.R.attr.state_pressed, android.R.attr.state_enabled });
            this.primaryPressed = false;
            this.surface.getListener().swapTiles(this.tiles);
            this.beginAnimation(false);
            this.surface.getListener().onSwapDialogClosed();
            hit = true;
         } else if (this.secondaryButtonBounds.contains(x, y) && this.secondaryPressed)
         {
            this.secondaryButton.setState(new int[] { -android.R.attr.state_pressed, android.R.attr.state_enabled });
            this.secondaryPressed = false;
            // Cancel slides the panel down and puts the slotted tiles back in the rack.
            this.surface.beginSwapAnimation();
            this.surface.getListener().onSwapDialogClosed();
            hit = true;
         } else
         {
            this.resetPressed();
         }
      }
      
      return hit;
      
   }
   
   /**
    * Disarms both buttons and restores Cancel to enabled. Swap is re-enabled if a tile still
    * qualifies; otherwise it keeps its current state.
    */
   public final void resetPressed()
   {
      if (this.initialized && this.visible)
      {
         this.primaryPressed = false;
         this.secondaryPressed = false;
         if (this.hasSelectedTile())
         {
            this.primaryButton.setState(new int[] {-android.R.attr.state_pressed, android.R.attr.state_enabled} );
         }
         this.secondaryButton.setState(new int[] {android.R.attr.state_enabled} );
      }
   }

   public final boolean isInitialized()
   {
      return this.initialized;
   }

   /**
    * Lets a subclass that overrides initialize set the private flag that every other method
    * checks.
    */
   public final void markInitialized()
   {
      this.initialized = true;
   }
}
