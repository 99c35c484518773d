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
 * Device login, session restore and logout (a.b), against the API server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AccountFixture {
    private String stored() {
        return host.getSharedPreferences("EpAccountPrefsFile", Context.MODE_PRIVATE).getString("data", null);
    }

    @Test
    public void deviceLoginCreatesAnUnknownUserThenSignsIn() throws Exception {
        Login login = new Login();
        b.a(true, login);
        login.await();

        String identifier = DeviceId.getHashedDeviceId();
        assertNull(login.error);
        assertTrue(server.accounts.hasUser(identifier));
        assertEquals(identifier, login.session.a.toJson().getString("identifier"));
        assertSame(login.session, b.b());
        assertTrue(stored().contains(login.session.b));
    }

    @Test
    public void deviceLoginOfAFoundUnverifiedUserAndBadCredentials() throws Exception {
        server.accounts.addUser(DeviceId.getHashedDeviceId(), false);
        CredentialsValidator.clientSecret = "wrong";
        Login refused = new Login();
        b.a(false, refused);
        assertNotNull(refused.await().error);
        assertFalse(b.c());

        CredentialsValidator.clientSecret = "game-secret";
        Login login = new Login();
        b.a(false, login);
        assertEquals(DeviceId.getHashedDeviceId(), login.await().session.a.toJson().getString("identifier"));
    }

    @Test
    public void sessionSurvivesARestartUntilLogout() throws Exception {
        Login login = new Login();
        b.a(true, login);
        a_2 session = login.await().session;

        b.c = null; // a restart loses the process state
        startGalvera(host);
        assertEquals(session.b, b.b().b);
        assertEquals(session.a.toJson().toString(), b.b().a.toJson().toString());

        final a_2[] previous = new a_2[1];
        b.a((d) last -> {
            previous[0] = last;
            return true;
        });
        b.d();
        assertEquals(session.b, previous[0].b);
        assertFalse(b.c());
        assertEquals("", stored());

        startGalvera(host);
        assertFalse(b.c());
    }
}
