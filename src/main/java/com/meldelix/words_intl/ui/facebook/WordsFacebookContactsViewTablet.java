/*
 * Tablet contacts view: a RelativeLayout holding a two-tab contact list whose shared adapter shows
 * either the left or the right side. Each constructor calls initViews, which inflates the layout,
 * hooks up list clicks and scrolling, sets up the tabs and applies styles. After construction a
 * data source must be set. The view passes itself to the adapter as its ContactListDataSource and
 * forwards each lookup to that source. Item clicks go to a FriendsPickerListener: a click on the
 * left side selects the contact and a click on the right side deselects it.
 */
package com.meldelix.words_intl.ui.facebook;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.facebook.FacebookFriend;
import com.meldelix.wfframework.DialogButtonImages;
import com.meldelix.wfframework.TextStyle;
import com.meldelix.wfframework.ui.facebook.ContactDataSource;
import com.meldelix.wfframework.ui.general.UiHelper;
import com.meldelix.words_intl.R;
import com.meldelix.words_intl.suggestions.WordsAppConfig;

public class WordsFacebookContactsViewTablet extends RelativeLayout
    implements
        AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener,
        ContactListDataSource  {

  public WordsFacebookContactsViewTablet(Context context) {
    super(context);
    // initViews is overridable and runs here during construction, so a subclass override runs
    // before that subclass's own field initializers.
    initViews();
  }

  public WordsFacebookContactsViewTablet(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  public WordsFacebookContactsViewTablet(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initViews();
  }

  /**
   * Shared with subclasses, which fill these fields from their own initViews and setDataSource.
   */
  protected ContactDataSource dataSource;
  protected ContactListAdapter adapter;
  private ListView listView;

  private FriendsPickerListener listener;

  /**
   * Starts on the left side, with the left tab selected in white text and the right tab in black.
   * tabClickListener is declared further down, but as a field initializer it is already assigned
   * before the constructor body calls this method.
   */
  protected void initViews() {
    LayoutInflater.from(getContext()).inflate(R.layout.wffwk_facebook_contacts, this);
    this.adapter = new ContactListAdapter();
    this.adapter.setSide(ContactSide.Left);

    listView = (ListView)this.findViewById(R.id.list_facebook_contacts);
    listView.setAdapter(this.adapter);
    listView.setDividerHeight(0);

    listView.setOnItemClickListener(this);
    listView.setOnScrollListener(this);

    // Setup the tabs
    ((Button)this.findViewById(R.id.btn_left)).setOnClickListener(tabClickListener);
    ((Button)this.findViewById(R.id.btn_left)).setSelected(true);
    ((Button)this.findViewById(R.id.btn_left)).setTextColor(getResources().getColor(R.color.TextWhite));
    ((Button)this.findViewById(R.id.btn_right)).setOnClickListener(tabClickListener);
    ((Button)this.findViewById(R.id.btn_right)).setSelected(false);
    ((Button)this.findViewById(R.id.btn_right)).setTextColor(getResources().getColor(R.color.TextBlack));
    // No data source exists yet during construction, so this does nothing here; refresh sets the
    // titles once a source is attached.
    this.updateTabText();

    this.applyStyles();
  }

  /**
   * Example: with the friend list enabled, switching from left to right logs "friends"; with it
   * disabled, the same switch logs "invite". Clicking the tab that is already active logs nothing
   * but still reapplies the side and colours.
   */
  private OnClickListener tabClickListener = new OnClickListener() {
    @Override
    public void onClick(View view) {
      boolean isLeft = (view.getId() == R.id.btn_left);
      ContactSide newSide = isLeft ? ContactSide.Left : ContactSide.Right;

      // Track only real tab switches
      if (newSide != adapter.getSide()) {
        String eventName = WordsAppConfig.isFbFriendListEnabled() ?
            (isLeft ? "recommended" : "friends") :
            (isLeft ? "play" : "invite");
        ServiceLocator.getAnalytics().countEvent("flows", "fb_friend_list", "select_tab", eventName, null, null, null);
      }

      adapter.setSide(newSide);
      view.setSelected(true);

      ((Button)view).setTextColor(getResources().getColor(R.color.TextWhite));

      if (isLeft) {
        findViewById(R.id.btn_right).setSelected(false);
        ((Button)findViewById(R.id.btn_right)).setTextColor(getResources().getColor(R.color.TextBlack));
      } else {
        findViewById(R.id.btn_left).setSelected(false);
        ((Button)findViewById(R.id.btn_left)).setTextColor(getResources().getColor(R.color.TextBlack));
      }
    }
  };

  /**
   * Runs during construction, when the view has no parent yet, so getRootView() returns this view
   * and the white background is set on it.
   */
  protected void applyStyles() {
    this.getRootView().setBackgroundColor(this.getResources().getColor(R.color.color_white));
    UiHelper.setBackgroundFromResource(
        this.getContext(),
        this.getRootView(),
        R.id.btn_left,
        DialogButtonImages.LeftButton
    );

    UiHelper.setBackgroundFromResource(
        this.getContext(),
        this.getRootView(),
        R.id.btn_right,
        DialogButtonImages.RightButton
    );

    UiHelper.applyStyle(
        this.getRootView(),
        R.id.btn_right,
        TextStyle.DefaultBold
    );

    UiHelper.applyStyle(
        this.getRootView(),
        R.id.btn_left,
        TextStyle.DefaultBold
    );
  }

  /**
   * Called from the fragments' onPause to drop cached images and redraw the list.
   */
  final void clearAdapter() {
    this.adapter.clearImageCacheAndRefresh();
  }

  public ContactDataSource getDataSource() {
    return this.dataSource;
  }

  public void setDataSource(ContactDataSource dataSource) {
    this.dataSource = dataSource;
    this.adapter.setDataSource(this);
  }

  public final void setListener(FriendsPickerListener listener) {
    this.listener = listener;
  }

  /**
   * Tells the adapter to refresh the data set and updates the tab titles.
   */
  public void refresh() {
    this.adapter.notifyDataSetChanged();
    this.updateTabText();
  }

  private void updateTabText() {
    // A null title from the source leaves the button's current text unchanged.
    if (this.getDataSource() != null) {
      if (this.getDataSource().getTitle(true) != null) {
        ((Button)this.findViewById(R.id.btn_left)).setText(this.getDataSource().getTitle(true));
      }
      if (this.getDataSource().getTitle(false) != null) {
        ((Button)this.findViewById(R.id.btn_right)).setText(this.getDataSource().getTitle(false));
      }
    }
  }

  public void selectRightTab() {
    // performClick goes through tabClickListener, so opening on the right tab from the initial
    // left side is logged as a tab switch.
    this.findViewById(R.id.btn_right).performClick();
  }

  @Override
  public void onItemClick(AdapterView<?> av, View view, int position, long id) {
    // Positions index the side the adapter currently shows, and null contacts are ignored.
    if (this.getDataSource() != null && this.listener != null) {
      FacebookFriend selectedContact = this.getContactAt(position, adapter.isLeftSide());
      if (selectedContact != null) {
        if (this.adapter.isLeftSide()) {
          this.listener.onContactSelected(selectedContact);
        } else {
          this.listener.onContactDeselected(selectedContact);
        }
      }
    }
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    // Nothing here
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    // Image loading pauses only while the list flings.
    this.adapter.setImagesPaused(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING);
  }

  // -------------------------------------------------------------------------------------------
  // ContactListDataSource Impl
  // -------------------------------------------------------------------------------------------
  @Override
  public final int runPendingTransactions(boolean left) {
    // Each forwarding method returns 0, false or null while no data source is set, so the adapter
    // can query the view before the fragment attaches a source.
    return this.getDataSource() != null ? this.getDataSource().runPendingTransactions(left) : 0;
  }

  @Override
  public final boolean isSectionHeader(int position, boolean left) {
    return this.getDataSource() != null ? this.getDataSource().isSectionHeader(position, left) : false;
  }

  @Override
  public final String getTitleAt(int position, boolean left) {
    return this.getDataSource() != null ? this.getDataSource().getTitleAt(position, left) : null;
  }

  @Override
  public final String getTitle(boolean left) {
    // Unlike the other forwarding methods, this one has no null check, so it needs a data source;
    // updateTabText checks for one first.
    return this.getDataSource().getTitle(left);
  }

  @Override
  public final FacebookFriend getContactAt(int position, boolean left) {
    return this.getDataSource() != null ? this.getDataSource().getContactAt(position, left) : null;
  }

  @Override
  public final String formatContactId(long contactId, boolean left) {
    return this.getDataSource() != null ? this.getDataSource().formatContactId(contactId, left) : null;
  }

  @Override
  public final boolean isSelectable(FacebookFriend contact) {
    return this.getDataSource() != null ? this.getDataSource().isSelectable(contact) : false;
  }

  @Override
  public final boolean hasItems(boolean left) {
    return this.getDataSource() != null ? this.getDataSource().hasItems(left) : false;
  }
}
