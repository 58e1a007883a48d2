/*
 * Plays a video ad from a URI on a SurfaceView that keeps the video's aspect ratio, with a spinner
 * until the player is prepared. Playback starts only through tryStart, once a play is requested,
 * the surface exists and is shown, and its size matches the video. While the video plays, a
 * self-rescheduling runnable reports the Start, FirstQuartile, Midpoint and ThirdQuartile events,
 * and completion reports Complete and closes the ad. A per-second countdown, taken from the
 * campaign's load timeout, closes the ad if preparation has not finished in time. pause, resume,
 * surface loss and dismiss all keep to the same flags, so the player is released once and then
 * ignored.
 */
package com.meldelix.sdk.mobileads.mraid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.meldelix.sdk.mobileads.model.AdPlacement;
import com.meldelix.sdk.mobileads.model.AdType;
import com.meldelix.sdk.mobileads.model.TrackingEvent;

import java.io.IOException;

@SuppressLint("ViewConstructor")
public class VideoAdView extends CloseableAdView {
	private static final String TAG = VideoAdView.class.getSimpleName();

	final SurfaceView surfaceView;
	final MediaPlayer mediaPlayer;

	/**
	 * Set when playback is wanted but has not yet started, for example after prepare or pause.
	 * tryStart clears it once the player starts.
	 */
	boolean playRequested = false;
	boolean playing = false;
	/**
	 * Once true it never goes back, and the player is no longer touched.
	 */
	boolean released = false;
	boolean surfaceReady = false;

	/**
	 * A value of 0 means the video size is not known yet; tryStart then does not require the
	 * surface to match.
	 */
	int videoWidth = 0;
	int videoHeight = 0;
	int surfaceWidth = 0;
	int surfaceHeight = 0;

	private final Context context2;
	/**
	 * Counts down from the campaign's load timeout in seconds; at 0 the next tick closes the ad.
	 */
	int countdownSeconds;
	final Runnable countdownRunnable;
	/**
	 * Runs 0 to 4: steps 0 to 3 report Start through ThirdQuartile, and step 4 ends the schedule.
	 */
	int quartileStep;
	final Runnable quartileRunnable;
	int videoDuration;

	public VideoAdView(Context context, AdPlacement adPlacement, String uri) {
		super(context, adPlacement);

		boolean isValid = true;

		this.context2 = context;

		if (adPlacement.getCampaign().getAdType() == AdType.Incentivized) {
			// For incentivised ads, showing the overlay cancels the close task, hides the close
			// button and the video, and marks the ad completed, so close() then releases only the
			// player. Hiding the overlay clears completed and closes the ad for real.
			this.setState(new OverlayListener() {
				@Override public final void onOverlayShown() {
					handler.removeCallbacks(closeTask);
					closeButton.setVisibility(View.INVISIBLE);
					completed = true;
					surfaceView.setVisibility(View.GONE);
				}
				
				@Override public final void onOverlayHidden() {
					completed = false;
					close();
				}
			});
		}

		// Use a RelativeLayout so the progress bar can be centered over the surface view
		final RelativeLayout layout = new RelativeLayout(context);
		layout.setBackgroundColor(Color.BLACK);
		this.addView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		final ProgressBar progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(true);
		final RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(progressBar, progressParams);

		final AudioManager audio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		final int ringerMode = audio.getRingerMode();
		// On vibrate or silent ringer mode the video plays muted.
		final boolean silentMode = ringerMode == AudioManager.RINGER_MODE_VIBRATE || ringerMode == AudioManager.RINGER_MODE_SILENT;

		surfaceView = new SurfaceView(this.context2) {
			@Override
			protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
				// Example: a 640x360 video with exact specs of 1080x1920 gives 640*1920 >
				// 1080*360, so the height shrinks to 1080*360/640 = 607 and the width stays 1080.
				int width = measureDimension(videoWidth, widthMeasureSpec);
				int height = measureDimension(videoHeight, heightMeasureSpec);

				// keep the video's aspect ratio
				if (videoWidth > 0 && videoHeight > 0)
				{
					// Cross-multiplying compares the aspect ratios without floating point;
					// whichever side is too long shrinks to fit.
					if ( videoWidth * height > width * videoHeight )
					height = width * videoHeight / videoWidth;
					else if ( videoWidth * height < width * videoHeight )
					width = height * videoWidth / videoHeight;
				}
				this.setMeasuredDimension(width, height);
			}

			private int measureDimension(final int desiredSize, final int measureSpec) {
				int result = 0;
	
				// decode the spec
				final int specMode = MeasureSpec.getMode(measureSpec);
				final int specSize = MeasureSpec.getSize(measureSpec);
	
				// Any other mode leaves the result at 0.
				switch (specMode) {
					case MeasureSpec.EXACTLY:
						// we must be this size
						result = specSize;
						break;
	
					case MeasureSpec.AT_MOST:
						// we can be the smallest of our actual size and our specified size
						result = Math.min(desiredSize, specSize);
						break;
		
					case MeasureSpec.UNSPECIFIED:
						// use the default
						result = desiredSize;
						break;
				}
	
				return result;
			}
		};
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public final void surfaceDestroyed(final SurfaceHolder holder) {
				// Losing the surface pauses the video like pause() does and keeps playRequested,
				// so surfaceCreated can restart it.
				surfaceReady = false;

				if (!released && playing) {
					playRequested = true;
					playing = false;
					mediaPlayer.pause();
					handler.removeCallbacks(quartileRunnable);
				}
			}

