package com.galvera.Galvera.a;

import com.galvera.Galvera.c.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login session: user, access token and granted scopes, which can be serialized for storage.
 */
public final class a_2 {
    public String b;
    public User a;
    public JSONArray c;

    private ArrayList<String> d;

    protected a_2(User user, String accessToken, ArrayList<String> scopes) {
        a = user;
        b = accessToken;
        d = scopes;
    }

    /**
     * Throws if "user", "access_token" or "scopes" is missing; an empty scopes array gives an
     * empty list.
     */
    public a_2(JSONObject json) throws JSONException {
        a = new User(json.getJSONObject("user"));
        b = json.getString("access_token");
        d = new ArrayList<String>();

        // Parse array
        JSONArray scopeList = json.getJSONArray("scopes");

        for (int i = 0; i < scopeList.length(); i++)
            d.add(scopeList.getString(i));

    }
    /**
     * Builds the inverse of the JSON constructor, so the result can be parsed back into a session.
     */
    public final JSONObject a() {
        JSONObject ret = new JSONObject();

        try {
            ret.put("access_token", b);
            ret.put("user", a.toJson());

            JSONArray scopeList = new JSONArray();

            for (String scope : d)
                scopeList.put(scope);

            ret.put("scopes", scopeList);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }
}
