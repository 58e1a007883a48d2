package com.meldelix.wfframework;

/**
 * The trailing comma after the last constant is legal Java.
 */
public enum SmsInviteImages implements ResourceKey {
    SMSInviteBackgroundFrame,
    SMSInviteBackgroundFrameTablet,
    SMSInviteIconImage,
    SMSInviteCloseButton,
}
