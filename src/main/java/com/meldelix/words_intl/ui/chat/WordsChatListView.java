/*
 * List view that reports height changes to a ChatFooterListener, so the chat view can mark its
 * input footer selected when the list shrinks.
 */
package com.meldelix.words_intl.ui.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class WordsChatListView extends ListView {
    private ChatFooterListener sizeChangedListener;

    public WordsChatListView(Context context) {
        super(context);
    }

    public WordsChatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WordsChatListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void setSizeChangedListener(ChatFooterListener sizeChangedListener) {
        this.sizeChangedListener = sizeChangedListener;
    }

    /**
     * Only a strict shrink selects; growth, an equal height and the first layout from 0 all
     * deselect. For example, 800 to 500 selects and 500 to 800 deselects.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (sizeChangedListener != null) {
            if (oldh > h) {
                sizeChangedListener.onFooterSelected();
            } else {
                sizeChangedListener.onFooterDeselected();
            }
        }
    }
}
