package com.galvera.Galvera.a;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.CookieManager;

import com.galvera.Galvera.communication.b.f;
import com.galvera.Galvera.communication.b.g;
import com.galvera.Galvera.communication.b.i;
import com.galvera.Galvera.communication.b_2;

import java.util.ArrayList;
import java.util.ListIterator;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static account state: the current session in c, login listeners in a, logout listeners in b_3.
 */
public final class b {
    static a_2 c;
    private static ArrayList<c> a = new ArrayList<c>();
    private static ArrayList<d> b_3 = new ArrayList<d>();

    /**
     * Restores the stored session and notifies login listeners. Empty stored data leaves c as it
     * is, and unparseable data sets c to null without notifying anyone.
     */
    public static void a() {
        SharedPreferences sharedPreferences = b_2.b().getSharedPreferences("EpAccountPrefsFile", Context.MODE_PRIVATE);
        String jsonString = sharedPreferences.getString("data", "");
        if (jsonString != null && jsonString.length() != 0) {
            try {
                JSONObject parsed = new JSONObject(jsonString);
                c = new a_2(parsed);
                b((Exception) null);
            }
            catch (JSONException e) {
                c = null;
            }
        }
    }

    /**
     * Replaces the session, notifies login listeners, then persists it, so listeners run before
     * the write.
     */
    public static void a(a_2 session) {
        c = session;
        b((Exception) null);
        g();
    }

    public static void a(c listener) {
        a.add(listener);
    }

    public static void a(d listener) {
        b_3.add(listener);
    }

    static void access$1200(Exception error) {
        b(error);
    }

    /**
     * Fetches /me with the token; b$7 builds the session from the reply.
     */
    static void access$1300(String accessToken) {
        String meUri = com.galvera.Galvera.communication.b.a_2.a("/me", "access_token", accessToken);
        com.galvera.Galvera.communication.b.a_2.a(com.galvera.Galvera.communication.b.a_2.b.GET, meUri,
                (HttpEntity) null, new b$7(accessToken));
    }

