/*
 * Game-list adapter for the create-games screen that extends the framework GameListAdapter. It
 * draws a level badge onto each avatar, shows a "new" ribbon on the find-someone-new cell, and
 * gives each cell a first, middle or last panel background by position. When memory runs out
 * during avatar work it calls ServiceLocator.getNetworking().refresh(), retries once, and then
 * falls back to a less processed bitmap. The first and last backgrounds are cached per resource id
 * for the adapter's lifetime.
 */
package com.meldelix.words_intl.ui.gameslist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.utils.BitmapUtils;
import com.meldelix.wfframework.appmodel.NewFeatureManager;
import com.meldelix.wfframework.appmodel.RibbonSide;
import com.meldelix.wfframework.ui.gameslist.GameListAdapter;
import com.meldelix.wfframework.ui.gameslist.GameListCell;
import com.meldelix.words_intl.ComponentLocator;
import com.meldelix.words_intl.R;

import java.util.HashMap;
import java.util.Map;

public final class CreateGamesAdapter extends GameListAdapter {
    /**
     * Created lazily; holds at most the first and last panel drawables.
     */
    private Map<Integer, Drawable> backgroundCache = null;

    public CreateGamesAdapter(Context context) {
        super(context);
    }

    @Override
    protected final Bitmap processAvatar(Bitmap rawAvatar, long updatedAt) {
        Bitmap retVal;
        // On running out of memory, free memory and retry once.
        try {
            retVal = super.processAvatar(rawAvatar, updatedAt);
        } catch (OutOfMemoryError e) {
            ServiceLocator.getNetworking().refresh();
            try {
                retVal = super.processAvatar(rawAvatar, updatedAt);
            } catch (OutOfMemoryError e2) {
                // If the retry also fails, the unprocessed avatar is used as it is.
                retVal = rawAvatar;
            }
        }
        // updatedAt selects the badge; a null badge means no overlay.
        Bitmap levelBadge = ComponentLocator.getRegistry().loadAvatar(updatedAt);
        if (levelBadge != null) {
            Rect bounds = new Rect(0, 0, levelBadge.getWidth(), levelBadge.getHeight());
            // The badge box is shrunk to a quarter of the avatar's size and moved to its
            // bottom-right corner. For example, a 100x80 avatar gives a box from (75,60) to
            // (100,80); left and top are 0 before the offset, so the badge's own size only seeds
            // the Rect.
            bounds.right = retVal.getWidth() >> 2;
            bounds.bottom = retVal.getHeight() >> 2;
            bounds.offset(retVal.getWidth() - bounds.width(), retVal.getHeight() - bounds.height());
            try {
                retVal = BitmapUtils.drawOverlay(retVal, levelBadge, bounds);
            } catch (OutOfMemoryError e3) {
                ServiceLocator.getNetworking().refresh();
                try {
                    retVal = BitmapUtils.drawOverlay(retVal, levelBadge, bounds);
                } catch (OutOfMemoryError e4) {
                }
            }
            // Recycled after drawing, whether or not the overlay succeeded.
            levelBadge.recycle();
        }
        return retVal;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        GameListCell cell = getDataSource().getCell(position);
        View cellView = super.getView(position, view, parent);
        if (cell.equals(WordsCreateGamesView.findSomeoneNewItem)) {
            NewFeatureManager.getInstance().showRibbon("find_someone_new", cellView, RibbonSide.Left);
        } else if (cellView.findViewWithTag("new_ribbon") != null) {
            cellView.findViewWithTag("new_ribbon").setVisibility(View.GONE);
        }
        return cellView;
    }

    @Override
    protected final void applyCellBackground(int position, View cellView) {
        boolean single;
        boolean first;
        int resId;
        // A lone row is neither first nor last and gets the middle drawable. With 4 rows, position
        // 0 is first, 3 is last, and 1 and 2 are middle.
        if (getCount() == 1) {
            single = true;
        } else {
            single = false;
        }
        if (!single && position == 0) {
            first = true;
        } else {
            first = false;
        }
        boolean last;
        if (!single && position == getCount() - 1) {
            last = true;
        } else {
            last = false;
        }
        if (first) {
            resId = R.drawable.default_menupanel_first_states;
        } else if (last) {
            resId = R.drawable.default_menupanel_last_states;
        } else {
            resId = R.drawable.default_menupanel_middle_states;
        }
        if (this.backgroundCache == null) {
            this.backgroundCache = new HashMap<>(3);
        }
        Drawable background;
        // Only the first and last drawables are cached, so each is a single shared instance;
        // middle rows get a new Drawable on every call.
        if (first || last) {
            background = this.backgroundCache.get(resId);
            if (background == null) {
                background = getContext().getResources().getDrawable(resId);
                this.backgroundCache.put(resId, background);
            }
        } else {
            background = getContext().getResources().getDrawable(resId);
        }
        cellView.setBackgroundDrawable(background);
    }
}
