/*
 * Enumerates login steps, each tied to a root view id, a content box id, an optional help box id
 * and an optional display name string. The two shorter constructors chain into the four-argument
 * one, filling in -1 for no help box and null for no name.
 */
package com.meldelix.words_intl.ui.login;

import com.meldelix.words_intl.R;

public enum LoginInteractable
{
    /**
     * Connect, PickUsername, Progress and both sync entries pass the same id for root and content,
     * so their root view is itself the content box.
     */
    Connect(R.id.id_user_login_interactable_connect, R.id.id_user_login_interactable_connect),
    Welcome(R.id.id_user_login_interactable_welcome, R.id.id_user_login_interactable_welcome_content, R.id.id_user_login_interactable_welcome_help, "device_login_gwf_email_display"),
    WelcomeBack(R.id.id_user_login_interactable_welcome_back, R.id.id_user_login_interactable_welcome_back_content, R.id.id_user_login_interactable_welcome_back_help, "device_login_gwf_password_display"),
    Help(R.id.id_user_login_interactable_help_web_view, R.id.id_user_login_interactable_help_web_view_content, R.id.id_user_login_interactable_help_web_view_help),
    Security(R.id.id_user_login_interactable_security, R.id.id_user_login_interactable_security_content, R.id.id_user_login_interactable_security_help),
    /**
     * PickUsername passes -1 explicitly so it can carry a display name while having no help box.
     */
    PickUsername(R.id.id_user_login_interactable_pick_username, R.id.id_user_login_interactable_pick_username, -1, "device_login_gwf_username_display"),
    Progress(R.id.id_user_login_interactable_progress, R.id.id_user_login_interactable_progress),
    GWFSyncEmail(R.id.id_user_login_interactable_gwf_sync_email, R.id.id_user_login_interactable_gwf_sync_email),
    GWFSyncPassword(R.id.id_user_login_interactable_gwf_sync_password, R.id.id_user_login_interactable_gwf_sync_password);
    
    // layout root view id
    private int viewId;
    // content box id
    private int contentViewId;
    // help box id
    private int helpViewId;
    /**
     * Null for every entry except Welcome, WelcomeBack and PickUsername.
     */
    private String displayName;
    
    LoginInteractable(int i, int contentId) {
        this(i, contentId, -1);
    }
    
    LoginInteractable(int i, int contentId, int helpId) {
        this(i, contentId, helpId, null);
    }
    
    LoginInteractable(int i, int contentId, int helpId, String name)
    {
        viewId = i;
        contentViewId = contentId;
        helpViewId = helpId;
        displayName = name;
    }
    
    public final int getViewId() {
        return viewId;
    }
    
    public final int getContentViewId() {
        return contentViewId;
    }
    
    /**
     * Returns -1 for Connect, PickUsername, Progress and both sync entries, which have no help
     * box.
     */
    public final int getHelpViewId() {
        return helpViewId;
    }

    public final String getDisplayName() {
        return displayName;
    }
}
