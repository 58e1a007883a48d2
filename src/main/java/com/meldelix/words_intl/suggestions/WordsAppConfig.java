/*
 * Declares remote-configuration entries, each a key with a default value, and registers them with
 * ClientConfig in a static block. It then offers typed getters and boolean helpers over them. Most
 * experiment entries are integers defaulting to 0, and helpers map particular values to features:
 * either a threshold such as "greater than 1" or specific variant numbers. Some helpers ignore
 * configuration and return constants. The group helpers pass nonzero literals to containsZero, so
 * each of them returns false.
 */
package com.meldelix.words_intl.suggestions;

import android.util.Log;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.wfframework.model.ClientConfig;
import com.meldelix.wfframework.model.ConfigEntry;
import com.meldelix.wfframework.model.IntConfigEntry;
import com.meldelix.words_intl.ui.smsinvite.SMSInviteActivity;

public final class WordsAppConfig extends ClientConfig {
    /**
     * The second constructor argument is the entry's default. All string entries here default to
     * empty except the two tournament addresses below.
     */
    private static final ConfigEntry<String> wordStrengthPackage =
            new ConfigEntry<String>("PackageIdWordStrength", "");
    private static final ConfigEntry<String> tilePilePackage =
            new ConfigEntry<String>("PackageIdTilePile", "");
    private static final ConfigEntry<String> wordsServerAddress =
            new ConfigEntry<String>("WordsInYourFaceServerAddress", "");
    private static final ConfigEntry<String> iap9OrLessMessage =
            new ConfigEntry<String>("IAP9OrLessMessage", "");
    private static final ConfigEntry<String> iap10OrMoreMessage =
            new ConfigEntry<String>("IAP10OrMoreMessage", "");
    /**
     * Integer experiment entries default to 0, and the enable checks below mostly require a value
     * above 1, so 0 and 1 both leave a feature off.
     */
    private static final IntConfigEntry lapseUxExperiment =
            new IntConfigEntry("wwf_lapse_ux_v4", 0); 
    private static final IntConfigEntry socialMatchmakingMaster =
            new IntConfigEntry("wwf_socialmatchmaking_fsn_master", 0);
    private static final IntConfigEntry socialMatchmakingFof =
            new IntConfigEntry("wwf_socialmatchmaking_fsn_FoF", 0);
    private static final IntConfigEntry socialSuggestedFriends =
            new IntConfigEntry("wwf_socialmatchmaking_suggestedfriends", 0);
    private static final IntConfigEntry socialFbFriendList =
            new IntConfigEntry("wwf_socialmatchmaking_fbfriendlist", 0);
    private static final IntConfigEntry lonelyUx =
            new IntConfigEntry("wwf_lonely_ux", 0);
    private static final IntConfigEntry newInstallUx =
            new IntConfigEntry("wwf_new_install_ux", 0);
    /**
     * Registered like the others, but isSmsFeatureFlagOn reads the event bus under the same key
     * string instead of reading this entry.
     */
    private static final ConfigEntry<Boolean> smsFeature =
            new ConfigEntry<Boolean>("wwf_sms_feature", false);
    private static final ConfigEntry<String> iap9OrLessWarning =
            new ConfigEntry<String>("IAP9OrLessWarningMessage", "");
    private static final ConfigEntry<String> iap9OrLessGifting =
            new ConfigEntry<String>("IAP9OrLessGiftingMessage", "");
    private static final ConfigEntry<String> iap10OrMoreWarning =
            new ConfigEntry<String>("IAP10OrMoreWarningMessage", "");
    private static final ConfigEntry<String> iap10OrMoreGifting =
            new ConfigEntry<String>("IAP10OrMoreGiftingMessage", "");
    private static final ConfigEntry<Boolean> randomNewsTabText =
            new ConfigEntry<Boolean>("EnableRandomNewsTabText", false);
    private static final ConfigEntry<String> celebTournamentServer =
            new ConfigEntry<String>("CelebTournamentServerAddress", 
                                    "http://m-tournament.example" + 
                                    "/?t=YOUR_TOURNAMENT_TOKEN/");
    private static final ConfigEntry<String> celebTournamentBannerUrl =
            new ConfigEntry<String>("CelebTournamentBannerURL", 
                                    "http://tournament.example" + 
                                    "/ajax/game_list_banner/");
    private static final ConfigEntry<String> whiteListedWords =
            new ConfigEntry<String>("WhiteListedWords2", "");
    private static final ConfigEntry<String> blackListedWords =
            new ConfigEntry<String>("BlackListedWords", "");
    private static final ConfigEntry<String> facebookPermissions2 =
            new ConfigEntry<String>("FacebookPermissions", "");
    /**
     * A long that defaults to 0. The banner height below defaults to 100 and is read as an int
     * through getIntProperty.
     */
    private static final ConfigEntry<Long> leaderboardRefreshDelay =
            new ConfigEntry<Long>("LeaderboardRefreshDelay", 0L);
    private static final ConfigEntry<Integer> bannerAdMaxHeightDp =
            new ConfigEntry<Integer>("BannerAdMaxHeightDP", 100);
    private static final ConfigEntry<Boolean> hideTooTallBannerAd =
            new ConfigEntry<Boolean>("ShouldHideTooTallBannerAd", false);
    private static final IntConfigEntry notifsExperiment =
            new IntConfigEntry("wwf_android_notifs3", 0); 
    private static final IntConfigEntry oNotifExperiment =
            new IntConfigEntry("wwf_android_oNotif", 0); 
    private static final IntConfigEntry zapZac5 =
            new IntConfigEntry("wwf_zap_zac_5", 0); 
    private static final IntConfigEntry zapZac5ParityPre =
            new IntConfigEntry("wwf_zap_zac_5_parity_pre", 0); 
    private static final IntConfigEntry movesListExperiment =
            new IntConfigEntry("wwf_moves_list", 0); 
    static {
        registerProperty(wordStrengthPackage);
        registerProperty(tilePilePackage);
        registerProperty(wordsServerAddress);
        registerProperty(iap9OrLessMessage);
        registerProperty(iap10OrMoreMessage);
        registerConfigIntProperty(lapseUxExperiment);
        registerProperty(smsFeature);
        registerConfigIntProperty(oNotifExperiment);
        registerConfigIntProperty(socialMatchmakingMaster);
        registerConfigIntProperty(socialMatchmakingFof);
        registerConfigIntProperty(socialSuggestedFriends);
        registerConfigIntProperty(socialFbFriendList);
        registerConfigIntProperty(lonelyUx);
        registerConfigIntProperty(newInstallUx);
        registerProperty(iap9OrLessWarning);
        registerProperty(iap9OrLessGifting);
        registerProperty(iap10OrMoreWarning);
        registerProperty(iap10OrMoreGifting);
        registerProperty(randomNewsTabText);
        registerProperty(celebTournamentServer);
        registerProperty(celebTournamentBannerUrl);
        registerProperty(whiteListedWords);
        registerProperty(blackListedWords);
        registerProperty(facebookPermissions2);
        registerProperty(leaderboardRefreshDelay);
        registerProperty(bannerAdMaxHeightDp);
        registerProperty(hideTooTallBannerAd);
        registerConfigIntProperty(notifsExperiment);
        registerConfigIntProperty(zapZac5);
        registerConfigIntProperty(zapZac5ParityPre);
        registerConfigIntProperty(movesListExperiment);
    }
    public static String getWordsServerAddress() { return getStringProperty(wordsServerAddress); }
    public static int    getLapseVariant()       { return getIntProperty(lapseUxExperiment); }
    /**
     * Lapse UX counts as on for values 2 and above, while getLapseVariant hands back the raw
     * value.
     */
    public static boolean isLapseEnabled()       { return getIntProperty(lapseUxExperiment) > 1;  }
    /**
     * These checks overlap: a value of 3 satisfies both isNewInstallVariantThree and
     * isNewInstallEnabled.
     */
    public static boolean isNewInstallVariantTwo()   { return getIntProperty(newInstallUx) == 2; }
    public static boolean isNewInstallVariantThree() { return getIntProperty(newInstallUx) == 3; }
    public static boolean isNewInstallEnabled()      { return getIntProperty(newInstallUx) > 1; }
    public static boolean isRandomNewsTabEnabled()   { return getBooleanProperty(randomNewsTabText); }
    public static boolean isSocialSuggestionsEnabled() { return getIntProperty(socialSuggestedFriends) > 1; }
    /**
     * Value 5 satisfies both variant A (3 or 5) and variant B (4 or 5). Values 3 and 4 each enable
     * only one, and isSocialSuggestionsEnabled covers every value above 1.
     */
    public static boolean isSuggestedFriendsVariantA() {
        int variant = getIntProperty(socialSuggestedFriends);
        return variant == 3 || variant == 5;
    }
    public static boolean isSuggestedFriendsVariantB() {
        int variant = getIntProperty(socialSuggestedFriends);
        return variant == 4 || variant == 5;
    }
    /**
     * The enable check covers all values above 1, while the two variant checks pick out exactly 2
     * and 3.
     */
    public static boolean isFbFriendListEnabled()      { return getIntProperty(socialFbFriendList) > 1;          }
    public static boolean isFbFriendListVariantTwo()   { return getIntProperty(socialFbFriendList) == 2;         }
    public static boolean isFbFriendListVariantThree() { return getIntProperty(socialFbFriendList) == 3;         }
    /**
     * Only the exact value 2 enables the master flag, so 3 or higher leaves it off. The three
     * helpers after it return this same result.
     */
    public static boolean isFsnMasterEnabled()             { return getIntProperty(socialMatchmakingMaster) == 2; }
    public static boolean isFsnMasterForInvites()          { return isFsnMasterEnabled();                         }
    public static boolean isFsnMasterForBanner()           { return isFsnMasterEnabled();                         }
    public static boolean isFsnMasterForSuggestions()      { return isFsnMasterEnabled();                         }
    
