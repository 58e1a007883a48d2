/*
 * Tablet friend list that tags friends with a recommendation type and uses those tags to choose,
 * title and sort rows. loadFacebookFriends rebuilds the maps from the registry and the main model,
 * and onSectionsBuilt adds pending suggestions that have cached profiles to the lists being
 * sectioned. The sorter from createSorter reads the same maps for visibility, section titles,
 * section order and sort keys, so it reflects the latest load. Selecting a contact sends an
 * analytics event labelled by its recommendation type before the friend is picked.
 */
package com.meldelix.words_intl.ui.facebook;

import android.os.Bundle;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.facebook.FacebookFriend;
import com.meldelix.wfframework.model.GameSource;
import com.meldelix.wfframework.model.User;
import com.meldelix.wfframework.ui.facebook.ContactNameFormatter;
import com.meldelix.words_intl.ComponentLocator;
import com.meldelix.words_intl.R;
import com.meldelix.words_intl.data2.FriendSuggestion;
import com.meldelix.words_intl.data2.NoTurnReason;
import com.meldelix.words_intl.suggestions.WordsAppConfig;

import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Recommendation data for the friend list, keyed by Facebook id. The maps are filled by
 * loadFacebookFriends, which empties them first, and read by the sorter from createSorter.
 */
public class WordsISFFacebookContactsFragmentTablet extends WordsFacebookContactsFragmentTablet {
    /**
     * Later puts overwrite earlier ones for the same id, so the last matching step wins: a friend
     * first tagged TOP who was also reactivated recently ends up as RECENT.
     */
    Map<Long, RecommendationType> recommendationTypes = new HashMap<>();
    /**
     * Filled for TOP entries only; the stored trait text becomes their sort key.
     */
    Map<Long, String> recommendationNames = new HashMap<>();
    /**
     * Keyed by the localized label text, because recommended section titles are those labels; it
     * is rewritten on each load.
     */
    Map<String, Integer> sectionOrder = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void loadFacebookFriends() {
        super.loadFacebookFriends();
        // Each load starts from empty maps, so no recommendation from an earlier load remains.
        recommendationTypes.clear();
        recommendationNames.clear();

        //Section order follows the declaration order of the recommendation types
        int orderCount = 0;
        for(RecommendationType recommendationType : RecommendationType.values()) {
            // Gives TOP 0, NEW 1, RECENT 2, PAST 3 and FRIENDS_OF_FRIENDS 4, so the top section
            // sorts first.
            sectionOrder.put(getActivity().getString(recommendationType.labelResId), orderCount);
            orderCount++;
        }

        //First, add the top suggestions.
        for(FriendSuggestion suggestion : ComponentLocator.getRegistry().getFinishedGames()) {
            recommendationTypes.put(suggestion.getFbId(), RecommendationType.TOP);
            recommendationNames.put(suggestion.getFbId(), suggestion.getTrait());
        }
        // Past opponents, new friends and recently returning friends are looked at only under this
        // config variant.
        if(WordsAppConfig.isFbFriendListVariantThree()) {
            //Next - Past Recommendations
            for (long id : ComponentLocator.getRegistry().getPastOpponents()) {
                // Past opponents are found in the user cache by id; ids with no cached user are
                // skipped.
                User user = com.meldelix.wfframework.ServiceLocator.getMainModel().getCachedUser(id);
                if (user != null) {
                    recommendationTypes.put(user.getFacebookId(), RecommendationType.PAST);
                }
            }

            //Then, see if any of this user's facebook friends are new to Words.
            List<User> friendProfiles = com.meldelix.wfframework.ServiceLocator.getMainModel().getGames(ServiceLocator.getNetworking().getUser().getFriendIds());

            if (friendProfiles != null) {
                for (User user : friendProfiles) {
                    // A friend who is new and also reactivated is tagged NEW and then RECENT, and
                    // RECENT stays because it is put last.
                    if (user.isFacebookNew()) {
                        recommendationTypes.put(user.getFacebookId(), RecommendationType.NEW);
                    }

                    Date reactivationDate = user.getReactivationDate();
                    if (reactivationDate != null) {
                        long timeReactivation = reactivationDate.getTime();
                        long now = Calendar.getInstance().getTimeInMillis();
                        // reactivated within the last 14 days
                        if ((now - timeReactivation) / 86400000L <= 14L) {
                            recommendationTypes.put(user.getFacebookId(), RecommendationType.RECENT);
                        }
                    }
                }
            }
        }

        //If neither of those exist, let's see if there are FOF's for this user.
        if (recommendationTypes.isEmpty() && ComponentLocator.getRegistry().hasMore()) {
            List<FriendSuggestion> fofSuggestions = ComponentLocator.getRegistry().getPendingGames();
            if (fofSuggestions != null)
                for (int i = 0; i < 10 && i < fofSuggestions.size(); i++) {
                    recommendationTypes.put(fofSuggestions.get(i).getFbId(), RecommendationType.FRIENDS_OF_FRIENDS);
                }
        }
    }

    @Override
    public final void onContactDeselected(FacebookFriend contact) {
        // Counts a plain "friends" pick with no recommendation type, then selects the friend with
        // the Facebook game source and no tracking value.
        FriendSuggestion suggestion = ComponentLocator.getManager().findByFbId(contact.getId());
            ServiceLocator.getAnalytics().countEvent("flows", "fb_friend_list",
                    "select_user", "friends", suggestion != null ? suggestion.getZtrack() : null, null, null);
        selectFriend(contact, GameSource.FACEBOOK, null);
    }