    /**
     * When not logged in, this starts the auth flow and still sends the connections request right
     * away. The listener retries the whole call after login.
     */
    public static void a(final String service, final e callback) {
        if (!c()) {
            c(new c() {
                @Override
                public final boolean onLogin(a_2 session) {
                    b.a(service, callback);
                    return true;
                }

                @Override
                public final boolean onError(Exception error) {
                    callback.a(error);
                    return true;
                }
            });
        }

        com.galvera.Galvera.communication.b.a_2.a(com.galvera.Galvera.communication.b.a_2.b.GET, "/me/connections",
                (HttpEntity) null, new f() {

                    @Override
                    public final void a(long current) {
                    }

                    @Override
                    public final void a(Exception ex) {
                        callback.a(ex);
                    }

                    @Override
                    public final void a(Object obj) {

                        JSONArray array = (JSONArray) obj;
                        boolean found = false;

                        // Service names match case-insensitively; entries without "service" are
                        // skipped.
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
                            callback.a();
                        } else {
                            // needs connection
                            b.access$1700(service, callback);
                        }
                    }
                });
    }

    /**
     * Password grant that uses the server-issued token as the password.
     */
    static void access$1400(String identifier, String token) {
        JSONObject reqBody = new JSONObject();
        try {
            reqBody.put("grant_type", "password");
            reqBody.put("username", identifier);
            reqBody.put("password", token);
            reqBody.put("client_id", com.galvera.Galvera.e.b.a);
            reqBody.put("client_secret", com.galvera.Galvera.e.b.b);
        } catch (JSONException e) {

        }

        String reqUrl = com.galvera.Galvera.e.a_2.a("kGalveraAccessTokenURLKey");
        com.galvera.Galvera.communication.b.a_2.a(com.galvera.Galvera.communication.b.a_2.b.POST, reqUrl, reqBody,
                new b$1());
    }

    /**
     * Checks the device identifier: create a user if unknown and creation is allowed, exchange the
     * token if found but unverified, otherwise report success with no error.
     */
    private static void a(final String identifier, final boolean create) {

        String url = com.galvera.Galvera.e.a_2.a("kGalveraAppAPIURLKey");
        url = com.galvera.Galvera.communication.b.a_2.a(url, "verified");
        url = com.galvera.Galvera.communication.b.a_2.a(url, "identifier", identifier);

        com.galvera.Galvera.communication.b.a_2.a(
                com.galvera.Galvera.communication.b.a_2.b.GET, url, (HttpEntity) null, new g() {

                    @Override
                    public final void a(long current) {
                    }

                    @Override
                    public final void a(Exception ex) {
                        access$1200(ex);
                    }

                    @Override
                    public final void a(Object obj) {
                        JSONObject json = (JSONObject) obj;

                        try {
                            // Missing flags count as false.
                            boolean verified = json.has("verified") && json.getBoolean("verified");
                            boolean found = json.has("found") && json.getBoolean("found");

                            if (!verified && !found && create) {
                                access$1800(identifier);
                            } else if (found && !verified) {
                                String token = json.getString("token");
                                access$1400(identifier, token);
                            } else {
                                access$1200(null);
                            }
                        }
                        catch (Exception ex) {
                            access$1200(ex);
                        }
                    }
                }
        );
    }

    /**
     * Listener is called immediately if a session exists; otherwise it is queued and login runs
     * with the device id.
     */
    public static void a(final boolean allowCreate, c listener) {
        if (c != null) {
            // Already logged in, call listener
            listener.onLogin(c);
            return;
        }
        a(listener);
        final String deviceId = com.galvera.Galvera.d.b.a();
        a(deviceId, allowCreate);
    }

    public static a_2 b() {
        return c;
    }

    public static void b(c listener) {
        a.remove(listener);
    }

    public static void b(d listener) {
        b_3.remove(listener);
    }

    /**
     * A null error means login succeeded; a listener returning true is removed. The loop holds the
     * list's lock, but add and remove elsewhere do not take it.
     */
    private static void b(Exception error) {
        // Notify all listeners.
        // removes them from the list if necessary
        synchronized (a) {
            ListIterator<c> iterator = a.listIterator();
            while (iterator.hasNext()) {
                c listener = iterator.next();
                boolean remove = error != null ? listener.onError(error) : listener.onLogin(c);
                if (remove)
                    iterator.remove();
            }
        }
    }

    /**
     * After creating a user, checks again with creation off, so this path cannot create a second
     * user.
     */
    static void access$1600(String identifier) {
        a(identifier, false);
    }

    static void access$1700(String service, e callback) {
        Intent intent = com.galvera.Galvera.view.d.a(com.galvera.Galvera.view.d.a_2.ADD_CONNECTION);
        intent.putExtra("service", service);
        intent.putExtra("redirect_uri", "x-galvera://connection");
        com.galvera.Galvera.view.d.a(intent, new b$2(callback, service));
    }

    /**
     * Interactive login through the auth view; b$8 handles the result.
     */
    public static void c(c listener) {
        if (c != null) {
            // Already logged in, call listener
            listener.onLogin(c);
            return;
        }
        a(listener);
        final Intent intent = com.galvera.Galvera.view.d.a(com.galvera.Galvera.view.d.a_2.AUTH);
        intent.putExtra("client_secret", com.galvera.Galvera.e.b.b);
        intent.putExtra("client_id", com.galvera.Galvera.e.b.a);
        intent.putExtra("redirect_uri", com.galvera.Galvera.e.b.c_3);
        com.galvera.Galvera.view.d.a(intent, new b$8());
    }

    /**
     * Creates a user for the identifier, then b$3 runs the verification again.
     */
    static void access$1800(String identifier) {
        JSONObject reqBody = new JSONObject();
        try {
            reqBody.put("identifier", identifier);
        } catch (JSONException e) {

        }

        com.galvera.Galvera.communication.b.a_2.a(com.galvera.Galvera.communication.b.a_2.b.POST, "/users",
                reqBody, new b$3(identifier));
    }

    public static boolean c() {
        return c != null;
    }

    /**
     * Clears the session and stored data before notifying logout listeners, who receive the
     * previous session.
     */
    public static void d() {
        final a_2 last = c;
        c = null;
        g();
        CookieManager.getInstance().removeAllCookie();
        synchronized (b_3) {
            ListIterator<d> iterator = b_3.listIterator();
            while (iterator.hasNext()) {
                d listener = iterator.next();
                boolean remove = listener.onLogout(last);
                if (remove)
                    iterator.remove();
            }
        }
    }

    /**
     * Request whose result is ignored by every callback.
     */
    public static void e() {
        String identifier = com.galvera.Galvera.d.b.a();
        String url = com.galvera.Galvera.e.a_2.a("kGalveraAppAPIURLKey");
        url = com.galvera.Galvera.communication.b.a_2.a(url, "connect/verify/reset");
        url = com.galvera.Galvera.communication.b.a_2.a(url, "identifier", identifier);
        com.galvera.Galvera.communication.b.a_2.a(com.galvera.Galvera.communication.b.a_2.b.GET, url, (HttpEntity) null,
                new i() {
                    @Override
                    public final void a(long p) {
                    }

                    @Override
                    public final void a(Exception e) {
                    }

                    @Override
                    public final void a(Object o) {
                    }
                });
    }

    public static void f() {
        String identifier = com.galvera.Galvera.d.b.a();
        String url = com.galvera.Galvera.e.a_2.a("kGalveraAppAPIURLKey");
        url = com.galvera.Galvera.communication.b.a_2.a(url, "verified");
        url = com.galvera.Galvera.communication.b.a_2.a(url, "identifier", identifier);

        com.galvera.Galvera.communication.b.a_2.a(
                    com.galvera.Galvera.communication.b.a_2.b.GET, url, (HttpEntity) null,
                    new g() {

                        @Override
                        public final void a(long current) {
                        }

                        @Override
                        public final void a(Exception ex) {
                        }

                        @Override
                        public final void a(Object obj) {
                        }
                    }
            );
    }

    /**
     * Writes an empty string when logged out; a() treats that as nothing stored. commit writes
     * synchronously.
     */
    public static void g() {
        String data = c() ? c.a().toString() : "";
        SharedPreferences sharedPreferences = b_2.b().getSharedPreferences("EpAccountPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("data", data);
        edit.commit();
    }
}
