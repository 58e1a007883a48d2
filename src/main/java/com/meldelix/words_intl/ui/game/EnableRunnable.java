/*
 * Runnable that the view posts when a tile settle animation ends; it restores the base View
 * enabled state through enableView.
 */
package com.meldelix.words_intl.ui.game;

final class EnableRunnable implements Runnable
{
    final WordsSurfaceView view;

    EnableRunnable( WordsSurfaceView view )
    {
        this.view = view;
    }

    @Override
    public final void run()
    {
        this.view.enableView();
    }
}
