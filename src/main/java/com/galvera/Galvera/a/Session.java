/*
 * Holds a logged-in user, its access token and its scopes, and converts them to and from JSON with
 * the keys user, access_token and scopes, so toJson output can be fed back to the JSON
 * constructor. The JSON constructor throws when any of these keys is missing. toJson logs a
 * failure and returns the object built so far.
 */
package com.galvera.Galvera.a;

import com.galvera.Galvera.c.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Session {
    public String accessToken;
    public User user;
    public JSONArray c;

    private ArrayList<String> scopes;

    /**
     * Stores the given scope list itself rather than a copy.
     */
    protected Session(User user, String accessToken, ArrayList<String> scopes) {
        this.user = user;
        this.accessToken = accessToken;
        this.scopes = scopes;
    }

    public Session(JSONObject json) throws JSONException {
        user = new User(json.getJSONObject("user"));
        accessToken = json.getString("access_token");
        scopes = new ArrayList<String>();

        // Parse array
        JSONArray scopeList = json.getJSONArray("scopes");

        for (int i = 0; i < scopeList.length(); i++)
            scopes.add(scopeList.getString(i));

    }
    public final JSONObject toJson() {
        JSONObject ret = new JSONObject();

        try {
            ret.put("access_token", accessToken);
            ret.put("user", user.toJson());

            JSONArray scopeList = new JSONArray();

            for (String scope : scopes)
                scopeList.put(scope);

            ret.put("scopes", scopeList);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }
}
