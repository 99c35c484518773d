/*
 * Manages one process-wide login session for a remote account service and reports outcomes to
 * registered listeners. Device login runs verifyDevice, then may run createUser and a second
 * verification, then a password-grant token request, then a /me fetch. From that fetch, MeCallback
 * builds the Session and hands it to setSession. Interactive login instead opens an auth view, and
 * AuthResult joins the same /me step. Failures along either path end in finishLogin with the
 * error. The session lives in the static currentSession field and is stored as JSON in private
 * SharedPreferences, so restoreSession and saveSession both need ActivityTracker.getActivity() to
 * return an activity.
 */
package com.galvera.Galvera.a;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.CookieManager;

import com.galvera.Galvera.c.User;
import com.galvera.Galvera.communication.ActivityResultCallback;
import com.galvera.Galvera.communication.ActivityTracker;
import com.galvera.Galvera.communication.http.ApiCallback;
import com.galvera.Galvera.communication.http.ApiClient;
import com.galvera.Galvera.config.CredentialsValidator;
import com.galvera.Galvera.config.EnvironmentConfig;
import com.galvera.Galvera.device.DeviceId;
import com.galvera.Galvera.view.ViewLauncher;

import java.util.ArrayList;
import java.util.ListIterator;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static account state: the current session, login listeners and logout listeners.
 */
public final class AccountManager {
    /**
     * The single shared session; null means logged out. It is written here and directly by
     * MeCallback, and read by isLoggedIn, getSession and saveSession.
     */
    static Session currentSession;
    /**
     * Listeners waiting for a login outcome. Each stays registered until one of its callbacks
     * returns true, so a listener that returns false also hears every later outcome.
     */
    private static ArrayList<LoginListener> loginListeners = new ArrayList<LoginListener>();
    /**
     * Logout listeners, kept under the same rule: return true to be removed, checked during
     * logout().
     */
    private static ArrayList<LogoutListener> logoutListeners = new ArrayList<LogoutListener>();

    /**
     * Restores the stored session and notifies login listeners. Empty stored data leaves the
     * session as it is, and unparseable data sets it to null without notifying anyone.
     */
    public static void restoreSession() {
        // Uses the same preferences file and key as saveSession, so a session written there is
        // read back here.
        SharedPreferences sharedPreferences = ActivityTracker.getActivity().getSharedPreferences("EpAccountPrefsFile", Context.MODE_PRIVATE);
        String jsonString = sharedPreferences.getString("data", "");
        if (jsonString != null && jsonString.length() != 0) {
            try {
                JSONObject parsed = new JSONObject(jsonString);
                currentSession = new Session(parsed);
                // Restoring counts as a login: listeners get onLogin with the restored session,
                // and those returning true are unregistered.
                notifyLoginListeners(null);
            }
            catch (JSONException e) {
                currentSession = null;
            }
        }
    }

    /**
     * Listeners are notified before the session is written to preferences, so while they run,
     * getSession already returns the new value but storage still holds the old one.
     */
    public static void setSession(Session session) {
        currentSession = session;
        notifyLoginListeners(null);
        saveSession();
    }

    public static void addLoginListener(LoginListener listener) {
        loginListeners.add(listener);
    }

    public static void addLogoutListener(LogoutListener listener) {
        logoutListeners.add(listener);
    }

    /**
     * A null error means success, and notifyLoginListeners then calls onLogin with whatever
     * currentSession holds, which may still be null.
     */
    static void finishLogin(Exception error) {
        notifyLoginListeners(error);
    }

    /**
     * Fetches /me with the token; MeCallback builds the session from the reply.
     */
    static void fetchUser(String accessToken) {
        // The token is sent as an access_token query parameter on the relative /me path.
        String meUri = ApiClient.addQueryParam("/me", "access_token", accessToken);
        ApiClient.request(ApiClient.HttpMethod.GET, meUri,
                (HttpEntity) null, new MeCallback(accessToken));
    }

