/*
 * Hosts the game screen and carries out the game navigation calls by starting other activities.
 * onCreate sets the layout and makes sure the root fragment, built by the fragment factory's game
 * stub, is in place. Each open method first checks and then sets the navigating flag, so only the
 * first request starts an activity, and onResume clears the flag when the user comes back.
 * closeGame simply finishes this activity.
 */
package com.meldelix.wfframework.ui.game;

import android.content.Intent;
import android.os.Bundle;

import com.meldelix.wfframework.ActivityRegistry;
import com.meldelix.wfframework.FragmentFactory;
import com.meldelix.wfframework.WFApplication;
import com.meldelix.wfframework.ui.base.DialogHostFragment;
import com.meldelix.wfframework.ui.base.RootActivity;
import com.meldelix.wfframework.ui.common.WebViewArgument;

/**
 * Activity that hosts the game fragment.
 */
public class WFGameActivity extends RootActivity implements GameNavigator
{
    // prevents starting more than one activity until this one is resumed again
    private boolean navigating = false;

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

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        // Clearing the flag here re-arms navigation once this activity is in front again; without
        // it every open call after the first would do nothing.
        this.navigating = false;
    }

    @Override
    public final void closeGame()
    {
        finish();
    }

    /*
     * (non-Javadoc)
     * @see com.meldelix.wfframework.ui.base.RootActivity#createRootFragment()
     */
    @Override
    protected final DialogHostFragment createRootFragment()
    {
        return FragmentFactory.getInstance().createGameStub();
    }

    @Override
    public final void openCreateGame()
    {
        // This guard appears in every open method: a second tap before onResume starts nothing.
        if (!this.navigating)
        {
            this.navigating = true;
            Intent intent = new Intent(this, ActivityRegistry.getInstance().getChatActivity());
            startActivity(intent);
        }
    }

    @Override
    public final void openMainMenu()
    {
        if (!this.navigating)
        {
            this.navigating = true;
            Intent intent = new Intent(this, ActivityRegistry.getInstance().getGameActivity());
            startActivity(intent);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.meldelix.wfframework.ui.game.GameNavigator#openUrl(java.lang.String)
     */
    @Override
    public final void openUrl(String url)
    {
        if (!this.navigating)
        {
            this.navigating = true;
            Intent intent = new Intent(this, ActivityRegistry.getInstance().getNPSSurveyActivity());
            // The address goes in an extra keyed by the name of WebViewArgument.URL.
            intent.putExtra(WebViewArgument.URL.name(), url);
            startActivity(intent);
        }
    }

    @Override
    public final void openSuggestedFriends()
    {
        if (!this.navigating)
        {
            this.navigating = true;
            Intent intent = new Intent(this, ActivityRegistry.getInstance().getCreateGamesActivity());
            // A fixed true is passed alongside the hasFewGames result under the two
            // suggested-friends keys; openInviteFriends sends the same pair.
            intent.putExtra("showSuggestedFriendsProvided", true);
            intent.putExtra("showSuggestedFriends", WFApplication.hasFewGames());
            startActivity(intent);
        }
    }

    @Override
    public final void openInviteFriends()
    {

        if (!this.navigating)
        {
            this.navigating = true;
            // Unlike the other open methods, the target here is the Facebook contacts activity
            // returned by the registry.
            Intent intent = new Intent(this, ActivityRegistry.getInstance().getFacebookContactsActivity());
            intent.putExtra("showSuggestedFriendsProvided", true);
            intent.putExtra("showSuggestedFriends", WFApplication.hasFewGames());
            startActivity(intent);
        }
    }
}
