/*
 * Routes double taps from the view's GestureDetector to handleDoubleTap, but only when no rack
 * tile is being dragged and input is enabled; returning true then reports the tap as consumed.
 * Double-tap follow-up events and confirmed single taps are always reported unhandled.
 */
package com.meldelix.words_intl.ui.game;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class WordsSurfaceDoubleTapListener implements GestureDetector.OnDoubleTapListener
{
    final WordsSurfaceView view;

    WordsSurfaceDoubleTapListener( WordsSurfaceView view )
    {
        this.view = view;
    }

    @Override
    public final boolean onDoubleTap( MotionEvent e )
    {
        boolean handled = false;
        if ( !this.view.isRackDragging() && this.view.inputEnabled )
        {
            this.view.handleDoubleTap( e );
            handled = true;
        }

        return handled;
    }

    @Override
    public final boolean onDoubleTapEvent( MotionEvent e )
    {
        return false;
    }

    @Override
    public final boolean onSingleTapConfirmed( MotionEvent e )
    {
        return WordsSurfaceView.isSingleTapConfirmedHandled();
    }
}
