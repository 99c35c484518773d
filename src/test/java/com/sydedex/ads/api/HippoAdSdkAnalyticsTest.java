/*
 * Covers HippoAdSdk's custom events, analytics switches and schedule, pause and resume reporting,
 * reward verification, the unique id, ConstantDefaults and the retry after a failed load. A test
 * either launches MainActivity, which initializes the SDK from the bundled config, or calls init,
 * which initializes it explicitly and waits for the answer. Results are read from ShadowLog per
 * tag, from the analytics SharedPreferences and from adEvents, filled by recorder. The SDK keeps
 * its settings in static fields, so setUp clears HippoReport.reporters and tearDown resets the
 * switches, the verification flag, the user id and the URL property.
 */
package com.sydedex.ads.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.common.mixcolors.MainActivity;
import com.sydedex.ads.callback.HttpRequest;
import com.sydedex.ads.listener.IAdsListener;
import com.sydedex.ads.provider.KsAnalyticsProvider;
import com.sydedex.remoteanalytics.analytics.HippoConfigAnalytics;
import com.sydedex.remoteanalytics.remoteConfig.ConstantDefaults;
import com.sydedex.unique_id.HippoUniqueId;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.AdStandIn;
import standin.HippoConfigServer;

/** Analytics, reward verification, the unique id and built-in defaults, and the load retry. */
@RunWith(RobolectricTestRunner.class)
public class HippoAdSdkAnalyticsTest {

    /**
     * A reward video unit named in the bundled config.
     */
    private static final String VIDEO = "YOUR_HAOYOU_VIDEO_AD_CODE";

    private Activity activity;
    private final List<String> adEvents = new ArrayList<>();

    /**
     * Records one string per callback; closes and completions carry their extra, errors their
     * code, and clicks are not recorded.
     */
    private final IAdsListener recorder = new IAdsListener() {
        public void hippoAdsLoaded(String id, String type) {
            adEvents.add("loaded " + id);
        }

        public void hippoAdsShown(String id, String type) {
            adEvents.add("shown " + id);
        }

        public void hippoAdsClicked(String id, String type) {
        }

        public void hippoAdsClosed(String id, String type, String extra) {
            adEvents.add("closed " + id + " " + extra);
        }

        public void hippoAdsVideoComplete(String id, String type, String extra) {
            adEvents.add("complete " + id + " " + extra);
        }

        public void hippoAdsError(String id, String type, int code, String message) {
            adEvents.add("error " + id + " " + code);
        }
    };

    @Before
    public void setUp() {
        // Empties the static reporter list left by earlier tests, so a launch does not report
        // through old reporters too.
        HippoReport.reporters.clear();
    }

