package com.meldelix.wfframework;

/**
 * type-safe Enum based access to keys for chat specific images.
 * 
 */
public enum ChatImages implements ResourceKey {
	/**
	 * Renaming a constant changes the string that name() and valueOf use.
	 */
	ChatBubblePlayer1,
	ChatBubblePlayer2,
	ChatBubbleBadgeLeft,
	ChatBubbleBadgeRight,
	ChatSendButton,
	ChatSendButtonIcon,
	ChatHeader,
	ChatListBackground,
	ChatInputField
}
