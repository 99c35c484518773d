package com.galvera.Galvera.communication.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.facebook.Session;
import com.galvera.Galvera.a.AccountFixture;
import com.galvera.Galvera.communication.social.FacebookLoginCallback.LoginProvider;
import com.galvera.Galvera.config.WebAppSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * Facebook login and permissions through the sign-in stand-in (stubs/com/facebook), and the game's
 * facebook_sdk_enabled flag from the API server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookSupportTest extends AccountFixture {

    /**
     * Each callback also asserts that the provider is FACEBOOK.
     */
    static final class Login implements FacebookLoginCallback {
        String token;
        long expiresAt;
        String scopes;
        Exception error;
        boolean done;

        @Override
        public void onError(LoginProvider provider, Exception error) {
            assertEquals(LoginProvider.FACEBOOK, provider);
            this.error = error;
            done = true;
        }

        @Override
        public void onSuccess(LoginProvider provider, String token, long expiresAt, String scopes) {
            assertEquals(LoginProvider.FACEBOOK, provider);
            this.token = token;
            this.expiresAt = expiresAt;
            this.scopes = scopes;
            done = true;
        }
    }

    @After
    public void stopCancelling() {
        // cancelLogins is static, so it is reset to keep a cancelled login from reaching later
        // tests.
        Session.cancelLogins = false;
    }

    /** FacebookSupport was launched from the host; it is started as Android would. */
    private FacebookSupport startScreen() {
        // Starting a login or a permission request only launches FacebookSupport from the host.
        // The test then builds that screen from the recorded intent.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(FacebookSupport.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FacebookSupport.class, intent).setup().get();
    }

    private Login login() throws Exception {
        Login login = new Login();
        FacebookSupport.startLogin(login);
        FacebookSupport screen = startScreen();
        await(() -> login.done);
        // The screen finishes itself once the result is delivered.
        assertTrue(screen.isFinishing());
        return login;
    }

    @Test
    public void loginOpensASessionWithPublicProfile() throws Exception {
        Login login = login();
        assertNull(login.error);
        assertNotNull(login.token);
        // expiresAt is in epoch milliseconds and lies in the future.
        assertTrue(login.expiresAt > System.currentTimeMillis());
        // The scopes come as one string, holding only public_profile here.
        assertEquals("public_profile", login.scopes);
    }

    @Test
    public void aCancelledLoginReportsUserCancelled() throws Exception {
        Session.cancelLogins = true;
        Login login = login();
        assertNull(login.token);
        assertEquals("User cancelled", login.error.getMessage());
    }

    @Test
    public void requestPermissionsReportsTheGrantedList() throws Exception {
        // Null means pending, so a callback delivering null would look like a timeout.
        final Object[] result = {null};
        FacebookSupport.requestPermissions("fb-token", new String[] {"publish_actions", "user_friends"}, new FacebookSupport.PermissionsCallback() {
            @Override
            public void onError(Exception error) {
                result[0] = error;
            }

            @Override
            public void onSuccess(List<String> permissions) {
                result[0] = permissions;
            }
        });
        startScreen();
        await(() -> result[0] != null);
        // The granted list is the requested one, in the same order.
        assertEquals(Arrays.asList("publish_actions", "user_friends"), result[0]);
    }

    private boolean sdkEnabled() throws Exception {
        final Boolean[] enabled = {null};
        FacebookSupport.fetchSdkEnabled(value -> enabled[0] = value);
        await(() -> enabled[0] != null);
        return enabled[0];
    }

    @Test
    public void sdkEnabledFollowsTheGamesRecord() throws Exception {
        assertFalse(sdkEnabled()); // no record: the request fails
        // The flag is true only when the record holds facebook_sdk_enabled true. A record without
        // the field gives false.
        server.put("/games/current", 200, "{\"facebook_sdk_enabled\":true}");
        assertTrue(sdkEnabled());
        server.put("/games/current", 200, "{\"name\":\"Mix Colors\"}");
        assertFalse(sdkEnabled());
    }

    @Test
    public void theSdkIsAvailableAndAnnouncedToTheWebApp() throws Exception {
        assertTrue(FacebookSupport.isSdkAvailable());
        // The web app settings report the SDK as hasFacebookSDK.
        assertTrue(WebAppSettings.buildWebAppSettings().getBoolean("hasFacebookSDK"));
    }
}
