package com.meldelix.wfframework.listing;

import java.util.Date;

/**
 * An item for purchase in the store, known as an offer/special/gift.
 */
public final class TimedOffer extends StoreProduct {

    /*
     * The internal name identifier.
     */
    private final String name;

    /*
     * The number of units of this product.
     */
    private final int quantity;

    /*
     * How much the user pays to get this.
     */
    private final int cost;

    /**
     * Dates are stored as passed, so later changes to the caller's Date objects show through here.
     */
    private final Date startDate;

    private final Date endDate;

    private final Date expiryDate;

    /*
     * The type of this offer.
     */
    private final String type;

    /*
     * Whether the offer is single use.
     */
    private final boolean singleUse;

    /**
     * @param description a description of the offer.
     * @param priority the offer's priority.
     * @param name a string identifier.
     * @param quantity the number of items in the offer.
     * @param cost what they pay to get this offer.
     * @param type the type of the offer.
     * @param singleUse whether the offer is single use.
     */
    public TimedOffer(final String id, final String name, final String description,
                      final String imageUrl, final int priority,
                      final int quantity, final int cost,
                      final Date startDate, final Date endDate, final Date expiryDate,
                      final String type, final boolean singleUse,
                      final boolean hot, final boolean sale, final boolean hidden) {
        // The base class keeps the id, image, description, priority and the hot, sale and hidden
        // flags.
        super(id, imageUrl, description, priority, hot, sale, hidden);

       this.name = name;
       this.quantity = quantity;
       this.cost = cost;
       this.startDate = startDate;
       this.endDate = endDate;
       this.expiryDate = expiryDate;
       this.type = type;
       this.singleUse = singleUse;
    }

    /**
     * Offers are equal when their ids match, whatever their name, dates or cost. The other offer's
     * id must be non-null.
     */
    @Override
    public final boolean equals(final Object o) {
        if (null == o || !(o instanceof TimedOffer))
            return false;
        else
            return (o == this) ? true : ((TimedOffer) o).getId().equals(getId());
    }

    ///////////////////////////////////////////
    // Collections.
    ///////////////////////////////////////////

    @Override
    public final int hashCode() {
        // Hashes on the id alone to match equals, so the id must be non-null.
        return this.getId().hashCode();
    }

    ///////////////////////////////////////////
    // Abstract Overrides
    ///////////////////////////////////////////

    /*
     * @see com.meldelix.wfframework.listing.StoreProduct#extraDetails()
     */
    @Override
    protected final String extraDetails() {
        // Dates are left out, e.g. "name:x, qty:3, cost:10, type:gift, singleUse:true".
        return String.format("name:%s, qty:%s, cost:%s, type:%s, singleUse:%s",
                             name,
                             Integer.toString(quantity),
                             Integer.toString(cost),
                             type,
                             Boolean.toString(singleUse));
    }
}
