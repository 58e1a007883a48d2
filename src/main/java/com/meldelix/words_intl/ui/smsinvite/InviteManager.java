package com.meldelix.words_intl.ui.smsinvite;

import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.words_intl.data.WordsDataStore;
import com.meldelix.words_intl.suggestions.WordsAppConfig;

public class InviteManager
{
    private long lastSeenTime = MINUS_1L;
    private long lastInterstitialShown = MINUS_1L;


    private int interstitialTimesSeen = MINUS_1;
    private int randomSearchTimesSeen = MINUS_1;



    private final int[] reminderDays = {1, 5, 10};

    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, computed in int without overflow.
     */
    private static final long DAY_IN_MILLI_SECONDS = 1000 * 60 * 60 * 24 * 1;
    private static final long MINUS_1L = -1;
    private static final int MINUS_1 = -1;

    /**
     * These are stored preference keys. Changing a string loses values already saved under the old
     * key.
     */
    private static final String TIMES_SEEN_KEY = "sms_invite_intersitial_times_seen";
    private static final String RANDOM_SEARCH_TIMES_SEEN_KEY = "sms_invite_random_search_num_times_seen";
    private static final String LAST_INTERSTITIAL_SHOWN_KEY = "sms_invite_interstial_last_shown_date";
    private static final String LAST_RANDOM_SEARCH_SHOWN_KEY = "sms_invite_random_search_last_seen";

    // Singleton instance
    private static InviteManager instance = null;

    // Preference keys for sent SMS invites
    private static final String SMS_NUM_SENT_KEY_STRING = "num_sms_sent";
    private static final String SMS_LAST_SENT_TIME_KEY_STRING = "sms_invite_last_sms_time_sent";
    /**
     * 1,209,600,000 ms for two weeks and 604,800,000 ms for one week, both below the int limit.
     */
    private static final long TWO_WEEKS_MILLI_SECONDS = 1000 * 60 * 60 * 24 * 7 * 2;
    private static final long WEEK_MILLI_SECONDS = 1000 * 60 * 60 * 24 * 7 * 1;

    private SharedPreferences preferences;

    /**
     * Singleton getter
     * @return the shared instance
     */
    public static InviteManager getInstance() {
        if ( instance == null ) {
            synchronized ( InviteManager.class ) {
                if ( instance == null ) {
                    instance = new InviteManager();
                }
            }
        }
        return instance;
    }

    /**
     * No arguments constructor
     */
    private InviteManager() {
        // The config store must be a WordsDataStore, or this cast fails on first getInstance.
        preferences = ((WordsDataStore)ServiceLocator.getConfigStore()).getPreferences();
    }

    /**
     * Determine whether or not we should show the interstitial invite dialog
     *
     * @return true if we should show the invite dialog, false otherwise
     *
     * The first call only records the current time. The interstitial is never shown once
     * an SMS invite has been sent. If it has been seen less than twice, wait 3 days before
     * showing it again; otherwise wait 2 weeks.
     */
    public boolean shouldShowInterstitial() {

        // This method never records a showing. Callers must call recordInterstitialShown when they
        // display the dialog.
        boolean result = false;

        if (WordsAppConfig.isSmsInviteAvailable())
        {
            // Grab the necessary values
            int timesSeen = preferences.getInt(TIMES_SEEN_KEY, 0);
            long lastShownDate = preferences.getLong(LAST_INTERSTITIAL_SHOWN_KEY, 0);

            //If the user has sent SMS, then we should not show the intersitial
            long lastTimeInviteWasSentInMilliSeconds = preferences.getLong(SMS_LAST_SENT_TIME_KEY_STRING, 0);

            long currentTime = System.currentTimeMillis();
            // A stored 0 means no date yet: this call stores the current time and returns false.
            if(lastShownDate == 0){
                SharedPreferences.Editor edit = preferences.edit();
                edit.putLong(LAST_INTERSTITIAL_SHOWN_KEY, currentTime);
                edit.commit();
            }
            else if(lastTimeInviteWasSentInMilliSeconds > 0){
                return false;
            }
            else{
                // If we've shown the interstitial less than twice,
                // wait three days until we show again
                long interval = 3 * DAY_IN_MILLI_SECONDS;

                // We've shown the interstitial at least twice.  Wait two weeks until showing again.
                if(timesSeen >= 2){
                    interval = TWO_WEEKS_MILLI_SECONDS;
                }

                // The comparison is strict. Example: with timesSeen 1, it is true only once more
                // than 259,200,000 ms have passed since lastShownDate.
                if(currentTime - lastShownDate > interval){
                    result = true;
                }
            }
        }

        return result;
    }


