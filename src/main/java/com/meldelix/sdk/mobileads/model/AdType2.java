/*
 * Maps the ad kinds to the uppercase labels used in stored and received records.
 */
package com.meldelix.sdk.mobileads.model;

public enum AdType2 {
    Image("IMAGE"),
    Video("VIDEO"),
    Rich("RICH"),
    ThirdParty("THIRDPARTY"),
    ;
    private String label;

    private AdType2(final String label) {
        this.label = label;
    }

    public final String getLabel() {
        return label;
    }

    /**
     * Case-sensitive exact match; null or unknown labels, for example "video", fall back to Image.
     */
    public static AdType2 fromLabel(final String label) {
        AdType2 result = Image; // default
        for (AdType2 type : values()) {
            if (type.label.equals(label)) {
                result = type;
                break;
            }
        }
        return result;
    }
}
