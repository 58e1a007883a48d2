/*
 * Supplies the rows of a contact list view from a ContactListDataSource, reading either the left
 * or the right half of that data as chosen by side. getCount and getItemViewType both run the
 * source's pending transactions for the current side before deciding anything, so each answer
 * reflects the latest data. With no source, or a source that reports zero contacts, the list shows
 * a single Empty row. getView inflates or reuses a row, keeps a holder in the view's tag and fills
 * it from the source; contact photos come from the networking service, whose load callback redraws
 * the list when a photo arrives.
 */
package com.meldelix.words_intl.ui.facebook;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.facebook.FacebookFriend;
import com.meldelix.toybox.facebook2.ImageLoadListener;
import com.meldelix.toybox.utils.BitmapUtils;
import com.meldelix.wfframework.TextStyle;
import com.meldelix.wfframework.ui.general.UiHelper;
import com.meldelix.words_intl.R;

public final class ContactListAdapter extends BaseAdapter {
    /**
     * Passed along with every photo request in getView; it changes only later requests and does
     * not redraw the list by itself.
     */
    private boolean imagesPaused;
	private ContactSide side;

    private ContactListDataSource dataSource;
    /**
     * Photo loads can finish off the UI thread, so onImageLoaded posts notifyDataSetChanged to the
     * main looper; the redraw calls getView again, which asks for the photo once more and picks up
     * the loaded bitmap.
     */
    private ImageLoadListener imageCallback = new ImageLoadListener() {
    	@Override
    	public void onImageStart(long id) {
    	}
    	
    	@Override
    	public void onImageLoaded(long id, final Bitmap bmp) {
    		// Refresh on the UI thread.
    		android.os.Handler mHandler = new Handler(Looper.getMainLooper());
    		mHandler.post(new Runnable() {
    			@Override
    			public void run() {
		    		notifyDataSetChanged();
    			}
    		});
    	}
    };
    
	public void setDataSource(ContactListDataSource source) {
		dataSource = source;
	}
	
	public ContactSide getSide() {
		return side;
	}
	
	public void setSide(ContactSide value) {
		// Redraws only when the side really changes, because side decides which half of the data
		// source every row reads; setting the same side again does nothing.
		boolean isChange = value != side;
		side = value;
		if (isChange) {
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Asks the networking service to refresh, then redraws so each visible contact row requests
	 * its photo again.
	 */
	final void clearImageCacheAndRefresh() {
    	ServiceLocator.getNetworking().refresh();
    	notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {
		// One view type per ContactRowType constant, three in all, matching the ordinals
		// getItemViewType returns so the list hands back only a reused view of the same layout.
		return ContactRowType.values().length;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Example: a source reporting 0 contacts gives Empty at position 0; a source reporting 5
		// gives Divider or Contact at each position, as isSectionHeader decides.
		int type = ContactRowType.Empty.ordinal();
		
		if (dataSource != null) {
			int count = dataSource.runPendingTransactions(side == ContactSide.Left);
			if (count != 0 || position != 0) {
				type = dataSource.isSectionHeader(position, side == ContactSide.Left) ? ContactRowType.Divider.ordinal() : ContactRowType.Contact.ordinal();
			}
		}
		
		return type;
	}

	@Override
	public int getCount() {
		// Never below 1, so an empty or missing source still yields the one Empty row that
		// getItemViewType assigns to position 0.
		int count = 1;
		
		if (dataSource != null) {
			int sourceCount = dataSource.runPendingTransactions(side == ContactSide.Left);
			if (sourceCount != 0) {
				count = sourceCount;
			}
		}
		
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Rows are read straight from the data source by position in getView, so no item object is
		// exposed here.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift whenever the data changes.
		return position;
	}

	@Override
	public View getView(int position, View returnMe, ViewGroup parent) {
		// fromViewType returns null only for an unknown view type; in that case the view passed in
		// is returned untouched.
		ContactRowType type = ContactRowType.fromViewType(getItemViewType(position));
		
		if (type != null) {
			// inflate the view
			if (returnMe == null) {
				LayoutInflater inflater = LayoutInflater.from(parent.getContext());
				returnMe = inflater.inflate(type.getLayoutRes(), null);
			}
			if (type == ContactRowType.Empty) {
				UiHelper.applyStyle(returnMe, R.id.text_no_contacts, TextStyle.DefaultRegular);
				// set text
				((TextView)returnMe.findViewById(R.id.text_no_contacts)).setText(R.string.txt_no_fb_friends);
			} else if (type == ContactRowType.Divider) {
				// Reuses the holder stored in the tag when it is a divider holder; otherwise a new
				// one looks up the child views once and replaces the tag.
				DividerViewHolder holder = (returnMe.getTag() instanceof DividerViewHolder) ? (DividerViewHolder)returnMe.getTag() : new DividerViewHolder(this, returnMe);
				returnMe.setTag(holder);
				String title = dataSource.getTitleAt(position, isLeftSide());
				// A section title of "0" is shown as the "new" string resource instead of the raw
				// text.
				if(title.equals("0"))
					holder.titleText.setText(R.string.txt_new);
				else
					holder.titleText.setText(title);
			} else {
				ContactViewHolder holder = (returnMe.getTag() instanceof ContactViewHolder) ? (ContactViewHolder)returnMe.getTag() : new ContactViewHolder(this, returnMe);
				returnMe.setTag(holder);
				
				// set values
				FacebookFriend contact = dataSource.getContactAt(position, isLeftSide());
				holder.nameText.setText(contact.getName());
				long id = contact.getId();
				holder.emailText.setText(dataSource.formatContactId(id, isLeftSide()));
				// When no bitmap comes back, scaleBitmapSafely also returns null and the icon is
				// cleared until the load callback redraws the row.
				Bitmap bmp = ServiceLocator.getNetworking().requestPhoto(parent.getContext(), id, imagesPaused, imageCallback);
				Bitmap rounded = scaleBitmapSafely(bmp);
				// if the scaled bitmap was unsuccessful, at least show one
				// unscaled, so the view
				// is still updated with the image, even if scaling failed.
				holder.iconImage.setImageBitmap((rounded != null) ? rounded : bmp);
			}
		}
		
		return returnMe;
	}
	
	/**
	 * Makes one attempt at a rounded icon; on OutOfMemoryError it asks the networking service to
	 * refresh and tries once more, and a second failure, like a null input, returns null.
	 */
	private static Bitmap scaleBitmapSafely(Bitmap bitmap) {
		Bitmap scaleMe = null;
		if (bitmap != null) {
			try {
				scaleMe = BitmapUtils.createRoundedIcon(bitmap, false);
			} catch (OutOfMemoryError oom) {
				// free up some memory and try again
				ServiceLocator.getNetworking().refresh();
				try {
					scaleMe = BitmapUtils.createRoundedIcon(bitmap, false);
				} catch (OutOfMemoryError oom2) {
					
				}
			}
		}
		return scaleMe;
	}
	
	public boolean isLeftSide() {
		return side == ContactSide.Left;
	}

    public void setImagesPaused(boolean imagesPaused) {
        this.imagesPaused = imagesPaused;
    }

}
