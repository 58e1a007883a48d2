/*
 * Feeds a list view with rows for users, each showing an avatar, a "play with" line, a last-played
 * line and a checkbox. Rows come from a LapsedUserDataSource that is set after construction.
 * Checkbox toggles are reported by position to an optional GameCheckedListener, and an optional
 * ImageLoadListener is passed along with each Facebook photo request. getView inflates and styles
 * a row view only once and caches its child views in a LapsedUserViewHolder stored as a keyed tag.
 * It then rebinds the user on every call, using the Facebook name and picture when the network is
 * connected and the user has a Facebook id.
 */
package com.meldelix.wfframework.ui.gameslist;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.facebook2.ImageLoadListener;
import com.meldelix.toybox.utils.BitmapUtils;
import com.meldelix.wfframework.CreateGamesDataSource;
import com.meldelix.wfframework.LapsedUserImages;
import com.meldelix.wfframework.LayoutIds;
import com.meldelix.wfframework.ResourceValues;
import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.ViewIds;
import com.meldelix.wfframework.ViewIds2;
import com.meldelix.wfframework.model.User;
import com.meldelix.wfframework.ui.general.UiHelper;

import java.util.Date;

public final class LapsedUserAdapter extends BaseAdapter {

	/**
	 * Notified of checkbox changes. It may be null, in which case toggles are ignored.
	 */
	GameCheckedListener listener;
	private Context context;
	/**
	 * While this is null, getCount returns 0. getItem, getItemId and getView dereference it
	 * without a check, so they require it to be set.
	 */
	private LapsedUserDataSource dataSource;
	/**
	 * Handed to requestPhotoWithOptions for each Facebook avatar request.
	 */
	private ImageLoadListener imageLoader;

	/**
	 * Only the context is set here. The data source, listener and image loader are attached
	 * through their setters.
	 */
	public LapsedUserAdapter(Context context) {
		super();

		this.context = context;
	}

	public final void setListener(GameCheckedListener listener) {
		this.listener = listener;
	}

	public final void setImageLoader(ImageLoadListener imageLoader) {
		this.imageLoader = imageLoader;
	}

	public final void setDataSource(LapsedUserDataSource data) {
		dataSource = data;
	}

	@Override
	public final int getCount() {
		return dataSource == null ? 0 : dataSource.getCount();
	}

	@Override
	public final Object getItem(int position) {
		return dataSource.dialogTag(position);
	}

	@Override
	public final long getItemId(int position) {
		// Falls back to id 0 when the data source has no user at this position.
		User user = dataSource.dialogTag(position);
		return user == null ? 0 : user.getId();
	}

	@Override
	public final View getView(final int position, View view, ViewGroup parent) {

		// Only a fresh row is inflated and styled. A recycled view already carries its holder and
		// styles, so this block runs once per row view.
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			// Inflated with no parent, so layout params declared on the layout's root are not
			// applied.
			view = inflater.inflate(LayoutIds.lapsedUserItem, null);

			LapsedUserViewHolder holder = new LapsedUserViewHolder();

			holder.avatar = (ImageView) view.findViewById(ViewIds.icon);
			holder.nameText = (TextView) view.findViewById(ViewIds.playWithText);
			holder.dateText = (TextView) view.findViewById(ViewIds.playedSinceText);
			holder.primaryText = (TextView) view.findViewById(ViewIds.primaryText);
			holder.secondaryText = (TextView) view.findViewById(ViewIds.secondaryText);
			holder.checkBox = (CheckBox) view.findViewById(ViewIds.checkBox);

			// The holder is stored under a keyed tag, which leaves the plain tag free. The read
			// below must use the same key.
			view.setTag(ViewIds2.secondId, holder);

			// com.meldelix.wfframework.ServiceLocator.isTablet() picks the large variant of both the style key and its
			// default together.
			holder.nameText.setTextAppearance(
					context,
					ResourceValues.getInstance().getValueOrDefault(
							com.meldelix.wfframework.ServiceLocator.isTablet() ?
							LapsedUserImages.LapsedUserTextStylePlayWithLarge :
							LapsedUserImages.LapsedUserTextStylePlayWith,
							com.meldelix.wfframework.ServiceLocator.isTablet() ?
							CreateGamesDataSource.textStylePlayWithLarge :
							CreateGamesDataSource.textStylePlayWith));

			// Applies the same tablet-dependent choice of key and default as above, here for the
			// last-played line.
			holder.dateText.setTextAppearance(
					context,
					ResourceValues.getInstance().getValueOrDefault(
							com.meldelix.wfframework.ServiceLocator.isTablet() ?
							LapsedUserImages.LapsedUserTextStylePlayedSinceLarge :
							LapsedUserImages.LapsedUserTextStylePlayedSince,
							com.meldelix.wfframework.ServiceLocator.isTablet() ?
							CreateGamesDataSource.textStylePlayedSinceLarge :
							CreateGamesDataSource.textStylePlayedSince));

			holder.checkBox.setButtonDrawable(ResourceValues.getInstance().getValue(LapsedUserImages.LapsedUserCheckBox));
		}

