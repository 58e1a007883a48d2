/*
 * Single shared holder for the "lonely" game-list variants: a list of GameSummary rows chosen by a
 * configured level, plus the level actually used. refresh rebuilds both from WordsAppConfig, then
 * notifies every registered listener. getCount turns bonus availability, the tier and the variant
 * list into a row count. Listeners are registered through getInstance; getVariants and
 * getVariantCount return null and 0 until refresh has run.
 */
package com.meldelix.words_intl.ui.gameslist;

import android.content.Context;

import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.wfframework.model.GameSummary;
import com.meldelix.words_intl.R;
import com.meldelix.words_intl.WordsApplication;
import com.meldelix.words_intl.suggestions.SuggestedFriendsManager;
import com.meldelix.words_intl.suggestions.WordsAppConfig;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

final class LonelyUxManager {
    private static LonelyUxManager instance;
    private Context context;
    private List<LonelyUxListener> listeners;
    private int variantCount;
    private List<GameSummary> variants;

    /**
     * The first call's context is kept for good, and later contexts are ignored. Each non-null
     * listener is appended, so passing the same listener twice gets it notified twice.
     */
    public static synchronized LonelyUxManager getInstance(Context context, LonelyUxListener listener) {
        LonelyUxManager lonelyUxManager;
        synchronized (LonelyUxManager.class) {
            if (instance == null) {
                instance = new LonelyUxManager(context);
            }
            if (listener != null) {
                instance.listeners.add(listener);
            }
            lonelyUxManager = instance;
        }
        return lonelyUxManager;
    }

    private LonelyUxManager(Context context) {
        this.context = context;
        this.listeners = new LinkedList<>();
        this.variantCount = 0;
    }

    public final int getCount() {
        if (!((WordsApplication) WordsApplication.getInstance()).isLonelyBonusAvailable()) {
            return 0;
        }
        // With tier 3, a null list or 2 variants gives 1 row, while 3 or more variants give 3.
        if (this.variants == null || this.variants.size() < WordsAppConfig.getLonelyBonusTier()) {
            return 1;
        }
        return WordsAppConfig.getLonelyBonusTier();
    }

    public final int getVariantCount() {
        return this.variantCount;
    }

    public final List<GameSummary> getVariants() {
        return this.variants;
    }

    public final void refresh() {
        // Variants exist only when the tier is nonzero and the user profile is a
        // SuggestedFriendsManager; otherwise both fields are cleared.
        if (WordsAppConfig.getLonelyBonusTier() != 0 && (ServiceLocator.getUserProfile() instanceof SuggestedFriendsManager)) {
            int type = WordsAppConfig.getLonelyUxLevel();
            this.variants = createVariants(type);
            this.variantCount = type;
            // Fall back to a simpler variant when too few suggestions are available.
            if (type > 4) {
                if (this.variants.size() <= 0) {
                    this.variantCount = 4;
                } else if (this.variants.size() < 3) {
                    this.variantCount = 5;
                }
            }
            // The list is rebuilt only when the level changed, so it always matches variantCount.
            if (this.variantCount != type) {
                this.variants = createVariants(this.variantCount);
            }
        } else {
            this.variants = null;
            this.variantCount = 0;
        }
        // Listeners run after every refresh, including the cleared case, on the calling thread.
        for (LonelyUxListener listener : this.listeners) {
            listener.onVariantsChanged();
        }
    }

    /**
     * Levels 2 to 4 give one text-only summary from string resources, and 5 and 6 both ask
     * SuggestedFriendsManager for opponents sized by the alternate tier. Any other level gives an
     * empty list.
     */
    private List<GameSummary> createVariants(int type) {
        List<GameSummary> variants = new ArrayList<>();
        Context context = this.context;
        switch (type) {
            case 2:
                variants.add(new GameSummary(context.getString(R.string.txt_lonely_ux_variant_2_title), context.getString(R.string.txt_lonely_ux_variant_2_subtitle)));
                break;
            case 3:
                variants.add(new GameSummary(context.getString(R.string.txt_lonely_ux_variant_3_title), context.getString(R.string.txt_lonely_ux_variant_3_subtitle)));
                break;
            case 4:
                variants.add(new GameSummary(context.getString(R.string.txt_lonely_ux_variant_4_title), context.getString(R.string.txt_lonely_ux_variant_4_subtitle)));
                break;
            case 5:
                ServiceLocator.getUserProfile();
                variants = SuggestedFriendsManager.pickOpponents(this.context, WordsAppConfig.getLonelyBonusTierAlt());
                break;
            case 6:
                ServiceLocator.getUserProfile();
                variants = SuggestedFriendsManager.pickOpponents(this.context, WordsAppConfig.getLonelyBonusTierAlt());
                break;
            default:
                break;
        }
        return variants;
    }
}
