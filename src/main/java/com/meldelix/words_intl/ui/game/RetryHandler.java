package com.meldelix.words_intl.ui.game;

import android.os.Handler;

/**
 * Retries reloadSurface after OutOfMemoryError with delays of 100, 200, 300, 400 and 500 ms,
 * then stops and resets the counter.
 */
final class RetryHandler
extends Handler {
	final WordsGameFragment fragment;
	Runnable retryRunnable;
	int retryCount;

	RetryHandler(WordsGameFragment gamefragment) {
		fragment = gamefragment;
		retryRunnable = new Runnable() {

			@Override
			public final void run() {
				try {
					fragment.gameView.reloadSurface();
				} catch (OutOfMemoryError outofmemoryerror) {
					if (retryCount < 5){
						retryCount++;
						postDelayed(retryRunnable, retryCount * 100);
					} else {
						stopRetrying();
					}
				}
			}
		};
		retryCount = 0;
	}

	// Cancels a pending attempt and resets the counter.
	void stopRetrying() {
		removeCallbacks(retryRunnable);
		retryCount = 0;
	}

	// Posts the next attempt with a delay of 100 ms per failed attempt so far.
	void scheduleRetry() {
		postDelayed(retryRunnable, retryCount * 100);
	}
}
