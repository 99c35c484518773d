/*
 * Adapts the TTAdSdk ad library to the BaseAds interface for banner, interstitial, native express,
 * splash, reward video and full-screen video ads. init() must run first, because it creates the
 * mTTAdNative object that the load methods use. Each load builds an AdSlot for a placement id,
 * reports events through HippoReport and forwards SDK callbacks to an IAdsListener. Loaded ads are
 * kept in static maps keyed by placement id, which isReady() and the show methods read. Showing an
 * ad removes its entry, and load errors for every type except splash schedule a new load after
 * 5000 ms. Native express ads also pass state through nativeExpressViewMap, hippoAdMap and
 * expressHidden, which link a rendered view to its container.
 */
package com.sydedex.ads.provider;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.sydedex.ads.api.HippoReport;
import com.sydedex.ads.api.Variable;
import com.sydedex.ads.bean.BannerPosition;
import com.sydedex.ads.listener.IAdsListener;
import com.sydedex.ads.base.BaseAds;
import com.sydedex.ads.style.NativeExpressStyle;
import com.sydedex.ads.utils.Logger;
import com.sydedex.ads.utils.PhoneScreenSizeUtil;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 字节跳动广告提供类
 */
public class ByteDanceAds extends BaseAds {

    /**
     * Created by init() from the ad manager. Every load method calls it, and all of them except
     * loadNativeExpress() log an error and return early while it is still null.
     */
    private TTAdNative mTTAdNative;

    /**
     * Static, so it is shared by all instances. init() sets it and replaces any earlier manager.
     */
    private static TTAdManager ttAdManager;

    /**
     * Maps a placement id to an interstitial that has loaded but not yet been shown. It is created
     * on the first successful load, and onAdShow or onRenderFail removes the entry.
     */
    private static Map<String, TTNativeExpressAd> sLoadedTTInteractionAd;

    /**
     * Maps a placement id to a native express ad that has loaded and not yet been attached.
     * showNativeExpress() removes the entry once it adds the view. hideNativeExpress() treats a
     * missing entry as a sign that the placement needs a reload.
     */
    private static Map<String, TTNativeExpressAd> sLoadedTTNativeExpressAd;

    /**
     * Maps a placement id to a reward video stored when onRewardVideoAdLoad fires. The entry is
     * removed when the ad is shown.
     */
    private static Map<String, TTRewardVideoAd> sRewardVideoAd;

    /**
     * Maps a placement id to a full-screen video. It is filled on load and emptied on show, in the
     * same way as the reward video map.
     */
    private static Map<String, TTFullScreenVideoAd> sFullScreenVideoAd;

    /**
     * Maps a placement id to a banner. It is created empty by loadBannerSize(), and an entry is
     * added only after a successful render.
     */
    private static Map<String, TTNativeExpressAd> sLoadedTTBannerAd;

    /**
     * Maps a placement id to the View from the most recent successful native express render. It
     * stays null until the first render, and both showNativeExpress() and hideNativeExpress() bail
     * out while it is null.
     */
    private static Map<String, View> nativeExpressViewMap;

    /**
     * Maps a placement id to the transCode JSON from the latest reward video load with
     * verification on. Each new load for the same placement overwrites the value.
     */
    private static Map<String, String> sMediaExtras;

    /**
     * Maps a hippoAdsId to the placement id last passed to showNativeExpress(). Unlike the other
     * maps it is created eagerly as a plain HashMap. Entries are never removed in this class, so
     * hideNativeExpress() keeps reloading every placement that has been shown.
     */
    private static Map<String, String> hippoAdMap = new HashMap<>();

    /**
     * 设置插屏广告监听器
     */
    private void setInteractionListener(final TTNativeExpressAd ad, final String hippoAdsId,
            final String adId, final int width, final int height, final IAdsListener adListener) {
        // Routes each interstitial callback to both reportEvent() and the listener. Width and
        // height are captured so that dismissal and render-failure retries can call
        // loadInterstitial() with the same size.
        ad.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                Logger.v("Bytedance showInterstitial onAdClicked");
                reportEvent("hp_sdk_ad_clicked", "interstitial",
                        "bytedance", null, hippoAdsId, adId, 0, null);
                if (adListener != null) {
                    adListener.hippoAdsClicked(hippoAdsId, "interstitial");
                }
            }

            @Override
            public void onAdDismiss() {
                Logger.v("Bytedance showInterstitial onAdDismiss");
                reportEvent("hp_sdk_ad_closed", "interstitial",
                        "bytedance", null, hippoAdsId, adId, 0, null);
                if (adListener != null) {
                    adListener.hippoAdsClosed(hippoAdsId, "interstitial", "");
                }
                // Dismissal starts preloading the next interstitial for the same placement. It
                // reuses the same listener, so the caller gets another loaded or error callback
                // without asking for one.
                loadInterstitial(hippoAdsId, adId, width, height, adListener);
            }

            @Override
            public void onAdShow(View view, int type) {
                Logger.v("Bytedance showInterstitial onAdShow");
                reportEvent("hp_sdk_ad_show", "interstitial",
                        "bytedance", null, hippoAdsId, adId, 0, null);
                // Removing the entry as soon as the ad shows makes isReady() false. A second
                // showInterstitial() call therefore does nothing until a new load succeeds.
                sLoadedTTInteractionAd.remove(adId);
                if (adListener != null) {
                    adListener.hippoAdsShown(hippoAdsId, "interstitial");
                }
            }

