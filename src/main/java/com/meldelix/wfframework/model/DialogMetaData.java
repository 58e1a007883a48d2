package com.meldelix.wfframework.model;

/**
 * The meta_data of a server's custom dialog: the cross-promotion id, the dialog's image, the
 * install url and the app url.
 */
public final class DialogMetaData {
    final String xpromoId;
    final String imageUrl;
    final String installUrl;
    final String appUrl;

    public DialogMetaData(String xpromoId, String imageUrl, String installUrl, String appUrl) {
        this.xpromoId = xpromoId;
        this.imageUrl = imageUrl;
        this.installUrl = installUrl;
        this.appUrl = appUrl;
    }
}
