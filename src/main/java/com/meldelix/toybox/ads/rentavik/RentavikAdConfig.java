/*
 * Parcelable holder of Rentavik request settings. The two ids are fixed in the constructor, while
 * placement, the two parameter strings and session life can be changed later. writeToParcel and
 * CREATOR must handle the fields in the same order: publisher id, zone id, placement, cr params,
 * targeting params, then session life. A Parcel is read by position, so adding a field means
 * changing both in step.
 */
package com.meldelix.toybox.ads.rentavik;

import android.os.Parcel;
import android.os.Parcelable;

import com.meldelix.toybox.ads.AdConfig;
import com.meldelix.toybox.ads.AdNetwork;

/**
 * Rentavik ids plus optional request parameters. The placement decides whether RentavikAdView
 * behaves as a banner or an interstitial.
 */
public class RentavikAdConfig extends AdConfig {
    
    public static final Parcelable.Creator<RentavikAdConfig> CREATOR = new Parcelable.Creator<RentavikAdConfig>() {
        @Override
        public final RentavikAdConfig createFromParcel(final Parcel source) {
            // The two constructor reads must come first, publisher then zone, to match
            // writeToParcel.
            final RentavikAdConfig config = new RentavikAdConfig(source.readString(), source.readString());
            config.setPlacement(source.readString());
            config.setCrParams(source.readString());
            config.setPubTargetingParams(source.readString());
            config.setSessionLife(source.readInt());
            return config;
        }

        @Override
        public final RentavikAdConfig[] newArray(final int size) {
            return new RentavikAdConfig[size];
        }
    };
    private final String publisherId;
    private final String zoneId;
    /**
     * These are null until set. load skips a null targeting or cr string, but RentavikAdView calls
     * getPlacement().equals, so a placement must be set before a view is built.
     */
    private String placement,crParams,pubTargetingParams;
    /**
     * Zero until set; only the banner path in RentavikAdView passes it to the SDK view.
     */
    private int sessionLife;

    public RentavikAdConfig(final String publisherId, final String zoneId) {
        this.publisherId = publisherId;
        this.zoneId = zoneId;
    }
    
    @Override
    public final AdNetwork getNetwork() {
        // This value is fixed, so AdFactory always takes the Rentavik branch and casts the config
        // back to this class.
        return AdNetwork.Rentavik;
    }

    public final String getPublisherId() {
        return publisherId;
    }

    public final String getZoneId() {
        return zoneId;
    }
    
    public final String getCrParams() {
        return crParams;
    }

    public final String getPlacement() {
        return placement;
    }

    public final String getPubTargetingParams() {
        return pubTargetingParams;
    }

    public final int getSessionLife() {
        return sessionLife;
    }

    public final void setPlacement(final String placement) {
        this.placement = placement;
    }

    public final void setCrParams(final String crParams) {
        this.crParams = crParams;
    }

    public final void setPubTargetingParams(final String pubTargetingParams) {
        this.pubTargetingParams = pubTargetingParams;
    }
    
    public final void setSessionLife(final int sessionLife) {
        this.sessionLife = sessionLife;
    }
    
    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags to report.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(this.publisherId);
        dest.writeString(this.zoneId);
        dest.writeString(this.placement);
        dest.writeString(this.crParams);
        dest.writeString(this.pubTargetingParams);
        dest.writeInt(this.sessionLife);
    }

}
