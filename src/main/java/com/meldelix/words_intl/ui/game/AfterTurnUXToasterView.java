/*
 * Shows a sliding panel of up to three suggestion rows after a turn and reports row taps to a
 * GameTimerListener. updateItemViews pulls the rows from the user profile and fills the three
 * fixed slots, requesting profile photos whose late arrivals come back through mImageLoadCallback.
 * The tab click listener, onLayout and animateHide drive a small state machine in mState and
 * mOpen: the panel slides down to show, slides up to leave only the tab, or slides fully off and
 * becomes GONE. Each slide moves the view's real position with offsetTopAndBottom once its 500 ms
 * animation ends, and the tab is disabled while a slide runs.
 */
package com.meldelix.words_intl.ui.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.facebook2.ImageLoadListener;
import com.meldelix.toybox.utils.BitmapCache;
import com.meldelix.toybox.utils.BitmapUtils;
import com.meldelix.wfframework.appmodel.StoreItem;
import com.meldelix.wfframework.tiles.Tile;
import com.meldelix.wfframework.ui.general.UiHelper;
import com.meldelix.words_intl.R;

import java.util.List;

public class AfterTurnUXToasterView extends RelativeLayout {
	/**
	 * Rows from the last updateItemViews call; the click and image callbacks index into it by slot
	 * number, so it must stay in step with the slot tags.
	 */
	List<StoreItem> mItems;
	private GameTimerListener mListener;
	/**
	 * Three fixed row slots; rows beyond the third are never shown.
	 */
	final View[] mItemViews = new View[3];
	Button mTabButton;
	/**
	 * Rounded profile icons keyed by the profile id held in StoreItem.updatedAt; emptied by
	 * dismiss.
	 */
	BitmapCache mBitmapCache;
	// 0 = closed, 1 = showing, 2 = visible, 3 = hiding
	int mState;
	/**
	 * True while the panel is on screen, either expanded or collapsed to its tab; false only
	 * before the first show and after a full hide. Stays true with mState 0 after a collapse to
	 * the tab, so the next tab click slides by the shorter open offset.
	 */
	boolean mOpen;
	
	public AfterTurnUXToasterView(Context context) {
		super(context);
		initViews(context);
	}
	
