/*
 * Ad configuration for the Meldelix network that carries only an app id and is Parcelable, so it
 * can be written to a Parcel and rebuilt from one.
 */
package com.meldelix.toybox.ads.meldelix;

import android.os.Parcel;
import android.os.Parcelable;

import com.meldelix.toybox.ads.AdConfig;
import com.meldelix.toybox.ads.AdNetwork;

public class MeldelixAdConfig extends AdConfig {
	private final String appId;
	
	public MeldelixAdConfig(final String appId) {
		this.appId = appId;
	}
	
	@Override
	public final AdNetwork getNetwork() {
		return AdNetwork.Meldelix;
	}
	
	public final String getAppId() {
		return appId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The parcel holds a single string, appId; createFromParcel reads that same string back, so
	 * the two methods must change together.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(appId);
	}
	
	public static final Parcelable.Creator<MeldelixAdConfig> CREATOR = new Parcelable.Creator<MeldelixAdConfig>() {
		@Override
		public final MeldelixAdConfig createFromParcel(final Parcel source) {
			return new MeldelixAdConfig(source.readString());
		}

		@Override
		public final MeldelixAdConfig[] newArray(final int size) {
			return new MeldelixAdConfig[size];
		}
	};
}
