/*
 * Builds the lapsed-user prompt: a framed heading and body text, a list of checkable users, a
 * start button, and a close button that appears after a delay. On tablets the tablet or large
 * variant of each resource is used. setDataSource takes a snapshot with one LapsedUserItem per
 * data-source position, and the adapter reports check changes through onGameChecked into those
 * items. The start button then collects the checked users from the same positions. Both buttons
 * report to the GameListDataListener, so setListener must have been called before either is
 * clicked, and each user action also logs an analytics event.
 */
package com.meldelix.wfframework.ui.gameslist;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.facebook2.ImageLoadListener;
import com.meldelix.toybox.utils.BitmapUtils;
import com.meldelix.wfframework.CreateGamesDataSource;
import com.meldelix.wfframework.LapsedUserImages;
import com.meldelix.wfframework.LayoutIds;
import com.meldelix.wfframework.ResourceKey;
import com.meldelix.wfframework.ResourceValues;
import com.meldelix.wfframework.SmsInviteImages;
import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.ViewIds;
import com.meldelix.wfframework.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements a LapsedUserView
 */
public class LapsedUserView extends RelativeLayout implements GameCheckedListener
{
    /**
     * Created once in initViews and never replaced; setDataSource forwards every source to it,
     * including null.
     */
    private LapsedUserAdapter adapter = null;
    private LapsedUserDataSource dataSource;
    // Layout related
    Button closeButton;
    ListView userList;
    private RelativeLayout startButton;
    private TextView startLabel;
    private RelativeLayout frame;                  // group container view
    private TextView headingText;
    private TextView bodyText;
    private GameListDataListener listener;
    /**
     * Parallel to the data-source positions as of the last non-null setDataSource. A slot stays
     * null where dialogTag returned null, and the whole array is null until a non-null source is
     * set.
     */
    LapsedUserItem[] items;

    /** Create a LapsedUserView instance */
    public LapsedUserView(final Context context)
    {
        super(context);

        initViews();
    }

