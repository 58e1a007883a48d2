package com.meldelix.sdk.mobileads;

import com.meldelix.words_intl.R;

/**
 * The raw resources holding the MRAID scripts that MraidController copies next to the ad pages.
 */
public final class ResIdRawScripts
{
    /** zmraid.js: window.mraid and the bridge the native side calls. */
    public static final int zmraidScriptId = R.raw.zmraid;
    /** mraid_ext.js: window.mraidext (start, credit, finish). */
    public static final int mraidExtScriptId = R.raw.mraid_ext;
}
