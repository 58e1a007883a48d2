/*
 * Draws a 15-by-15 board: each square's premium type picks a cached bitmap scaled to cellSize, and
 * placed tiles are kept as BonusTile sprites keyed by board index and drawn over the squares.
 * attachSurface must run first, since it reads sizes from the WordsSurfaceView, prefetches the
 * square bitmaps and creates the sprite map; drawBoard does nothing until then. release recycles
 * the bitmaps and sprites and lets a later attach run again. The remaining methods convert between
 * board indices, cells and pixel positions.
 */
package com.meldelix.words_intl.ui.game;

import com.meldelix.words_intl.theme.ThemeBoard;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.meldelix.words_intl.board.Board;
import com.meldelix.words_intl.board.LetterBag;
import com.meldelix.words_intl.board.Point2;
import com.meldelix.words_intl.board.SquareType;

import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Map;

public final class BoardRenderer {
	private boolean attached;
	private Context context;
	private Map<Integer, BonusTile> sprites;
	private int tileSize;
	private ThemeBoard bitmapLoader;
	private Bitmap cellBitmaps[];

	/**
	 * Decodes at the stored pixel size in RGB_565 without dithering or density scaling; the result
	 * is then scaled to cellSize.
	 */
	private static BitmapFactory.Options decodeOptions;

	private int cellSize;
 	private int boardWidth;
	private int boardHeight;

	private WordsSurfaceView surfaceView;

	private int surfaceWidth;
	private int surfaceHeight;
	private Paint paint;
	
	static {
		decodeOptions = new BitmapFactory.Options();
		decodeOptions.inDither = false;
		decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		decodeOptions.inScaled = false;
	}
	
	public BoardRenderer(Context context, ThemeBoard colorScheme) {
		paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		this.context = context;
		this.bitmapLoader = colorScheme;
	}
	
	public BoardRenderer attachSurface(WordsSurfaceView surfaceView) {
		// Repeated calls are ignored until release clears attached, so sizes are read once per
		// attachment.
		if (!attached) {
			this.surfaceView = surfaceView;
			surfaceWidth = surfaceView.getBoardWidth();
			surfaceHeight = surfaceView.getBoardHeight();
			cellSize = surfaceView.getTileSize();
			tileSize = surfaceView.getCellSize();
			boardWidth = cellSize * 15;
			boardHeight = cellSize * 15;

			// Indexed by SquareType ordinal; a slot left null by a failed load is retried from
			// drawBoard.
			cellBitmaps = new Bitmap[SquareType.count()];		
			// Prefetch these
			loadCellBitmap(SquareType.Normal);
			loadCellBitmap(SquareType.DoubleWord);
			loadCellBitmap(SquareType.TripleWord);
			loadCellBitmap(SquareType.DoubleLetter);
			loadCellBitmap(SquareType.TripleLetter);
			loadCellBitmap(SquareType.Center);

			sprites = new HashMap<Integer, BonusTile>(LetterBag.instance.size());
			attached = true;
		}
        return this;
	}

