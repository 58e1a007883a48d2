/*
 * Shows the no-turn screen and reports the user's choice to the activity that launched it with
 * request code 2006. A static flag blocks repeat launches from launch() until this activity
 * pauses. Each fragment callback sets a result and finishes. onDone returns RESULT_CANCELED (0).
 * The other callbacks return RESULT_OK (-1) with SelectedType 0 for load, 1 for a selected game or
 * 2 for a dismissed game, and the last two also carry SelectedId.
 */
package com.meldelix.words_intl.ui.gameslist;

import com.meldelix.toybox.ServiceLocator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.meldelix.wfframework.ui.base.DialogHostFragment;
import com.meldelix.wfframework.ui.base.RootActivity;
import com.meldelix.words_intl.WordsFragmentFactory;

public class NoTurnActivity extends RootActivity implements NoTurnCallbacks
{
    private static boolean launchPending;
    static
    {
        NoTurnActivity.launchPending = false;
    }
    
    public static void launch(FragmentActivity root)
    {
        if (!NoTurnActivity.launchPending)
        {
            NoTurnActivity.launchPending = true;
            Intent intent = new Intent(root, NoTurnActivity.class);
            root.startActivityForResult(intent, 2006);
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(this.getLayoutId());
        this.ensureRootFragment();
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        // Clearing the flag here allows the next launch() once this screen leaves the foreground.
        NoTurnActivity.launchPending = false;
    }
    
    @Override
    protected final DialogHostFragment createRootFragment()
    {
        WordsFragmentFactory.getInstance();
        return WordsFragmentFactory.newNoTurnFragment();
    }
    
    @Override
    public final void onDone()
    {
        ServiceLocator.getAnalytics().countEvent("flows", "after_turn", "hide_no_turn", null, null, null, null);
        this.setResult(0);
        this.finish();
    }
    
    @Override
    public final void onLoad()
    {
        Intent intent = new Intent();
        intent.putExtra("SelectedType", 0);
        this.setResult(-1, intent);
        this.finish();
    }
    
    @Override
    public final void onGameSelected(long id)
    {
        Intent intent = new Intent();
        intent.putExtra("SelectedType", 1);
        intent.putExtra("SelectedId", id);
        this.setResult(-1, intent);
        this.finish();
    }
    
    @Override
    public final void onGameDismissed(long id)
    {
        Intent intent = new Intent();
        intent.putExtra("SelectedType", 2);
        intent.putExtra("SelectedId", id);
        this.setResult(-1, intent);
        this.finish();
    }
}
