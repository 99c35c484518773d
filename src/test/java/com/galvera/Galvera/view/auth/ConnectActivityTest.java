/*
 * Drives AccountManager.ensureConnection under Robolectric against the fixture's server and checks
 * which outcome reaches a ConnectionListener: already connected, waiting for a login, canceled,
 * approved, denied or backed out. Each test starts with a device session made by signIn.
 * Connection records the callback and waits for it. connectIntent catches the ConnectActivity
 * intent started from host. openConnectScreen launches that intent and waits until the web view
 * has loaded the authorize URL, and redirect hands a URL to the web view client as if the page had
 * navigated to it.
 */
package com.galvera.Galvera.view.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.KeyEvent;

import com.galvera.Galvera.R;
import com.galvera.Galvera.a.AccountFixture;
import com.galvera.Galvera.a.AccountManager;
import com.galvera.Galvera.a.ConnectionListener;
import com.galvera.Galvera.device.DeviceId;
import com.galvera.Galvera.view.GalveraWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Connections AccountManager.ensureConnection(service, callback) of a signed-in device user, through ConnectActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectActivityTest extends AccountFixture {
    private ConnectActivity activity;
    private GalveraWebView web;

    /**
     * Holds whichever callback arrives; tests read connected or error once await returns.
     */
    static final class Connection implements ConnectionListener {
        boolean connected;
        Exception error;

        @Override
        public void onConnected() {
            connected = true;
        }

        @Override
        public void onError(Exception error) {
            this.error = error;
        }

        /**
         * Starts the check and waits for its outcome, so a test learns the result in one call.
         */
        Connection awaitAfter(String service) throws Exception {
            AccountManager.ensureConnection(service, this);
            return await();
        }

        Connection await() throws Exception {
            // The condition holds on an error as well as on success, so a failed connection also
            // ends the wait.
            AccountFixture.await(() -> connected || error != null);
            return this;
        }
    }

    @Before
    public void signIn() throws Exception {
        // Gives every test a signed-in device user; withoutASessionTheCheckWaitsForTheLogin logs
        // out to undo this.
        AccountManager.deviceLogin(true, new Login());
        AccountFixture.await(AccountManager::isLoggedIn);
    }

    /** The intent of the screen AccountManager.ensureConnection(service, ..) launches. */
    private Intent connectIntent(String service, Connection connection) throws Exception {
        AccountManager.ensureConnection(service, connection);
        // A one-element array because the lambda can only capture effectively final locals; once
        // an intent is stored the condition stops calling getNextStartedActivity, so polling never
        // consumes a second intent.
        Intent[] intent = new Intent[1];
        AccountFixture.await(() -> intent[0] != null || (intent[0] = shadowOf(host).getNextStartedActivity()) != null);
        // Fails the test if ensureConnection started some other screen, such as AuthActivity.
        assertEquals(ConnectActivity.class.getName(), intent[0].getComponent().getClassName());
        return intent[0];
    }

    /** The screen AccountManager.ensureConnection(service, ..) launches, started as Android would, once it shows authorize_url. */
    private String openConnectScreen(String service, Connection connection) throws Exception {
        // setup() creates, starts and resumes the activity as Android would; the URL loads
        // afterwards, hence the wait below.
        activity = Robolectric.buildActivity(ConnectActivity.class, connectIntent(service, connection)).setup().get();
        web = activity.findViewById(R.id.galveraAuthWebView);
        AccountFixture.await(() -> shadowOf(web).getLastLoadedUrl() != null);
        return shadowOf(web).getLastLoadedUrl();
    }

    /**
     * Returns true when the activity's client handles the URL itself instead of letting the web
     * view load it.
     */
    private boolean redirect(String url) {
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    @Test
    public void aConnectedServiceIsReportedWithoutAScreen() throws Exception {
        // The server already lists "twitch" for this device's hashed id, and the check is asked
        // for "Twitch"; the test expects it to report connected anyway.
        server.accounts.addConnection(DeviceId.getHashedDeviceId(), "twitch");
        assertTrue(new Connection().awaitAfter("Twitch").connected);
        // No screen is started for a service that is already connected.
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void withoutASessionTheCheckWaitsForTheLogin() throws Exception {
        server.accounts.addConnection(DeviceId.getHashedDeviceId(), "twitch");
        // Without a session ensureConnection starts AuthActivity; the pending check runs after the
        // new device login and must report connected with no error.
        AccountManager.logout();
        Connection connection = new Connection();
        AccountManager.ensureConnection("twitch", connection);
        assertEquals(AuthActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        AccountManager.deviceLogin(true, new Login());
        assertTrue(connection.await().connected);
        assertNull(connection.error);
    }

    @Test
    public void backingOutBeforeTheReplyCancels() throws Exception {
        Connection canceled = new Connection();
        // Only create() runs, so the screen is finished before it is resumed; destroying it must
        // report "Auth canceled" to the listener.
        ActivityController<ConnectActivity> screen = Robolectric.buildActivity(ConnectActivity.class, connectIntent("youtube", canceled)).create();
        screen.get().finish();
        screen.destroy();
        assertEquals("Auth canceled", canceled.error.getMessage());
        // The request ensureConnection started still runs on the AsyncTask pool; waiting until
        // every task is complete and idling the main looper delivers its reply within this test.
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        AccountFixture.await(() -> requests.getCompletedTaskCount() == requests.getTaskCount()); // the reply is in
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void approvingOnTheServicePageConnectsIt() throws Exception {
        Connection connection = new Connection();
        String authorizeUrl = openConnectScreen("youtube", connection);
        // submit posts the form answer to the authorize URL and returns the redirect location;
        // with approve=1 the client handles it and the server then lists youtube as the device's
        // first connection.
        assertTrue(redirect(AuthActivityTest.submit(authorizeUrl, "approve=1")));
        assertTrue(connection.await().connected);
        assertEquals("youtube", server.accounts.connections(DeviceId.getHashedDeviceId()).getJSONObject(0).getString("service"));
    }

    @Test
    public void denyingFailsAndBackCancels() throws Exception {
        Connection denied = new Connection();
        String authorizeUrl = openConnectScreen("youtube", denied);
        String location = AuthActivityTest.submit(authorizeUrl, "approve=0");
        // A denial redirects to the app scheme with success=0; handling it gives the listener an
        // error starting "Auth failed".
        assertEquals("x-galvera://connection?success=0", location);
        assertTrue(redirect(location));
        assertTrue(denied.await().error.getMessage().startsWith("Auth failed"));

        Connection canceled = new Connection();
        openConnectScreen("youtube", canceled);
        // Back makes the activity evaluate JavaScript once the looper runs; answering that
        // callback with the JSON string "true" leads to "Auth canceled", as the assertion shows.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"true\"");
        assertEquals("Auth canceled", canceled.await().error.getMessage());
    }
}
