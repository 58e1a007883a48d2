/*
 * Carries a surface width and height so surfaceChanged can defer a tablet relayout with post;
 * relayout runs later with these values.
 */
package com.meldelix.words_intl.ui.game;

final class ResizeRunnable implements Runnable
{
    final WordsSurfaceView view;
    final int width;
    final int height;

    ResizeRunnable( WordsSurfaceView view, int width, int height )
    {
        this.view = view;
        this.width = width;
        this.height = height;
    }

    @Override
    public final void run()
    {
        this.view.relayout( this.width, this.height );
    }
}
