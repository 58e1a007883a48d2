package com.meldelix.words_intl.ui.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.words_intl.R;
import com.meldelix.words_intl.perf.PerfSessionIds;

/**
 * Displays an effect when words are made.
 */
public final class WordMadeEffect
{
   /**
    * Indicates whether the effect will be vertical or horizontal.
    */
   private boolean            vertical;
   
   /**
    * Covers the span from start to end plus one bitmap length, so the bitmap appears to slide in
    * and out of the word.
    */
   private Rect               clipRect = new Rect();
   
   /**
    * Bitmap used for the vertical version of the effect.
    */
   private Bitmap             verticalBitmap;
   
   /**
    * Bitmap used for the horizontal version of the effect.
    */
   private Bitmap             horizontalBitmap;
   
   /**
    * Beginning of animation along the X axis.
    */
   private float				  startX;
   
   /**
    * Beginning of animation along the Y axis.
    */
   private float				  startY;
   
   /**
    * End of animation along the X axis.
    */
   private float				  endX;
   
   /**
    * End of animation along the Y axis.
    */
   private float				  endY;
   
   /**
    * Size of the horizontal or vertical bitmap.
    */
   private int                bitmapSize;
   
   /**
    * Time elapsed in the current animation, up to the duration.
    */
   private float					  elapsed;
   
   /**
    * Duration of animation in seconds.
    */
   private float					  duration;
   
   /**
    * Indicates if this effect has been properly prepared for advance.
    */
   private boolean            prepared;

   /**
    * Phase of current animation. If zero then the effect is not being animated.
    */
   private int                phase = 0;
   
   /**
    * The surface this word made effect is associated with.
    */
   private WordsSurfaceView   surface;
   
   /**
    * Application context, used to decode the bitmaps and to record the perf event.
    */
   private Context            context;
   
   /**
    * Prepares this effect for use.
    * @param surface The container surface.
    * @return The prepared effect.
    */
   public final WordMadeEffect prepare(final Context context, final WordsSurfaceView surface)
   {
      if (!this.prepared)
      {
         this.surface = surface;
         this.duration = 0.5f;
         this.bitmapSize = this.surface.getTileSize();
         if (context != null)
         {
            this.context = context.getApplicationContext();
         }
         this.prepared = true;
      }
      return this;
   }

   /**
    * Animates the effect.
    * @param dt Time delta in seconds since last call.
    * @return True if the effect is still animating.
    */
   public final boolean advance(final float dt)
   {
      boolean dirty = true;
      
      // Phase 2 is running. Once elapsed passes the duration it is clamped and phase 1 follows, so
      // the event is recorded once per run.
      if (this.phase == 2)
      {
         this.elapsed += dt;
         
         if (this.elapsed > this.duration)
         {
            this.elapsed = this.duration;
            this.phase = 1;

            ServiceLocator.getStorage().dispatchEvent(this.context, PerfSessionIds.moveMadeStage2);
         }
      }
      else if (this.phase == 1)
      {
         // Phase 1 lasts one call. It frees the bitmaps but still reports dirty, so the frame
         // without the effect gets drawn.
         this.phase = 0;

         if (this.verticalBitmap != null)
         {
            this.verticalBitmap.recycle();
            this.verticalBitmap = null;
         }

         if (this.horizontalBitmap != null)
         {
            this.horizontalBitmap.recycle();
            this.horizontalBitmap = null;
         }
      }
      else
      {
         dirty = false;
      }

      return dirty;
   }

   /**
    * Draws the effect.
    */
   public final void draw(final Canvas canvas)
   {
      if (this.prepared && this.phase != 0)
      {
         canvas.save();
         
         Point point = new Point();
         float animDelta = this.elapsed / this.duration; // set animation in and out proportionately
         point.x = (int) (this.startX + (this.endX - this.startX) * animDelta);
         point.y = (int) (this.startY + (this.endY - this.startY) * animDelta);
         
         canvas.clipRect(this.clipRect);

         if (this.vertical)
         {
            if (this.verticalBitmap != null)
            {
               canvas.drawBitmap(this.verticalBitmap, point.x, point.y, null);
            }
         }
         else
         {
            if (this.horizontalBitmap != null)
            {
               canvas.drawBitmap(this.horizontalBitmap, point.x, point.y, null);
            }
         }

         canvas.restore();
      }
   }
   
   public final void release()
   {
      this.prepared = false;

      if (this.verticalBitmap != null)
      {
         this.verticalBitmap.recycle();
         this.verticalBitmap = null;
      }

      if (this.horizontalBitmap != null)
      {
         this.horizontalBitmap.recycle();
         this.horizontalBitmap = null;
      }
      this.surface = null;
      this.context = null;
   }
   
   /**
    * A run with left == right is vertical, otherwise horizontal. prepare() must have run first,
    * because context and bitmapSize come from it.
    */
   public final void start(final int left, final int top, final int right, final int bottom)
   {
      if (left == right)
      {
         this.vertical = true;
      }
      else
      {
         this.vertical = false;
      }
      this.startX = left;
      this.startY = top;
      this.endX = right;
      this.endY = bottom;
      this.elapsed = 0f;
      
      Options opts = new BitmapFactory.Options();
      opts.inScaled = false;
      opts.inDither = false;
      opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
      
      Bitmap temp = null;
      // Any failure leaves the bitmap null. The phase is still set, so the timing and event
      // recording run while draw() skips the bitmap.
      try
      {
         if (this.vertical)
         {
            temp = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.wwf_word_made_effect_vertical, opts);
            this.verticalBitmap = Bitmap.createScaledBitmap(temp, this.bitmapSize, this.bitmapSize, true);
            // Start and end are pushed out by one bitmap length, so the bitmap enters fully
            // outside the clip and leaves fully past it. For example, tile size 40 and the run
            // (100,100)-(100,300) give clip (100,100,140,340) and y from 60 to 340.
            this.clipRect = new Rect(left, top, left + this.verticalBitmap.getHeight(), bottom + this.verticalBitmap.getHeight());
            this.startY -= this.verticalBitmap.getHeight();
            this.endY += this.verticalBitmap.getHeight();
         }
         else
         {
            temp = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.wwf_word_made_effect_horizontal, opts);
            this.horizontalBitmap = Bitmap.createScaledBitmap(temp, this.bitmapSize, this.bitmapSize, true);
            this.clipRect = new Rect(left, top, right + this.horizontalBitmap.getWidth(), top + this.horizontalBitmap.getWidth());
            this.startX -= this.horizontalBitmap.getWidth();
            this.endX += this.horizontalBitmap.getWidth();
         }
      }
      catch (Throwable ex)
      {
         /* left empty */
      }
      finally
      {
         // The unscaled decode is freed on every path, unless the scale returned it as it was.
         if (temp != null && temp != this.verticalBitmap && temp != this.horizontalBitmap)
         {
            temp.recycle();
         }
      }
      
      this.phase = 2;
   }
}
