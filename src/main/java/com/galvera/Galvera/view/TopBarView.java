/*
 * Creates a back button, a centred title and a close button inside a given container, then shows
 * or hides them from a TopBarConfig. setConfig stores the config and renders at once; rendering
 * does nothing before bind, so a bind made after setConfig needs its own render call. Both buttons
 * share one click listener that picks the handler by which button was clicked. The UploadListener
 * callbacks do nothing.
 */
package com.galvera.Galvera.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvera.Galvera.communication.upload.UploadItem;
import com.galvera.Galvera.communication.upload.UploadListener;
import com.galvera.Galvera.communication.upload.UploadSession;
import com.galvera.Galvera.model.TopBarConfig;

/**
 * Fills a screen's top bar container with a back button, a title and a close button. The click
 * listeners are read when a button is clicked, so they may be set after render().
 */
public class TopBarView implements UploadListener {
    public View.OnClickListener onBackClick;
    public View.OnClickListener onCloseClick;
    private final Context context;
    private TopBarConfig config;
    private Button backButton;
    private TextView titleView;
    private Button closeButton;

    public TopBarView(Context context) {
        this.context = context;
    }

    /**
     * The container must be a ViewGroup or the cast fails. The title gets zero width and weight 1,
     * so it fills the space between the buttons. Calling bind twice adds a second set of views,
     * and the fields then point to the newer ones.
     */
    public void bind(View container) {
        View.OnClickListener clicks = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any view other than the back button is treated as the close button.
                View.OnClickListener target = v == backButton ? onBackClick : onCloseClick;
                if (target != null) {
                    target.onClick(v);
                }
            }
        };
        backButton = new Button(context);
        backButton.setText("\u2039");
        backButton.setOnClickListener(clicks);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        closeButton = new Button(context);
        closeButton.setOnClickListener(clicks);
        // Stays hidden until a config with showCloseButton arrives.
        closeButton.setVisibility(View.GONE);
        ViewGroup bar = (ViewGroup) container;
        bar.addView(backButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        bar.addView(closeButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setConfig(TopBarConfig config) {
        this.config = config;
        render();
    }

    public void render() {
        // Does nothing until both setConfig and bind have run.
        if (config == null || titleView == null) {
            return;
        }
        backButton.setVisibility(config.showBackButton ? View.VISIBLE : View.GONE);
        titleView.setText(config.title);
        // The title is hidden as INVISIBLE, not GONE, so it keeps its weighted space and the close
        // button stays at the right edge.
        titleView.setVisibility(config.showTitle ? View.VISIBLE : View.INVISIBLE);
        // A null title or closeLabel shows as empty text.
        closeButton.setText(config.closeLabel);
        closeButton.setVisibility(config.showCloseButton ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onUploadStarted(UploadSession uploadSession) {
    }

    @Override
    public void onUploadSessionReceived(UploadSession uploadSession) {
    }

    @Override
    public void onUploadProgress(UploadSession uploadSession) {
    }

    @Override
    public void onUploadFailed(UploadSession uploadSession, Exception exception) {
    }

    @Override
    public void onUploadCompleted(UploadSession uploadSession) {
    }

    @Override
    public void onItemUploadProgress(UploadItem uploadItem) {
    }

    @Override
    public void onItemUploadFailed(UploadItem uploadItem, Exception exception) {
    }

    @Override
    public void onItemUploadCompleted(UploadItem uploadItem) {
    }
}
