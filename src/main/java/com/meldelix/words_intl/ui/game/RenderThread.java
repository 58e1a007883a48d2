/*
 * Drives the frame loop of a WordsSurfaceView on its own thread. Each pass locks the holder's
 * canvas and measures the seconds since the last frame into frameDelta. It lets the view animate
 * by that delta, draws, and posts the canvas. setRunning(true) has to come before start(), or
 * run() returns at once; setRunning(false) ends the loop after the current frame. Exceptions
 * inside a frame are swallowed, and the canvas is still posted in finally.
 */
package com.meldelix.words_intl.ui.game;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

public final class RenderThread
extends Thread {
	final WordsSurfaceView surfaceView;
	private volatile boolean running;
	SurfaceHolder holder;
	Canvas canvas;

	/**
	 * Zeroes the view's timing fields so no stale delta carries over from an earlier thread.
	 */
	public RenderThread(WordsSurfaceView wordssurfaceview, SurfaceHolder surfaceholder)
	{
        running = false;
        canvas = null;
		surfaceView = wordssurfaceview;
		holder = surfaceholder;
		wordssurfaceview.frameDelta = 0.0F;
		wordssurfaceview.drawTimeStart = 0L;
		wordssurfaceview.drawTimeLast = 0L;
	}

	@Override
	public final void run() {
		// Both stamps start at the same time, so the first frame's delta covers only the time
		// until that frame.
		surfaceView.drawTimeStart = System.currentTimeMillis();
		surfaceView.drawTimeLast = System.currentTimeMillis();
		while (running)
			try
			{
				canvas = holder.lockCanvas();
				synchronized (holder) {
                    // seconds elapsed since the previous frame
                    surfaceView.drawTimeLast = System.currentTimeMillis();
                    // Millisecond difference over 1000 gives seconds: a start of 1000 and a last
                    // of 1016 give 0.016.
                    surfaceView.frameDelta = (float)(surfaceView.drawTimeLast - surfaceView.drawTimeStart) / 1000.0F;
                    // A true result asks the view for another redraw, keeping the animation going.
                    if (surfaceView.animate(surfaceView.frameDelta))
                        surfaceView.requestRedraw();

                    surfaceView.draw(canvas);
                    // The end of this frame becomes the start of the next delta.
                    surfaceView.drawTimeStart = surfaceView.drawTimeLast;
				}
                } catch (Exception exception) {
			}
			finally
			{
				// lockCanvas can return null, for example when the surface is not ready, and only
				// a locked canvas may be posted.
				if (canvas != null)
					holder.unlockCanvasAndPost(canvas);
			}
	}

	/**
	 * Drops the thread's surface holder at teardown (ReleaseThread), so the stopped thread keeps no
	 * reference to the released surface.
	 */
	static void clearOwner(RenderThread thread)
	{
		if (thread != null)
			thread.holder = null;
	}
	public final void setRunning(boolean flag)
	{
		// The field is volatile, so the loop thread sees a change made from another thread on its
		// next check.
		running = flag;
	}
}
