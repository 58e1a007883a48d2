package com.meldelix.wfframework.ui.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.meldelix.wfframework.LayoutIds;
import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.ViewIds;
import com.meldelix.wfframework.ui.general.SectionHeader;
import com.meldelix.wfframework.ui.general.TabPosition;

/**
 * Settings menu built from MenuAdapter rows; each known row index forwards its click to the
 * presenter.
 */
public class SettingsView extends RelativeLayout {

  /**
   * Constructor for creating the view from code.
   *
   * @param context Context for the view
   */
  public SettingsView(Context context) {
    super(context);
    initView();
  }

  /**
   * Constructor called by the framework.
   *
   * @param context Context for the view
   * @param attrs Defined attributes for the view
   */
  public SettingsView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  /**
   * Constructor for inflation.
   *
   * @param context Context for the view
   * @param attrs Defined attributes for the view
   * @param defStyle Defined style for the view
   */
  public SettingsView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initView();
  }

  /**
   * Sets the listener for settings events.
   *
   * @param l Listener to receive settings events
   */
  public final void setListener(SettingsPresenter l) {
    this.listener = l;
  }

  /**
   * Sets the listener for GUI events.
   *
   * @param l Listener to receive GUI events
   */
  public final void setAdapterListener(SettingsTag l) {
    this.adapterListener = l;
    // The adapter is created in initView, so this works any time after construction.
    adapter.setListener(l);
  }

  /**
   * Populates the current view.
   */
  public final void populate() {
    // Each call appends new row views; calling it twice shows every row twice.
    LinearLayout container = (LinearLayout) findViewById(ViewIds.settings_items);
    for (int i = 0; i < adapter.getCount(); i++) {
      // Without a convertView or parent, every row is built fresh; null rows are skipped.
      View view = adapter.getView(i, null, null);
      if (view != null) {
        // Indexes are tested in order, so if two coincide the earlier branch wins; rows matching
        // none get no click handler.
        if (i == adapter.getNoneIndex()) {
          view.setOnClickListener(firstClickListener);
        } else if (i == adapter.getUnusedIndex()) {
          view.setOnClickListener(secondClickListener);
        } else if (i == adapter.getOptionsIndex()) {
          view.setOnClickListener(thirdClickListener);
        } else if (i == adapter.getAccountIndex()) {
          view.setOnClickListener(fourthClickListener);
        } else if (i == adapter.getHelpIndex()) {
          view.setOnClickListener(fifthClickListener);
        }
        container.addView(view);
      }
    }
  }

  private void initView() {
    LayoutInflater inflater = LayoutInflater.from(getContext());
    inflater.inflate(LayoutIds.settings_view, this);

    adapter = new MenuAdapter(getContext());

    SectionHeader sectionHeader = (SectionHeader) findViewById(ViewIds.settings_section_header);
    sectionHeader.setSelectedTab(TabPosition.LeftTab);
    sectionHeader.setTabTitles(getContext().getString(StringIds.settings_title));
  }

  private MenuAdapter adapter;
  private SettingsTag adapterListener;
  SettingsPresenter listener;
  /**
   * Each handler reads listener at click time, so setListener may be called after populate.
   */
  private final OnClickListener firstClickListener = new FirstClickListener(this);
  private final OnClickListener secondClickListener = new SecondClickListener(this);
  private final OnClickListener thirdClickListener = new ThirdClickListener(this);
  private final OnClickListener fourthClickListener = new FourthClickListener(this);
  private final OnClickListener fifthClickListener = new FifthClickListener(this);

}
