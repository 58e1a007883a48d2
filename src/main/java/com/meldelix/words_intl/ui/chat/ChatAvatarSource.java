/*
 * Chat message source that also supplies each side's avatar bitmap and whether that side's avatar
 * is enabled.
 */
package com.meldelix.words_intl.ui.chat;

import android.graphics.Bitmap;

import com.meldelix.wfframework.ui.chat.ChatMessageSource;

public interface ChatAvatarSource extends ChatMessageSource
{
    public Bitmap getYourAvatar();
    public Bitmap getTheirAvatar();
    public boolean isYourAvatarEnabled();
    public boolean isTheirAvatarEnabled();
}
