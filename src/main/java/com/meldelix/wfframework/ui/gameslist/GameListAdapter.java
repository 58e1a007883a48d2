/*
 * Renders the create-games list from a CreateGamesDataProvider: getCount and getCell give the
 * rows, and each cell is shown either as an option row or, for the emptyOption cell, as a flows
 * row whose layout depends on hasSectionedLayout and whose content is bound by a
 * NewGameFlowHelper. The Facebook friend row shows the current user's avatar, fetched through the
 * networking service, cached in avatarBitmap and keyed by avatarUserId; a late image arrives
 * through avatarCallback, which refreshes the list. Every row also gets a background picked from
 * its position. setDataSource must be called before rows are requested, since only getCount checks
 * for a missing source.
 */
package com.meldelix.wfframework.ui.gameslist;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.facebook2.ImageLoadListener;
import com.meldelix.toybox.utils.BitmapUtils;
import com.meldelix.wfframework.CreateGameImages;
import com.meldelix.wfframework.CreateGamesDataSource;
import com.meldelix.wfframework.LayoutIds;
import com.meldelix.wfframework.MenuCellImages;
import com.meldelix.wfframework.PluralIds;
import com.meldelix.wfframework.ResourceValues;
import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.TextStyle;
import com.meldelix.wfframework.ViewIds;
import com.meldelix.wfframework.model.GameSummary;
import com.meldelix.wfframework.model.UserProfile;
import com.meldelix.wfframework.ui.general.LocaleUtils;
import com.meldelix.wfframework.ui.general.UiHelper;

import java.util.List;

public class GameListAdapter extends BaseAdapter
{
	static final String TAG = GameListAdapter.class.getName();
	
	private final Context context;
	private CreateGamesDataProvider dataSource;
	/**
	 * Binds the flows row; it receives the dialogs fragment through setFragment.
	 */
	private NewGameFlowHelper gameCreationCache;
	
	/**
	 * Rounded avatar for the friend row; null until an image arrives, and while it stays null each
	 * bind of that row asks for the image again.
	 */
	Bitmap avatarBitmap;
	/**
	 * Id of the user whose avatar was last requested, or -1 before any request; a different id on
	 * the current user forces a new request.
	 */
	private long avatarUserId = -1L;
	
	public GameListAdapter(Context context)
	{
		this.context = context;
		this.gameCreationCache = new NewGameFlowHelper(context, "game_creation");
	}
	
	public final CreateGamesDataProvider getDataSource()
	{
		return dataSource;
	}

	public final void setDataSource(CreateGamesDataProvider dataSource)
	{
		this.dataSource = dataSource;
	}
	
	public final void setFragment(WFNewGameDialogsFragment fragment)
	{
		this.gameCreationCache.setFragment(fragment);
	}

	public final Context getContext()
	{
		return context;
	}