		// Read back for both new and recycled rows, so the binding below is the same either way.
		LapsedUserViewHolder holder = (LapsedUserViewHolder) view.getTag(ViewIds2.secondId);
		final User user = dataSource.dialogTag(position);

		// A new listener replaces the old one on every bind. This way a recycled row reports its
		// current position, not the position it was created for.
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (listener != null) {
					listener.onGameChecked(isChecked, position);
				}
			}
		});

		// With no user at this position, the row keeps the text and images a recycled view last
		// showed; only the checkbox listener is updated.
		if (user != null) {
			// The Facebook branch needs both a live connection and a positive Facebook id. For
			// example, an id of 0, or being offline, falls back to the preferred name and the
			// default icon.
			boolean facebook = ServiceLocator.getNetworking().isConnected() && user.getFacebookId() > 0;
			TextView primary = holder.primaryText;
			TextView secondary = holder.secondaryText;

			//  Facebook users don't show the two title lines
			if (facebook) {
				// INVISIBLE, unlike GONE, keeps the lines' space in the layout, so the row height
				// matches the other branch.
				primary.setVisibility(View.INVISIBLE);
				secondary.setVisibility(View.INVISIBLE);
			} else {
				primary.setVisibility(View.VISIBLE);
				secondary.setVisibility(View.VISIBLE);

				String name = user != null ? user.getPreferredName() : null;
				// The primary and secondary lines come from the player-model entry looked up under
				// the preferred name.
				UiHelper.bindText(primary, secondary, com.meldelix.wfframework.ServiceLocator.getPlayerModel().lookup(name));
			}

			if (facebook) {
				// Load the user's Facebook picture.
				boolean refresh = ServiceLocator.getEventBus().isEnabled("fb-refresh-friends-on-load");
				Bitmap bmp = ServiceLocator.getNetworking().requestPhotoWithOptions(context, user.getFacebookId(), refresh, false, imageLoader);

				// A null result leaves whatever image the avatar already had. A returned bitmap is
				// shown with rounded corners.
				if (bmp != null) {
					holder.avatar.setImageBitmap(BitmapUtils.createRoundedIcon(bmp, true));
				}

				// The tag records whose Facebook photo this avatar shows. The other branch sets it
				// to null so a recycled row does not keep an old id.
				holder.avatar.setTag(Long.valueOf(user.getFacebookId()));
			} else {
				// -1 is passed as the default in case no icon value is configured.
				holder.avatar.setImageResource(ResourceValues.getInstance().getValueOrDefault(LapsedUserImages.LapsedUserIconImage, -1));
				holder.avatar.setTag(null);
			}

			final String fmt = "%s %s";
			// The label is followed by the Facebook name or the preferred name, matching the
			// branch chosen above.
			holder.nameText.setText(getStringRes(StringIds.playWith) + " " + (facebook ? user.getFacebookName() : user.getPreferredName()));


			String name = facebook ? user.getFacebookName() : user.getPreferredName();
			String lastActive = null;

			// The phrase depends on the time elapsed since this date. For example, 30 hours is
			// 108000000 ms, which is past 86400000 but under 172800000, so the yesterday phrase is
			// used. A date in the future gives a negative difference and counts as today.
			Date date = user.getLastGameActiveDate();

			if (date != null) {
				long lastActiveTime = date.getTime();

				// one day, two days and one week in milliseconds
				if (System.currentTimeMillis() - lastActiveTime < 86400000L) {
					lastActive = String.format(fmt, name, getStringRes(StringIds.playedToday));
				} else if (System.currentTimeMillis() - lastActiveTime < 172800000L) {
					lastActive = String.format(fmt, name, getStringRes(StringIds.playedYesterday));
				} else if (System.currentTimeMillis() - lastActiveTime < 604800000L) {
					lastActive = String.format(fmt, name, getStringRes(StringIds.playedThisWeek));
				} else {
					lastActive = String.format(fmt, name, getStringRes(StringIds.playedLongAgo));
				}
			} else {
				// A missing date is treated like one more than a week old.
				lastActive = String.format(fmt, name, getStringRes(StringIds.playedLongAgo));
			}

			holder.dateText.setText(lastActive);
		}
		return view;
	}

	/**
	 * Returns an empty string when no context is held.
	 */
	private String getStringRes(int res) {
		return context != null ? context.getString(res) : "";
	}

}
