package com.galvera.Galvera.communication;

/**
 * Told when a GalveraWebView fails to load a page.
 */
public interface AuthListener {
    /**
     * error is the description passed to WebViewClient.onReceivedError.
     */
    void onError(String error);
}
