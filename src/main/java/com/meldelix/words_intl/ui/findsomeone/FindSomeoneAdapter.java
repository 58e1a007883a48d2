/*
 * Feeds the friend-suggestion list. Row 0 is a header with an optional tooltip button, the last
 * row holds a refresh button, and every row between shows one friend from the data source with a
 * framed avatar. Avatars are fetched through networking, overlaid with a registry frame and kept
 * in a small bitmap cache shared with AdapterImageListener, which fills it for loads that finish
 * later. Button clicks reach the adapter listener through the click helper classes.
 */
package com.meldelix.words_intl.ui.findsomeone;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.facebook2.ImageLoadListener;
import com.meldelix.toybox.utils.BitmapCache;
import com.meldelix.toybox.utils.BitmapUtils;
import com.meldelix.wfframework.MenuCellImages;
import com.meldelix.wfframework.TextStyle;
import com.meldelix.wfframework.ui.general.UiHelper;
import com.meldelix.words_intl.ComponentLocator;
import com.meldelix.words_intl.R;
import com.meldelix.words_intl.data2.FriendSuggestion;
import com.meldelix.words_intl.suggestions.WordsAppConfig;

public class FindSomeoneAdapter extends BaseAdapter {

  private static final String TAG = FindSomeoneAdapter.class.getName();

  private final Context context;
  private FindSomeoneDataSource dataSource;
  /**
   * Holds framed avatars keyed by the friend's fbId. It is built with 10 and emptied entirely when
   * a watermark runs out of memory.
   */
  BitmapCache bitmapCache;

  private final ImageLoadListener bitmapCallback;
  private View.OnClickListener tooltipClickListener, refreshClickListener;
  FindSomeoneAdapterListener listener;

  /**
   * These are view type ids. Because getViewTypeCount returns 3, they must stay distinct values
   * from 0 to 2, as ListView requires.
   */
  public static int TYPE_TOP = 0;
  public static int TYPE_ITEM = 1;
  public static int TYPE_BOTTOM = 2;



  public FindSomeoneAdapter(Context context) {
    this.bitmapCache = new BitmapCache(10);
    this.bitmapCallback = new AdapterImageListener(this);
    this.tooltipClickListener = new TooltipClickListener(this);
    this.refreshClickListener = new RefreshClickListener(this);
    this.context = context;
  }

  public final void setDataSource(FindSomeoneDataSource dataSource) {
    this.dataSource = dataSource;
  }

