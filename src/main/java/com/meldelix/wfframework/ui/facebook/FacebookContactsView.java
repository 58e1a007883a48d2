package com.meldelix.wfframework.ui.facebook;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.facebook.FacebookFriend;
import com.meldelix.toybox.facebook2.ImageLoadListener;
import com.meldelix.toybox.utils.BitmapUtils;
import com.meldelix.wfframework.ColorIds;
import com.meldelix.wfframework.GeneralImages;
import com.meldelix.wfframework.HeaderResource;
import com.meldelix.wfframework.LayoutIds;
import com.meldelix.wfframework.ResourceKey;
import com.meldelix.wfframework.ViewIds;
import com.meldelix.wfframework.ui.general.UiHelper;

/**
 * View that displays two lists of contacts, and allows the user to switch
 * between them and tap a contact.
 */
public class FacebookContactsView extends RelativeLayout implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    private static final String TAG = FacebookContactsView.class.getSimpleName();
    private ContactsAdapter adapter;

    private Button leftButton;
    private Button rightButton;

    ContactSelectionListener listener;
    ListView listView;
    private ContactDataSource dataSource;

    public FacebookContactsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }
    public FacebookContactsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }
    
    private void initViews() {
        // set up the root view
        LayoutInflater.from(getContext()).inflate(LayoutIds.facebook_contacts_view, this);

        // set the left button click listener;
        leftButton = (Button)findViewById(ViewIds.left_button);
        leftButton.setOnClickListener(leftClickListener);

        // set up the sync button click listener
        Button syncButton = (Button)findViewById(ViewIds.sync_button);
        syncButton.setOnClickListener(syncClickListener);
        
        // set up the right button click listener
        rightButton = (Button)findViewById(ViewIds.right_button);
        rightButton.setOnClickListener(rightClickListener);

        // dataSource is still null here, so this leaves the layout's default labels. Real titles
        // only appear after refresh().
        refreshButtonLabels();
        
        // set up the list adapter
        adapter = new ContactsAdapter(getContext(), imageListener);
        listView = (ListView)findViewById(ViewIds.contacts_list);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
        listView.setDividerHeight(0);

        // set up the background images
        UiHelper.setBackgroundFromResource(
                getContext(),
                findViewById(ViewIds.header_bar),
                HeaderResource.FacebookActivityHeaderBarBackground,
                ColorIds.header_primary
        );

        UiHelper.setBackgroundFromResource(
                getContext(),
                findViewById(ViewIds.sub_header_bar),
                HeaderResource.FacebookActivityHeaderBarBackground,
                ColorIds.header_secondary
        );

        // set the background image for the buttons
        UiHelper.setBackgroundFromResource(
                getContext(),
                (View)findViewById(ViewIds.left_button),
                (ResourceKey)GeneralImages.GeneralButtonBackground
        );

        UiHelper.setBackgroundFromResource(
                getContext(),
                (View)findViewById(ViewIds.sync_button),
                (ResourceKey)GeneralImages.GeneralButtonBackground
        );

        UiHelper.setBackgroundFromResource(
                getContext(),
                (View)findViewById(ViewIds.right_button),
                (ResourceKey)GeneralImages.GeneralButtonBackground
        );
    }

    /**
     * This does not redraw the list or relabel the buttons. Call refresh() after it.
     */
    public final void setDataSource(ContactDataSource newDataSource) {
        dataSource = newDataSource;
        adapter.setDataSource(newDataSource);
    }

    public final void setListener(ContactSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Refresh the list contents and the button labels
     */
    public final void refresh() {
        adapter.notifyDataSetChanged();
        refreshButtonLabels();
    }

    /**
     * Update the button labels based on the data source
     */
    private void refreshButtonLabels() {
        if (dataSource != null) {
            // getTitle(false) labels the right button and getTitle(true) the left one. A null
            // title keeps the button's current text.
            if (dataSource.getTitle(false) != null) {
                rightButton.setText(dataSource.getTitle(false));
            }

            if (dataSource.getTitle(true) != null) {
                leftButton.setText(dataSource.getTitle(true));
            }
        }
    }

    /**
     * Show the right-hand list of contacts
     */
    public final void showRightList() {
        adapter.setSide(ContactsSide.Right);
    }

    /**
     * Show the left-hand list of contacts
     */
    public final void showLeftList() {
        adapter.setSide(ContactsSide.Left);
    }

    /**
     * Click listener that toggles to show the left-hand list
     */
    private View.OnClickListener leftClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            showLeftList();
        }
    };

    /**
     * Click listener that toggles to show the right-hand list
     */
    private View.OnClickListener rightClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            showRightList();
        }
    };


    /**
     * Click listener that clears all selection by the user.
     */
    private View.OnClickListener syncClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            if (listener != null) {
                listener.onSelectionCleared();
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Taps on the left list select a contact and taps on the right list deselect one.
        // Positions with no contact are ignored. This assumes a data source has been set.
        FacebookFriend friend = dataSource.getContactAt(position, adapter.getSide() == ContactsSide.Left);
        if (friend != null) {
            if (adapter.getSide() == ContactsSide.Left) {
                if (listener != null) {
                    listener.onContactSelected(friend);
                }
            } else {
                if (listener != null) {
                    listener.onContactDeselected(friend);
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleCount, int totalCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // resume fetching more photos
        if (scrollState == SCROLL_STATE_IDLE) {
            adapter.setImagesPaused(false);
            // getLastVisiblePosition is inclusive, so the loop uses <=.
            int end = view.getLastVisiblePosition();
            for (int i = view.getFirstVisiblePosition(); i <=end; i++) {
                // get that row's id and fetch the image
                if (!dataSource.isSectionHeader(i, adapter.getSide() == ContactsSide.Left)) {
                    FacebookFriend friend = adapter.getDataSource().getContactAt(i, adapter.getSide() == ContactsSide.Left);
                    if (friend != null) {
                        ServiceLocator.getNetworking().requestPhotoWithOptions(getContext(), friend.getId(), false, false, adapter.getImageCache());
                    }
                }
            }
        } else { // pause any future image requests - just fetch from cache
            adapter.setImagesPaused(true);
        }
    }

    /**
     * Support class for the images loaded from Facebook
     */
    private final ImageLoadListener imageListener = new ImageLoadListener() {

        @Override
        public final void onImageStart(long id) {
            // don't care
        }

        @Override
        public final void onImageLoaded(final long id, final Bitmap bitmap) {

            // post back to the UI thread and set the image on the view
            post(new Runnable() {

                @Override
                public final void run() {
                    // Avatar views are tagged with the friend id as a Long, and the id here boxes
                    // to an equal Long. If the row has since been rebound to another friend or
                    // scrolled off, nothing matches and the bitmap is dropped.
                    ImageView view = (ImageView)listView.findViewWithTag(id);
                    if (view != null) {
                        view.setImageBitmap(BitmapUtils.createRoundedIcon(bitmap, false));
                    }
                }
            });
        }
    };
}
