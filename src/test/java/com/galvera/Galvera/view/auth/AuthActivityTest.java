package com.galvera.Galvera.view.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvera.Galvera.R;
import com.galvera.Galvera.a.AccountFixture;
import com.galvera.Galvera.a.AccountManager;
import com.galvera.Galvera.communication.JsBridge;
import com.galvera.Galvera.view.GalveraWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Interactive login AccountManager.interactiveLogin(listener) through AuthActivity, whose page the stand-in serves.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest extends AccountFixture {
    private AuthActivity activity;
    private GalveraWebView web;

    /** AccountManager.interactiveLogin(login) launches the auth screen from the host; it is started as Android would. */
    private AccountFixture.Login startLogin() {
        AccountFixture.Login login = new AccountFixture.Login();
        AccountManager.interactiveLogin(login);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), intent.getComponent().getClassName());
        activity = Robolectric.buildActivity(AuthActivity.class, intent).setup().get();
        web = activity.findViewById(R.id.galveraAuthWebView);
        return login;
    }

    /** Posts a form as the browser would and answers the redirect it gets back. */
    public static String submit(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        assertEquals(302, connection.getResponseCode());
        return connection.getHeaderField("Location");
    }

    private boolean redirect(String url) {
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    @Test
    public void signInOnThePageExchangesTheCodeForASession() throws Exception {
        AccountFixture.Login login = startLogin();
        Uri page = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals("/newconnect", page.getPath());
        assertEquals("code", page.getQueryParameter("response_type"));
        assertEquals("game-id", page.getQueryParameter("client_id"));
        assertEquals(REDIRECT_URI, page.getQueryParameter("redirect_uri"));
        assertEquals("html", page.getQueryParameter("epkey"));
        String agent = web.getSettings().getUserAgentString();
        assertFalse(agent, agent.contains(" wv") || agent.contains("U; ") || agent.contains(" Version/"));

        String location = submit(server.url() + "/newconnect", "client_id=game-id&redirect_uri=" + Uri.encode(REDIRECT_URI) + "&username=player1");
        assertTrue(redirect(location));
        login.await();
        assertEquals("player1", login.session.user.toJson().getString("identifier"));
        assertTrue(AccountManager.isLoggedIn());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageTitleAndTopBarConfigChangeTheBarThenCloseCancels() throws Exception {
        AccountFixture.Login login = startLogin();
        ViewGroup bar = activity.findViewById(R.id.galveraAuthTopBar);
        TextView title = (TextView) bar.getChildAt(1);
        assertEquals("ClipShare", title.getText().toString());
        assertEquals(View.GONE, bar.getChildAt(0).getVisibility());

        JsBridge bridge = (JsBridge) shadowOf(web).getJavascriptInterface("auth");
        bridge.title("Sign in");
        ShadowLooper.idleMainLooper();
        assertEquals("Sign in", title.getText().toString());
        bridge.topBarConfig("{\"title\":\"Account\",\"show_back_button\":true,\"custom_back_button_behaviour\":false}");
        ShadowLooper.idleMainLooper();
        assertEquals("Account", title.getText().toString());
        assertEquals(View.VISIBLE, bar.getChildAt(0).getVisibility());

        bar.getChildAt(2).performClick();
        assertEquals("Auth canceled", login.await().error.getMessage());
    }

    @Test
    public void backOnTheFirstPageCancels() throws Exception {
        AccountFixture.Login login = startLogin();
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("goBack()"));
        // The page's script answers the JSON string "true": go back, or close on the first page.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"true\"");
        assertEquals("Auth canceled", login.await().error.getMessage());
    }

    @Test
    public void aRedirectWithoutACodeFails() throws Exception {
        AccountFixture.Login login = startLogin();
        assertTrue(redirect(REDIRECT_URI + "?error=access_denied"));
        assertTrue(login.await().error.getMessage().startsWith("Auth failed"));
        assertFalse(AccountManager.isLoggedIn());
    }
}
