/*
 * Chat adapter that adds avatars and faded dates to the base chat rows. inflateItem builds a
 * WordsYourChatItemView for your messages and a framed, inflated layout for theirs. bindText then
 * fills each row's avatar from the data source, which it casts to ChatAvatarSource, and sets the
 * bubble state on your rows. Date rows are bound by the base class and then drawn half
 * transparent.
 */
package com.meldelix.words_intl.ui.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelix.wfframework.ui.chat.ChatAdapter;
import com.meldelix.wfframework.ui.chat.ChatMessageType;
import com.meldelix.words_intl.R;

import java.util.Date;

public final class WordsChatAdapter extends ChatAdapter
{
    public WordsChatAdapter(Context context)
    {
        super(context);
    }

    @Override
    protected final void bindText(View view, String text, ChatMessageType type, boolean isYourLastItem, int itemSide)
    {
        super.bindText(view, text, type, isYourLastItem, itemSide);

        // When the source reports an avatar disabled, the view's background is removed so only the
        // bitmap, possibly null, shows; the later cast to WordsYourChatItemView holds because
        // inflateItem creates that view for YourChat rows.
        if (type == ChatMessageType.YourChat)
        {
            ImageView avatar = (ImageView) view.findViewById(R.id.img_chat_avatar);
            if(!((ChatAvatarSource) super.getDataSource()).isYourAvatarEnabled())
            {
                avatar.setBackgroundDrawable(null);
            }
            avatar.setImageBitmap(((ChatAvatarSource) super.getDataSource()).getYourAvatar());

            ((WordsYourChatItemView) view).setBubbleState(isYourLastItem, itemSide);
        }
        else if (type == ChatMessageType.TheirChat)
        {
            ImageView avatar = (ImageView) view.findViewById(R.id.img_chat_avatar);
            if(!((ChatAvatarSource) super.getDataSource()).isTheirAvatarEnabled())
            {
                avatar.setBackgroundDrawable(null);
            }
            avatar.setImageBitmap(((ChatAvatarSource) super.getDataSource()).getTheirAvatar());
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected final void bindDate(View view, Date date)
    {
        super.bindDate(view, date);

        if (view != null)
        {
            TextView textView = (TextView) view.findViewById(R.id.chat_item_text);

            // Build.VERSION.SDK is a string, so it is parsed here; View.setAlpha exists only from
            // API 11, so older devices keep the text fully opaque.
            if (Integer.valueOf(Build.VERSION.SDK) >= 11)
                textView.setAlpha(0.5f);
        }
    }

    @Override
    protected final View inflateItem(ChatMessageType type, LayoutInflater inflater, ViewGroup parent)
    {
        View result = null;

        switch (type)
        {
            case YourChat:
                result = new WordsYourChatItemView(getContext());
                break;
            case TheirChat:
                result = inflater.inflate(R.layout.wffwk_chat_their_message, parent);

                ImageView imageView = (ImageView) result.findViewById(R.id.img_chat_avatar);
                // If the frame drawable cannot be allocated, the error is swallowed and the avatar
                // is left without a frame rather than crashing.
                try
                {
                    imageView.setBackgroundResource(R.drawable.frame_opponent_chat);
                }
                catch (OutOfMemoryError e)
                {

                }

                break;
            case DateTime:
                result = super.inflateItem(type, inflater, parent);
                break;
        }

        // Any type outside the three cases returns null.
        return result;
    }
}
