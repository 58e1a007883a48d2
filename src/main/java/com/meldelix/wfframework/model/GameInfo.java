/*
 * Holds the description of one game in final fields: store and link URLs, icon, thumbnail and
 * banner image URLs, share and footer text, URL schemes and a move count. The constructor sets
 * every field once, and getters expose them. The full name has no getter; only getFirstWord reads
 * it.
 */
package com.meldelix.wfframework.model;

import java.util.Arrays;

public final class GameInfo {
	
	private final String appId;
	private final String fullName;
	private final int numMoves;
	private final String storeUrl;
	private final String name;
	private final String[] urlSchemes;
	private final String iconUrl;
	private final String linkUrl;
	private final String description;
	private final String thumbnailUrl;
	private final String shareText;
	private final String bannerUrl;

	private final String footerText;

	/**
	 * The name argument is stored as fullName and nickName is stored as name. getName therefore
	 * returns the nickname, while the full name only feeds getFirstWord.
	 */
	public GameInfo(
			String appId, 
			String name, 
			int numMoves,
			String storeUrl, 
			String nickName,
			String[] urlSchemes,
			String iconUrl,
			String linkUrl, 
			String description,
			String thumbnailUrl,
			String shareText, 
			String bannerUrl,

			String footerText) {
		super();
		this.appId = appId;
		this.fullName = name;
		this.numMoves = numMoves;
		this.storeUrl = storeUrl;
		this.name = nickName;
		this.urlSchemes = urlSchemes;
		this.iconUrl = iconUrl;
		this.linkUrl = linkUrl;
		this.description = description;
		this.thumbnailUrl = thumbnailUrl;
		this.shareText = shareText;
		this.bannerUrl = bannerUrl;

		this.footerText = footerText;
	}
	
	
	public final String getAppId() {
		return appId;
	}

	public final int getNumMoves() {
		return numMoves;
	}

	public final String getName() {
		return name;
	}

	/**
	 * Returns the array held by this object, not a copy.
	 */
	public final String[] getUrlSchemes() {
		return urlSchemes;
	}

	public final String getIconUrl() {
		return iconUrl;
	}

	public final String getLinkUrl() {
		return linkUrl;
	}

	public final String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public final String getDescription() {
		return description;
	}

	public final String getShareText() {
		return shareText;
	}

	public final String getBannerUrl() {
		return bannerUrl;
	}

	public final String getFooterText() {
		return footerText;
	}

	
	@Override
	public final String toString() {
		// A null scheme array prints as an empty string rather than "null".
		String urlSchemes = this.urlSchemes == null ? "" : Arrays.toString(this.urlSchemes);
		return String.format("<%s: app_id=%s, name=%s, numMoves=%d, urlSchemes=%s>",
				this.getClass().getName(), 
				this.appId, 
				this.name, 
				this.numMoves, 
				urlSchemes);
	}


	/**
	 * Splits the full name on single whitespace characters and keeps the first piece. "Word Battle
	 * Pro" gives "Word", while a null name, an empty name or a name starting with a space gives
	 * "".
	 */
	public final String getFirstWord() {
		String shortGameName = "";
		if(this.fullName != null) {
			String [] nameSplit = this.fullName.split("\\s");
			if(nameSplit.length > 0) {
				shortGameName = nameSplit[0];
			}
		}
		return shortGameName;
	}	
	
}
