package com.meldelix.wfframework.listing;

import java.util.Comparator;

/**
 * An item for purchase in the store, known as a product pack.
 */
public final class ProductPack extends StoreProduct {

    /**
     * Orders packs by ascending priority value. A null on either side compares as equal rather
     * than throwing.
     */
    public static final Comparator<ProductPack> BY_PACK_SIZE = new Comparator<ProductPack>() {
        public int compare(final ProductPack first, final ProductPack second) {
            if (first == null || second == null)
                return 0;
            return first.getPriority() - second.getPriority();
        }
    };

    /*
     * The size of this pack.
     */
    private final int packSize;

    /*
     * The price of this pack.
     */
    private final double price;

    /**
     * @param packSize the size of the pack.
     * @param price the price of the pack.
     */
    public ProductPack(final String id, final String imageUrl,
                       final String description, final int priority,
                       final int packSize, final double price,
                       final boolean hot, final boolean sale, final boolean hidden) {
        super(id, imageUrl, description, priority, hot, sale, hidden);

        // Size and price are fixed at construction. Only the size appears in toString.
        this.packSize = packSize;
        this.price = price;
    }

    ///////////////////////////////////////////
    // Abstract Overrides
    ///////////////////////////////////////////

    /*
     * @see com.meldelix.wfframework.listing.StoreProduct#extraDetails()
     */
    @Override
    protected final String extraDetails() {
        // Adds just the pack size to the base toString, e.g. "packSize=5".
        return String.format("packSize=%s",
                             Integer.toString(packSize));
    }
}