	private Bitmap loadCellBitmap(SquareType type) {
		Bitmap bitmap = null;
		try {
			// A theme loader, when present, supplies the bitmap; otherwise the resource is decoded
			// directly.
			bitmap = bitmapLoader != null ? WordsSurfaceView.loadTileBitmap(context, type.getResourceId(), decodeOptions, bitmapLoader) : BitmapFactory.decodeResource(context.getResources(), type.getResourceId(), decodeOptions);
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, cellSize, cellSize, true);
			cellBitmaps[type.ordinal()] = scaled;
			return scaled;
		} catch (OutOfMemoryError e) {
			if (bitmap != null) {
				bitmap.recycle();
			}
			bitmap = null;
		} finally {
			// The unscaled source is recycled unless it is the very object cached, which keeps the
			// cached bitmap alive if createScaledBitmap returned the source itself. After an
			// OutOfMemoryError the method returns null and the slot stays empty.
			if (bitmap != null && bitmap != cellBitmaps[type.ordinal()]) {
				bitmap.recycle();				
			}
		}
		return null;
	}

	public void release() {
		// Clearing attached first makes drawBoard return early.
		attached = false;
		if (cellBitmaps != null) {
	    	for (int i = 0; i < SquareType.count(); i++) {
	    		if (cellBitmaps[i] != null) {
	    			cellBitmaps[i].recycle();
	    			cellBitmaps[i] = null;
	    		}
	    	}
	    	cellBitmaps = null;
		}
		if (sprites != null) {
			for (BonusTile tile : sprites.values()) {
				tile.release();
			}
			sprites.clear();
			sprites = null;
		}
		surfaceView = null;
	}
	
	public void drawBoard(Canvas canvas) {		
		if (!attached) {
			return;
		}
		// Below scale 1 the whole board can be visible, so cell culling is skipped.
		boolean scaling = surfaceView.getScale() < 1.0f;
		int panX = surfaceView.getPanX();
		int panY = surfaceView.getPanY();
		boolean useFilter = !surfaceView.isZoomingIn() && !surfaceView.isZoomedIn();
		for (int y = 0; y < 15; y++) {
			for (int x = 0; x < 15; x++) {
				int drawY = y * cellSize;
				int drawX = x * cellSize;
				// A cell is skipped when it lies more than one cell outside the viewport; with
				// panX 0, width 320 and cellSize 40, columns 0 to 9 are drawn and column 10 at 400
				// is skipped.
				boolean clipped = drawX < panX - cellSize || drawX > panX + surfaceWidth + cellSize 
						|| drawY < panY - cellSize || drawY > panY + surfaceHeight + cellSize;
				if (!scaling && clipped) {
					continue;
				}
	            SquareType squareType = Board.INSTANCE.getSquare(x, y).getPremium();
	            Bitmap bitmap = cellBitmaps[squareType.ordinal()];
	            if (bitmap == null) {
	            	bitmap = loadCellBitmap(squareType);
	            }
				if (bitmap != null) {
					// The filtering paint is used only when neither zooming in nor zoomed in.
					if (useFilter) {
						canvas.drawBitmap(bitmap, drawX, drawY, paint);
					} else {
						canvas.drawBitmap(bitmap, drawX, drawY, null);
					}
				}
			}
		}
		// Draw the tiles placed on the board
		scaling = surfaceView.getScale() < 1.0f;
		panX = surfaceView.getPanX();
		panY = surfaceView.getPanY();
		int numSprites = sprites.size();
		for (BonusTile tile : sprites.values()) {
			// If the map has shrunk since it was counted, drawing stops for this frame.
			if (numSprites <= sprites.size()) {
				boolean clipped = tile.getX() < panX - cellSize || tile.getX() > panX + surfaceView.getBoardWidth() + cellSize
						|| tile.getY() < panY - cellSize || tile.getY() > panY + surfaceView.getBoardHeight() + cellSize;
				if (scaling || !clipped) {
					tile.draw(canvas);
				}
			} else {
				// Stop if sprites were removed while iterating
				return;
			}
		}
	}
	
	public boolean advanceSprites(final float dt) {
		boolean animating = false;
		// Every sprite advances even after one reports motion; the result is true if any is still
		// moving.
		try {
			for (BonusTile tile : sprites.values()) {
				animating |= tile.advance(dt);
			}
		} catch (ConcurrentModificationException e) {
			// Treat a concurrent change as still animating
			animating = true; 
		}
		return animating;
	}

	public void addSprite(TileRenderer tileRenderer, int index, int scaledTileSize, String text, int drawX, int drawY, boolean enabled) {
		sprites.put(index, new BonusTile(tileRenderer, index, scaledTileSize, text, drawX, drawY, enabled));
	}
	
	public int getBoardHeight() {
		return boardHeight;
	}

	public int getBoardWidth() {
		return boardWidth;
	}

	/**
	 * Index 17 gives column 2, row 1, so (80, 40) with a cell size of 40; alternateSize uses
	 * tileSize instead.
	 */
	public Point indexToPoint(int index, boolean alternateSize) {
		Point point = new Point();
		if (alternateSize) {
			point.x = index % 15 * tileSize;
			point.y = index / 15 * tileSize;
		} else {
			point.x = index % 15 * cellSize;
			point.y = index / 15 * cellSize;
			
		}
		return point;
	}

	public int pointToIndex(int x, int y) {
		// Integer division truncates toward zero, so with cellSize 40 an x from -39 to -1 still
		// maps to column 0; only -40 and below give -1.
		int cellX = x / cellSize;
		int cellY = y / cellSize;
		boolean inBounds = cellX >= 0 && cellX < 15 && cellY >= 0 && cellY < 15;
		return inBounds ? cellY * 15 + cellX : -1;
	}

	public static int cellToIndex(Point2 index) {
		return index.x + (index.y * 15);
	}

	public Point2 pointToCell(int x, int y) {
		// Uses the same truncating division as pointToIndex but with no range check, so cells can
		// fall outside 0 to 14.
		return new Point2(x / cellSize, y / cellSize);
	}
	
	public Point cellToPoint(Point2 point2) {
		Point point = new Point();
		point.x = point2.x * cellSize;
		point.y = point2.y * cellSize;
		return point;
	}
}
