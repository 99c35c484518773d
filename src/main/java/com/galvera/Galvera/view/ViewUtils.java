/*
 * Static view helpers: setting a background drawable and detaching a view from its parent group.
 */
package com.galvera.Galvera.view;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

public final class ViewUtils {
    private ViewUtils() {
    }

    public static void setBackground(View view, Drawable background) {
        view.setBackground(background);
    }

    /**
     * Removes the view from its parent, if it has one.
     */
    public static void detach(View view) {
        // A null view, a view with no parent, or a parent that is not a ViewGroup is left
        // unchanged.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