            @Override
            public void onRenderFail(View view, String message, int errCode) {
                Logger.e("Bytedance loadInteractionAd onRenderFail. code=" + errCode + ", message:" + message);
                reportEvent("hp_sdk_ad_load", "interstitial",
                        "bytedance", "failed", hippoAdsId, adId, errCode, message);
                // The ad that failed to render is dropped, so isReady() does not report it.
                sLoadedTTInteractionAd.remove(adId);
                if (adListener != null) {
                    adListener.hippoAdsError(hippoAdsId, "interstitial", errCode, message);
                }
                //失败自动重试机制
                final Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    public void run() {
                        timer.cancel();
                        reportEvent("hp_sdk_ad_retry_toload", "interstitial",
                                "bytedance", null, hippoAdsId, adId, 0, null);
                        loadInterstitial(hippoAdsId, adId, width, height, adListener);
                    }
                };
                // Each retry creates a new Timer with its own thread, cancelled once the retry runs.
                // Nothing cancels it before that, so the retry still runs after the caller has
                // moved on.
                timer.schedule(task, 5000);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Logger.d("Bytedance InterstitialAds load success");
                reportEvent("hp_sdk_ad_load", "interstitial",
                        "bytedance", "success", hippoAdsId, adId, 0, null);
                if (adListener != null) {
                    adListener.hippoAdsLoaded(hippoAdsId, "interstitial");
                }
            }
        });
    }

    /**
     * 设置banner广告监听器
     */
    private void setBannerListener(final TTNativeExpressAd ad, final String hippoAdsId,
            final String adId, final IAdsListener adListener) {
        // Banner callbacks decide readiness. The map entry and mBannerView are set only in
        // onRenderSuccess, so a banner that fails to render is never offered to showBanner().
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                Logger.v("Bytedance showBanner onAdClicked");
                reportEvent("hp_sdk_ad_clicked", "banner",
                        "bytedance", null, hippoAdsId, adId, 0, null);
                if (adListener != null) {
                    adListener.hippoAdsClicked(hippoAdsId, "banner");
                }
            }

            @Override
            public void onAdShow(View view, int type) {
                Logger.v("Bytedance showBanner onAdShow");
                reportEvent("hp_sdk_ad_show", "banner",
                        "bytedance", null, hippoAdsId, adId, 0, null);
                if (adListener != null) {
                    adListener.hippoAdsShown(hippoAdsId, "banner");
                }
            }

            @Override
            public void onRenderFail(View view, String message, int code) {
                Logger.e("showBanner onRenderFail fail:" + code + ", " + message);
                reportEvent("hp_sdk_ad_load", "banner",
                        "bytedance", "failed", hippoAdsId, adId, code, message);
                if (sLoadedTTBannerAd != null) {
                    sLoadedTTBannerAd.remove(adId);
                }
                // Clears whatever banner the layout held, so a failed render leaves no stale view
                // on screen. This assumes mBannerLayout is not null.
                mBannerLayout.removeAllViews();
                if (adListener != null) {
                    adListener.hippoAdsError(hippoAdsId, "banner", code, message);
                }
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Logger.d("Bytedance BannerAds load success");
                reportEvent("hp_sdk_ad_load", "banner",
                        "bytedance", "success", hippoAdsId, adId, 0, null);
                if (sLoadedTTBannerAd != null) {
                    // The banner counts as ready only after a successful render, not on load.
                    // mBannerView keeps the most recent rendered view for showBanner() to attach.
                    sLoadedTTBannerAd.put(adId, ad);
                }
                mBannerView = view;
                if (adListener != null) {
                    adListener.hippoAdsLoaded(hippoAdsId, "banner");
                }
            }
        });
    }

    /**
     * 报告事件
     */
    private void reportEvent(String eventName, String adType, String sdkName, String status,
            String hippoAdId, String adId, int errCode, String message) {
        // Builds the parameter map sent with each event. For example, a banner load failure with
        // code 40001 and message "x" sends adType=banner, platform=bytedance, status=failed,
        // hippoAdId, placementId and message="errCode:40001, message:x".
        Map<String, String> map = new HashMap<String, String>();
        map.put("adType", adType);
        map.put("platform", sdkName);
        if (status != null) {
            map.put("status", status);
        }
        map.put("hippoAdId", hippoAdId);
        map.put("placementId", adId);
        if (message != null) {
            // The error code is left out when it is 0. For example, the splash timeout passes
            // errCode 0 and "timeout", which gives "message:timeout", while code 5 with "no fill"
            // gives "errCode:5, message:no fill". A null message adds no message key at all.
            String finalMessage = (errCode == 0 ? "message:" : "errCode:" + errCode + ", message:") + message;
            map.put("message", finalMessage);
        }
        HippoReport.reportEventWithParams(appContext, eventName, map);
    }

    /**
     * 创建transCode
     */
    private String createTransCodeJson(String channelName) {
        // The transCode is an MD5 of the channelName argument, the current epoch milliseconds and
        // a random double. Two calls made in the same millisecond still differ, and the result is
        // a 32-character lowercase hex string wrapped as {"transCode":"…"}.
        double random = Math.random();
        String transCode = md5(channelName + System.currentTimeMillis() + random);
        Map<String, String> mediaExtra = new HashMap<>();
        mediaExtra.put("transCode", transCode);
        JSONObject json = new JSONObject(mediaExtra);
        return json.toString();
    }

    /**
     * 设置原生模板广告监听器
     *
     * @param ad 广告
     */
    private void setNativeExpressListener(final TTNativeExpressAd ad, final String hippoAdsId,
            final String adId, final IAdsListener adListener) {
        // Native express callbacks. Unlike the banner, the ad is already in
        // sLoadedTTNativeExpressAd before rendering, and onRenderSuccess may attach the view
        // straight away through showNativeExpress().
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                Logger.v("Bytedance showNativeExpressAd onAdClicked");
                reportEvent("hp_sdk_ad_clicked", "nativeExpress",
                        "bytedance", null, hippoAdsId, adId, 0, null);
                if (adListener != null) {
                    adListener.hippoAdsClicked(hippoAdsId, "nativeExpress");
                }
            }

            @Override
            public void onAdShow(View view, int type) {
                Logger.i("view: " + view + " , type: " + type);
                Logger.v("Bytedance showNativeExpressAd onAdShow");
                reportEvent("hp_sdk_ad_show", "nativeExpress",
                        "bytedance", null, hippoAdsId, adId, 0, null);
                if (adListener != null) {
                    adListener.hippoAdsShown(hippoAdsId, "nativeExpress");
                }
            }

            @Override
            public void onRenderFail(View view, String message, int code) {
                Logger.d("msg:" + message + " code:" + code);
                Logger.e("showNativeExpressAd onRenderFail fail:" + code + ", " + message);
                reportEvent("hp_sdk_ad_load", "nativeExpress",
                        "bytedance", "failed", hippoAdsId, adId, code, message);
                if (sLoadedTTNativeExpressAd != null) {
                    if (adId != null) {
                        sLoadedTTNativeExpressAd.remove(adId);
                    }
                }
                // Empties the container registered for this placement, so no stale view stays
                // visible after a failed render. This needs mExpressViews to hold an entry for
                // adId. No retry is scheduled on a render failure, only on a load error.
                mExpressViews.get(adId).removeAllViews();
                if (adListener != null) {
                    adListener.hippoAdsError(hippoAdsId, "nativeExpress", code, message);
                }
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Logger.i("ad: " + ad + "view: " + view + " , width: " + width + " , height: " + height);
                Logger.d("Bytedance NativeExpressAds load success");
                reportEvent("hp_sdk_ad_load", "nativeExpress",
                        "bytedance", "success", hippoAdsId, adId, 0, null);
                if (sLoadedTTNativeExpressAd != null) {
                    sLoadedTTNativeExpressAd.put(adId, ad);
                }
                if (nativeExpressViewMap == null) {
                    nativeExpressViewMap = new ConcurrentHashMap<>();
                }
                // The rendered view is kept by placement id so that showNativeExpress() can attach it
                // later. A new render for the same placement replaces the earlier view.
                nativeExpressViewMap.put(adId, view);

                // After rendering, the view is attached only if showNativeExpress() was already requested
                // for this hippoAdsId and hideNativeExpress() has not hidden it since. showNativeExpress() sets
                // expressHidden to false and records the id in hippoAdMap.
                if (!expressHidden && hippoAdMap.get(hippoAdsId) != null) {
                    // The cast requires appContext to be an Activity. init() stores whatever
                    // Context it is given, so a non-Activity context would throw
                    // ClassCastException here.
                    showNativeExpress((Activity) appContext, hippoAdsId, adId, adListener);
                }
                if (adListener != null) {
                    adListener.hippoAdsLoaded(hippoAdsId, "nativeExpress");
                }
            }
        });
    }

    /**
     * MD5摘要转换
     *
     * @param str 字符串
     */
    private String md5(String str) {
        // Hashes the UTF-8 bytes of str. The checked exceptions are rethrown as RuntimeException,
        // so callers get either 32 hex characters or an unchecked exception, never null.
        byte[] digest = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            digest = md.digest(str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("NoSuchAlgorithmException", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UnsupportedEncodingException", e);
        }
        StringBuilder hexString = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // Integer.toHexString drops leading zeros, so single-digit values are padded. For
            // example, byte 0x0A masks to 10, which is below 0x10, so "0" then "a" gives "0a".
            // Byte -1 masks to 255 and gives "ff", and each of the 16 digest bytes yields exactly
            // two characters.
            if ((b & 0xFF) < 0x10) {
                hexString.append("0");
            }
            hexString.append(Integer.toHexString(b & 0xFF));
        }
        return hexString.toString();
    }

    /**
     * 获取移动端额外信息
     */
    private String getMediaExtra(String adId) {
        // Returns "" when nothing has been stored yet, but null when the map has entries and none
        // of them is for this adId. Callers pass the result straight to hippoAdsClosed and
        // hippoAdsVideoComplete.
        if (sMediaExtras != null && sMediaExtras.size() > 0) {
            return sMediaExtras.get(adId);
        } else {
            return "";
        }
    }

    /**
     * 获取当前屏幕方向，横屏返回2，否则返回1
     */
    private static int getOrientation() {
        // Falls back to orientation 0 when the context, resources or configuration is missing.
        // That value is not landscape, so the result is then 1.
        Resources resources = null;
        Configuration configuration = null;
        int orientation = 0;
        if (appContext != null) {
            resources = appContext.getResources();
            if (resources != null) {
                configuration = resources.getConfiguration();
                if (configuration != null) {
                    orientation = configuration.orientation;
                }
            }
        }

        // Maps the Android value to the SDK's 1 or 2. For example, ORIENTATION_LANDSCAPE (2)
        // returns 2, while ORIENTATION_PORTRAIT (1) or an unknown 0 returns 1.
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1;
    }

    /**
     * 移除banner广告视图
     */
    @Override
    public void hideBanner() {
        // Only removes the child views. The layout's visibility and the stored banner entry and
        // mBannerView are left as they are, so showBanner() can attach the same view again.
        if (mBannerLayout != null) {
            Logger.d("Bytedance hideBanner. ");
            mBannerLayout.removeAllViews();
        }
    }

    /**
     * 展示banner广告
     *
     * @param activity  活动
     * @param hippoAdId 聚合广告id
     * @param adId      广告id
     */
    @Override
    public void showBanner(Activity activity, String hippoAdId, final String adId, BannerPosition position, IAdsListener adListener) {
        // All four conditions must hold. The layout must exist, a banner must have rendered,
        // mBannerView must be set, and this placement must be in the map. mBannerView is shared
        // across placements, so it is the most recently rendered banner, whichever placement that
        // was.
        if (mBannerLayout != null && sLoadedTTBannerAd != null && mBannerView != null && sLoadedTTBannerAd.containsKey(adId)) {
            Logger.d("Bytedance showBanner. ");
            mBannerLayout.removeAllViews();
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // Any position other than BannerPosition.TOP, including null, places the banner at the
            // bottom, because TOP.equals(null) is false.
            layoutParams.gravity = BannerPosition.TOP.equals(position) ? Gravity.TOP : Gravity.BOTTOM;
            layoutParams.setMargins(0, 0, 0, 0);
            //将广告view添加到容器view中
            mBannerLayout.addView(mBannerView, layoutParams);
            //显示广告
            mBannerLayout.setVisibility(View.VISIBLE);
            Logger.d("Bytedance showBanner success");
        } else {
            Logger.w("Bytedance showBanner " +
                    "mRootView is null?" + (mBannerLayout == null) + ", " +
                    "sLoadedTTBannerAd is null?" + (sLoadedTTBannerAd == null) + ", " +
                    "mBannerView is null?" + (mBannerView == null));
        }
    }

    /**
     * 展示插屏广告
     *
     * @param activity  活动
     * @param hippoAdId 聚合广告id
     * @param adId      广告id
     */
    @Override
    public void showInterstitial(Activity activity, String hippoAdId, final String adId, IAdsListener adListener) {
        // Shows only an ad already loaded by loadInterstitial(). A missing entry is silently
        // ignored.
        if (sLoadedTTInteractionAd != null && sLoadedTTInteractionAd.containsKey(adId)) {
            Logger.d("Bytedance showInterstitial. ");
            // The entry stays in the map until the SDK calls onAdShow. isReady() can therefore
            // still return true briefly after this call.
            sLoadedTTInteractionAd.get(adId).showInteractionExpressAd(activity);
        }
    }

    /**
     * 初始化字节sdk
     *
     * @param context    上下文
     * @param appId      appid
     * @param appSecret  应用秘密
     * @param appName    应用程序名称
     * @param channel    通道
     */
    @Override
    public void init(Context context, String appId, String appSecret, String appName, String channel) {
        // appContext is also used by reportEvent(), getOrientation() and the load methods. It must
        // stay valid for as long as ads are loaded.
        appContext = context;
        // Replaces the shared manager each time init() runs. The appSecret and channel arguments
        // are not passed to the SDK configuration.
        ttAdManager = TTAdSdk.init(context,
                new TTAdConfig.Builder()
                        //在企业联盟申请的appid
                        .appId(appId)
                        //使用TextureView播放视频
                        .useTextureView(true)
                        //应用名称
                        .appName(appName)
                        //落地页主题
                        .titleBarTheme(1)
                        //允许展示通知栏
                        .allowShowNotify(true)
                        //允许锁屏时可下载
                        .allowShowPageWhenScreenLock(true)
                        //是否开启调试模式
                        .debug(false)
                        //允许直接下载的联网情况
                        .directDownloadNetworkType(4, 3, 5)
                        //是否使用多进程
                        .supportMultiProcess(false)
                        .build());
        //动态权限请求
        ttAdManager.requestPermissionIfNecessary(context);

        // The secret is masked in the log, and the other values are logged as given.
        Logger.i("ByteDanceAds init success：" +
                "appId=" + appId + ", " +
                "appSeceret=***, " +
                "appName=" + appName + ", " +
                "channel=" + channel);

        //初始化TTAdSdk之后再创建TTAdNative对象
        mTTAdNative = ttAdManager.createAdNative(context);
    }


    @Override
    public void loadBannerSize(final String hippoAdsId, final String adId, final int viewWidth, final int viewHeight, final IAdsListener adListener) {
        // The base class runs before the null check below, so it still sees the call when the SDK
        // has not been initialised.
        super.loadBannerSize(hippoAdsId, adId, viewWidth, viewHeight, adListener);

        // Picks the width in three steps. It starts at 640, is replaced by the screen width on API
        // 23 and above, and is replaced again by any positive viewWidth. For example, viewWidth 0
        // and viewHeight 100 on API 28 use the screen width with height 100, while viewWidth 320
        // gives 320 on any API level.
        int expressViewWidth = 640;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PhoneScreenSizeUtil phoneScreenSizeUtil = new PhoneScreenSizeUtil();
            phoneScreenSizeUtil.screenSize(appContext);
            expressViewWidth = phoneScreenSizeUtil.getWidth();

        }
        int expressViewHeight = 57;
        if (viewWidth > 0) {
            expressViewWidth = viewWidth;
        }
        if (viewHeight > 0) {
            expressViewHeight = viewHeight;
        }
        Logger.i("width: " + expressViewWidth + "  height: " + expressViewHeight);
        // The size is worked out before this check, so a call made before init() only logs and
        // returns. No listener callback and no retry follow.
        if (mTTAdNative == null) {
            Log.e("hippo_sdk", "Please init ByteDanceAds first: loadBanner mTTAdNative is null");
            return;
        }

        Logger.d("Bytedance loadBanner. ");
        // The same width and height are used for both the express view and the image sizes. Unlike
        // loadNativeExpress(), the values are not divided by the display density.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                .setImageAcceptedSize(expressViewWidth, expressViewHeight)
                .build();
        // Lazily created as a ConcurrentHashMap, since retries run on Timer threads while
        // callbacks may touch the map.
        if (sLoadedTTBannerAd == null) {
            sLoadedTTBannerAd = new ConcurrentHashMap<>();
        }
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int errCode, String message) {
                Logger.e("Bytedance loadBannerAd failed errCode:" + errCode + ", message:" + message);
                reportEvent("hp_sdk_ad_load", "banner",
                        "bytedance", "failed", hippoAdsId, adId, errCode, message);
                if (sLoadedTTBannerAd != null) {
                    sLoadedTTBannerAd.remove(adId);
                }
                // Assumes mBannerLayout is set. This is not checked here, unlike in showBanner()
                // and hideBanner().
                mBannerLayout.removeAllViews();
                if (adListener != null) {
                    adListener.hippoAdsError(hippoAdsId, "banner", errCode, message);
                }
                //失败自动重试机制
                final Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    public void run() {
                        timer.cancel();
                        reportEvent("hp_sdk_ad_retry_toload", "banner",
                                "bytedance", null, hippoAdsId, adId, 0, null);
                        loadBannerSize(hippoAdsId, adId, viewWidth, viewHeight, adListener);
                    }
                };
                timer.schedule(task, 5000);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty result calls hippoAdsError with 10086. It sends no HippoReport event
                // and schedules no retry, unlike onError.
                if (ads == null || ads.size() <= 0) {
                    Logger.e("Bytedance loadBannerAd failed errCode:" + 10086 + ", message: TTBannerAd is null!");
                    if (adListener != null) {
                        adListener.hippoAdsError(hippoAdsId, "banner", 10086, " TTBannerAd is null!");
                    }
                    return;
                }
                // Only the first ad is used, which matches setAdCount(1).
                TTNativeExpressAd ad = ads.get(0);
                if (ad != null) {
                    //设置轮播的时间间隔
                    ad.setSlideIntervalTime(30 * 1000);
                    // The listener is attached before render() so that onRenderSuccess or
                    // onRenderFail is received. Readiness depends on that callback.
                    setBannerListener(ad, hippoAdsId, adId, adListener);
                    ad.render();
                } else {
                    Logger.e("Bytedance loadBannerAd onNativeExpressAdLoad failed errCode:" + 10086 + ", message: ttNativeExpressAd is null!");
                    if (adListener != null) {
                        adListener.hippoAdsError(hippoAdsId, "banner", 10086, " ttNativeExpressAd is null!");
                    }
                }
            }
        });
    }


    @Override
    public void loadNativeExpress(final String hippoAdsId, final String adId, final int viewWidth, final int viewHeight, NativeExpressStyle style, final IAdsListener adListener) {

        Logger.i("loadNativeExpressAd hippoAdsId: " + hippoAdsId + " , placementId: " + adId + " , width: " + viewWidth + " , height: " + viewHeight + " , style: " + style);

        super.loadNativeExpress(hippoAdsId, adId, viewWidth, viewHeight, style, adListener);
        // viewWidth and viewHeight arrive in pixels and are converted to dp by dividing by the
        // display density and truncating. For example, 1080 px at density 3.0 gives 360 dp, and
        // 300 px at 2.75 gives 109.09, which truncates to 109. This needs appContext to be set and
        // causes an ArithmeticException only if the density were 0, since the division is done in
        // float.
        float scale = appContext.getResources().getDisplayMetrics().density;
        int dpWidth = (int) (viewWidth / scale);
        int dpHeight = (int) (viewHeight / scale);
        Logger.d("scale: " + scale + "  dpWidth:" + dpWidth + "  dpHeight: " + dpHeight);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(dpWidth, dpHeight)
                .build();
        // mTTAdNative is used here without the null check that the other load methods perform.
        // init() must therefore have run first.
        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int errCode, String message) {
                Logger.e("Bytedance loadNativeExpressAd failed errCode:" + errCode + ", message:" + message);
                reportEvent("hp_sdk_ad_load", "nativeExpress",
                        "bytedance", "failed", hippoAdsId, adId, errCode, message);
                if (sLoadedTTNativeExpressAd != null && adId != null) {
                    sLoadedTTNativeExpressAd.remove(adId);
                }
                ((Activity) appContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The container change is posted to the UI thread, which Android requires
                        // for view updates. This also needs appContext to be an Activity and
                        // mExpressViews to contain adId.
                        mExpressViews.get(adId).removeAllViews();
                    }
                });
                if (adListener != null) {
                    adListener.hippoAdsError(hippoAdsId, "nativeExpress", errCode, message);
                }
                //失败自动重试机制
                final Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    public void run() {
                        timer.cancel();
                        reportEvent("hp_sdk_ad_retry_toload", "nativeExpress",
                                "bytedance", null, hippoAdsId, adId, 0, null);
                        loadNativeExpress(hippoAdsId, adId, viewWidth, viewHeight, style, adListener);
                    }
                };
                timer.schedule(task, 5000);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // Every returned ad is stored under the same adId key, so with several ads the
                // last one wins. setAdCount(1) normally limits the list to one.
                for (int i = 0; i < ads.size(); i++) {
                    if (sLoadedTTNativeExpressAd == null) {
                        sLoadedTTNativeExpressAd = new ConcurrentHashMap<>();
                    }
                    sLoadedTTNativeExpressAd.put(adId, ads.get(i));
                    Logger.i("Bytedance loadNativeExpressAd. placementId:" + adId + ", " + "list.get(i): " + ads.get(i));
                }

                if (ads == null || ads.size() == 0) {
                    Logger.e("Bytedance loadNativeExpressAd failed errCode:" + 10086 + ", message: TTNativeExpressAd is null!");
                    if (adListener != null) {
                        adListener.hippoAdsError(hippoAdsId, "nativeExpress", 10086, " TTNativeExpressAd is null!");
                    }
                    return;
                }
                // Rendering happens here, but the view is attached only from onRenderSuccess,
                // through showNativeExpress().
                if (sLoadedTTNativeExpressAd != null) {
                    // Renders the ad just stored for this placement. Because the entry already
                    // exists before rendering, isReady() reports true even before the render
                    // finishes.
                    TTNativeExpressAd ad = sLoadedTTNativeExpressAd.get(adId);
                    if (ad != null) {
                        setNativeExpressListener(ad, hippoAdsId, adId, adListener);
                        ad.render();
                    }
                } else {
                    Logger.e("Bytedance loadNativeExpressAd onNativeExpressAdLoad failed errCode:" + 10086 + ", message: ttNativeExpressAd is null!");
                    if (adListener != null) {
                        adListener.hippoAdsError(hippoAdsId, "nativeExpress", 10086, " ttNativeExpressAd is null!");
                    }
                }
            }
        });
    }

    /**
     * 加载开屏广告
     *
     * @param hippoAdsId 聚合广告id
     * @param adId       广告id
     */
    @Override
    public void loadSplash(final String hippoAdsId, final String adId, int timeoutMs, final IAdsListener adListener) {
        // The base class is called before the null check, as in loadBannerSize().
        super.loadSplash(hippoAdsId, adId, timeoutMs, adListener);

        if (mTTAdNative == null) {
            Log.e("hippo_sdk", "Please init ByteDanceAds first: loadSplashAd mTTAdNative is null");
            return;
        }
        Logger.i("loadSplashAd timeout: " + timeoutMs);

        // A zero or negative timeout becomes 3000 ms. For example, 0 passes 3000 to loadSplashAd,
        // while 5000 passes through unchanged.
        if (timeoutMs <= 0) {
            timeoutMs = 3000;
        }

        AdSlot adSlot = null;
        // With useScreenSize true, the slot is built only on API 23 and above, and both express
        // dimensions come from the screen. On lower API levels adSlot remains null when it reaches
        // loadSplashAd.
        if (useScreenSize) {
            float expressViewWidth;
            float expressViewHeight;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PhoneScreenSizeUtil phoneScreenSizeUtil = new PhoneScreenSizeUtil();
                phoneScreenSizeUtil.screenSize(appContext);
                expressViewWidth = phoneScreenSizeUtil.getWidth();
                expressViewHeight = phoneScreenSizeUtil.getHeight();
                Logger.i("expressViewWidth: " + expressViewWidth + " , expressViewHeight: " + expressViewHeight);
                adSlot = new AdSlot.Builder()
                        .setCodeId(adId)
                        .setSupportDeepLink(true)
                        .setImageAcceptedSize(1080, 1920)
                        .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                        .build();
            }
        } else {
            // With useScreenSize at its initial false, only a 1080x1920 image size is requested,
            // with no express size.
            adSlot = new AdSlot.Builder()
                    .setCodeId(adId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .build();
        }

        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                Logger.e("Bytedance SplashAd load error:code=" + code + ", message:" + message);
                reportEvent("hp_sdk_ad_load", "splash",
                        "bytedance", "failed", hippoAdsId, adId, code, message);
                if (adListener != null) {
                    adListener.hippoAdsError(hippoAdsId, "splash", code, message);
                }
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                // A null ad returns without any event or callback, so the caller gets neither a
                // loaded nor an error signal.
                if (ad == null) {
                    return;
                }

                Logger.d("Bytedance SplashAd load success.");
                reportEvent("hp_sdk_ad_load", "splash",
                        "bytedance", "success", hippoAdsId, adId, 0, null);
                if (adListener != null) {
                    adListener.hippoAdsLoaded(hippoAdsId, "splash");
                }

                Logger.d("Bytedance showSplashAd. ");
                // A splash is shown as soon as it loads, and it is not stored in any map.
                // isReady() therefore never reports splash ads, and there is no separate show
                // call.
                if (mSplashLayout != null) {
                    //移除之前的view
                    mSplashLayout.removeAllViews();
                    //将开屏View放入容器中
                    mSplashLayout.addView(ad.getSplashView());
                    // The listener is set after the view has been added. Show, click, skip and
                    // time-over callbacks are forwarded only when mSplashLayout exists.
                    ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int type) {
                            Logger.d("Bytedance showSplashAd onAdClicked");
                            reportEvent("hp_sdk_ad_clicked", "splash",
                                    "bytedance", null, hippoAdsId, adId, 0, null);
                            if (adListener != null) {
                                adListener.hippoAdsClicked(hippoAdsId, "splash");
                            }
                        }

                        @Override
                        public void onAdShow(View view, int type) {
                            Logger.v("Bytedance showSplashAd onAdShow");
                            reportEvent("hp_sdk_ad_show", "splash",
                                    "bytedance", null, hippoAdsId, adId, 0, null);
                            if (adListener != null) {
                                adListener.hippoAdsShown(hippoAdsId, "splash");
                            }
                        }

                        @Override
                        public void onAdSkip() {
                            Logger.d("Bytedance splashAd skip.");
                            reportEvent("hp_sdk_ad_closed", "splash",
                                    "bytedance", null, hippoAdsId, adId, 0, null);
                            if (adListener != null) {
                                adListener.hippoAdsClosed(hippoAdsId, "splash", "");
                            }
                            // Both skip and time-over report "closed" and clear the layout, so the
                            // caller cannot tell the two endings apart through hippoAdsClosed.
                            mSplashLayout.removeAllViews();
                        }

                        @Override
                        public void onAdTimeOver() {
                            Logger.d("Bytedance splash timeOver.");
                            reportEvent("hp_sdk_ad_closed", "splash",
                                    "bytedance", null, hippoAdsId, adId, 0, null);
                            if (adListener != null) {
                                adListener.hippoAdsClosed(hippoAdsId, "splash", "");
                            }
                            mSplashLayout.removeAllViews();
                        }

                    });
                } else {
                    Logger.e("ByteDance showSplashAd failed. Please load SplashAd first.");
                }
            }

            @Override
            public void onTimeout() {
                Logger.e("Bytedance SplashAd load timeout.");
                // The event records errCode 0 with message "timeout", which reportEvent formats as
                // "message:timeout", while the listener receives code -10001 instead.
                reportEvent("hp_sdk_ad_load", "splash",
                        "bytedance", "failed", hippoAdsId, adId, 0, "timeout");
                if (adListener != null) {
                    adListener.hippoAdsError(hippoAdsId, "splash", -10001, "timeout");
                }
            }
        }

        , timeoutMs);

    }

    /**
     * 加载激励视频广告
     *
     * @param hippoAdsId 聚合广告id
     * @param adId       广告id
     */
    @Override
    public void loadRewardVideo(final String hippoAdsId, final String adId, final IAdsListener adListener) {

        if (mTTAdNative == null) {
            Log.e("hippo_sdk", "Please init ByteDanceAds first: loadRewardVideo mTTAdNative is null");
            return;
        }
        Logger.d("Bytedance loadRewardVideo. ");
        // The orientation is read at load time, so a rotation between load and show is not
        // reflected in the slot.
        AdSlot.Builder adSlotBuilder = new AdSlot.Builder()
                .setCodeId(adId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setImageAcceptedSize(1080, 1920)
                //横竖屏
                .setOrientation(getOrientation());

        Logger.d("Bytedance loadRewardVideo should Verify Rewarded：" + Variable.shouldVerifyRewarded);
        //用户ID，用于激励验证
        if (Variable.shouldVerifyRewarded && !TextUtils.isEmpty(Variable.userId)) {
            // Created lazily as a plain HashMap. The transCode is stored per placement so that the
            // close and verify callbacks can return the same string through getMediaExtra().
            if (sMediaExtras == null) {
                sMediaExtras = new HashMap<>();
            }
            // The userId is passed as createTransCodeJson's channelName argument, so each load
            // sends a fresh transCode with the same user id.
            String mediaExtra = createTransCodeJson(Variable.userId);
            sMediaExtras.put(adId, mediaExtra);
            adSlotBuilder.setUserID(Variable.userId)
                    .setMediaExtra(mediaExtra);
            Logger.i("Bytedance loadRewardVideo should Verify Rewarded: userId=" + Variable.userId + ", media_extra=" + mediaExtra);
        }

        AdSlot adSlot = adSlotBuilder.build();

        // No loaded callback is sent when the ad is stored. The caller is told the ad has loaded
        // only when onRewardVideoCached fires.
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Logger.e("Bytedance loadRewardVideoAd error:code=" + code + ", message:" + message + ", adId:" + adId);
                reportEvent("hp_sdk_ad_load", "rewardVideo",
                        "bytedance", "failed", hippoAdsId, adId, code, message);
                if (adListener != null) {
                    adListener.hippoAdsError(hippoAdsId, "rewardVideo", code, message);
                }
                //失败自动重试机制
                final Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    public void run() {
                        timer.cancel();
                        reportEvent("hp_sdk_ad_retry_toload", "rewardVideo",
                                "bytedance", null, hippoAdsId, adId, 0, null);
                        loadRewardVideo(hippoAdsId, adId, adListener);
                    }
                };
                timer.schedule(task, 5000);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                Logger.v("Bytedance loadRewardVideoAd onRewardVideoAdLoad");
                if (sRewardVideoAd == null) {
                    sRewardVideoAd = new ConcurrentHashMap<>();
                }
                // Storing the ad here makes isReady() true before the video is cached. Any
                // previous ad for the placement is replaced.
                sRewardVideoAd.put(adId, ad);
            }

            @Override
            public void onRewardVideoCached() {
                Logger.d("Bytedance RewardVideoAds load success");
                reportEvent("hp_sdk_ad_load", "rewardVideo",
                        "bytedance", "success", hippoAdsId, adId, 0, null);
                if (adListener != null) {
                    adListener.hippoAdsLoaded(hippoAdsId, "rewardVideo");
                }
            }
        });
    }

    /**
     * Checks the interstitial, reward, full-screen, banner and native express maps in that order,
     * and returns true if any of them contains the placement id. It does not say which ad type
     * matched, and splash ads are never stored here.
     */
    @Override
    public boolean isReady(String adId) {
        //插屏
        if (sLoadedTTInteractionAd != null && sLoadedTTInteractionAd.containsKey(adId))
            return true;
        //激励视频
        if (sRewardVideoAd != null && sRewardVideoAd.containsKey(adId))
            return true;
        //全屏视频
        if (sFullScreenVideoAd != null && sFullScreenVideoAd.containsKey(adId))
            return true;

        //banner广告
        if (sLoadedTTBannerAd != null && sLoadedTTBannerAd.containsKey(adId))
            return true;
        //原生模板广告
        if (sLoadedTTNativeExpressAd != null && sLoadedTTNativeExpressAd.containsKey(adId))
            return true;
        return false;
    }

    /**
     * Scratch fields that hideNativeExpress() rewrites on each pass of its loop. They hold the
     * entry currently being processed.
     */
    private String currentHippoAdsId, currentPlacementId;


    /**
     * 隐藏原生模板广告
     */
    @Override
    public void hideNativeExpress() {
        // Does nothing until at least one native express ad has rendered, because only
        // onRenderSuccess creates nativeExpressViewMap.
        if (nativeExpressViewMap == null) {
            Logger.e("hideNativeExpressAd failed. Please load nativeExpressAds first.");
            return;
        }
        //将当前container下的所有子view都移除
        if (mExpressViews != null && mExpressViews.keySet() != null) {
            for (String placementId : mExpressViews.keySet()) {
                Logger.d("mExpressViews: " + mExpressViews + "\nmExpressView: " + mExpressView);
                mExpressViews.get(placementId).removeAllViews();
                // Set inside the loop, so an empty mExpressViews leaves expressHidden unchanged.
                expressHidden = true;
            }
        }

        // For each hippoAdsId passed to showNativeExpress(), if no loaded ad is waiting for its
        // placement, close is reported and a reload is started using the size saved in
        // mExpressParams. A placement that still has a loaded ad is skipped; later entries are
        // still processed.
        for (String hippoAdId : hippoAdMap.keySet()) {
            // The placement for this hippoAdsId is whatever the last showNativeExpress() call
            // recorded for it.
            currentHippoAdsId = hippoAdId;
            currentPlacementId = hippoAdMap.get(currentHippoAdsId);

            if (sLoadedTTNativeExpressAd != null && sLoadedTTNativeExpressAd.containsKey(currentPlacementId)) {
                Logger.i("hide NativeExpressAd sLoadedTTNativeExpressAd: " + sLoadedTTNativeExpressAd);
                continue;
            }
            Logger.v("Bytedance showNativeExpressAd onAdClose");
            reportEvent("hp_sdk_ad_closed", "nativeExpress",
                    "bytedance", null, currentHippoAdsId, currentPlacementId, 0, null);
            if (adsListener != null) {
                adsListener.hippoAdsClosed(currentHippoAdsId, "nativeExpress", "");
            }
            Logger.d("Bytedance nativeExpressAds without fills. sLoadedTTNativeExpressAd: " + sLoadedTTNativeExpressAd);
            // Reload needs the size saved for this placement in mExpressParams. If there is none,
            // close is still reported but no reload starts.
            Map<String, Object> expressParams = mExpressParams.get(currentPlacementId);
            try {
                NativeExpressStyle expressStyle = new NativeExpressStyle();
                if (expressParams != null) {
                    if (expressParams.get("radius") != null) {
                        expressStyle.setRadius(Integer.valueOf(expressParams.get("radius").toString()));
                    } else {
                        expressStyle.setRadius(0);
                    }
                    // Width and height are parsed with toString() and Integer.valueOf. A missing
                    // key throws NullPointerException and a non-integer value throws
                    // NumberFormatException, and the catch below logs either one and skips the
                    // reload. The reload uses the saved adsListener and not the listener of the
                    // original load.
                    loadNativeExpress(currentHippoAdsId, currentPlacementId, Integer.valueOf(expressParams.get("width").toString()),
                            Integer.valueOf(expressParams.get("height").toString()), expressStyle, adsListener);
                }
            } catch (Exception e) {
                Logger.e("Bytedance NativeExpressAd reload failed. error: " + e);
            }
            Logger.d("Bytedance hideNativeExpress. ");
            Logger.d("Bytedance hideNativeExpress success");
        }


    }

    /**
     * 展示激励视频广告
     *
     * @param activity   活动
     * @param hippoAdsId 聚合广告id
     * @param adId       广告id
     */
    @Override
    public void showRewardVideo(final Activity activity, final String hippoAdsId, final String adId, final IAdsListener adListener) {
        // Shows only a reward video already stored by loadRewardVideo(). Otherwise nothing happens
        // and no callback fires.
        if (sRewardVideoAd != null && sRewardVideoAd.containsKey(adId)) {
            Logger.d("Bytedance showRewardVideo. ");
            // The interaction listener is set on each show, so callbacks go to the adListener of
            // this call and not to the one given at load time.
            sRewardVideoAd.get(adId).setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                @Override
                public void onAdShow() {
                    Logger.v("Bytedance showRewardVideo onAdShow");
                    reportEvent("hp_sdk_ad_show", "rewardVideo",
                            "bytedance", null, hippoAdsId, adId, 0, null);
                    // Removing the entry on show makes isReady() false until the reload in
                    // onAdClose stores a new ad.
                    sRewardVideoAd.remove(adId);
                    if (adListener != null) {
                        adListener.hippoAdsShown(hippoAdsId, "rewardVideo");
                    }
                }

                @Override
                public void onAdVideoBarClick() {
                    Logger.v("Bytedance showRewardVideo onAdVideoBarClick");
                    reportEvent("hp_sdk_ad_clicked", "rewardVideo",
                            "bytedance", null, hippoAdsId, adId, 0, null);
                    if (adListener != null) {
                        adListener.hippoAdsClicked(hippoAdsId, "rewardVideo");
                    }
                }

                @Override
                public void onAdClose() {
                    Logger.v("Bytedance showRewardVideo onAdClose");
                    reportEvent("hp_sdk_ad_closed", "rewardVideo",
                            "bytedance", null, hippoAdsId, adId, 0, null);
                    if (adListener != null) {
                        // The close callback carries the placement's transCode JSON: "" if none
                        // was ever stored, or null if other placements have one and this one does
                        // not. The reload that follows creates a new transCode.
                        adListener.hippoAdsClosed(hippoAdsId, "rewardVideo", getMediaExtra(adId));
                    }
                    //重新预加载
                    loadRewardVideo(hippoAdsId, adId, adListener);
                }

                @Override
                public void onVideoComplete() {
                    Logger.v("Bytedance showRewardVideo onVideoComplete");
                    // Without verification, completion is reported here with an empty extra. With
                    // verification, this callback reports nothing and onRewardVerify takes over.
                    if (adListener != null && !Variable.shouldVerifyRewarded) {
                        adListener.hippoAdsVideoComplete(hippoAdsId, "rewardVideo", "");
                    }
                }

                @Override
                public void onVideoError() {
                    Logger.e("Bytedance showRewardVideo onVideoError");
                }

                @Override
                public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                    Logger.v("Bytedance showRewardVideo onRewardVerify");
                    if (adListener != null) {
                        // In verification mode, completion is reported only through this callback,
                        // and only when its verify flag is true.
                        if (Variable.shouldVerifyRewarded && rewardVerify) {//满足激励条件
                            adListener.hippoAdsVideoComplete(hippoAdsId, "rewardVideo", getMediaExtra(adId));
                        }
                    }
                }

                @Override
                public void onSkippedVideo() {

                }
            });
            // The listener is attached before showing, so the onAdShow for this playback is
            // received.
            sRewardVideoAd.get(adId).showRewardVideoAd(activity);
        }

    }

    /**
     * 加载全屏视频
     */
    @Override
    public void loadFullScreenVideo(final String hippoAdsId, final String adId, final IAdsListener adListener) {
        // As with the other loads, a call made before init() logs and returns with no callback or
        // retry.
        if (mTTAdNative == null) {
            Log.e("hippo_sdk", "Please init ByteDanceAds first: loadFullScreenVideo mTTAdNative is null");
            return;
        }
        Logger.d("Bytedance loadFullScreenVideo. ");
        // No setAdCount and no user or media extra are set, unlike reward video. Only the image
        // size and orientation are requested.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                //横竖屏
                .setOrientation(getOrientation())
                .build();
        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Logger.e("Bytedance loadFullScreenVideo error:code=" + code + ", message:" + message);
                reportEvent("hp_sdk_ad_load", "fullScreenVideo",
                        "bytedance", "failed", hippoAdsId, adId, code, message);
                if (adListener != null) {
                    adListener.hippoAdsError(hippoAdsId, "fullScreenVideo", code, message);
                }
                //失败自动重试机制
                final Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    public void run() {
                        timer.cancel();
                        reportEvent("hp_sdk_ad_retry_toload", "fullScreenVideo",
                                "bytedance", null, hippoAdsId, adId, 0, null);
                        // Retries go through loadFullScreenVideo() again every 5000 ms while loading keeps
                        // failing.
                        loadFullScreenVideo(hippoAdsId, adId, adListener);
                    }
                };
                timer.schedule(task, 5000);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                Logger.v("Bytedance loadFullScreenVideo onFullScreenVideoAdLoad");
                if (sFullScreenVideoAd == null) {
                    sFullScreenVideoAd = new ConcurrentHashMap<>();
                }
                // As with reward video, the entry is stored on load and removed when shown in
                // showFullScreenVideo(). onAdClose triggers a reload through loadFullScreenVideo().
                sFullScreenVideoAd.put(adId, ad);
            }

            @Override
            public void onFullScreenVideoCached() {
                Logger.d("Bytedance FullScreenVideo load success");
                reportEvent("hp_sdk_ad_load", "fullScreenVideo",
                        "bytedance", "success", hippoAdsId, adId, 0, null);
                if (adListener != null) {
                    adListener.hippoAdsLoaded(hippoAdsId, "fullScreenVideo");
                }
            }
        });
    }

    /**
     * 展示全屏视频广告
     *
     * @param activity    活动
     * @param hippoAdsId  聚合广告id
     * @param adId        广告id
     */
    @Override
    public void showFullScreenVideo(final Activity activity, final String hippoAdsId, final String adId, final IAdsListener adListener) {
        // Shows only a full-screen video already loaded by loadFullScreenVideo(). Otherwise nothing happens
        // and no callback fires.
        if (sFullScreenVideoAd != null && sFullScreenVideoAd.containsKey(adId)) {
            Logger.d("Bytedance showFullScreenVideo. ");
            // The listener is replaced on every show, so events go to this call's adListener.
            sFullScreenVideoAd.get(adId).setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                @Override
                public void onAdShow() {
                    Logger.v("Bytedance showFullScreenVideo onAdShow");
                    reportEvent("hp_sdk_ad_show", "fullScreenVideo",
                            "bytedance", null, hippoAdsId, adId, 0, null);
                    sFullScreenVideoAd.remove(adId);
                    if (adListener != null) {
                        adListener.hippoAdsShown(hippoAdsId, "fullScreenVideo");
                    }
                }

                @Override
                public void onAdVideoBarClick() {
                    Logger.v("Bytedance showFullScreenVideo onAdVideoBarClick");
                    reportEvent("hp_sdk_ad_clicked", "fullScreenVideo",
                            "bytedance", null, hippoAdsId, adId, 0, null);
                    if (adListener != null) {
                        adListener.hippoAdsClicked(hippoAdsId, "fullScreenVideo");
                    }
                }

                @Override
                public void onAdClose() {
                    Logger.v("Bytedance showFullScreenVideo onAdClose");
                    reportEvent("hp_sdk_ad_closed", "fullScreenVideo",
                            "bytedance", null, hippoAdsId, adId, 0, null);
                    if (adListener != null) {
                        adListener.hippoAdsClosed(hippoAdsId, "fullScreenVideo", "");
                    }
                    //重新预加载
                    loadFullScreenVideo(hippoAdsId, adId, adListener);
                }

                @Override
                public void onVideoComplete() {
                    Logger.v("Bytedance showFullScreenVideo onVideoComplete");
                    if (adListener != null) {
                        // Unlike reward video, completion is always reported when a listener is
                        // present, and the extra is always "".
                        adListener.hippoAdsVideoComplete(hippoAdsId, "fullScreenVideo", "");
                    }
                }

                @Override
                public void onSkippedVideo() {
                    Logger.v("Bytedance showFullScreenVideo onSkippedVideo");
                }
            });
            // Called after the listener is set so that onAdShow, which removes the entry, is
            // received.
            sFullScreenVideoAd.get(adId).showFullScreenVideoAd(activity);
        }
    }


    /**
     * 设置广告位
     *
     * @param hippoAdsId 聚合广告id
     * @param adId       广告id
     * @param left       左
     * @param top        顶部
     */
    @Override
    public void setNativeExpressPosition(final String hippoAdsId, final String adId, int left, int top, IAdsListener adListener) {
        // No SDK-specific handling. Positioning is left entirely to the base class.
        super.setNativeExpressPosition(hippoAdsId, adId, left, top, adListener);
    }

    /**
     * expressHidden starts true, so a render attaches its view only after showNativeExpress() has run.
     */
    private boolean expressHidden = true, useScreenSize = false;
    /**
     * Holds a single view shared by all banner placements, replaced by each successful render.
     */
    private View mBannerView;
    /**
     * Used by hideNativeExpress() for close callbacks and reloads. It stays null until
     * showNativeExpress() receives a non-null listener.
     */
    private IAdsListener adsListener;

    /**
     * Records the request first, by clearing expressHidden and storing the hippoAdsId-to-placement
     * link, and only then tries to attach. A call made before rendering finishes is therefore
     * completed later by onRenderSuccess.
     */
    @Override
    public void showNativeExpress(final Activity activity, final String hippoAdsId, final String adId, IAdsListener adListener) {
        Logger.i("Bytedance showNativeExpressAd. placementId:" + adId + ", hippoAdsId: " + hippoAdsId);
        expressHidden = false;
        // A later call with the same hippoAdsId overwrites the placement stored for it. hideNativeExpress()
        // uses this map to decide which placements to close and reload.
        hippoAdMap.put(hippoAdsId, adId);
        // A null listener keeps the previous one, which hideNativeExpress() uses for its close callbacks.
        if (adListener != null) {
            adsListener = adListener;
        }
        if (nativeExpressViewMap == null) {
            Logger.e("showNativeExpressAd failed. Please load nativeExpressAds first.");
            return;
        }
        // The container must already be registered in mExpressViews under this placement id, by
        // the base class, for the view to be attached.
        CardView expressViewGroup = mExpressViews.get(adId);
        // Attaching needs the placement's container, a rendered view for it and the loaded-ad map.
        // The map entry itself does not have to be present, so a view that has already been shown
        // can be attached again.
        if (adId != null && expressViewGroup != null && sLoadedTTNativeExpressAd != null && nativeExpressViewMap.get(adId) != null) {
            Logger.d("Bytedance showNativeExpressAd. ");
            expressViewGroup.removeAllViews();
            expressViewGroup.addView(nativeExpressViewMap.get(adId));
            expressViewGroup.setVisibility(View.VISIBLE);
            Logger.d("mExpressViews: " + mExpressViews + "\nmExpressViews: " + mExpressViews);

            if (adId != null) {
                // Removing the entry marks the ad as consumed. isReady() becomes false, and
                // hideNativeExpress() will then close and reload this placement.
                sLoadedTTNativeExpressAd.remove(adId);
            }
            if (hippoAdMap.size() == 0) {
                expressHidden = true;
            }
            Logger.d("Bytedance showNativeExpressAd success");
        } else {
            Logger.w("Bytedance showNativeExpressAd " +
                    "mExpressView is null?" + (expressViewGroup == null) + ", " +
                    "sLoadedTTNativeExpressAd is null?" + (sLoadedTTNativeExpressAd == null) + ", " +
                    "view is null?" + (nativeExpressViewMap.get(adId) == null) + "" +
                    "sLoadedTTNativeExpressAd.containsKey(placementId) is " + (sLoadedTTNativeExpressAd.containsKey(adId))
            );
        }

    }

    /**
     * The load flow is: build the slot, load, store the first ad, attach the listener, then
     * render. The loaded callback comes from onRenderSuccess, and a render failure removes the
     * entry and retries after 5000 ms.
     */
    @Override
    public void loadInterstitial(final String hippoAdsId, final String adId, final int width, final int height, final IAdsListener adListener) {

        Logger.i("loadInterstitial hippoAdsId: " + hippoAdsId + " placementId: " + adId + " width: " + width + " height: " + height);

        if (mTTAdNative == null) {
            Log.e("hippo_sdk", "Please init ByteDanceAds first: loadInterstitial mTTAdNative is null");
            return;
        }
        Logger.d("Bytedance loadInterstitial. ");

        // The width and height are used unchanged as the express view size, with a fixed 640x320
        // image size. For example, passing 300x450 requests a 300x450 express view.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(width, height)
                .setImageAcceptedSize(640, 320)
                .build();

        // On success the first returned ad replaces any earlier entry for this placement. It is
        // shown only after showInterstitial() looks it up by adId.
        mTTAdNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Logger.e("Bytedance loadInteractionAd error:code=" + code + ", message:" + message);
                reportEvent("hp_sdk_ad_load", "interstitial",
                        "bytedance", "failed", hippoAdsId, adId, code, message);
                if (adListener != null) {
                    adListener.hippoAdsError(hippoAdsId, "interstitial", code, message);
                }
                //失败自动重试机制
                final Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    public void run() {
                        timer.cancel();
                        reportEvent("hp_sdk_ad_retry_toload", "interstitial",
                                "bytedance", null, hippoAdsId, adId, 0, null);
                        loadInterstitial(hippoAdsId, adId, width, height, adListener);
                    }
                };
                timer.schedule(task, 5000);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty list or a null first ad returns silently, with no error callback, event
                // or retry, so the caller gets no signal for this load.
                if (ads == null || ads.size() == 0 || ads.get(0) == null) {
                    return;
                }

                if (sLoadedTTInteractionAd == null) {
                    sLoadedTTInteractionAd = new ConcurrentHashMap<>();
                }
                // Storing the ad before rendering makes isReady() true right away, even though
                // hippoAdsLoaded waits for onRenderSuccess.
                sLoadedTTInteractionAd.put(adId, ads.get(0));

                // The listener is attached before render() so that the render result callbacks are
                // received.
                setInteractionListener(sLoadedTTInteractionAd.get(adId), hippoAdsId, adId, width, height, adListener);

                sLoadedTTInteractionAd.get(adId).render();
            }

        });

    }

}
