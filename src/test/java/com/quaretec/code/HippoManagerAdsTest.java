/*
 * Exercises HippoManager's load, show, close and isLoaded calls after a MainActivity launch, on
 * the bundled config. Results are read from the reward callback list, from BaseAds' static banner
 * and splash layouts taken by reflection, and from ShadowLog. Time moves only through the paused
 * main looper: idle runs what is due now, and idleFor advances the clock by AdStandIn.SHOW_MS so a
 * shown ad can finish. HippoManager is a singleton and the BaseAds layouts are static, so state
 * carries from test to test, which unload allows for.
 */
package com.quaretec.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.common.mixcolors.MainActivity;
import com.sydedex.ads.base.BaseAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.AdStandIn;

/** The game's ad calls through HippoManager, on the bundled config (bytedance) and the ad stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class HippoManagerAdsTest {
    /**
     * Short aliases for the HippoAdConfig ad types passed to HippoManager.
     */
    private static final int BANNER = HippoAdConfig.TYPE_AD_BANNER;
    private static final int INTERSTITIAL = HippoAdConfig.TYPE_AD_INTERSTITAL;
    private static final int VIDEO = HippoAdConfig.TYPE_AD_VIDEO;

    private HippoManager hippo;
    /**
     * Collects the ids passed to the reward callback; its size shows whether and how often a
     * reward was paid.
     */
    private final List<String> rewards = new ArrayList<>();

    @Before
    public void launch() {
        // Launching MainActivity sets up the ads; idle runs the work it posted before the test
        // starts.
        Robolectric.buildActivity(MainActivity.class).setup();
        hippo = HippoManager.getInstance();
        idle();
    }

    @Test
    public void rewardVideoLoadsWhenAskedShowsWhenLoadedAndPaysOnceAfterCompletionAndClose() {
        // With nothing loaded, showAD has to load the video first and then show it.
        unload(VIDEO);
        assertFalse(hippo.isLoaded(VIDEO));
        hippo.showAD(VIDEO, rewards::add);
        idle(); // loaded, then shown by hippoAdsLoaded
        assertTrue(rewards.isEmpty());
        idleFor(AdStandIn.SHOW_MS); // video complete, then close
        // After one SHOW_MS the video completed and closed, paying AD_VIDEO_ID once; the reloaded
        // video is not shown again, so a second SHOW_MS leaves one reward.
        assertEquals(Collections.singletonList(hippo.AD_VIDEO_ID), rewards);
        assertTrue(hippo.isLoaded(VIDEO)); // loaded again after the close
        idleFor(AdStandIn.SHOW_MS);
        assertEquals(1, rewards.size());
    }

    @Test
    public void rewardVideoClosedBeforeCompletionPaysNothing() {
        hippo.loadAD(VIDEO);
        idle();
        assertTrue(hippo.isLoaded(VIDEO));
        hippo.showAD(VIDEO, rewards::add);
        idle();
        // close() returns true when an ad was on screen; closing before SHOW_MS elapses means no
        // completion, so nothing is paid.
        assertTrue(AdStandIn.close());
        idleFor(AdStandIn.SHOW_MS);
        assertTrue(rewards.isEmpty());
    }

    @Test
    public void bannerShowsAtTheBottomCloseTakesItOffAndItShowsAgainAlsoInTheNextActivity() throws Exception {
        hippo.showAD(BANNER);
        idle(); // loaded and rendered, then shown by hippoAdsLoaded
        // mBannerLayout is a static BaseAds field, so it is read through reflection with no
        // instance.
        FrameLayout layout = (FrameLayout) baseAdsField("mBannerLayout");
        assertEquals(1, layout.getChildCount());
        View ad = layout.getChildAt(0);
        assertEquals("Ad", ((TextView) ad).getText().toString());
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) ad.getLayoutParams()).gravity);
        assertTrue(ad.isShown());
        // Closing removes the banner view from the layout at once, without running the looper.
        hippo.closeAD(BANNER);
        assertEquals(0, layout.getChildCount());
        hippo.showAD(BANNER);
        idle();
        assertEquals(1, layout.getChildCount());
        hippo.closeAD(BANNER);
        // After a new MainActivity, loading the banner again moves mBannerLayout into the new
        // window, checked by its root view being that window's decor view.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        hippo.loadAD(BANNER);
        idle();
        assertEquals(next.getWindow().getDecorView(), ((View) baseAdsField("mBannerLayout")).getRootView());
    }

    @Test
    public void splashAfterAnotherActivityStartedGoesIntoItsWindow() throws Exception {
        // The first splash is left to run out its SHOW_MS so the second one starts fresh in the
        // new activity.
        hippo.showSlapAd();
        idleFor(AdStandIn.SHOW_MS);
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        hippo.showSlapAd();
        idle();
        assertEquals(next.getWindow().getDecorView(), ((View) baseAdsField("mSplashLayout")).getRootView());
        idleFor(AdStandIn.SHOW_MS);
    }

    @Test
    public void interstitialLoadsOnFirstShowShowsOnceLoadedAndItsCloseReachesTheListener() {
        unload(INTERSTITIAL);
        hippo.showAD(INTERSTITIAL);
        idle();
        // The first showAD only loads; the second shows it, and the log is cleared just before so
        // the match below can only come from this show's close.
        assertTrue(hippo.isLoaded(INTERSTITIAL)); // loaded, not shown by itself
        hippo.showAD(INTERSTITIAL);
        idle();
        ShadowLog.clear();
        idleFor(AdStandIn.SHOW_MS);
        assertTrue(logged("hippoAdsClosed " + hippo.AD_INTERSTITIAL_ID + " , fullScreenVideo"));
    }

    @Test
    public void splashIsPutIntoTheSplashLayoutAndRemovedOnSkipOrTimeOver() throws Exception {
        hippo.showSlapAd();
        idle();
        FrameLayout layout = (FrameLayout) baseAdsField("mSplashLayout");
        assertEquals("Ad", ((TextView) layout.getChildAt(0)).getText().toString());
        // close() acts as the skip button; a second splash is then removed when SHOW_MS passes
        // with no skip.
        assertTrue(AdStandIn.close()); // skip
        idle();
        assertEquals(0, layout.getChildCount());
        hippo.showSlapAd();
        idle();
        assertEquals(1, layout.getChildCount());
        idleFor(AdStandIn.SHOW_MS); // time over
        assertEquals(0, layout.getChildCount());
    }

    /** An ad of this type left loaded by an earlier test (static state survives) is put on screen, so none is loaded. */
    private void unload(int type) {
        // Showing a loaded ad uses it up, and idle lets the show run, so the next show of this
        // type starts from not loaded.
        if (hippo.isLoaded(type)) {
            hippo.showAD(type);
            idle();
        }
    }

    /**
     * Substring match over every message ShadowLog captured since the last clear.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads a static BaseAds field; the null receiver works only because the fields are static.
     */
    private static Object baseAdsField(String name) throws Exception {
        Field field = BaseAds.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * Runs only tasks already due; delayed ones need idleFor, which moves the looper clock forward
     * by the given milliseconds.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
