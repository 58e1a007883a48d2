/*
 * Extends the shared create-games list with a "find someone new" entry and a fixed type number for
 * each option. initView gives every option a type from 0 to 7, and that type is its key in the
 * options map. onOptionsRefreshed adds the extra entry only when the data source reports it
 * available, and onItemClick sends taps on it to the prompt listener while every other row goes to
 * the base class. setDataSource and setListener should be called first, because a null data source
 * or listener makes those steps do nothing.
 */
package com.meldelix.words_intl.ui.gameslist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import com.meldelix.wfframework.CreateGameImages;
import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.wfframework.appmodel.NewFeatureManager;
import com.meldelix.wfframework.ui.gameslist.CreateGamesView;
import com.meldelix.wfframework.ui.gameslist.GameListAdapter;
import com.meldelix.wfframework.ui.gameslist.GameListCell;
import com.meldelix.words_intl.R;

public class WordsCreateGamesView extends CreateGamesView {
    protected GamesListAvailability dataSource;
    protected GamesListPromptActions promptListener;
    private ImageButton backButton;
    /**
     * Static, so every instance shares one cell; initView resets its type to 2, and onItemClick
     * recognises it by reference rather than by type.
     */
    public static final GameListCell findSomeoneNewItem = new GameListCell(
    		1,
            R.string.txt_create_games_title_find_someone_new,
            R.string.txt_create_games_desc_find_someone_new,
            CreateGameImages.CreateByFindSomeoneNewIcon);


    public WordsCreateGamesView(Context context) {
        super(context);
    }

    public WordsCreateGamesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WordsCreateGamesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void setDataSource(GamesListAvailability availability) {
        dataSource = availability;
    }


    public final void setListener(GamesListPromptActions gamesListPromptActions) {
        promptListener = gamesListPromptActions;
    }

    @Override
    public final void initView() {
        super.initView();
        
        // These numbers become map keys, and onItemClick resolves a row through keyAt(position);
        // two options sharing a number would make one replace the other in the map.
        facebookOption.setType(0);
        emptyOption.setType(1);
        findSomeoneNewItem.setType(2);
        facebookFriendOption.setType(3);
        randomOpponentOption.setType(4);
        usernameOption.setType(5);
        contactListOption.setType(6);
        passAndPlayOption.setType(7);

        // On phones the header's back button reports dismissal through the create listener;
        // tablets skip this lookup.
        if (!ServiceLocator.isTablet()) {
            backButton = (ImageButton) findViewById(R.id.creategames_header_button_back);
            
            backButton.setOnClickListener(new OnClickListener()
            {
				@Override
				public void onClick(View v)
				{
					getCreateListener().onPromptDismissed();
					
				}
            });
        } 
        
        // Defer the connectivity check to the view's message queue.
        if (ServiceLocator.isTablet()) {
            // Posting runs the connectivity check after the current message on the view's queue is
            // handled, not during initView itself.
            this.post(new Runnable(){

                @Override
                public void run() {
                	// This is the toybox ServiceLocator, a different class from the imported
                	// wfframework one, hence the full name.
                	if ((com.meldelix.toybox.ServiceLocator.getNetworking()).isConnected())
                	{
                		getCreateListener().onConnected();
                	}
                	else
                	{
						getCreateListener().onDisconnected();
					}
                }
            });
        }
        
    }

    /**
     * Casts the base listener, so a listener that is not a GamesListPromptActions throws
     * ClassCastException here.
     */
    public final GamesListPromptActions getCreateListener() {
        return (GamesListPromptActions) super.getListener();
    }

    @Override
    protected final GameListAdapter createAdapter() {
        return new CreateGamesAdapter(getContext());
    }

    @Override
    public final boolean isLeftTabLayout() {
        return false;
    }

    private final OnClickListener findSomeoneNewClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Without a prompt listener the tap is ignored and clickEnabled stays as it was.
            if (promptListener != null)
            {
            	// While clickEnabled is false onItemClick ignores taps; a second tap 200 ms after
            	// the first is dropped, and taps work again once the 500 ms runnable runs.
            	clickEnabled = false;
                promptListener.onPromptShown();
                v.postDelayed(new Runnable()
                {
                	@Override
                	public void run()
                	{
                		clickEnabled = true;
                	}
                }, 500);
                // Use is recorded only when a prompt was actually shown.
                NewFeatureManager.getInstance().recordUse("find_someone_new");
            }
        }
    };

    @Override
    protected final void onOptionsRefreshed() {
        // The entry is only ever added here, never removed, so it stays after availability turns
        // false.
        if ((dataSource != null) && dataSource.isAvailable())
        {
        	getOptionsMap().put(findSomeoneNewItem.getType(), findSomeoneNewItem);
        }

        // The adapter is refreshed only when notifications are enabled; the cast requires the
        // list's adapter to be a BaseAdapter.
        if ((dataSource != null) && dataSource.isNotificationsEnabled()) {
            BaseAdapter adapter = (BaseAdapter) getListView().getAdapter();
            adapter.notifyDataSetChanged();
        }
    }
    
   
    
    //Handle click events for this list
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	// Rejects positions outside the map; with three options, position 3 or -1 is ignored, as
    	// is any tap during the click lock.
    	if (getOptionsMap().size() > position && position >= 0 && clickEnabled)
    	{
	    	final GameListCell item = (GameListCell)getOptionsMap().get(getOptionsMap().keyAt(position));
	    	if (item == findSomeoneNewItem)
	    	{
	            findSomeoneNewClickListener.onClick(view);
	    	}
	    	else
	    	{
	    		super.onItemClick(parent, view, position, id);
	    	}
    	}
    }
    
    public static void doNothing()
    {
    }
}
