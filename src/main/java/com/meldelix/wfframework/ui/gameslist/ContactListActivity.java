/*
 * Hosts the device contact list fragment and carries out what that fragment asks for: starting the
 * game activity, returning a result and closing, or opening a share chooser for an invite email.
 * The fragment makes these calls through the ContactPickerListener methods once a game is made or
 * an invite is sent.
 */
package com.meldelix.wfframework.ui.gameslist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.meldelix.wfframework.ActivityRegistry;
import com.meldelix.wfframework.FragmentFactory;
import com.meldelix.wfframework.ui.base.DialogHostFragment;
import com.meldelix.wfframework.ui.base.RootActivity;

/**
 * Activity to render a {@link ContactListFragment}
 */
public class ContactListActivity extends RootActivity implements ContactPickerListener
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

    /*
     * (non-Javadoc)
     * @see com.meldelix.wfframework.ui.base.RootActivity#createRootFragment()
     */
    @Override
    protected DialogHostFragment createRootFragment()
    {
        return FragmentFactory.getInstance().createContactListFragment();
    }

    
    @Override
    public final void setLoading(boolean loading)
    {
        // Only a true flag sets RESULT_OK with CreatedGame; CreateGamesActivity finishes itself
        // when it sees that extra for this screen's request.
        if (loading)
        {
            Intent intent = new Intent();
            intent.putExtra("CreatedGame", true);
            this.setResult(Activity.RESULT_OK, intent);
        }
        // The activity finishes in both cases, so a false call closes the list without a result.
        finish();
    }

    
    @Override
    public final void setFragment(ContactListFragment fragment)
    {
        Intent start = new Intent(this,ActivityRegistry.getInstance().getGameActivity());
    	startActivity(start);
    }
    
    @Override
    public final void onContactsPicked(String[] addresses, String subject, String content, String title)
    {
        // show the share dialog
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, addresses);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, content);

        emailIntent.setType("text/plain");
        // The chooser lets the user pick the app that sends the text/plain message, and it is
        // titled with the given string.
        startActivity(Intent.createChooser(emailIntent, title));
    }
}
