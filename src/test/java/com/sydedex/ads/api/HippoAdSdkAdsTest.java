/*
 * Serves a test config from a resource through a loopback HippoConfigServer, points HttpRequest at
 * it with a system property, initializes HippoAdSdk and records every IAdsListener callback except
 * clicks as "event id type" strings. Tests then load, show and hide interstitial, native express,
 * banner and reward video units and compare the recorded sequence, or read BaseAds' static views
 * by reflection. The main looper is idled by hand to let loads and shows finish. stopServer undoes
 * the setup's global state: the system property, the server and ByteDanceAds' static hippoAdMap.
 */
package com.sydedex.ads.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.common.mixcolors.MainActivity;
import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.sydedex.ads.base.BaseAds;
import com.sydedex.ads.bean.BannerPosition;
import com.sydedex.ads.callback.HttpRequest;
import com.sydedex.ads.listener.IAdsListener;
import com.sydedex.ads.listener.IHippoSDKInitListener;
import com.sydedex.ads.provider.ByteDanceAds;
import com.sydedex.ads.style.NativeExpressStyle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import standin.AdStandIn;
import standin.HippoConfigServer;

/**
 * The HippoAdSdk ad calls the game doesn't use, on a config (src/test/resources) that names units of
 * all four ad platforms, fetched through HttpRequest's setting from the loopback config server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HippoAdSdkAdsTest {
    private Activity activity;
    private HippoConfigServer server;
    private final List<String> events = new ArrayList<>();

    @Before
    public void initWithTestConfig() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The "\\A" delimiter makes Scanner return the whole resource as a single token.
        try (Scanner in = new Scanner(getClass().getResourceAsStream("/hippo-ads-test-config.json"), "UTF-8")) {
            server = new HippoConfigServer(in.useDelimiter("\\A").next());
        }
        // Only while this property is set does HttpRequest fetch the config from the loopback
        // server.
        System.setProperty(HttpRequest.URL_PROPERTY, server.url());
        Variable.jsonConfigFromLocal = false; // MainActivity asked for the bundled config; this run fetches it
        // One-element array because the anonymous listener can only write to an effectively final
        // local.
        final String[] result = new String[1];
        HippoAdSdk.init(activity, new IHippoSDKInitListener() {
            @Override
            public void onSuccess() {
                result[0] = "success";
            }

            @Override
            public void onFailure(int code, String msg) {
                result[0] = code + " " + msg;
            }
        });
        // Alternates idling the main looper with 20 ms sleeps for up to 250 rounds, at least 5 s;
        // if no answer arrives, result stays null and the assertion shows it.
        for (int i = 0; i < 250 && result[0] == null; i++) {
            idle();
            Thread.sleep(20);
        }
        // On failure the assertion message shows the code and message passed to onFailure.
        assertEquals("success", result[0]);
        // Runs the Mimo init that SDK init posted to the looper, before any test loads a unit.
        idle(); // Mimo's init
        // Set after init, so events only holds callbacks caused by the test body.
        HippoAdSdk.setAdsListener(new IAdsListener() {
            public void hippoAdsLoaded(String id, String type) { events.add("loaded " + id + " " + type); }
            public void hippoAdsShown(String id, String type) { events.add("shown " + id + " " + type); }
            public void hippoAdsClicked(String id, String type) { }
            public void hippoAdsClosed(String id, String type, String extra) { events.add("closed " + id + " " + type); }
            public void hippoAdsVideoComplete(String id, String type, String extra) { events.add("complete " + id + " " + type); }
            public void hippoAdsError(String id, String type, int code, String msg) { events.add("error " + id + " " + type); }
        });
    }

    @After
    public void stopServer() throws Exception {
        System.clearProperty(HttpRequest.URL_PROPERTY);
        server.stop();
        // Clears the static map of native express units asked to show, so a later test's
        // hideNativeExpressAd closes none of them.
        Field shown = ByteDanceAds.class.getDeclaredField("hippoAdMap"); // native express units asked to show
        shown.setAccessible(true);
        ((Map<?, ?>) shown.get(null)).clear();
    }

    @Test
    public void interstitialLoadsShowsAndClosesThenLoadsAgain() {
        HippoAdSdk.loadInterstitialAds("interstitial");
        idle();
        assertTrue(HippoAdSdk.isLoaded("interstitial"));
        HippoAdSdk.showInterstitialAds("interstitial", activity);
        idle();
        // Showing uses up the loaded interstitial; closing it reloads, which is why "loaded"
        // appears both first and last.
        assertFalse(HippoAdSdk.isLoaded("interstitial"));
        assertTrue(AdStandIn.close());
        idle();
        assertEquals(Arrays.asList("loaded interstitial interstitial", "shown interstitial interstitial",
                "closed interstitial interstitial", "loaded interstitial interstitial"), events);
    }

    @Test
    public void nativeExpressIsPlacedShownAndHidden() throws Exception {
        // Asked with width and height 0 and a corner radius of 8.
        HippoAdSdk.loadNativeExpressAd("native", 0, 0, NativeExpressStyle.radius(8));
        idle();
        assertTrue(HippoAdSdk.isLoaded("native"));
        HippoAdSdk.setNativeExpressPosition("native", 10, 20);
        HippoAdSdk.showNativeExpressAd("native", activity);
        idle();
        // BaseAds keeps the express cards in a static map; this unit's card is stored under the
        // key "tt-native".
        CardView card = ((Map<String, CardView>) baseAdsField("mExpressViews")).get("tt-native");
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("Ad", ((TextView) card.getChildAt(0)).getText().toString());
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) card.getLayoutParams();
        // The margins are the x and y given to setNativeExpressPosition.
        assertEquals(Arrays.asList(10, 20), Arrays.asList(lp.leftMargin, lp.topMargin));
        HippoAdSdk.hideNativeExpressAd();
        idle();
        // Hiding empties the card and reports a close, after which the unit loads again.
        assertEquals(0, card.getChildCount());
        assertEquals(Arrays.asList("loaded native nativeExpress", "shown native nativeExpress",
                "closed native nativeExpress", "loaded native nativeExpress"), events);
    }

    @Test
    public void hidingNativeExpressClosesEachShownPlacement() {
        // Loads and shows both units at the same position, so one hide has two shown placements to
        // close.
        for (String unit : new String[]{"native", "native2"}) {
            HippoAdSdk.loadNativeExpressAd(unit, 0, 0, null);
            idle();
            HippoAdSdk.setNativeExpressPosition(unit, 10, 20);
            HippoAdSdk.showNativeExpressAd(unit, activity);
            idle();
        }
        HippoAdSdk.hideNativeExpressAd();
        idle();
        // Only "native2" is shown again; events are cleared so the second hide is judged alone and
        // must close only that unit, not the reloaded "native".
        HippoAdSdk.showNativeExpressAd("native2", activity); // "native" keeps its reloaded ad
        idle();
        events.clear();
        HippoAdSdk.hideNativeExpressAd();
        idle();
        assertEquals(Arrays.asList("closed native2 nativeExpress", "loaded native2 nativeExpress"), events);
    }

    @Test
    public void failedXiaomiBannerLoadsOnItsRetry() throws Exception {
        // With noFill set to 1 the expected events are one error and then a load.
        AdWorkerFactory.noFill = 1;
        HippoAdSdk.loadBannerAds("mi-banner", 640, 100);
        idle();
        HippoAdSdk.showBannerAds(activity, "mi-banner", BannerPosition.BOTTOM);
        idleFor(50); // laid out and drawn, as on a device
        // Drawing the decor view into a 1x1 bitmap runs a draw pass, as a device would after
        // layout.
        activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        // Polls every 50 ms for up to 300 rounds, about 15 s, which covers the 10 s retry.
        for (int i = 0; i < 300 && !HippoAdSdk.isLoaded("mi-banner"); i++) { // retried after 10 s
            Thread.sleep(50);
            idle();
        }
        assertEquals(Arrays.asList("error mi-banner banner", "loaded mi-banner banner"), events);
    }

    @Test
    public void bannersLoadWithASizeAndShowWhereAsked() throws Exception {
        // Each pair is a unit name and the BannerPosition name it is shown at.
        String[][] banners = {{"banner", "TOP"}, {"mi-banner", "BOTTOM"}}; // bytedance, xiaomi
        for (String[] banner : banners) {
            HippoAdSdk.loadBannerAds(banner[0], 640, 100);
            idle();
            assertTrue(banner[0], HippoAdSdk.isLoaded(banner[0]));
            HippoAdSdk.showBannerAds(activity, banner[0], BannerPosition.valueOf(banner[1]));
            idle();
            FrameLayout layout = (FrameLayout) baseAdsField("mBannerLayout");
            View ad = layout.getChildAt(0);
            assertEquals(View.VISIBLE, layout.getVisibility());
            assertTrue(banner[0], ad.isShown());
            // TOP must give Gravity.TOP and BOTTOM Gravity.BOTTOM on the banner's layout params.
            int gravity = banner[1].equals("TOP") ? Gravity.TOP : Gravity.BOTTOM;
            assertEquals(banner[0], gravity, ((FrameLayout.LayoutParams) ad.getLayoutParams()).gravity);
            // hideBanner empties the layout at once, without idling, before the next unit is
            // tried.
            HippoAdSdk.hideBanner();
            assertEquals(0, layout.getChildCount());
        }
    }

    @Test
    public void gdtKuaishouAndXiaomiEachServeTheRewardVideoOfTheirUnit() {
        List<String> expected = new ArrayList<>();
        // Each unit, shown for SHOW_MS, must report loaded, shown, complete, closed and loaded
        // again; the expectations build up over the three units in order.
        for (String unit : new String[]{"gdt-video", "ks-video", "mi-video"}) {
            HippoAdSdk.loadRewardVideoAds(unit);
            idle();
            assertTrue(unit, HippoAdSdk.isLoaded(unit));
            HippoAdSdk.showRewardVideoAds(unit, activity);
            idleFor(AdStandIn.SHOW_MS);
            for (String event : new String[]{"loaded", "shown", "complete", "closed", "loaded"}) {
                expected.add(event + " " + unit + " rewardVideo");
            }
        }
        assertEquals(expected, events);
    }

    @Test
    public void showingOneGdtVideoLeavesTheOtherReady() {
        HippoAdSdk.loadRewardVideoAds("gdt-video");
        HippoAdSdk.loadRewardVideoAds("gdt-video2");
        idle();
        HippoAdSdk.showRewardVideoAds("gdt-video", activity);
        idle();
        // Showing the first unit uses up only that one; the second stays loaded and shows.
        assertTrue(HippoAdSdk.isLoaded("gdt-video2"));
        HippoAdSdk.showRewardVideoAds("gdt-video2", activity);
        idle();
        assertTrue(events.contains("shown gdt-video2 rewardVideo"));
    }

    @Test
    public void xiaomiVideoIsReadyOnlyOnceLoaded() {
        HippoAdSdk.loadRewardVideoAds("mi-video");
        // The load completes on the main looper, so isLoaded is false until idle runs it.
        assertFalse(HippoAdSdk.isLoaded("mi-video"));
        idle();
        assertTrue(HippoAdSdk.isLoaded("mi-video"));
    }

    @Test
    public void isLoadedOfAnEmptyOrUnknownIdIsFalse() {
        // An empty or unknown unit id gives false rather than an exception.
        assertFalse(HippoAdSdk.isLoaded(""));
        assertFalse(HippoAdSdk.isLoaded("no-such-unit"));
    }

    private static Object baseAdsField(String name) throws Exception {
        Field field = BaseAds.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
