/*
 * Static locale helpers: a two-form plural picker, a global switch of the resource locale, and
 * case conversion in the app's current language.
 */
package com.meldelix.wfframework.ui.general;

import android.content.Context;
import android.content.res.Configuration;

import com.meldelix.wfframework.WFApplication;

public final class LocaleUtils
{
	public final static int getPluralIndex(int count){
		// Only 1 maps to index 0, while 0, 2 and negative counts map to 1, so the string array
		// needs at least two entries.
		return (count==1) ? 0 : 1;
	}

	public final static String getPluralString(final Context context, int count,  int stringArrayId, Object... formatArgs){
		final int pluralIndex = getPluralIndex(count);
		return String.format(context.getResources().getStringArray(stringArrayId)[pluralIndex], formatArgs);
	}

	public static void applyLocale(final Language language){
		final Configuration config = new Configuration();
		// The configuration handed on carries default values for every field except the locale.
		config.setToDefaults();
		config.locale = language.getLocale();
		WFApplication.getInstance().getResources().updateConfiguration(config, null);
	}

	public static String toUpperCaseForLocale(final String s) {
		return s.toUpperCase(WFApplication.getInstance().getCurrentLanguage().getLocale());
	}

	public static String toLowerCaseForLocale(final String s) {
		return s.toLowerCase(WFApplication.getInstance().getCurrentLanguage().getLocale());
	}
}
