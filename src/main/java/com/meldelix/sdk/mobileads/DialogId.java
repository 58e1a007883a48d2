package com.meldelix.sdk.mobileads;

import com.meldelix.words_intl.R;

/**
 * The raw HTML templates of the ad views.
 */
final class DialogId
{
    /** End card shown after a rewarded ad. */
    static final int END_CARD = R.raw.mobileads_end_card;
    /** End card with "{% key %}" placeholders for the placement's localized strings. */
    static final int END_CARD_LOCALIZED = R.raw.mobileads_end_card_localized;
    /** Image interstitial: format arguments are the redirect URL, then the image URL. */
    static final int IMAGE = R.raw.mobileads_image;
    /** Image banner: format arguments are the height (px), the image URL and the redirect URL. */
    static final int BANNER = R.raw.mobileads_banner;
}
