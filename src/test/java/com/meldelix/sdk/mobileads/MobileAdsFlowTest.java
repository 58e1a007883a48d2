/*
 * Exercises the mobile ads SDK against a local StubServer. The main test follows one flow:
 * initialize, fetch the slots, file-cache a creative, show a banner and an interstitial, report
 * the impression, credit a reward and renew a refused session. It shares state through the
 * AdCacheManager, MobileAdManager, DapiService and UserSessionManager singletons. The other two
 * tests check a slot's round trip through MobileAdsDao and how slot availability filters
 * AdConfig's standard slots. Here await throws an AssertionError naming what timed out, and sent
 * searches every recorded request body after URL-decoding it.
 */
package com.meldelix.sdk.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.meldelix.core.net.ServiceHost;
import com.meldelix.core.usersession.UserSessionManager;
import com.meldelix.core.util.SocialUtil.SNID;
import com.meldelix.sdk.mobileads.dapi.DapiCallback;
import com.meldelix.sdk.mobileads.dapi.DapiService;
import com.meldelix.sdk.mobileads.model.AdEventRecord;
import com.meldelix.sdk.mobileads.model.TrackingEvent;
import com.meldelix.sdk.mobileads.database.AdCacheManager;
import com.meldelix.sdk.mobileads.database.AdFileCache;
import com.meldelix.sdk.mobileads.database.MobileAdsDao;
import com.meldelix.sdk.mobileads.model.AdPlacement;
import com.meldelix.sdk.mobileads.model.Creative;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.model.Placement;
import com.meldelix.sdk.mobileads.model.RewardClaim;
import com.meldelix.sdk.mobileads.mraid.BaseAdView;
import com.meldelix.sdk.mobileads.mraid.HtmlAdView;
import com.meldelix.sdk.mobileads.mraid.MraidAdView;
import com.meldelix.sdk.mobileads.mraid.RedirectAdView;
import com.meldelix.sdk.mobileads.utils.AdConfig;
import com.meldelix.stubserver.StubServer;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MobileAdsFlowTest {
    private StubServer stub;

    @After
    public void tearDown() {
        System.clearProperty(ServiceHost.PROPERTY);
        if (stub != null) {
            stub.stop();
        }
    }

    /**
     * Waits at most 20 seconds and fails loudly on timeout; each pass runs the main-looper tasks,
     * so posted callbacks can change the condition.
     */
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Whether a request sent to the stand-in holds the text (form bodies are decoded first). */
    private boolean sent(String text) {
        for (StubServer.Request request : stub.received) {
            // Decoding matters because form bodies percent-encode JSON, so quotes and colons would
            // not otherwise match.
            if (URLDecoder.decode(request.bodyText(), StandardCharsets.UTF_8).contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * J24, sdk side: start-up fetches the standard and the rewarded slots through the DAPI
     * stand-in; the standard slot becomes a placement whose creative is downloaded and shown as a
     * banner and as a precached interstitial (its impression reported), and the rewarded ad's
     * credit reaches the app's listener as a claim.
     */
    @Test
    public void fetchedAdsGiveCachedBannerAndRewardCredit() throws Exception {
        stub = StubServer.start();
        System.setProperty(ServiceHost.PROPERTY, stub.url());
        // Storage is marked as mounted before initialize, so code that checks its state finds it
        // available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        // A network as a device reports it, with its type name (Robolectric's default has none).
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        // The active network must be set before initialize so the SDK sees a connected Wi-Fi
        // network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        final List<RewardClaim> claims = new CopyOnWriteArrayList<RewardClaim>();

        // The arguments are the game id 5001, the client id 7, the standard slots, the rewarded
        // slots and the reward listener; the later asserts look for 5001 as "a" and 7 as clientId.
        MobileAdManager.initialize(app, 5001, 7, new String[] {"MOB_WWF_BAN"}, new String[] {"W2E_SLOT"},
                new AdLoadedListener() {
                    @Override
                    public void onAdLoaded(RewardClaim claim) {
                        claims.add(claim);
                    }
                });
        // Even with release called at once, the awaits below still see both slots arrive, so the
        // work started by initialize carries on after it.
        MobileAdManager.release();

        final AdCacheManager cache = AdCacheManager.getInstance();
        // Both slots must be in the shared AdCacheManager before the rest of the flow can use
        // them.
        await("both slots", () -> cache.findCampaign("MOB_WWF_BAN") != null && cache.findCampaign("W2E_SLOT") != null);
        // The anonymous auth and the ad calls carry the game id as the app id, and the client id.
        assertTrue(sent("adEngine.fetchAds") && sent("adEngine.selectAds"));
        assertTrue(sent("\"a\":\"5001\""));
        assertTrue(sent("\"clientId\":7"));
        // The tracker is installed once the session is ready.
        await("a tracked count", () -> sent("track.logCount"));

        // The first content of the first creative of the standard slot's first line item.
        final Creative content = cache.findCampaign("MOB_WWF_BAN").getLineItems().get(0).getCreatives().get(0)
                .getFirstContent();
        // The download runs in the background, and the banner below is built only once the file is
        // cached.
        await("the creative in the file cache", () -> AdFileCache.isCached(content));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BannerContainer banner = MobileAdManager.getInstance().createAdView("MOB_WWF_BAN", activity);
        assertNotNull(banner);
        // For this slot's creative, the banner holds a RedirectAdView.
        assertTrue(banner.getAdView() instanceof RedirectAdView);

        // The interstitial between moves: precached from the same placement, then shown.
        MobileAdManager manager = MobileAdManager.getInstance();
        // Precaching must come before showCachedAd; hasReadyAd and isAdAvailable both have to
        // report the ad as ready.
        manager.cacheAd("MOB_WWF_BAN", null, null, activity);
        assertTrue(manager.hasReadyAd("MOB_WWF_BAN") && MobileAdManager.isAdAvailable("MOB_WWF_BAN"));
        final List<String> shown = new CopyOnWriteArrayList<String>();
        // onComplete records "shown" and onResult records "closed"; only "shown" is expected,
        // because the ad is never closed.
        manager.showCachedAd("MOB_WWF_BAN", new ResultCallback<BaseAdView>() {
            @Override
            public void onResult(BaseAdView result) {
                shown.add("closed");
            }

            @Override
            public void onError(Error error) {
                shown.add("error " + error.getMessage());
            }

            @Override
            public void onComplete() {
                shown.add("shown");
            }
        }, activity);
        final ShadowActivity launcher = shadowOf(activity);
        final Intent[] started = new Intent[1];
        // The lambda cannot assign a local variable, so the intent is kept in a one-element array;
        // getNextStartedActivity removes each intent as it returns it.
        await("the ad screen", () -> (started[0] = launcher.getNextStartedActivity()) != null);
        assertEquals(ZMobileAdActivity.class.getName(), started[0].getComponent().getClassName());
        // The ad screen is built from the captured intent, so it receives whatever extras
        // showCachedAd put there.
        ZMobileAdActivity adScreen = Robolectric.buildActivity(ZMobileAdActivity.class, started[0]).setup().get();
        assertTrue(adScreen.currentAd instanceof HtmlAdView);
        // The page finishing loading puts the ad on the screen.
        WebView page = findWebView(adScreen.currentAd);
        // Reporting 100% progress through the chrome client stands for the page having loaded,
        // which triggers onComplete.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        assertEquals(List.of("shown"), shown);
        assertEquals(adScreen.currentAd, ((ViewGroup) adScreen.findViewById(android.R.id.content)).getChildAt(0));
        // Once its window shows it (as the system tells the views), its impression is reported.
        adScreen.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        // The two strings may appear in different requests; it is enough that both were sent.
        await("the impression report", () -> sent("adEngine.report") && sent("impression"));

        // The rewarded creative's page credits the reward through mraidext://credit.
        Placement rewarded = cache.findCampaign("W2E_SLOT");
        // The result stored for "req-1" is passed on so that the ad view is tied to that request
        // id.
        AdPlacement placement = cache.lookupResultById("W2E_SLOT", "req-1");
        BaseAdView adView = MobileAdManager.getInstance().createAdFromPlacement("W2E_SLOT", null, false, null,
                activity, placement, "req-1");
        assertTrue(adView instanceof MraidAdView);
        WebView webView = findWebView(adView);
        // Passes the credit URL to the web view client as if the page had navigated to it.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "mraidext://credit?payload=reward-W2E&signature=sig-W2E");

        await("the credit", () -> !claims.isEmpty());
        RewardClaim claim = claims.get(0);
        assertEquals("W2E_SLOT", claim.getAdSlotName());
        // The claim text comes from the fetched placement, and it carries the client id, as the
        // next line shows.
        assertEquals(rewarded.getRewardClaim().getRewardClaim(), claim.getRewardClaim());
        assertTrue(claim.getRewardClaim().contains("client=7"));
        assertEquals("reward-W2E", claim.getProviderPayload());
        assertEquals("sig-W2E", claim.getProviderPayloadSignature());

        // A session the server refuses is renewed, and the call then goes through.
        UserSessionManager.getInstance(app).getSession(SNID.Anonymous).mToken = "refused";
        final List<String> reported = new CopyOnWriteArrayList<String>();
        DapiService.getInstance().reportEvents(List.of(new AdEventRecord(TrackingEvent.Unfulfilled,
                System.currentTimeMillis(), "MOB_WWF_BAN", "s-1")), new DapiCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        reported.add("ok");
                    }

                    @Override
                    public void onError(int code, String message, JSONObject data) {
                        reported.add("error " + code);
                    }
                });
        await("the report after renewal", () -> !reported.isEmpty());
        assertEquals(List.of("ok"), reported);
        // After the retry succeeds, the stored token has been replaced.
        assertFalse("refused".equals(UserSessionManager.getInstance(app).getSession(SNID.Anonymous).mToken));
    }

    /**
     * Searches only the direct children of the group, not nested views, and fails the test if it
     * finds no web view.
     */
    private static WebView findWebView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof WebView) {
                return (WebView) child;
            }
        }
        throw new AssertionError("no web view");
    }

    /** A stored slot read back after a restart still serves its uncapped line item with all its contents. */
    @Test
    public void storedSlotWithoutFrequencyCapStaysEligible() throws Exception {
        // A creative with two URL contents, inside a line item with an UNLIMITED goal and no
        // frequency-cap fields.
        JSONObject creative = new JSONObject().put("id", 11).put("type", "IMAGE").put("redirect", "https://ads.example/click")
                .put("weight", 1).put("contents", new JSONArray()
                        .put(new JSONObject().put("payloadType", "URL").put("payload", "https://ads.example/a.png"))
                        .put(new JSONObject().put("payloadType", "URL").put("payload", "https://ads.example/b.png")));
        JSONObject lineItem = new JSONObject().put("id", 11).put("type", "standard").put("priority", 1)
                .put("goalType", "UNLIMITED").put("creatives", new JSONArray().put(creative));
        Placement fetched = new Placement(new JSONObject().put("name", "MOB_WWF_BAN").put("width", 320).put("height", 50)
                .put("lineItems", new JSONArray().put(lineItem)));
        MobileAdsDao dao = new MobileAdsDao(RuntimeEnvironment.getApplication());
        dao.open();
        dao.insertAdSlot(fetched);
        // The transaction is marked successful before close; the slot is then read back in a
        // separate open and close, so it comes from the store and not from the fetched object.
        dao.markTransactionSuccessful();
        dao.close();

        dao.open();
        Placement stored = dao.getAdSlot("MOB_WWF_BAN");
        dao.close();

        LineItem item = stored.getLineItems().get(0);
        // A line item stored without cap fields must still count as below its frequency cap.
        assertTrue(item.isBelowFrequencyCap());
        // Both contents of the creative survive the round trip.
        assertEquals(2, item.getCreatives().get(0).getContents().size());
    }

    /** A slot the server says has no ads before a later time is not requested until then. */
    @Test
    public void slotToldToWaitIsNotRequested() throws Exception {
        // Standard slots A and B, with no rewarded slots.
        AdConfig.getInstance().init(RuntimeEnvironment.getApplication(), 1, 2, new String[] {"A", "B"}, null);
        // The time is in seconds, 300 past now: for example, 1,700,000,000 becomes 1,700,000,300.
        long later = System.currentTimeMillis() / 1000L + 300;
        // The availability error names only slot B, with a wait time still in the future.
        AdHandler.updateSlotAvailability(new JSONObject().put("errors", new org.json.JSONArray()
                .put(new JSONObject().put("adSlotName", "B").put("minWaitTimeForAdSlotAvailability", later))));

        // Slot B is dropped until the wait time passes, leaving only A.
        assertEquals(List.of("A"), AdConfig.getInstance().getStandardSlots());
    }
}
