/*
 * Tests that HippoAdSdk.init fetches its ad config from a local HTTP config server and reports the
 * outcome through IHippoSDKInitListener. The serve helper starts a server and publishes its URL in
 * a system property for the SDK's request. The init helper calls HippoAdSdk.init and then uses
 * await to run main-looper tasks until the listener answers. The tests cover a served config, a
 * fallback to the bundled config, a failure with no bundled config, a non-Activity context and an
 * empty config, each checked by its result code.
 */
package com.sydedex.ads.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Looper;

import com.sydedex.ads.callback.HttpRequest;
import com.sydedex.ads.config.AdsConfigLoader;
import com.sydedex.ads.listener.IHippoSDKInitListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.HippoConfigServer;

/** HippoAdSdk.init with the config fetched from the (stand-in) config server. */
@RunWith(RobolectricTestRunner.class)
public class HippoAdSdkInitTest {

    /**
     * Config with version "net-1": one enabled android platform and one enabled rewardVideo unit,
     * net_video, mapped to platform unit p_video. The first test reads the version back from
     * AdsConfigLoader and loads net_video.
     */
    static final String NET_CONFIG = "{\"version\":\"net-1\",\"systems\":{\"android\":{"
            + "\"platform\":[{\"platformType\":\"bytedance\",\"appId\":\"app\",\"enable\":true}],"
            + "\"ads\":[{\"adUnitId\":\"net_video\",\"adType\":\"rewardVideo\",\"enable\":true,\"adUnits\":"
            + "[{\"platformType\":\"bytedance\",\"platformAdUnitId\":\"p_video\",\"enable\":true}]}]}}}";

    /**
     * Replaced on every serve call, and tearDown stops only the server held here.
     */
    private HippoConfigServer server;
    private Activity activity;

    /** Records one init answer: 0 for success, else the failure code. */
    static class Answer implements IHippoSDKInitListener {
        /**
         * -1 means no answer yet, and await polls for it. The field is volatile so the test thread
         * sees a write made on another thread.
         */
        volatile int code = -1;
        volatile String msg;

        @Override
        public void onSuccess() {
            code = 0;
        }

        @Override
        public void onFailure(int code, String msg) {
            this.msg = msg;
            this.code = code;
        }
    }

    @Before
    public void setUp() {
        // A static flag, reset before each test so that one test's value cannot carry into the
        // next.
        Variable.jsonConfigFromLocal = false;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Cleared so that a later test never sends its request to this test's stopped server.
        System.clearProperty(HttpRequest.URL_PROPERTY);
        if (server != null) {
            server.stop();
        }
    }

    /** Serves config (null: 404) and points the SDK's config request at it. */
    private void serve(String config) throws Exception {
        server = new HippoConfigServer(config);
        // Must be set before init, because the SDK's request takes its URL from this property.
        System.setProperty(HttpRequest.URL_PROPERTY, server.url());
    }

    static void await(Answer answer) throws InterruptedException {
        // Runs at most 250 rounds of 20 ms, about 5 seconds, and stops early once code leaves -1.
        // Idling the main looper each round lets callbacks posted there run. On timeout it returns
        // without failing, and the caller's assert then sees -1.
        for (int i = 0; i < 250 && answer.code == -1; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private Answer init(Context context) throws InterruptedException {
        Answer answer = new Answer();
        HippoAdSdk.init(context, answer);
        await(answer);
        return answer;
    }

    @Test
    public void initFetchesConfigFromServerAndLaterCheckersWait() throws Exception {
        serve(NET_CONFIG);
        Answer first = new Answer();
        HippoAdSdk.init(activity, first);
        Answer waiting = new Answer();
        // Called while init is still fetching, so no answer comes back yet.
        HippoAdSdk.checkSDKInited(waiting);
        assertEquals(-1, waiting.code);
        await(waiting);
        assertEquals(0, waiting.code);
        assertEquals("the parked listener replaces init's", -1, first.code);
        assertEquals("net-1", AdsConfigLoader.configVersion);

        Answer late = new Answer();
        HippoAdSdk.checkSDKInited(late);
        // Once init has succeeded, checkSDKInited answers at once, without idling the looper.
        assertEquals(0, late.code);

        // net_video exists only in the served config, so a loaded ad shows that config is in use.
        // idle runs the load callbacks posted to the main looper.
        HippoAdSdk.loadRewardVideoAds("net_video");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(HippoAdSdk.isLoaded("net_video"));
    }

    @Test
    public void failedRequestFallsBackToBundledConfig() throws Exception {
        // null makes the server answer every request with 404.
        serve(null);
        assertEquals(0, init(activity).code);
        assertEquals("1.0", AdsConfigLoader.configVersion);
    }

    @Test
    public void failedRequestWithoutLocalConfigReportsRequestCode() throws Exception {
        // Returns the system's assets instead of the app's, so no bundled config can be read.
        Context noAssets = new ContextWrapper(activity) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        };
        serve(null);
        Answer answer = init(noAssets);
        // init reports the server's status, but a later check reports 504 instead.
        assertEquals(404, answer.code);
        Answer after = new Answer();
        HippoAdSdk.checkSDKInited(after);
        assertEquals(504, after.code);
    }

    @Test
    public void nonActivityAndEmptyConfigFail() throws Exception {
        serve(NET_CONFIG);
        // The application context is not an Activity, and init answers 502.
        assertEquals(502, init(activity.getApplicationContext()).code);
        // Stopped here because the next serve call overwrites the field, and tearDown would stop
        // only that newer server.
        server.stop();
        serve("");
        assertEquals(501, init(activity).code);
    }
}
