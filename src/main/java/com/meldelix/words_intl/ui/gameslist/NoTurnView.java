/*
 * Shows a panel with a heading, body text, a list of suggested opponents and a close button, and
 * acts as its own data source for a GamesListAdapter. Rows come from the user profile through
 * reloadItems. Row images come from getBitmap, which serves cached, decorated avatars or asks the
 * networking service for a photo that later arrives at imageListener. Row taps become
 * GamesListActions calls chosen by each item's index, and the close button, which fades in after
 * three seconds, asks the listener to create a game.
 */
package com.meldelix.words_intl.ui.gameslist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.facebook2.ImageLoadListener;
import com.meldelix.toybox.utils.BitmapCache;
import com.meldelix.toybox.utils.BitmapUtils;
import com.meldelix.wfframework.appmodel.StoreItem;
import com.meldelix.words_intl.ComponentLocator;
import com.meldelix.words_intl.R;

import java.util.ArrayList;
import java.util.List;

public class NoTurnView extends RelativeLayout implements GamesListDataSource {

	private FrameLayout background;
	private TextView titleText;
	private TextView descriptionText;
	Button closeButton;
	ListView listView;
	BitmapCache bitmapCache;
	GamesListActions listener;
	/**
	 * Rows of the list, replaced as a whole by reloadItems; getCount, getItem and the row click
	 * handler all index into whichever list is current.
	 */
	List<StoreItem> items = new ArrayList<StoreItem>();
	private GamesListAdapter adapter = null;
	private GamesListTag tag;
	
	public NoTurnView(Context context) {
		super(context);
		initView();
	}
	
	public final void setListener(GamesListActions listener) {
		this.listener = listener;
	}
	
	public final GamesListActions getListener() {
		return listener;
	}
	
	public final void setListTag(GamesListTag listTag) {
		tag = listTag;
	}
	
	/**
	 * Takes a fresh item list from the user profile and makes the adapter query getCount and
	 * getItem again; the adapter must already exist, so initView creates it before calling this.
	 */
	public final void reloadItems() {
		items = com.meldelix.wfframework.ServiceLocator.getUserProfile().getItems(getContext());
		adapter.notifyDataSetChanged();

	}

