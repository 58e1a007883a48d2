/*
 * Loads the user list once in onCreate, then either logs a display event or reports failure at
 * once. The fragment then serves that list to LapsedUserView as its data source and listens for
 * the view's outcome. The start action arrives in onGamesLoaded, which turns the users into ids
 * for the host's selectGames. The close action and an empty list both arrive in onLoadFailed,
 * which calls the host's onDone, so the host activity must implement GameSelectionListener.
 */
package com.meldelix.wfframework.ui.gameslist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.wfframework.LayoutIds;
import com.meldelix.wfframework.ViewIds;
import com.meldelix.wfframework.model.User;
import com.meldelix.wfframework.ui.base.DialogHostFragment;

import java.util.List;

public class LapsedUserFragment extends DialogHostFragment implements LapsedUserDataSource, GameListDataListener
{
    private LapsedUserView lapsedUserView;
    /**
     * Set only in onCreate; getCount and dialogTag treat null as an empty list.
     */
    private List<User> users;

    /** Create a LapsedUserFragment instance */
    public LapsedUserFragment()
    {

    }

    @Override
    public void onCreate(Bundle savedState)
    {
        super.onCreate(savedState);
        users = com.meldelix.wfframework.ServiceLocator.getUserProfile().getGames(0);

        // An empty list ends the prompt through onLoadFailed, so no display event is logged in
        // that case.
        if(users.size() == 0)
        {
            onLoadFailed();
        }
        else
        {
            // The tag names the list size for one to three users and stays null for four or more;
            // five users, for example, log a null tag.
            String tag = null;
            if (users.size() == 1)
            {
                tag = "one";
            }
            else if (users.size() == 2)
            {
                tag = "two";
            }
            else if (users.size() == 3)
            {
                tag = "three";
            }

            // This is an exact class match, so only NewInstallUXActivity itself logs the
            // new-install event. Any other host, including another subclass, logs the lapsed-user
            // event.
            if (getActivity().getClass().equals(NewInstallUXActivity.class))
            {
                ServiceLocator.getAnalytics().countEvent("flows", "newinstall_modal_fb", "displayed", tag, null, null, null);
            }
            else
            {
                ServiceLocator.getAnalytics().countEvent("flows", "react_modal_2", "displayed", tag, null, null, null);
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        View view = inflater.inflate(getLayoutId(), container, false);

        lapsedUserView = (LapsedUserView)view.findViewById(ViewIds.lapsed_user_view);
        // The fragment is both data source and listener, so the view's rows come from users and
        // its button clicks land in onGamesLoaded and onLoadFailed.
        lapsedUserView.setDataSource(this);
        lapsedUserView.setListener(this);

        return view;
    }

    /** This method gets the layout id */
    public int getLayoutId()
    {
        return LayoutIds.lapsed_user_fragment;
    }

    /** Returns callbacks */
    protected final GameSelectionListener getCallbacks()
    {
        return ((GameSelectionListener)super.getHost());
    }

    public final void onGamesLoaded(final List<User> userList)
    {
        if (((GameSelectionListener)super.getHost() != null) && (userList != null))
        {
             // Ids keep their list positions, and a null user leaves Java's default 0 in its slot;
             // [id 5, null, id 9] becomes [5, 0, 9].
             long[] userIds = new long[userList.size()];

             for (int i = 0; i < userList.size(); i++)
             {
                 User user = userList.get(i);
                 if (user != null)
                 {
                     userIds[i] = user.getId();
                 }
             }
             ((GameSelectionListener)super.getHost()).selectGames(userIds);
        }
    }

    /** This method is called in the event the prompt cannot load any games */
    public void onLoadFailed()
    {
        if (((GameSelectionListener)super.getHost() != null))
        {
             ((GameSelectionListener)super.getHost()).onDone();
        }
    }

    final public int getCount()
    {
        return users == null ? 0 : users.size();
    }

    final public User dialogTag(int position)
    {
        // Positions out of range, and any position asked for before onCreate loads the list,
        // return null rather than throwing.
        if (users == null || users.size() == 0 || position < 0 || position >= users.size())
        {
            return null;
        }
        return users.get(position);
    }

}