	@Override
	public int getCount()
	{
		// Returns 0 without a data source, so no rows are laid out until one is set.
		return dataSource != null ? dataSource.getCount() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		// Rows are not exposed as items; getView reads each cell from the data source by position
		// instead.
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public int getViewTypeCount()
	{
		// option row, simple flows row, sectioned flows row
		return 3;
	}

	@Override
	public int getItemViewType(int position)
	{
		// Any cell other than emptyOption is type 0; the flows row is 1 with the sectioned layout
		// and 2 without. Keeping the types apart means a recycled convertView passed to getView
		// already has the layout this cell needs.
		if (this.dataSource.getCell(position) != CreateGamesView.emptyOption)
			return 0;
		return this.dataSource.hasSectionedLayout() ? 1 : 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		GameListCell cell = this.dataSource.getCell(position);
		
		// Inflation and text styling happen only for a fresh view; a recycled one keeps them,
		// since its view type matches the cell.
		if (view == null)
		{
			// load the layout
			LayoutInflater layoutInflator = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (cell == CreateGamesView.emptyOption)
			{
				if (dataSource.hasSectionedLayout())
				{
					// flows mode
					view = layoutInflator.inflate(LayoutIds.create_game_sectioned_cell, null);
					
					ViewGroup table = (ViewGroup)view.findViewById(ViewIds.flows_table);
					// The sectioned layout holds one child per flow in flows_table, each with its
					// own title and description views, so styles are applied child by child.
					for (int i = table.getChildCount() - 1; i >= 0; --i)
						applyCellTextStyles(table.getChildAt(i), ViewIds.flow_title, ViewIds.flow_description);
				}
				else
				{
					// layout for simple create game flows
					view = layoutInflator.inflate(LayoutIds.create_game_flows_cell, null);
					
					applyCellTextStyles(view, ViewIds.flow_title, ViewIds.flow_description);
				}
			}
			else
			{
				view = layoutInflator.inflate(LayoutIds.create_game_option_cell, null);
				
				applyCellTextStyles(view, ViewIds.option_title, ViewIds.option_description);
			}
		}
		
		// Runs on every bind, not only on inflation, because a recycled view may move to a
		// position that needs a different background.
		applyCellBackground(position, view);
		
		if (cell == CreateGamesView.emptyOption)
		{
			// bind the cell
			List<GameSummary> gameSummaries = this.dataSource.getGames();
		    int maxTurnsRemaining = this.dataSource.getTurnCount();
			// The sectioned flag passed here must match the layout inflated above for this cell.
			this.gameCreationCache.bindFlows(view, gameSummaries, this.dataSource.hasSectionedLayout(), false, maxTurnsRemaining);
		}
		else
		{
			ImageView imageView = (ImageView)view.findViewById(ViewIds.option_icon);
			TextView textView = (TextView)view.findViewById(ViewIds.option_title);
			TextView descriptionTextView = (TextView)view.findViewById(ViewIds.option_description);
			
			if (imageView != null)
			{
				if (cell == CreateGamesView.facebookFriendOption)
				{
					// avatar of the current user
					UserProfile user = dataSource.getCurrentUser();
					imageView.setBackgroundDrawable(null);
					
					if (user != null)
					{
						// Requests a new image only when none is cached or the current user
						// changed; the id is stored first, so later binds for the same user reuse
						// the cache once it is filled.
						if (avatarBitmap == null || user.getCoin() != avatarUserId)
						{
							// try to load the avatar
							avatarUserId = user.getCoin();
							boolean loadFriendsList = ServiceLocator.getEventBus().isEnabled("fb-refresh-friends-on-load");
							
							// A bitmap returned at once is rounded and cached here; if the call
							// returns null, the image can still arrive through avatarCallback.
							Bitmap loadedBitmap = ServiceLocator.getNetworking().requestPhotoWithOptions(context, user.getXp(), loadFriendsList, false, avatarCallback);
							if (loadedBitmap != null)
								avatarBitmap = processAvatar(loadedBitmap, user.getXp());
						}
		
						// bind the source
						imageView.setImageBitmap(avatarBitmap);
					}
				}
				else
				{
					UiHelper.setImageFromResource(getContext(), imageView, cell.getIcon());
				}
			}
			
			if (textView != null)
			{
				if (cell == CreateGamesView.facebookFriendOption)
				{
					UserProfile user = dataSource.getCurrentUser();
					if (user == null)
					{
						textView.setText("");
					}
					else
					{
						String name = user.getDisplayName();
						// The display name fills the format argument of either title string;
						// removeMove for this user picks which one, and the same test picks the
						// description below.
						if (com.meldelix.wfframework.ServiceLocator.getUserProfile().removeMove(user))
							textView.setText(getContext().getString(StringIds.facebook_friend_title_connected, name));
						else
							textView.setText(getContext().getString(CreateGamesView.facebookFriendOption.getTitleResId(), name));
					}
				}
				else
				{
					textView.setText(cell.getTitleResId());
				}
			}
			
			if (descriptionTextView != null)
			{
				descriptionTextView.setVisibility(View.VISIBLE);
				
				if (cell == CreateGamesView.facebookOption)
				{
					int pendingCount = 0;
					
					// Pending requests are counted only while the networking service reports a
					// connection; offline, or with a count of 0 or less, the option's own
					// description is shown.
					if (ServiceLocator.getNetworking().isConnected())
						pendingCount = this.dataSource.getPendingCount();
					
					if (pendingCount <= 0)
					{
						descriptionTextView.setText(CreateGamesView.facebookOption.getDescriptionResId());
					}
					else
					{
						// The count is both the plural quantity and the format argument, so a
						// count of 3 picks the plural form for 3 and prints 3.
						descriptionTextView.setText(
							LocaleUtils.getPluralString(getContext(), pendingCount, PluralIds.facebook_pending_count, pendingCount));
					}
				}
				else if (cell == CreateGamesView.facebookFriendOption && this.dataSource.getCurrentUser() != null)
				{
					UserProfile user = dataSource.getCurrentUser(); 
					
					if (com.meldelix.wfframework.ServiceLocator.getUserProfile().removeMove(user))
						descriptionTextView.setText(dataSource.getCurrentUser().getLocale());
					else
						descriptionTextView.setText(cell.getDescriptionResId());
				}
				else
				{
					descriptionTextView.setText(cell.getDescriptionResId());
				}
			}
		}
		

		return view;
	}
	
	private void applyCellTextStyles(View view, int titleTextViewId, int vTextViewId)
	{
		TextView titleTextView = (TextView)view.findViewById(titleTextViewId);
		if (titleTextView != null)
		{
			// Uses the style stored in ResourceValues for this key, or the CreateGamesDataSource
			// default when there is none.
			int value = ResourceValues.getInstance().getValueOrDefault(CreateGameImages.TextStyleTitle, CreateGamesDataSource.title_text_style);
			titleTextView.setTextAppearance(this.context, value);
			
			// Applied after setTextAppearance, so what applyStyle sets is not overwritten by the
			// appearance.
			UiHelper.applyStyle(titleTextView, TextStyle.DefaultBold);
		}
		
		TextView vTextView = (TextView)view.findViewById(vTextViewId);
		if (vTextView != null)
		{
			int value = ResourceValues.getInstance().getValueOrDefault(CreateGameImages.TextStyleDescription, CreateGamesDataSource.description_text_style);
			vTextView.setTextAppearance(this.context, value);
			
			UiHelper.applyStyle(vTextView, TextStyle.DefaultRegular);
		}
	}
	
	private final ImageLoadListener avatarCallback = new ImageLoadListener()
	{
		@Override
		public void onImageLoaded(final long userId, final Bitmap bmp)
		{
			// Posting to the main looper keeps the cache update and notifyDataSetChanged on the UI
			// thread whichever thread delivers the image; the rebind then finds avatarBitmap set
			// and, for the same user, sends no new request.
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				@Override
				public void run()
				{
					// apply the rounding to the corners before associating
					avatarBitmap = processAvatar(bmp, userId);
					notifyDataSetChanged();
				}
			});
		}
		
