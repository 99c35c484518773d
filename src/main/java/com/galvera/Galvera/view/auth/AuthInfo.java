package com.galvera.Galvera.view.auth;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The token reply of the auth screen. A reply without an access_token is invalid.
 */
public final class AuthInfo {
    public final JSONObject json;
    public Boolean isRevoked;
    public Boolean isExpired;

    private AuthInfo(JSONObject json) {
        this.json = json;
        // Keeping null for an absent key lets callers tell "not sent" apart from false. A value
        // that is not boolean reads as false.
        isRevoked = json.has("revoked") ? json.optBoolean("revoked") : null;
        isExpired = json.has("expired") ? json.optBoolean("expired") : null;
    }

    public static AuthInfo deserialize(JSONObject json) {
        // optString gives "" for a missing key, so a missing token and an empty token both yield
        // null.
        return json != null && json.optString("access_token").length() > 0 ? new AuthInfo(json) : null;
    }

    /**
     * An array reply holds the token object first.
     */
    public static AuthInfo deserialize(JSONArray json) {
        // An empty array, or a first element that is not an object, gives null.
        return json != null ? deserialize(json.optJSONObject(0)) : null;
    }
}
