/*
 * Runs the teardown that reinitialize starts. The render thread is told to stop and is joined.
 * Then, unless draw is mid-frame, each drawing component is released and its field on the view is
 * set to null, and releaseBoard runs last for the board bitmap. Nulling the fields lets the view's
 * own null checks skip components that no longer exist.
 */
package com.meldelix.words_intl.ui.game;

final class ReleaseThread extends Thread
{
    final WordsSurfaceView view;

    ReleaseThread( WordsSurfaceView view )
    {
        this.view = view;
    }

    @Override
    public final void run()
    {
        boolean retry = true;
        if ( this.view.renderThread != null )
        {
            this.view.renderThread.setRunning( false );

            // Joins until the thread has exited. An interrupt only causes another join, so no
            // component is released while that thread is still running.
            while ( retry )
            {
                try
                {
                    this.view.renderThread.join();
                    retry = false;
                }
                catch ( InterruptedException ex )
                {
                }
            }
        }

        // When drawing is true the whole release is skipped and every component stays in place.
        // Otherwise the logo bitmap goes first and the board bitmap goes last, through
        // releaseBoard.
        if ( !this.view.drawing )
        {
            RenderThread.clearOwner( this.view.renderThread );
            if ( this.view.logoBitmap != null )
            {
                this.view.logoBitmap.recycle();
                this.view.logoBitmap = null;
            }

            if ( this.view.tileRack != null )
            {
                this.view.tileRack.release();
                this.view.tileRack = null;
            }

            if ( this.view.normalScoreView != null )
            {
                this.view.normalScoreView.release();
                this.view.normalScoreView = null;
            }

            if ( this.view.dynamicScoreView != null )
            {
                this.view.dynamicScoreView.release();
                this.view.dynamicScoreView = null;
            }

            if ( this.view.highlightOverlay != null )
            {
                this.view.highlightOverlay.detach();
                this.view.highlightOverlay = null;
            }

            if ( this.view.effectsLayer != null )
            {
                this.view.effectsLayer.release();
                this.view.effectsLayer = null;
            }

            if ( this.view.trailLayer != null )
            {
                this.view.trailLayer.release();
                this.view.trailLayer = null;
            }

            if ( this.view.boardView != null )
            {
                this.view.boardView.release();
                this.view.boardView = null;
            }

            if ( this.view.tileFactory != null )
            {
                this.view.tileFactory.reset();
                this.view.tileFactory = null;
            }

            if ( this.view.dragController != null )
            {
                this.view.dragController.release();
                this.view.dragController = null;
            }

            this.view.releaseBoard();
        }
    }
}
