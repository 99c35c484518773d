package com.galvera.Galvera.a;

import com.galvera.Galvera.communication.http.ApiCallback;

import java.util.ArrayList;

import org.json.JSONObject;

final class b$1 implements ApiCallback {
    b$1() {
    }

    @Override
    public final void onError(Exception ex) {
        b.access$1200(ex);
    }

    @Override
    public final void onSuccess(Object obj) {
        // The parsed scope list is never used; only the token is passed on.
        final JSONObject reply = (JSONObject) obj;
        try {
            final String accessToken = reply.getString("access_token");
            final String scopeString = reply.getString("scope");
            final String[] scopesArray = scopeString.split(",");
            ArrayList<String> scopeList = new ArrayList<String>();
            for (String scope : scopesArray) {
                scopeList.add(scope);
            }

            // The session is created only after /me succeeds, in b$7.
            b.access$1300(accessToken);
        } catch (Exception ex) {
            b.access$1200(ex);
        }
    }

    @Override
    public final void onProgress(long p) {
    }
}
