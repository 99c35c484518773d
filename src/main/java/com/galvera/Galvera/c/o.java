package com.galvera.Galvera.c;

import com.galvera.Galvera.data.JsonModel;

import org.json.JSONObject;

/**
 * The signed-in user, as /me describes it.
 */
public final class o extends JsonModel {
    public o(JSONObject json) {
        super(json);
    }

    public final JSONObject a() {
        return getJson();
    }
}
