package com.meldelix.wfframework.ui.general;

import android.content.Context;

import com.meldelix.wfframework.StringIds;

import java.util.Locale;

/**
 * getIndex and fromIndex use ordinals, so reordering or inserting constants changes stored
 * indices. fromIndex throws for values outside 0..7.
 */
public enum Language {
	ENGLISH(Locale.ENGLISH, 0),
	DANISH(new Locale("da"), StringIds.language_danish),
	SPANISH(new Locale("es"), StringIds.language_spanish),
	ITALIAN(Locale.ITALIAN, StringIds.language_italian),
	DUTCH(new Locale("nl"), StringIds.language_dutch),
	PORTUGUESE(new Locale("pt"), StringIds.language_portuguese),
	RUSSIAN(new Locale("ru"), StringIds.language_russian),
	SWEDISH(new Locale("sv"), StringIds.language_swedish);

	private final Locale locale;
	private final int stringResId;

	Language(final Locale locale, final int stringId){
		this.locale = locale;
		this.stringResId = stringId;
	}

	public final Locale getLocale() {
		return locale;
	}

	public final String getLanguageCode() {
		return locale.getLanguage();
	}

	public final String getDisplayName(final Context context) {
		return stringResId == 0 ? locale.getDisplayName(locale) : context.getString(stringResId);
	}

	/**
	 * Returns the index/enum ordinal value of enum
	 * @return the ordinal of this language.
	 */
	public final int getIndex() {
		return this.ordinal();
	}

	/** Returns text representation of locale for debugging */
	@Override
	public final String toString() {
		// Returns the locale string, for example "pt" for PORTUGUESE.
		return locale.toString();
	}

	/**
	 * Matching ignores case. "en", unknown codes and null all give null, never ENGLISH.
	 */
	public static Language fromLanguageCode(final String languageCode){
		if ("da".equalsIgnoreCase(languageCode)) {
			return DANISH;
		} else if ("es".equalsIgnoreCase(languageCode)) {
			return SPANISH;
		} else if ("it".equalsIgnoreCase(languageCode)) {
			return ITALIAN;
		} else if ("nl".equalsIgnoreCase(languageCode)) {
			return DUTCH;
		} else if ("pt".equalsIgnoreCase(languageCode)) {
			return PORTUGUESE;
		} else if ("ru".equalsIgnoreCase(languageCode)) {
			return RUSSIAN;
		} else if ("sv".equalsIgnoreCase(languageCode)) {
			return SWEDISH;
		}
		return null;
	}

	public static Language fromDefaultLocale(){
		Locale defaultLocale = Locale.getDefault();

		//Returns the matching language for the default locale, or null if it is not one of the listed codes.
		return fromLanguageCode(defaultLocale.getLanguage());
	}

	/**
	 * Returns the enum of (ordinal) position index
	 * @return the language at the given index.
	 */
	public static Language fromIndex(final int index) {
		return Language.values()[index];
	}
}
