/*
 * Shows a contact list for picking SMS invite recipients. It has a search bar, an optional
 * random-opponent header, a select-all toggle and an invite footer. setDataSource only stores the
 * source, and setupViews then inflates the layout and wires every control. The source must be a
 * ContactSelection, and the selection listener must be an InviteHost, because the header check and
 * the button handlers cast them. Typing in the search box filters the ContactAdapter. The host
 * calls updateFooter and setSelectAllState to show the current selection count and state.
 */
package com.meldelix.words_intl.ui.smsinvite;

import com.meldelix.toybox.ServiceLocator;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldelix.wfframework.HeaderResource;
import com.meldelix.wfframework.TextStyle;
import com.meldelix.wfframework.ui.gameslist.ContactListDataSource;
import com.meldelix.wfframework.ui.gameslist.ContactListView;
import com.meldelix.wfframework.ui.general.UiHelper;
import com.meldelix.words_intl.R;

/**
 * View for inviting friends via SMS.
 */
public class SMSInviteView extends ContactListView {

    private Button inviteButton;
    private ImageView selectAllButton;

    private TextView footerText;
    EditText searchBox;
    private Button searchClearButton;
    /**
     * Stays null unless the data source asks for the random-opponent header.
     */
    View randomOpponentHeader;
    private View searchBar;

    public SMSInviteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SMSInviteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SMSInviteView(Context context) {
        super(context);
    }

    /**
     * Applies the bold default style to the title and sets the header bar's background through
     * UiHelper.
     */
    @Override
    protected void styleHeader()
    {
        final TextView titleView = (TextView) findViewById(R.id.txt_contactlist_title);
        UiHelper.applyStyle(titleView, TextStyle.DefaultBold);
        UiHelper.setBackgroundFromResource(getContext(), findViewById(R.id.header),
                HeaderResource.ActivityHeaderBarBackground,
                R.color.ex_header_bar_background);
    }

    @Override
    protected void initView() {
    }

    /**
     * Only stores the source. setupViews reads it, so this call must come first.
     */
    @Override
    public void setDataSource(ContactListDataSource ds) {
        this.dataSource = ds;
    }

    /**
     * Inflates wwf_sms_invite into this view and wires every control. The header must be added
     * before the adapter is set, and the data source must already be present.
     */
    public void setupViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.wwf_sms_invite, this);

        // adapter and listView are inherited fields, and the click handlers below rely on them
        // being set here.
        this.adapter = new ContactAdapter(getContext());
        this.listView = (ListView) findViewById(R.id.list_contacts);
        this.searchBar = findViewById(R.id.sms_search_bar);

        // Add the random opponent header before the adapter is set.
        if (((ContactSelection)getDataSource()).shouldShowRandomOpponentHeader()) {
            // Inflated with listView as the parent for layout params but not attached;
            // addHeaderView does the attaching.
            randomOpponentHeader = LayoutInflater.from(getContext()).inflate(R.layout.wwf_sms_invite_random_opponent_header, listView, false);
            // Added before setAdapter, because older platform versions of ListView accept headers
            // only before an adapter is set.
            listView.addHeaderView(randomOpponentHeader, null, true);

            // Hide the random opponent header when the list view is scrolled.
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // The header sits at position 0, so a first visible item of 1 means it has
                    // scrolled away. It is then removed, and nothing here adds it back.
                    if (firstVisibleItem == 1) {
                        listView.removeHeaderView(randomOpponentHeader);
                    }
                }
            });
        }

        searchBox = (EditText) this.searchBar.findViewById(R.id.sms_invite_search_box);
        searchBox.addTextChangedListener(new TextWatcher() {

            // Every edit, including the clear button's, filters the adapter by the full current
            // text.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((ContactAdapter)adapter).getFilter().filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchClearButton = (Button) this.searchBar.findViewById(R.id.sms_search_clear_button);
        searchClearButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting empty text triggers the watcher above, which refilters with an empty
                // prefix.
                searchBox.setText("");
            }
        });

        listView.setAdapter(this.adapter);
        listView.setDivider(null);
        listView.setDividerHeight(0);

        this.inviteButton = (Button) findViewById(R.id.sms_footer_invite_button);
        inviteButton.setOnClickListener(inviteClickListener);

        selectAllButton = (ImageView) findViewById(R.id.sms_select_all_none_btn);
        selectAllButton.setOnClickListener(selectAllClickListener);

        footerText = (TextView) findViewById(R.id.sms_footer_text);

        // A large (sectioned) list gets the quick scroll.
        adapter.setContactList(this.dataSource);
        // Fast scroll follows isLargeList, the same flag that makes the adapter draw section
        // dividers.
        listView.setFastScrollEnabled(this.dataSource.isLargeList());
        styleHeader();
    }

    /**
     * Casts the selection listener to InviteHost. After the toggle, notifyDataSetChanged makes
     * getView re-read each check box's state.
     */
    private OnClickListener selectAllClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            ((InviteHost)getSelectionListener()).toggleSelectAll();
            adapter.notifyDataSetChanged();
        }
    };

    private OnClickListener inviteClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Logs the invite tap as an analytics count before the host sends the invites.
            ServiceLocator.getAnalytics().countEvent("flows", "sms_invite", "invite_list", "invite_clicked", null, "1", null);
            ((InviteHost)getSelectionListener()).sendInvites();
        }
    };

    /**
     * For example, a count of 3 formats 3 into the footer string and enables the invite button,
     * while 0 disables it.
     */
    public void updateFooter(int selectedCount) {
        footerText.setText(getResources().getString(R.string.txt_sms_invite_footer, selectedCount));
        inviteButton.setEnabled(selectedCount > 0);
    }

    public void setSelectAllState(boolean allSelected) {
        // true shows the select-all icon and false shows the select-none icon.
        int selectAllButtonAsset = allSelected ? R.drawable.header_button_icon_selectall
                                               : R.drawable.header_button_icon_selectnone;
        selectAllButton.setImageResource(selectAllButtonAsset);
    }

}
