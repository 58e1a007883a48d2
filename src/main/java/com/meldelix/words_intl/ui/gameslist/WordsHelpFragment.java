/*
 * Help screen that reuses the framework help layout and, only when the default store is the
 * NookShop variant, reveals a back image that closes the screen through the host callbacks.
 */
package com.meldelix.words_intl.ui.gameslist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meldelix.wfframework.ui.base.ActivityCallback;
import com.meldelix.wfframework.ui.common.HelpFragment;
import com.meldelix.wfframework.StoreVariant;
import com.meldelix.words_intl.R;
import com.meldelix.words_intl.StoreConfig;

public class WordsHelpFragment
  extends HelpFragment
{
  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    View localView = super.onCreateView(paramLayoutInflater, paramViewGroup, paramBundle);
    // On other stores the back_to_list image keeps whatever visibility the inflated layout gave
    // it.
    if (StoreConfig.defaultStore == StoreVariant.NookShop)
    {
      ImageView localImageView = (ImageView)localView.findViewById(R.id.back_to_list);
      localImageView.setVisibility(0);
      localImageView.setOnClickListener(new View.OnClickListener()
      {
        public final void onClick(View paramAnonymousView)
        {
          // The host callbacks are looked up when the click happens, not when the view is created,
          // so the host current at that moment is used.
          ActivityCallback localActivityCallback = WordsHelpFragment.this.getHostCallbacks();
          localActivityCallback.closeScreen();
        }
      });
    }
    return localView;
  }
}