    /**
     * Constant false. SuggestionManager.isConnected and a few no-op calls there read it.
     */
    public static boolean isLegacyPathOff() {
        return false;
    }
    public static boolean isSuggestionsDisabledLegacy() { return false; }
    public static int  getDefaultZero() {
        return 0;
    }
    
    /**
     * Same arguments as isGroupSevenOrEight, so both return the same value.
     */
    public static boolean isGroupSevenOrEightAlt() {
        return containsZero(7, 8);
    }
    /**
     * Logs the raw value under the tag WordsAppConfig on each call, so both tier methods below and
     * isLonelyBonusActive log once per call.
     */
    public static int getLonelyUxLevel()       {
        int value = getIntProperty(lonelyUx);
        Log.d("WordsAppConfig", String.valueOf(value));
        return value;
    }
    /**
     * Maps level 5 to 1 and level 6 to 3, and everything else to 0. For level 3 this gives 0,
     * whereas getLonelyBonusTier gives 1.
     */
    public static int  getLonelyBonusTierAlt() {
        int tier;
        switch (getLonelyUxLevel()) {
            case 5:
                tier = 1;
                break;
            case 6:
                tier = 3;
                break;
            default:
                tier = 0;
                break;
        }
        return tier;
    }
    /**
     * Levels 2 to 5 give tier 1, level 6 gives tier 3, and any other value, including the default
     * 0, gives 0.
     */
    public static int  getLonelyBonusTier() {
        int tier;
        switch (getLonelyUxLevel()) {
            case 2:
            case 3:
            case 4:
            case 5:
                tier = 1;
                break;
            case 6:
                tier = 3;
                break;
            default:
                tier = 0;
                break;
        }
        return tier;
    }
    /**
     * Active for lonely UX levels 2 through 6, the only levels with a nonzero tier.
     */
    public static boolean isLonelyBonusActive() {
        return getLonelyBonusTier() > 0;
    }
    