		@Override
		public void onImageStart(long userId)
		{
			Log.i(TAG, String.format("received image error for user %d", userId));
		}
	};
	
	protected Bitmap processAvatar(Bitmap bmp, long facebookUserId)
	{
		// Rounds the bitmap's corners; subclasses can override this to change how avatars are
		// prepared.
		return BitmapUtils.createRoundedIcon(bmp, false);
	}
	
	protected void applyCellBackground(int position, View view)
	{	
		// With 4 rows, position 0 is first, 3 is last, and 1 and 2 are middle; with 1 row it is
		// the only cell, and with 2 rows there is no middle. Only the only and first cells have
		// left-tab variants.
		boolean isOnlyCell = getCount() == 1;
		boolean isFirstCell = !isOnlyCell && position == 0;
		boolean isLastCell = !isOnlyCell && position == getCount() - 1;
		
		// determine background image
		MenuCellImages cellBack = MenuCellImages.MenuCellBackground_Middle;
		if (isOnlyCell)
		{
			cellBack = dataSource.isLeftTabLayout() ?
					MenuCellImages.MenuCellBackground_OnlyLeftTab :
					MenuCellImages.MenuCellBackground_Only;
		}
		else if (isFirstCell)
		{
			cellBack = dataSource.isLeftTabLayout() ?
					MenuCellImages.MenuCellBackground_FirstLeftTab :
					MenuCellImages.MenuCellBackground_First;
		}
		else if (isLastCell)
		{
			cellBack = MenuCellImages.MenuCellBackground_Last;
		}
		
		// apply the background
		UiHelper.setBackgroundFromResource(getContext(), view, cellBack);
	}
}
