/*
 * Callback invoked on the cache worker thread after a content is saved.
 */
package com.meldelix.sdk.mobileads.database;

import com.meldelix.sdk.mobileads.model.Creative;

public interface CacheListener {
	void onAssetCached(Creative creative);
}
