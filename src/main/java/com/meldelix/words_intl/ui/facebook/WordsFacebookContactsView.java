/*
 * Phone variant of the contacts view. It replaces the tablet view's setup with its own layout,
 * header back and share buttons and tab buttons, and it reports events to a FriendsListCallbacks
 * listener instead of the picker listener. The parent constructors call the overridden initViews,
 * so all widgets are built during construction. The fragment then sets the data source. This view
 * hands itself, not the source, to the shared adapter, so adapter lookups go through the parent's
 * forwarding methods to the real data source.
 */
package com.meldelix.words_intl.ui.facebook;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.meldelix.toybox.facebook.FacebookFriend;
import com.meldelix.wfframework.DialogButtonImages;
import com.meldelix.wfframework.TextStyle;
import com.meldelix.wfframework.ui.facebook.ContactDataSource;
import com.meldelix.wfframework.ui.general.UiHelper;
import com.meldelix.words_intl.R;

public class WordsFacebookContactsView extends WordsFacebookContactsViewTablet
    implements
        AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener,
        ContactListDataSource {

  /**
   * These fields are assigned in initViews while the parent constructor is still running. An
   * initializer added here would run afterwards and overwrite them.
   */
  private FriendsListCallbacks listener2;
  private Button leftTabButton;
  private Button rightTabButton;
  private ImageButton backButton;
  private ImageButton shareButton;

  public WordsFacebookContactsView(Context context) {
    super(context);
  }

  public WordsFacebookContactsView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public WordsFacebookContactsView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected final void initViews() {
    LayoutInflater.from(getContext()).inflate(R.layout.wwf_facebook_contacts, this);
    // Uses the parent's adapter field, so the parent's clearAdapter and forwarding methods act on
    // this list.
    super.adapter = new ContactListAdapter();
    super.adapter.setSide(ContactSide.Left);

    ListView listView = (ListView)this.findViewById(R.id.list_facebook_contacts);
    listView.setAdapter(super.adapter);
    listView.setDividerHeight(0);

    listView.setOnItemClickListener(this);
    listView.setOnScrollListener(this);

    // Setup the tabs
    this.leftTabButton = (Button)this.findViewById(R.id.btn_contacts_left_tab);
    this.leftTabButton.setSelected(true);
    this.leftTabButton.setTextColor(getResources().getColor(R.color.TextWhite));
    // Unlike the tablet tab listener, these listeners switch sides without logging analytics. They
    // also reapply the side and colours when the tab is already selected.
    this.leftTabButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        adapter.setSide(ContactSide.Left);
        view.setSelected(true);
        ((Button)view).setTextColor(getResources().getColor(R.color.TextWhite));
        findViewById(R.id.btn_contacts_right_tab).setSelected(false);
        ((Button)findViewById(R.id.btn_contacts_right_tab)).setTextColor(getResources().getColor(R.color.TextBlack));
      }
    });

    this.rightTabButton = (Button)this.findViewById(R.id.btn_contacts_right_tab);
    this.rightTabButton.setSelected(false);
    this.rightTabButton.setTextColor(getResources().getColor(R.color.TextBlack));
    this.rightTabButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        adapter.setSide(ContactSide.Right);
        view.setSelected(true);
        ((Button)view).setTextColor(getResources().getColor(R.color.TextWhite));
        findViewById(R.id.btn_contacts_left_tab).setSelected(false);
        ((Button)findViewById(R.id.btn_contacts_left_tab)).setTextColor(getResources().getColor(R.color.TextBlack));
      }
    });

    this.backButton = (ImageButton)this.findViewById(R.id.creategames_header_button_back);
    // Back and share both call getListener() without a check, so a listener must be set before the
    // header buttons are clicked.
    this.backButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        getListener().onContactsLoaded();
      }
    });

    this.shareButton = (ImageButton)this.findViewById(R.id.creategames_header_button_share);
    this.shareButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        getListener().onContactsRefreshed();
      }
    });

    applyStyles();
  }

  @Override
  protected final void applyStyles() {

    ListView listView = (ListView)this.findViewById(R.id.list_facebook_contacts);
    listView.setBackgroundColor(getResources().getColor(R.color.color_white));

    // During construction the view has no parent yet, so getRootView() returns this view and the
    // id lookups stay within its own layout.
    UiHelper.setBackgroundFromResource(
        getContext(),
        getRootView(),
        R.id.btn_contacts_left_tab,
        DialogButtonImages.LeftButton
    );

    UiHelper.setBackgroundFromResource(
        getContext(),
        getRootView(),
        R.id.btn_contacts_right_tab,
        DialogButtonImages.RightButton
    );

    UiHelper.applyStyle(
        getRootView(),
        R.id.btn_contacts_right_tab,
        TextStyle.ButtonPrimary
    );

    UiHelper.applyStyle(
        getRootView(),
        R.id.btn_contacts_left_tab,
        TextStyle.ButtonPrimary
    );
  }

  // -------------------------------------------------------------------------------------------
  // Accessors and Mutators
  // -------------------------------------------------------------------------------------------
  @Override
  public final ContactDataSource getDataSource() {
    return super.dataSource;
  }

  @Override
  public final void setDataSource(ContactDataSource dataSource) {
    super.dataSource = dataSource;
    // The adapter gets this view rather than the raw source, so most of its queries pass through
    // checks that return 0, false or null while no source is set.
    super.adapter.setDataSource(this);
  }

  public final FriendsListCallbacks getListener() {
    return this.listener2;
  }

  public final void setListener(FriendsListCallbacks listener) {
    this.listener2 = listener;
  }

  /**
   * Simply tells the adapter to refresh the data set.
   */
  @Override
  public final void refresh() {
    // Unlike the parent's refresh, this does not update tab titles, because the parent's title
    // code looks up btn_left and btn_right while these tabs use other ids.
    super.adapter.notifyDataSetChanged();
  }

  @Override
  public final void selectRightTab() {
    // Clicking the button runs its listener, so the adapter side, the selection state and the text
    // colours all change together.
    this.findViewById(R.id.btn_contacts_right_tab).performClick();
  }

  @Override
  public void onItemClick(AdapterView<?> av, View view, int position, long id) {
    if (this.getDataSource() != null && this.listener2 != null) {
      // On the left tab a click selects the contact; on the right tab it deselects it. A null
      // contact, a missing source or a missing listener means the click is ignored.
      FacebookFriend selectedContact = this.getContactAt(position, adapter.isLeftSide());
      if (selectedContact != null) {
        if (super.adapter.isLeftSide()) {
          this.listener2.onContactSelected(selectedContact);
        } else {
          this.listener2.onContactDeselected(selectedContact);
        }
      }
    }
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    // Image loading pauses only during a fling and resumes for idle or touch scrolling.
    super.adapter.setImagesPaused(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING);
  }
}
