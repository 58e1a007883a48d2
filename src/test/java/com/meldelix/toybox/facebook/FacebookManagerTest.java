/*
 * Exercises FacebookManager's friend ordering and its session state. The sort test checks
 * FacebookFriend.LAST_NAME_ORDER on its own. The session test calls logEvent, then
 * showInviteDialog, whose callback must end with success. After that the manager reports a user,
 * friend lists and a saved id list, and requestFriends with a LogoutCallback then clears that
 * state. Each later assertion reads state left by an earlier call, so the calls must run in this
 * order.
 */
package com.meldelix.toybox.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.meldelix.toybox.facebook2.LifecycleCallback;
import com.meldelix.toybox.facebook.session.LogoutCallback;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FacebookManagerTest {

    /**
     * Maps friends to their names in list order, so lists can be compared directly.
     */
    private static List<String> names(List<FacebookFriend> friends) {
        List<String> names = new ArrayList<String>();
        for (FacebookFriend friend : friends) names.add(friend.getName());
        return names;
    }

    @Test
    public void lastNameOrderTakesANameWithoutASpaceWhole() {
        List<FacebookFriend> friends = new ArrayList<FacebookFriend>(List.of(new FacebookFriend(1L, "Ann Lee"),
                new FacebookFriend(2L, "Kim"), new FacebookFriend(3L, "Cy Abel")));
        // The sort key is the text after the space, or the whole name when there is none. The
        // single-word name therefore sorts by its first letter K, between the A and the L that
        // start the other two last names.
        friends.sort(FacebookFriend.LAST_NAME_ORDER);
        assertEquals(List.of("Cy Abel", "Kim", "Ann Lee"), names(friends));
    }

    @Test
    public void loginLoadsUserAndAppFriendsThenLogoutDropsThem() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> events = new ArrayList<String>();
        FacebookManager facebook = FacebookManager.getInstance();
        facebook.logEvent(activity, "123456");

        facebook.showInviteDialog(activity, new LifecycleCallback() {
            public void onReady() { events.add("ready"); }
            public void onDismiss() { events.add("dismiss"); }
            public void onSuccess() { events.add("success"); }
            public void onFailure() { events.add("failure"); }
        }, "email");

        // Only dismiss and then success are expected; ready and failure must not appear.
        assertEquals(List.of("dismiss", "success"), events);
        assertTrue(facebook.isLoggedIn());
        assertTrue(facebook.isConnected());
        UserInfo user = facebook.getUser();
        assertEquals("Sam S.", user.getShortName());
        // getPhotos holds three friends and getFriends only two of them. Two ids are also saved
        // comma-joined under app_friend_ids.
        assertEquals(List.of("Alex Baker", "Blair Carter", "Casey Diaz"), names(user.getPhotos()));
        assertEquals(List.of("Alex Baker", "Casey Diaz"), names(user.getFriends()));
        assertEquals("100002,100004", activity.getSharedPreferences("facebook-session", Context.MODE_PRIVATE).getString("app_friend_ids", null));

        facebook.requestFriends(activity, new LogoutCallback() {
            public void onSuccess() { events.add("logged out"); }
            public void onFailure() { events.add("logout failed"); }
        });

        // Index 2 is used because the two dialog events came first. The LogoutCallback is expected
        // to have run before requestFriends returns.
        assertEquals("logged out", events.get(2));
        assertFalse(facebook.isLoggedIn());
        assertEquals(null, facebook.getUser());
        // access_token must be removed from the session preferences, not just left empty.
        assertFalse(activity.getSharedPreferences("facebook-session", Context.MODE_PRIVATE).contains("access_token"));
    }
}
