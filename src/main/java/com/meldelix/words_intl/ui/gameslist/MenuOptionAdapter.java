/*
 * List adapter that draws menu rows from a MenuOptionProvider, asking it by row position for the
 * count, icon resource, title and badge text. The provider must be set with setProvider before the
 * list draws rows; with none, getCount reports 0 and the list shows no rows.
 */
package com.meldelix.words_intl.ui.gameslist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelix.wfframework.NavigationImages;
import com.meldelix.wfframework.TextStyle;
import com.meldelix.wfframework.ui.general.UiHelper;
import com.meldelix.words_intl.R;

public final class MenuOptionAdapter
  extends BaseAdapter
{
  private MenuOptionProvider provider;
  
  public final void setProvider(MenuOptionProvider paramMenuOptionProvider)
  {
    this.provider = paramMenuOptionProvider;
  }
  
  public final int getCount()
  {
    return this.provider != null ? this.provider.getCount() : 0;
  }
  
  public final Object getItem(int paramInt)
  {
    return null;
  }
  
  public final long getItemId(int paramInt)
  {
    return paramInt;
  }
  
  public final int getItemViewType(int paramInt)
  {
    return paramInt;
  }
  
  public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    View localView;
    // A fresh row is inflated, and its badge styled and given its background, only once; recycled
    // rows keep that styling, so only per-position content is reset below.
    if (paramView == null)
    {
      localView = LayoutInflater.from(paramViewGroup.getContext()).inflate(R.layout.wffwk_menu_option, null);
      TextView localTextView = (TextView)localView.findViewById(R.id.text_menu_option_badge);
      UiHelper.applyStyle(localTextView, TextStyle.ButtonPrimary);
      UiHelper.setBackgroundFromResource(paramViewGroup.getContext(), localTextView, NavigationImages.NotificationBadge);
    }
    else
    {
      localView = paramView;
    }
    // The row background is applied to new and recycled rows alike.
    UiHelper.setBackgroundFromResource(paramViewGroup.getContext(), localView, NavigationImages.ListItemBackground);
    ImageView localImageView = (ImageView)localView.findViewById(R.id.img_menu_option_icon);
    // An out-of-memory error while decoding the icon is swallowed, and the row is drawn with
    // whatever image the view already held.
    try
    {
      localImageView.setImageResource(this.provider.getIconResId(paramInt));
    }
    catch (OutOfMemoryError localOutOfMemoryError) {}
    TextView localTextView1 = (TextView)localView.findViewById(R.id.text_menu_option_title);
    localTextView1.setText(this.provider.getTitle(paramInt));
    UiHelper.applyStyle(localTextView1, TextStyle.ButtonSecondary);
    TextView localTextView2 = (TextView)localView.findViewById(R.id.text_menu_option_badge);
    String str = this.provider.getBadgeText(paramInt);
    // A null badge text hides the badge (GONE, 8) so it takes no space; otherwise it is shown
    // (VISIBLE, 0) and its text replaced only when it differs, e.g. a recycled row already showing
    // "3" is left untouched when the provider again returns "3".
    if (str != null)
    {
      localTextView2.setVisibility(0);
      if (!str.equals(localTextView2.getText())) {
        localTextView2.setText(str);
      }
    }
    else
    {
      localTextView2.setVisibility(8);
    }
    return localView;
  }
}
