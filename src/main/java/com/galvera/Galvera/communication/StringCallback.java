package com.galvera.Galvera.communication;

/**
 * Receives the unquoted result of a script run in a GalveraWebView.
 */
public interface StringCallback {
    void onResult(String result);
}
