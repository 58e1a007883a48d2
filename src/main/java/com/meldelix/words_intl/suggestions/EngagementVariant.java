package com.meldelix.words_intl.suggestions;

public enum EngagementVariant {
	/**
	 * Thresholds rise in declaration order. VARIANT3 uses Integer.MAX_VALUE as an open upper
	 * bound.
	 */
	VARIANT1(0, "v1_zero"),
	VARIANT2(9, "v2_one_to_nine"),
	VARIANT3(Integer.MAX_VALUE, "v3_10_or_more");

	private long threshold;
	private String variantKey;

	EngagementVariant(int threshold_i, String key_i) {
		this.threshold = threshold_i;
		this.variantKey = key_i;
	}

	public final long getThreshold() {
		return threshold;
	}
}
