/*
 * Runs the menu screen: it decides which options MenuView shows, supplies the Games badge and
 * turns selections into calls on the host. onCreateView must run before onActivityCreated.
 * onActivityCreated refreshes the list, starts a background load of the active game count, and
 * subscribes to the move-submitted and game-created topics. Each such topic starts another count
 * load. The result is stored and the list refreshed, so the badge follows. Handled selections go
 * to the host, cast to GameListCallback, and are also counted as analytics events.
 */
package com.meldelix.words_intl.ui.gameslist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldelix.toybox.utils.BitmapUtils;
import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.wfframework.appmodel.BackgroundTask;
import com.meldelix.wfframework.appmodel.TaskState;
import com.meldelix.wfframework.appmodel.topic.EventBus;
import com.meldelix.wfframework.appmodel.topic.Topic;
import com.meldelix.wfframework.appmodel.topic.TopicListener;
import com.meldelix.wfframework.model.Game;
import com.meldelix.wfframework.ui.base.DialogHostFragment;
import com.meldelix.words_intl.R;

import java.util.List;

public class MenuFragment extends DialogHostFragment implements TopicListener, MenuOptionFilter, MenuSelectionListener
{
    // ------- Instance data -------

    MenuView menuView;
    /**
     * This holds the active game count from the last load. It is null until the first result
     * arrives, and the Games badge stays empty until then.
     */
    Integer gameCount;
    private Integer cachedCount;

    // ------- Lifecycle methods -------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.wffwk_menu_fragment, null);

        menuView = (MenuView) view.findViewById(R.id.menu_view);
        menuView.setItemListener(this);
        menuView.setItemSource(this);

        return view;
    }
    

    @Override
    public void onDestroy()
    {
        // Unsubscribing first stops topics from reaching this fragment while it is torn down.
        EventBus.getInstance().unsubscribeAll(this);
        super.onDestroy();
        // The menu's bitmaps are recycled after the framework teardown.
        BitmapUtils.recycleViews(this.menuView);
    }
    

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        menuView.refreshItems();

        refreshCount();

        EventBus.getInstance().subscribe(new String[]
        {
            "message-topic-move-submitted", 
            "message-topic-game-created"
        }, 
        this);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        this.cachedCount = 1;
    }

    // ------- Load Count task -------

    private void refreshCount()
    {
        // A load starts only from a waiting or finished task. A topic that arrives while a load is
        // running does not start a second one.
        if(this.countLoader.getState() == TaskState.WAITING || this.countLoader.getState() == TaskState.FINISHED)
        {
            this.countLoader.start();
        }
    }

    private BackgroundTask<Integer> countLoader = new BackgroundTask()
    {

        @Override
        protected final Object doInBackground()
        {
            // The count falls back to 0 when there is no session model or no game list.
            Integer retValue = new Integer(0);

            if (ServiceLocator.getSessionModel() != null)
            {
                List<Game> games = ServiceLocator.getSessionModel().getActiveGames(0);

                if (games != null)
                {
                    retValue = games.size();
                }
            }

            return retValue;
        }

        @Override
        protected final void onResult(Object result)
        {
            Integer count = (Integer) result;
            // The count is stored before the refresh so that getBadgeText sees the new value when
            // the rows are rebuilt.
            MenuFragment.this.gameCount = count;
            MenuFragment.this.menuView.refreshItems();
        }
    };

    // ------- MenuSelectionListener implementation -------

    @Override
    public final void onMenuOptionSelected(MenuOption item, int[] location)
    {
        switch (item)
        {
            case Games:
            {
                // This cast throws if the host is not a GameListCallback.
                GameListCallback host = (GameListCallback) getHost();
                host.openGameList();
                com.meldelix.toybox.ServiceLocator.getAnalytics().countEvent("flows", "button_toggles", "menu", "games",
                                            "clicked", "1", null);
            }
                break;

            case Friends:
            {
                // Friends and News do nothing beyond getHost(). isAllowed() keeps them out
                // of the list anyway.
                getHost();
            }
                break;

            case News:
            {
                getHost();
            }
                break;

            case Settings:
            {
                GameListCallback host = (GameListCallback) getHost();
                host.openSettings();
                com.meldelix.toybox.ServiceLocator.getAnalytics().countEvent("flows", "button_toggles", "menu", "account_settings",
                                            "clicked", "1", null);
            }
                break;

            case Help:
            {
                GameListCallback host = (GameListCallback) getHost();
                // Only Help receives the on-screen rectangle of the tapped row.
                host.openHelp(location);
                com.meldelix.toybox.ServiceLocator.getAnalytics().countEvent("flows", "button_toggles", "menu", "help",
                                            "clicked", "1", null);
            }
                break;

            case Cancel:
            {
                GameListCallback host = (GameListCallback) getHost();
                host.onMenuClosed();
                com.meldelix.toybox.ServiceLocator.getAnalytics().countEvent("flows", "button_toggles", "menu", "cancel",
                                            "clicked", "1", null);
            }
                break;
        }
    }

    // ------- MenuOptionFilter implementation -------

    @Override
    public boolean isAllowed(MenuOption item)
    {
        // Only Games and Help are shown. MenuView asks this method about every option whenever it
        // refreshes.
        boolean show = false;
        
        if (item == MenuOption.Games)
        {
            show = true;
        }
        else if (item == MenuOption.Help)
        {
            show = true;
        }

        return show;
    }

    @Override
    public final String getBadgeText(MenuOption item)
    {
        String retValue = null;

        // Only Games can show a badge, and only for a positive count: 3 gives "3", while null or 0
        // gives no badge.
        if (item == MenuOption.Games)
        {
            if (this.gameCount != null)
            {
                if (this.gameCount > 0)
                {
                    retValue = String.valueOf(this.gameCount);
                }
            }
        }

        return retValue;
    }

    // ------- TopicListener implementation -------

    @Override
    public final void onTopic(Topic topic)
    {
        // Any non-null topic from the subscribed ones starts a reload.
        if (topic != null)
        {
            this.refreshCount();
        }
    }

    // ------- Public methods -------

    public final void runPendingTransactions(boolean leaving)
    {
        // Passing true enables taps on the list and false disables them.
        menuView.setListEnabled(leaving);
    }
}
