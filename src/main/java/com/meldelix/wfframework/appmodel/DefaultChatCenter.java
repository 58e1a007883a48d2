/*
 * Sends and stores chat messages for games in one of two modes, chosen by the cached_moves_chats
 * event-bus flag. With the flag off, each send goes straight to the data store and the server's
 * reply is saved to the config store. With it on, a message is saved locally and reported as
 * successful at once, then queued in pendingMessages. Only the head of that queue is sent, and
 * each reply or error calls flushPending to send the current head. pendingCallbacks maps local
 * primary keys to the callbacks awaiting the server's copy.
 */
package com.meldelix.wfframework.appmodel;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;

import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.model.ChatMessage;
import com.meldelix.wfframework.model.Game;
import com.meldelix.wfframework.request.ThreadMode;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public final class DefaultChatCenter extends BaseManager
  implements ChatCenter
{
  /**
   * A Handler built without a Looper binds to the thread that creates this object, so the
   * blank-message error posted by sendMessage runs there.
   */
  private Handler mainHandler = new Handler();
  /**
   * Locally saved messages awaiting the server; index 0 is the one in flight.
   */
  List<ChatMessage> pendingMessages = new LinkedList();
  SparseArray<Callback<ChatMessage>> pendingCallbacks = new SparseArray();

	@Override
	public final void init(Context paramContext)
	{
		super.init(paramContext);
		if(com.meldelix.toybox.ServiceLocator.getEventBus().isEnabled("cached_moves_chats"))
		{
			// Unsent messages are reloaded and the first is sent. No callbacks are registered yet,
			// so its reply only updates storage until registerListenerForIds adds one.
			ServiceLocator.getDownloadQueue().loadAll(this.pendingMessages);
			flushPending();
		}
	}

	/**
	 * Only messages whose code is 0 are handled. Their primary keys go to deleteChatMessages, and
	 * their game ids go to deleteGames, collected in a set so each id appears once.
	 */
	private static void markRead(List<ChatMessage> list)
	{
		List<Integer> list2 = new ArrayList();
		Set<Long> set = new HashSet();
		for(ChatMessage msg : list) {
			if(msg.getCode() == 0) {
				list2.add(msg.getPrimaryKey());
				set.add(msg.getGameId());
			}
		}
		ServiceLocator.getConfigStore().deleteChatMessages(list2);
		ServiceLocator.getConfigStore().deleteGames(set);
	}

	@Override
	public final void sendMessage(String paramString, long paramLong, final Callback<ChatMessage> paramCallback)
	{
		// A missing current user throws IllegalStateException and a missing game throws
		// IllegalArgumentException. Text that is blank after trimming is reported as
		// InvalidMessage through the callback instead of being thrown.
		if(!ServiceLocator.getMainModel().hasCurrentUser())
			throw new IllegalStateException("A current user is required");
		paramString = paramString.trim();
		if(paramString.length() == 0) {
			this.mainHandler.post(new Runnable() {
				@Override
				public final void run() {
					paramCallback.onError(ErrorCode.InvalidMessage, getContext().getString(StringIds.invalid_message));
				}
			});
		} else {
			if(ServiceLocator.getConfigStore().getGameById(paramLong) == null) {
				Log.w("WFDefaultChatCenter", "Attempted to send chat messages for game that does not exist.");
				throw new IllegalArgumentException ("Game does not exist");
			}
			long l = ServiceLocator.getMainModel().getCurrentUser().getId();
			if(com.meldelix.toybox.ServiceLocator.getEventBus().isEnabled("cached_moves_chats")) {
				// The local copy is built with id 0 and code 1; since markRead acts only on code
				// 0, getMessages leaves it in place.
				ChatMessage localChatMessage = new ChatMessage(0L, paramString, l, new Date(), 1, paramLong);
				ServiceLocator.getConfigStore().saveChatMessage(localChatMessage, true);
				// The caller sees success before the server is contacted; the server's copy
				// arrives later through the callback stored below.
				paramCallback.onSuccess(localChatMessage);
				// The emptiness check comes before the add, so only the first message of a burst
				// starts a send; the rest wait for flushPending.
				if(this.pendingMessages.isEmpty())
					sendToServer(paramString, paramLong, l, paramCallback);
				this.pendingMessages.add(localChatMessage);
				// Keyed by the saved local copy's primary key, which onSuccess copies onto the
				// server's message so this lookup finds it again.
				this.pendingCallbacks.put(localChatMessage.getPrimaryKey(), paramCallback);
			} else {
				sendToServer(paramString, paramLong, l, paramCallback);
			}
		}
	}

	@Override
	public final List<ChatMessage> getMessages(long paramLong)
	{
		List<ChatMessage> localList = null;
		Game game = ServiceLocator.getConfigStore().getGameById(paramLong);
		boolean bool = game == null;
		if(bool) {
			Log.w("WFDefaultChatCenter", "Attempted to load chat messages for game that does not exist.");
			localList = new ArrayList();
		} else {
			localList = ServiceLocator.getConfigStore().getChatMessages(game.getId());
			// Drops front entries, deleting each from the store, until 20 remain; e.g. 23 stored
			// messages lose the first three.
			while(localList.size() > 20) {
				ChatMessage localChatMessage = localList.remove(0);
				ServiceLocator.getConfigStore().deleteChatMessage(localChatMessage.getPrimaryKey());
			}
			markRead(localList);
		}
		return localList;
	}

	@Override
	public final void deleteMessage(ChatMessage message)
	{
		List<Integer> list = new ArrayList();
		list.add(message.getPrimaryKey());
		ServiceLocator.getConfigStore().deleteChatMessages(list);
	}

	@Override
	public final void registerListenerForIds(Callback<ChatMessage> callback, List<Integer> paramList)
	{
		Iterator localIterator = paramList.iterator();
		while (localIterator.hasNext())
		{
			int i = ((Integer)localIterator.next()).intValue();
			// Removing first keeps one callback per key before append adds the new one.
			if (this.pendingCallbacks.get(i) != null) {
				this.pendingCallbacks.remove(i);
			}
			this.pendingCallbacks.append(i, callback);
		}
	}

	@Override
	public final void removeListener(Callback<ChatMessage> callback)
	{
		int size = this.pendingCallbacks.size();
		// walk backwards so removals do not shift the entries still to be checked
		for (int i = size - 1; i >= 0; i--) {
			// Compared by identity, so every key mapped to this exact callback instance is
			// cleared.
			if (this.pendingCallbacks.valueAt(i) == callback) {
				this.pendingCallbacks.remove(this.pendingCallbacks.keyAt(i));
			}
		}
	}

	private void sendToServer(String paramString, final long paramLong1, long l, final Callback<ChatMessage> callback)
	{
		ServiceLocator.getDataStore().getChatMessages(getContext(), paramString, l, paramLong1, new AppModelCallback(getContext(), callback)
		{
			@Override
			public final void onSuccess(Object obj)
			{
				ChatMessage localChatMessage = (ChatMessage)obj;
				if (com.meldelix.toybox.ServiceLocator.getEventBus().isEnabled("cached_moves_chats"))
				{
					if (!DefaultChatCenter.this.pendingMessages.isEmpty())
					{
						// The reply is matched to the queue head by position, not content. The
						// head is removed, its stored row is updated with the server id and text,
						// and its local key is set on the server message.
						int i = ((ChatMessage)DefaultChatCenter.this.pendingMessages.remove(0)).getPrimaryKey();
						ServiceLocator.getDownloadQueue().updateMessage(i, localChatMessage.getId(), localChatMessage.getMessage());
						localChatMessage.setPrimaryKey(i);
					}
					Callback localCallback = (Callback)DefaultChatCenter.this.pendingCallbacks.get(localChatMessage.getPrimaryKey());
					if (localCallback != null)
					{
						localCallback.onSuccess(localChatMessage);
						DefaultChatCenter.this.pendingCallbacks.remove(localChatMessage.getPrimaryKey());
					}
					// Sends the next queued message, if any remain.
					DefaultChatCenter.this.flushPending();
					return;
				}
				if (this.callback != null) {
					this.callback.onSuccess(localChatMessage);
				}
			}

			@Override
			public final void onData(Object obj)
			{
				ChatMessage localChatMessage = (ChatMessage)obj;
				// A reply carrying game id 1 is given the id of the game this send was made for.
				if (localChatMessage.getGameId() == 1L) {
					localChatMessage.setGameId(paramLong1);
				}
				// With the flag on, the message was stored in sendMessage and is updated in
				// onSuccess, so the reply is saved here only when the flag is off.
				if (!com.meldelix.toybox.ServiceLocator.getEventBus().isEnabled("cached_moves_chats")) {
					ServiceLocator.getConfigStore().saveChatMessage(localChatMessage, true);
				}
			}

			@Override
			public final void onError(int paramAnonInt, com.meldelix.wfframework.request.ErrorCode paramAnonErrorCode, String paramAnonString)
			{
				if (com.meldelix.toybox.ServiceLocator.getEventBus().isEnabled("cached_moves_chats")) {
					// The failed head stays queued, so flushPending sends the same message again.
					DefaultChatCenter.this.flushPending();
				} else if (!reportFailure(paramAnonErrorCode, com.meldelix.wfframework.request.ErrorCode.InvalidMessage, ErrorCode.InvalidMessage, StringIds.invalid_message)) {
					super.onError(paramAnonInt, paramAnonErrorCode, paramAnonString);
				}
			}
		}, ThreadMode.BackgroundThreadCallbackToUI);
	}

	final void flushPending()
	{
		if (!this.pendingMessages.isEmpty())
		{
			// Peeks without removing; the head leaves the queue only when its reply succeeds. The
			// callback passed on is null if none is registered for its key.
			ChatMessage localChatMessage = (ChatMessage)this.pendingMessages.get(0);
			sendToServer(localChatMessage.getMessage(), localChatMessage.getGameId(),
					localChatMessage.getUserId(), (Callback)this.pendingCallbacks
					.get(localChatMessage.getPrimaryKey()));
		}
	}
}
