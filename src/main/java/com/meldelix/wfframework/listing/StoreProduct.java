package com.meldelix.wfframework.listing;

import java.util.Comparator;

/**
 * This is a base class for all store product classes.
 */
public abstract class StoreProduct {

    ///////////////////////////////////////////
    // Class constants
    ///////////////////////////////////////////

    public static final Comparator<StoreProduct> BY_PRIORITY = new Comparator<StoreProduct>() {
        // Sorts by ascending priority, nulls after every product, two nulls equal. For example,
        // priorities 3, null, 1 sort to 1, 3, null.
        public int compare(final StoreProduct first, final StoreProduct second) {
            if (null == first && null == second)
                return 0;
            else if (null == first)
                return 1;
            else if (null != second) {
                if (first.getPriority() > second.getPriority())
                    return 1;
                else if (first.getPriority() == second.getPriority())
                    return 0;
            }
            // Reached when second is null, so a non-null first sorts earlier, or when first has
            // the lower priority.
            return -1;
        }
    };

    ///////////////////////////////////////////
    // Object Members
    ///////////////////////////////////////////

    private final String id;

    /**
     * The image, priority and flags are not final, but nothing here changes them.
     */
    private String imageUrl;

    private final String description;

    /*
     * The product's priority value in the catalog.
     */
    private int priority;

    private boolean hot;
    private boolean sale;
    private boolean hidden;

    ///////////////////////////////////////////
    // Object Constructor
    ///////////////////////////////////////////

    /**
     * @param id the product's unique identifier.
     * @param imageUrl the image's location.
     * @param description the product description.
     * @param priority the product's priority in the catalog.
     */
    protected StoreProduct(final String id, final String imageUrl,
                           final String description, final int priority,
                           final boolean hot, final boolean sale, final boolean hidden) {
        this.id = id;
        this.imageUrl = imageUrl;
        this.description = description;
        this.priority = priority;
        this.hot = hot;
        this.sale = sale;
        this.hidden = hidden;
    }

    /**
     * The id may be null here, but TimedOffer's equals and hashCode call methods on it.
     */
    public final String getId() { return id; }
    public final int getPriority() { return priority; }


    ///////////////////////////////////////////
    // Extensible toString(), to be interpreted by subclass.
    ///////////////////////////////////////////

    @Override public String toString() {
        final String extraDetails = extraDetails();
        // Null or whitespace-only extra details add nothing. Otherwise they follow the flags after
        // a comma, e.g. "hidden:false, packSize=5)>".
        final boolean hasExtraDetails = (null != extraDetails && extraDetails.trim().length() > 0);
        return String.format ("<%s: (id:%s, imageUrl:%s, priority:%s, hot:%s, sale:%s, hidden:%s%s)>",
                              this.getClass().getName(),
                              id,
                              imageUrl,
                              Integer.toString(priority),
                              Boolean.toString(hot),
                              Boolean.toString(sale),
                              Boolean.toString(hidden),
                              hasExtraDetails ? String.format(", %s", extraDetails) : "");
    }

    ///////////////////////////////////////////
    // Abstract Methods
    ///////////////////////////////////////////

    /**
     * @return any additional details that should be listed in a toString() of this object, including label and value.
     */
    protected abstract String extraDetails();
}
