package com.meldelix.wfframework.model;

import android.graphics.Bitmap;

/**
 * The meta_data of a server's custom dialog: the cross-promotion id, the dialog's image, the
 * install url and the app url.
 */
public final class DialogMetaData {
    final String xpromoId;
    final String imageUrl;
    final String installUrl;
    final String appUrl;
    private Bitmap bitmap;

    public DialogMetaData(String xpromoId, String imageUrl, String installUrl, String appUrl) {
        this.xpromoId = xpromoId;
        this.imageUrl = imageUrl;
        this.installUrl = installUrl;
        this.appUrl = appUrl;
    }

    /** The dialog's image url, fetched by PromoCard.loadAction. */
    public String getIconUrl() {
        return this.imageUrl;
    }

    /** The image's file name: the last segment of its url, as PromoCard names its own icon. */
    public String getIconName() {
        if (this.imageUrl == null) {
            return null;
        }
        String[] segments = this.imageUrl.split("/");
        return segments.length > 0 ? segments[segments.length - 1] : this.imageUrl;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getXpromoId() {
        return this.xpromoId;
    }

    /** The store page that installs the promoted app. */
    public String getStoreUrl() {
        return this.installUrl;
    }

    public String getAppUrl() {
        return this.appUrl;
    }

    /**
     * The promoted app's package: the id parameter of its store url, as DefaultGameCenter$16 reads
     * the app id of a promotion. Null when the url has none.
     */
    public String getPackageName() {
        if (this.installUrl == null || this.installUrl.indexOf("id=") < 0) {
            return null;
        }
        String id = this.installUrl.substring(this.installUrl.indexOf("id=") + 3);
        int end = id.indexOf('&');
        return end >= 0 ? id.substring(0, end) : id;
    }
}
