package com.meldelix.wfframework;

/**
 * type-safe Enum based access to keys for app images.
 * 
 */
public enum AppImages implements ResourceKey {
	AppIcon,
	AppSplashScreenLogo,
	AppSplashBackgroundTiled,
	CancelButton,
	OkButton,
	CopyrightImage,
	CopyrightImageLogin,
	SupportLinkBackground,
	/**
	 * CompanyLogo also appears in PromoImages; the two are distinct constants.
	 */
	CompanyLogo,
	NotificationIcon,
	DialogBackground;
}