    @Override
    public final void onContactSelected(FacebookFriend contact) {
        FriendSuggestion suggestion = ComponentLocator.getManager().findByFbId(contact.getId());
        // The recommendation type sets the action sent to analytics, so new, past-opponent,
        // returning, top and friends-of-friends picks are counted apart.
        RecommendationType recommendationType = recommendationTypes.get(contact.getId());
        String action = null;
        switch(recommendationType) {
            case NEW:
                action = "recommended_new";
                break;
            case PAST:
                action = "recommended_exopp";
                break;
            case RECENT:
                action = "recommended_returning";
                break;
            case TOP:
                action = "recommended_topsuggestion";
                break;
            case FRIENDS_OF_FRIENDS:
                action = "recommended_fof";
                break;
        }

            ServiceLocator.getAnalytics().countEvent("flows", "fb_friend_list",
                    "select_user", action, suggestion != null ? suggestion.getZtrack() : null, null, null);
        // The suggestion's tracking value, when one exists, is passed to selectFriend as well as
        // sent with the event.
        selectFriend(contact, NoTurnReason.FACEBOOK, suggestion != null ? suggestion.getZtrack() : null);
    }

    @Override
    protected final void onSectionsBuilt(List<FacebookFriend> contacts, List<User> profiles, Map<Long, User> contactsWithoutProfiles) {
        // Each pending suggestion whose user is cached is added to the contacts, the profiles and
        // the map keyed by its Facebook id, so it can be listed beside real friends.
        if(ComponentLocator.getRegistry().hasMore()) {
            List<FriendSuggestion> fofSuggestions = ComponentLocator.getRegistry().getPendingGames();
            for(FriendSuggestion suggestion : fofSuggestions) {
                User user = com.meldelix.wfframework.ServiceLocator.getMainModel().getCachedUser(suggestion.getGwfId());
                if(user != null) {
                    FacebookFriend contact = new FacebookFriend(suggestion.getFbId(), suggestion.getFbName());
                    contacts.add(contact);
                    profiles.add(user);
                    contactsWithoutProfiles.put(suggestion.getFbId(), user);
                }
            }
        }
    }

    @Override
    public final ContactNameFormatter createSorter() {
        return new ContactNameFormatter() {

            @Override
            public boolean isSectionMember(FacebookFriend contact, User profile) {
                // A contact belongs to the section only if it is among the signed-in user's
                // friends and has a profile.
                return ServiceLocator.getNetworking().getUser().getFriends().contains(contact) && profile != null;
            }

            @Override
            public boolean isVisible(FacebookFriend contact, User profile) {
                // Only contacts tagged by loadFacebookFriends are shown.
                return recommendationTypes.containsKey(contact.getId());
            }

            @Override
            public Comparator<String> getSectionComparator() {
                return new Comparator<String>() {
                    @Override
                    public int compare(String lhs, String rhs) {
                        // Section titles are ordered by plain String comparison.
                        return lhs.compareTo(rhs);
                    }
                };
            }

            @Override
            public Comparator<String> getSortComparator() {
                return new Comparator<String>() {
                    @Override
                    public int compare(String lhs, String rhs) {
                        // Orders labels by their sectionOrder position, for example the top label
                        // (0) before the past label (3); both strings are expected to be
                        // recommendation labels.
                        return sectionOrder.get(lhs).compareTo(sectionOrder.get(rhs));
                    }
                };
            }

            @Override
            public String getSectionTitle(FacebookFriend contact, User profile, boolean recommended) {
                // Recommended rows get their type's label; other rows get the first letter of the
                // upper-cased name, so "ann" goes under "A".
                if(recommended)
                    return getActivity().getString(recommendationTypes.get(contact.getId()).labelResId);
                return contact.getName().toUpperCase().substring(0,1);
            }

            @Override
            public String getSortKey(FacebookFriend contact, User profile, boolean recommended) {
                // TOP uses the stored trait, PAST the registry display name and FRIENDS_OF_FRIENDS
                // the suggestion's trait; when that value is missing, and for NEW and RECENT, the
                // last-active text below is used.
                if(recommended) {
                    if(recommendationTypes.containsKey(contact.getId())) {
                        if(recommendationTypes.get(contact.getId()) == RecommendationType.TOP) {
                            // Top recommendations
                            String value = recommendationNames.get(contact.getId());
                            if (value != null) {
                                return value;
                            }
                        }
                        if(recommendationTypes.get(contact.getId()) == RecommendationType.PAST) {
                            // recommendations of past opponents
                            String trait = ComponentLocator.getRegistry().getDisplayName(profile);
                            if (trait != null) {
                                return trait;
                            }
                        }
                        if(recommendationTypes.get(contact.getId()) == RecommendationType.FRIENDS_OF_FRIENDS) {
                            // Friends of friends recommendations
                            FriendSuggestion suggestion = ComponentLocator.getManager().findByFbId(contact.getId());
                            if (suggestion != null) {
                                String trait = suggestion.getTrait();
                                if(trait != null)
                                    return trait;
                            }
                        }
                    }
                }
                // A missing last-active date is replaced by the epoch, new Date(0), before
                // formatting.
                return formatLastActive(getActivity(), profile.getLastGameActiveDate() == null ? new Date(0) : profile.getLastGameActiveDate());
            }
        };
    }

    @Override
    public final String getTitle(boolean recommended) {
        // The header string is chosen by the recommended flag: recommended contacts or all
        // friends.
        return recommended ? getActivity().getString(R.string.txt_facebook_contacts_recommended) : getActivity().getString(R.string.txt_facebook_contacts_friends);
    }
}