    /** Create a LapsedUserView instance */
    public LapsedUserView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);

        initViews();
    }

    /** Create a LapsedUserView instance */
    public LapsedUserView(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);

        initViews();
    }

    /** This method initializes the lapsed user view */
    private final void initViews()
    {
        LayoutInflater.from(getContext()).inflate(LayoutIds.lapsed_user_view, this);

        frame = ((RelativeLayout)findViewById(ViewIds.lapsed_user_frame));
        // When isTablet() is true, the tablet or large variant of each resource is used
        // throughout this view.
        final ResourceKey id = com.meldelix.wfframework.ServiceLocator.isTablet() ? SmsInviteImages.SMSInviteBackgroundFrameTablet : SmsInviteImages.SMSInviteBackgroundFrame;
        frame.setBackgroundResource(ResourceValues.getInstance().getValue(id));

        closeButton = ((Button)findViewById(ViewIds.lapsed_user_close_button));
        closeButton.setOnClickListener(closeListener);
        closeButton.setBackgroundResource(ResourceValues.getInstance().getValue(SmsInviteImages.SMSInviteCloseButton));

        headingText = ((TextView)findViewById(ViewIds.lapsed_user_heading));
        headingText.setText(getContext().getString(StringIds.lapsed_user_heading));
        headingText.setTextAppearance(getContext(), ResourceValues.getInstance().getValueOrDefault(com.meldelix.wfframework.ServiceLocator.isTablet() ? LapsedUserImages.LapsedUserTextStyleHeadingLarge : LapsedUserImages.LapsedUserTextStyleHeading, com.meldelix.wfframework.ServiceLocator.isTablet() ? CreateGamesDataSource.lapsed_user_heading_large : CreateGamesDataSource.lapsed_user_heading));

        bodyText = ((TextView)findViewById(ViewIds.lapsed_user_body));
        bodyText.setText(getContext().getString(StringIds.lapsed_user_body));
        bodyText.setTextAppearance(getContext(), ResourceValues.getInstance().getValueOrDefault(com.meldelix.wfframework.ServiceLocator.isTablet() ? LapsedUserImages.LapsedUserTextStyleBodyLarge : LapsedUserImages.LapsedUserTextStyleBody, com.meldelix.wfframework.ServiceLocator.isTablet() ? CreateGamesDataSource.lapsed_user_body_large : CreateGamesDataSource.lapsed_user_body));

        // The adapter gets the application context when a context exists; otherwise it receives
        // getContext() itself, which is null.
        adapter = new LapsedUserAdapter(getContext() != null ? getContext().getApplicationContext() : getContext());
        adapter.setListener(this);
        adapter.setImageLoader(imageListener);
        userList = ((ListView)findViewById(ViewIds.lapsed_user_list));
        // A divider height of zero removes the separator line between rows.
        userList.setDividerHeight(0);
        userList.setAdapter(adapter);

        startButton = ((RelativeLayout)findViewById(ViewIds.lapsed_user_start_button));
        startButton.setOnClickListener(startListener);
        final ResourceKey resourceKey = com.meldelix.wfframework.ServiceLocator.isTablet() ? LapsedUserImages.LapsedUserStartButtonTablet :LapsedUserImages.LapsedUserStartButton;
        startButton.setBackgroundResource(ResourceValues.getInstance().getValue(resourceKey));

        startLabel = ((TextView)findViewById(ViewIds.lapsed_user_start_label));
        startLabel.setText(com.meldelix.wfframework.ServiceLocator.isTablet()? getContext().getString(StringIds.lapsed_user_start_tablet) : getContext().getString(StringIds.lapsed_user_start));
        startLabel.setTextAppearance(getContext(), ResourceValues.getInstance().getValueOrDefault(com.meldelix.wfframework.ServiceLocator.isTablet() ? LapsedUserImages.LapsedUserTextStyleStartButtonLarge :LapsedUserImages.LapsedUserTextStyleStartButton, com.meldelix.wfframework.ServiceLocator.isTablet() ? CreateGamesDataSource.lapsed_user_start_button_large : CreateGamesDataSource.lapsed_user_start_button));

        // Show the close button only after 3 seconds
        postDelayed( new Runnable() {
            public void run() {
                closeButton.setVisibility(View.VISIBLE);
                closeButton.setEnabled(true);
                // Fades the button from transparent to opaque over 1000 ms, so it is fully shown
                // about 4 seconds after this runnable is posted.
                Animation anim = new AlphaAnimation(0.0f, 1.0f);
                anim.setDuration(1000);
                closeButton.startAnimation(anim);
            }
      }, 3000);
    }

    /** Sets the listener */
    public final void setListener(final GameListDataListener listener)
    {
        this.listener = listener;
    }

    /** Returns the listener */
    public final GameListDataListener getListener()
    {
        return listener;
    }

    /** Updates and sets the data source */
    public final void setDataSource(final LapsedUserDataSource ds)
    {
        this.dataSource = ds;
        // The adapter receives the source even when it is null. Items are rebuilt only for a
        // non-null source, so a null source leaves the previous items in place.
        adapter.setDataSource(dataSource);
        if( dataSource != null )
        {
            // Sized from getCount at this moment, and the array does not follow later changes to
            // the count. With three users where dialogTag(1) returns null, items becomes [item0,
            // null, item2].
            items = new LapsedUserItem[dataSource.getCount()];
            for( int i=0; i<items.length; i++ )
            {
                final User user = dataSource.dialogTag(i);
                if( user != null )
                    items[i] = new LapsedUserItem(this, i, user.getId() );
            }
        }
    }

    /** Returns the current data source */
    public final LapsedUserDataSource getDataSource()
    {
        return dataSource;
    }

    /** Closes the prompt */
    private View.OnClickListener closeListener = new View.OnClickListener()
    {
        public final void onClick(View view)
        {
            ServiceLocator.getAnalytics().countEvent("flows", "react_modal_2", "click_close", null, null, null, null);
            // Closing is reported as onLoadFailed, the same path the fragment uses for an empty
            // list.
            getListener().onLoadFailed();
        }
    };

    /** Starts games with the checked users */
    private View.OnClickListener startListener = new View.OnClickListener()
    {
        public final void onClick(View view)
        {
            // Capacity is the total user count, which is the most users that can be checked.
            List<User> userList = new ArrayList<User>(getDataSource() != null ? getDataSource().getCount() : 0);
            if( items != null && getDataSource() != null )
            {
                for( int i=0; i<items.length; i++ )
                {
                    // Only positions with a non-null, checked item contribute. dialogTag is called
                    // again here, so the list holds whatever user the source returns for that
                    // position now.
                    if( items[i] != null && items[i].isChecked )
                    {
                        userList.add( getDataSource().dialogTag(i) );
                    }
                }
            }

            // With nothing checked, the prompt stays open and shows the none-selected string as a
            // long toast instead of calling the listener.
            if(userList.size() == 0)
            {
                Toast toast = Toast.makeText(getContext(), StringIds.lapsed_user_none_selected, Toast.LENGTH_LONG);
                toast.show();
            }
            else
            {
                // The tag counts the selected users from one to three and is null for more; four
                // checked users log a null tag.
                String tag = null;
                if (userList.size() == 1)
                {
                    tag = "one";
                }
                else if (userList.size() == 2)
                {
                    tag = "two";
                }
                else if (userList.size() == 3)
                {
                    tag = "three";
                }

                ServiceLocator.getAnalytics().countEvent("flows", "react_modal_2", "click_start_game", tag, null, null, null);
                getListener().onGamesLoaded( userList );
            }
        }
    };



    /** Processes game checked callbacks */
    @Override
    public final void onGameChecked(final boolean isChecked, final int position)
    {
        // Callbacks that arrive before setDataSource, or for positions outside the snapshot, are
        // ignored.
        if( items == null || position < 0 || position >= items.length )
        {
            return;
        }

        final LapsedUserItem item = items[position];
        if( item != null )
        {
            // Only a real change of state is logged. Unlike the start button, the uncheck tag
            // counts all users in the source, not the checked ones, so unchecking one of two users
            // logs "two".
            if (item.isChecked && !isChecked)
            {
                String tag = null;
                if (dataSource != null)
                {
                    if (dataSource.getCount() == 1)
                    {
                        tag = "one";
                    }
                    else if (dataSource.getCount() == 2)
                    {
                        tag = "two";
                    }
                    else if (dataSource.getCount() == 3)
                    {
                        tag = "three";
                    }
                }

                ServiceLocator.getAnalytics().countEvent("flows", "react_modal_2", "click_uncheck", tag, null, null, null);
            }
            else if (!item.isChecked && isChecked)
            {
                ServiceLocator.getAnalytics().countEvent("flows", "react_modal_2", "click_check", null, null, null, null);
            }
            // Both fields are set on every callback for an existing item, even when the state is
            // unchanged, so hasModified only ever becomes true here.
            item.isChecked = isChecked;
            item.hasModified = true;
        }
    }

    /**
     * Given to the adapter so that loaded pictures are placed into the list rows found by tag.
     */
    private final ImageLoadListener imageListener = new ImageLoadListener() {
        /** Called when a new image loads */
        public final void onImageLoaded(final long id, final Bitmap bitmap)
        {
            // View.post runs the update on the UI thread, where the list's views may be touched.
            post( new Runnable() {
                @Override
                public final void run()
                {
                    // findViewWithTag compares with equals, so this matches a view whose tag is a
                    // Long equal to id; if no such view exists, the bitmap is dropped.
                    final View view = userList.findViewWithTag(id);
                    if( view != null && view instanceof ImageView )
                    {
                        final ImageView iv = (ImageView) view;
                        Bitmap image = BitmapUtils.createRoundedIcon(bitmap, true);
                        // If rounding yields null, the view and its tag are left as they were.
                        if (image != null)
                        {
                            iv.setImageBitmap(image);
                            // Clearing the tag stops later callbacks for the same id from matching
                            // this view again.
                            view.setTag(null);
                        }
                    }
                }
            } );
        }

        public final void onImageStart(final long id)
        {
            // Nothing is done while an image starts loading
            post( new Runnable() {
                @Override
                public final void run()
                {
                }
            } );
        }
    };

    /** Debug helper */
    @Override
    public String toString()
    {
        // Before a data source is set there are no items, so the default View description is
        // returned.
        if( items == null )
            return super.toString();

        // Produces, for example, "[ a null c ]", since StringBuilder.append(Object) prints null
        // slots as null.
        StringBuilder sb = new StringBuilder("[ ");
        for( int i=0; i<items.length; i++ )
            sb.append(items[i]).append(" ");
        return sb.append("]").toString();
    }

}
