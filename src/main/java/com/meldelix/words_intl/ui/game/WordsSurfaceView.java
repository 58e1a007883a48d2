/*
 * Hosts the game board on a SurfaceView. A RenderThread created for each surface, UI-thread touch
 * handling and public methods called by game code all share the same pan, zoom, velocity and
 * component fields. relayout, reached from surfaceChanged, runs setupBoard to build the board,
 * rack, score, effect and swap-dialog components and then sets ready, which gates draw and
 * onTouchEvent; ReleaseThread tears the components down. Touches become tile drags, drops onto
 * board cells or rack slots, pans, flings, pinches and double-tap zooms, and each tile move is
 * reported to the WordsSurfaceCallbacks listener. draw paints only while frameCounter allows, and
 * animate advances zooms, flings and component animations.
 */
package com.meldelix.words_intl.ui.game;

import com.meldelix.words_intl.theme.ThemeBoard;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.view.animation.Animation;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.perf.PerfController;
import com.meldelix.words_intl.R;
import com.meldelix.words_intl.StoreConfig;
import com.meldelix.words_intl.board.Board;
import com.meldelix.words_intl.board.Point2;
import com.meldelix.words_intl.board.PlacedTile;
import com.meldelix.words_intl.board.Square;
import com.meldelix.words_intl.board.Tile;
import com.meldelix.words_intl.board.Word;
import com.meldelix.words_intl.board.WordTile;
import com.meldelix.words_intl.perf.PerfTimerIds;
import com.meldelix.wfframework.StoreVariant;
import com.meldelix.wfframework.WFApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements the surface callbacks to start and stop rendering and to lay out on size changes. It
 * also implements the animation listener, so the end of a tile settle animation can re-enable
 * touch.
 */
public class WordsSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Animation.AnimationListener
{
    /**
     * Static, so every instance shares it. init sets its text size and draw sets its color before
     * each fill, so its state is whatever the last user left.
     */
    private static final Paint paint = new Paint( Paint.ANTI_ALIAS_FLAG );

    /**
     * Created in surfaceCreated and stopped by surfaceDestroyed, pauseRendering and ReleaseThread.
     * Its holder field is the lock that releaseBoard takes.
     */
    RenderThread renderThread;
    private boolean ready;
    /**
     * True only while draw() is inside a frame; ReleaseThread reads it before recycling bitmaps.
     */
    boolean drawing;
    /**
     * Gate for gesture handling, separate from the base View enabled state. setEnabled writes only
     * this flag, while enableView, countMatchedTiles and setRackTiles change the base state.
     * onTouchEvent requires both.
     */
    boolean inputEnabled;
    /**
     * False until relayout finishes. surfaceChanged lays out only while it is false, and a size
     * change or forceRelayout clears it again.
     */
    private boolean surfaceReady;
    private WordsSurfaceCallbacks gameCallbacks;

    private int viewWidth = 0;
    private int viewHeight = 0;
    private int offsetX = 0;
    private int offsetY = 0;
    private int boardOffsetY = 0;
    private int rackOffset = 0;
    private int rackMargin = 0;
    private int panX;
    private int panY;
    /**
     * Centring shift that draw applies on the axis with spare room. animate and zoomTo move it
     * between 0 when zoomed in and boardOffsetY when zoomed out.
     */
    private int zoomPanX = 0;
    private int minPanX;
    private int maxPanX;
    private int minPanY;
    private int maxPanY;
    private float velocityX = 0;
    private float velocityY = 0;
    /**
     * Fling speed below which animate zeroes an axis, so the linear decay ends instead of creeping
     * on.
     */
    private float flingStopThreshold = 16.0f;
    /**
     * Fraction of the view size a fling must travel on an axis before handleFling accepts it; 0.05
     * of a 480-pixel width is 24 pixels.
     */
    private float scrollSlopRatio = 0.05f;
    private float scale = 1.0f;
    /**
     * Scale that fits the whole board into the view. setupBoard derives it from the layout, and
     * the zoom code moves between it and 1.
     */
    private float zoomedOutScale = 0.25f;
    private boolean zoomedIn;
    private boolean zoomingIn;
    private boolean zoomingOut;
    private float zoomStartScale, zoomEndScale;
    /**
     * Elapsed time into the current zoom, whose length is the 0.25 that getZoomDuration returns.
     * animate clamps it at 0.25, and reaching that value ends the zoom.
     */
    private float zoomProgress;
    private float panStartX, panEndX;
    private float zoomFromX, zoomFromY, zoomToX, zoomToY;
    private float tabletTileScale = 1.5f;
    private boolean pinchActive = false;
    private float pinchStartDistance = 0.0f;
    /**
     * Time left before a pinch can toggle zoom again. It is set to 0.625 after each pinch zoom and
     * counted down in animate.
     */
    private float pinchCooldown = 0.0f;

    private int backgroundColor = 0xFFA7BCCB;
    /**
     * Frames still to draw. draw paints only while it is positive and decrements it on each call,
     * and every state change resets it to 5, so a change yields five frames and then drawing
     * idles.
     */
    private int frameCounter;

    long drawTimeStart = -1;
    long drawTimeLast = 0;
    float frameDelta;
    long lastUpdateTime = 0;
    long lastDrawTime = 0;

    private ThemeBoard boardConfig;
    private Bitmap boardBitmap;
    private int pixelFormat = PixelFormat.RGB_565;
    private int lastWidth = -1;
    private int lastHeight = -1;
    private boolean nookLayoutFlag = false;
    /**
     * Static, so it is shared by all instances and outlives any one of them. relayout records
     * tablet heights whose width is less than 200 above the height, and uses the value for the
     * first clearly wide tablet layout.
     */
    private static int lastStableHeight;

    private final GestureDetector.OnGestureListener gestureListener = new WordsSurfaceGestureListener( this );
    private final GestureDetector.OnDoubleTapListener doubleTapListener = new WordsSurfaceDoubleTapListener( this );
    private GestureDetector gestureDetector;

    TileRenderer tileFactory;
    BoardRenderer boardView;
    TileRack tileRack;
    WordMadeEffect trailLayer;
    ScoreView normalScoreView;
    ScoreView dynamicScoreView;
    TileAnimator highlightOverlay;
    WordStrengthBubble effectsLayer;
    TileSwapDialog dragController;
    Bitmap logoBitmap;

    public WordsSurfaceView( Context context )
    {
        super( context );
        init( context );
    }

