package com.meldelix.words_intl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.meldelix.sdk.mobileads.BannerContainer;
import com.meldelix.sdk.mobileads.MobileAdManager;
import com.meldelix.sdk.mobileads.database.AdCacheManager;
import com.meldelix.sdk.mobileads.database.AdFileCache;
import com.meldelix.sdk.mobileads.model.Creative;
import com.meldelix.sdk.promotions.ui.PromoPrestitialActivity;
import com.meldelix.sdk.mobileads.ZMobileAdActivity;
import com.meldelix.stubserver.GameServerArea;
import com.meldelix.stubserver.ToyboxArea;
import com.meldelix.toybox.utils.Md5Util;

import com.meldelix.toybox.ads.ui.RentavikAdView;
import com.meldelix.wfframework.ui.gameslist.GameListCellType;
import com.meldelix.words_intl.board.Tile;
import com.meldelix.words_intl.ui.game.WordsGameFragment;
import com.rentavik.lib.component.networkcomponent.rentavik.RentavikFullscreenActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

/**
 * J24: ads on the games list and the game screen, through the ad stand-ins (the Rentavik SDK
 * stand-in by default; the ad server's DAPI stand-in under the zap-zac experiment) and the
 * promotions stand-in. J26: analytics batches and the asset patcher's downloads, after a log-in
 * against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sv-h800dp")
public class AdsAnalyticsJobsTest extends JobTestBase {
    @After
    @Override
    public void endProcess() throws Exception {
        GameServerArea server = AppDriver.area(GameServerArea.class);
        server.experimentVariants.clear();
        server.clientFeatures.remove("wwf_show_prestitial");
        // The ad manager is set up once per process.
        if (MobileAdManager.isInitialized()) {
            MobileAdManager.destroy();
            ReflectionHelpers.setStaticField(MobileAdManager.class, "appContext", null);
        }
        // So is the Rentavik SDK, with its fullscreen decorator.
        ReflectionHelpers.setStaticField(com.rentavik.lib.RentavikSdk.class, "initialized", false);
        AppDriver.endProcess();
    }

    /**
     * J24: the games list shows the banner (Rentavik stand-in) and, once the server has turned it
     * on, the promotions prestitial the next time the app opens.
     */
    @Test
    public void gamesListShowsBannerAndPromotionPrestitial() throws Exception {
        AppDriver.area(GameServerArea.class).clientFeatures.add("wwf_show_prestitial");
        // The promotions' owner puts the promotion on its server.
        AppDriver.call("POST", "/promotions/content/promotion.get", null, new JSONObject().put("message", new JSONArray().put(new JSONObject()
                .put("launch_url", "othergame://launch").put("install_url", "https://store.example/othergame")
                .put("track_id", "t-1").put("target_game_id", "77")
                .put("asset_url", new JSONObject().put("value", "https://ads.example/creatives/promo.png")))).toString());

        Activity games = AppDriver.signUp("adam@example.com", "Adam");
        ViewGroup ads = games.findViewById(R.id.adContainer);
        assertTrue(AppDriver.await(() -> ads.getChildCount() == 1 && ads.getChildAt(0) instanceof RentavikAdView
                && !AppDriver.texts(ads).isEmpty()));

        AppDriver.settle();
        Activity again = AppDriver.launch();
        assertTrue(AppDriver.await(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return again instanceof PromoPrestitialActivity
                    || next != null && PromoPrestitialActivity.class.getName().equals(next.getComponent().getClassName());
        }));
    }

    /**
     * J24 under the zap-zac experiment: the ad server's slots are fetched, the list's banner is its
     * MOB_WWF_BAN ad, and the game screen precaches its interstitial (MOB_WWF_I12), shows it after a
     * played word and, once the player closes it, precaches the next.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void experimentBringsServerBannerAndPrecachedInterstitial() throws Exception {
        AppDriver.area(GameServerArea.class).experimentVariants.put("wwf_zap_zac_5", 3);
        // A device's network has a type name, and its external storage holds the ad cache.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(wifi);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppDriver.register("Zoe");
        String game = AppDriver.call("POST", "/games?opponent_id=4", "zoe", "<game><game_data>{\"game_lang\":\"sv\"}</game_data></game>");
        // A fixed deal (the stand-in draws the game's seed at random): Zoe's rack spells a word of the list.
        seed(Long.parseLong(game.replaceAll("^\\{\"id\":(\\d+),.*", "$1")), 12345L);

        AppDriver.logIn("zoe");
        assertTrue(AppDriver.await(() -> MobileAdManager.isInitialized()
                && AdCacheManager.getInstance().findCampaign("MOB_WWF_I12") != null
                && AdCacheManager.getInstance().findCampaign("MOB_WWF_BAN") != null));
        Creative banner = AdCacheManager.getInstance().findCampaign("MOB_WWF_BAN").getLineItems().get(0).getCreatives().get(0)
                .getFirstContent();
        assertTrue(AppDriver.await(() -> AdFileCache.isCached(banner)));

        // The next time the app opens, the list shows the ad server's banner.
        Activity again = AppDriver.launch();
        ViewGroup ads = again.findViewById(R.id.adContainer);
        assertTrue(AppDriver.await(() -> ads.getChildCount() == 1 && ads.getChildAt(0) instanceof BannerContainer));
        Activity screen = AppDriver.openGame(again, GameListCellType.YourMoveGame);
        assertTrue(AppDriver.await(() -> MobileAdManager.isAdAvailable("MOB_WWF_I12")));

        // The precached ad's page loads (Robolectric's WebView never does: the test reports it done).
        Map<String, BlockingQueue<Object>> slots = ReflectionHelpers.getStaticField(MobileAdManager.class, "slotQueues");
        Object precached = slots.get("MOB_WWF_I12").peek();
        WebView page = AppDriver.find((ViewGroup) precached, WebView.class);
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        shadowOf(page).getWebViewClient().onPageFinished(page, null);

        // Zoe plays a word: once it is sent, the interstitial shows; she closes it, and the next one is precached.
        playWord(screen);
        Activity ad = AppDriver.follow();
        assertTrue(String.valueOf(ad), ad instanceof ZMobileAdActivity);
        AppDriver.settle();
        assertEquals(precached, ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0));
        AppDriver.find(ad.getWindow().getDecorView(), ImageButton.class).performClick();
        AppDriver.settle();
        assertTrue(ad.isFinishing());
        assertTrue(AppDriver.await(() -> MobileAdManager.isAdAvailable("MOB_WWF_I12") && slots.get("MOB_WWF_I12").peek() != precached));
    }

    /**
     * J24 without the experiment: after a played word the game screen shows the game board's
     * Rentavik interstitial (the SDK stand-in's fullscreen screen); closing it returns to the game.
     */
    @Test
    public void rentavikInterstitialAfterAMoveWithoutTheExperiment() throws Exception {
        AppDriver.register("Ulf");
        String game = AppDriver.call("POST", "/games?opponent_id=4", "ulf", "<game><game_data>{\"game_lang\":\"sv\"}</game_data></game>");
        seed(Long.parseLong(game.replaceAll("^\\{\"id\":(\\d+),.*", "$1")), 12345L);
        Activity screen = AppDriver.openGame("ulf", GameListCellType.YourMoveGame);

        playWord(screen);
        Activity ad = AppDriver.follow();
        assertTrue(String.valueOf(ad), ad instanceof RentavikFullscreenActivity);
        // The game board's ad (its zone, not the list's), with the close button of the app's decorator.
        assertTrue(AppDriver.texts(ad).toString(), AppDriver.texts(ad).contains("Ad (YOUR_GAME_ZONE_ID)"));
        ad.findViewById(R.id.toybox_close_button).performClick();
        AppDriver.settle();
        assertTrue(ad.isFinishing());
        // The game screen heard the close ($1): no interstitial is pending any more.
        assertEquals(false, ReflectionHelpers.getField(fragment(screen), "interstitialPending"));
    }

    @Test
    public void analyticsBatchesAndPatcherDownloads() throws Exception {
        byte[] json = "{\"tiles\":7}".getBytes(StandardCharsets.UTF_8);
        ToyboxArea files = AppDriver.area(ToyboxArea.class);
        files.put("/patcher/wwf/android/asset/tiles.json", json);
        files.put("/patcher/wwf/android/asset/patcher.toc",
                (Md5Util.md5Hex(json) + "\ttiles.json\t" + json.length + "\n").getBytes(StandardCharsets.UTF_8));
        int batches = files.batches.size();

        AppDriver.signUp("stats@example.com", "Stina");
        // The log-in is counted and sent in an analytics batch.
        assertTrue(AppDriver.await(() -> files.batches.subList(batches, files.batches.size()).toString().contains("device_login_gwf")));
        // The patcher fetched the listed file and serves it to the app.
        assertTrue(AppDriver.await(() -> {
            JSONObject tiles = com.meldelix.toybox.ServiceLocator.getTracker().loadJson("tiles.json");
            return tiles != null && tiles.optInt("tiles") == 7;
        }));
    }


    /** Lays a word of the shipped Swedish list from the rack on the middle line and submits it. */
    private static void playWord(Activity screen) throws Exception {
        WordsGameFragment game = fragment(screen);
        List<Tile> word = PlayJobsTest.spell(game.getRackTiles().getTiles(), true);
        for (int i = 0; i < word.size(); i++) {
            game.dropTile(word.get(i).getValue(), 7 + i, 7);
        }
        screen.findViewById(R.id.btn_play).performClick();
        AppDriver.idle();
        assertTrue(AppDriver.await(() -> AppDriver.texts(screen).contains(screen.getString(R.string.txt_move_confirmation))));
        screen.findViewById(R.id.btn_submit).performClick();
        AppDriver.idle();
    }
}

