package com.meldelix.api;

/**
 * The user's push notification permissions read by PushNotification.getPermissionList.
 */
public class PushNotificationPermissions {
    public boolean mGlobalPermissionEnabled;
    public boolean mTransactionalPermissionEnabled;
    public boolean mMarketingPermissionEnabled;
}