			@Override
			public final void surfaceCreated(final SurfaceHolder holder) {
				surfaceReady = true;

				if (!released) {
					// The player must be bound to the new holder before tryStart, because an old
					// surface is gone.
					mediaPlayer.setDisplay(holder);
					tryStart();
				}
			}

			@Override
			public final void surfaceChanged(final SurfaceHolder holder, final int format, final int w, final int h) {
				if (!released) {
					// These sizes feed the equality check in tryStart, so playback waits until the
					// surface matches the fixed size set from the video.
					surfaceWidth = w;
					surfaceHeight = h;
					tryStart();
				}
			}
		});

		surfaceView.setOnTouchListener(new OnTouchListener() {
			@Override
			public final boolean onTouch(final View v, final MotionEvent event) {
				String clickUrl = null;
	        	if (adData != null && adData.getCreative() != null) {
	        		clickUrl = adData.getCreative().getRedirect();
	        	}

				// With no click URL the touch is consumed and nothing else happens.
				if (clickUrl == null || clickUrl.length() == 0) {
					return true;
				}

				// intercept ad clicks when a URL is present
				if (clickCount <= 0) {
					listener.onAdEvent(VideoAdView.this, TrackingEvent.Click);
				}
				
				clickCount++;

				close();

				return false;
			}
		});

		surfaceView.setOnKeyListener(new OnKeyListener() {
			@Override
			public final boolean onKey(final View v, final int keyCode, final KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
		           // Only a HOME key down releases the player; other keys pass on.
		           if (keyCode == KeyEvent.KEYCODE_HOME) {
		        	   release();
		        	   return true;
		           }
		        }
				return false;
			}
		});

		mediaPlayer = new MediaPlayer();
		mediaPlayer.setScreenOnWhilePlaying(true);
		mediaPlayer.setLooping(false);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		if (silentMode) {
			mediaPlayer.setVolume(0, 0);
		}

		try {
			mediaPlayer.setDataSource(context, Uri.parse(uri));
		} catch (IOException e) {
			// An unreadable source skips prepareAsync, and the constructor closes the ad at its
			// end.
			isValid = false;
		}

		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public final void onCompletion(final MediaPlayer mp) {
				// Completion only counts while playing, so a completion after release or pause
				// reports nothing.
				if (playing) {
					handler.removeCallbacks(quartileRunnable);
					listener.onAdEvent(VideoAdView.this, TrackingEvent.Complete);
					close();
				}
			}
		});

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public final boolean onError(final MediaPlayer mp, final int what, final int extra) {
            	// Returning true tells MediaPlayer the error was handled.
            	close();
                return true;
            }
        });

		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public final void onPrepared(final MediaPlayer mp) {
				videoDuration = mediaPlayer.getDuration();

		        videoWidth = mediaPlayer.getVideoWidth();
		        videoHeight = mediaPlayer.getVideoHeight();
		        // Fixing the surface to the video size makes surfaceChanged report those sizes,
		        // which tryStart waits for.
		        if (videoWidth > 0 && videoHeight > 0)
		        {
					surfaceView.getHolder().setFixedSize(videoWidth, videoHeight);
		        }
		        
				// The spinner gives way to the surface only now, so the surface's holder callbacks
				// start after preparation.
				layout.removeView(progressBar);

				final RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				containerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				layout.addView(surfaceView, containerParams);

				if (!released) {
					if (!released) {
						playRequested = true;
						tryStart();
					}
				}
				
				// the video is ready, so stop the countdown that would close the ad
				runCloseTask();
			}
		});

        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public final void onVideoSizeChanged(final MediaPlayer mp,
					final int width, final int height) {
				videoWidth = mediaPlayer.getVideoWidth();
		        videoHeight = mediaPlayer.getVideoHeight();
		        if (videoWidth > 0 && videoHeight > 0) {
			        // Only a mismatch resizes the surface, so equal sizes cause no extra
			        // surfaceChanged.
			        if ( (videoWidth != surfaceWidth) || (videoHeight != surfaceHeight) )
			        {
						surfaceView.getHolder().setFixedSize(videoWidth, videoHeight);
			        }
		        }
			}
		});

		quartileStep = 0;
		quartileRunnable = new Runnable() {
			@Override
			public final void run() {
				// The delay is computed before quartileStep is incremented, so it measures the
				// time to the next quartile boundary.
				final int nextInterval = computeQuartileDelay();

				// trigger the quartile event
				switch (quartileStep)
				{
					case 0:
						listener.onAdEvent(VideoAdView.this, TrackingEvent.Start);
						break;
					case 1:
						listener.onAdEvent(VideoAdView.this, TrackingEvent.FirstQuartile);
						break;
					case 2:
						listener.onAdEvent(VideoAdView.this, TrackingEvent.Midpoint);
						break;
					case 3:
						listener.onAdEvent(VideoAdView.this, TrackingEvent.ThirdQuartile);
						break;
					// From step 4 on, nothing reports and nothing is rescheduled.
					default:
						// all quartiles are covered, stop scheduling
						handler.removeCallbacks(quartileRunnable);
						return;
				}

				// schedule the next quartile trigger
				quartileStep++;
				handler.postDelayed(quartileRunnable, nextInterval);
			}
		};

		countdownRunnable = new Runnable() {
			@Override
			public final void run() {
				// With a timeout of 3, the first run sets it to 2, later runs set it to 1 and then
				// 0, and the run at 0 closes the ad about 3 seconds after construction.
				if (countdownSeconds == 0) {
					close();
				}
				else {
					countdownSeconds--;
					handler.postDelayed(countdownRunnable, 1000);
				}
			}
		};
		
		// the countdown length comes from the campaign
		if (adPlacement != null && adPlacement.getCampaign() != null) {
			countdownSeconds = adPlacement.getCampaign().getLoadTimeout();
		}
		
		// The first tick runs at once, inside the constructor.
		if (countdownSeconds > 0) {
			// close the ad if the video is not prepared before the countdown ends
			countdownRunnable.run();
		}

		if (isValid) {
			mediaPlayer.prepareAsync();
		}
		else {
			close();
		}
	}

	@Override
	protected final void close() {
		// The player is always released; the parent close runs only if the ad is not marked
		// completed.
		release();
		if (!completed) {
			super.close();
		}
	}

	@Override
	protected final void runCloseTask() {
		// Here the close task only stops the load countdown; onPrepared calls it once the video is
		// ready.
		handler.removeCallbacks(countdownRunnable);
	}
	
	@Override
	protected final void scheduleCloseTask() {
		super.scheduleCloseTask();
	}

	final int computeQuartileDelay() {
		final float currentPosition = mediaPlayer.getCurrentPosition();
		// With a 40000 ms video, step 1 and position 10000, the delay is 10000*1 - 10000 + 10000 =
		// 10000 ms, the time until the midpoint. The integer division rounds each quarter down.
		final int nextInterval = (int) (((videoDuration / 4) * quartileStep) - currentPosition + (videoDuration / 4));
		return nextInterval;
	}

	@Override
	protected void onWindowVisibilityChanged(final int visibility) {
		super.onWindowVisibilityChanged(visibility);
	}

	final void tryStart() {
		if (!released && playRequested && surfaceReady && surfaceView.isShown() && !isCompleted()
			&& (videoWidth == 0 || videoHeight == 0 || (videoWidth == surfaceWidth && videoHeight == surfaceHeight))) {
			mediaPlayer.start();
			playing = true;
			playRequested = false;
			// Subtracting a quarter makes the delay the time to the current step's boundary; at
			// step 0 from position 0 it is 0, so Start is reported at once.
			handler.postDelayed(quartileRunnable, computeQuartileDelay() - videoDuration / 4);
			// A resume restarts the close-delay chain instead of adding a second one.
			handler.removeCallbacks(closeTask);
			closeTask.run();
		}
	}

	final void release() {
		if (!released) {
			// Setting released first makes every later callback, pause, resume and tryStart do
			// nothing.
			released = true;
			playRequested = false;
			playing = false;
			mediaPlayer.release();
			handler.removeCallbacks(quartileRunnable);
			handler.removeCallbacks(countdownRunnable);
		}
	}

	@Override
	public final void dismiss() {
		// pause no longer releases the player, so it is released when the ad is dismissed.
		release();
		super.dismiss();
	}

	@Override
	public final void pause() {
		// Pausing keeps the player and sets playRequested, so resume can restart through tryStart.
		if (!released && playing) {
			playRequested = true;
			playing = false;
			mediaPlayer.pause();
			handler.removeCallbacks(quartileRunnable);
		}
	}

	@Override
	public final void resume() {
		// It starts only if every condition in tryStart holds, such as a pending play request and
		// a ready, visible surface.
		tryStart();
	}

	@Override
	public final boolean isVideoPlaying() {
		return true;
	}
}
