package com.galvera.Galvera.a;

import com.galvera.Galvera.c.User;
import com.galvera.Galvera.communication.http.ApiCallback;

import java.util.ArrayList;

import org.json.JSONObject;

final class b$7 implements ApiCallback {

    final String val$a;
    b$7(String accessToken) {
        this.val$a = accessToken;
    }

    @Override
    public final void onError(Exception ex) {
        b.access$1200(ex);
    }

    @Override
    public final void onSuccess(Object obj) {
        JSONObject meInfo = (JSONObject) obj;
        // Scopes are left empty here, because the token reply's scopes are dropped upstream.
        b.c = new Session(new User(meInfo), val$a,
                new ArrayList<String>());
        // Goes through b.a so listeners are notified and the session is saved.
        b.a(b.c);
    }

    @Override
    public final void onProgress(long p) {
    }
}
