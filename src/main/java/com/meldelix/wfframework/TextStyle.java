/*
 * Text style keys that FontManager maps to font asset paths once each key is registered with
 * registerFont.
 */
package com.meldelix.wfframework;

public enum TextStyle implements FontKey 
{
	MainHeader,
	MainLongHeader,
	SubHeader,
	BodyCopy,
	BodyEmphasis,
	SubCopy,
	FieldText,
	ButtonPrimary,
	ButtonSecondary,
	DefaultLight,
	DefaultRegular,
	DefaultMedium,
	DefaultBold,
	DefaultItalic
}