    /** Starts the app as Android does; MainActivity inits the SDK from the bundled config. */
    private void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        HippoAdSdk.setAdsListener(recorder);
    }

    @After
    public void tearDown() {
        // Restores the analytics switches the tests change: "umeng" back on and "hippoanalytics"
        // back off.
        HippoAdSdk.enableAnalyticsPlatform("umeng", true);
        HippoAdSdk.enableAnalyticsPlatform("hippoanalytics", false);
        Variable.shouldVerifyRewarded = false;
        Variable.userId = "";
        System.clearProperty(HttpRequest.URL_PROPERTY);
    }

    private void init() throws InterruptedException {
        // Reuses a launched MainActivity, or else builds a plain Activity that does not initialize
        // the SDK itself.
        if (activity == null) {
            activity = Robolectric.buildActivity(Activity.class).setup().get();
        }
        HippoAdSdkInitTest.Answer answer = new HippoAdSdkInitTest.Answer();
        HippoAdSdk.init(activity, answer);
        HippoAdSdkInitTest.await(answer);
        // The test requires the answer's code to be 0.
        assertEquals(0, answer.code);
        HippoAdSdk.setAdsListener(recorder);
    }

    /**
     * Each message ends with a newline, so contains("event level_start\n") matches only a
     * level_start logged with no parameters.
     */
    private static String logs(String tag) {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }

    private static void resetUniqueId() throws Exception {
        // Clears the static cache so the next uniqueId call has to work out the id again.
        Field cached = HippoUniqueId.class.getDeclaredField("uniqueId");
        cached.setAccessible(true);
        cached.set(null, null);
    }

    @Test
    public void customEventsReachUmengAndHippoAnalyticsWithParams() throws Exception {
        resetUniqueId();
        HippoAdSdk.enableAnalyticsPlatform("hippoanalytics", true);
        launch();
        HippoAdSdk.sendCustomEvent("level_start");
        // JSON parameters reach the "Umeng" log as a map, so {"level":"3"} appears as {level=3}.
        HippoAdSdk.sendCustomEvent("level_end", "{\"level\":\"3\"}");

        String umeng = logs("Umeng");
        assertTrue(umeng, umeng.contains("event level_start\n"));
        assertTrue(umeng, umeng.contains("event level_end {level=3}"));

        // Stored events are a JSON array in the analytics preferences; the loop notes whether
        // level_start is present and keeps the last level_end.
        JSONArray events = new JSONArray(activity.getSharedPreferences(HippoConfigAnalytics.PREFS, Context.MODE_PRIVATE)
                .getString(HippoConfigAnalytics.KEY_EVENTS, "[]"));
        JSONObject end = null;
        boolean started = false;
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            started |= "level_start".equals(event.getString("name"));
            end = "level_end".equals(event.getString("name")) ? event : end;
        }
        assertTrue(started);
        assertEquals("3", end.getJSONObject("params").getString("level"));
        assertEquals("YOUR_HIPPO_ANALYTICS_APP_ID", end.getString("appId"));
        assertEquals("storeHaoYou", end.getString("channel"));
        assertEquals(HippoUniqueId.uniqueId(activity), end.getString("uniqueId"));
        // The SDK version code is stored in the same preferences.
        assertEquals("8", activity.getSharedPreferences(HippoConfigAnalytics.PREFS, Context.MODE_PRIVATE)
                .getString("__sdk_version_code__", null));
    }

    @Test
    public void aRecreatedActivityReportsEachEventOnce() {
        launch();
        launch();
        HippoAdSdk.sendCustomEvent("level_start");
        String umeng = logs("Umeng");
        // The first and last index are equal only when the event is logged exactly once, even
        // after MainActivity is launched twice.
        assertEquals(umeng, umeng.indexOf("event level_start\n"), umeng.lastIndexOf("event level_start\n"));
    }

    @Test
    public void enableAnalyticsPlatformWinsOverConfig() throws Exception {
        // Switched off before init, so the config cannot turn it on: nothing is logged and no
        // reporter is added.
        HippoAdSdk.enableAnalyticsPlatform("umeng", false);
        Variable.jsonConfigFromLocal = true;
        init();
        HippoAdSdk.sendCustomEvent("level_start");
        assertFalse(logs("Umeng").contains("level_start"));
        assertTrue(HippoReport.reporters.isEmpty());
    }

    @Test
    public void hippoAnalyticsScheduleSwitchesItOff() {
        HippoConfigAnalytics analytics = HippoConfigAnalytics.getInstance();
        try {
            // A date range wholly in 2000 switches the analytics off; the finally block clears the
            // schedule, after which it is enabled again.
            HippoConfigAnalytics.schedule("date", "2000-01-01,2000-12-31");
            assertFalse(analytics.isEnableHippoConfigAnalytics());
        } finally {
            HippoConfigAnalytics.schedule("", "");
        }
        assertTrue(analytics.isEnableHippoConfigAnalytics());
    }

    @Test
    public void pauseAndResumeReachEachReporter() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // A reporter added by hand must also get the pause and resume of the activity, shown by
        // its "TurboAgent" log line.
        KsAnalyticsProvider kuaishou = new KsAnalyticsProvider();
        kuaishou.init(main.get(), "ks-app", "ks-name", "ks-channel");
        HippoReport.reporters.add(kuaishou);
        main.pause().resume();
        String umeng = logs("Umeng");
        assertTrue(umeng, umeng.contains("onPause com.common.mixcolors.MainActivity"));
        // onResume has to come after onPause in the "Umeng" log.
        assertTrue(umeng, umeng.lastIndexOf("onResume") > umeng.indexOf("onPause"));
        assertTrue(logs("TurboAgent").contains("app active"));
    }

    @Test
    public void verifiedRewardCarriesTransCode() throws Exception {
        launch();
        HippoAdSdk.setShouldVerifyRewarded();
        HippoAdSdk.setUserId("user-42");
        HippoAdSdk.loadRewardVideoAds(VIDEO);
        shadowOf(Looper.getMainLooper()).idle();
        HippoAdSdk.showRewardVideoAds(VIDEO, activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdStandIn.SHOW_MS));
        // The extra must be JSON with a transCode of 32 lowercase hex digits; index 2 follows
        // loaded and shown, and the close at index 3 carries the same extra.
        String transCode = "\\{\"transCode\":\"[0-9a-f]{32}\"\\}";
        assertTrue(adEvents.toString(), adEvents.get(2).matches("complete " + VIDEO + " " + transCode));
        assertEquals(adEvents.get(2).replace("complete", "closed"), adEvents.get(3));
    }

    @Test
    public void unverifiedRewardIsNotGranted() {
        launch();
        // Verification is on but no user id is set, so the third event is a close rather than a
        // completion.
        HippoAdSdk.setShouldVerifyRewarded(); // and no user id: the reward is not verified
        HippoAdSdk.loadRewardVideoAds(VIDEO);
        shadowOf(Looper.getMainLooper()).idle();
        HippoAdSdk.showRewardVideoAds(VIDEO, activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdStandIn.SHOW_MS));
        assertTrue(adEvents.toString(), adEvents.get(2).startsWith("closed " + VIDEO));
    }

    @Test
    public void uniqueIdIsMadeOnceAndKeptInItsCache() throws Exception {
        launch();
        resetUniqueId();
        // After the cache is cleared the same id comes back, so it is kept beyond the static
        // field; the last reset leaves the cache empty for later tests.
        String id = HippoUniqueId.uniqueId(activity);
        assertFalse(id.isEmpty());
        assertEquals(id, HippoUniqueId.uniqueId(activity));
        resetUniqueId();
        assertEquals(id, HippoUniqueId.uniqueId(activity));
        resetUniqueId();
    }

    @Test
    public void constantDefaultsSeedOnce() throws Exception {
        launch();
        Map<String, String> values = new HashMap<>();
        // Fills three keys: SDK version code, installed app version and first install time.
        new ConstantDefaults().constantDefaults(activity, values);
        assertEquals("8", values.get("__sdk_version_code__"));
        assertEquals("1.1.4", values.get("__user_installed_av__"));
        long installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).firstInstallTime;
        assertEquals(String.valueOf(installed), values.get("__user_installed_at__"));
        values.put("__user_installed_av__", "1.0.0");
        // A second call keeps the value already in the map, changing no key and adding none.
        new ConstantDefaults().constantDefaults(activity, values);
        assertEquals("1.0.0", values.get("__user_installed_av__"));
        assertEquals(3, values.size());
    }

    @Test
    public void loadErrorRetriesAfterFiveSeconds() throws Exception {
        launch();
        // The served config is NET_CONFIG with every "p_video" removed; the server can stop once
        // init has fetched it, and loading net_video then fails with code 40000.
        HippoConfigServer server = new HippoConfigServer(HippoAdSdkInitTest.NET_CONFIG.replace("p_video", ""));
        try {
            System.setProperty(HttpRequest.URL_PROPERTY, server.url());
            Variable.jsonConfigFromLocal = false;
            init();
        } finally {
            server.stop();
        }
        HippoAdSdk.loadRewardVideoAds("net_video");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[error net_video 40000]", adEvents.toString());
        // Polls the "Umeng" log every 20 ms for up to 8 s for the retry event, which must take at
        // least 4500 ms to appear.
        long start = System.currentTimeMillis();
        while (!logs("Umeng").contains("event hp_sdk_ad_retry_toload") && System.currentTimeMillis() - start < 8000) {
            Thread.sleep(20);
        }
        assertTrue(logs("Umeng").contains("event hp_sdk_ad_retry_toload"));
        assertTrue(System.currentTimeMillis() - start >= 4500);
    }
}
