package com.meldelix.words_intl.ui.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelix.words_intl.R;

/**
 * A chat row for the player's own message: the message bubble (chat_item_text) beside the player's
 * avatar (img_chat_avatar). WordsChatAdapter creates it for YourChat rows and binds both views.
 */
public final class WordsYourChatItemView extends RelativeLayout
{
    private final TextView messageText;

    public WordsYourChatItemView(Context context)
    {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.wwf_chat_your_message, this);
        messageText = (TextView) findViewById(R.id.chat_item_text);
    }

    /**
     * The adapter passes the row's pending flag as isYourLastItem: a message not yet confirmed by
     * the server is drawn dimmed until the row is bound again.
     */
    public final void setBubbleState(boolean isYourLastItem, int itemSide)
    {
        messageText.setAlpha(isYourLastItem ? 0.5f : 1.0f);
    }
}
