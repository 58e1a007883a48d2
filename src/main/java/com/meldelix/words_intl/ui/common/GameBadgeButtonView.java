/*
 * Keeps a badge on a button equal to the number of games returned by the analytics tracker's
 * findMyTurnGames. A BackgroundTask does the counting in doInBackground, then stores the result in
 * count and applies it in onResult. The constructor starts a first load and subscribes to three
 * event-bus topics. Each non-null topic requests a reload, which runs only when the task is idle.
 * refreshBadge redraws the cached count without counting again.
 */
package com.meldelix.words_intl.ui.common;

import android.content.Context;
import android.util.AttributeSet;

import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.wfframework.appmodel.BackgroundTask;
import com.meldelix.wfframework.appmodel.TaskState;
import com.meldelix.wfframework.appmodel.topic.EventBus;
import com.meldelix.wfframework.appmodel.topic.Topic;
import com.meldelix.wfframework.appmodel.topic.TopicListener;
import com.meldelix.wfframework.model.Game;

import java.util.List;

/**
 * A badge button for game count
 */
public class GameBadgeButtonView extends BadgeButtonView implements TopicListener {

    /**
     * This stays null until the first load finishes, and until then refreshBadge does nothing.
     */
    Integer count;
    
    public GameBadgeButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // countLoader is a field initializer, so it is already assigned when the constructor body
        // reaches this call.
        loadCountIfIdle();
        EventBus.getInstance().subscribe(new String[] { 
                "message-topic-move-submitted",
                "message-topic-refresh-completed",
                "message-topic-game-created" },
                this);
    }
    
    /**
     * Counts the games in the list
     */
    private BackgroundTask<Integer> countLoader = new BackgroundTask<Integer> () {
        
        @Override
        protected final void onResult(Integer result) {
            // The result is cached so that refreshBadge can reapply it later without another
            // background run.
            GameBadgeButtonView.this.count = result;
            setBadgeCount(GameBadgeButtonView.this.count);
        }
        
        @Override
        protected final Integer doInBackground() {
            // The count stays 0 when the tracker or its list is null, and a count of 0 hides the
            // badge.
            Integer result = new Integer(0);
            if (ServiceLocator.getAnalyticsTracker() != null) {
                List<Game> games = ServiceLocator.getAnalyticsTracker().findMyTurnGames();
                if (games != null) {
                    result = games.size();
                }
            }
            return result;
        }
    };

    /**
     * Refresh badge
     */
    public final void refreshBadge() {
        if (this.count != null) {
            setBadgeCount(this.count);
        }
    }
    
    private void loadCountIfIdle() {
        // A start is allowed only from WAITING or FINISHED, so a topic that arrives while a load
        // is running starts no second run.
        if (countLoader.getState() == TaskState.WAITING || countLoader.getState() == TaskState.FINISHED) {
            countLoader.start();
        }
    }

    @Override
    public final void onTopic(Topic topic) {
        if (topic != null) {
            this.loadCountIfIdle();
        }        
    }

}
