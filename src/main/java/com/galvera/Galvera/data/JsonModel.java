/*
 * Base for models built from a JSONObject: it holds the raw object, reads the shared kind field
 * and keeps listeners that are told which keys changed. The constructor only stores the object;
 * subclasses call parseJson themselves and call super.parseJson first so kind is read. The getter
 * helpers read the stored object rather than the one passed to parseJson and return a fallback
 * instead of throwing.
 */
package com.galvera.Galvera.data;

import java.util.ArrayList;

import org.json.JSONObject;

public class JsonModel {

    protected JSONObject json = null;

    protected String kind = null;

    /**
     * Listeners are kept in insertion order and called in that order; adding the same listener
     * twice makes it receive each notification twice.
     */
    protected ArrayList<ModelListener> listeners = new ArrayList<ModelListener>();

    public JsonModel(JSONObject json) {
        this.json = json;
    }

    /**
     * Returns the fallback when there is no stored object, no such key or a value org.json cannot
     * convert; a numeric string such as "12" converts to 12.
     */
    protected final int getIntOr(String key, int valueOrIfFail) {
        if (this.json != null && this.json.has(key)) {
            try {

                valueOrIfFail = this.json.getInt(key);
            } catch (Exception e) {
            }
        }
        return valueOrIfFail;
    }

    protected final JSONObject getJsonObject(String key) {
        if (this.json != null && this.json.has(key)) {
            try {
                return this.json.getJSONObject(key);
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Takes no fallback argument: an absent or unreadable key gives false, never null.
     */
    protected final Boolean getBooleanOr(String key) {
        Boolean returnValue = false;
        if (this.json != null && this.json.has(key)) {
            try {
                returnValue = this.json.getBoolean(key);
            } catch (Exception e) {
            }
        }

        return returnValue;
    }

    /**
     * Returns null when the key is missing or the value cannot be read as a string.
     */
    protected final String getStringOr(String key) {
        if (this.json != null && this.json.has(key)) {
            try {
                return this.json.getString(key);
            } catch (Exception e) {
            }
        }
        return null;
    }

    public final void addListener(ModelListener listener) {
        listeners.add(listener);
    }

    public final void removeListener(ModelListener listener) {
        // Removes only the first equal entry, so a listener added twice stays registered once.
        listeners.remove(listener);
    }

    protected void parseJson(JSONObject json) {
        if (json == null)
            return;

        // kind stays null when the key is missing or its value is not readable as a string.
        if (json.has("kind")) {

            try {
                kind = json.getString("kind");
            } catch (Exception e) {

            }
        }

    }

    public final JSONObject getJson() {
        return json;
    }

    /**
     * Iterates a copy of the list, so a listener may add or remove listeners during the callback.
     */
    public final void notifyListeners(String[] keys) {
        for (ModelListener listener : new ArrayList<ModelListener>(listeners)) {
            listener.onModelUpdated(this, keys);
        }
    }

}
