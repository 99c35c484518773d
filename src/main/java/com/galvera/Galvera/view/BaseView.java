package com.galvera.Galvera.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * A piece of screen inflated from a layout; rootView is what the activity adds.
 */
public class BaseView {
    protected final Context context;
    public View rootView;

    public BaseView(Context context) {
        this.context = context;
    }

    protected View inflate(int layoutRes) {
        // With no parent, the layout_ attributes of the inflated root are ignored.
        return LayoutInflater.from(context).inflate(layoutRes, null);
    }

    protected void setContentView(View view) {
        // Only stores the view, and nothing is shown until the activity adds rootView.
        rootView = view;
    }
}
