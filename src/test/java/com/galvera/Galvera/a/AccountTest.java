/*
 * Robolectric tests of AccountManager device login against the local GalveraApiServer. Login
 * creates or finds the user keyed by the hashed device id. The session is kept in
 * SharedPreferences and restored when Galvera starts again. Logout clears both and hands logout
 * listeners the last session.
 */
package com.galvera.Galvera.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galvera.Galvera.config.CredentialsValidator;
import com.galvera.Galvera.device.DeviceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Device login, session restore and logout (AccountManager), against the API server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AccountFixture {
    /**
     * Reads the raw stored session string from the prefs file AccountManager writes, or null when
     * nothing was stored.
     */
    private String stored() {
        return host.getSharedPreferences("EpAccountPrefsFile", Context.MODE_PRIVATE).getString("data", null);
    }

    @Test
    public void deviceLoginCreatesAnUnknownUserThenSignsIn() throws Exception {
        Login login = new Login();
        AccountManager.deviceLogin(true, login);
        login.await();

        String identifier = DeviceId.getHashedDeviceId();
        assertNull(login.error);
        assertTrue(server.accounts.hasUser(identifier));
        assertEquals(identifier, login.session.user.toJson().getString("identifier"));
        assertSame(login.session, AccountManager.getSession());
        // Only checks that the stored data contains the access token, not its exact format.
        assertTrue(stored().contains(login.session.accessToken));
    }

    @Test
    public void deviceLoginOfAFoundUnverifiedUserAndBadCredentials() throws Exception {
        // The user already exists but is unverified, so this covers the found-user path rather
        // than user creation.
        server.accounts.addUser(DeviceId.getHashedDeviceId(), false);
        // A wrong client secret must make login fail with an error and no session; restoring the
        // secret below lets the same device log in.
        CredentialsValidator.clientSecret = "wrong";
        Login refused = new Login();
        AccountManager.deviceLogin(false, refused);
        assertNotNull(refused.await().error);
        assertFalse(AccountManager.isLoggedIn());

        CredentialsValidator.clientSecret = "game-secret";
        Login login = new Login();
        AccountManager.deviceLogin(false, login);
        assertEquals(DeviceId.getHashedDeviceId(), login.await().session.user.toJson().getString("identifier"));
    }

    @Test
    public void sessionSurvivesARestartUntilLogout() throws Exception {
        Login login = new Login();
        AccountManager.deviceLogin(true, login);
        Session session = login.await().session;

        // Clearing the in-memory session and calling startGalvera again forces the session to come
        // back from the stored prefs.
        AccountManager.currentSession = null; // a restart loses the process state
        startGalvera(host);
        assertEquals(session.accessToken, AccountManager.getSession().accessToken);
        assertEquals(session.user.toJson().toString(), AccountManager.getSession().user.toJson().toString());

        final Session[] previous = new Session[1];
        AccountManager.addLogoutListener(last -> {
            previous[0] = last;
            return true;
        });
        AccountManager.logout();
        assertEquals(session.accessToken, previous[0].accessToken);
        assertFalse(AccountManager.isLoggedIn());
        // After logout the stored value is the empty string, not null.
        assertEquals("", stored());

        // A start after logout must not bring the old session back.
        startGalvera(host);
        assertFalse(AccountManager.isLoggedIn());
    }
}
