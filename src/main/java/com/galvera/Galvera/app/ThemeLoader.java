package com.galvera.Galvera.app;

import org.json.JSONObject;

/**
 * The web app's theme. No theme source is bundled, so there is none and the settings omit it.
 */
public final class ThemeLoader {
    private ThemeLoader() {
    }

    public static Object getTheme() {
        return null;
    }

    public static JSONObject toJson(Object theme) {
        // Anything but a JSONObject gives null, including the null from getTheme.
        return theme instanceof JSONObject ? (JSONObject) theme : null;
    }
}
