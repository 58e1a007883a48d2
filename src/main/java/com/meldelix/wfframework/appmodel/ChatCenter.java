/*
 * Contract for per-game chat: sending text for a game id, reading and deleting stored messages,
 * and registering callbacks under integer message keys. init takes a Context before use.
 */
package com.meldelix.wfframework.appmodel;

import android.content.Context;

import com.meldelix.wfframework.model.ChatMessage;

import java.util.List;

public abstract interface ChatCenter {
	public abstract void sendMessage(String paramString, long paramLong, Callback<ChatMessage> paramCallback);
	public abstract List<ChatMessage> getMessages(long paramLong);
	public abstract void deleteMessage(ChatMessage paramChatMessage);
	public abstract void init(Context paramContext);
	public abstract void registerListenerForIds(Callback<ChatMessage> paramCallback, List<Integer> paramList);
	public abstract void removeListener(Callback<ChatMessage> paramCallback);
}
