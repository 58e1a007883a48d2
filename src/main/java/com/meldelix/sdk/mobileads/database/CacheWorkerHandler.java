/*
 * Runs on the caching worker thread and handles three message codes posted by AdFileCache: 3 swaps
 * the shared listener, 2 deletes the cached files of given placements, and 1 writes one content to
 * a uniquely named cache file. All messages run in order on one looper, so the static listener is
 * read and written only on that thread. A failed save or missing storage is retried after two
 * minutes, while bad URLs and I/O errors drop the content.
 */
package com.meldelix.sdk.mobileads.database;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.meldelix.core.net.ServiceHost;
import com.meldelix.sdk.mobileads.model.Creative;
import com.meldelix.sdk.mobileads.model.Creative2;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.model.PayloadType;
import com.meldelix.sdk.mobileads.model.Placement;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.UUID;

final class CacheWorkerHandler extends Handler{

	/*
	 * static methods
	 */

	private static void deleteCachedFiles(Message deleteAds) {
		// Walks placement, line item, creative and content, deleting the file at each non-empty
		// local path. The result of delete is ignored, so a file that is already gone is passed
		// over silently.
		if (deleteAds.obj != null && deleteAds.obj instanceof List<?>) {
			List<Placement> campaignsToDelete = (List<Placement>)deleteAds.obj;
			if(campaignsToDelete != null && campaignsToDelete.size() != 0) {
				for(Placement c : campaignsToDelete) {
					List<LineItem> lineItems = c.getLineItems();
					if(lineItems != null && lineItems.size() != 0) {
						for(LineItem lineItem: lineItems) {
							List<Creative2> creatives = lineItem.getCreatives();
							if(creatives != null && creatives.size() != 0) {
								for(Creative2 creative : creatives) {
									List<Creative> contents = creative.getContents();
									if(contents != null && contents.size() != 0) {
										for(Creative content : contents) {
											String path = content.getLocalContentPath();
											if(path != null && path.length() != 0) {
												File file = new File(path);
												file.delete();
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Set only by message 3, so it stays null until the first prefetch.
	 */
	private static CacheListener listener = null;

	/*
	 * Constructor
	 */

	public CacheWorkerHandler(Looper looper) {
		super(looper);
	}

	/*
	 * Message handler implementation
	 */

	@Override
	public final void handleMessage(Message msg) {
		switch(msg.what) {
		case 3: // set the listener
			if(msg.obj != null && msg.obj instanceof CacheListener) {
				listener = (CacheListener) msg.obj;
			} else {
				listener = null;
			}
			break;
		case 2: // delete cached files
			deleteCachedFiles(msg);
			
			break;
		case 1: // cache one content
			//prereq objects
			if (msg.obj != null && msg.obj instanceof Creative) {
				// Without external storage the request is reposted for later rather than dropped.
				if(!AdFileCache.fileAccess.isExternalStorageConnected()) {
					retryLater(msg);
				} else {
					Creative creative = (Creative) msg.obj;
	
					// if not already cached
					if (creative != null && !creative.isCachedLocally()) {
						String path = creative.getPayload();
	
						// if we have a remote url
						if(path != null && path.length() != 0) {
							InputStream is = null;
							
							// HTML payloads are the content itself and are written from the
							// string's bytes in the platform charset. Other payloads are addresses
							// passed through ServiceHost.resolve and streamed.
							try {
								// make an input stream
								if(PayloadType.HTML == creative.getPayloadType()) {
									is = new ByteArrayInputStream(path.getBytes());
								} else {
									URL url = new URL(ServiceHost.resolve(path));
									try {
										is = url.openStream();
									} catch(NullPointerException ex) {
										// Leaves the switch at once and queues no retry. The
										// finally block still runs.
										break;
									} 
								}
	
								// save it to a file and mark our path if successful
								String fileName = "/mobileads/cache/" + UUID.randomUUID();
								
								// A random UUID name keeps files from colliding. On success the
								// absolute path is stored on the creative before the listener
								// runs, so the listener can persist it.
								if (AdFileCache.fileAccess.saveToFile(fileName, is, AdFileCache.CACHE_LOCATION)) {
									path = AdFileCache.fileAccess.getFileObject(fileName, AdFileCache.CACHE_LOCATION).getAbsolutePath();
									creative.setLocalContentPath(path);
	
									if(listener != null) {
										listener.onAssetCached(creative);
									}
								} else {
									// A failed save is retried in two minutes with the same
									// content.
									retryLater(msg);
								}
							} catch (MalformedURLException mue) {
								// not much we can do about a bad url, so just fail.
							} catch (IOException ioe) {
								// give up on this content
							} finally {
								// Closes the stream on every path, including retries and the early
								// break. A failure to close is ignored.
								if(is != null)
									try {
										is.close();
									} catch (IOException e) {
									}
							}
						}
					}
				}
			}
	
			break;
		default:
			super.handleMessage(msg);
			break;
		}
	}

	/**
	 * Posts a fresh copy because the looper recycles the original message once handleMessage
	 * returns. The next prefetch removes these delayed copies along with other pending code 1
	 * messages.
	 */
	private void retryLater(Message msg) {
		if(msg != null) {
			 // 2 min * 60sec/min * 1000 millis/sec = 120,000 millis
			 sendMessageDelayed(obtainMessage(msg.what, msg.obj), 120000L);
		}
	}
}