    private static boolean isSmsFeatureFlagOn() {
        return ServiceLocator.getEventBus().isEnabled("wwf_sms_feature");
    }
    /**
     * True only when SMSInviteActivity.onDone() and the event-bus flag both hold.
     */
    public static boolean isSmsInviteReady() {
        return SMSInviteActivity.onDone() && isSmsFeatureFlagOn();
    }
    
    /**
     * Each of these repeats the onDone() check before the same flag test. All three therefore give
     * the same result as isSmsInviteReady.
     */
    public static boolean isSmsInviteAvailable() { return SMSInviteActivity.onDone() && isSmsInviteReady(); }
    public static boolean isSmsInviteEnabled() { return SMSInviteActivity.onDone() && isSmsInviteReady(); }
    public static boolean isSmsInviteFlagOn() { return SMSInviteActivity.onDone() && isSmsFeatureFlagOn(); }
    
    /**
     * For variant 5, this check and isNotifsVariantThreeFiveSix are true, while
     * isNotifsNotFiveOrSix and isNotifsVariantSix are false.
     */
    public static boolean isNotifsVariantAtLeastThree() { 
        return getIntProperty(oNotifExperiment) >= 3; 
    }
    public static boolean isNotifsVariantThreeFiveSix() { 
        int variant = getIntProperty(oNotifExperiment);
        return variant == 3 || variant == 5 || variant == 6; 
    }
    /**
     * True for the default 0 and for every value other than 5 and 6.
     */
    public static boolean isNotifsNotFiveOrSix() {
        int variant = getIntProperty(oNotifExperiment);
        return variant != 5 && variant != 6;
    }

