/*
 * Forwards scroll and fling gestures from the view's GestureDetector to handleScroll and
 * handleFling, whose results report consumption. onDown always returns true: onTouchEvent returns
 * the detector's result, so ACTION_DOWN counts as consumed and the view keeps receiving the rest
 * of the gesture. Long press and show-press do nothing, and single-tap-up is reported unhandled.
 */
package com.meldelix.words_intl.ui.game;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class WordsSurfaceGestureListener implements GestureDetector.OnGestureListener
{
    final WordsSurfaceView view;

    WordsSurfaceGestureListener( WordsSurfaceView view )
    {
        this.view = view;
    }

    @Override
    public final boolean onDown( MotionEvent e )
    {
        return true;
    }

    @Override
    public final void onLongPress( MotionEvent e )
    {
    }

    @Override
    public final boolean onScroll( MotionEvent e1, MotionEvent e2, float distanceX, float distanceY )
    {
        return this.view.handleScroll( e2, distanceX, distanceY );
    }

    @Override
    public final void onShowPress( MotionEvent e )
    {
    }

    @Override
    public final boolean onSingleTapUp( MotionEvent e )
    {
        return WordsSurfaceView.isSingleTapUpHandled();
    }

    @Override
    public final boolean onFling( MotionEvent e1, MotionEvent e2, float velocityX, float velocityY )
    {
        return this.view.handleFling( e1, e2, velocityX, velocityY );
    }
}
