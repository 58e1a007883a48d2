/*
 * Callbacks a game timer fires on tick, warning, expiry and finish; all but onFinished pass a
 * long.
 */
package com.meldelix.words_intl.ui.game;

public interface GameTimerListener {

    public abstract void onExpired(long l);

    public abstract void onFinished();

    public abstract void onTick(long l);

    public abstract void onWarning(long l);
}
