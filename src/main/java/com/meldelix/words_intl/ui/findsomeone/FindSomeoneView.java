/*
 * Screen container for the friend list. It inflates the create-games layout, owns the list and its
 * adapter, and wires a back button on non-tablets. It turns list clicks and adapter button events
 * into calls on the action listener. The fragment sets the data source and listener, and both must
 * be in place before any click arrives.
 */
package com.meldelix.words_intl.ui.findsomeone;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.wfframework.ui.gameslist.GameListCell;
import com.meldelix.words_intl.R;

public class FindSomeoneView extends RelativeLayout implements AdapterView.OnItemClickListener,
        FindSomeoneAdapterListener {

  ListView listView;
  private ImageButton backBtn;
  private FindSomeoneAdapter adapter;
  private FindSomeoneDataSource dataSource;
  private FindSomeoneActionListener listener;
  private SparseArray<GameListCell> viewCache;

  boolean itemClickEnabled = true;

  public FindSomeoneView(Context context) {
    super(context);
    initViews();
  }

  public FindSomeoneView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  public FindSomeoneView(Context context, AttributeSet attrs, int defaultStyle) {
    super(context, attrs, defaultStyle);
    initViews();
  }

  private void initViews() {
    LayoutInflater.from(getContext()).inflate(R.layout.wffwk_create_games, this);
    viewCache = new SparseArray<GameListCell>();
    adapter = new FindSomeoneAdapter(getContext());
    adapter.setListener(this);

    // Bind header buttons
    if (!ServiceLocator.isTablet()) {
      // Only non-tablet layouts bind the back button, which cancels through the action listener.
      backBtn = (ImageButton) findViewById(R.id.creategames_header_button_back);
      backBtn.setOnClickListener(new OnClickListener() {
        public final void onClick(View v) {
          FindSomeoneView.this.getListener().onCancel();
        }
      });
    }

    // Bind list
    listView = (ListView) findViewById(R.id.create_games_menu);
    listView.setAdapter(adapter);
    // The styling leaves the row look to the adapter's backgrounds: no scroll cache, a clear
    // selector, a transparent cache hint and no dividers.
    listView.setScrollingCacheEnabled(false);
    listView.setSelector(R.drawable.clear);
    listView.setCacheColorHint(Color.TRANSPARENT);
    listView.setDividerHeight(0);
    listView.setOnItemClickListener(this);
  }

  public final FindSomeoneActionListener getListener() {
    return listener;
  }

  public final void setDataSource(FindSomeoneDataSource dataSource) {
    this.dataSource = dataSource;
    // The adapter keeps its own reference, so the data source should be set through here to keep
    // both in step.
    adapter.setDataSource(dataSource);
  }

  public final void setListener(FindSomeoneActionListener listener) {
    this.listener = listener;
  }

  public final void refresh() {
    adapter.notifyDataSetChanged();
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // After one click, further clicks are ignored for 500 ms so a double tap cannot open two
    // prompts. The position is shifted by one for the header row.
    if (position >= 0 && itemClickEnabled && listener != null) {
      itemClickEnabled = false;
      listener.onFriendSelected(dataSource.getFriend(position-1));
      postDelayed(new Runnable() {
        public final void run() {
          itemClickEnabled = true;
        }
      }, 500);
    }
  }

  @Override
  public final void onRefresh() {
    listener.onRefresh();
  }

  @Override
  public final void onTooltipClick(View v) {
    listener.onTooltipClick(v);
  }

}
