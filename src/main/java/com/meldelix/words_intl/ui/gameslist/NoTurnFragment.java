/*
 * Shows the no-turn list and forwards its actions to the host, cast to NoTurnCallbacks, which sets
 * an activity result and finishes. onCreateView connects the view to this fragment as tag and
 * listener, loads the items, and starts a timer that reloads the list every 8 seconds. Because the
 * timer runs on its own thread, each reload is posted to the view. onDestroy cancels the timer and
 * recycles the view's bitmaps.
 */
package com.meldelix.words_intl.ui.gameslist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldelix.toybox.utils.BitmapUtils;
import com.meldelix.wfframework.ui.base.DialogHostFragment;
import com.meldelix.words_intl.R;

import java.util.Timer;
import java.util.TimerTask;

public class NoTurnFragment extends DialogHostFragment implements GamesListTag, GamesListActions
{
    NoTurnView noTurnView;
    private Timer refreshTimer;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View noTurnView = inflater.inflate(R.layout.wwf_no_turn_fragment, container, false);
        this.noTurnView = (NoTurnView) noTurnView.findViewById(R.id.no_turn_view);
        this.noTurnView.setListTag(this);
        this.noTurnView.setListener(this);
        this.noTurnView.reloadItems();
        
        this.refreshTimer = new Timer("Refresh List Timer");
        // The first reload runs after 8 seconds, and later ones every 8 seconds until the timer is
        // cancelled.
        this.refreshTimer.schedule(this.refreshTask, 8000L, 8000L);
        
        return noTurnView;
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        this.refreshTimer.cancel();
        BitmapUtils.recycleViews(this.noTurnView);
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        this.noTurnView.resetImages();
    }
    
    @Override
    public final void onCreateGame()
    {
        NoTurnCallbacks callbacks = (NoTurnCallbacks) this.getHost();
        // Nothing happens if the host is null.
        if (callbacks != null)
        {
            callbacks.onDone();
        }
    }
    
    @Override
    public final void onDataRefresh()
    {
        NoTurnCallbacks callbacks = (NoTurnCallbacks) this.getHost();
        callbacks.onLoad();
    }
    
    @Override
    public final void onGameTapped(long id)
    {
        NoTurnCallbacks callbacks = (NoTurnCallbacks) this.getHost();
        callbacks.onGameSelected(id);
    }
    
    @Override
    public final void onGameRemoved(long id)
    {
        NoTurnCallbacks callbacks = (NoTurnCallbacks) this.getHost();
        callbacks.onGameDismissed(id);
    }
    
    private TimerTask refreshTask = new TimerTask()
    {
        @Override
        public final void run()
        {
            // Reloads are skipped while the fragment is detached. The reload is posted so that it
            // runs on the view's UI thread rather than the timer thread.
            if ((noTurnView != null) && (false == NoTurnFragment.this.isDetached()))
            {
                noTurnView.post(new Runnable()
                {
                    @Override
                    public final void run()
                    {
                        noTurnView.reloadItems();
                    }
                });
            }
        }
    };
}
