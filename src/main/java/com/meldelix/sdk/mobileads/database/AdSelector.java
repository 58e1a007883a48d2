/*
 * Chooses which line item and creative to show for a placement. select sends Incentivized and
 * Immediate placements to a plain first-in-list pick of line item and creative. Every other type
 * goes through a filter, sort and group pass over a copy of the placement's line items, then a
 * weighted random creative pick. Both weighted picks go through pickWeightedIndex, and the winning
 * creative's ad-slot overrides are merged into a new Placement returned inside an AdPlacement. Any
 * step that finds nothing makes select return null, and the class keeps no state between calls.
 */
package com.meldelix.sdk.mobileads.database;

import com.meldelix.sdk.mobileads.model.AdPlacement;
import com.meldelix.sdk.mobileads.model.AdType;
import com.meldelix.sdk.mobileads.model.Creative2;
import com.meldelix.sdk.mobileads.model.GoalType;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.model.Placement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class AdSelector {
	private static final String TAG = AdSelector.class.getSimpleName();

    /**
     * Selects a line item and creative for the placement
     *
     * @param placement Candidate placement
     * @param sessionId The session ID
     */
    public static AdPlacement select(Placement placement, String sessionId){
        // A null ad type is rejected here because switching on a null enum would throw a
        // NullPointerException.
        if (placement == null || placement.getAdType() == null) {
            return null;
        }

        final AdType adType = placement.getAdType();
        final boolean useStandardAdSelectionAlgorithm;

        // Of the three AdType constants only Standard reaches the default branch; the other two
        // skip all date, cap and weight checks.
        switch (adType){
            case Incentivized:
                useStandardAdSelectionAlgorithm = false;
                break;

            case Immediate:
                useStandardAdSelectionAlgorithm = false;
                break;

            default:
                useStandardAdSelectionAlgorithm = true;
                break;
        }

        LineItem selectedLineItem = null;
        Creative2 creative = null;

        if (!useStandardAdSelectionAlgorithm)
            selectedLineItem = getIncentivizedOrImmediateLineItem(placement);
        else
            selectedLineItem = selectStandardPlacementLineItem(placement);

        if (selectedLineItem == null) {
            return null;
        }

        if (!useStandardAdSelectionAlgorithm)
            creative = getIncentivizedOrImmediateCreative(selectedLineItem);
        else
            creative = pickCreative(selectedLineItem);

        if (creative == null) {
            return null;
        }

        // Fields present in the creative's ad-slot overrides replace the placement's own values;
        // the merged copy shares the original's line-item list.
        Placement ap = new Placement(placement, creative.getAdSlotOverrides());

        return new AdPlacement(ap, selectedLineItem, creative, sessionId);
    }

    /**
     * Filters the line items, sorts them by priorityGoalComparator and walks them group by group
     * in sorted order. The first group that yields a pick wins, and null comes back when the list
     * is empty or every group yields -1.
     */
    private static LineItem selectStandardPlacementLineItem(Placement placement) {
        LineItem selectedLineItem = null;
        List<LineItem> lineItems = null;
        ArrayList<LineItem> sharedLineItemList = null;

        if (placement != null)
            sharedLineItemList = placement.getLineItems();

        if (sharedLineItemList == null) {
            lineItems = new ArrayList<LineItem>();
        } else {
            // Filtering works on a copy so that removals never touch the placement's own list,
            // which copied placements also share.
            lineItems = new ArrayList<LineItem>(sharedLineItemList);
            removeExpiredLineItems(lineItems);
            removeUnavailable(lineItems);
            removeIneligible(lineItems);
        }

        if (lineItems.size() > 1){
            Collections.sort(lineItems, LineItem.priorityGoalComparator);
        }

        final int size = lineItems.size();
        int last = 0;

        // i jumps to last + 1, so each group is visited once and last carries over from the
        // previous group.
        for (int i=0; i<size; i = last + 1) {
            selectedLineItem = lineItems.get(i);

            GoalType goalType    = selectedLineItem.getGoalType();
            int left = i;

            // Extend the group over the following line items with a matching goal
            while (last + 1 < size && selectedLineItem.matchesGoal(lineItems.get(last + 1)))
                last++;

            int idx = 0;

            // A goal type not listed here leaves the switch without returning, and the loop moves
            // on to the next group.
            switch (goalType) {
                case Absolute : {
                    final double [] weights = new double [last - left + 1];

                    for (int j = left; j <= last; j++)
                    {
                        LineItem candidate = lineItems.get(j);
                        // The weight is the number of impressions still owed. For example, goals
                        // 100 and 300 with 50 and 100 impressions give weights 50 and 200, so the
                        // second item wins about 80% of the time.
                        double weight = candidate.getGoal() - candidate.getImpressionCount();
                        weights[idx++] = weight;
                    }

                    idx = pickWeightedIndex(weights);

                    // A -1 moves on to the next group instead of returning.
                    if (idx < 0)
                        break;

                    return lineItems.get(left + idx);
                }

                case Unlimited : {
                    // The highest CPM wins, and the strict comparison keeps the earliest item on a
                    // tie. This case always returns, so later groups are never tried.
                    for (int j = left+1; j <= last; j++) {
                        LineItem candidate = lineItems.get(j);
                        if (candidate != null) {
                            if (candidate.getCpm() > selectedLineItem.getCpm()) {
                                selectedLineItem = candidate;
                            }
                        }
                    }

                    return selectedLineItem;
                }

                case Percentage : {
                    final double [] weights = new double [last - left + 1];
                    for (int j = left; j <= last; j++) {
                        LineItem candidate = lineItems.get(j);
                        weights[idx++] = candidate.getGoal();
                    }

                    // Goals act as percentages of 100. With goals 30 and 20, rand lies in [0,100):
                    // up to 30 picks the first, up to 50 the second, and anything above gives -1,
                    // so the next group gets its turn about half the time.
                    idx = pickWeightedIndex(weights, 100);

                    if (idx < 0)
                        break;

                    return lineItems.get(left + idx);
                }
            }
        }

        return null;
    }

    /**
     * Takes the first stored line item, with no date, cap or weight checks.
     */
    private static LineItem getIncentivizedOrImmediateLineItem(Placement placement){
        if (placement != null){
            ArrayList<LineItem> placementLineItems = placement.getLineItems();

            if (placementLineItems != null && placementLineItems.isEmpty() == false){
                return placementLineItems.get(0);
            }
        }

        return null;
    }

    private static Creative2 getIncentivizedOrImmediateCreative(LineItem lineItem){
        if (lineItem != null){
            ArrayList<Creative2> creatives = lineItem.getCreatives();

            if (creatives != null && creatives.isEmpty() == false){
                return creatives.get(0);
            }
        }

        return null;
    }

    /**
     * Weights the unexpired creatives by getWeight. A -1 from the picker, as with an empty list,
     * gives null.
     */
    private static Creative2 pickCreative(LineItem lineItem) {
    	if (lineItem == null) {
    		return null;
    	}

    	Creative2 selectedCreative = null;

    	ArrayList<Creative2> creatives = null;
    	ArrayList<Creative2> sharedCreativesList = lineItem.getCreatives();

        if (sharedCreativesList == null) {
        	creatives = new ArrayList<Creative2>();
        } else {
        	creatives = new ArrayList<Creative2>(sharedCreativesList);
            removeExpiredCreatives(creatives);
        }

        double[] weights = new double[creatives.size()];

        for (int i = 0; i < creatives.size(); ++i) {
            weights[i] = creatives.get(i).getWeight();
        }

        int i = pickWeightedIndex(weights);

        if (i < 0) {
            selectedCreative = null;
        } else {
            selectedCreative = creatives.get(i);
        }

        return selectedCreative;
    }

    /**
     * Removes expired creatives (start to end-date)
     */
    private static void removeExpiredCreatives(List<Creative2> creatives) {
        if (creatives == null || creatives.size() == 0) {
            return;
        }

        // One timestamp serves the whole pass, so every creative is judged at the same instant.
        long utcTime = System.currentTimeMillis();

        // Walking backwards keeps unvisited indices valid as elements are removed. remove(Object)
        // drops the first equal element.
        for (int i = creatives.size() - 1; i >= 0; i--) {
        	Creative2 creative = creatives.get(i);
            if (!creative.isActiveAt(utcTime)) {
                creatives.remove(creative);
            }
        }
    }

    /**
     * Removes expired line items (start to end-date)
     */
    private static void removeExpiredLineItems(List<LineItem> lineItems) {
        if (lineItems == null || lineItems.size() == 0) {
            return;
        }

        long utcTime = System.currentTimeMillis();

        for (int i = lineItems.size() - 1; i >= 0; i--) {
        	LineItem li = lineItems.get(i);
            if (!li.isActiveAt(utcTime)) {
                lineItems.remove(li);
            }
        }
    }

    /**
     * Removes line items that have exceeded impression caps
     */
    private static void removeUnavailable(List<LineItem> lineItems) {
        if (lineItems == null || lineItems.size() == 0) {
            return;
        }

        // Backward walk with removal by index, so each removal hits exactly the element just
        // checked.
        for (int i = lineItems.size() - 1; i >= 0; i--) {
        	LineItem li = lineItems.get(i);
            if (!li.isUnderImpressionCap()) {
                lineItems.remove(i);
            }
        }
    }

    /**
     * Removes line items that are not below their frequency cap
     */
    private static void removeIneligible(List<LineItem> lineItems) {
        if (lineItems == null || lineItems.size() == 0) {
            return;
        }

        for (int i = lineItems.size() - 1; i >= 0; i--) {
        	LineItem li = lineItems.get(i);
            if (!li.isBelowFrequencyCap()) {
                lineItems.remove(i);
            }
        }
    }

    /**
     * Selects one of the weighted elements, without a maximum weight (-1)
     */
    private static int pickWeightedIndex(double[] weights) {
        return pickWeightedIndex(weights, -1);
    }

    /**
     * Selects one of the weighted elements
     * @param maxWeight Maximum expected weight. If it exceeds the total weight, the difference is
     * the chance that nothing is picked and -1 is returned.
     */
    private static int pickWeightedIndex(double[] weights, double maxWeight) {
        // Draws rand over the total weight, or over maxWeight when that is larger, then walks the
        // weights subtracting each until one covers what remains. For example, weights [2,3] and
        // rand 3.5: 2 < 3.5 leaves 1.5, and 3 >= 1.5 picks index 1.
        int pick = -1;

        if (weights == null || weights.length == 0)
            return pick;

        double totalWeight = 0;

        for (double weight : weights)
            totalWeight += weight;

        // The one-argument overload passes -1, so the range is the total weight whenever that
        // total is above -1.
        double rand = new Random().nextDouble()*(totalWeight > maxWeight ? totalWeight : maxWeight);

        int size = weights.length;

        for (int i=0; i<size; i++) {
            // Because of >=, when all weights are zero rand is 0 and the first element is picked.
            if (weights[i] >= rand) {
                pick = i;
                break;
            } else {
                rand -= weights[i];
            }
        }

        // When nothing is picked, -1 means rand fell in the spare range above the total; otherwise
        // the last index absorbs rounding left over from the subtractions.
        if (pick < 0) {
            if (maxWeight > totalWeight)
                pick = -1;
            else
                pick = size - 1;
        }

        return pick;
    }
}
