/*
 * Reuses LapsedUserFragment's user loading, display analytics, getCount and dialogTag. It inflates
 * its own layout, with a NewInstallUXView bound to this fragment as both data source and listener.
 */
package com.meldelix.wfframework.ui.gameslist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldelix.wfframework.LayoutIds;
import com.meldelix.wfframework.ViewIds;

public class NewInstallUXFragment extends LapsedUserFragment implements LapsedUserSource, OpponentListListener
{
    private NewInstallUXView userView;

    /** Create a NewInstallUXFragment instance */
    public NewInstallUXFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedState)
    {
        // On an empty list the inherited onCreate calls onLoadFailed, which dispatches to the
        // override below.
        super.onCreate(savedState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        View view = inflater.inflate(getLayoutId(), container, false);

        userView = (NewInstallUXView)view.findViewById(ViewIds.new_install_ux_view);
        userView.setDataSource(this);
        userView.setListener(this);

        return view;
    }

    /** This method gets the layout id */
    @Override
    public final int getLayoutId()
    {
        return LayoutIds.new_install_ux_fragment;
    }


    /** This method is called in the event the prompt cannot load any games */
    @Override
    public final void onLoadFailed()
    {
        // Has the same outcome as the inherited version but reaches the host through getCallbacks.
        if (getCallbacks() != null)
        {
             getCallbacks().onDone();
        }
    }
}
