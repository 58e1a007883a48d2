package com.meldelix.wfframework.ui.facebook;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.facebook.FacebookFriend;
import com.meldelix.toybox.facebook2.ImageLoadListener;
import com.meldelix.toybox.utils.BitmapUtils;
import com.meldelix.wfframework.LayoutIds;
import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.ViewIds;
import com.meldelix.wfframework.ViewIds2;

/**
 * Adapter used to display contacts.
 */
public final class ContactsAdapter extends BaseAdapter {

    private final Context context;
    private ContactDataSource dataSource;
    /**
     * A new adapter starts on the left list.
     */
    private ContactsSide side = ContactsSide.Left;
    private boolean imagesPaused;
    private final ImageLoadListener imageCache;

    /**
     * Constructor
     * @param context
     */
    public ContactsAdapter(Context context, ImageLoadListener imageCache) {
        this.context = context;
        this.imageCache = imageCache;
    }

    /**
     * Getter for the data source
     */
    public final ContactDataSource getDataSource() {
        return dataSource;
    }

    /**
     * Return the image cache
     */
    public final ImageLoadListener getImageCache() {
        return imageCache;
    }

    /**
     * Set the data source
     * @param newDataSource
     */
    public final void setDataSource(ContactDataSource newDataSource) {
        dataSource = newDataSource;
    }

    /**
     * Setter for the side
     */
    public final void setSide(ContactsSide side) {
        // notifyDataSetChanged runs only when the side actually changes.
        boolean needsRefresh = side != this.side;
        this.side = side;
        if (needsRefresh) {
            notifyDataSetChanged();
        }
    }

    /**
     * Getter for the side
     */
    public final ContactsSide getSide() {
        return side;
    }

    @Override
    public final int getCount() {
        // With no data source the list has no rows. A side with zero contacts reports one row, so
        // the single No_Friends row can be shown.
        if (dataSource != null) {

            // use the data source to properly handle changes.
            int count = dataSource.runPendingTransactions(this.side == ContactsSide.Left);
            if (count == 0) {
                count = 1;
            }

            return count;
        }

        return 0;
    }

    /**
     * Always null; callers read contacts from the data source by position.
     */
    @Override
    public final Object getItem(int position) {
        // unused
        return null;
    }

