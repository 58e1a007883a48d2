/*
 * Shows a modal list of suggested users, lets the player tick some of them, and hands the ticked
 * users to an OpponentListListener when start is pressed. setDataSource feeds the
 * LapsedUserAdapter and also builds a parallel array of NewInstallItem cells, one slot per data
 * source position. The adapter reports checkbox changes back through onGameChecked, which updates
 * the matching cell and counts analytics events. Avatar bitmaps arrive through imageLoadCallback
 * and are rounded and set on the UI thread. The close button reports onLoadFailed and the start
 * button reports onGamesLoaded, so setListener must be called before either button is pressed.
 */
package com.meldelix.wfframework.ui.gameslist;

import com.meldelix.wfframework.WFApplication;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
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
import com.meldelix.wfframework.NewInstallUxImages;
import com.meldelix.wfframework.ResourceValues;
import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.ViewIds;
import com.meldelix.wfframework.model.User;
import com.meldelix.wfframework.ui.general.UiHelper;

import java.util.ArrayList;
import java.util.List;

public class NewInstallUXView extends RelativeLayout implements GameCheckedListener
{
    private OpponentListListener listener;
    private LapsedUserSource dataSource;

    // Current game cells
    NewInstallItem[] cells;

    // UI Views
    Button closeButton;
    ListView gameList;
    private Button startButton;
    private TextView bodyText;

    // List adapter
    private LapsedUserAdapter gameAdapter = null;

    public NewInstallUXView(Context context)
    {
        super(context);
        initViews();
    }

