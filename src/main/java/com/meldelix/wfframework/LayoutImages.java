/*
 * Resource keys for shared layout pieces: top-level images, gutters, input fields and content
 * panels.
 */
package com.meldelix.wfframework;

public enum LayoutImages implements ResourceKey {

	// Top level data
	DefaultUserIcon,
	GameListChatBackground,
	MeldelixLogo,

	// Subsections layout bits
	Gutter,
	GutterLeftFade,
	GutterRightFade,
	InputFieldLarge,
	InputFieldGeneral,
	ContentFooterLeft,
	ContentFooterRight,
	ContentHeaderLeft,
	ContentHeaderRight,
	ContentPanel,
	ContentSubsection,
	ContentPane,

	// Buttons
	ButtonPrimary1Micro,
	ButtonPrimary1Small,
	ButtonPrimary1Medium,
	ButtonPrimary1Large,
	ButtonPrimary2Micro,
	ButtonPrimary2Small,
	ButtonPrimary2Medium,
	ButtonPrimary2Large,
	ButtonSecondaryMicro,
	ButtonSecondarySmall,
	ButtonSecondaryMedium,
	ButtonSecondaryLarge

}
