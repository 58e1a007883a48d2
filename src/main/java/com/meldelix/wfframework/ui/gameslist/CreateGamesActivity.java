/*
 * Hosts the create-games fragment and turns its presenter calls into activity launches. Searches,
 * Facebook invites and the contact list are started for result with their own request codes, and
 * onActivityResult routes each result back: the search result goes to the fragment as a pending
 * game, while a CreatedGame extra from either invite screen closes this activity. Any other code
 * falls through to the base class.
 */
package com.meldelix.wfframework.ui.gameslist;

import android.content.Intent;
import android.os.Bundle;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.facebook2.LifecycleCallback;
import com.meldelix.wfframework.ActivityRegistry;
import com.meldelix.wfframework.FragmentFactory;
import com.meldelix.wfframework.WFApplication;
import com.meldelix.wfframework.ui.base.DialogHostFragment;
import com.meldelix.wfframework.ui.base.RootActivity;

/**
 * Activity which holds the {@link CreateGamesFragment}. It feeds activity results from other activities back to the
 * fragment.
 */
public class CreateGamesActivity extends RootActivity implements CreateGamesPresenter
{
    /*
     * (non-Javadoc)
     * @see com.meldelix.wfframework.ui.base.RootActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());
        ensureRootFragment();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // The cast runs for every result, so the root fragment must be a CreateGamesFragment even
        // for codes it does not handle.
        CreateGamesFragment fragment = (CreateGamesFragment) this.getRootFragment();

        // For handling Facebook login response
        if (requestCode == 32665)
        {
            fragment.setActivityResult(requestCode, resultCode, intent);
        }

        // search user
        else if (requestCode == 1000)
        {
            if (intent == null)
            {
                // With no result intent the fragment gets -1 as the user id, the same default used
                // when the extra is absent.
                fragment.setPendingGame(resultCode, -1);
            }
            else
            {
                long id = intent.getLongExtra("SearchUserID", -1);
                fragment.setPendingGame(resultCode, id);
            }
        }

        // invite friends
        else if (requestCode == 1007)
        {
            // Request 1007 comes from openInviteFriends; only an intent carrying CreatedGame true
            // closes this screen, and a cancel or a plain finish leaves it open.
            if (intent != null && intent.getBooleanExtra("CreatedGame", false))
            {
                this.finish();
            }
        }
        // invite contacts
        else if (requestCode == 1008)
        {
            // Request 1008 comes from onPause2, which opens ContactListActivity; that activity
            // sets CreatedGame only when setLoading(true) ran.
            if (intent != null && intent.getBooleanExtra("CreatedGame", false))
            {
                this.finish();
            }
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    
    @Override
    public final void onResume2()
    {
        this.finish();
    }

    
    @Override
    public final void onPause2()
    {
        Intent intent = new Intent(this, ActivityRegistry.getInstance().getContactListActivity());
        // Started for result so that the outcome returns to onActivityResult under request 1008.
        startActivityForResult(intent, 1008);
    }

    
    @Override
    public final void openInviteFriends()
    {
        Intent intent = new Intent(this, ActivityRegistry.getInstance().getFacebookContactsActivity());
        startActivityForResult(intent, 1007);
    }

    @Override
    public final void attachFragment(CreateGamesFragment fragment)
    {
        Intent start = new Intent(this, ActivityRegistry.getInstance().getGameActivity());
        startActivity(start);
    }

    @Override
    public final void detachFragment(CreateGamesFragment fragment)
    {
        Intent search = new Intent(this, ActivityRegistry.getInstance().getSearchUserActivity());
        // The search screen's answer arrives as request 1000 and becomes setPendingGame.
        startActivityForResult(search, 1000);
    }

    @Override
    public final void attachFragmentWithCallback(CreateGamesFragment fragment, LifecycleCallback callback)
    {
        ServiceLocator.getNetworking().showInviteDialog(this, callback, WFApplication.getAppVersion());
    }

    /*
     * (non-Javadoc)
     * @see com.meldelix.wfframework.ui.base.RootActivity#createRootFragment()
     */
    @Override
    protected final DialogHostFragment createRootFragment()
    {
        return FragmentFactory.getInstance().createCreateGamesFragment();
    }
}
