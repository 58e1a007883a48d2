/*
 * Each test signs up a new account, opens the leaderboard or store screen through
 * ActivityRegistry, and checks with requested which calls reached the StubServer after the mark
 * taken before the test. The store tests either map Robolectric's bind-service shadow to a billing
 * binder that records every request type, or make the billing bind action unbindable. The
 * endProcess override ends the process and then clears BillingService's static marketService, so
 * the next test starts from an unbound state.
 */
package com.meldelix.words_intl;

import static com.meldelix.words_intl.AppDriver.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.android.vending.billing.IMarketBillingService;
import com.meldelix.stubserver.StubServer;
import com.meldelix.wfframework.ActivityRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * J21 (weekly leaderboard) and J22 (store) against the stand-in server, for an account made on the
 * login screen. The store's purchases go to the billing stand-in (IMarketBillingService), which
 * answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sv")
public class LeaderboardStoreJobsTest extends JobTestBase {
    @After
    @Override
    public void endProcess() throws Exception {
        AppDriver.endProcess();
        // A new process has no billing connection yet.
        java.lang.reflect.Field market = com.meldelix.toybox.payments.BillingService.class.getDeclaredField("marketService");
        market.setAccessible(true);
        // The field is static, so set takes null as its owner; without this it would still hold
        // the previous test's binder value.
        market.set(null, null);
    }

    @Test
    public void weeklyLeaderboardFromServerByMetricAndPeriod() {
        Activity games = AppDriver.signUp("lea@example.com", "Lea");
        // The registry's leaderboard activity, as the list's leaderboard cell starts it.
        games.startActivity(new Intent(games, ActivityRegistry.getInstance().getLeaderboardActivity()));
        Activity board = AppDriver.follow();
        AppDriver.settle();
        assertTrue(AppDriver.texts(board).contains("This Week"));
        // Query matching is by substring, so this checks that the user's id and the weekly words
        // board are adjacent, in that order: for example
        // "ids=5&board=global_leaderboard_this_week_number_of_words".
        String me = "ids=" + com.meldelix.wfframework.ServiceLocator.getMainModel().getCurrentUser().getId();
        assertTrue(requested("GET", "/leaderboard", me + "&board=global_leaderboard_this_week_number_of_words"));

        // Switching the metric changes only the board name's ending, from number_of_words to
        // average_word_score; the period stays this_week.
        board.findViewById(R.id.metric_average_word_button).performClick();
        AppDriver.settle();
        assertTrue(requested("GET", "/leaderboard", "board=global_leaderboard_this_week_average_word_score"));

        board.findViewById(R.id.leaderboard_timescale_button).performClick();
        AppDriver.settle();
        // The timescale button shows a dialog holding a list of periods, and row 1 is the one that
        // leads to the last_week board. performItemClick needs that row already laid out as child
        // 1.
        ListView periods = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        periods.performItemClick(periods.getChildAt(1), 1, periods.getItemIdAtPosition(1));
        AppDriver.settle();
        assertTrue(requested("GET", "/leaderboard", "board=global_leaderboard_last_week_average_word_score"));
    }

    @Test
    public void storeListsProductsAndAnUnpaidPurchaseGrantsNothing() {
        // Collects the BILLING_REQUEST value of each call the store makes, in order.
        List<String> billing = new ArrayList<>();
        // Both the action and the package must match for the shadow to hand this binder to the
        // app's bindService.
        Intent bind = new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "MarketBillingService"), new IMarketBillingService.Stub() {
                    @Override
                    public Bundle sendBillingRequest(Bundle request) throws android.os.RemoteException {
                        // The request type is recorded before delegating, so a call still counts
                        // even if the base stub's reply does nothing.
                        billing.add(request.getString("BILLING_REQUEST"));
                        return super.sendBillingRequest(request);
                    }
                });
        Activity store = openStore("Stella");
        store.findViewById(R.id.availableProductsButton).performClick();
        AppDriver.settle();
        assertTrue(requested("GET", "/mtx_products", "game_type=WordGame"));
        // The products request ends in a "Job finished" dialog; it is dismissed so the next
        // button's dialog shows over the store and not over it.
        assertTrue(AppDriver.texts(store).contains("Job finished"));
        ShadowDialog.getLatestDialog().dismiss();
        store.findViewById(R.id.purchasedProductsButton).performClick();
        AppDriver.settle();
        assertTrue(requested("GET", "/coin_products", "game_type=WordGame"));
        ShadowDialog.getLatestDialog().dismiss();

        store.findViewById(R.id.simulatePurchasedButton).performClick();
        AppDriver.settle();
        // The unpaid purchase goes only as far as a RESTORE_TRANSACTIONS request to billing. A
        // null query in requested matches any POST /mtx_transactions, so no transaction may be
        // sent, and the coin count stays 0.
        assertTrue(billing.toString(), billing.contains("RESTORE_TRANSACTIONS"));
        assertTrue(!requested("POST", "/mtx_transactions", null));
        assertEquals(0, com.meldelix.wfframework.ServiceLocator.getMainModel().getCurrentUser().getCoin());
    }

    @Test
    public void purchaseThatBillingCannotTakeIsRefused() {
        // No billing service on the device: the purchase is refused with the cannot-connect dialog.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.MarketBillingService.BIND");
        Activity store = openStore("Stan");
        store.findViewById(R.id.simulatePurchasedButton).performClick();
        AppDriver.settle();
        assertTrue(AppDriver.texts(store).contains(store.getString(R.string.billing_cannot_connect_title)));
        assertTrue(!requested("POST", "/mtx_transactions", null));
    }

    private Activity openStore(String name) {
        // The address is built from the name, so each test gets a distinct account.
        Activity games = AppDriver.signUp(name + "@example.com", name);
        games.startActivity(new Intent(games, ActivityRegistry.getInstance().getStoreActivity()));
        Activity store = AppDriver.follow();
        // The billing bind is not a service to start.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        AppDriver.settle();
        return store;
    }

    /**
     * Only requests since this test's mark count. A null query matches any request with that
     * method and path; otherwise the request's query must be non-null and contain the given text.
     */
    private boolean requested(String method, String path, String query) {
        for (StubServer.Request r : stub.received.subList(mark, stub.received.size())) {
            if (r.method.equals(method) && r.path.equals(path) && (query == null || (r.query != null && r.query.contains(query)))) {
                return true;
            }
        }
        return false;
    }

}
