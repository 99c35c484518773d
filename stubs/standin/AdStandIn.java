package standin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shared part of the ad SDK stand-ins (ByteDance, GDT, Kuaishou, Xiaomi Mimo in stubs/), not a stand-in itself:
 * main-looper posting, the placeholder ad view (one solid colour with the word "Ad"), and the one ad on screen.
 * A shown full-screen, interstitial or splash ad stays for SHOW_MS of main-looper time and then ends by itself
 * (video complete then close, or a splash's time-over); close() ends it before that, as a user's skip or close.
 */
public final class AdStandIn {

    /** How long a shown ad (its video, its countdown) lasts, in main-looper time. */
    public static final long SHOW_MS = 3000;

    /** What a shown ad does when it ends: completed is true when its time ran out, false when closed early. */
    public interface Ending {
        void end(boolean completed);
    }

    private static Showing current;

    private AdStandIn() {
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** The placeholder ad view; a tap on it is the ad's click. */
    public static TextView placeholder(Context context, int color, View.OnClickListener onClick) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(color);
        view.setOnClickListener(onClick);
        return view;
    }

    /** Posts r once, when view is first attached to a window (the moment an SDK reports an impression). */
    public static void onFirstAttach(View view, final Runnable r) {
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                post(r);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    /**
     * Shows an ad: view goes over the whole window of activity (unless activity is null: then the caller has placed
     * it), any ad still on screen is closed first, and ending runs after SHOW_MS unless close() came first.
     */
    public static void show(Activity activity, View view, Ending ending) {
        if (current != null) {
            finish(current, false);
        }
        if (activity != null) {
            ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        final Showing showing = new Showing(activity != null ? view : null, ending);
        current = showing;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                finish(showing, true);
            }
        }, SHOW_MS);
    }

    /** Closes the ad on screen before its time is up (its close callbacks are posted); false when none is shown. */
    public static boolean close() {
        final Showing showing = current;
        if (showing == null) {
            return false;
        }
        post(new Runnable() {
            @Override
            public void run() {
                finish(showing, false);
            }
        });
        return true;
    }

    private static void finish(Showing showing, boolean completed) {
        if (current != showing) {
            return;
        }
        current = null;
        if (showing.view != null && showing.view.getParent() instanceof ViewGroup) {
            ((ViewGroup) showing.view.getParent()).removeView(showing.view);
        }
        showing.ending.end(completed);
    }

    private static final class Showing {
        final View view;
        final Ending ending;

        Showing(View view, Ending ending) {
            this.view = view;
            this.ending = ending;
        }
    }
}
