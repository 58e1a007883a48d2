/*
 * Resource keys for the promo game image and logo, company logo, help and Facebook.
 */
package com.meldelix.wfframework;

public enum PromoImages implements ResourceKey {
	PromoGameImage,
	PromoGameLogo,
	CompanyLogo,
	HelpLinkBackground,
	FacebookButton
}