  public final void setListener(FindSomeoneAdapterListener listener) {
    this.listener = listener;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View resultView = convertView;
    int type = getItemViewType(position);

    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Listeners and text styles are applied only when a row is inflated. A recycled convertView
    // already has them, because ListView only hands back views of the same type.
    if (resultView == null) {
      if (type == TYPE_TOP) {
        resultView = inflater.inflate(R.layout.wwf_find_someone_item_top, parent, false);
        View infoView = resultView.findViewById(R.id.tooltip);
        infoView.setOnClickListener(tooltipClickListener);
        // The tooltip button is shown only when the suggestions config flag is on.
        infoView.setVisibility(WordsAppConfig.isFsnMasterForSuggestions() ? View.VISIBLE : View.GONE);
        UiHelper.applyStyle((TextView) resultView.findViewById(R.id.text), TextStyle.DefaultLight);
        UiHelper.applyStyle((TextView) resultView.findViewById(R.id.description), TextStyle.DefaultLight);
      } else if (type == TYPE_ITEM) {
        resultView = inflater.inflate(R.layout.wwf_find_someone_item, parent, false);
        UiHelper.applyStyle((TextView) resultView.findViewById(R.id.text), TextStyle.DefaultMedium);
        UiHelper.applyStyle((TextView) resultView.findViewById(R.id.description), TextStyle.DefaultMedium);
      } else if (type == TYPE_BOTTOM) {
        resultView = inflater.inflate(R.layout.wwf_find_someone_item_bottom, parent, false);
        resultView.findViewById(R.id.button_refresh).setOnClickListener(refreshClickListener);
      }
    }

    if (type == TYPE_ITEM) {
      // Rows are shifted by the header. With 3 friends getCount is 5, and positions 1 to 3 map to
      // friends 0 to 2.
      FriendSuggestion fsm = dataSource.getFriend(position-1);
      if (fsm != null) {
        TextView text = (TextView) resultView.findViewById(R.id.text);
        text.setText(fsm.getFbName());

        TextView description = (TextView) resultView.findViewById(R.id.description);
        // When the banner flag is off, the trait text is cleared rather than the view hidden.
        description.setText(WordsAppConfig.isFsnMasterForBanner() ? fsm.getTrait() : "");

        ImageView icon = (ImageView) resultView.findViewById(R.id.icon);
        long fbId = fsm.getFbId();
        Bitmap bitmap = bitmapCache.getBitmap(fbId);
        // On a cache miss the photo is requested and bitmapCallback is passed along, so a load
        // that finishes later can fill the cache through AdapterImageListener.
        if (bitmap == null) {
          boolean forceRefresh = ServiceLocator.getEventBus().isEnabled("fb-refresh-friends-on-load");
          Bitmap originalBitmap = ServiceLocator.getNetworking().requestPhotoWithOptions(
                  context, fbId, forceRefresh, false, bitmapCallback);
          // Only an image returned at once is framed here. If none comes back, bitmap stays null
          // and the icon is cleared.
          if (originalBitmap != null) {
            final Bitmap framedBitmap = ComponentLocator
                    .getRegistry().loadAvatar(fbId);
            if (framedBitmap != null) {
              // Out-of-memory handling matches AdapterImageListener: clear the cache, refresh
              // networking, retry once, then fall back to the plain photo, which is not cached.
              try {
                bitmap = BitmapUtils.addWatermark(originalBitmap, framedBitmap);
              } catch (OutOfMemoryError oom1) {
                bitmapCache.clear();
                ServiceLocator.getNetworking().refresh();
                try {
                  bitmap = BitmapUtils.addWatermark(originalBitmap, framedBitmap);
                } catch (OutOfMemoryError oom2) {
                  bitmap = originalBitmap;
                }
              }
              if (bitmap != originalBitmap) {
                bitmapCache.putBitmap(fbId, bitmap);
              }
              // The frame is recycled once composed; it is not used after this point.
              framedBitmap.recycle();
            } else {
              // Without a frame the plain photo is shown but not cached, so it is requested again
              // on the next bind.
              bitmap = originalBitmap;
            }
          }
        }
        icon.setImageBitmap(bitmap);
      }
    }

    MenuCellImages cellBackground;
    // The first and last rows get end-cap backgrounds, and every row between gets the middle one.
    if (position == 0) {
      cellBackground = MenuCellImages.MenuCellBackground_First;
    } else if (position == getCount()-1) {
      cellBackground = MenuCellImages.MenuCellBackground_Last;
    } else {
      cellBackground = MenuCellImages.MenuCellBackground_Middle;
    }

    UiHelper.setBackgroundFromResource(context, resultView, cellBackground);
    return resultView;
  }

  @Override
  public int getCount() {
    // Adds two rows for the header and refresh footer. With no data source the list is empty,
    // while zero friends still gives 2 rows.
    return dataSource != null ? dataSource.getFriendCount() + 2 : 0;
  }

  @Override
  public Object getItem(int position) {
    return null;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public int getItemViewType(int position) {
    // With a count of 5, position 0 is TYPE_TOP, position 4 is TYPE_BOTTOM, and positions 1 to 3
    // are TYPE_ITEM.
    return position == 0 ? TYPE_TOP : position == getCount()-1 ? TYPE_BOTTOM : TYPE_ITEM;
  }

  @Override
  public int getViewTypeCount() {
    return 3;
  }

  @Override
  public boolean isEnabled(int position) {
    // Header and footer rows cannot be clicked as list items, though their buttons still take
    // clicks.
    return position != 0 && position != getCount()-1;
  }
}
