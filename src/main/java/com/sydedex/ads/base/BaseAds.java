/*
 * Base class for ad providers that keeps view state in static fields shared by every subclass and
 * instance: the app context, the decor-view roots and the containers for banner, splash and native
 * express ads. Subclasses implement the load, show, hide and readiness methods for each ad type;
 * the concrete methods here only prepare containers. loadBannerSize and loadSplash attach a
 * FrameLayout to the current Activity's decor view. loadNativeExpress records size and corner
 * radius per posId and then calls setNativeExpressPosition, which builds or moves a CardView for
 * that posId on the UI thread. Container work is skipped with a log when appContext does not hold
 * an Activity.
 */
package com.sydedex.ads.base;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sydedex.ads.bean.BannerPosition;
import com.sydedex.ads.listener.IAdsListener;
import com.sydedex.ads.style.NativeExpressStyle;
import com.sydedex.ads.utils.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BaseAds {

    // 上下文对象
    protected static Context appContext;

    // 表示 ViewGroup 的变量
    protected static ViewGroup mDecorView;

    // 表示 FrameLayout 的变量
    protected static FrameLayout mBannerLayout;

    // 表示 ViewGroup 的变量
    protected static ViewGroup mSplashRoot;

    // 表示 FrameLayout 的变量
    protected static FrameLayout mSplashLayout;

    // 表示 ViewGroup 的变量
    protected static ViewGroup mExpressRoot;

    // 表示 CardView 的变量
    protected static CardView mExpressView;

    /**
     * One CardView per posId. setNativeExpressPosition creates this as a ConcurrentHashMap on the
     * UI thread, so it is null before that method's first run.
     */
    protected static Map<String, CardView> mExpressViews;

    /**
     * Per-posId settings written by loadNativeExpress under the keys width, height and radius;
     * setNativeExpressPosition reads the radius from it.
     */
    protected static Map<String, Map<String, Object>> mExpressParams = new HashMap<>();

    // 表示广告所占速宽度和高度的变量
    protected int mExpressWidth = 640;

    /**
     * Unlike the static fields, these sizes belong to each instance; loadBannerSize overwrites
     * both, and they default to 640 by 100.
     */
    protected int mExpressHeight = 100;

    // --------------------------------------------------------- 以下初始化方法 ---------------------------------------------------------

    // 资源加载的初始化方法
    public abstract void init(Context context, String appId, String appSecret, String appName, String channel);

    // --------------------------------------------------------- 以下加载方法 ---------------------------------------------------------

    // 加载激励视频广告
    public abstract void loadRewardVideo(String hippoAdId, String posId, IAdsListener listener);

    // 展示插屏广告
    public abstract void showInterstitial(Activity activity, String hippoAdId, String posId, IAdsListener listener);

    // 展示 banner 广告
    public abstract void showBanner(Activity activity, String hippoAdId, String posId, BannerPosition position, IAdsListener listener);

    // 加载自定义大小 banner 广告
    public void loadBannerSize(String hippoAdId, String posId, int w, int h, IAdsListener listener) {
        // Stored before the Activity check, so the size is kept even when the method returns early
        // below.
        mExpressWidth = w;
        mExpressHeight = h;

        Logger.d("BaseAds Load Banner sContext is null:" + (appContext == null));

        // instanceof is also false for null, so a missing context takes this exit.
        if (!(appContext instanceof Activity)) {
            Log.e("hippo_sdk", "BaseAds Load Banner failed: Context is not Activity");
            return;
        }

        Activity activity = (Activity) appContext;

        // The decor view is taken again when appContext holds another Activity, and the layout is
        // made anew for that window.
        if (mDecorView != activity.getWindow().getDecorView()) {
            mDecorView = (ViewGroup) activity.getWindow().getDecorView();
        }

        // getParent is null for a layout that has been removed, which also leads to a new layout.
        if (null == mBannerLayout || mBannerLayout.getParent() != mDecorView) {
            mBannerLayout = new FrameLayout(activity);
            // Added once per window; repeated loads reuse the same layout instead of stacking new
            // ones.
            mDecorView.addView(mBannerLayout);
        }
    }

    // 自定义原生广告大小加载
    public void loadNativeExpress(String hippoAdId, String posId, int width, int height, NativeExpressStyle style, IAdsListener listener) {

        // A fresh map is built on each call, so a later call for the same posId drops the earlier
        // width, height and radius.
        Map<String, Object> params = new HashMap<String, Object>();

        // Only width selects the defaults: width 0 gives 375 by 270, while width 300 with height 0
        // stores 300 by 0.
        if (width != 0) {
            params.put("width", width);
            params.put("height", height);

        } else {
            params.put("width", 375);
            params.put("height", 270);
        }

        // A null style stores radius 0, which setNativeExpressPosition applies as square corners.
        if (style != null) {
            params.put("radius", style.getRadius());

        } else {
            params.put("radius", 0);
        }

        mExpressParams.put(posId, params);

        // Passing 0,0 means an existing CardView for posId is not moved, because the move branch
        // needs x or y above 0. A new card is placed with no margins, and in both cases the stored
        // radius is applied.
        setNativeExpressPosition(hippoAdId, posId, 0, 0, listener);
    }

    // 加载闪屏广告
    public void loadSplash(String hippoAdId, String posId, int timeoutMs, IAdsListener listener) {
        Logger.d("BaseAds Load SplashAd sContext is null: " + (appContext == null));

        if (!(appContext instanceof Activity)) {
            Logger.e("BaseAds Load SplashAd failed: Context is not Activity");
            return;
        }

        Activity activity = (Activity) appContext;

        // Taken again like mDecorView when appContext holds another Activity.
        if (mSplashRoot != activity.getWindow().getDecorView()) {
            mSplashRoot = (ViewGroup) activity.getWindow().getDecorView();
        }

        // Same reuse rule as the banner layout: the splash layout is rebuilt only when it is
        // missing or attached to another parent.
        if (null == mSplashLayout || mSplashLayout.getParent() != mSplashRoot) {
            mSplashLayout = new FrameLayout(activity);
            mSplashRoot.addView(mSplashLayout);
        }
    }

    // --------------------------------------------------------- 以下生命周期方法 ---------------------------------------------------------

    public abstract void hideNativeExpress();

    public abstract void hideBanner();

    // --------------------------------------------------------- 以下广告可用方法 ---------------------------------------------------------

    // 获取广告是否可用
    public abstract boolean isReady(String posId);

    // --------------------------------------------------------- 以下展示方法 ---------------------------------------------------------

    // 展示原生广告
    public abstract void showNativeExpress(Activity activity, String hippoAdId, String posId, IAdsListener listener);

    // 加载插屏广告
    public abstract void loadInterstitial(String hippoAdId, String posId, int width, int height, IAdsListener listener);

    // 加载全屏视频广告
    public abstract void loadFullScreenVideo(String hippoAdId, String posId, IAdsListener listener);

    // 展示激励视频广告
    public abstract void showRewardVideo(Activity activity, String hippoAdId, String posId, IAdsListener listener);

    // 展示全屏视频广告
    public abstract void showFullScreenVideo(Activity activity, String hippoAdId, String posId, IAdsListener listener);

    // --------------------------------------------------------- 以下 banner 和原生广告依赖方法---------------------------------------------------------

    // set 广告在页面显示时的位置
    public void setNativeExpressPosition(final String hippoAdId, final String posId, final int x, final int y, final IAdsListener listener) {
        Logger.d("BaseAds set nativeExpressPosition sContext is null:" + (appContext == null));

        if (!(appContext instanceof Activity)) {
            Logger.e("BaseAds set nativeExpressPosition failed: Context is not Activity");
            return;
        }

        final Activity activity = (Activity) appContext;

        // Runs at once when already on the UI thread; otherwise it is posted and runs after this
        // method has returned.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 在 UI 线程执行时重新读取当前的上下文
                Activity currentActivity = (Activity) appContext;

                // Set only the first time; unlike mDecorView and mSplashRoot, it is not refreshed
                // when appContext later holds another Activity.
                if (null == mExpressRoot) {
                    mExpressRoot = (ViewGroup) currentActivity.getWindow().getDecorView();
                }

                if (mExpressViews == null) {
                    mExpressViews = new ConcurrentHashMap<String, CardView>();
                }

                // The margins set below act as left and top offsets of the card inside
                // mExpressRoot.
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

                // Moves an existing card by detaching it and re-adding it with new margins, so x
                // 0, y 200 places it 200 down from the top. With x and y both 0 or below, the card
                // stays where it was.
                if (mExpressViews.get(posId) != null && (x > 0 || y > 0)) {
                    mExpressView = mExpressViews.get(posId);

                    Logger.i("BaseAds set nativeExpressPosition. x: " + x + " , y: " + y);

                    lp.setMargins(x, y, 0, 0);

                    mExpressRoot.setAlpha(1.0f);

                    mExpressRoot.removeView(mExpressView);

                    mExpressRoot.addView(mExpressView, lp);

                    mExpressView.setVisibility(View.INVISIBLE);
                }

                // First use of posId: a new card is created and attached; the removeView before
                // addView finds no such child and changes nothing.
                if (mExpressViews.get(posId) == null) {
                    CardView cardView = new CardView(currentActivity);

                    mExpressViews.put(posId, cardView);

                    mExpressView = mExpressViews.get(posId);

                    Logger.i("BaseAds set nativeExpressPosition. x: " + x + " , y: " + y);

                    lp.setMargins(x, y, 0, 0);

                    mExpressRoot.setAlpha(1.0f);

                    mExpressRoot.removeView(mExpressView);

                    mExpressRoot.addView(mExpressView, lp);

                    mExpressView.setVisibility(View.INVISIBLE);
                }

                // Always true by this point, because the branch above fills any missing entry, so
                // the styling below runs on every call.
                if (mExpressViews.get(posId) != null) {
                    mExpressView = mExpressViews.get(posId);

                    Map<String, Object> params = mExpressParams.get(posId);

                    // params is null when loadNativeExpress was never called for this posId, and
                    // the card then keeps its current radius.
                    if (params != null) {
                        try {
                            // Zero and negative radii both end as 0: radius -4 sets 0, and radius
                            // 12 sets 12.
                            if (Integer.valueOf(params.get("radius").toString()) > 0) {
                                Logger.i("mExpressView" + mExpressView + "radius: " + Integer.valueOf(params.get("radius").toString()));

                                mExpressView.setRadius(Integer.valueOf(params.get("radius").toString()));

                            } else {
                                Logger.i("mExpressView" + mExpressView + "radius: " + 0);

                                mExpressView.setRadius(0);
                            }

                        } catch (Exception e) {
                            Logger.e("error: The radius of NativeExpressAds is " + Integer.valueOf(params.get("radius").toString()));
                        }
                    }

                    // Colour 0 is fully transparent and elevation 0 removes the shadow, so the
                    // card adds no visible frame of its own.
                    mExpressView.setCardBackgroundColor(0);
                    mExpressView.setCardElevation(0f);
                }
            }
        });
    }
}