	public NoTurnView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public NoTurnView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	private void initView()
	{
		(LayoutInflater.from(getContext())).inflate(R.layout.wwf_no_turn, this);

		// If the dialog background cannot be loaded for lack of memory, a plain white background
		// is used so the panel still builds; the close button likewise keeps its default look on
		// that error.
		background = (FrameLayout)findViewById(R.id.no_turn_background);
		try {
			background.setBackgroundResource(com.meldelix.words_intl.R.drawable.wwf_game_board_dialog_bg_no_padding);
		}
		catch (OutOfMemoryError e) {
			// bag it
			background.setBackgroundColor(0xFFFFFFFF);
		}

		closeButton = (Button)findViewById(R.id.no_turn_close_button);
		closeButton.setOnClickListener(closeClickListener);
		try {
			closeButton.setBackgroundResource(R.drawable.default_close_button_states);
		}
		catch (OutOfMemoryError e) {
			// bag it
		}
		
		titleText = (TextView)findViewById(R.id.no_turn_title_text);
		titleText.setText(getContext().getString(R.string.txt_no_turn_heading));
		titleText.setTextAppearance(getContext(), com.meldelix.wfframework.ServiceLocator.isTablet()  ? R.style.default_no_turn_heading_large : R.style.default_no_turn_heading);

		descriptionText = (TextView)findViewById(R.id.no_turn_description_text);
		descriptionText.setText(getContext().getString(R.string.txt_no_turn_body));
		descriptionText.setTextAppearance(getContext(), com.meldelix.wfframework.ServiceLocator.isTablet()  ? R.style.default_no_turn_body_large : R.style.default_no_turn_body);

		adapter = new GamesListAdapter((getContext() != null) ? getContext().getApplicationContext() : getContext());
		adapter.setDataSource(this);
		listView = (ListView)findViewById(R.id.no_turn_list_view);
		listView.setDividerHeight(0);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		
		bitmapCache = new BitmapCache(5);
		// The close button is made visible and enabled only after 3000 ms, then fades from
		// transparent to opaque over 1000 ms.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				closeButton.setVisibility(View.VISIBLE);
				closeButton.setEnabled(true);
				Animation animation = new AlphaAnimation(0.0f, 1.0f);
				animation.setDuration(1000);
				closeButton.startAnimation(animation);
			}
		}, 3000);
		// Runs last because it notifies the adapter created above.
		reloadItems();
	}

	/**
	 * Drops every cached bitmap and redraws the rows, so each visible row calls getBitmap again
	 * and gets a newly fetched, decorated image.
	 */
	final void resetImages() {
		bitmapCache.clear();
		listView.invalidateViews();
	}
	
	/**
	 * getListener is used without a null check, so a listener has to be set before this button can
	 * be tapped.
	 */
	private OnClickListener closeClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			getListener().onCreateGame();
		}
	};
	
	private final ImageLoadListener imageListener = new ImageLoadListener() {
		@Override
		public final void onImageStart(final long userId) {
			post(new Runnable() {
				@Override
				public void run() {
				}
			});
		}
		@Override
		public final void onImageLoaded(final long userId, final Bitmap bitmap) {
			post(new Runnable() {
				@Override
				public void run() {
					// Runs on the view's thread; the row waiting for this photo is the view tagged
					// with the same user id, and nothing happens if no view carries that tag any
					// more.
					View waitingOnView = listView.findViewWithTag(userId);
					if (waitingOnView != null && waitingOnView instanceof ImageView) {
						Bitmap decorated = decorateBitmap(bitmap, userId);
						// Only a newly decorated object is cached; the tag is then cleared so this
						// view is not matched again by a later load for the same id.
						if (decorated != bitmap) {
							bitmapCache.putBitmap(userId, decorated);
						}
						((ImageView)waitingOnView).setImageBitmap(decorated);
						waitingOnView.setTag(null);
					}
				}
			});
		}
	};
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			// Positions outside the list are ignored. Index 0 asks for a data refresh, index 3
			// opens the game held in createdAt, and indices 1 and 2 pass updatedAt to
			// onGameRemoved; those last two act only when that field is positive, and any other
			// index does nothing.
			if (position >= 0 && position < items.size()) {
				StoreItem item = items.get(position);
				if (item.index == 0) {
					ServiceLocator.getAnalytics().countEvent("flows","no_turn_suggestion", "select_user", "random", null, null, null);
					listener.onDataRefresh();
				}
				else if(item.index == 3) {
					if(item.createdAt > 0) {
						ServiceLocator.getAnalytics().countEvent("flows","no_turn_suggestion", "select_user", "past_opp", null, null, null);
						listener.onGameTapped(item.createdAt);
					}
				}
				else if(item.index == 1 || item.index == 2) {
					if (item.updatedAt > 0) {
						ServiceLocator.getAnalytics().countEvent("flows","no_turn_suggestion", "select_user", "suggestion", null, null, null);
						listener.onGameRemoved(item.updatedAt);
					}
				}
			}
		}
    };

	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public StoreItem getItem(int index) {
		if (index >= 0 && index < items.size()) {
			return items.get(index);
		}
		return null;
	}

	@Override
	public Bitmap getBitmap(long id) {
		// On a cache miss the photo is requested with imageListener so a later load can reach the
		// row, and forceRefresh follows the fb-refresh-friends-on-load event-bus flag. The bitmap
		// returned now is decorated, and the result is cached only when decoration produced a new
		// object.
		Bitmap bitmap = bitmapCache.getBitmap(id);
		if (bitmap == null) {
			boolean forceRefresh = ServiceLocator.getEventBus().isEnabled("fb-refresh-friends-on-load");
			bitmap = ServiceLocator.getNetworking().requestPhotoWithOptions(getContext(), id, forceRefresh, false, imageListener);
			Bitmap decorated = decorateBitmap(bitmap, id);
			if (decorated != bitmap) {
				bitmapCache.putBitmap(id, decorated);
				bitmap = decorated;
			}
		}
		return bitmap;
	}
	
	/**
	 * Makes a rounded copy of the avatar, then draws the registry overlay for the id, if any, in
	 * the bottom-right corner. When memory runs out, each step asks the networking service to
	 * refresh and tries once more; if that also fails, the step is skipped and the previous bitmap
	 * is kept.
	 */
	static Bitmap decorateBitmap(Bitmap original, long id) {
		Bitmap decorated = original;
		
		try {
			decorated = BitmapUtils.createRoundedIcon(decorated, false);
		}
		catch (OutOfMemoryError e) {
			// try to free memory
			ServiceLocator.getNetworking().refresh();
			// try again
			try {
				decorated = BitmapUtils.createRoundedIcon(decorated, false);
			}
			catch (OutOfMemoryError oome) {
				// bag it
			}
		}
		
		Bitmap overlay = ComponentLocator.getRegistry().loadAvatar(id);
		
		if (overlay != null) {
			Rect target = new Rect(0, 0, overlay.getWidth(), overlay.getHeight());
			// The overlay box is a quarter of the avatar's width and height, placed at its
			// bottom-right; for a 200 x 200 avatar it becomes 50 x 50 at (150, 150), whatever the
			// overlay's own size.
			target.right = decorated.getWidth() >> 2;
			target.bottom = decorated.getHeight() >> 2;
			target.offset(decorated.getWidth() - target.width(), decorated.getHeight() - target.height());
			try {
				decorated = BitmapUtils.drawOverlay(decorated, overlay, target);
			}
			catch (OutOfMemoryError e) {
				// try to free memory
				ServiceLocator.getNetworking().refresh();
				// try again
				try {
					decorated = BitmapUtils.drawOverlay(decorated, overlay, target);
				}
				catch (OutOfMemoryError oome) {
					// bag it
				}
			}
			// The overlay bitmap is recycled once drawn and must not be used after this point.
			overlay.recycle();
		}
		
		return decorated;
	}

}