    /**
     * Determine whether or not we should show the smart match random search
     *
     * @return true if we should show the invite dialog, false otherwise
     *
     * Shows up if no invite was sent today, and it has been seen less than twice
     * or was last seen more than a week ago.
     */
    public boolean shouldShowRandomSearch()
    {
        // Unlike shouldShowInterstitial, a true result here counts as a showing and is recorded
        // before returning.
        boolean result = false;

        // This is gated by isSmsInviteReady, a different flag from the interstitial's.
        if (WordsAppConfig.isSmsInviteReady())
        {
            // Grab the necessary values
            int timesSeen = preferences.getInt(RANDOM_SEARCH_TIMES_SEEN_KEY, 0);
            long lastShownDate = preferences.getLong(LAST_RANDOM_SEARCH_SHOWN_KEY, 0);
            long lastTimeInviteWasSentInMilliSeconds = preferences.getLong(SMS_LAST_SENT_TIME_KEY_STRING, 0);
            long currentTime = System.currentTimeMillis();

            // A stored 0 (no SMS sent yet) never counts as today.
            boolean sentInviteToday = DateUtils.isToday( lastTimeInviteWasSentInMilliSeconds );

            // Example: counts 0 and 1 always pass unless an invite went out today. From 2 on, more
            // than a week must have passed since the last showing.
            if (!sentInviteToday && (timesSeen < 2 || (currentTime - lastShownDate) > WEEK_MILLI_SECONDS)) {
                result = true;
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt(RANDOM_SEARCH_TIMES_SEEN_KEY, timesSeen + 1); // We're seeing it now, so increment the count.
                editor.putLong(LAST_RANDOM_SEARCH_SHOWN_KEY, currentTime);
                editor.commit();
            }
        }

        return result;
    }

    /**
     * This method should be called every time we show the invite dialog
     * need to update the shared preferences to reflect that
     * that information
     */
    public void recordInterstitialShown() {

        // Update the values
        long currentTime = System.currentTimeMillis();
        lastInterstitialShown = currentTime;
        // The count comes from preferences, not from the field, so the stored value stays the
        // source of truth.
        interstitialTimesSeen = preferences.getInt(TIMES_SEEN_KEY, 0) + 1;

        // Write them to the SharedPrefs
        SharedPreferences.Editor edit = preferences.edit();
        edit.putLong(LAST_INTERSTITIAL_SHOWN_KEY, lastInterstitialShown);
        edit.putInt(TIMES_SEEN_KEY, interstitialTimesSeen);
        edit.commit();
    }

    /**
     * This method should be called every time that we successfully send an SMS
     * need to update the shared preferences to reflect that
     * that information
     */
    public static void recordSmsSent(int smsSentCount) {
        // Static and reading preferences directly, so it works without getInstance. The timestamp
        // stops the interstitial from then on and the random search for the rest of that day.
        int smsSent = ((WordsDataStore)ServiceLocator.getConfigStore()).getPreferences().getInt(SMS_NUM_SENT_KEY_STRING, 0);

        SharedPreferences.Editor edit = ((WordsDataStore)ServiceLocator.getConfigStore()).getPreferences().edit();
        edit.putInt(SMS_NUM_SENT_KEY_STRING, smsSent+smsSentCount);
        edit.putLong(SMS_LAST_SENT_TIME_KEY_STRING, System.currentTimeMillis());
        edit.commit();
    }

    /**
     * Simple getter for the invite URL
     *
     * @return the invite URL
     */
    public static String getInviteUrl() {
        return "http://invite.example/s04";
    }
}
