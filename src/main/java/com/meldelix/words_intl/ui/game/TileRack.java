/*
 * Keeps a seven-slot rack of LetterTile references and works out where each slot sits on screen,
 * with separate tablet and phone geometry chosen by ServiceLocator.isTablet(). setup must run
 * first. It stores the view and context and computes the rack and slot rectangles through layout;
 * drawing, hit-testing and slot placement rely on those values. Adding, inserting and shifting
 * tiles rewrite the tiles array and move each affected tile to its slot point, either with an
 * animation or instantly, depending on the animated flag. Rack and footer bitmaps are decoded
 * lazily on first draw, and release drops the bitmap, the tiles and the view.
 */
package com.meldelix.words_intl.ui.game;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;

import com.meldelix.toybox.utils.FileUtils2;
import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.wfframework.ui.general.UiHelper;
import com.meldelix.words_intl.R;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class TileRack {

	private Context context;
	private WordsSurfaceView view;
	private Bitmap rackBitmap;
	private Rect rackRect, slotRect;
	private NinePatch footerPatch;

	/**
	 * Index is the slot position from left to right, and a null entry marks an empty slot. The
	 * length is fixed at 7, the same value getSlotCount returns.
	 */
	private LetterTile [] tiles = new LetterTile[7];
	/**
	 * rackPadding comes from view.getRackOffset and tileStartX from view.getRackMargin. rackY is
	 * the top edge of the rack in view coordinates, set by layout.
	 */
	private int tileStartX, rackPadding, rackHeight, rackWidth, rackY;
	/**
	 * initialized makes setup run only once. animated decides whether repositioned tiles glide to
	 * their slot or jump there.
	 */
	private boolean initialized = false, animated;

	private static final String logTag = TileRack.class.getName();

	public final TileRack setup(Context context, WordsSurfaceView view) {
		if(!this.initialized) {
			this.context = context;
			this.view = view;
			rackRect = new Rect();
			slotRect = new Rect();
			animated = true;
			// Empties every slot before layout, so a first setup leaves no tiles for layout to
			// reposition.
			clearTiles();	// initialize the tiles array

			rackPadding = view.getRackOffset();
			tileStartX = view.getRackMargin();

			// On tablets the scaled tile size is passed in, on phones the plain one; only the
			// tablet branch of layout uses it, for rackHeight.
			final int tileSize = ServiceLocator.isTablet() == true ? view.getScaledTileSize() : view.getTileSize();

			layout(context.getResources(), view.getBoardWidth(), view.getBoardHeight(), tileSize);

			initialized = true;
		}

		return this;
	}

	/**
	 * Recycles the rack bitmap, releases every tile still held, then drops the array and the view.
	 * footerPatch is left untouched. Of the methods that walk the array, only animating and
	 * returnTileToRack check it for null.
	 */
	public final void release() {
		if(rackBitmap != null) {
			rackBitmap.recycle();
			rackBitmap = null;
		}
		
		if(tiles != null) {
			for(int i = 0; i < tiles.length; i++) {
				if(tiles[i] != null) {
					tiles[i].release();
					tiles[i] = null;
				}
			}
			
			tiles = null;
		}
		
		view = null;
	}

	/**
	 * Draws only tiles in state 2. drawTiles skips that state, so calling this after drawTiles
	 * layers these tiles on top.
	 */
	public final void drawRaisedTiles(final Canvas canvas) {
		for (int i = 0; i < tiles.length; i++) {
			final LetterTile tile = tiles[i];
			if (tile != null && tile.getState() == 2) tile.draw(canvas);
		}
	}

	/**
	 * The footer nine-patch is decoded on the first call only. If decoding runs out of memory, the
	 * footer is skipped for this frame and decoding is tried again on the next call. It stretches
	 * across the board width, from rackY to the board height.
	 */
	public final void drawFooter(final Canvas c) {
		if(footerPatch == null) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inDither=false;
			opts.inPreferredConfig=Bitmap.Config.ARGB_8888;
			opts.inScaled=false;
			try {
				Bitmap bk = BitmapFactory.decodeResource(context.getResources(), R.drawable.wwf_general_tablet_footer_bg, opts);
				final byte[] chunk = bk.getNinePatchChunk();
				footerPatch = new NinePatch(bk, chunk, null);
			} catch (OutOfMemoryError e) {}
		}
		if(footerPatch != null) {
			footerPatch.draw(c, new Rect(0, rackY, view.getBoardWidth(), view.getBoardHeight()));
		}

	}

	/**
	 * Decodes the rack image once and scales it to the rackWidth by rackHeight computed in layout.
	 * Tablets keep an alpha channel (ARGB_8888), phones use 16-bit RGB_565. If decoding or scaling
	 * runs out of memory, nothing is drawn and the work is retried on the next call.
	 */
	public final void drawRack(final Canvas canvas) {

		if(rackBitmap == null) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inDither=false;
			if(ServiceLocator.isTablet() == true) {
				opts.inPreferredConfig=Bitmap.Config.ARGB_8888;
			} else {
				opts.inPreferredConfig=Bitmap.Config.RGB_565;
			}
			opts.inScaled=false;

			int rackResource;

			// Set proper rack top background based on OS version
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				rackResource = R.drawable.wwf_rack_top_nodpi;
			} else {

				rackResource = R.drawable.wwf_rack_top;
			}

			Bitmap bk = null;
            try {
                bk = BitmapFactory.decodeResource(context.getResources(),
                        rackResource, opts);
            } catch (OutOfMemoryError e) {
            }

			if (bk != null) {
				try {
					rackBitmap = Bitmap.createScaledBitmap(bk, rackWidth, rackHeight, true);
				} catch (OutOfMemoryError e) {
				} finally {
					// createScaledBitmap can hand back its source when the size already matches,
					// so the source is recycled only when it is not the kept result. That includes
					// the case where scaling failed and rackBitmap is still null.
					if (bk != rackBitmap) bk.recycle();
				}
			}
		}

		if(rackBitmap == null) return;

		if(ServiceLocator.isTablet() == true){
			Rect rect = view.getListener().getRackBounds();

			canvas.drawBitmap(rackBitmap, rect.left, rect.top, null);
		}
		else {
			canvas.drawBitmap(rackBitmap, 0, rackY, null);
		}
	}

	/**
	 * Two passes: first every tile whose state is neither 1 nor 2, then the tiles in state 1, so
	 * state-1 tiles paint over resting ones. State 2 is left to drawRaisedTiles.
	 */
	public final void drawTiles(final Canvas canvas) {
		for (int i = 0; i < tiles.length; i++) {
			final LetterTile tile = tiles[i];
			if (tile != null && tile.getState() != 2 && tile.getState() != 1) tile.draw(canvas);
		}
		for (int i = 0; i < tiles.length; i++) {
			final LetterTile tile = tiles[i];
			if (tile != null && tile.getState() != 2 && tile.getState() == 1) tile.draw(canvas);
		}
	}

	/**
	 * Advances every tile and ORs the results, so the method returns true if any tile reported a
	 * change. |= does not short-circuit, so later tiles still advance after one returns true.
	 */
	public final boolean animate(final float deltaMs) {
        boolean updated = false;
		for (int i = 0; i < tiles.length; i++) {
			final LetterTile tile = tiles[i];
			if (tile != null) {
                updated |= tile.advance(deltaMs);
            }
		}
        return updated;
	}

	/**
	 * Tablet: x = rack bounds left + tileStartX + scaledTileSize * slot, and y = rack top +
	 * rackPadding. Phone: x is a fraction of the view width, rounded up. For a width of 1080, slot
	 * 0 gives ceil(12.375) = 13 and slot 1 gives ceil(164.466) = 165. y is 12.96% of rackHeight
	 * below rackY.
	 */
	private Point getSlotPoint(final int slot) {

		final Point p;

		if(ServiceLocator.isTablet() == true){
			final Rect rect = view.getListener().getRackBounds();
			p = new Point(rect.left + tileStartX + (view.getScaledTileSize() * slot), rect.top + rackPadding);
		} else {
			p = new Point((int)(Math.ceil(view.getWidth() * (0.011458334f + 0.140825f * slot))), (int)(rackHeight * 0.1296f) + rackY);
		}

		return p;
	}

	/**
	 * Phone: the rack is as wide as cellWidth (setup passes the board width) and 0.16875 of that
	 * tall, so 1080 gives 182. rackY = cellHeight - rackHeight pins it to the bottom. Tablet: the
	 * width comes from the listener's rack bounds, the height is twice rackPadding plus the tile
	 * width, and rackY sits one footer-header height above cellHeight.
	 */
	private void layout(final Resources res, final int cellWidth, final int cellHeight, final int tileWidth) {
		if(ServiceLocator.isTablet() == true) {
			rackWidth = view.getListener().getRackBounds().width();
			rackHeight = (rackPadding * 2) + tileWidth;
		} else {

			rackWidth = cellWidth;

			// A non-positive board width is reported as an analytics debug event with the device
			// details, then replaced by 320 dp so the rack still gets a usable size.
			if(rackWidth <= 0) {
				final String debugMessage = "tileWidth" + ": " + String.valueOf(rackWidth)  + " with device: " + android.os.Build.PRODUCT + ", " + FileUtils2.getDeviceModelAndOs();
				com.meldelix.toybox.ServiceLocator.getAnalytics().countEventTimed(String.valueOf(ServiceLocator.getMainModel().getCurrentUser().getUserId()), "debug_tile_rack_size", "debug", "debug_tile_rack_phylum", "debug_tile_rack_class", debugMessage, null, true);
				rackWidth = UiHelper.dpToPx(view.getContext(), 320);
			}
			rackHeight = (int)(0.16875f * rackWidth);
		}

		if(ServiceLocator.isTablet() == true){
			rackY = cellHeight - res.getDimensionPixelSize(R.dimen.wffwk_tablet_default_footer_header_height);
		} else {
			rackY = cellHeight - rackHeight;
		}

		if(ServiceLocator.isTablet() == true){
			final Rect rect = view.getListener().getRackBounds();
			rackRect = new Rect(rect);
			slotRect = new Rect(rect);
			// Each slot is one seventh of the rack width, by integer division, and getSlotAt and
			// getSlotNear step across the slots by this width. With 1080 px, slots are 154 wide
			// and cover x 0..1077, so the last two pixels hit no slot.
			slotRect.right = slotRect.left + rect.width() / 7;
		} else {
			rackRect.left = 0;
			rackRect.right = rackWidth;
			rackRect.top = rackY;
			rackRect.bottom = rackRect.top + rackHeight;
			slotRect.left = 0;
			slotRect.right = rackWidth / 7;
			slotRect.top = rackRect.top;
			slotRect.bottom = rackRect.bottom;
		}

		// Moves any tiles already in the rack onto the newly computed slot points.
		for (int i = 0; i < tiles.length; i++) {
			final Point p = getSlotPoint(i);
			if(tiles[i] != null)
				tiles[i].resetTo(p.x, p.y);
		}
	}

	public final boolean isInRack(final int xPos, final int yPos) {
		return rackRect.contains(xPos, yPos);
	}

	/**
	 * The zone is the rack rectangle extended downward by its own height, so it covers twice the
	 * rack height starting at the rack top.
	 */
	public final boolean isInTileZone(final int xPos, final int yPos) {
		final Rect block = new Rect(rackRect);
		block.bottom += block.height();
		return block.contains(xPos, yPos);
	}

	/**
	 * In the tablet layout this returns the footer header dimension, not rackHeight.
	 */
	public final int getRackHeight() {
		return ServiceLocator.isTablet() == true ? view.getResources().getDimensionPixelSize(R.dimen.wffwk_tablet_default_footer_header_height) : rackHeight;
	}

	public final int getRackY() {
		return rackY;
	}

	/**
	 * Clears the first slot whose tile id matches. An unknown id leaves the rack unchanged, and
	 * the removed tile is not released.
	 */
	public final void removeTileById(int tileId) {
		int index = -1;
		for(int i = 0; i < tiles.length; i++) {
			if(tiles[i] != null) {
				if(tileId == tiles[i].getTileId()) {
					index = i;
					break;
				}
			}
		}
		if(index >= 0) 
			clearSlot(index);
	}

	private void clearSlot(final int index) {
		if(index >= 0 && index < tiles.length) {
			tiles[index]  = null;
		}
	}

	public static int getSlotCount() {
		return 7;
	}

	/**
	 * Only drops the references; the tiles themselves are not released.
	 */
	public final void clearTiles() {
		for (int i = 0; i < tiles.length; i++) {
			tiles[i] = null;
		}
	}

	/**
	 * Matches by reference identity, not equals, and returns -1 when the tile is absent.
	 */
	public final int indexOfTile(final LetterTile tile) {
		int index = -1;
		for (int i = 0; i < tiles.length; i++) {
			if (tiles[i] != null && tile == tiles[i]) {
				index = i;
				break;
			}
		}
		return index;
	}

	// adds a tile into the next available slot
	// and returns whether it was added
	public final boolean addTile(final LetterTile tile) {
		// A tile already in the rack is rejected, so one reference never fills two slots. When all
		// seven slots are full, nothing is placed and false is returned. The placed tile jumps
		// straight to its slot via resetTo, whatever animated is set to.
		final int idx = indexOfTile(tile);
		if(idx >= 0)
			return false;

		int slot = -1;
		for(int i = 0; i < tiles.length; i++) {
			if(isSlotEmpty(i)) {
				slot = i;
				break;
			}
		}

		if(slot >= 0) {
			tiles[slot] = tile;

			final Point p = getSlotPoint(slot);
			tiles[slot].resetTo(p.x, p.y);
		}

		return slot >= 0;
	}

	/**
	 * Used for tiles pushed aside by a shift: snapBackTo when animated, otherwise resetTo.
	 */
	private void placeTile(final LetterTile tile, final int slot) {
		final Point p = getSlotPoint(slot);

		if(animated) {
			tile.snapBackTo(p.x, p.y);
		} else {
			tile.resetTo(p.x, p.y);
		}
	}

	public final void setTileAt(final LetterTile tile, final int slot) {
		snapTile(tile, slot);
	}

	/**
	 * A null tile is ignored. When animated, moveTo is used instead of placeTile's snapBackTo.
	 */
	private void snapTile(final LetterTile tile, final int slot) {
		final Point p = getSlotPoint(slot);
		if(tile != null) {
			if(animated) {
				tile.moveTo(p.x, p.y);
			} else {
				tile.resetTo(p.x, p.y);
			}
		}
	}

	private boolean isSlotEmpty(final int index) {
		return index >= 0 && index < tiles.length && tiles[index] == null;
	}

	public final boolean insertTile(final LetterTile inTile, final int dropIndex) {
		return shiftAndInsert(inTile, dropIndex, true);
	}

	/**
	 * Clearing inTile's old slot first lets the shift use that gap. dropIndex must be within 0..6,
	 * because tiles[dropIndex] is written unconditionally. Example: [A,B,C,_,D,E,F] with a drop at
	 * 5 finds the gap at 3 on the left, moves D to 3 and E to 4, and gives [A,B,C,D,E,inTile,F].
	 * Always returns true.
	 */
	public final boolean shiftAndInsert(final LetterTile inTile, final int dropIndex, boolean snap) {
		// get the original index of the tile
		final int startIndex = indexOfTile(inTile);

		// clear out the original slot
		if(startIndex >= 0) {
			clearSlot(startIndex);
		}

		// make room only when the drop slot is taken
		if(!isSlotEmpty(dropIndex)) {
			// nearest empty slot to the left
			int floorIndex = -1;
			for(int i = dropIndex-1; i >= 0; i--) {
				if(isSlotEmpty(i)) {
					floorIndex = i;
					break;
				}
			}

			// nearest empty slot to the right, only if there wasn't space to the left
			if(floorIndex < 0) {
				for(int i = dropIndex+1; i < tiles.length; i++) {
					if(isSlotEmpty(i)) {
						floorIndex = i;
						break;
					}
				}
			}

			if(floorIndex < dropIndex) {
				for(int k = floorIndex+1; k <= dropIndex; k++) {
					final int i = k;
					final LetterTile tile = tiles[k];
					tiles[i-1] = tiles[k];
					// Tiles in state 2 or 5 only change slot here; their screen target is left
					// alone.
					if(tile.getState() != 2 && tile.getState() != 5) {
						placeTile(tile, i-1);
					}
				}
			} else {
				// Runs from the gap back down to dropIndex, so each tile is copied up before its
				// old slot is overwritten. Example: [A,B,_,…] with a drop at 1 finds no gap on the
				// left and one at 2 on the right; B moves to 2, giving [A,inTile,B,…].
				for(int k = floorIndex-1; k >= dropIndex; k--) {
					final int i = k;
					final LetterTile tile = tiles[k];

					// copy the object reference to the upper slot
					tiles[i+1] = tiles[i];

					// update the tile home point if it is not being animated
					if(tile.getState() != 2 && tile.getState() != 5) {
						placeTile(tile, i+1);
					}
				}
			}
		}

		tiles[dropIndex] = inTile;
		if(snap) {
			snapTile(inTile, dropIndex);
		}

		return true;
	}

	// moves a tile back to its slot and returns the slot index, or -1 if it isn't in the rack
	public final int removeTile(final LetterTile tile) {
		int slot = indexOfTile(tile);

		// if it is not in the list, don't do anything
		if(slot < 0) {
			slot = -1;
		} else {
			if(tile.isAvailable()) tile.getTileSize();

			// put it in its new tile slot
			snapTile(tile, slot);
		}

		return slot;
	}

	/**
	 * Stops at the first tile whose reset() returns true, so the tiles after it are not called.
	 */
	public final boolean animating() {
		if(tiles != null) {
			for(int i = 0; i < tiles.length; i++) {
				if(tiles[i] == null) continue;
				if(tiles[i].reset()) return true;
			}

			return false;
		}

		return false;
	}

	/**
	 * Each tile in state 2 or 5 gets returnTileToRack posted on the view after 0 to 240 ms, in
	 * steps of 10, since nextInt(25) yields 0..24. Only the id is captured, so a tile that has
	 * left the rack by then is simply not found.
	 */
	public final void jiggleTiles() {
		for (int i = 0; i < tiles.length; i++) {
			final LetterTile tile = tiles[i];
			if (tile == null) continue;
			final Random rand = new Random();
			if (tile.getState() == 2 || tile.getState() == 5 ) {
				final int id = tile.getTileId();
				view.postDelayed(new Runnable() {
					@Override
					public void run() {
						returnTileToRack(id);
					}
				}, rand.nextInt(25) * 10);
			}
		}
	}

	public final void returnTileToRack(final int tileId) {
		// This can run later from a posted runnable, after release has already dropped the array.
		if(tiles == null) return;

		LetterTile elem = null;
		int slot = 0;
		for(int i = 0; i < tiles.length; i++) {
			if(tiles[i] != null && tiles[i].getTileId() == tileId) {
				elem = tiles[i];
				slot = i;
				break;
			}
		}

		if(elem != null) {
			if(elem.isAvailable()) elem.getTileSize();

			// Set it back to the place on the screen (according to the board) 
			final Point p;
			// A state-5 tile's coordinates are used as screen coordinates directly; any other
			// tile's are converted from board coordinates. Either way the move starts where the
			// tile currently appears.
			if (elem.getState() == 5) {
				p = new Point(elem.getX(), elem.getY());
			} else {
				p = view.toScreenCoords(elem.getX(), elem.getY());
			}
			elem.setPosition(p.x, p.y);

			// put it in its new tile slot
			final Point homePoint = getSlotPoint(slot);
			// Always animates with moveTo, regardless of the animated flag.
			elem.moveTo(homePoint.x, homePoint.y);
		}
	}

	public final void stopTileAnimation(final int tileId) {
		LetterTile elem = null;
		for(int i = 0; i < tiles.length; i++) {
			if(tiles[i] != null && tiles[i].getTileId() == tileId) {
				elem = tiles[i];
				break;
			}
		}

		if(elem != null) {
			if(elem.isAvailable()) elem.getTileSize();
		}
	}

	// returns the index of the slot that the position is over
	// returns -1 if it isn't over the rack
	public final int getSlotAt(final Point p) {
		int slot = -1;
		for(int i = 0; i < 7; i++) {
			final int x0 = slotRect.left + (i * slotRect.width());
			final int x1 = x0 + slotRect.width();
			final int y0 = slotRect.top;
			final int y1 = slotRect.bottom;
			if(p.x >= x0 && p.x < x1) {
				if(p.y >= y0 && p.y < y1) {
					slot = i;
					break;
				}
			}
		}
		return slot;
	}

	// returns the index of the slot that the position
	// is near to or over
	// the zone starts a quarter of the way down a slot and reaches one slot height below it
	// returns -1 if it isn't over the rack
	public final int getSlotNear(final Point p) {
		int slot = -1;
		for(int i = 0; i < 7; i++) {
			// Example: a slot spanning y 1500..1682 (height 182) gives a near zone of y
			// 1545..1863, reaching well below the rack.
			final float nearShift = ((slotRect.bottom - slotRect.top) * 0.25f) + slotRect.top;
			final int x0 = slotRect.left + (i * slotRect.width());
			final int x1 = x0 + slotRect.width();
			final int y0 = (int) nearShift;
			final int y1 = slotRect.bottom + slotRect.height();
			if(p.x >= x0 && p.x < x1) {
				if(p.y >= y0 && p.y < y1) {
					slot = i;
					break;
				}
			}
		}
		return slot;
	}

	public final void setAnimated(final boolean flag) {
		animated = flag;
	}

	public final LetterTile getTile(final int index) {
		// An out-of-range index returns null instead of throwing.
		return index >= 0 && index < tiles.length? tiles[index]: null;
	}

	public final LetterTile findTileById(final int tileId) {
		LetterTile retval = null;
		for (LetterTile tile : tiles) {
	        if(tile != null && tile.getTileId() == tileId) {
	        	retval = tile;
	            break;
        	}
        }		
		return retval;
	}
	
	public final boolean hasDraggingTile() {
		boolean retval = false;
		for(int i = 0; i < tiles.length; i++) {
			if(tiles[i] != null && tiles[i].getState() == 1) {
				retval = true;
				break;
			}
		}
		return retval;
	}

	public final List <LetterTile> asList() {
		// Arrays.asList wraps the array itself: set() writes into the rack, add and remove throw,
		// and empty slots appear as null.
		return Arrays.asList(tiles);
	}

	@Override
	public String toString() {
		String retval = "";

		final List<LetterTile> items = Arrays.asList(tiles);
		retval += items.toString();

		return retval;
	}

}
