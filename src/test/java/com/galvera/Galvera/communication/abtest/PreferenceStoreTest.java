/*
 * Robolectric tests of PreferenceStore's A/B test state against the local GalveraApiServer.
 * loadTests posts one event per process. A test's alternative is read from the selections once and
 * then cached, and it is posted alongside any conversion.
 */
package com.galvera.Galvera.communication.abtest;

import static org.junit.Assert.assertEquals;

import com.galvera.Galvera.communication.SessionManager;
import com.galvera.Galvera.config.WebAppSettings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.concurrent.Callable;

import standin.GalveraApiServer;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {
    private GalveraApiServer server;

    @Before
    public void setUp() throws IOException {
        server = new GalveraApiServer();
        WebAppSettings.currentEnvironment = WebAppSettings.Environment.DEV;
    }

    @After
    public void tearDown() {
        server.stop();
        WebAppSettings.currentEnvironment = WebAppSettings.Environment.PRODUCTION;
    }

    @Test
    public void loadTestsSendsItsEventOncePerProcess() throws Exception {
        PreferenceStore.loadTests("player-1");
        // awaitPosts returns whatever was posted after about 5 s even if the count was not
        // reached, so the asserts below still fail clearly.
        JSONArray posts = awaitPosts("/events", 1);
        // A second call with another identity must not post again, so the single event keeps
        // player-1.
        PreferenceStore.loadTests("player-2");
        // One more idle gives any second post a chance to run before the count is checked.
        ShadowLooper.idleMainLooper();

        assertEquals(1, server.list("/events").length());
        JSONObject event = posts.getJSONObject(0).getJSONArray("events").getJSONObject(0);
        assertEquals("loadTests", event.getString("eventType"));
        assertEquals("player-1", event.getString("identity"));
        // The event must carry the session key that SessionManager reports in this process.
        assertEquals(SessionManager.getSessionKey(), event.getString("session_key"));
    }

    @Test
    public void alternativesComeFromSelectionsAndStayCached() throws Exception {
        PreferenceStore.getSelections().put("native_inputs", "on");
        assertEquals("on", PreferenceStore.getTestAlternative("native_inputs"));
        // A test with no selection yet gets "control" and, as the next asserts show, keeps that
        // answer after a selection appears.
        assertEquals("control", PreferenceStore.getTestAlternative("top_bar"));
        PreferenceStore.getSelections().put("native_inputs", "off");
        PreferenceStore.getSelections().put("top_bar", "dark");
        // Changing the selections after the first read has no effect, because the first answer for
        // each test is cached.
        assertEquals("on", PreferenceStore.getTestAlternative("native_inputs"));
        assertEquals("control", PreferenceStore.getTestAlternative("top_bar"));

        // The selection was posted once, when first asked for; a conversion is posted too.
        PreferenceStore.recordConversion("native_inputs");
        assertEquals(1, awaitPosts("/abtest/tests/native_inputs/conversions", 1).length());
        assertEquals(1, awaitPosts("/abtest/tests/native_inputs/selections", 1).length());
    }

    /**
     * Polls the server's record of posts to path every 20 ms, idling the main looper, up to 250
     * times; it returns the list even if it holds fewer than count.
     */
    private JSONArray awaitPosts(final String path, int count) throws Exception {
        Callable<JSONArray> posts = new Callable<JSONArray>() {
            @Override
            public JSONArray call() throws Exception {
                return server.list(path);
            }
        };
        for (int i = 0; i < 250 && posts.call().length() < count; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return posts.call();
    }
}
