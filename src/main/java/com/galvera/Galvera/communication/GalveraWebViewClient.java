package com.galvera.Galvera.communication;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvera.Galvera.view.GalveraWebView;

/**
 * Base client of the SDK's pages: load errors go to the web view's AuthListener.
 */
public class GalveraWebViewClient extends WebViewClient {
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Web views of any other class that use this client get no notice.
        if (view instanceof GalveraWebView) {
            ((GalveraWebView) view).notifyError(description);
        }
    }
}
