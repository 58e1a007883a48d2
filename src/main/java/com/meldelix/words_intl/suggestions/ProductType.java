package com.meldelix.words_intl.suggestions;

public enum ProductType {
    /**
     * Each constant pairs a product ID with a category of consumable, durable or themeboard.
     */
    TILE_BAG("tile_bag", "consumable"),
    WORD_STRENGTH("word_strength", "consumable"),
    DYNAMIC_SCORING("dynamic_scoring", "durable"),
    WORD_STRENGTH_UNLIMITED("word_strength_unlimited", "durable"),
    TILE_BAG_UNLIMITED("tile_bag_unlimited", "durable"),
    THEMEBOARD("", "themeboard"),
    WORD_NOADS_3_DAYS("no_ads_3_days", "consumable"),
    WORD_NOADS_7_DAYS("no_ads_7_days", "consumable"),
    WORD_NOADS_14_DAYS("no_ads_14_days", "consumable"),
    WORD_NOADS_30_DAYS("no_ads_30_days", "consumable")
    ;

    /**
     * Set only by the constructor. Getters are the only access, and no setters are declared.
     */
    private String productId;
    private String productCategory;
    ProductType(String productId, String productCategory) {
        this.productId = productId;
        this.productCategory = productCategory;
    }

    public final String getProductId() {
        return this.productId;
    }

    public final String getProductCategory() {
        return this.productCategory;
    }

}
