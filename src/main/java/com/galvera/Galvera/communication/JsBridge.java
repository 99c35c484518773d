/*
 * Exposes close, event, title and topBarConfig to page script. Each wraps its listener call in a
 * Runnable that post() queues on the main looper. topBarConfig parses its JSON on the calling
 * thread first, so the listener only ever receives a parsed object.
 */
package com.galvera.Galvera.communication;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.galvera.Galvera.view.GalveraWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls from the page into the SDK. The page calls these on a binder thread; the listener is told
 * on the UI thread. initScript is the page-side glue, set by WebViewHelper.register.
 */
public final class JsBridge {
    public interface JsBridgeListener {
        void onClose();

        void onEvent(String name);

        void onTitle(String title);

        void onTopBarConfig(JSONObject config);
    }

    /**
     * Set by the owner after construction. It may be null, in which case posted calls are dropped.
     */
    public JsBridgeListener listener;
    public String initScript = "";
    private final GalveraWebView webView;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public JsBridge(GalveraWebView webView) {
        this.webView = webView;
    }

    @JavascriptInterface
    public void close() {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onClose();
            }
        });
    }

    @JavascriptInterface
    public void event(final String name) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onEvent(name);
            }
        });
    }

    @JavascriptInterface
    public void title(final String title) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onTitle(title);
            }
        });
    }

    @JavascriptInterface
    public void topBarConfig(String json) {
        final JSONObject config;
        try {
            config = new JSONObject(json);
        } catch (JSONException e) {
            // Malformed JSON is dropped without telling the listener or the page.
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onTopBarConfig(config);
            }
        });
    }

    private void post(final Runnable call) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the call runs on the main thread, not when the page made it, so a
                // listener that was cleared or a web view destroyed in between receives nothing.
                if (listener != null && !webView.isDestroyed()) {
                    call.run();
                }
            }
        });
    }
}
