package com.meldelix.wfframework.ui.gameslist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.meldelix.toybox.contacts.Contact;
import com.meldelix.wfframework.ColorIds;
import com.meldelix.wfframework.HeaderResource;
import com.meldelix.wfframework.LayoutIds;
import com.meldelix.wfframework.ViewIds;
import com.meldelix.wfframework.ui.general.UiHelper;

/**
 * View to render a {@link ContactListDataSource}
 */
public class ContactListView extends RelativeLayout
{
    public ListView listView;
    protected ContactListDataSource dataSource;
    public ContactListAdapter adapter;
    protected ContactClickListener selectionListener;

    /**
     * constructor
     * 
     * @param context
     */
    public ContactListView(Context context)
    {
        super(context);
        // Every constructor runs initView, so listView and adapter exist before any setter is
        // called.
        initView();
    }

    /**
     * constructor
     * 
     * @param context
     * @param attrs
     */
    public ContactListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView();
    }

    /**
     * constructor
     * 
     * @param context
     * @param attrs
     * @param defStyle
     */
    public ContactListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView();
    }

    /*
     * Initialize the view and creates the adapter.
     */
    protected void initView()
    {
        // inflate
        LayoutInflater.from(getContext()).inflate(LayoutIds.contactListView, this);

        // create adapter
        adapter = new ContactListAdapter(getContext());

        // create list view
        listView = (ListView) findViewById(ViewIds.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        // Clears both the drawable and its height, so rows sit flush against each other.
        listView.setDivider(null);
        listView.setDividerHeight(0);

        // style the header bar
        styleHeader();
    }

    /**
     * Applies the header bar background
     */
    protected void styleHeader()
    {
        // load values
        UiHelper.setBackgroundFromResource(getContext(), findViewById(ViewIds.headerBar), 
                HeaderResource.ActivityHeaderBarBackground,
                ColorIds.headerBackground);
    }

    /**
     * @return the dataSource
     */
    public final ContactListDataSource getDataSource()
    {
        return this.dataSource;
    }

    /**
     * @return the selectionListener
     */
    public final ContactClickListener getSelectionListener()
    {
        return this.selectionListener;
    }

    /**
     * Set the data source
     * 
     * @param dataSource
     *            the dataSource to set
     */
    public void setDataSource(ContactListDataSource dataSource)
    {
        this.dataSource = dataSource;
        // The adapter reads from this same data source. isLargeList is read only here, so later
        // size changes do not update fast scroll.
        this.adapter.setContactList(this.dataSource);
        // Fast scroll turns on when isLargeList is true, which ContactListFragment reports for
        // lists of more than 15 contacts.
        this.listView.setFastScrollEnabled(this.dataSource.isLargeList());
    }

    /**
     * @param selectionListener
     *            the selectionListener to set
     */
    public final void setSelectionListener(ContactClickListener selectionListener)
    {
        this.selectionListener = selectionListener;
    }

    /*
     * on item click
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {

        /*
         * (non-Javadoc)
         * @see android.widget.AdapterView$OnItemClickListener#onItemClick(android.widget.AdapterView,
         * android.view.View, int, long)
         */
        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // The raw list position goes straight to the data source, whose item at that row is
            // cast to Contact.
            Contact contact = dataSource.dialogTag(position);

            // Clicks are dropped while no listener is set.
            if (selectionListener != null)
                selectionListener.onContactClicked(contact);
        }
    };

    /**
     * Refresh the view
     */
    public final void refresh()
    {
        // Only asks the adapter to re-read, so data must already be in the data source.
        this.adapter.notifyDataSetChanged();
    }
}
