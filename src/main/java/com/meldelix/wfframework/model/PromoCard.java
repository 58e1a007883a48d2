/*
 * Represents one promotional card, with title, texts, type, priority, up to three PromoActions,
 * dialog metadata and an icon. The constructor derives the icon name from the icon string and
 * attaches a bitmap the tracker already holds. loadIcon and loadAction submit downloads through
 * the player model. Their callbacks read the bitmap back from the tracker by name and hand it to
 * the listener stored on the card.
 */
package com.meldelix.wfframework.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.wfframework.AppImages;
import com.meldelix.wfframework.ResourceValues;
import com.meldelix.wfframework.WFApplication;
import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.DownloadResult;
import com.meldelix.wfframework.appmodel.ErrorCode;

import java.util.ArrayList;

public final class PromoCard {
    private String key;
    private String title;
    private PromoType type;
    /**
     * Read by position only; each positional getter returns null when the list is null or too
     * short.
     */
    private ArrayList<PromoAction> actions;     // 1st, 2nd or 3rd action
    private String description;
    private String subtitle;
    private String iconUrl;
    private String iconName;
    private int priority;
    private DialogMetaData action;
    Bitmap icon;
    /**
     * Shared by loadIcon and loadAction, and replaced on each call, so a pending download reports
     * to whichever listener was set last.
     */
    BitmapListener listener;

    /**
     * iconUrl must be non-null, because indexOf is called on it directly. The type string passes
     * through PromoType.fromValue.
     */
    public PromoCard(String key, String title, String type, ArrayList<PromoAction> actions, String description, String subtitle, String iconUrl, int priority, DialogMetaData action) {
        super();
        this.key = key;
        this.title = title;
        this.type = PromoType.fromValue(type);
        this.actions = actions;
        this.description = description;
        this.subtitle = subtitle;

        // If URL is a web link, parse the key part for icon identifier
        if (iconUrl.indexOf("http:") >= 0 || iconUrl.indexOf("https:") >= 0) {
            String[] segments = iconUrl.split("/");
            if (segments.length > 0) {
                String lastSegment = segments[segments.length - 1];
                this.iconUrl = iconUrl;
                setIconName(lastSegment);
            } else {
                setIconName(iconUrl);
            }
        } else {
            // A plain name leaves iconUrl null, so loadIcon later builds the download URL from the
            // ServerUrl setting.
            setIconName(iconUrl);
        }
        this.priority = priority;
        this.action = action;
    }

    /**
     * Only a changed or null name triggers a tracker lookup. A miss keeps any existing icon rather
     * than clearing it.
     */
    private void setIconName(String name) {
        if (name == null || !name.equals(this.iconName)) {
            this.iconName = name;
            Bitmap cached = ServiceLocator.getTracker().loadBitmap(this.iconName);
            if (cached != null) {
                this.icon = cached;
            }
        }
    }

    public final String getIconName() {
        return this.iconName;
    }

    public final String getKey() {
        return this.key;
    }

    public final String getTitle() {
        return this.title;
    }

    public final PromoType getType() {
        return this.type;
    }

    public final DialogMetaData getAction() {
        return action;
    }

    public final PromoAction getThirdAction() {
        return (this.actions != null && this.actions.size() > 2) ? this.actions.get(2) : null;
    }

    public final PromoAction getSecondAction() {
        return (this.actions != null && this.actions.size() > 1) ? this.actions.get(1) : null;
    }

    public final PromoAction getFirstAction() {
        return (this.actions != null && this.actions.size() > 0) ? this.actions.get(0) : null;
    }

    public final String getDescription() {
        return this.description;
    }

    public final String getSubtitle() {
        return this.subtitle;
    }

    public final Bitmap getIcon() {
        return this.icon;
    }

    /**
     * Returns true only when a download was submitted, which needs no loaded icon and a known
     * name. Otherwise the listener is neither stored nor called.
     */
    public final boolean loadIcon(BitmapListener listener) {
        boolean action = false;
        if (this.icon == null && this.iconName != null) {
            action = true;
            // First check if there is path in the key itself
            String url =  (this.iconUrl != null) ? this.iconUrl :
                    ServiceLocator.getReporter()
                            .getString("ServerUrl", "http://localhost")
                            .concat("/")
                            .concat("images/icons")
                            .concat("/")
                            .concat(this.iconName)
                            .concat(".png");
            this.listener = listener;
            com.meldelix.wfframework.ServiceLocator.getPlayerModel().submit("0", url, this.iconName, iconListener);
        }
        return action;
    }

    /**
     * Needs dialog metadata with both an icon URL and an icon name, and returns true only when the
     * download was submitted.
     */
    public final boolean loadAction(BitmapListener listener) {
        boolean action = false;
        if (this.action != null &&
                this.action.getIconUrl() != null && this.action.getIconName() != null) {
            action = true;
            this.listener = listener;
            com.meldelix.wfframework.ServiceLocator.getPlayerModel().submit("0", this.action.getIconUrl(), this.action.getIconName(), actionListener);
        }
        return action;
    }

    private Callback<DownloadResult> iconListener = new Callback<DownloadResult>() {
        @Override
        public void onSuccess(DownloadResult response) {
            // Re-reads the bitmap from the tracker by icon name, using the same lookup as
            // setIconName. The result is stored on the card even when no listener is set.
            icon = ServiceLocator.getTracker().loadBitmap(getIconName());
            if (listener != null) {
                listener.onBitmapLoaded(getIcon());
            }
        }

        @Override
        public void onError(ErrorCode errorCode, String errorMessage) {
            if (listener != null) {
                // The fallback is decoded from the NotificationIcon resource, with 0 as the
                // default id. It is assigned only when a listener exists.
                int appImage = ResourceValues.getInstance().getValueOrDefault(AppImages.NotificationIcon, 0);
                Bitmap bm = BitmapFactory.decodeResource(WFApplication.getInstance().getResources(), appImage);
                icon = bm;
                listener.onBitmapLoaded(getIcon());
            }
        }
    };

    private Callback<DownloadResult> actionListener = new Callback<DownloadResult>() {
        @Override
        public void onSuccess(DownloadResult response) {
            // The action icon goes to the listener but is never stored on the card, so getIcon
            // does not return it.
            Bitmap actionIcon = ServiceLocator.getTracker().loadBitmap(action.getIconName());
            if (listener != null) {
                listener.onBitmapLoaded(actionIcon);
            }
        }

        @Override
        public void onError(ErrorCode errorCode, String errorMessage) {
            // Failures are ignored
        }
    };

}
