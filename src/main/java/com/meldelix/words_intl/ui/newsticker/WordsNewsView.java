/*
 * News ticker view that titles itself with a randomly chosen news item's title when items exist
 * and random news tabs are enabled, and with a fixed string otherwise. It loads immediately only
 * when the network is available and uses its own layout except on tablets.
 */
package com.meldelix.words_intl.ui.newsticker;

import android.content.Context;
import android.util.AttributeSet;

import com.meldelix.toybox.utils.FileUtils2;
import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.wfframework.ui.newsticker.NewsView;
import com.meldelix.words_intl.R;
import com.meldelix.words_intl.suggestions.WordsAppConfig;

import java.util.Random;

public class WordsNewsView extends NewsView
{
    public WordsNewsView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public WordsNewsView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public WordsNewsView(Context context)
    {
        super(context);
    }
    
    @Override
    public final void resetTitle() 
    {
        if(newsItems != null && newsItems.size() > 0 && WordsAppConfig.isRandomNewsTabEnabled())
        {
            // A new Random is made on each call; nextInt(size) yields 0 to size-1, so with three
            // items any of indices 0, 1 or 2 may be picked.
            Random rand = new Random();
            int randomElement = rand.nextInt(newsItems.size());
            titleText.setText(newsItems.get(randomElement).getTitle());
        }
        else
        {
            titleText.setText(R.string.txt_checkout);
        }
    }
    
    @Override
    protected final boolean isLoadImmediate()
    {
        return FileUtils2.isNetworkAvailable(getContext());
    }
    
    @Override
    public final int getLayoutId() 
    {
        // Tablets keep the base class layout.
        return ServiceLocator.isTablet() ? super.getLayoutId() : R.layout.wwf_news_view;
    }
}