    public NewInstallUXView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews();
    }

    public NewInstallUXView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Runs from all three constructors. It inflates the layout into this view itself, chooses
     * tablet or phone text styles and button art through ResourceValues, and wires the adapter
     * before attaching it to the list.
     */
    private void initViews()
    {
        // Inflate the UI and find the views
        LayoutInflater.from(this.getContext()).inflate(LayoutIds.new_install_ux_view, this);
        
        UiHelper.setBackgroundFromResource(this.getContext(),
                                           findViewById(ViewIds.new_install_background),
                                           NewInstallUxImages.NewInstallUXBackgroundFrame);

        closeButton = (Button)findViewById(ViewIds.new_install_close_button);
        closeButton.setOnClickListener(closeClickListener);
        closeButton.setBackgroundResource(ResourceValues.getInstance().getValue(LapsedUserImages.LapsedUserCloseButton));

        bodyText = (TextView)findViewById(ViewIds.new_install_body_text);
        // The second argument is the fallback style handed to getValueOrDefault; both the key and
        // the fallback switch to their large variants on tablets.
        bodyText.setTextAppearance(this.getContext(), ResourceValues.getInstance().getValueOrDefault(
                (WFApplication.isTablet(getContext()) ?
                        LapsedUserImages.LapsedUserTextStyleBodyLarge :
                        LapsedUserImages.LapsedUserTextStyleBody),
                        (WFApplication.isTablet(getContext()) ?
                                CreateGamesDataSource.lapsed_user_text_body_large :
                                CreateGamesDataSource.lapsed_user_text_body)));

        // Create the adapter and game list and attach them together
        this.gameAdapter = new LapsedUserAdapter(getContext() != null ? getContext().getApplicationContext() : getContext());
        // The adapter reports checkbox toggles to onGameChecked below and requests avatars through
        // imageLoadCallback.
        this.gameAdapter.setListener(this);
        this.gameAdapter.setImageLoader(imageLoadCallback);

        // Set up the list with the adapter
        gameList = (ListView)findViewById(ViewIds.new_install_list);
        gameList.setDividerHeight(0);
        gameList.setAdapter(gameAdapter);

        startButton = (Button)findViewById(ViewIds.new_install_start_button);
        startButton.setOnClickListener(startClickListener);
        startButton.setBackgroundResource(ResourceValues.getInstance().getValue(
                WFApplication.isTablet(getContext()) ?
                        LapsedUserImages.LapsedUserStartButtonTablet : 
                            LapsedUserImages.LapsedUserStartButton));

        // Three seconds after construction the close button is made visible and enabled, then
        // faded from transparent to opaque over one second.
        this.postDelayed(new Runnable()
        {
            public void run()
            {
                closeButton.setVisibility(View.VISIBLE);
                closeButton.setEnabled(true);
                AlphaAnimation animIn = new AlphaAnimation(0, 1);
                animIn.setDuration(1000);
                closeButton.startAnimation(animIn);
            }
        }, 3000);
    }

    public void setListener(OpponentListListener listener)
    {
        this.listener = listener;
    }

    public OpponentListListener getListener()
    {
        return listener;
    }

    /**
     * Replaces the adapter's source and rebuilds cells with one slot per source position, keyed by
     * the user's id. A position whose user is null keeps a null slot, which onGameChecked and the
     * start button skip. A null source leaves the previous cells array in place.
     */
    public void setDataSource(LapsedUserSource source)
    {
        this.dataSource = source;

        this.gameAdapter.setDataSource(dataSource);
        
        if (this.dataSource != null)
        {
            this.cells = new NewInstallItem[this.dataSource.getCount()];

            for (int i = 0; i < cells.length; i++)
            {
                User user = this.dataSource.dialogTag(i);

                if (user != null)
                {
                    cells[i] = new NewInstallItem(this, i, user.getId());
                }
            }
        }
    }

    public LapsedUserSource getDataSource()
    {
        return dataSource;
    }

    /**
     * Image listener that sets the rounded bitmap on the list view tagged
     * with the loaded image's id.
     */
    private final ImageLoadListener imageLoadCallback = new ImageLoadListener()
    {
        @Override
        public void onImageStart(final long id)
        {
            post(new Runnable()
            {
                public void run()
                {
                    // do nothing.
                }
            });
        }

        // View changes are posted to this view's message queue. The id is boxed to a Long and
        // compared with view tags by equals, so only a row tagged with the same id value receives
        // the bitmap.
        @Override
        public void onImageLoaded(final long id, final Bitmap bitmap)
        {
            // Post the bitmap set to the UI thread
            post(new Runnable()
            {
                public void run()
                {
                    // Look up the view by its tag
                    View currentView = gameList.findViewWithTag(id);

                    // A view that is not an ImageView, or a null rounded result, is left untouched
                    // and keeps its tag.
                    if (currentView != null && currentView instanceof ImageView)
                    {
                        Bitmap roundedBitmap = BitmapUtils.createRoundedIcon(bitmap, true);

                        if (roundedBitmap != null)
                        {
                            ((ImageView)currentView).setImageBitmap(roundedBitmap);
                            // Clearing the tag stops a later load for the same id from matching
                            // this row again.
                            currentView.setTag(null);
                        }
                    }
                }
            });
        }
    };

    // GameCheckedListener callback
    @Override
    public void onGameChecked(boolean isChecked, int position)
    {
        // Positions outside cells and null slots are ignored, so toggles that arrive before
        // setDataSource have no effect.
        if (this.cells != null && position >= 0 && position < this.cells.length)
        {
            NewInstallItem newInstallItem = cells[position];

            if (newInstallItem != null)
            {
                // Track check and uncheck clicks
                if (newInstallItem.isChecked && !isChecked)
                {
                    // Analytics fire only on a real change of state. Positions 0, 1 and 2 are
                    // labelled one, two and three, and any later position sends a null label. On
                    // uncheck, the label is set only while a data source is present.
                    String pos = null;
                    if (this.dataSource != null)
                    {
                        if (position == 0)
                        {
                            pos = "one";
                        }
                        else if (position == 1)
                        {
                            pos = "two";
                        }
                        else if (position == 2)
                        {
                            pos = "three";
                        }
                    }
                    ServiceLocator.getAnalytics().countEvent("flows", "newinstall_modal_fb", "click_uncheck", pos, null, null, null);
                }
                else if (!newInstallItem.isChecked && isChecked)
                {
                    String pos = null;
                    if (position == 0)
                    {
                        pos = "one";
                    }
                    else if (position == 1)
                    {
                        pos = "two";
                    }
                    else if (position == 2)
                    {
                        pos = "three";
                    }
                    ServiceLocator.getAnalytics().countEvent("flows", "newinstall_modal_fb", "click_check", pos, null, null, null);
                }

                // The cell is updated after the comparison so that the test above sees the
                // previous state. Once any toggle reaches this cell, hasModified stays true.
                newInstallItem.isChecked = isChecked;
                newInstallItem.hasModified = true;
            }
        }
    }

    // OnClickListener for the close button
    private OnClickListener closeClickListener = new OnClickListener()
    {
        public final void onClick(View v)
        {
            // Counts a click_close event and then reports the close through onLoadFailed.
            ServiceLocator.getAnalytics().countEvent("flows", "newinstall_modal_fb", "click_close", null, null, null, null);
            getListener().onLoadFailed();
        }
    };
    
    // OnClickListener for the start button
    private OnClickListener startClickListener = new OnClickListener()
    {
        public final void onClick(View v)
        {
            // Gathers the users of checked cells in list order, fetching each one again from the
            // data source. getDataSource() also sizes the list, so a source must be set before
            // start is pressed. For example, cells checked at positions 0 and 2 give a two-user
            // list.
            List<User> selected = new ArrayList<User>(getDataSource().getCount());

            if (cells != null)
            {
                for (int i = 0; i < cells.length; i++)
                {
                    if (cells[i] != null && cells[i].isChecked) 
                    {
                        selected.add(getDataSource().dialogTag(i));
                    }
                }
            }

            // If nothing is checked, a toast is shown and the listener is not called. Otherwise
            // the count, one to three, becomes the analytics label (null above three) and the list
            // goes to onGamesLoaded.
            if (selected.size() == 0)
            {
                Toast.makeText(getContext(), StringIds.new_install_none_selected, Toast.LENGTH_LONG).show();
            }
            else
            {
                String pos = null;

                if (selected.size() == 1)
                {
                    pos = "one";
                }
                else if (selected.size() == 2)
                {
                    pos = "two";
                }
                else if (selected.size() == 3)
                {
                    pos = "three";
                }
                ServiceLocator.getAnalytics().countEvent("flows", "newinstall_modal_fb", "click_start_game", pos, null, null, null);
                getListener().onGamesLoaded(selected);         
            }
        }
    };

    /**
     * Lists each cell's own toString between brackets, for example "[ x null y ]" when the middle
     * slot holds no user. Before cells exists, it falls back to the RelativeLayout description.
     */
    @Override
    public String toString()
    {
        String toString;

        if (cells == null)
        {
            toString = super.toString();
        }
        else
        {
            StringBuilder sb = new StringBuilder("[ ");

            for (int i = 0; i < cells.length; i++)
            {
                sb.append(cells[i]).append(" ");
            }

            toString = sb.append("]").toString();
        }

        return toString;
    }
}
