package com.galvera.Galvera.view;

import android.annotation.SuppressLint;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.galvera.Galvera.communication.JsBridge;

/**
 * Settings and the script bridge of the SDK's web views.
 */
public final class WebViewHelper {
    private WebViewHelper() {
    }

    /**
     * Safe to call on every page start and finish.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static void configure(WebView webView) {
        WebSettings settings = webView.getSettings();
        // The bridge script needs JavaScript enabled.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    /**
     * Adds the bridge under the name and sets its initScript, which exposes it to the page as
     * window.Galvera and reports the page title.
     */
    @SuppressLint("JavascriptInterface")
    public static void register(WebView webView, JsBridge bridge, String name) {
        webView.addJavascriptInterface(bridge, name);
        // The name is spliced into the script, so it must be a valid JavaScript identifier. The
        // script does nothing when window[name] is missing. It reports the title only when the
        // title is non-empty.
        bridge.initScript = "(function(b){if(!b)return;window.Galvera={close:function(){b.close();},"
                + "event:function(n){b.event(String(n));},topBar:function(c){b.topBarConfig(JSON.stringify(c));}};"
                + "if(document.title)b.title(document.title);})(window." + name + ");";
    }

    public static void unregister(WebView webView, String name) {
        webView.removeJavascriptInterface(name);
    }
}