    public static boolean isNotifsVariantSix() {
        return getIntProperty(oNotifExperiment) == 6;
    }

    public static String getCelebTournamentServer() {
        return getStringProperty(celebTournamentServer);
    }
    
    public static long getLeaderboardRefreshDelay() {
        return getLongProperty(leaderboardRefreshDelay);
    }
    
    public static int getBannerAdMaxHeight() {
        return getIntProperty(bannerAdMaxHeightDp);
    }
    
    public static boolean shouldHideTooTallBanner() {
        return getBooleanProperty(hideTooTallBannerAd);
    }
    
    /**
     * Reads the separate wwf_android_notifs3 entry, not the oNotif entry the checks above use.
     */
    public static int  getNotifsVariant() { return getIntProperty(notifsExperiment); }
    /**
     * True for values 3 and 4 of the zap-zac entry.
     */
    public static boolean getZapZacVariantThreeFour() {
        int variant = getIntProperty(zapZac5);
        return variant == 3 || variant == 4;
    }
    /**
     * The two parity checks overlap: value 4 satisfies both, 3 only the first, and 2 only the
     * second.
     */
    public static boolean getZapZacParityPreThreeFour() {
        int variant = getIntProperty(zapZac5ParityPre);
        return variant == 3 || variant == 4;
    }
    public static boolean getZapZacParityPreTwoFour() {
        int variant = getIntProperty(zapZac5ParityPre);
        return variant == 2 || variant == 4;
    }

    /**
     * Constant false regardless of any configuration value.
     */
    public static boolean getZapZacLastScreenshot() {return false;}

    /**
     * Fixed at 2 and not read from configuration.
     */
    public static int getMinimumVersion() {
        return 2;
    }
    /**
     * These return fixed values no matter what configuration holds. The exception is
     * isMovesListEnabled, which requires the moves-list entry to equal exactly 2.
     */
    public static boolean isDefaultEnabledTrue()        { return true;  }
    public static boolean isSocialFeatureOff()          { return true;  }
    public static boolean isCoachMarkOff()              { return false; }
    public static boolean isGiftingOff()                { return false; }
    public static boolean isBannerAdAllowed()           { return false; }
    public static boolean isTrophyBoardOff()            { return false; }
    public static boolean isMovesListEnabled()          { return getIntProperty(movesListExperiment) == 2; }
    public static int  getRetryCount() { return 0; }
    public static int getMovesListCap() { return 0; }
    public static boolean isCelebTournamentDisabled() { return false; }
    public static boolean isTournamentBannerOff()       { return false; }
    public static boolean isInviteRewardOff()  { return false; }

    /**
     * Each group helper passes fixed nonzero literals to containsZero, so every one of them
     * returns false.
     */
    public static boolean isGroupTwoOrFour()   { return containsZero(2, 4);  }
    public static boolean isGroupThreeToSix()  { return containsZero(3, 4, 5, 6); }
    public static boolean isGroupFourToSix()   { return containsZero(4, 5, 6);    }
    public static boolean isGroupFourOrFive()  { return containsZero(4, 5);       }
    public static boolean isGroupSevenOrEight(){ return containsZero(7, 8);       }
    public static boolean isGroupTwoOrThree()  { return containsZero(2, 3);       }
    public static boolean isGroupThreeOrFive() {return containsZero(3, 5);        }
    
    /**
     * Returns at the first argument equal to 0. With no arguments or no zeros it returns false.
     */
    private static boolean containsZero(int... groups) {
        boolean found = false;
        for (int group : groups) {
            if (group == 0) {
                found = true;
                break;
            }
        }
        return found;
    }
}
