package com.meldelix.wfframework.listing;

import java.util.List;

/*
 * Bundle that is available for display in the store.  A bundle contains
 * bundle items.
 */
@SuppressWarnings("unused")
public final class StoreBundle {

	private String id;
	
	/*
	 * The name of the bundle.
	 */
	private String name;
	
	/*
	 * The description of the bundle.
     */
    private String description;

    /*
     * The coin cost of the bundle.
     */
    private int coinCost;

	/*
	 * The items in the bundle.
	 */
	private List<BundleItem> products;

    @Override
    public final String toString() {
        // Products must be non-null here. Id, name and description print as "null" when unset.
        return String.format("<%s: id:%s, name:%s, description:%s, coinCost:%d, products:[%s]>",
                             this.getClass().getName(), id, name, description, Integer.valueOf(coinCost), products.toString());
    }
}
