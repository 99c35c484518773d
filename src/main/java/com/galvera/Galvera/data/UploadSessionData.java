package com.galvera.Galvera.data;

import org.json.JSONObject;

/**
 * The server's reply to POST /sessions, kept as it came so it can be saved and restored.
 */
public final class UploadSessionData {
    private final JSONObject json;

    public UploadSessionData(JSONObject json) {
        this.json = json;
    }

    public JSONObject toJson() {
        // Returns the stored object itself, so changes to it change this data.
        return json;
    }
}
