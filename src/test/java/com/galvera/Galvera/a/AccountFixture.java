package com.galvera.Galvera.a;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galvera.Galvera.Galvera;
import com.galvera.Galvera.IGalveraListener;
import com.galvera.Galvera.config.CredentialsValidator;
import com.galvera.Galvera.config.WebAppSettings;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;

import standin.GalveraApiServer;

/**
 * Set-up shared by the account and screen tests: the API server stand-in on DEV with the game's
 * client registered, a host activity, Galvera started as the game starts it, and no session.
 */
public abstract class AccountFixture {
    /**
     * This same URI is registered for the client on the server and set as the game's redirect URI,
     * so both sides agree.
     */
    public static final String REDIRECT_URI = "galvera-game://auth";
    protected GalveraApiServer server;
    protected Activity host;

    /** Records the first login outcome. */
    public static final class Login implements LoginListener {
        public Session session;
        public Exception error;
        /**
         * Set by either callback, so await ends on a success or an error, whichever comes first.
         */
        boolean done;

        @Override
        public boolean onLogin(Session session) {
            this.session = session;
            done = true;
            return true;
        }

        @Override
        public boolean onError(Exception error) {
            this.error = error;
            done = true;
            return true;
        }

        public Login await() throws Exception {
            AccountFixture.await(() -> done);
            return this;
        }
    }

    /** Idles the main looper until the condition holds, for up to 5 s. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Polls 250 times at 20 ms each. The condition is checked once more after the loop, so a
        // timeout fails the assertion instead of returning quietly.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("condition reached", condition.call());
    }

    /** What the game does: starts Galvera with its activity and sets its app credentials. */
    public static void startGalvera(Activity host) {
        // These are static fields. A test that changes one, such as the secret, is put back by the
        // next startGalvera.
        CredentialsValidator.clientId = "game-id";
        CredentialsValidator.clientSecret = "game-secret";
        CredentialsValidator.redirectUri = REDIRECT_URI;
        Galvera.initGalvera((IGalveraListener) Proxy.newProxyInstance(IGalveraListener.class.getClassLoader(),
                new Class<?>[] {IGalveraListener.class}, (proxy, method, args) -> null), host);
    }

    @Before
    public void setUp() throws Exception {
        server = new GalveraApiServer();
        // The environment is static and shared across tests. It is set before Galvera starts, and
        // tearDown puts PRODUCTION back.
        WebAppSettings.currentEnvironment = WebAppSettings.Environment.DEV;
        server.accounts.addClient("game-id", "game-secret", REDIRECT_URI);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        startGalvera(host);
        // Logging out after the start means every test begins with no session, even if
        // startGalvera restored one from preferences.
        AccountManager.logout();
    }

    @After
    public void tearDown() {
        server.stop();
        WebAppSettings.currentEnvironment = WebAppSettings.Environment.PRODUCTION;
    }
}
