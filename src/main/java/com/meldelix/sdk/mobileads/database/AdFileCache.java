/*
 * Fetches creative content into cache files on a dedicated worker thread and resolves creatives to
 * a local file URL or their remote payload. queueSave and prefetch post messages to a
 * CacheWorkerHandler on that thread: code 2 deletes files, code 3 sets the listener, and code 1
 * caches one content. The static lookups need init to have set fileAccess, which the handler also
 * uses for storage.
 */
package com.meldelix.sdk.mobileads.database;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.meldelix.core.localstorage.fileaccess.FileType;
import com.meldelix.core.localstorage.fileaccess.FileAccessManager;

import com.meldelix.sdk.mobileads.model.Creative;
import com.meldelix.sdk.mobileads.model.Creative2;
import com.meldelix.sdk.mobileads.model.AdType2;
import com.meldelix.sdk.mobileads.model.PayloadType;
import com.meldelix.sdk.mobileads.model.Placement;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class AdFileCache {

	private static final String TAG = AdFileCache.class.getSimpleName();

	/*
	 * static constants and methods
	 */

	private static final AdFileCache INSTANCE = new AdFileCache();
	public static final FileType CACHE_LOCATION = FileType.EXTERNAL_CACHE;

	public static AdFileCache getInstance() {
		return INSTANCE;
	}

	/*
	 * instance members
	 */
	private final HandlerThread workerThread;
	private final Handler handler;

	/**
	 * Set once by init and shared with CacheWorkerHandler. The static helpers dereference it for
	 * any non-null creative, so init must run before them.
	 */
	static FileAccessManager fileAccess;

	public static void init(Context context) {
		if(fileAccess == null) {
			fileAccess = FileAccessManager.INSTANCE;

			fileAccess.init(context);
		}
	}

	/*
	 * Constructor
	 */
	public AdFileCache() {
		workerThread = new HandlerThread("AdsCachingWorkerThread", 1);

		// Started before getLooper below, which needs a running thread to supply its looper.
		workerThread.start();

		handler = new CacheWorkerHandler(workerThread.getLooper());
	}

	// message 2: delete the cached files of these campaigns
	public final void queueSave(List<Placement> deleteList) {
		if(deleteList != null && deleteList.size() != 0) {
			handler.sendMessage(handler.obtainMessage(2, deleteList));
		}
	}

	// message 1: cache one content, message 3: set the listener
	public final void prefetch(List<Creative2> creatives, CacheListener cacheListener) {
		// Drops every pending or delayed cache request, including retries, so only the creatives
		// passed now are fetched.
		handler.removeMessages(1);

		// Sent before the cache messages, and the worker handles messages in order, so the new
		// listener is in place when the first content finishes. A null listener clears the current
		// one.
		handler.sendMessage(handler.obtainMessage(3, cacheListener));
		
		if(creatives != null && creatives.size() > 0) {

			if(creatives.size() > 1) {
				Collections.sort(creatives, Creative2.offlineFirstComparator);
			}

			for(Creative2 creative : creatives) {
				if(creative != null && creative.hasContents()) {
					// Third-party creatives and those not servable offline are skipped. Each
					// remaining content is posted as its own message.
					if(AdType2.ThirdParty != creative.getType() && creative.isOfflineServeable()) {
						List<Creative> contents = creative.getContents();

						for(Creative content : contents) {
							handler.sendMessage(handler.obtainMessage(1, content));
						}
					}
				}
			}
		}
	}

	public static String readCachedText(Creative creative) {
		String result = null;

		if(isCacheable(creative)) {
			String path = creative.getLocalContentPath();

			// Keeps only the file name under the cache folder, e.g. a local path x/y/ab12 reads
			// /mobileads/cache/ab12. A path without a slash is used whole, since lastIndexOf
			// returns -1 and -1 plus 1 is 0.
			String fileName = "/mobileads/cache/" + path.substring(path.lastIndexOf("/")+1);

			result = fileAccess.readFileText(fileName, CACHE_LOCATION);
		}

		return result;
	}

	public static String getPlayableUrl(Creative creative) {
		return resolveUrl(creative, false);
	}

	public static String resolveUrl(Creative creative, boolean disableCaching) {
		String resolvedUrl = null;

		if(creative != null) {
			// When caching is disabled or the file is absent, an HTML creative yields null,
			// because its payload is the content itself, which the worker writes straight to a
			// file. Other types return the remote payload.
			if(disableCaching || !isCached(creative)) {
				if(PayloadType.HTML != creative.getPayloadType()) {
					resolvedUrl = creative.getPayload();
				}
			} else {
				resolvedUrl = "file://" + creative.getLocalContentPath();
			}
		}

		return resolvedUrl;
	}

	public static boolean isCached(Creative creative) {
		boolean result = false;

		// True only if external storage is connected, the creative reports a local copy, and that
		// file still exists.
		if(isCacheable(creative)) {
			File f = new File(creative.getLocalContentPath());
			result = f.exists();
		}

		return result;
	}

	/*
	 * private methods
	 */

	private static boolean isCacheable(Creative creative) {
		boolean isCacheable = false;

		if(creative != null) {
			isCacheable = fileAccess.isExternalStorageConnected() && creative.isCachedLocally();
		}

		return isCacheable;
	}
}
