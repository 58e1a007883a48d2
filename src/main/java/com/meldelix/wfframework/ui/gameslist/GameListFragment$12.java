/*
 * Downloads an image on a background thread from the URL in the fragment's queryHandle.label and
 * stores the decoded drawable in queryHandle.icon, then rebuilds the list cells when the task
 * finishes. The stream is closed in a finally block. Malformed URLs and I/O failures are
 * swallowed, leaving the icon unchanged.
 */
package com.meldelix.wfframework.ui.gameslist;

import android.graphics.drawable.Drawable;

import com.meldelix.wfframework.appmodel.BackgroundTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

final class GameListFragment$12 extends BackgroundTask {
    final GameListFragment fragment;

    GameListFragment$12(GameListFragment fragment) {
        this.fragment = fragment;
    }

    @Override // com.meldelix.wfframework.appmodel.BackgroundTask
    protected final void onResult(Object result) {
        this.fragment.getListView().rebuildCells(false);
    }

    @Override // com.meldelix.wfframework.appmodel.BackgroundTask
    protected final Object doInBackground() {
        return loadDrawable();
    }

    // Stores the downloaded image on the query handle; the task result itself is always null.
    private Drawable loadDrawable() {
        // Without a query handle nothing is fetched, but onResult still rebuilds the cells.
        if (this.fragment.queryHandle != null) {
            try {
                InputStream content = (InputStream) new URL(this.fragment.queryHandle.label).getContent();
                try {
                    // The label serves both as the URL and as the source name given to
                    // createFromStream.
                    this.fragment.queryHandle.icon = Drawable.createFromStream(content, this.fragment.queryHandle.label);
                } finally {
                    if (content != null) {
                        content.close();
                    }
                }
            } catch (MalformedURLException e) {
            } catch (IOException e2) {
            }
        }
        return null;
    }
}