    @Override
    public final long getItemId(int position) {
        // The item id is the position itself.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // determine the row type
        RowType rowType = RowType.fromOrdinal(getItemViewType(position));
        // The No_Friends row is inflated fresh each time and ignores convertView.
        if (rowType == RowType.No_Friends) {
            return View.inflate(context, LayoutIds.contacts_no_friends_row, null);
        }

        // inflate the layout if they don't already have it
        if (convertView == null) {
            if (rowType == RowType.Divider) {
                // handle the case where there are no contacts
                if (!dataSource.hasItems(side == ContactsSide.Left)) {
                    return View.inflate(context, LayoutIds.contacts_empty_divider_row, null);
                }

                // inflate the divider row
                convertView = View.inflate(context, LayoutIds.contacts_divider_row, null);

                // create the view holder for the divider layout
                DividerViewHolder holder = new DividerViewHolder();
                holder.label = (TextView)convertView.findViewById(ViewIds.divider_label);

                // set the data tag
                convertView.setTag(ViewIds2.secondId, holder);
            } else {
                // inflate the friend row
                convertView = View.inflate(context, LayoutIds.contacts_friend_row, null);

                // create the view holder for the friend row
                FriendViewHolder holder = new FriendViewHolder();
                holder.nameText = (TextView)convertView.findViewById(ViewIds.friend_name);
                holder.avatarView = (ImageView)convertView.findViewById(ViewIds.friend_avatar);
                holder.subtitleText = (TextView)convertView.findViewById(ViewIds.friend_subtitle);
                holder.badgeView = (ImageView)convertView.findViewById(ViewIds.friend_badge);

                // set the data tag
                convertView.setTag(ViewIds2.secondId, holder);
            }
        }

        // populate the data
        if (rowType == RowType.Divider) {
            if (this.dataSource.hasItems(side == ContactsSide.Left)) {
                // if this is a friend row or an untagged empty divider, then we need to change to a divider
                if (convertView.findViewById(ViewIds.friend_row) != null || convertView.getTag(ViewIds2.secondId) == null) {
                    // inflate the divider row
                    convertView = View.inflate(context, LayoutIds.contacts_divider_row, null);

                    // create the view holder for the divider layout
                    DividerViewHolder holder = new DividerViewHolder();
                    holder.label = (TextView)convertView.findViewById(ViewIds.divider_label);

                    // set the data tag
                    convertView.setTag(ViewIds2.secondId, holder);
                }

                // get the label
                String combinedLabel = dataSource.getTitleAt(position, side == ContactsSide.Left);

                // populate the label
                DividerViewHolder holder = (DividerViewHolder)convertView.getTag(ViewIds2.secondId);
                if (holder.label != null) {
                    // A divider title of "0" is shown as the localized divider_zero_label text.
                    if (combinedLabel.equals("0")) {
                        holder.label.setText(context.getString(StringIds.divider_zero_label));
                    } else {
                        holder.label.setText(combinedLabel);
                    }
                    holder.label.setVisibility(View.VISIBLE);
                }
            } else {
                convertView = View.inflate(context, LayoutIds.contacts_empty_divider_row, null);
            }
        } else {
            // populate the friend data
            FriendViewHolder holder = (FriendViewHolder)convertView.getTag(ViewIds2.secondId);
            if (holder.nameText != null) {
                FacebookFriend friend = dataSource.getContactAt(position, side == ContactsSide.Left);
                // With no contact, the row is blanked and its avatar is tagged 0L, so a late image
                // load matches it only if some friend's id is 0.
                if (friend == null) {
                    holder.nameText.setText("");
                    holder.avatarView.setImageBitmap(null);
                    holder.avatarView.setTag(0L);
                } else {
                    holder.nameText.setText(friend.getName());

                    // set the avatar
                    synchronized (this) {
                        if (holder.avatarView != null) {
                            // The fourth argument is the paused flag; while the list scrolls, only
                            // cached images are used.
                            Bitmap map = ServiceLocator.getNetworking().requestPhotoWithOptions(context, friend.getId(), false, imagesPaused, imageCache);
                            map = BitmapUtils.createRoundedIcon(map, false);
                            holder.avatarView.setImageBitmap(map);
                            // The tag must be a Long equal to the id that FacebookContactsView's
                            // image listener looks up with findViewWithTag.
                            holder.avatarView.setTag((long)friend.getId());
                        }
                    }
                }

                // get the selectable state of the friend
                boolean isSelectable = false;
                // Rows on the right list never show the selectable badge.
                if (side == ContactsSide.Left) {
                    isSelectable = dataSource.isSelectable(friend);
                }

                // let the data source format the subtitle text for the friend
                if (holder.subtitleText != null && friend != null) {
                    holder.subtitleText.setText(dataSource.formatContactId(friend.getId(), side == ContactsSide.Left));
                }

                // set the visible state of the selectable indicator
                if (holder.badgeView != null) {
                    holder.badgeView.setVisibility(isSelectable ? View.VISIBLE : View.GONE);
                }
            }
        }

        return convertView;
    }

    @Override
    public final int getViewTypeCount() {
        // ListView needs every value returned by getItemViewType to be below this count. Adding a
        // RowType raises it automatically.
        return RowType.values().length;
    }

    @Override
    public final int getItemViewType(int position) {
        // When the current side has no contacts, every position is a No_Friends row. This assumes
        // a data source is set, since getCount returns 0 without one.
        if (dataSource.runPendingTransactions(this.side == ContactsSide.Left) == 0) {
            return RowType.No_Friends.ordinal();
        }

        return dataSource.isSectionHeader(position, side == ContactsSide.Left) ? RowType.Divider.ordinal() : RowType.Friend.ordinal();
    }

    @Override
    public final boolean isEnabled(int position) {

        // determine the row type; every row type is enabled
        RowType rowType = RowType.fromOrdinal(getItemViewType(position));
        // Dividers and No_Friends rows are enabled too, so their taps reach onItemClick, which
        // ignores positions with no contact.
        switch (rowType) {
        default:
            return true;
        }
    }

    /**
     * Set the state of the image refreshing (designed to pause/resume on scrolling)
     */
    public final synchronized void setImagesPaused(boolean paused) {
        imagesPaused = paused;
    }
}
