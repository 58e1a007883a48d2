/*
 * Loads custom typefaces from the app's assets and applies them to text views, keyed by FontKey
 * values. A font must first be registered with registerFont, which maps a key to an asset path.
 * applyToViewById and applyToTextView reject unregistered keys and then call loadTypeface, which
 * builds a Typeface once per path and caches it for later calls. The single instance and both maps
 * last for the life of the process.
 */
package com.meldelix.wfframework;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public final class FontManager {

	/**
	 * Created on the first getInstance call rather than when the class loads.
	 */
	private static FontManager instance;

	/**
	 * Keyed by asset path, not by FontKey, so two keys registered to the same path share one
	 * Typeface object.
	 */
	private HashMap<String, Typeface> typefaceCache;
	private Map<FontKey, String> fontPaths;

	private FontManager()
	{
		this.typefaceCache = new HashMap<String, Typeface>();
		this.fontPaths = new HashMap<FontKey, String>();
	}

	public static final FontManager getInstance()
	{
		if(instance == null) {
			instance = new FontManager();
		}

		return instance;
	}


	public final void registerFont(FontKey key, String name)
	{
		// Null or empty input returns without any change; registering an existing key again
		// replaces its path, but a Typeface already cached for the old path stays in
		// typefaceCache.
		if(key == null || name == null || name.length() == 0) {
			return;
		}
		
		this.fontPaths.put(key, name);
	}

	public final void applyToViewById(View view, int id, FontKey key) {

		if(view == null || id < 0 || key == null || this.isRegistered(key) == false) {
			throw new IllegalArgumentException();
		}

		View foundView = view.findViewById(id);
		if(foundView != null && foundView instanceof TextView)
		{
			TextView asText = (TextView)foundView;
			Typeface typeface = this.loadTypeface(view.getContext(), key);

			if(typeface != null) {
				asText.setTypeface(typeface);
			}
		} else {
			// Reached both when no view has that id and when the found view is not a TextView, so
			// either case surfaces as a NullPointerException that includes the found view in its
			// message.
			throw new NullPointerException("foundText is " + foundView);
		}

	}

	public final void applyToTextView(TextView view, FontKey key)
	{

		if(view == null || key == null || this.isRegistered(key) == false) {
			throw new IllegalArgumentException();
		}

		Context context = view.getContext();

		Typeface typeface = this.loadTypeface(context, key);

		if(typeface != null) {
			view.setTypeface(typeface);
		}
		else {
			// loadTypeface caches whatever createFromAsset returns, so this branch runs only if
			// that call yields null.
			Log.e("FontManager", "Registered font not found");
		}
	}
	
	
	public final boolean isRegistered(FontKey key) {
		return this.fontPaths.containsKey(key);
	}

	public final Typeface loadTypeface(Context context, FontKey key)
	{
		if(key == null || context == null || this.isRegistered(key) == false) {
			throw new IllegalArgumentException();
		}

		String fontPath = this.fontPaths.get(key);

		// After the first load of a path the cache answers, e.g. two calls for the same key read
		// the asset once and return the same object the second time.
		Typeface typeface = this.typefaceCache.get(fontPath);

		if(typeface == null)
		{
			typeface = Typeface.createFromAsset(context.getAssets(), fontPath);

			this.typefaceCache.put(fontPath, typeface);
		}

		return typeface;
	}
}