    /**
     * When not logged in, this starts the auth flow and sends no request yet; the listener runs the
     * whole call again after login.
     */
    public static void ensureConnection(final String service, final ConnectionListener callback) {
        if (!isLoggedIn()) {
            // The retry listener returns true in both callbacks, so it removes itself after the
            // first outcome and repeated retries cannot pile up listeners.
            interactiveLogin(new LoginListener() {
                @Override
                public final boolean onLogin(Session session) {
                    AccountManager.ensureConnection(service, callback);
                    return true;
                }

                @Override
                public final boolean onError(Exception error) {
                    callback.onError(error);
                    return true;
                }
            });
            return;
        }

        // When logged in, this lists the account's connections and looks for one whose service
        // matches while ignoring case; for example, an entry {"service":"Mail"} matches a request
        // for "mail".
        ApiClient.request(ApiClient.HttpMethod.GET, "/me/connections",
                (HttpEntity) null, new ApiCallback() {

                    @Override
                    public final void onProgress(long current) {
                    }

                    @Override
                    public final void onError(Exception ex) {
                        callback.onError(ex);
                    }

                    @Override
                    public final void onSuccess(Object obj) {

                        JSONArray array = (JSONArray) obj;
                        boolean found = false;

                        // Entries that are not objects or lack a service key are skipped. A
                        // service value that cannot be read as a string is logged and skipped too,
                        // and the search goes on.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject connection = array.optJSONObject(i);
                            if (connection != null && connection.has("service")) {
                                try {
                                    if (connection.getString("service").equalsIgnoreCase(service)) {
                                        found = true;
                                        break;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }


                        if (found) {
                            callback.onConnected();
                        } else {
                            // needs connection
                            AccountManager.launchAddConnection(service, callback);
                        }
                    }
                });
    }

    /**
     * Builds a password grant in which the password is the token returned by the verified check,
     * sent along with the configured client id and secret.
     */
    static void requestAccessToken(String identifier, String token) {
        JSONObject reqBody = new JSONObject();
        try {
            reqBody.put("grant_type", "password");
            reqBody.put("username", identifier);
            reqBody.put("password", token);
            reqBody.put("client_id", CredentialsValidator.clientId);
            reqBody.put("client_secret", CredentialsValidator.clientSecret);
        } catch (JSONException e) {

        }

        // The token endpoint URL comes from configuration. The reply goes to
        // PasswordGrantCallback, which continues to fetchUser.
        String reqUrl = EnvironmentConfig.getConfigValue("kGalveraAccessTokenURLKey");
        ApiClient.request(ApiClient.HttpMethod.POST, reqUrl, reqBody,
                new PasswordGrantCallback());
    }

    /**
     * Asks the app API whether the identifier is verified or known, then picks the next login
     * step. A network error or a malformed reply ends in finishLogin, as do the branches that
     * start no further request.
     */
    private static void verifyDevice(final String identifier, final boolean create) {

        String url = EnvironmentConfig.getConfigValue("kGalveraAppAPIURLKey");
        url = ApiClient.appendPath(url, "verified");
        url = ApiClient.addQueryParam(url, "identifier", identifier);

        ApiClient.request(
                ApiClient.HttpMethod.GET, url, (HttpEntity) null, new ApiCallback() {

                    @Override
                    public final void onProgress(long current) {
                    }

                    @Override
                    public final void onError(Exception ex) {
                        finishLogin(ex);
                    }

                    @Override
                    public final void onSuccess(Object obj) {
                        JSONObject json = (JSONObject) obj;

                        try {
                            // A missing key counts as false for both flags.
                            boolean verified = json.has("verified") && json.getBoolean("verified");
                            boolean found = json.has("found") && json.getBoolean("found");

                            // Neither verified nor found, with create allowed, creates the user.
                            // Found but not verified uses the reply's token; for example,
                            // {"found":true,"verified":false,"token":"t"} leads to
                            // requestAccessToken(identifier, "t"). Anything else, such as verified
                            // true, or not found with create false, calls finishLogin(null)
                            // without setting a session.
                            if (!verified && !found && create) {
                                createUser(identifier);
                            } else if (found && !verified) {
                                // A found-but-unverified reply with no token key throws here, and
                                // the exception reaches finishLogin through the catch below.
                                String token = json.getString("token");
                                requestAccessToken(identifier, token);
                            } else {
                                finishLogin(null);
                            }
                        }
                        catch (Exception ex) {
                            finishLogin(ex);
                        }
                    }
                }
        );
    }

    /**
     * When already logged in, the listener is called directly and never registered, so its return
     * value is ignored. Otherwise it waits for the outcome of the device verification chain.
     */
    public static void deviceLogin(final boolean allowCreate, LoginListener listener) {
        if (currentSession != null) {
            // Already logged in, call listener
            listener.onLogin(currentSession);
            return;
        }
        addLoginListener(listener);
        // The hashed device id serves as the account identifier for verification, creation and the
        // password grant.
        final String deviceId = DeviceId.getHashedDeviceId();
        verifyDevice(deviceId, allowCreate);
    }

    public static Session getSession() {
        return currentSession;
    }

    public static void removeLoginListener(LoginListener listener) {
        loginListeners.remove(listener);
    }

    public static void removeLogoutListener(LogoutListener listener) {
        logoutListeners.remove(listener);
    }

    /**
     * The error decides the callback: non-null calls onError on each listener, and null calls
     * onLogin with currentSession. Removing through the iterator drops a listener mid-traversal
     * without a ConcurrentModificationException.
     */
    private static void notifyLoginListeners(Exception error) {
        // Notify all listeners.
        // removes them from the list if necessary
        synchronized (loginListeners) {
            ListIterator<LoginListener> iterator = loginListeners.listIterator();
            while (iterator.hasNext()) {
                LoginListener listener = iterator.next();
                boolean remove = error != null ? listener.onError(error) : listener.onLogin(currentSession);
                if (remove)
                    iterator.remove();
            }
        }
    }

    /**
     * Called after createUser; passing false means the second verification cannot create again, so
     * the create-then-verify loop runs at most one round.
     */
    static void verifyWithoutCreating(String identifier) {
        verifyDevice(identifier, false);
    }

    /**
     * Opens the connection view for the service with a fixed redirect URI. AddConnectionResult
     * turns the view's result code into a callback on the listener.
     */
    static void launchAddConnection(String service, ConnectionListener callback) {
        Intent intent = ViewLauncher.createIntent(ViewLauncher.ViewType.ADD_CONNECTION);
        intent.putExtra("service", service);
        intent.putExtra("redirect_uri", "x-galvera://connection");
        ViewLauncher.launchForResult(intent, new AddConnectionResult(callback, service));
    }

    /**
     * Interactive login through the auth view; AuthResult handles the result.
     */
    public static void interactiveLogin(LoginListener listener) {
        // Same short-circuit as deviceLogin: an existing session is reported at once, without
        // opening the auth view or registering the listener.
        if (currentSession != null) {
            // Already logged in, call listener
            listener.onLogin(currentSession);
            return;
        }
        addLoginListener(listener);
        final Intent intent = ViewLauncher.createIntent(ViewLauncher.ViewType.AUTH);
        // The auth view receives the client id, client secret and redirect URI from
        // CredentialsValidator.
        intent.putExtra("client_secret", CredentialsValidator.clientSecret);
        intent.putExtra("client_id", CredentialsValidator.clientId);
        intent.putExtra("redirect_uri", CredentialsValidator.redirectUri);
        ViewLauncher.launchForResult(intent, new AuthResult());
    }

    /**
     * Creates a user for the identifier, then UserCreatedCallback runs the verification again.
     */
    static void createUser(String identifier) {
        JSONObject reqBody = new JSONObject();
        try {
            reqBody.put("identifier", identifier);
        } catch (JSONException e) {

        }

        ApiClient.request(ApiClient.HttpMethod.POST, "/users",
                reqBody, new UserCreatedCallback(identifier));
    }

    public static boolean isLoggedIn() {
        return currentSession != null;
    }

    /**
     * Keeps the old session so logout listeners receive it, then stores the empty state and
     * removes all WebView cookies, all before any listener runs.
     */
    public static void logout() {
        final Session last = currentSession;
        currentSession = null;
        saveSession();
        CookieManager.getInstance().removeAllCookie();
        synchronized (logoutListeners) {
            ListIterator<LogoutListener> iterator = logoutListeners.listIterator();
            while (iterator.hasNext()) {
                LogoutListener listener = iterator.next();
                // A listener returning true is removed, as with login listeners.
                boolean remove = listener.onLogout(last);
                if (remove)
                    iterator.remove();
            }
        }
    }

    /**
     * Asks the app API to reset connect verification for this device's hashed id; the reply and
     * any error are not acted on.
     */
    public static void resetConnectVerification() {
        String identifier = DeviceId.getHashedDeviceId();
        String url = EnvironmentConfig.getConfigValue("kGalveraAppAPIURLKey");
        url = ApiClient.appendPath(url, "connect/verify/reset");
        url = ApiClient.addQueryParam(url, "identifier", identifier);
        ApiClient.request(ApiClient.HttpMethod.GET, url, (HttpEntity) null,
                new ApiCallback() {
                    @Override
                    public final void onProgress(long p) {
                    }

                    @Override
                    public final void onError(Exception e) {
                    }

                    @Override
                    public final void onSuccess(Object o) {
                    }
                });
    }

    /**
     * Sends the same verified query as verifyDevice, but its callbacks do nothing and no login
     * step follows.
     */
    public static void checkVerified() {
        String identifier = DeviceId.getHashedDeviceId();
        String url = EnvironmentConfig.getConfigValue("kGalveraAppAPIURLKey");
        url = ApiClient.appendPath(url, "verified");
        url = ApiClient.addQueryParam(url, "identifier", identifier);

        ApiClient.request(
                    ApiClient.HttpMethod.GET, url, (HttpEntity) null,
                    new ApiCallback() {

                        @Override
                        public final void onProgress(long current) {
                        }

                        @Override
                        public final void onError(Exception ex) {
                        }

                        @Override
                        public final void onSuccess(Object obj) {
                        }
                    }
            );
    }

    /**
     * Writes an empty string when logged out; restoreSession() treats that as nothing stored.
     * commit writes synchronously.
     */
    public static void saveSession() {
        String data = isLoggedIn() ? currentSession.toJson().toString() : "";
        SharedPreferences sharedPreferences = ActivityTracker.getActivity().getSharedPreferences("EpAccountPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("data", data);
        edit.commit();
    }

    /**
     * Handles the token endpoint reply. A reply missing access_token or scope throws inside the
     * try and ends in finishLogin with that exception.
     */
    static final class PasswordGrantCallback implements ApiCallback {
        PasswordGrantCallback() {
        }

        @Override
        public final void onError(Exception ex) {
            AccountManager.finishLogin(ex);
        }

        @Override
        public final void onSuccess(Object obj) {
            final JSONObject reply = (JSONObject) obj;
            try {
                final String accessToken = reply.getString("access_token");
                final String scopeString = reply.getString("scope");
                final String[] scopesArray = scopeString.split(",");
                ArrayList<String> scopeList = new ArrayList<String>();
                for (String scope : scopesArray) {
                    scopeList.add(scope);
                }

                // The session is created only after /me succeeds, in MeCallback.
                AccountManager.fetchUser(accessToken);
            } catch (Exception ex) {
                AccountManager.finishLogin(ex);
            }
        }

        @Override
        public final void onProgress(long p) {
        }
    }

    /**
     * Result codes other than 0, 1 and 2 call neither onConnected nor onError.
     */
    static final class AddConnectionResult implements ActivityResultCallback {

        final ConnectionListener callback;
        final String service;

        AddConnectionResult(ConnectionListener callback, String serviceName) {
            this.callback = callback;
            service = serviceName;
        }

        @Override
        public final void onResult(int resultCode, Intent intent, Bundle customData) {
            // result codes: 0 canceled, 1 failed, 2 completed
            switch (resultCode) {
                case 0:
                    // authentication was canceled
                    callback.onError(new Exception("Auth canceled"));
                    break;
                case 1:
                    callback.onError(new Exception("Auth failed, invalid clientId/secret/redirectUri?"));
                    break;
                case 2:
                    // authentication completed successfully
                    callback.onConnected();
                    break;
            }
        }
    }

    /**
     * The body of the creation reply is not read; any success moves straight on to a non-creating
     * verification.
     */
    static final class UserCreatedCallback implements ApiCallback {

        final String identifier;
        UserCreatedCallback(String identifier) {
            this.identifier = identifier;
        }

        @Override
        public final void onError(Exception ex) {
            AccountManager.finishLogin(ex);
        }

        @Override
        public final void onSuccess(Object o) {
            AccountManager.verifyWithoutCreating(identifier);
        }

        @Override
        public final void onProgress(long p) {
        }
    }

    /**
     * Builds the session from the /me reply, using the token that fetched it and an empty scope
     * list.
     */
    static final class MeCallback implements ApiCallback {

        final String accessToken;
        MeCallback(String accessToken) {
            this.accessToken = accessToken;
        }

        @Override
        public final void onError(Exception ex) {
            AccountManager.finishLogin(ex);
        }

        @Override
        public final void onSuccess(Object obj) {
            JSONObject meInfo = (JSONObject) obj;
            AccountManager.currentSession = new Session(new User(meInfo), accessToken,
                    new ArrayList<String>());
            // Goes through setSession so listeners are notified and the session is saved.
            AccountManager.setSession(AccountManager.currentSession);
        }

        @Override
        public final void onProgress(long p) {
        }
    }

    /**
     * Codes 0 and 1 become errors, and code 2 parses the returned data. Any other code returns
     * without calling finishLogin, so registered listeners keep waiting.
     */
    static final class AuthResult implements ActivityResultCallback {
        @Override
        public final void onResult(int resultCode, Intent intent, Bundle intentData) {
            Exception error = null;
            // result codes: 0 canceled, 1 failed, 2 completed
            switch (resultCode) {
                case 0:
                    // authentication was canceled
                    error = new Exception("Auth canceled");
                    break;
                case 1:
                    error = new Exception("Auth failed, invalid clientId/secret/redirectUri?");
                    break;
                case 2:
                    // authentication completed successfully
                    String dataString = intentData.getString("data");
                    try {
                        JSONObject loginInfo = new JSONObject(dataString);
                        final String accessToken = loginInfo.getString("access_token");
                        final String scopeString = loginInfo.getString("scope");
                        final String[] scopesArray = scopeString.split(",");
                        ArrayList<String> scopeList = new ArrayList<String>();
                        for (String scope : scopesArray) {
                            scopeList.add(scope);
                        }
                        // Returns because success is reported later, by MeCallback, once /me answers.
                        AccountManager.fetchUser(accessToken);
                        return;
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        error = e;
                    }
                    break;
                default:
                    return;
            }
            AccountManager.finishLogin(error);
        }
    }
}
