package com.meldelix.wfframework.listing;

/*
 * An item in a bundle is a particular product and quantity within the whole bundle.
 */
public final class BundleItem {

    /** The product / item id. */
    private final String productId;
    
    /** The product label. */
    private final String label;
    
    /** The pack quantity. */
    private final int count;
    
    
    /**
     * 
     * @param productId The product/item id.
     * @param count The pack quantity.
     */
    public BundleItem(final String productId, final int count)
    {
        this.productId = productId;
        // The label is always null: no constructor sets it and no getter exposes it.
        this.label = null;
        // Count is stored as given. Redemption only applies counts above zero.
        this.count = count;
    }
    
    public final String getProductId() { return productId; }
    public final int getCount() { return count; }
}
