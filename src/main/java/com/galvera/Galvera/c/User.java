package com.galvera.Galvera.c;

import com.galvera.Galvera.data.JsonModel;

import org.json.JSONObject;

/**
 * The signed-in user, as /me describes it.
 */
public final class User extends JsonModel {
    public User(JSONObject json) {
        super(json);
    }

    /**
     * Session.toJson stores this under "user", and the JSON constructor reads it back.
     */
    public final JSONObject toJson() {
        return getJson();
    }
}