	public AfterTurnUXToasterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}
	
	public AfterTurnUXToasterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}
	
	private void initViews(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.wwf_after_turn_ux_toaster, this);
		// Inflating with this as the root makes the layout's children direct children of this
		// view, so the findViewById calls below resolve against it.
		mBitmapCache = new BitmapCache(3);
		int itemIds[] = new int[] {
			R.id.atux_item_1,
			R.id.atux_item_2,
			R.id.atux_item_3,
			};
		for (int i=0; i<3; ++i) {
			mItemViews[i] = findViewById(itemIds[i]);
			// All three slots share one listener, which tells them apart by the slot index stored
			// as each view's tag.
			mItemViews[i].setOnClickListener(mItemClickListener);
		}
		mTabButton = (Button)findViewById(R.id.button_tab);
		mTabButton.setOnClickListener(mTabClickListener);
		mOpen = false;
		mState = 0;
	}
	
	public final List<StoreItem> getItems() {
		return mItems;
	}

	private final ImageLoadListener mImageLoadCallback = new ImageLoadListener() {

		@Override
		public void onImageStart(long profileId) {
		}

		@Override
		public void onImageLoaded(long profileId, final Bitmap bitmap) {
			// Photos arriving while the panel is closed or hiding are dropped, as are recycled
			// bitmaps.
			if (mState != 3 && mState != 0 && !bitmap.isRecycled()) {
				// We need to find which player item has this id and apply the picture.
				// The callback may come on a separate thread, so the views are updated
				// on the main thread
				post(new Runnable() {
					public void run() {
						// A photo may match several rows; each row whose updatedAt equals the
						// profile id gets the icon, and only the first three rows have slots.
						for (int i=0; mItems != null && i<mItems.size() && i<3; ++i) {
							StoreItem item = mItems.get(i);
							if (mItems != null && item.updatedAt == profileId) {
								ImageView itemImageFacebook = (ImageView)mItemViews[i].findViewById(R.id.image_icon_facebook);
								if (itemImageFacebook != null) {
									Bitmap roundedIcon = null;
									try {
										roundedIcon = BitmapUtils.createRoundedIcon(bitmap, false);
									} catch (OutOfMemoryError oom) {
										// On running out of memory, refresh() is called on the
										// networking service and rounding is tried once more; if
										// that also fails the row keeps its current image.
										ServiceLocator.getNetworking().refresh();
										try {
											roundedIcon = BitmapUtils.createRoundedIcon(bitmap, false);
										} catch (OutOfMemoryError oom2) {
											// give up
										}
	
									}
									if (roundedIcon != null) {
										mBitmapCache.putBitmap(profileId, roundedIcon);
										itemImageFacebook.setImageBitmap(roundedIcon);
										itemImageFacebook.setVisibility(View.VISIBLE);
									}
								}
							}
						}
					}
				});
			}
		}
	};
	
	/**
	 * Has to run before the panel is shown so that mItems and the slot tags exist; rows beyond the
	 * list's size or past the third are hidden and untagged.
	 */
	public final void updateItemViews() {
		// The rows come from the suggested-friends provider: new game, friends, past opponents,
		// next move.
		mItems = com.meldelix.wfframework.ServiceLocator.getUserProfile().getItems(getContext());

		for (int i=0; i<3; ++i) {
			if (mItems != null && i<mItems.size()) {
				mItemViews[i].setVisibility(View.VISIBLE);
				StoreItem item = mItems.get(i);
				View layoutTile = mItemViews[i].findViewById(R.id.layout_tile);
				ImageView imageIconFacebook = (ImageView)mItemViews[i].findViewById(R.id.image_icon_facebook);
				TextView textLetter = (TextView)mItemViews[i].findViewById(R.id.text_letter);
				TextView textValue = (TextView)mItemViews[i].findViewById(R.id.text_value);
				TextView textTitle = (TextView)mItemViews[i].findViewById(R.id.text_title);
				TextView textDesc = (TextView)mItemViews[i].findViewById(R.id.text_desc);
				View nextMoveIcon = mItemViews[i].findViewById(R.id.next_move_icon);
				View newGameIcon = mItemViews[i].findViewById(R.id.new_game_icon);
				// Tile art has three cases: index 0 is the random-opponent row, a positive
				// updatedAt is a profile id whose photo is shown, and any other row shows a letter
				// tile looked up from the subtitle.
				if (item.index == 0) {
					layoutTile.setBackgroundResource(R.drawable.default_create_game_icon_random_opponent);
					imageIconFacebook.setVisibility(View.INVISIBLE);
					textLetter.setText("");
					textValue.setText("");
				}
				else if (item.updatedAt > 0) {
					layoutTile.setBackgroundResource(R.drawable.default_finishedgame_shadow_2);
					long profileId = item.updatedAt;
					Bitmap icon = mBitmapCache.getBitmap(profileId);
					if (null == icon) {
						boolean fbRefreshFriends = ServiceLocator.getEventBus().isEnabled("fb-refresh-friends-on-load");
						// The return value may be used at once; the same callback is registered so
						// a photo that finishes loading later is applied by mImageLoadCallback.
						Bitmap loaded = ServiceLocator.getNetworking().requestPhotoWithOptions(getContext(), profileId, fbRefreshFriends, false, mImageLoadCallback);
						try {
							icon = BitmapUtils.createRoundedIcon(loaded, false);
						} catch (OutOfMemoryError oom) {
							ServiceLocator.getNetworking().refresh();
							try {
								icon = BitmapUtils.createRoundedIcon(loaded, false);
							} catch (OutOfMemoryError oom2) {
								// leave unrounded and don't cache
								icon = loaded;
							}
						}
						// only a newly rounded icon goes into the cache
						if (icon != loaded) {
							mBitmapCache.putBitmap(profileId,  icon);
						}
					}
					imageIconFacebook.setImageBitmap(icon);
					imageIconFacebook.setVisibility(View.VISIBLE);
					textLetter.setText("");
					textValue.setText("");
				} else {
					layoutTile.setBackgroundResource(R.drawable.wwf_letterblank_shadow_2);
					imageIconFacebook.setVisibility(View.INVISIBLE);
					if (null != item.subtitle) {
						Tile tile = com.meldelix.wfframework.ServiceLocator.getPlayerModel().lookup(item.subtitle);
						textLetter.setTypeface(UiHelper.getTypeface());
						textLetter.setText(tile.letter);
						textValue.setText(tile.scoreText());
					} else {
						textLetter.setText("");
						textValue.setText("");
					}
				}
				// Only index-4 rows count as a next move and show the next-move icon; every other
				// index shows the new-game icon.
				boolean newGame;
				if (item.index == 0) {
					textTitle.setText(getContext().getString(R.string.txt_no_turn_title_random));
					textDesc.setText(getContext().getString(R.string.txt_no_turn_description_random));
					newGame = true;
				} else {
					if (item.index == 4) {
						textTitle.setText(getContext().getString(R.string.txt_next_move, item.subtitle));
					} else {
						textTitle.setText(item.subtitle);
					}
					textDesc.setText(item.imageUrl);
					newGame = (item.index != 4);
				}
				
				nextMoveIcon.setVisibility(newGame ? View.INVISIBLE : View.VISIBLE);
				newGameIcon.setVisibility(newGame ? View.VISIBLE : View.INVISIBLE);
				// The tag ties the tapped view back to its position in mItems for
				// mItemClickListener.
				mItemViews[i].setTag(Integer.valueOf(i));
				// The last visible slot gets the bottom background: with two rows slot 1 is the
				// bottom, with five rows slot 2 is.
				if (i == (Math.min(mItems.size(), 3)-1)) {
					mItemViews[i].setBackgroundResource(R.drawable.wwf_atux_item_bg_bottom);
				} else {
					mItemViews[i].setBackgroundResource(R.drawable.wwf_atux_item_bg_middle);
				}
			} else {
				mItemViews[i].setVisibility(View.GONE);
				mItemViews[i].setTag(null);
			}
		}
	}
	
	public final void setListener(GameTimerListener listener) {
		mListener = listener;
	}
	
	public final GameTimerListener getListener() {
		return mListener;
	}
	
	private final OnClickListener mItemClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Integer itemIndex = (Integer)v.getTag();
			// The bounds check guards against a tag from an older, longer list.
			if (itemIndex != null && mItems != null && itemIndex >= 0 && itemIndex < mItems.size()) {
				StoreItem item = mItems.get(itemIndex);
				if (item != null && getListener() != null) {
					// Each index maps to one listener call with a different field of the item;
					// rows with any other index, such as 1, do nothing when tapped.
					if (item.index == 0) {
						getListener().onFinished();
					}
					else if (item.index == 3) {
						getListener().onTick(item.createdAt);
					}
					else if (item.index == 2) {
						getListener().onWarning(item.updatedAt);
					}
					else if (item.index == 4) {
						getListener().onExpired(item.expiresAt);
					}
				}
			}
		}
	};

    /**
     * Opens or closes the toaster when the user hits the toaster tab
     */
    private final OnClickListener mTabClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Taps during a slide (states 1 and 3) are ignored, and the tab is also disabled then.
			if (mState == 2) {
				animateHide(false);
			}
			else if (mState == 0) {
				mState = 1;
				// mOpen is read before it is set: the first show slides the full height, while a
				// show from the collapsed tab slides the open offset.
				final int offset = getSlideOffset(mOpen);
				final int targetTop = getTop() + offset;
				mOpen = true;
				mTabButton.setBackgroundResource(R.drawable.wwf_atux_toaster_tab_open);
				mTabButton.setEnabled(false);
				TranslateAnimation slideAnim = new TranslateAnimation(0, 0, 0, offset);
				slideAnim.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {}
					public void onAnimationRepeat(Animation animation) {}
					public void onAnimationEnd(Animation animation) {
						clearAnimation();
						// The animation only moves the drawing, so the view is shifted to the
						// target top once it ends.
						offsetTopAndBottom(targetTop-getTop());
						mTabButton.setEnabled(true);
						mState = 2;
					}
				});
				slideAnim.setDuration(500L);
				startAnimation(slideAnim);
				
				if (mItems != null) {
					// view_toaster is logged only when at least one row is a next move (index 4),
					// with that count as its value; view_no_turn is logged on every show.
					int quests = 0;
					for (StoreItem item: mItems) {
						if (item.index == 4) {
							quests++;
						}
					}
					
					if (quests > 0) {
						ServiceLocator.getAnalytics().countEvent("flows",
				                "after_turn",
				                "view_toaster",
				                com.meldelix.wfframework.ServiceLocator.isTablet() ? "tablet" : "phone",
				                String.valueOf(quests),
				                null,
				                null);
					}
				}
				ServiceLocator.getAnalytics().countEvent("flows",
		                "after_turn",
		                "view_no_turn",
		                "button_click",
		                null,
		                null,
		                null);
			}
		}
    };
    
    // Distance to slide; when open, the tab button's height minus a small margin is left out
    final int getSlideOffset(boolean open) {
    	// Example: height 300 and tab 40 give 300 - (40 - 1) = 261 when isTablet() is true,
    	// and 262 when it is false.
    	int height = getHeight();
    	// When closed the full height is used, so the panel slides entirely on or off.
    	return open ? height - (mTabButton.getHeight() - (com.meldelix.wfframework.ServiceLocator.isTablet() ? 1 : 2)) : height;
    }
    
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
      // A layout pass during the show animation ends it early.
      if (mState == 1) {
			clearAnimation();
		}
		// Every layout pass treats the panel as fully shown: tab open and enabled, mOpen true and
		// state 2, whatever the state was before.
		mTabButton.setBackgroundResource(R.drawable.wwf_atux_toaster_tab_open);
		mTabButton.setEnabled(true);
		mOpen = true;
		mState = 2;
	}

	/**
	 * The icon cache is emptied before the panel hides, so the next updateItemViews requests
	 * photos again.
	 */
	public final void dismiss() {
		mBitmapCache.clear();
		animateHide(true);
	}
	
	/**
     * animate to hide the toaster. When the hideView parameter is true, the toaster tab is hidden off screen
     * otherwise, the toaster position moves to a position that leaves the tab visible on the screen
     */
    private void animateHide(boolean hideView) {
    	// Does nothing if the panel was never shown or was fully hidden, and a collapse (hideView
    	// false) also does nothing when the panel is already closed to its tab.
    	if (!mOpen || !(hideView || mState != 0)) {
    		return;
    	}
		ServiceLocator.getAnalytics().countEvent("flows",
                "after_turn",
                "hide_no_turn",
                null,
                null,
                null,
                null);
		// With height 300 and tab 40 on a phone, a full hide from state 2 slides 300 and a
		// collapse slides 262, which leaves 38 px of tab on screen.
		final int offset = hideView ? getSlideOffset(false) - (mState == 2 ? 0 : getSlideOffset(true)) : getSlideOffset(true);
		mTabButton.setBackgroundResource(R.drawable.wwf_atux_toaster_tab_closed);
		// A full hide from a state other than 2 skips the animation and hides at once.
		if (hideView && mState != 2) {
			// This is not animating from a visible state, just hide now
			setVisibility(View.GONE);
			mOpen = false;
			mState = 0;
		} else {
    		mState = 3;
    		// A collapse keeps mOpen true so the tab remains usable, while a full hide clears it.
    		mOpen = !hideView;
    		mTabButton.setEnabled(false);
			TranslateAnimation slideAnim = new TranslateAnimation(0, 0, 0, -offset);
			slideAnim.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {}
				public void onAnimationRepeat(Animation animation) {}
				public void onAnimationEnd(Animation animation) {
					clearAnimation();
					// the animation isn't kept after this callback, so move the view to where it ended
					offsetTopAndBottom(-offset);
					if (hideView) {
						setVisibility(View.GONE);
					}
					mTabButton.setEnabled(true);
					mState = 0;
				}
			});
			// With fill-before turned off, the start position is not applied before the animation
			// begins.
			slideAnim.setFillEnabled(true);
			slideAnim.setFillBefore(false);
			slideAnim.setDuration(500L);
			startAnimation(slideAnim);
		}
    }
}
