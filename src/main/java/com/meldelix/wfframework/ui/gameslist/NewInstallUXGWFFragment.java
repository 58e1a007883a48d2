package com.meldelix.wfframework.ui.gameslist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.wfframework.LayoutIds;
import com.meldelix.wfframework.ViewIds;
import com.meldelix.wfframework.ui.base.DialogHostFragment;

/**
 * Fragment handling the new install matchmaking choice
 */
public class NewInstallUXGWFFragment extends DialogHostFragment implements MoveListListener
{
    private NewInstallUXGWFView gwfView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Logged on every onCreate, including when the fragment is recreated.
        ServiceLocator.getAnalytics().countEvent("flows", "newinstall_modal_gwf_1", "displayed", null, null, null, null);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        View view = inflater.inflate(LayoutIds.new_install_ux_gwf_fragment, container, false);

        gwfView = (NewInstallUXGWFView)view.findViewById(ViewIds.new_install_ux_gwf_view);
        // The view's random, username and close buttons call show, hide and dismiss on this
        // fragment.
        gwfView.setListener(this);

        return view;
    }

    /** This method is called when random matchmaking is selected */
    public final void show()
    {
        // Random match maps to the host's showEmpty, which finishes with result 1013.
        if ((GameListListener)super.getHost() != null)
        {
            ((GameListListener)super.getHost()).showEmpty();
        }
    }

    /** This method is called when username search is selected */
    public final void hide()
    {
        // Username search maps to the host's onDone, which finishes with result 1014.
        if ((GameListListener)super.getHost() != null)
        {
            ((GameListListener)super.getHost()).onDone();
        }
    }

    /** This method is called when the close button is selected */
    public final void dismiss()
    {
        // Close maps to the host's hideEmpty, which finishes without setting a result.
        if ((GameListListener)super.getHost() != null)
        {
            ((GameListListener)super.getHost()).hideEmpty();
        }
    }
}
