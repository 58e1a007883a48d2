package com.meldelix.words_intl.suggestions;

import android.content.SharedPreferences;

import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.wfframework.appmodel.GameListModel;
import com.meldelix.wfframework.model.GameProduct;
import com.meldelix.words_intl.data.WordsDataStore;

import java.util.List;

/**
 * Tracks which features the user has unlocked through purchases
 * and the persistent settings that control them, such as Dynamic Scoring.
 */
public final class PurchasedFeatures extends GameListModel implements ProfileState {

   /**
    * Indicates whether the user owns an unlimited power up
    * @return true if infinite word strength or tile bag purchased
    */
   @Override
   public boolean hasUnlimitedPowerups() {
      // An unlimited product counts as owned when its count is above zero.
      return ServiceLocator.getSettingsModel().getCount(ProductType.WORD_STRENGTH_UNLIMITED.getProductId()) > 0 ||
             ServiceLocator.getSettingsModel().getCount(ProductType.TILE_BAG_UNLIMITED.getProductId()) > 0;
   }

   /**
    * Indicates whether user enabled Dynamic Scoring.
    * The setting is switched on the first time a qualifying product is owned.
    * @return the stored Dynamic Scoring preference
    */
   @Override
   public boolean isDynamicScoring() {
      final SharedPreferences sharedPref = ((WordsDataStore) ServiceLocator.getConfigStore()).getPreferences();
      // The preference is forced on only when no value has been stored yet, so a user who later
      // switched it off keeps it off.
      if (hasUnlimitedPowerups() || ServiceLocator.getSettingsModel().getCount(ProductType.DYNAMIC_SCORING.getProductId()) > 0) {
         // This key must match the one written in setDynamicScoring, or the two methods would read
         // and write different preferences.
         if (!sharedPref.contains("dyanmic_scoring")) {
            final SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("dyanmic_scoring", true);
            // commit writes synchronously, so the getBoolean below sees the new value.
            editor.commit();
         }
      }
      return sharedPref.getBoolean("dyanmic_scoring", false);
   }

   /**
    * Convenience method to assist in short circuiting any advertising.
    * When an ad-free product is owned, this method will return true.
    * @return true if the base check passes or an ad-free product is owned
    */
   @Override
   public boolean isReady() {
      // Ads are suppressed if any of the four ad-free durations is owned, even when the base check
      // fails.
      return super.isReady() || (ServiceLocator.getSettingsModel().getCount(ProductType.WORD_NOADS_3_DAYS.getProductId()) > 0 ||
                                 ServiceLocator.getSettingsModel().getCount(ProductType.WORD_NOADS_7_DAYS.getProductId()) > 0 ||
                                 ServiceLocator.getSettingsModel().getCount(ProductType.WORD_NOADS_14_DAYS.getProductId()) > 0 ||
                                 ServiceLocator.getSettingsModel().getCount(ProductType.WORD_NOADS_30_DAYS.getProductId()) > 0);
   }

   /**
    * Save customer preference
    * @param i_feature whether Dynamic Scoring is enabled
    */
   @Override
   public void setDynamicScoring(boolean i_feature) {
      final SharedPreferences.Editor editor = ((WordsDataStore) ServiceLocator.getConfigStore()).getPreferences().edit();
      editor.putBoolean("dyanmic_scoring", i_feature);
      editor.commit();
   }

   @Override
   public boolean ownsTileBag(long game, long player) {
      List<GameProduct> products = ServiceLocator.getSessionModel().getTurnHistory(game, player);
      for (GameProduct product : products) {
         // Matches on the exact product id. An empty product list returns false.
         if (ProductType.TILE_BAG.getProductId().equals(product.getProductId())) {
            return true;
         }
      }
      return false;
   }

   @Override
   public void enableWordStrength() {
      final SharedPreferences.Editor editor = ((WordsDataStore) ServiceLocator.getConfigStore()).getPreferences().edit();
      editor.putBoolean("word_strength", true);
      editor.commit();
   }
}
