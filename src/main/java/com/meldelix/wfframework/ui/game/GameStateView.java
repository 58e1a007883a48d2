package com.meldelix.wfframework.ui.game;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * State and controller start out null. Call setState before refresh, onGameEvent or isInteractive,
 * because the state is dereferenced without a check.
 */
public abstract class GameStateView extends RelativeLayout
{
    private GameStatus state;
    private GameViewCallback controller;

    /*
     * (non-Javadoc)
     * @see android.widget.RelativeLayout#RelativeLayout(android.content.Context)
     */
    public GameStateView(Context context)
    {
        super(context);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.RelativeLayout#RelativeLayout(android.content.Context, android.util.AttributeSet)
     */
    public GameStateView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.RelativeLayout#RelativeLayout(android.content.Context, android.util.AttributeSet, int)
     */
    public GameStateView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the host to notify for user interactions.
     * 
     * @param controller
     */
    public final void setController(GameViewCallback controller)
    {
        // May stay null; subclasses reading getController must handle that case.
        this.controller = controller;
    }

    /**
     * @param state
     */
    public final void setState(GameStatus state)
    {
        this.state = state;
    }

    /**
     * @return the state
     */
    protected GameStatus getState()
    {
        return this.state;
    }

    /**
     * @return the controller
     */
    protected GameViewCallback getController()
    {
        return this.controller;
    }

    /**
     * Returns whether or not part of the views should be enabled.
     */
    protected final boolean isInteractive()
    {
        // True only while it is the player's turn or the game is pending, and the game is not over.
        // For example, pending plus over gives false.
        return (this.getState().isGamePending() || this.getState().isMyTurn()) && !this.getState().isGameOver();
    }

    /**
     * Call to force a UI refresh.
     */
    public abstract void refresh();

    /**
     * Called to dispatch game events to the UI.
     * 
     * @param event
     */
    public abstract void onGameEvent(MoveStatus event);
}