    public WordsSurfaceView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        init( context );
    }

    public WordsSurfaceView( Context context, AttributeSet attrs, int defStyle )
    {
        super( context, attrs, defStyle );
        init( context );
    }

    /**
     * Shared setup for all three constructors. It registers this view as the holder's callback,
     * loads the logo bitmap and starts zoomed in. It wires a GestureDetector to the two listener
     * objects, with long press disabled so a held finger never reports one.
     */
    private void init( Context context )
    {
        SurfaceHolder holder = getHolder();
        holder.addCallback( this );
        setDrawingCacheEnabled( false );
        this.logoBitmap = BitmapFactory.decodeResource(
                getResources(),
                R.drawable.default_meldelix_logo_ingame );
        this.zoomedIn = true;
        paint.setTextSize( 16.0f );
        this.pinchActive = false;
        this.pinchStartDistance = 0.0f;
        this.gestureDetector = new GestureDetector( getContext(), this.gestureListener );
        this.gestureDetector.setIsLongpressEnabled( false );
        this.gestureDetector.setOnDoubleTapListener( this.doubleTapListener );
        WindowManager wm = (WindowManager)context.getSystemService( Context.WINDOW_SERVICE );
        this.pixelFormat = wm.getDefaultDisplay().getPixelFormat();

        // A 16-bit RGB_565 display gets a matching surface; any other display format gets
        // RGBX_8888, an opaque 32-bit format.
        if ( this.pixelFormat == PixelFormat.RGB_565 )
            holder.setFormat( PixelFormat.RGB_565 );
        else
            holder.setFormat( PixelFormat.RGBX_8888 );

        this.frameCounter = 5;
    }

    public final void setRackOffset( int value )
    {
        this.rackOffset = value;
    }

    final void setBoardConfig( ThemeBoard bc )
    {
        this.boardConfig = bc;
        loadBoardBitmap();
    }

    /**
     * Loads the theme's board bitmap only once. While a bitmap is held, later calls skip both the
     * load and the background color update, until releaseBoard recycles it. The lookup key is the
     * three theme key parts joined in order. A redraw is requested either way.
     */
    final void loadBoardBitmap()
    {
        if ( this.boardConfig != null && this.boardBitmap == null )
        {
            String key = this.boardConfig.getKeyPrefix() + this.boardConfig.getKeySuffix() + this.boardConfig.getKeyExtra();
            this.boardBitmap = ServiceLocator.getTracker().loadBitmap( key );
            this.backgroundColor = this.boardConfig.getBackgroundColor();
        }

        this.frameCounter = 5;
    }

    /**
     * While a render thread holds a surface, the recycle runs under renderThread.holder, the lock
     * each frame holds, so it is serialized with whatever the render thread does under that lock.
     * After ReleaseThread has cleared the holder (the thread is joined), it runs directly.
     */
    final void releaseBoard()
    {
        // The thread reference and its holder are read once into locals, so the null test and the
        // synchronized block use the same object even if renderThread is replaced meanwhile.
        RenderThread thread = this.renderThread;
        SurfaceHolder lock = thread != null ? thread.holder : null;
        if ( lock != null )
        {
            synchronized ( lock )
            {
                this.recycleBoardBitmap();
            }
        }
        else
        {
            this.recycleBoardBitmap();
        }
    }

    private void recycleBoardBitmap()
    {
        if ( this.boardBitmap != null )
        {
            this.boardBitmap.recycle();
            this.boardBitmap = null;
        }
    }

    public final void setRackMargin( int value )
    {
        this.rackMargin = value;
    }

    public final void setListener( WordsSurfaceCallbacks listener )
    {
        this.gameCallbacks = listener;
    }

    public final WordsSurfaceCallbacks getListener()
    {
        return this.gameCallbacks;
    }

    /**
     * Clears ready first, so draw stops producing frames and onTouchEvent ignores touches. The
     * teardown then runs on a new ReleaseThread, because it joins the render thread and would
     * otherwise block the caller.
     */
    public final void reinitialize()
    {
        this.ready = false;
        new ReleaseThread( this ).start();
    }

    /**
     * Paints one frame in three layers. The board bitmap, board, raised tiles and word trail are
     * drawn under the pan translation and the zoom scale. The score badges, tile animator and
     * strength bubble are drawn under the translation alone. After restore, the swap dialog,
     * tablet footer, rack and rack tiles are drawn in plain screen coordinates, so the rack never
     * pans or scales.
     */
    @Override
    public void draw( Canvas canvas )
    {
        // The short-circuit order matters: frameCounter is decremented only when ready is true,
        // and a null canvas still uses up a frame. On tablets the background fill stops 30 pixels
        // above the bottom.
        if ( this.ready && this.frameCounter-- > 0 && canvas != null )
        {
            this.drawing = true;
            paint.setColor( this.backgroundColor );
            canvas.drawRect( 0.0F, 0.0F, this.viewWidth,
                    com.meldelix.wfframework.ServiceLocator.isTablet() ? (float)( this.viewHeight - 30 ) : this.viewHeight, paint );
            canvas.save();

            // An offsetY above zero means setupBoard centred the board vertically, so zoomPanX
            // shifts the picture down; otherwise the spare room is horizontal and it shifts the
            // picture right. The picture moves opposite to panX and panY.
            if ( this.offsetY > 0 )
            {
                canvas.translate( -this.panX, -this.panY + this.zoomPanX );
            }
            else
            {
                canvas.translate( -this.panX + this.zoomPanX, -this.panY );
            }

            // The scale is applied only below 1, so a fully zoomed-in board is drawn at scale 1.
            if ( this.scale < 1.0 )
            {
                canvas.scale( this.scale, this.scale );
            }

            if ( this.boardBitmap != null )
            {
                canvas.drawBitmap( this.boardBitmap, null, new Rect( 0, 0, this.boardView.getBoardHeight(), this.boardView.getBoardWidth() ), null );
            }

            this.boardView.drawBoard( canvas );
            this.tileRack.drawRaisedTiles( canvas );
            this.trailLayer.draw( canvas );
            // Undoing the scale while keeping the translation draws the badges and overlays below
            // at full size but still attached to the panned board.
            canvas.scale( 1.0f / this.scale, 1.0f / this.scale );
            // The normal badge is skipped only when the dynamic badge has text and matchesAnchor
            // holds for the pair, so the two are not drawn on top of each other.
            if ( !this.dynamicScoreView.hasText() || !this.normalScoreView.matchesAnchor( this.dynamicScoreView ) )
            {
                this.normalScoreView.draw( canvas );
            }

            if ( this.dynamicScoreView != null )
            {
                this.dynamicScoreView.draw( canvas );
            }

            if ( this.highlightOverlay != null )
            {
                this.highlightOverlay.draw( canvas );
            }

            if ( this.effectsLayer != null )
            {
                this.effectsLayer.draw( canvas );
            }

            canvas.restore();

            // On tablets outside the wide layout, a background-colored band is painted from y =
            // viewWidth down by twice the rack height, over whatever the board layers drew there.
            if ( com.meldelix.wfframework.ServiceLocator.isTablet() && !this.gameCallbacks.isWideLayout() )
            {
                paint.setColor( this.backgroundColor );
                canvas.drawRect( 0.0F, this.viewWidth, this.viewWidth, this.tileRack.getRackHeight() * 2.0F + this.viewWidth,
                        paint );
            }

            if ( this.dragController != null )
            {
                this.dragController.draw( canvas );
            }

            if ( com.meldelix.wfframework.ServiceLocator.isTablet() )
            {
                this.tileRack.drawFooter( canvas );
            }

            this.tileRack.drawRack( canvas );
            this.tileRack.drawTiles( canvas );
            // Both perf timers are ticked once per drawn frame; animate and onTouchEvent switch
            // them on and off.
            PerfController perf = ServiceLocator.getStorage();
            perf.tickEvent( PerfTimerIds.dragLetterTimer );
            perf.tickEvent( PerfTimerIds.tileRackTimer );
            this.drawing = false;
        }
    }

    /**
     * Advances everything by elapsedTime and returns true when anything changed. A running zoom
     * takes priority: fling motion is integrated only when no zoom runs. Component animations
     * advance only once setupBoard has built the trail, normal score, rack and board objects.
     */
    public final boolean animate( float elapsedTime )
    {
        boolean dirty = false;
        if ( this.isAnimating() )
        {
            this.zoomProgress += elapsedTime;
            if ( this.zoomProgress > 0.25f )
            {
                this.zoomProgress = 0.25f;
            }

            // Example: with 0.1 elapsed per call the progress goes 0.1, 0.2, then 0.25 after the
            // clamp, giving interpolants 0.4, 0.8 and exactly 1. The last call therefore lands
            // precisely on the target pan, shift and scale.
            float zoomInterpolant = this.zoomProgress / 0.25f;
            int newPanX = (int)( this.zoomFromX + ( this.zoomToX - this.zoomFromX ) * zoomInterpolant );
            int newPanY = (int)( this.zoomFromY + ( this.zoomToY - this.zoomFromY ) * zoomInterpolant );
            this.zoomPanX = (int)( this.panStartX + ( this.panEndX - this.panStartX ) * zoomInterpolant );
            this.clampPan( (float)newPanX, (float)newPanY );
            // The exact comparison works because of the clamp above. Finishing records the zoom
            // direction as the new zoomedIn state and clears both flags, which ends isAnimating
            // and lets pans, flings and new zooms through again.
            if ( this.zoomProgress == 0.25f )
            {
                this.zoomedIn = this.zoomingIn;
                this.zoomingOut = false;
                this.zoomingIn = false;
            }

            // The scale is written after the flags are cleared but still from the clamped
            // progress, so the final call sets it exactly to zoomEndScale.
            this.scale = this.zoomStartScale + ( this.zoomEndScale - this.zoomStartScale ) * ( this.zoomProgress / 0.25f );
            dirty = true;
        }
        else if ( this.velocityX != 0.0f || this.velocityY != 0.0f )
        {
            // Linear braking: each axis loses viewWidth × elapsedTime per step toward zero. With a
            // 480-pixel view and 0.016 per call that is about 7.7 per step, so a velocity of 1000
            // takes roughly 128 steps to fall inside ±16 and be zeroed.
            float velocityDecay = this.viewWidth * elapsedTime;
            this.velocityX -= Math.signum( this.velocityX ) * velocityDecay;
            this.velocityY -= velocityDecay * Math.signum( this.velocityY );
            if ( this.velocityX > -this.flingStopThreshold && this.velocityX < this.flingStopThreshold )
            {
                this.velocityX = 0.0f;
            }

            if ( this.velocityY > -this.flingStopThreshold && this.velocityY < this.flingStopThreshold )
            {
                this.velocityY = 0.0f;
            }

            // The pan advances by velocity × elapsedTime. clampPan zeroes an axis's velocity when
            // that axis hits a limit, so a fling stops at the board edge.
            this.clampPan( this.panX + this.velocityX * elapsedTime, this.panY + this.velocityY * elapsedTime );
            dirty = true;
        }

        if ( this.pinchCooldown > 0.0f )
        {
            this.pinchCooldown -= elapsedTime;
        }

        if ( this.trailLayer != null && this.normalScoreView != null && this.tileRack != null && this.boardView != null )
        {
            dirty |= this.trailLayer.advance( elapsedTime );
            dirty |= this.normalScoreView.advance( elapsedTime );

            if ( this.dynamicScoreView != null )
            {
                dirty |= this.dynamicScoreView.advance( elapsedTime );
            }

            if ( this.highlightOverlay != null )
            {
                dirty |= this.highlightOverlay.advance( elapsedTime );
            }

            if ( this.effectsLayer != null )
            {
                dirty |= this.effectsLayer.advance( elapsedTime );
            }

            if ( this.dragController != null )
            {
                dirty |= this.dragController.animate( elapsedTime );
            }

            boolean dirtyRack;
            // While the rack perf timer is active, the first step in which the rack reports no
            // motion switches the timer off, so it stays on only while the rack is animating.
            if ( ServiceLocator.getStorage().isActive( PerfTimerIds.tileRackTimer ) )
            {
                dirtyRack = this.tileRack.animate( elapsedTime );
                dirty |= dirtyRack;
                if ( !dirtyRack )
                {
                    ServiceLocator.getStorage().setActive( PerfTimerIds.tileRackTimer, false );
                }
            }
            else
            {
                dirty |= this.tileRack.animate( elapsedTime );
            }

            dirty |= this.boardView.advanceSprites( elapsedTime );
        }

        return dirty;
    }

    /**
     * Builds a fresh set of components for the given view size, computes the zoomed-out fit and
     * the centring offsets, sets the pan limits and finally sets ready. On tablets the swap dialog
     * is the smaller variant. The dialog is initialized only when the listener reports rack
     * bounds.
     */
    private void setupBoard( int width, int height )
    {
        this.viewWidth = width;
        this.viewHeight = height;
        this.tileFactory = new TileRenderer( this.getContext() ).setup( this, this.boardConfig );
        this.boardView = new BoardRenderer( this.getContext(), this.boardConfig ).attachSurface( this );
        this.trailLayer = new WordMadeEffect().prepare( this.getContext(), this );
        this.normalScoreView = new ScoreView( this.getContext() ).init( this, ScoreBadgeStyle.normalScore );
        this.dynamicScoreView = new ScoreView( this.getContext() ).init( this, ScoreBadgeStyle.dynamicScore );
        this.highlightOverlay = new TileAnimator().attach( this.getContext(), this );
        this.effectsLayer = new WordStrengthBubble( this.getContext() ).initialize( this );
        this.tileRack = new TileRack().setup( this.getContext(), this );
        this.dragController = com.meldelix.wfframework.ServiceLocator.isTablet() ? new SmallTileSwapDialog( this.getContext() ) :
                new TileSwapDialog( this.getContext() );
        if ( this.gameCallbacks.getRackBounds() != null )
        {
            this.dragController.initialize( this );
        }

        int rackHeight = this.tileRack.getRackHeight();
        int boardHeight;
        // While nookLayoutFlag is set, the previous zoomed-out scale and offsets are kept
        // unchanged.
        if ( !this.nookLayoutFlag )
        {
            // Wide case, when the width exceeds the space above the rack: the board is fitted to
            // that height and centred horizontally. Example: 800×600 with a 100-pixel rack gives a
            // 500-pixel board, scale 500 / board height, and (800 − 500) / 2 = 150 for offsetX and
            // boardOffsetY, with offsetY 0. The boardHeight local is reused to hold the offset.
            if ( this.viewWidth > this.viewHeight - rackHeight )
            {
                boardHeight = this.viewHeight - rackHeight;
                this.zoomedOutScale = (float)boardHeight / this.boardView.getBoardHeight();
                boardHeight = ( this.viewWidth - boardHeight ) / 2;
                this.boardOffsetY = boardHeight;
                this.offsetX = boardHeight;
                this.offsetY = 0;
            }
            else
            {
                // Tall case: the board is fitted to the width and centred in the height above the
                // rack. Example: 480×800 with a 100-pixel rack gives scale 480 / board width and
                // (800 − 100 − 480) / 2 = 110 for offsetY and boardOffsetY, with offsetX 0.
                this.zoomedOutScale = (float)this.viewWidth / this.boardView.getBoardWidth();
                boardHeight = ( this.viewHeight - rackHeight - this.viewWidth ) / 2;
                this.boardOffsetY = boardHeight;
                this.offsetY = boardHeight;
                this.offsetX = 0;
            }
        }

        // Pan limits for the zoomed-in board at scale 1. Panning runs from the origin to the
        // board's far edge, and the vertical range is extended by the rack height so the bottom
        // rows can be scrolled out from behind the rack.
        this.minPanX = 0;
        this.maxPanX = this.boardView.getBoardWidth() - this.viewWidth;
        this.minPanY = 0;
        this.maxPanY = this.boardView.getBoardWidth() - this.viewHeight + this.tileRack.getRackHeight();

        // Tablets outside the wide layout drop the centring shift and reuse the horizontal limit
        // for vertical panning.
        if ( com.meldelix.wfframework.ServiceLocator.isTablet() && !this.gameCallbacks.isWideLayout() )
        {
            this.boardOffsetY = 0;
            this.maxPanY = this.maxPanX;
        }

        // Set last, once every component exists, because draw and onTouchEvent use the components
        // as soon as ready is true.
        this.ready = true;
    }

    public final int getBoardHeight()
    {
        return this.viewHeight;
    }

    public final int getBoardWidth()
    {
        return this.viewWidth;
    }

    public final int getOffsetX()
    {
        return this.offsetX;
    }

    public final int getOffsetY()
    {
        return this.offsetY;
    }

    /**
     * Rack tile size: one seventh of the usable rack width after both side margins, rounded.
     * Phones use the view width, e.g. (480 − 2 × 10) / 7 = 65.7, which rounds to 66. Tablets use
     * the listener's rack bounds and enlarge the result by tabletTileScale (1.5).
     */
    public final int getTileSize()
    {
        return com.meldelix.wfframework.ServiceLocator.isTablet() ?
                Math.round( (float)( this.gameCallbacks.getRackBounds().width() - this.rackMargin * 2 ) / 7.0f * this.tabletTileScale ) : Math.round( (float)( this.viewWidth - this.rackMargin * 2 ) / 7.0f );
    }

    public final int getCellSize()
    {
        // Board cell size from the board's on-screen width in the fitted layout: (viewWidth − 2 ×
        // offsetX) / 15 with integer division, e.g. 480 / 15 = 32.
        return ( this.viewWidth - this.offsetX * 2 ) / 15;
    }

    /**
     * The tablet tile size divided back by tabletTileScale, which after two roundings approximates
     * the unenlarged size; phones return getTileSize unchanged.
     */
    public final int getScaledTileSize()
    {
        return com.meldelix.wfframework.ServiceLocator.isTablet() ?
                Math.round( (float)this.getTileSize() / this.tabletTileScale ) : this.getTileSize();
    }

    public final float getZoomProgress()
    {
        return this.zoomProgress;
    }

    public static float getZoomDuration()
    {
        return 0.25f;
    }

    public final boolean isZoomedIn()
    {
        return this.zoomedIn;
    }

    public final boolean isZoomingIn()
    {
        return this.zoomingIn;
    }

    public final boolean isZoomingOut()
    {
        return this.zoomingOut;
    }

    public final float getScale()
    {
        return this.scale;
    }

    public final int getRackOffset()
    {
        return this.rackOffset;
    }

    public final int getRackMargin()
    {
        return this.rackMargin;
    }

    public final int getRackHeight()
    {
        return this.tileRack.getRackHeight();
    }

    public final int getPanX()
    {
        return this.panX;
    }

    public final int getPanY()
    {
        return this.panY;
    }

    public final TileRenderer getTileFactory()
    {
        return this.tileFactory;
    }

    /**
     * Converts a screen point to board coordinates, first clamping it into the view. Zoomed in,
     * the board is at scale 1 and the pan is simply added. Zoomed out, the centring offset is
     * removed and the point is stretched by board size over on-screen board size.
     */
    private Point toBoardCoords( int x, int y )
    {
        Point ret = new Point();
        if ( x < 0 )
        {
            x = 0;
        }
        else if ( x > this.viewWidth )
        {
            x = this.viewWidth;
        }

        if ( y < 0 )
        {
            y = 0;
        }
        else if ( y > this.viewHeight )
        {
            y = this.viewHeight;
        }

        if ( !this.zoomedIn )
        {
            int boardHeight;
            if ( com.meldelix.wfframework.ServiceLocator.isTablet() && !this.gameCallbacks.isWideLayout() )
            {
                // This writes the offsetY field rather than a local, so draw's translate choice
                // and getOffsetY see 0 afterwards too. The visible height is the display height
                // minus a stored fragment width and the footer/header dimension, with a fixed
                // fallback height when no window manager is available.
                this.offsetY = 0;
                WindowManager wm = (WindowManager) this.getContext().getSystemService( Context.WINDOW_SERVICE );
                float displayHeightTab;
                if ( wm != null )
                {
                    Display display = wm.getDefaultDisplay();
                    DisplayMetrics outMetrics = new DisplayMetrics();
                    display.getMetrics( outMetrics );

                    displayHeightTab = display.getHeight();
                }
                else
                {
                    displayHeightTab = 752;
                }
                float horizontalDeadSpace = ServiceLocator.getReporter().getFloat( "displayFragmentWidth", this.getContext().getResources().getDimension( R.dimen.wffwk_display_width ) ) +
                        this.getContext().getResources().getDimension( R.dimen.wffwk_tablet_default_footer_header_height );
                int visibleHeight = (int) ( displayHeightTab - horizontalDeadSpace );
                boardHeight = this.viewHeight - visibleHeight - this.offsetY * 2;
            }
            else
            {
                boardHeight = this.viewHeight - this.tileRack.getRackHeight() - this.offsetY * 2;
            }

            // Example: a phone at 480×800 with a 100-pixel rack, offsetY 110 and a 960-pixel
            // board. The on-screen board is 480×480 and both scales are 2, so a touch at (240,
            // 350) maps to (480, 480).
            int boardWidth = this.viewWidth - this.offsetX * 2;
            float scaleX = (float)this.boardView.getBoardWidth() / boardWidth;
            float scaleY = (float)this.boardView.getBoardHeight() / boardHeight;
            ret.x = (int)( scaleX * (float)( x - this.offsetX ) );
            ret.y = (int)( scaleY * (float)( y - this.offsetY ) );
        }
        else
        {
            // Zoomed in, only the pan separates screen and board; with pan (100, 40), the point
            // (240, 350) becomes (340, 390).
            ret.x = this.panX + x;
            ret.y = this.panY + y;
        }

        return ret;
    }

    /**
     * Inverse of toBoardCoords, with the board point clamped to the board's size first. Zoomed in,
     * it subtracts the pan; zoomed out, it scales down and adds the centring offset.
     */
    public final Point toScreenCoords( int x, int y )
    {
        Point ret = new Point();
        if ( x < 0 )
        {
            x = 0;
        }
        else if ( x > this.boardView.getBoardWidth() )
        {
            x = this.boardView.getBoardWidth();
        }

        if ( y < 0 )
        {
            y = 0;
        }
        else if ( y > this.boardView.getBoardHeight() )
        {
            y = this.boardView.getBoardHeight();
        }

        int boardHeight;
        int boardWidth;
        if ( !this.zoomedIn )
        {
            if ( com.meldelix.wfframework.ServiceLocator.isTablet() )
            {
                // The tablet zoomed-out mapping also subtracts the logo height and uses
                // boardOffsetY as the vertical shift. The horizontal scale always uses viewWidth;
                // the vertical scale uses boardHeight in the wide layout and viewWidth otherwise.
                boardHeight = this.viewHeight - this.tileRack.getRackHeight() - this.boardOffsetY * 2 - this.logoBitmap.getHeight();
                boardWidth = this.gameCallbacks.isWideLayout() ? boardHeight : this.viewWidth;
                float scaleX = (float)this.viewWidth / this.boardView.getBoardWidth();
                float scaleY = (float)boardWidth / this.boardView.getBoardHeight();
                ret.x = (int)( scaleX * (float)x );
                ret.y = (int)( scaleY * (float)y ) + this.boardOffsetY;
            }
            else
            {
                boardHeight = this.viewHeight - this.tileRack.getRackHeight() - this.offsetY * 2;
                boardWidth = this.viewWidth - this.offsetX * 2;
                float scaleX = (float)boardWidth / this.boardView.getBoardWidth();
                float scaleY = (float)boardHeight / this.boardView.getBoardHeight();
                // Example, with the figures from toBoardCoords: board point (480, 480) at scale
                // 0.5 becomes (240, 240 + 110) = (240, 350), the original touch point.
                ret.x = (int)( scaleX * (float)x ) + this.offsetX;
                ret.y = (int)( scaleY * (float)y ) + this.offsetY;
            }
        }
        else
        {
            ret.x = x - this.panX;
            ret.y = y - this.panY;
        }

        return ret;
    }

    /**
     * Starts a pan fling only when zoomed in, not zooming, no tile is dragged and input is on.
     * Each axis is accepted on its own once the finger has travelled more than scrollSlopRatio of
     * the view on that axis.
     */
    public final boolean handleFling( MotionEvent e1, MotionEvent e2, float velocityX, float velocityY )
    {
        boolean ret = false;
        if ( e1 != null && e2 != null && this.tileRack != null && !this.isAnimating() && this.zoomedIn &&
                !this.tileRack.hasDraggingTile() && this.inputEnabled )
        {
            float startX = e1.getX();
            float startY = e1.getY();
            float endX = e2.getX();
            float endY = e2.getY();
            float deltaX = endX - startX;
            float deltaY = endY - startY;
            if ( Math.abs( deltaX ) > (float)this.viewWidth * this.scrollSlopRatio )
            {
                // Negated because the pan is subtracted when drawing: a finger flung left must
                // push the pan right so the content follows the finger.
                this.velocityX = -velocityX;
                ret = true;
            }

            if ( Math.abs( deltaY ) > (float)this.viewHeight * this.scrollSlopRatio )
            {
                this.velocityY = -velocityY;
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Serves two roles. While a rack tile is dragged, it moves that tile under the finger and lets
     * moveTileToRack reorder the rack if the finger passes over a slot. Otherwise, when zoomed in,
     * it pans the board. It requests frames even when it then ignores the event.
     */
    public final boolean handleScroll( MotionEvent e, float distanceX, float distanceY )
    {
        boolean ret = false;
        this.frameCounter = 5;
        if ( this.tileRack != null && !this.isAnimating() && this.inputEnabled )
        {
            int x = (int) e.getX();
            int y = (int) e.getY();
            if ( this.tileRack.hasDraggingTile() )
            {
                boolean draggingTileFound = false;
                TileRack.getSlotCount();

                // Scans the seven rack slots for a tile in state 1. Only the first one found is
                // moved, and the listener is told onTileGrabbed for it.
                for ( int i = 0; i < 7; ++i )
                {
                    LetterTile tile = this.tileRack.getTile( i );
                    if ( tile != null && tile.getState() == 1 )
                    {
                        tile.setCenter( x, y );
                        this.moveTileToRack( new Point( x, y ), tile );
                        PointF gameCoordPixels = new PointF( e.getRawX(), e.getRawY() );
                        this.gameCallbacks.onTileGrabbed();
                        draggingTileFound = true;
                        break;
                    }
                }

                if ( draggingTileFound )
                {
                    ret = true;
                }
            }
            else if ( this.zoomedIn )
            {
                // GestureDetector's distance is the previous position minus the current one, so
                // adding it to the pan moves the board with the finger. Any running fling is
                // cancelled.
                this.clampPan( (float)this.panX + distanceX, (float)this.panY + distanceY );
                this.velocityY = 0.0f;
                this.velocityX = 0.0f;
                ret = true;
            }
        }

        return ret;
    }

    public static boolean isSingleTapConfirmedHandled()
    {
        return false;
    }

    public static boolean isSingleTapUpHandled()
    {
        return false;
    }

    /**
     * Overrides the View method without calling it: only inputEnabled changes, and the base
     * enabled state stays with enableView and the rack-fill code. On tablets, input stays off
     * while nookLayoutFlag is set.
     */
    @Override
    public void setEnabled( boolean enabled )
    {
        if ( com.meldelix.wfframework.ServiceLocator.isTablet() )
        {
            this.inputEnabled = enabled && !this.nookLayoutFlag;
        }
        else
        {
            this.inputEnabled = enabled;
        }
    }

    /**
     * Sets the base View enabled state that onTouchEvent also checks. It calls the superclass
     * directly, bypassing the override above, so inputEnabled is left untouched.
     */
    final void enableView()
    {
        super.setEnabled( true );
    }

    /**
     * Handles drag and drop, dialog presses and pinches directly and passes everything else to the
     * GestureDetector. While the view is disabled, input is off or layout has not finished, it
     * returns true without acting, which consumes the touch.
     */
    @Override
    public boolean onTouchEvent( MotionEvent event )
    {
        boolean handled = true;
        if ( this.isEnabled() && this.inputEnabled && this.ready )
        {
            int action = event.getAction();
            int screenX = (int) event.getX();
            int screenY = (int) event.getY();
            if ( action == MotionEvent.ACTION_UP )
            {
                // Lifting the last finger ends a pinch, so the next two-finger move starts a new
                // one from the distance at that moment.
                if ( event.getPointerCount() == 1 && this.pinchActive )
                {
                    this.pinchActive = false;
                }

                if ( this.tileRack.hasDraggingTile() )
                {
                    TileRack.getSlotCount();

                    // Drop of a dragged tile. The first tile in state 1 goes to a rack slot if
                    // released in the rack's tile zone. Otherwise it goes to the swap dialog when
                    // that is shown, and otherwise onto the board.
                    for ( int i = 0; i < 7; ++i )
                    {
                        LetterTile tile = this.tileRack.getTile( i );
                        if ( tile != null && tile.getState() == 1 )
                        {
                            // In the tile zone, the exact slot under the finger is tried first,
                            // then the nearest slot. With no slot the tile is returned. Dropping
                            // it on its own slot just re-places it; any other slot first moves it
                            // within the rack and then places it there.
                            if ( this.tileRack.isInTileZone( screenX, screenY ) )
                            {
                                int toIndex = this.tileRack.getSlotAt( new Point( screenX, screenY ) );
                                if ( toIndex == -1 )
                                {
                                    toIndex = this.tileRack.getSlotNear( new Point( screenX, screenY ) );
                                }

                                if ( toIndex == -1 )
                                {
                                    this.returnTile( tile );
                                }
                                else if ( i == toIndex )
                                {
                                    tile.setState( 0 );
                                    tile.setCenter( screenX, screenY );
                                    this.placeTileInRack( tile, toIndex );
                                }
                                else
                                {
                                    tile.setCenter( screenX, screenY );
                                    this.moveTileToRack( new Point( screenX, screenY ), tile );
                                    tile.setState( 0 );
                                    this.placeTileInRack( tile, toIndex );
                                }

                                PointF gameCoordPixels = new PointF( event.getRawX(), event.getRawY() );
                                this.gameCallbacks.onDragEnd();
                                PerfController storage = ServiceLocator.getStorage();
                                storage.setActive( PerfTimerIds.dragLetterTimer, false );
                                return handled;
                            }

                            // With the swap dialog open, a drop on the rack area is offered to the
                            // dialog. If the dialog does not take the tile, or the drop was
                            // elsewhere, the tile is returned.
                            if ( this.dragController.isShown() )
                            {
                                if ( this.dragController.hitsRack( screenX, screenY ) )
                                {
                                    boolean placed = this.dragController.placeTile( new Point( screenX, screenY ), tile );
                                    if ( placed )
                                    {
                                        return handled;
                                    }
                                }

                                this.returnTile( tile );
                                return handled;
                            }

                            tile.setCenter( screenX, screenY );
                            // Board drop: the screen point becomes a board point and then a cell
                            // index, where 225 is the 15 × 15 cell count. The index is turned back
                            // into a point and a cell to confirm that it lies inside the grid.
                            Point target = this.toBoardCoords( screenX, screenY );
                            int boardIndex = this.boardView.pointToIndex( target.x, target.y );
                            boolean cellValid = false;
                            if ( boardIndex >= 0 && boardIndex < 225 )
                            {
                                Point boardPoint = this.boardView.indexToPoint( boardIndex, true );
                                Point2 cell = this.boardView.pointToCell( boardPoint.x, boardPoint.y );
                                if ( cell.y < 15 && cell.x < 15 )
                                {
                                    cellValid = true;
                                }
                            }

                            if ( cellValid )
                            {
                                if ( this.tileRack != null )
                                {
                                    ServiceLocator.getLedger().playSound( 1009 );
                                    tile.startHold( target.x, target.y );
                                    // The tile snaps to the nearest open cell, or to its own cell.
                                    // If no candidate cell exists, it is returned.
                                    boolean snapped = this.snapTileToCell( target, (AnimatedTile) tile );
                                    if ( !snapped )
                                    {
                                        this.returnTile( tile );
                                    }
                                }

                                PointF gameCoordPixels = new PointF( event.getRawX(), event.getRawY() );
                                this.gameCallbacks.onDragEnd();
                            }
                            else
                            {
                                // Released outside the grid: the tile goes back into the rack slot
                                // that indexOfTile reports for it.
                                int tileIndex = this.tileRack.indexOfTile( tile );
                                this.placeTileInRack( tile, tileIndex );
                            }

                            PerfController storage = ServiceLocator.getStorage();
                            storage.setActive( PerfTimerIds.dragLetterTimer, false );
                            return handled;
                        }
                    }
                }
                else if ( this.dragController.isShown() )
                {
                    if ( this.dragController.hitsDialog( screenX, screenY ) )
                    {
                        this.frameCounter = 5;
                        return this.dragController.onRelease( screenX, screenY );
                    }

                    this.frameCounter = 5;
                    this.dragController.resetPressed();
                }
            }
            else if ( action == MotionEvent.ACTION_DOWN )
            {
                // Touch-down chooses the tile to drag. The board point is computed up front
                // because board tiles are hit-tested in board coordinates. A press on the open
                // dialog outside the rack is offered to the dialog first, and if the dialog takes
                // it nothing else happens.
                boolean inRack = this.tileRack.isInRack( screenX, screenY );
                Point target = this.toBoardCoords( screenX, screenY );
                if ( !inRack && this.dragController.isShown() && this.dragController.hitsDialog( screenX, screenY ) && this.dragController.onPress( screenX, screenY ) )
                {
                    return handled;
                }

                com.meldelix.wfframework.ServiceLocator.getSettingsModel();
                this.getContext();
                LetterTile augment = null;
                LetterTile hit = null;
                TileRack.getSlotCount();

                // Hit test over the seven slots. In the rack, tiles in state 0 are tested at the
                // screen point. Outside the rack, tiles in state 2 are tested at the board point,
                // and tiles in state 5 at the screen point, or near either point. An exact
                // containsPoint hit ends the scan.
                for ( int i = 0; i < 7; ++i )
                {
                    LetterTile possibleHit = this.tileRack.getTile( i );
                    if ( possibleHit != null )
                    {
                        if ( inRack )
                        {
                            if ( possibleHit.getState() == 0 )
                            {
                                if ( possibleHit.containsPoint( screenX, screenY ) )
                                {
                                    hit = possibleHit;
                                    break;
                                }

                                if ( possibleHit.isNear( screenX, screenY ) )
                                {
                                    augment = possibleHit;
                                }
                            }
                        }
                        else if ( possibleHit.getState() == 2 )
                        {
                            if ( possibleHit.containsPoint( target.x, target.y ) )
                            {
                                hit = possibleHit;
                                break;
                            }

                            if ( possibleHit.isNear( target.x, target.y ) )
                            {
                                augment = possibleHit;
                            }
                        }
                        else if ( possibleHit.getState() == 5 )
                        {
                            if ( possibleHit.containsPoint( screenX, screenY ) )
                            {
                                hit = possibleHit;
                                break;
                            }

                            if ( possibleHit.isNear( screenX, screenY ) || possibleHit.isNear( target.x, target.y ) )
                            {
                                augment = possibleHit;
                            }
                        }
                    }
                }

                // Without an exact hit the near tile is used. Later near tiles overwrite earlier
                // ones, so the highest slot index near the touch wins; touches near slots 2 and 3
                // with no direct hit pick slot 3.
                if ( hit == null )
                {
                    hit = augment;
                }

                if ( hit != null )
                {
                    LetterTile tile = hit;
                    if ( inRack )
                    {
                        // Rack pickup: plays the pickup sound, stops the tile's rack animation,
                        // notifies the listener, starts the drag from the touch point and switches
                        // the drag perf timer on.
                        if ( tile.getState() == 0 )
                        {
                            this.pickUpTile( tile );
                            PointF gameCoordPixels = new PointF( event.getRawX(), event.getRawY() );
                            this.gameCallbacks.onDragStart();
                            tile.startDrag( screenX, screenY );
                            PerfController storage = ServiceLocator.getStorage();
                            storage.setActive( PerfTimerIds.dragLetterTimer, true );
                            return handled;
                        }
                    }
                    else
                    {
                        // Picking a tile back off the board works like a rack pickup, but also
                        // resets the dynamic score badge and stops the tile animator.
                        if ( tile.getState() == 2 )
                        {
                            this.pickUpTile( tile );
                            PointF gameCoordPixels = new PointF( event.getRawX(), event.getRawY() );
                            this.gameCallbacks.onDragStart();
                            tile.startDrag( screenX, screenY );
                            this.resetDynamicScore();
                            this.stopHighlights();
                            PerfController storage = ServiceLocator.getStorage();
                            storage.setActive( PerfTimerIds.dragLetterTimer, true );
                            return handled;
                        }

                        // A state 5 tile is removed from the swap dialog by id and dragged from
                        // the touch point.
                        if ( tile.getState() == 5 )
                        {
                            ServiceLocator.getLedger().playSound( 1008 );
                            this.dragController.removeTile( tile.getTileId() );
                            tile.startDrag( screenX, screenY );
                            return handled;
                        }
                    }
                }
            }
            else if ( action == MotionEvent.ACTION_MOVE && event.getPointerCount() > 1 )
            {
                if ( this.pinchActive )
                {
                    float fDistance = pinchDistance( event );
                    // The threshold is 10% of the view width, e.g. 48 pixels at 480. Spreading
                    // past start + 48 while zoomed out, or closing below start − 48 while zoomed
                    // in, toggles zoom through handleDoubleTap at the first pointer's position.
                    float fThreshold = (float)this.viewWidth * 0.1f;
                    boolean bZoomed = false;
                    if ( fDistance > this.pinchStartDistance + fThreshold && !this.zoomedIn )
                    {
                        bZoomed = true;
                    }
                    else if ( fDistance < this.pinchStartDistance - fThreshold && this.zoomedIn )
                    {
                        bZoomed = true;
                    }

                    // Blocked while a zoom runs and for 0.625 after a pinch zoom, so one
                    // continuous pinch cannot toggle the zoom on every move.
                    if ( !this.isAnimating() && !( this.pinchCooldown > 0.0f ) && bZoomed )
                    {
                        this.handleDoubleTap( event );
                        this.pinchCooldown = 0.625f;
                    }
                }
                else
                {
                    this.pinchStartDistance = pinchDistance( event );
                    this.pinchActive = true;
                }

                return handled;
            }

            // Everything not returned above, including single-finger moves, goes to the detector,
            // whose result becomes the return value.
            handled = this.gestureDetector.onTouchEvent( event );
        }

        return handled;
    }

    /**
     * Lays out on the first size report and again whenever the size differs from the last layout,
     * but only once a current user exists. Until then, repeated calls keep trying.
     */
    @Override
    public void surfaceChanged( SurfaceHolder holder, int format, int width, int height )
    {
        // && binds tighter than ||, so the test reads (width known and changed) or (height known
        // and changed). The first call, with both values at -1, never clears surfaceReady.
        if ( this.lastWidth != -1 && this.lastWidth != width || this.lastHeight != -1 && this.lastHeight != height )
        {
            this.surfaceReady = false;
        }

        if ( !this.surfaceReady && com.meldelix.wfframework.ServiceLocator.getSessionModel().getCurrentUser() != null )
        {
            // Tablets defer the layout through post, so relayout runs later from the view's
            // message queue rather than inside this callback; phones lay out at once.
            if ( com.meldelix.wfframework.ServiceLocator.isTablet() )
            {
                this.post( new ResizeRunnable( this, width, height ) );
            }
            else
            {
                this.relayout( width, height );
            }
        }
    }

    /**
     * Each new surface gets a new RenderThread bound to its holder. A leftover thread is only told
     * to stop, not joined, before it is replaced.
     */
    @Override
    public void surfaceCreated( SurfaceHolder holder )
    {
        if ( this.renderThread != null )
        {
            this.renderThread.setRunning( false );
            this.renderThread = null;
        }

        this.renderThread = new RenderThread( this, holder );
        this.renderThread.setRunning( true );
        this.renderThread.start();
    }

    /**
     * Blocks until the render thread has exited, retrying the join after each interrupt. The field
     * keeps the reference, so ReleaseThread and releaseBoard can still reach the thread and its
     * holder.
     */
    @Override
    public void surfaceDestroyed( SurfaceHolder holder )
    {
        boolean retry = true;
        if ( this.renderThread != null )
        {
            this.renderThread.setRunning( false );

            while ( retry )
            {
                try
                {
                    this.renderThread.join();
                    retry = false;
                }
                catch ( InterruptedException ex )
                {
                }
            }
        }
    }

    /**
     * True only during an animated zoom; fling motion does not count.
     */
    private boolean isAnimating()
    {
        return this.zoomingIn || this.zoomingOut;
    }

    /**
     * Begins an animated zoom-in centred on a board point, cancelling any fling first. It does
     * nothing while a zoom runs, while nookLayoutFlag is set, or when already zoomed in.
     */
    private void startZoom( Point touchPoint )
    {
        if ( !this.isAnimating() && !this.nookLayoutFlag )
        {
            if ( !this.zoomedIn )
            {
                this.velocityY = 0.0f;
                this.velocityX = 0.0f;
                // The scale starts from the fitted value, and the centring shift slides from
                // boardOffsetY to 0 over the zoom.
                this.scale = this.zoomedOutScale;
                this.zoomStartScale = this.zoomedOutScale;
                this.zoomEndScale = 1.0f;
                this.zoomProgress = 0.0f;
                this.panStartX = (float)this.boardOffsetY;
                this.panEndX = 0.0f;
                this.zoomFromX = (float)this.panX;
                this.zoomFromY = (float)this.panY;
                // clampPan computes the clamped target: the pan jumps there, is read back into
                // zoomToX and zoomToY, and animate then interpolates from the saved start.
                // Example: board point (600, 500) in a 480×800 view aims the pan at (360, 100)
                // before clamping.
                this.clampPan( (float)touchPoint.x - (float)this.viewWidth / 2.0f, (float)touchPoint.y - (float)this.viewHeight / 2.0f );
                this.zoomToX = (float)this.panX;
                this.zoomToY = (float)this.panY;
                // Set last: the render thread animates as soon as it sees the flag, and would move
                // the pan before the target above was read from it.
                this.zoomingIn = true;
                this.zoomingOut = false;
            }
        }
    }

    /**
     * Immediate zoom-out without animation; ignored while a zoom runs or when already zoomed out.
     */
    public final void zoomOut()
    {
        this.zoomTo( false, false );
    }

    /**
     * Zooms out, animated when force is true and instantly otherwise. now overrides both guards,
     * so the method also runs mid-zoom or when already zoomed out; relayout uses zoomTo(false,
     * true) to snap out unconditionally.
     */
    public final void zoomTo( boolean force, boolean now )
    {
        if ( ( !this.isAnimating() || now ) && ( this.zoomedIn || now ) )
        {
            // Animated: the scale goes from 1 to zoomedOutScale and the pan from its current value
            // to the minimum, while the centring shift grows from 0 to boardOffsetY. animate
            // clears zoomedIn when the zoom ends.
            if ( force )
            {
                this.zoomingOut = true;
                this.zoomingIn = false;
                this.velocityY = 0.0f;
                this.velocityX = 0.0f;
                this.panStartX = 0.0f;
                this.panEndX = (float)this.boardOffsetY;
                this.zoomFromX = (float)this.panX;
                this.zoomFromY = (float)this.panY;
                this.zoomToX = (float)this.minPanX;
                this.zoomToY = (float)this.minPanY;
                this.zoomStartScale = 1.0f;
                this.scale = 1.0f;
                this.zoomEndScale = this.zoomedOutScale;
                this.zoomProgress = 0.0f;
            }
            else
            {
                // Instant: sets the zoomed-out pan, shift and scale directly, cancels any fling
                // and clears zoomedIn.
                this.clampPan( (float)this.minPanX, (float)this.minPanY );
                this.zoomPanX = this.boardOffsetY;
                this.velocityY = 0.0f;
                this.velocityX = 0.0f;
                this.scale = this.zoomedOutScale;
                this.zoomedIn = false;
            }
        }
    }

    /**
     * Toggles zoom for double taps and pinches. Points below the top of the rack are ignored, and
     * so are all taps on tablets while the swap dialog is open. Zoomed out, it zooms in around the
     * tapped board point; zoomed in, it starts the animated zoom-out.
     */
    void handleDoubleTap( MotionEvent e )
    {
        if ( this.tileRack != null )
        {
            if ( !com.meldelix.wfframework.ServiceLocator.isTablet() || !this.dragController.isShown() )
            {
                if ( !( e.getY() > (float)this.tileRack.getRackY() ) )
                {
                    if ( !this.zoomedIn )
                    {
                        Point boardCoords = this.toBoardCoords( (int)e.getX(), (int)e.getY() );
                        this.startZoom( boardCoords );
                    }
                    else
                    {
                        this.zoomTo( true, false );
                    }
                }
            }
        }
    }

    public final boolean isRackDragging()
    {
        return this.tileRack == null ? false : this.tileRack.hasDraggingTile();
    }

    /**
     * Reorders the on-screen rack to match the model rack. Every model tile is resolved before
     * anything changes, and if any has no matching LetterTile the method returns with the rack
     * untouched. Nulls are skipped on reinsertion, so tiles are packed from slot 0: model [A,
     * null, B] becomes slot 0 = A and slot 1 = B. Each tile is also removed from the swap dialog,
     * and a sound plays.
     */
    public final void applyPlacements( com.meldelix.words_intl.board.TileRack rack )
    {
        if ( this.tileRack != null )
        {
            List<LetterTile> tileObjects = new ArrayList<>();
            int slotsNeeded = rack.getCapacity();

            for ( int i = 0; i < slotsNeeded; ++i )
            {
                Tile tile = rack.getTileAt( i );
                if ( tile == null )
                {
                    tileObjects.add( null );
                }
                else
                {
                    LetterTile letterTile = this.tileRack.findTileById( tile.getValue() );
                    if ( letterTile == null )
                    {
                        return;
                    }

                    tileObjects.add( letterTile );
                }
            }

            this.tileRack.clearTiles();
            int toIndex = 0;

            for ( LetterTile tile : tileObjects )
            {
                if ( tile != null )
                {
                    this.dragController.removeTile( tile.getTileId() );
                    this.tileRack.insertTile( tile, toIndex );
                    ++toIndex;
                }
            }

            ServiceLocator.getLedger().playSound( 1007 );
        }
    }

    public final void resetRack()
    {
        if ( this.tileRack != null )
        {
            this.tileRack.jiggleTiles();
        }
    }

    public final void clearRackTiles()
    {
        if ( this.tileRack != null )
        {
            this.tileRack.clearTiles();
        }
    }

    /**
     * Fills the rack from the model with new LetterTile objects and returns how many start a
     * settle animation. A tile whose id appears in placements is put on the board at that
     * placement's cell, in state 2 and with its blank letter. The other tiles go to the rack, and
     * they are animated only when placements is empty.
     */
    public final int countMatchedTiles( com.meldelix.words_intl.board.TileRack rack, List<PlacedTile> placements )
    {
        int animatedCount;
        if ( this.tileRack != null && rack != null )
        {
            List<LetterTile> tiles = new ArrayList<>();
            for ( Tile match : rack.getTiles() )
            {
                tiles.add( new LetterTile( this.tileFactory, match.getValue(), match.getPoints() ) );
            }

            animatedCount = 0;
            for ( LetterTile tile : tiles )
            {
                PlacedTile pt = null;

                for ( PlacedTile up : placements )
                {
                    if ( up.getValue() == tile.getTileId() )
                    {
                        pt = up;
                        break;
                    }
                }

                if ( pt == null )
                {
                    this.tileRack.setAnimated( false );
                    this.tileRack.addTile( tile );
                    this.tileRack.setAnimated( true );
                    if ( placements.size() == 0 )
                    {
                        ServiceLocator.getStorage().setActive( PerfTimerIds.tileRackTimer, true );
                        tile.setAnimationListener( this );
                        // Settles are staggered 0.1 apart after a 0.75 lead, e.g. 0.75, 0.85 and
                        // 0.95 for the first three. The last argument is true only for the first
                        // animated tile.
                        tile.settle( (float)( (double)animatedCount * 0.1D + 0.75D ), true, animatedCount == 0 );
                        ++animatedCount;
                    }
                }
                else
                {
                    this.tileRack.setAnimated( false );
                    this.tileRack.addTile( tile );
                    // The board index is built as column × 15 + row and then passed to
                    // indexToPoint.
                    Point point = this.boardView.indexToPoint( pt.getColumn() * 15 + pt.getRow(), false );
                    tile.resetTo( point.x, point.y );
                    tile.setState( 2 );
                    tile.setLabel( pt.getBlankLetter() );
                    this.tileRack.setAnimated( true );
                }
            }

            // The base View stays disabled while any tile settles, so touches are ignored until
            // onAnimationEnd re-enables it; with nothing animating it is enabled at once.
            if ( animatedCount == 0 )
            {
                super.setEnabled( true );
            }
            else
            {
                super.setEnabled( false );
            }
        }
        else
        {
            animatedCount = 0;
        }

        return animatedCount;
    }

    /**
     * Called as a settling tile finishes. Re-enabling is posted to the view's queue through
     * EnableRunnable, and only when isRackFilled reports that the rack is no longer animating.
     */
    @Override
    public void onAnimationEnd( Animation animation )
    {
        if ( !this.isRackFilled() )
        {
            this.post( new EnableRunnable( this ) );
        }
    }

    @Override
    public void onAnimationRepeat( Animation animation )
    {
    }

    @Override
    public void onAnimationStart( Animation animation )
    {
    }

    /**
     * Reports whether the on-screen rack is animating; false before setupBoard or after release.
     */
    public final boolean isRackFilled()
    {
        return this.tileRack == null ? false : this.tileRack.animating();
    }

    /**
     * Refreshes the rack from the model, reusing existing LetterTile objects by id and creating
     * the missing ones. Only new tiles play a settle animation, staggered 0.1 apart after 0.75.
     * Unlike applyPlacements, empty model slots keep their positions, because toIndex advances for
     * nulls too.
     */
    public final void setRackTiles( com.meldelix.words_intl.board.TileRack rack )
    {
        if ( this.tileRack != null )
        {
            List<LetterTile> tileObjects = new ArrayList<>();
            List<Boolean> newFlags = new ArrayList<>();

            for ( Tile rackTile : rack.getTiles() )
            {
                if ( rackTile == null )
                {
                    tileObjects.add( null );
                    newFlags.add( Boolean.valueOf( false ) );
                    continue;
                }

                LetterTile letterTile = this.tileRack.findTileById( rackTile.getValue() );
                if ( letterTile == null )
                {
                    letterTile = new LetterTile( this.tileFactory, rackTile.getValue(), rackTile.getPoints() );
                    newFlags.add( Boolean.valueOf( true ) );
                }
                else
                {
                    newFlags.add( Boolean.valueOf( false ) );
                }

                tileObjects.add( letterTile );
            }

            this.tileRack.clearTiles();
            int animatedCount = 0;
            int toIndex = 0;

            for ( LetterTile tile : tileObjects )
            {
                if ( tile != null )
                {
                    // newFlags holds one entry per model slot, nulls included, so indexing it by
                    // toIndex lines it up with tileObjects. For model [A, null, C] with C new, A
                    // goes to slot 0, slot 1 stays empty, and C is inserted at slot 2 and
                    // animated.
                    boolean isNew = newFlags.get( toIndex ).booleanValue();
                    if ( !isNew )
                    {
                        this.tileRack.insertTile( tile, toIndex );
                    }
                    else
                    {
                        this.tileRack.setAnimated( false );
                        this.tileRack.insertTile( tile, toIndex );
                        this.tileRack.setAnimated( true );
                        ServiceLocator.getStorage().setActive( PerfTimerIds.tileRackTimer, true );
                        tile.setAnimationListener( this );
                        tile.settle( (float)( (double)animatedCount * 0.1D + 0.75D ), false, true );
                        ++animatedCount;
                    }
                }

                ++toIndex;
            }

            if ( animatedCount == 0 )
            {
                super.setEnabled( true );
            }
            else
            {
                super.setEnabled( false );
            }
        }
    }

    /**
     * Adds a board sprite for every square holding a tile, at the point for its row and column.
     * The sprite is highlighted when its id is in the highlight move, and labelled with the
     * square's letter when the tile is blank. The method then optionally animates a zoom-out. It
     * either plays the word trail with the score badge and a sound, or shows only the badge, both
     * at the word's last placed tile.
     */
    public final void updateBoard( Board board, com.meldelix.words_intl.board.Move highlights, Word word, int score,
            boolean showWordEffect, boolean showScore, boolean shouldZoomOut )
    {
        if ( this.tileRack != null && board != null )
        {
            for ( Square square : board.getSquares() )
            {
                if ( square.hasTile() )
                {
                    int index = BoardRenderer.cellToIndex( new Point2( square.getRow(), square.getColumn() ) );
                    Point point = this.boardView.indexToPoint( index, false );
                    boolean highlighted;
                    if ( highlights != null && highlights.containsTileId( square.getTile().getValue() ) )
                    {
                        highlighted = true;
                    }
                    else
                    {
                        highlighted = false;
                    }

                    if ( square.getTile().isBlank() )
                    {
                        this.boardView.addSprite( this.tileFactory, square.getTile().getValue(), square.getTile().getPoints(), square.getLetter(), point.x, point.y, highlighted );
                        continue;
                    }

                    this.boardView.addSprite( this.tileFactory, square.getTile().getValue(), square.getTile().getPoints(), null, point.x, point.y, highlighted );
                }
            }

            if ( this.zoomedIn && shouldZoomOut )
            {
                this.zoomTo( true, false );
            }

            if ( showWordEffect && word != null )
            {
                if ( this.tileRack != null )
                {
                    // The trail runs from the first to the last placed tile of the word, with each
                    // cell converted to a board point.
                    WordTile firstTile = (WordTile) word.getPlacedTiles().get( 0 );
                    WordTile lastTile = getLastTile( word );
                    Point start = this.boardView.cellToPoint( new Point2( firstTile.getRow(), firstTile.getColumn() ) );
                    Point end = this.boardView.cellToPoint( new Point2( lastTile.getRow(), lastTile.getColumn() ) );
                    this.trailLayer.start( start.x, start.y, end.x, end.y );
                    this.normalScoreView.setScore( lastTile.getRow(), lastTile.getColumn(), score );
                    this.normalScoreView.setMode( 1, 0.333f );
                    ServiceLocator.getLedger().playSound( 1010 );
                }
            }
            else if ( showScore && word != null )
            {
                WordTile lastTile = getLastTile( word );
                int row = lastTile.getRow();
                int column = lastTile.getColumn();
                this.normalScoreView.setScore( row, column, score );
                this.normalScoreView.setMode( 2, 0.5f );
            }
        }
    }

    /**
     * Last placed tile of the word, taken at index count − 1; null only for a null word.
     */
    private static WordTile getLastTile( Word word )
    {
        return word == null ? null : (WordTile) word.getPlacedTiles().get( word.getPlacedTileCount() - 1 );
    }

    public final void setTileLetter( int tileId, String letter )
    {
        if ( this.tileRack != null )
        {
            LetterTile tile = this.tileRack.findTileById( tileId );
            tile.setLabel( letter );
        }
    }

    /**
     * Returns to the rack the first tile, in rack order, that is in state 2, reports isAvailable
     * and gets no bitmap from createShadowBitmap. The do-while skips every tile failing any test
     * and exits quietly when the list runs out.
     */
    public final void autoSelectTile()
    {
        if ( this.tileRack != null )
        {
            Iterator i = this.tileRack.asList().iterator();

            AnimatedTile blank;
            do
            {
                if ( !i.hasNext() )
                {
                    return;
                }

                blank = (LetterTile) i.next();
            }
            while ( blank == null || blank.getState() != 2 || !blank.isAvailable() || blank.createShadowBitmap() != null );

            int tileId = blank.getTileId();
            if ( this.tileRack != null )
            {
                this.tileRack.returnTileToRack( tileId );
            }
        }
    }

    /**
     * Shows the live score at the last placed tile of the word; a null word shows nothing.
     */
    public final void showDynamicScore( Word word, int score )
    {
        if ( this.dynamicScoreView != null )
        {
            WordTile lastTile = getLastTile( word );
            if ( lastTile != null )
            {
                this.dynamicScoreView.setScore( lastTile.getRow(), lastTile.getColumn(), score );
                this.dynamicScoreView.setMode( 1, 0.333f );
            }
        }
    }

    /**
     * Starts a pan toward the tile animator's position by loading its distance from the view
     * centre into the fling velocities, which animate then decays. The centre is raised by the
     * rack height. With pan (0, 0) in a 480×800 view and a 100-pixel rack the centre is (240,
     * 300), so a target at (400, 300) sets velocityX to 160.
     */
    public final void centerView( boolean centerX, boolean centerY )
    {
        if ( this.zoomedIn && !this.isAnimating() && ( centerX || centerY ) )
        {
            Point highlightPos = this.highlightOverlay.getPosition();
            if ( this.zoomedIn )
            {
                Point center = new Point( this.panX + this.viewWidth / 2, this.panY + this.viewHeight / 2 - this.tileRack.getRackHeight() );
                int deltaX = highlightPos.x - center.x;
                int deltaY = highlightPos.y - center.y;
                highlightPos.offset( -this.panX, -this.panY );
                if ( centerX )
                {
                    this.velocityX = (float)deltaX;
                }

                if ( centerY )
                {
                    this.velocityY = (float)deltaY;
                }
            }
        }
    }

    /**
     * Zeroes and resets the live score badge, then requests frames so the change is drawn.
     */
    public final void resetDynamicScore()
    {
        if ( this.dynamicScoreView != null )
        {
            this.dynamicScoreView.setScore( 0, 0, 0 );
            this.dynamicScoreView.reset();
        }

        this.frameCounter = 5;
    }

    public final void stopHighlights()
    {
        if ( this.highlightOverlay != null )
        {
            this.highlightOverlay.reset();
        }

        this.frameCounter = 5;
    }

    public final void stopEffects()
    {
        if ( this.effectsLayer != null )
        {
            this.effectsLayer.reset();
        }

        this.frameCounter = 5;
    }

    /**
     * Works on a copy of placements. Each placement whose board square already holds a tile has
     * its matching rack tile, if any, passed to returnTile.
     */
    public final void highlightTiles( Board board, List<PlacedTile> placements )
    {
        if ( this.tileRack != null )
        {
            placements = new ArrayList<>( placements );
            Iterator<PlacedTile> i = placements.iterator();

            while ( i.hasNext() )
            {
                PlacedTile pt = i.next();
                Square square = board.getSquare( pt.getRow(), pt.getColumn() );
                if ( square.hasTile() )
                {
                    LetterTile lt = this.tileRack.findTileById( pt.getValue() );
                    if ( lt != null )
                    {
                        this.returnTile( lt );
                    }
                }
            }
        }
    }

    // Snaps the tile to the nearest free cell (or the cell it already occupies).
    private boolean snapTileToCell( Point to, AnimatedTile tile )
    {
        if ( this.tileRack == null )
        {
            return false;
        }
        else
        {
            // Candidates are the open cells, plus cells already holding this tile. Cell pitch is
            // getTileSize().
            List<Point> offsets = new ArrayList<>();

            for ( int y = 0; y < 15; ++y )
            {
                for ( int i = 0; i < 15; ++i )
                {
                    // A cell qualifies if the listener reports it open, or if this tile already
                    // occupies it, so re-dropping a tile can land it on its own cell.
                    boolean cellMatch = this.gameCallbacks.isCellOpen( i, y );
                    if ( !cellMatch )
                    {
                        int tileId = tile.getTileId();
                        int occupyingId = this.gameCallbacks.getTileIdAt( i, y );
                        if ( tileId == occupyingId )
                        {
                            cellMatch = true;
                        }
                    }

                    if ( cellMatch )
                    {
                        // Cell centres lie on a getTileSize() grid. With size 32, cell (2, 3) has
                        // centre (80, 112), and a drop at (90, 100) stores the offset (10, −12).
                        int cellCenterX = this.getTileSize() * i + ( this.getTileSize() >> 1 );
                        int cellCenterY = this.getTileSize() * y + ( this.getTileSize() >> 1 );
                        offsets.add( new Point( to.x - cellCenterX, to.y - cellCenterY ) );
                    }
                }
            }

            int bestDistance = -1;
            Point nearest = null;

            for ( Point point : offsets )
            {
                int distance = Math.abs( point.x ) + Math.abs( point.y );
                // Manhattan distance, |10| + |−12| = 22 in that example. The strict < keeps the
                // first of equal distances, and the scan goes row by row, so ties go to the lower
                // row, then the lower column.
                if ( bestDistance == -1 || distance < bestDistance )
                {
                    nearest = point;
                    bestDistance = distance;
                }
            }

            if ( nearest == null )
            {
                return false;
            }
            else
            {
                // Subtracting the offset gives the chosen cell centre. pointToCell and cellToPoint
                // then convert it to the board renderer's own cell position, which is where the
                // tile moves.
                Point snapPoint = new Point( to.x - nearest.x, to.y - nearest.y );
                Point2 cell = this.boardView.pointToCell( snapPoint.x, snapPoint.y );
                Point snapped = this.boardView.cellToPoint( cell );
                tile.startMove( (float)snapped.x, (float)snapped.y );
                // On phones a drop also zooms in around the snap point; startZoom does nothing
                // when already zoomed in.
                if ( !com.meldelix.wfframework.ServiceLocator.isTablet() )
                {
                    this.startZoom( snapPoint );
                }

                this.gameCallbacks.onTilePlaced( tile.getTileId(), cell.x, cell.y );
                return true;
            }
        }
    }

    /**
     * Moves a dragged tile into the rack slot under or nearest the point. It acts only when the
     * point is below the rack's top edge, or always on tablets outside the wide layout. The
     * listener hears onTileMoved only when the slot held a different tile.
     */
    private void moveTileToRack( Point point, LetterTile tile )
    {
        if ( this.tileRack != null )
        {
            if ( point.y > this.tileRack.getRackY() || com.meldelix.wfframework.ServiceLocator.isTablet() && !this.gameCallbacks.isWideLayout() )
            {
                int slot = this.tileRack.getSlotAt( point );
                if ( slot < 0 )
                {
                    slot = this.tileRack.getSlotNear( point );
                }

                if ( slot >= 0 )
                {
                    if ( this.tileRack.getTile( slot ) != tile )
                    {
                        this.tileRack.setTileAt( tile, slot );
                        this.gameCallbacks.onTileMoved( tile.getTileId(), slot );
                    }
                }
            }
        }
    }

    /**
     * Hands the tile to removeTile. Only a real slot index, not -1, is reported to the listener as
     * the tile's new position.
     */
    private void returnTile( LetterTile tile )
    {
        if ( this.tileRack != null )
        {
            int index = this.tileRack.removeTile( tile );
            if ( index != -1 )
            {
                this.gameCallbacks.onTileMoved( tile.getTileId(), index );
            }
        }
    }

    /**
     * Puts the tile in the given slot and reports it to the listener, even when the slot is
     * unchanged.
     */
    private void placeTileInRack( LetterTile tile, int index )
    {
        if ( this.tileRack != null )
        {
            this.tileRack.setTileAt( tile, index );
            this.gameCallbacks.onTileMoved( tile.getTileId(), index );
        }
    }

    /**
     * Plays the pickup sound, stops the tile's rack animation and notifies onTileReturned.
     */
    private void pickUpTile( LetterTile tile )
    {
        if ( this.tileRack != null )
        {
            ServiceLocator.getLedger().playSound( 1008 );
            this.tileRack.stopTileAnimation( tile.getTileId() );
            tile.getTileId();
            this.gameCallbacks.onTileReturned();
        }
    }

    /**
     * Sets the pan, truncating toward zero, and clamps each axis to its limits. Hitting a limit
     * zeroes that axis's velocity, which is how flings end at the board edges. For example, x =
     * 530.7 with maxPanX 500 gives panX 500 and velocityX 0.
     */
    private void clampPan( float x, float y )
    {
        this.panX = (int)x;
        this.panY = (int)y;
        if ( this.panX < this.minPanX )
        {
            this.panX = this.minPanX;
            this.velocityX = 0.0f;
        }
        else if ( this.panX > this.maxPanX )
        {
            this.panX = this.maxPanX;
            this.velocityX = 0.0f;
        }

        if ( this.panY < this.minPanY )
        {
            this.panY = this.minPanY;
            this.velocityY = 0.0f;
        }
        else if ( this.panY > this.maxPanY )
        {
            this.panY = this.maxPanY;
            this.velocityY = 0.0f;
        }
    }

    /**
     * Straight-line distance between pointers 0 and 1; it is only called while more than one
     * pointer is down.
     */
    private static float pinchDistance( MotionEvent event )
    {
        float dx = event.getX( 0 ) - event.getX( 1 );
        float dy = event.getY( 0 ) - event.getY( 1 );
        return (float)Math.sqrt( (double)( dx * dx + dy * dy ) );
    }

    /**
     * Loads a themed tile bitmap by the scheme's key, and decodes the packaged resource with the
     * given options when the lookup returns null.
     */
    public static Bitmap loadTileBitmap( Context context, int resourceId, BitmapFactory.Options options, ThemeBoard scheme )
    {
        String key = scheme.resolveKey( context, resourceId );
        Bitmap bitmap = ServiceLocator.getTracker().loadBitmap( key );
        return bitmap == null ? BitmapFactory.decodeResource( context.getResources(), resourceId, options ) : bitmap;
    }

    /**
     * Stops the draw loop after its current frame; surfaceCreated starts a new one.
     */
    public final void pauseRendering()
    {
        if ( this.renderThread != null )
        {
            this.renderThread.setRunning( false );
        }
    }

    public final void requestRedraw()
    {
        this.frameCounter = 5;
    }

    public final void beginSwapAnimation()
    {
        if ( this.dragController != null )
        {
            this.dragController.beginAnimation( true );
        }
    }

    public final boolean isDragActive()
    {
        return this.dragController != null ? this.dragController.hasSelectedTile() : false;
    }

    public final boolean isOverlayShown()
    {
        return this.dragController != null ? this.dragController.isShown() : false;
    }

    public final TileRack getRack()
    {
        return this.tileRack;
    }

    /**
     * Makes the next surfaceChanged run relayout even when the size has not changed.
     */
    public final void forceRelayout()
    {
        this.surfaceReady = false;
    }

    /**
     * Lays out for a new surface size, handling large tablet height changes before rebuilding the
     * components through setupBoard, then redraws.
     */
    final void relayout( int width, int height )
    {
        // For the store variant compared here, a tablet relayout at an unchanged height, with
        // nookLayoutFlag clear, tells the listener and snaps the zoom out.
        if ( StoreConfig.defaultStore == StoreVariant.NookShop && com.meldelix.wfframework.ServiceLocator.isTablet() && this.lastHeight == height && !this.nookLayoutFlag )
        {
            this.gameCallbacks.onNookLayout();
            this.zoomTo( false, true );
        }

        if ( com.meldelix.wfframework.ServiceLocator.isTablet() )
        {
            // A height drop of more than 200 snaps to zoomed out and sets nookLayoutFlag, which
            // setEnabled, startZoom and setupBoard consult; any growth or equal height clears it.
            // So 1200 → 900 sets the flag and 900 → 1200 clears it. On the first call lastHeight
            // is -1, so the difference is negative and the flag is cleared.
            if ( this.lastHeight - height > 200 )
            {
                this.zoomTo( false, true );
                this.nookLayoutFlag = true;
            }
            else if ( this.lastHeight - height <= 0 )
            {
                this.nookLayoutFlag = false;
            }
            // Heights from sizes whose width is less than 200 above the height are saved as
            // lastStableHeight.
            if ( width - height < 200 )
            {
                WordsSurfaceView.lastStableHeight = height;
            }
        }

        // The very first tablet layout at a clearly wide size uses the saved height instead of the
        // reported one.
        if ( com.meldelix.wfframework.ServiceLocator.isTablet() && this.lastHeight == -1 && width - height > 200 )
        {
            this.setupBoard( width, lastStableHeight );
        }
        else
        {
            this.setupBoard( width, height );
        }
        // The listener is told and surfaceReady is set only after the components exist. The size
        // is remembered for the next surfaceChanged comparison.
        this.gameCallbacks.onRelayoutDone();
        this.surfaceReady = true;
        this.lastWidth = width;
        this.lastHeight = height;
        this.frameCounter = 5;
    }
}
