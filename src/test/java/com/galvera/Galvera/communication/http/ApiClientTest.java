/*
 * Robolectric tests of ApiClient.request against the local GalveraApiServer. Relative paths
 * resolve against the DEV server, and JSON replies arrive as a JSONObject or JSONArray. JSON and
 * form bodies are posted, and HTTP errors or dead connections arrive as exceptions. All callbacks
 * must be delivered on the main thread.
 */
package com.galvera.Galvera.communication.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.galvera.Galvera.config.WebAppSettings;

import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.Arrays;

import standin.GalveraApiServer;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private GalveraApiServer server;

    @Before
    public void setUp() throws IOException {
        server = new GalveraApiServer();
        // DEV makes a relative path such as /items/1 reach the local server; tearDown restores
        // PRODUCTION afterwards.
        WebAppSettings.currentEnvironment = WebAppSettings.Environment.DEV;
    }

    @After
    public void tearDown() {
        server.stop();
        WebAppSettings.currentEnvironment = WebAppSettings.Environment.PRODUCTION;
    }

    /** Collects what ApiClient hands over, and on which thread. */
    static final class Result implements ApiCallback {
        /**
         * Holds the result or the exception; null means nothing has been delivered yet, so a
         * success carrying null would look like no delivery.
         */
        Object value;
        boolean onMain;

        @Override
        public void onProgress(long bytesWritten) {
        }

        @Override
        public void onError(Exception exception) {
            done(exception);
        }

        @Override
        public void onSuccess(Object result) {
            done(result);
        }

        private void done(Object result) {
            // Recorded at delivery, so await can require that ApiClient delivered the callback on
            // the main looper.
            onMain = Looper.myLooper() == Looper.getMainLooper();
            value = result;
        }

        Object await() throws InterruptedException {
            // Polls up to 250 times at 20 ms, about 5 s, idling the main looper each time so that
            // a callback posted there can run.
            for (int i = 0; i < 250 && value == null; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertTrue("delivered on the main thread", onMain);
            return value;
        }
    }

    private static Object call(ApiClient.HttpMethod method, String url, JSONObject body) throws InterruptedException {
        Result result = new Result();
        ApiClient.request(method, url, body, result);
        return result.await();
    }

    @Test
    public void relativePathsAndAbsoluteUrlsGiveObjectsAndArrays() throws Exception {
        server.put("/items/1", 200, "{\"name\":\"mix\"}");
        server.put("/items", 200, "[{\"name\":\"mix\"},{\"name\":\"hop\"}]");

        // Both a relative path and a full URL from server.url() must be accepted; the reply's
        // top-level JSON type decides between object and array.
        assertEquals("mix", ((JSONObject) call(ApiClient.HttpMethod.GET, "/items/1", null)).getString("name"));
        assertEquals(2, ((JSONArray) call(ApiClient.HttpMethod.GET, server.url() + "/items", null)).length());
    }

    @Test
    public void postsJsonAndFormBodies() throws Exception {
        JSONObject reply = (JSONObject) call(ApiClient.HttpMethod.POST, "/notes", new JSONObject().put("text", "hi"));
        assertEquals("hi", reply.getString("text"));

        Result form = new Result();
        // A form entity is accepted as a body too; the server echoes the decoded field, so "a b"
        // must survive URL encoding.
        ApiClient.request(ApiClient.HttpMethod.POST, server.url() + "/notes", new UrlEncodedFormEntity(
                Arrays.asList(new BasicNameValuePair("code", "a b"))), form);
        assertEquals("a b", ((JSONObject) form.await()).getString("code"));

        JSONArray notes = server.list("/notes");
        // The server keeps both posts in order under one path, stored as JSON whichever way they
        // were sent.
        assertEquals("[{\"text\":\"hi\"},{\"code\":\"a b\"}]", notes.toString());
    }

    @Test
    public void errorStatusesAndFailedConnectionsReachOnError() throws Exception {
        // A 404 arrives as an HttpResponseException that carries the status code.
        assertEquals(404, ((HttpResponseException) call(ApiClient.HttpMethod.GET, "/missing", null)).getStatusCode());
        // With the server stopped, the connection fails and the callback receives an IOException.
        server.stop();
        assertTrue(call(ApiClient.HttpMethod.GET, "/items", null) instanceof IOException);
    }
}
