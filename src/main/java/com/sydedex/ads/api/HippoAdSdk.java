/*
 * Acts as one static entry point that reads an ad configuration, starts the configured analytics
 * reporters, ad networks and game platforms, and then routes load, show and hide requests to the
 * matching network. init first sets up reporters from the bundled config, then gets the ad config
 * either locally or remotely. On the UI thread of the Activity it was given, it builds a handler
 * map keyed by platform-type string and marks initialization done. Each load or show call looks up
 * the caller's ad unit id in the ads list, walks that unit's entries and hands the request, with
 * the shared adsListener, to the handler whose key equals the entry's platform type. All state is
 * static, so load, show and hide do nothing useful until init has finished, and a later init
 * overwrites the lists and any same-type handlers.
 */
package com.sydedex.ads.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.sdk.account.open.aweme.api.TTOpenApi;
import com.bytedance.sdk.account.open.aweme.impl.TTOpenApiFactory;
import com.galvera.Galvera.Galvera;
import com.galvera.Galvera.IGalveraListener;
import com.sydedex.ads.bean.AdPlatformInfo;
import com.sydedex.ads.bean.AdsInfo;
import com.sydedex.ads.bean.AnalyticPlatformInfo;
import com.sydedex.ads.bean.AndroidAdsConfig;
import com.sydedex.ads.bean.BannerPosition;
import com.sydedex.ads.bean.GameInfo;
import com.sydedex.ads.bean.HPShareHandler;
import com.sydedex.ads.bean.InitSdkStatus;
import com.sydedex.ads.bean.ShareContentInfo;
import com.sydedex.ads.bean.SharePlatform;
import com.sydedex.ads.bean.ShareType;
import com.sydedex.ads.config.AdsConfigLoader;
import com.sydedex.ads.listener.IAdsListener;
import com.sydedex.ads.listener.IHippoSDKInitListener;
import com.sydedex.ads.listener.IRecordListener;
import com.sydedex.ads.listener.IRequestJsonConfigListener;
import com.sydedex.ads.provider.ByteDanceAds;
import com.sydedex.ads.provider.DouYinShareProvider;
import com.sydedex.ads.provider.GdtAdsProvider;
import com.sydedex.ads.provider.HippoAnalyticsProvider;
import com.sydedex.ads.provider.KsAnalyticsProvider;
import com.sydedex.ads.provider.KuaishouAdsProvider;
import com.sydedex.ads.provider.ReyunAnalytics;
import com.sydedex.ads.provider.SsGameAdsProvider;
import com.sydedex.ads.provider.TtAnalytics;
import com.sydedex.ads.provider.UmengAnalytics;
import com.sydedex.ads.provider.XiaomiAds;
import com.sydedex.ads.base.BaseAds;
import com.sydedex.ads.style.NativeExpressStyle;
import com.sydedex.ads.utils.JsonUtil;
import com.sydedex.ads.utils.Logger;
import com.sydedex.remoteanalytics.analytics.HippoConfigAnalytics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hippo Ads Sdk API
 */
public class HippoAdSdk {

    /**
     * Set by init and kept for the life of the process. Every report event here uses it, and load
     * and position calls post to its UI thread only when it is an Activity. It stays null until
     * init runs.
     */
    private static Context context;

    /**
     * Created on the first DOUYIN share and then reused by every later share call.
     */
    private static DouYinShareProvider douyinShareHandler;

    /**
     * 存储广告平台List
     */
    private static List<AdPlatformInfo> adPlatforms;

    /**
     * 存储广告List
     */
    private static List<AdsInfo> ads;

    /**
     * 存储各广告平台对象
     */
    private static Map<String, BaseAds> adPlatformHandlers;

    /**
     * 存储统计工具List
     */
    private static List<AnalyticPlatformInfo> analyticsPlatforms;

    /**
     * 存储各统计平台是否有效
     */
    private static Map<String, Boolean> analyticsPlatformEnabled = new HashMap<>();

    /**
     * 存储各游戏平台List
     */
    private static List<GameInfo> games;

    /**
     * HippoAd 全局监听器
     */
    private static IAdsListener adsListener;

    /**
     * Banner广告合作平台
     */
    private static String bannerPlatformType;

    /**
     * NativeExpressAd 合作平台
     */
    private static String nativeExpressPlatformType;

    /**
     * 初始化状态
     */
    private static InitSdkStatus initStatus = InitSdkStatus.UNINIT;

    /**
     * 初始化监听器
     */
    private static IHippoSDKInitListener initListener = null;

    /**
     * Sends the "hp_sdk_int" event with a status and, only when non-empty, a message.
     * initAdPlatforms calls it with "failed" when the platform list is missing and with "success"
     * after its loop. Unlike most reports here, it uses the Context passed in rather than the
     * static field.
     */
    private static void reportSdkInit(Context context, String status, String message) {
        Map<String, String> params = new HashMap<>();
        params.put("status", status);
        if (!TextUtils.isEmpty(message)) {
            params.put("message", message);
        }
        HippoReport.reportEventWithParams(context, "hp_sdk_int", params);
    }

    /**
     * Records each isLoaded outcome as the text "true" or "false" together with the caller's ad
     * unit id. It reports through the static context, so it depends on init having stored one.
     */
    private static void reportAdCheck(String adUnitId, String isLoaded) {
        Map<String, String> params = new HashMap<>();
        params.put("hippoAdId", adUnitId);
        params.put("isLoaded", isLoaded);
        HippoReport.reportEventWithParams(context, "hp_sdk_ad_check", params);
    }

    /**
     * Stores the parsed lists, then builds the ad and game platforms on the UI thread and reports
     * the result. The listener parameter is not read: both callbacks go to the initListener field.
     * So a listener installed through checkSDKInited or setHippoSDKInitListener after init started
     * is the one notified.
     */
    private static void parseJsonConfig(final Context context, final String jsonConfig, IHippoSDKInitListener listener) {
        AndroidAdsConfig androidAdsConfig = AdsConfigLoader.parseConfig(jsonConfig);
        if (androidAdsConfig == null) {
            Log.e("hippo_sdk", "jsonConfig is null !");
            initStatus = InitSdkStatus.FAILURE;
            IHippoSDKInitListener initListener = HippoAdSdk.initListener;
            if (initListener != null) {
                initListener.onFailure(ConstantConfig.INIT_PLATFORMINFO_JSONCONFIG_NULL_ERRORCODE, "jsonConfig is null");
            }
            return;
        }
        // The version is read from AdsConfigLoader's static field, which parseConfig is expected
        // to have filled for this config.
        Logger.i("hippo_sdk_jsonConfig_version:" + AdsConfigLoader.configVersion);
        Logger.d("Hippo config parse sucess!");
        // The lists are assigned before the handlers exist. A load or show call that arrives
        // before the posted runnable runs finds its unit but no handler, and does nothing.
        ads = androidAdsConfig.getAds();
        adPlatforms = androidAdsConfig.getPlatform();
        games = androidAdsConfig.getGames();

        // The platforms need an Activity for runOnUiThread. With any other Context the lists stay
        // assigned but no handler is ever created, and init fails with the context error code.
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initAdPlatforms(context);
                    initGamePlatforms(context);
                    // SUCCESS is set only after both platform steps have run on the UI thread.
                    // Until then checkSDKInited still sees INITIALIZING and keeps the listener for
                    // later.
                    initStatus = InitSdkStatus.SUCCESS;
                    if (initListener != null) {
                        initListener.onSuccess();
                    }
                }
            });
        } else {
            // Failure here leaves ads, adPlatforms and games holding the new config, even though
            // no handlers were built.
            Log.e("hippo_sdk", "HippoAdSdk init failed: Context is not Activity");
            initStatus = InitSdkStatus.FAILURE;
            IHippoSDKInitListener initListener = HippoAdSdk.initListener;
            if (initListener != null) {
                initListener.onFailure(ConstantConfig.INIT_PLATFORMINFO_CONTEXT_ERRORCODE, "Context is not Activity");
            }
        }
    }

    /**
     * Starts a game provider for each non-null, enabled entry whose type is "ssgame"; other types
     * are ignored. The provider is not stored in any field, so nothing in this class refers to it
     * after init. A null list only logs and returns.
     */
    private static void initGamePlatforms(Context context) {
        if (games == null) {
            Log.e("hippo_sdk", "HippoAdSdk initGamePlatform sGames is null");
            return;
        } else {
            for (int i = 0; i < games.size(); i++) {
                GameInfo gameInfo = games.get(i);
                if (gameInfo == null) {
                    continue;
                }
                if ("ssgame".equals(gameInfo.getPlatformtype()) && gameInfo.isEnable()) {
                    SsGameAdsProvider ssGameProvider = new SsGameAdsProvider();
                    ssGameProvider.init(context, gameInfo.getAppId(), gameInfo.getShareAppId(), gameInfo.getAdAppId());
                }
            }
        }
    }

    /**
     * Answers at once when init has already succeeded or failed. A failure is reported with a
     * generic code and "unknown" instead of the original error. While UNINIT or INITIALIZING, the
     * listener replaces initListener, so the one passed to init is no longer notified. A null
     * listener is ignored.
     */
    public static void checkSDKInited(IHippoSDKInitListener listener) {
        if (listener != null) {
            if (initStatus.equals(InitSdkStatus.SUCCESS)) {
                listener.onSuccess();
            } else if (initStatus.equals(InitSdkStatus.FAILURE)) {
                listener.onFailure(ConstantConfig.INIT_FAILED_ERRORCODE, "unknown");
            } else {
                setHippoSDKInitListener(listener);
            }
        }
    }

    /**
     * Always reads the bundled local config, whatever jsonConfigFromLocal says, so reporters come
     * from the local file even when ads come from the remote config. If parsing fails, it returns
     * before the clear below, and the previous reporters stay registered.
     */
    private static void initAnalyticsPlatforms(Context context) {
        String jsonConfig = AdsConfigLoader.readLocalConfig(context);
        AndroidAdsConfig androidAdsConfig = AdsConfigLoader.parseConfig(jsonConfig);
        if (androidAdsConfig == null) {
            Log.e("hippo_sdk", "jsonConfig is null !");
            return;
        }
        // A second init, as from a re-created Activity, replaces the reporters instead of adding
        // them again, so each event is reported once.
        HippoReport.reporters.clear();
        // Overwrites the list from any earlier init with this config's analytics entries.
        analyticsPlatforms = androidAdsConfig.getAnalytics();
        // 设置渠道统计List
        if (analyticsPlatforms != null && analyticsPlatforms.size() > 0) {
            for (int i = 0; i < analyticsPlatforms.size(); i++) {
                AnalyticPlatformInfo analyticInfo = analyticsPlatforms.get(i);
                if (analyticInfo == null) {
                    continue;
                }
                // A flag set through enableAnalyticsPlatform wins over the config. For example, an
                // entry configured as enabled is skipped after enableAnalyticsPlatform(type,
                // false). When no flag was set, the null return leaves the config's value as it
                // is.
                Boolean p = isEnableAnalyticsPlatform(analyticInfo.getPlatformType());
                if (p != null) {
                    // The override is written into the parsed config object, so isEnable below
                    // reflects it.
                    analyticInfo.setEnable(p);
                }
                if (!analyticInfo.isEnable()) {
                    Logger.d("Closed " + analyticInfo.getPlatformType() + " successfully.");
                    continue;
                }
                String channel = analyticInfo.getChannel();
                // Each reporter is added to HippoReport.reporters before its init call, and the
                // platform type picks which reporter class is used. Types matching none of the
                // branches are skipped without a log.
                if ("tttracker".equals(analyticInfo.getPlatformType())) {
                    TtAnalytics ttAnalytics = new TtAnalytics();
                    HippoReport.reporters.add(ttAnalytics);
                    // This reporter alone has a fallback channel: a null or empty channel becomes
                    // a fixed default string. The other reporters receive the config's channel
                    // unchanged.
                    ttAnalytics.init(context, analyticInfo.getAppId(), analyticInfo.getAppName(), TextUtils.isEmpty(channel) ? "jrtt" : channel);
                } else if ("umeng".equals(analyticInfo.getPlatformType())) {
                    UmengAnalytics umengAnalytics = new UmengAnalytics();
                    HippoReport.reporters.add(umengAnalytics);
                    umengAnalytics.init(context, analyticInfo.getAppId(), analyticInfo.getAppName(), channel);
                } else if ("hippoanalytics".equals(analyticInfo.getPlatformType())) {
                    // Logger.isDebug is only set by openDebugLog, so that call must come before
                    // init for this remote debug log to be switched on.
                    if (Logger.isDebug) {
                        HippoConfigAnalytics.openDebugLog();
                    }
                    HippoAnalyticsProvider provider = new HippoAnalyticsProvider();
                    HippoReport.reporters.add(provider);
                    // The provider is registered and given its schedule settings before the
                    // enabled check. init is called only when isEnabled returns true; otherwise it
                    // stays in the reporter list without being initialised.
                    provider.schedule(analyticInfo.getScheduleType(), analyticInfo.getScheduleValue());
                    if (provider.isEnabled()) {
                        provider.init(context, analyticInfo.getAppId(), analyticInfo.getAppSecret(), channel);
                    } else {
                        Logger.i("HippoRemoteAnalytics isEnable: " + provider.isEnabled());
                    }
                } else if ("kuaishou".equals(analyticInfo.getPlatformType())) {
                    KsAnalyticsProvider ksAnalytics = new KsAnalyticsProvider();
                    HippoReport.reporters.add(ksAnalytics);
                    ksAnalytics.init(context, analyticInfo.getAppId(), analyticInfo.getAppName(), channel);
                } else if ("recloud".equals(analyticInfo.getPlatformType())) {
                    ReyunAnalytics reyunAnalytics = new ReyunAnalytics();
                    HippoReport.reporters.add(reyunAnalytics);
                    reyunAnalytics.init(context, analyticInfo.getAppId(), analyticInfo.getAppName(), channel);
                }

            }
        } else {
            Log.d("hippo_sdk", "HippoAdSdk initAnalyticsPlatform sAnalytics is null");
        }
    }

    /**
     * 初始化渠道投放平台
     *
     * @param context
     */
    private static void initAdPlatforms(Context context) {
        // A missing platform list is reported as a failed init. parseJsonConfig still goes on to
        // the game platforms and sets SUCCESS afterwards, leaving an SDK with no ad handlers.
        if (adPlatforms == null) {
            Log.e("hippo_sdk", "HippoAdSdk initAdsPlatform sAdPlatforms is null");
            reportSdkInit(context, "failed", "AdPlatforms config is null");
            return;
        } else {
            // The map is created on the first init and kept afterwards. A later init replaces
            // handlers only for the types it enables again; a type dropped from the config keeps
            // its earlier handler.
            if (adPlatformHandlers == null) {
                adPlatformHandlers = new ConcurrentHashMap<>();
            }
            //遍历广告平台集合list
            for (int i = 0; i < adPlatforms.size(); i++) {
                AdPlatformInfo adPlatformInfo = adPlatforms.get(i);
                // Null or disabled entries are skipped, and unknown platform types fall through
                // every branch with no handler and no event.
                if (adPlatformInfo != null && adPlatformInfo.isEnable()) {
                    if ("bytedance".equals(adPlatformInfo.getPlatformType())) {
                        BaseAds byteDanceAds = new ByteDanceAds();
                        // The key must equal the platform-type string on AdsInfo.AdBean entries,
                        // because every load and show call looks handlers up by that string. If
                        // two enabled entries share a type, both are initialised and the later one
                        // stays in the map.
                        adPlatformHandlers.put("bytedance", byteDanceAds);
                        byteDanceAds.init(context, adPlatformInfo.getAppId(), adPlatformInfo.getSecret(), adPlatformInfo.getAppName(), adPlatformInfo.getChannle());
                        Map<String, String> params = new HashMap<>();
                        params.put("platform", "bytedance");
                        params.put("status", "success");
                        // The per-platform "success" event is sent once init returns normally; it
                        // does not wait for any asynchronous result from the network.
                        HippoReport.reportEventWithParams(context, "hp_sdk_ad_platform_init", params);
                    } else if ("xiaomi".equals(adPlatformInfo.getPlatformType())) {
                        BaseAds xiaomiAds = new XiaomiAds();
                        adPlatformHandlers.put("xiaomi", xiaomiAds);
                        xiaomiAds.init(context, adPlatformInfo.getAppId(), adPlatformInfo.getSecret(), adPlatformInfo.getAppName(), adPlatformInfo.getChannle());
                        Map<String, String> params = new HashMap<>();
                        params.put("platform", "xiaomi");
                        params.put("status", "success");
                        HippoReport.reportEventWithParams(context, "hp_sdk_ad_platform_init", params);
                    } else if ("kuaishou".equals(adPlatformInfo.getPlatformType())) {
                        KuaishouAdsProvider kuaishouAds = new KuaishouAdsProvider();
                        adPlatformHandlers.put("kuaishou", kuaishouAds);
                        kuaishouAds.init(context, adPlatformInfo.getAppId(), adPlatformInfo.getSecret(), adPlatformInfo.getAppName(), adPlatformInfo.getChannle());
                        Map<String, String> params = new HashMap<>();
                        params.put("platform", "kuaishou");
                        params.put("status", "success");
                        HippoReport.reportEventWithParams(context, "hp_sdk_ad_platform_init", params);
                    } else if ("gdt".equals(adPlatformInfo.getPlatformType())) {
                        GdtAdsProvider gdtAds = new GdtAdsProvider();
                        adPlatformHandlers.put("gdt", gdtAds);
                        gdtAds.init(context, adPlatformInfo.getAppId(), adPlatformInfo.getSecret(), adPlatformInfo.getAppName(), adPlatformInfo.getChannle());
                        Map<String, String> params = new HashMap<>();
                        params.put("platform", "gdt");
                        params.put("status", "success");
                        HippoReport.reportEventWithParams(context, "hp_sdk_ad_platform_init", params);
                    }
                }
            }
            // Sent after the loop even when no entry matched a known platform.
            reportSdkInit(context, "success", null);
        }
    }

    /**
     * The flag is only read by initAnalyticsPlatforms, so it must be set before init. A call after
     * init takes effect at the next init. An entry added here overrides the config's enable value
     * for that platform type.
     */
    public static void enableAnalyticsPlatform(String platform, boolean isEnable) {
        analyticsPlatformEnabled.put(platform, isEnable);
        Logger.i("enableAnalyticsPlatform, platform: " + platform + " isEnable: " + isEnable);
    }

    /**
     * Hide Banner Ads.
     */
    public static void hideBanner() {
        // Hides the banner on the platform recorded by the last showBannerAds that found a
        // handler. Before any banner was shown, it does nothing.
        if (adPlatformHandlers != null && bannerPlatformType != null) {
            if (adPlatformHandlers.get(bannerPlatformType) != null) {
                adPlatformHandlers.get(bannerPlatformType).hideBanner();
            }
        }
    }

    /**
     * 隐藏信息流广告
     */
    public static void hideNativeExpressAd() {
        // Targets the platform recorded by the last showNativeExpressAd that found a handler;
        // before that it does nothing.
        if (adPlatformHandlers != null && nativeExpressPlatformType != null) {
            if (adPlatformHandlers.get(nativeExpressPlatformType) != null) {
                adPlatformHandlers.get(nativeExpressPlatformType).hideNativeExpress();
            }
        }
    }

    /**
     * The order matters. The status becomes INITIALIZING, the context and listener are stored, and
     * reporters start before the ad config is read. That way the init and platform events sent
     * later reach the reporters.
     */
    public static void init(final Context con, final IHippoSDKInitListener listener) {
        initStatus = InitSdkStatus.INITIALIZING;
        context = con;
        initListener = listener;
        initAnalyticsPlatforms(context);
        // 读取json配置
        if (Variable.jsonConfigFromLocal) {
            Logger.d("HippoAdSdk init getJsonConfigFromLocal:isGetJsonConfigFromLocal is true!");
            String jsonConfig = AdsConfigLoader.readLocalConfig(context);
            parseJsonConfig(context, jsonConfig, listener);
        } else {
            Logger.i("hippo_sdk_version_name:1.4.7, hippo_sdk_version_code:47");
            // The remote path is asynchronous: init returns at once and the outcome comes back
            // through this callback.
            AdsConfigLoader.requestConfig(context, new IRequestJsonConfigListener() {
                @Override
                public void onFailure(int errorCode, String errMessage) {
                    // A failed request sets FAILURE and forwards the loader's own error code and
                    // message to whichever listener is current.
                    initStatus = InitSdkStatus.FAILURE;
                    Log.e("hippo_sdk", "Hippo config parse failed, errCode:" + errorCode + ", errMessage:" + errMessage);
                    if (initListener != null) {
                        initListener.onFailure(errorCode, errMessage);
                    }
                }

                @Override
                public void onSuccess(String jsonConfig) {
                    // Success goes through the same parsing path as the local config, using the
                    // Context originally passed to init.
                    parseJsonConfig(con, jsonConfig, listener);
                }
            });
        }
    }

    /**
     * Init Galvera Recorder.
     *
     * @param activity Activity
     * @param listener Galvera Listener.
     */
    public static void initRecorder(Activity activity, final IRecordListener listener) {
        Logger.d("Hippo Recorder initRecorder");
        // Each callback logs the event and forwards it unchanged to the caller's listener only
        // when that listener is non-null. The same listener object receives every event for this
        // recorder.
        Galvera.initGalvera(new IGalveraListener() {
            @Override
            public void onGalveraHidden() {
                Logger.d("initRecorder: onGalveraHidden");
                if (listener != null) {
                    listener.onGalveraHidden();
                }
            }

            @Override
            public void onGalveraReadyForRecording(int resultCode) {
                Logger.d("initRecorder: onGalveraReadyForRecording resultCode:" + resultCode);
                if (listener != null) {
                    listener.onGalveraReadyForRecording(resultCode);
                }
            }

            @Override
            public void onGalveraRecordingStarted() {
                Logger.d("initRecorder: onGalveraRecordingStarted");
                if (listener != null) {
                    listener.onGalveraRecordingStarted();
                }
            }

            @Override
            public void onGalveraRecordingStopped() {
                Logger.d("initRecorder: onGalveraRecordingStopped");
                if (listener != null) {
                    listener.onGalveraRecordingStopped();
                }
            }

            @Override
            public void onGalveraShown() {
                Logger.d("initRecorder: onGalveraShown");
                if (listener != null) {
                    listener.onGalveraShown();
                }
            }

            @Override
            public void onGalveraThumbnailReadyAtTextureId(int textureId, int textureTarget) {
                Logger.d("initRecorder: onGalveraThumbnailReadyAtTextureId i=" + textureId + ", i1=" + textureTarget);
                if (listener != null) {
                    listener.onGalveraThumbnailReadyAtTextureId(textureId, textureTarget);
                }
            }

            @Override
            public void onFileReady(String filePath) {
                Logger.d("initRecorder: onFileReady filePath:" + filePath);
                if (listener != null) {
                    listener.onFileReady(filePath);
                }
            }
        }, activity);
    }

    /**
     * Returns three states: true or false when enableAnalyticsPlatform set a flag, and null when
     * none was set. On null, initAnalyticsPlatforms keeps the config's own enable value.
     */
    public static Boolean isEnableAnalyticsPlatform(String platform) {
        if (analyticsPlatformEnabled != null && analyticsPlatformEnabled.get(platform) != null) {
            return analyticsPlatformEnabled.get(platform);
        }
        return null;
    }

    /**
     * 判断广告单元是否加载完成可以展示
     *
     * @param adUnitId 创建的的adUnitID
     * @return 是否成功
     */
    public static boolean isLoaded(String adUnitId) {
        // A missing config or an empty id counts as not loaded and is still reported, with the id
        // as given.
        if (ads == null || TextUtils.isEmpty(adUnitId)) {
            Log.e("hippo_sdk", "HippoAdSdk isLoaded sAds is null!");
            reportAdCheck(adUnitId, "false");
            return false;
        }
        // Returns true at the first entry, in the matching unit, whose handler reports the
        // platform unit ready. The unit and entry enable flags are not consulted here. For
        // example, with entries A (not ready) and B (ready), the result is true through B.
        for (int i = 0; i < ads.size(); i++) {
            AdsInfo adsInfo = ads.get(i);
            if (adUnitId.equals(adsInfo.getAdUnitId())) {
                List<AdsInfo.AdBean> adbeans = adsInfo.getAdUnits();
                for (int j = 0; j < adbeans.size(); j++) {
                    AdsInfo.AdBean adbean = adbeans.get(j);
                    if (adPlatformHandlers != null && adPlatformHandlers.get(adbean.getPlatformType()) != null) {
                        if (adPlatformHandlers.get(adbean.getPlatformType()).isReady(adbean.getPlatformAdUnitId())) {
                            reportAdCheck(adUnitId, "true");
                            Logger.v("HippoAdSdk isLoaded: true");
                            return true;
                        }
                    }
                }
            }
        }
        // Reached when no unit matched, no entry had a handler, or none was ready. Each of these
        // is reported as false.
        reportAdCheck(adUnitId, "false");
        return false;
    }

    /**
     * 录屏判断
     *
     * @return
     */
    public static boolean isRecordingSupported() {
        // Passes the question straight to the recorder library and adds nothing of its own.
        return Galvera.isRecordingSupported();
    }

    /**
     * 分享验证
     *
     * @param context Context
     * @param sharePlatform 分享平台
     *
     * @return
     */
    public static boolean isSupported(Context context, SharePlatform sharePlatform) {
        // Only DOUYIN can yield true, and only when the app is installed and also supports
        // sharing. Any other platform returns false.
        boolean isSupported = false;
        if (SharePlatform.DOUYIN.equals(sharePlatform)) {
            TTOpenApi douyinShareApi = TTOpenApiFactory.create(context);
            isSupported = douyinShareApi.isAppInstalled() && douyinShareApi.isAppSupportShare();
        }
        return isSupported;
    }
    /**
     * 加载并展示开屏广告
     *
     * @param adUnitId 广告单元ID
     */
    public static void loadAndShowSplashAd(String adUnitId) {
        // The "to load" event is sent before any check, so it is recorded even for an empty id or
        // a missing config.
        Map<String, String> params = new HashMap<>();
        params.put("adType", "splash");
        params.put("hippoAdId", adUnitId);
        HippoReport.reportEventWithParams(context, "hp_sdk_ad_toload", params);
        if (ads != null && !TextUtils.isEmpty(adUnitId)) {
            for (int i = 0; i < ads.size(); i++) {
                AdsInfo adsInfo = ads.get(i);
                if (adUnitId.equals(adsInfo.getAdUnitId()) && adsInfo.isEnable()) {
                    List<AdsInfo.AdBean> adbeans = adsInfo.getAdUnits();
                    // Every enabled entry of the enabled unit that has a handler gets a splash
                    // request with that entry's configured timeout. The loop does not stop at the
                    // first one, so several platforms may load at once.
                    for (int j = 0; j < adbeans.size(); j++) {
                        AdsInfo.AdBean adbean = adbeans.get(j);
                        if (adbean.isEnable()) {
                            if (adPlatformHandlers != null && adPlatformHandlers.get(adbean.getPlatformType()) != null) {
                                adPlatformHandlers.get(adbean.getPlatformType()).loadSplash(adUnitId, adbean.getPlatformAdUnitId(), adbean.getTimeout(), adsListener);
                            }
                        }
                    }
                }
            }
        } else {
            Log.e("hippo_sdk", "HippoAdSdk loadSplashAds sAds is null!");
        }
    }
    /**
     * 发起banner广告请求
     *
     * @param adUnitId 广告ID
     */
    public static void loadBannerAds(final String adUnitId) {
        // Passing 0 for both sizes means the banner height comes only from the config entry, or
        // stays 0 when that is unset.
        loadBannerAds(adUnitId, 0, 0);
    }

    /**
     * 发起bannerSize广告请求
     *
     * @param adUnitId 广告ID
     * @param width    广告展示宽度
     * @param height   广告展示高度
     */
    public static void loadBannerAds(final String adUnitId, final int width, final int height) {
        // The "to load" event is recorded before validation, as in the other load methods.
        Map<String, String> params = new HashMap<>();
        params.put("adType", "banner");
        params.put("hippoAdId", adUnitId);
        HippoReport.reportEventWithParams(context, "hp_sdk_ad_toload", params);
        if (ads != null && !TextUtils.isEmpty(adUnitId)) {
            for (int i = 0; i < ads.size(); i++) {
                AdsInfo adsInfo = ads.get(i);
                if (adUnitId.equals(adsInfo.getAdUnitId()) && adsInfo.isEnable()) {
                    List<AdsInfo.AdBean> adbeans = adsInfo.getAdUnits();
                    for (int j = 0; j < adbeans.size(); j++) {
                        final AdsInfo.AdBean adbean = adbeans.get(j);
                        if (adbean.isEnable()) {
                            // The load is posted to the UI thread of the stored context. When that
                            // context is not an Activity, the loop moves on and no banner is
                            // requested.
                            if (context instanceof Activity) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The handler is looked up when the runnable runs, not
                                        // when it is posted, so it uses the map as it stands on
                                        // the UI thread.
                                        if (adPlatformHandlers != null && adPlatformHandlers.get(adbean.getPlatformType()) != null) {
                                            // 高度优先采用JSON配置中的高度，其次采用传入的高度
                                            int tempHeight = height > 0 ? height : 0;//取native的高度
                                            // The config height wins over the caller's. For
                                            // example, config 90 with caller 50 gives 90, while
                                            // config 0 with caller 50 gives 50. A negative caller
                                            // height becomes 0, and the width is passed through
                                            // unchanged.
                                            int realHeight = adbean.getHeight() > 0 ? adbean.getHeight() : tempHeight;//取json配置的高度
                                            adPlatformHandlers.get(adbean.getPlatformType()).loadBannerSize(adUnitId, adbean.getPlatformAdUnitId(), width, realHeight, adsListener);
                                        }
                                    }
                                });
                                // Returns right after posting for the first enabled entry, so at
                                // most one platform is asked for the banner. The load itself
                                // happens later on the UI thread.
                                return;
                            }
                        }
                    }
                }
            }
        } else {
            Log.e("hippo_sdk", "HippoAdSdk loadBannerAds sAds is null!");
        }
    }

    /**
     * Load FullScreenVideo Ads.
     *
     * @param adUnitId 广告ID
     */
    public static void loadFullScreenVideoAds(String adUnitId) {
        // Like splash, this requests a full-screen video from every enabled entry that has a
        // handler. showFullScreenVideoAds later picks the first one that is ready.
        Map<String, String> params = new HashMap<>();
        params.put("adType", "fullScreenVideo");
        params.put("hippoAdId", adUnitId);
        HippoReport.reportEventWithParams(context, "hp_sdk_ad_toload", params);
        if (ads != null && !TextUtils.isEmpty(adUnitId)) {
            for (int i = 0; i < ads.size(); i++) {
                AdsInfo adsInfo = ads.get(i);
                if (adUnitId.equals(adsInfo.getAdUnitId()) && adsInfo.isEnable()) {
                    List<AdsInfo.AdBean> adbeans = adsInfo.getAdUnits();
                    for (int j = 0; j < adbeans.size(); j++) {
                        AdsInfo.AdBean adbean = adbeans.get(j);
                        if (adbean.isEnable()) {
                            if (adPlatformHandlers != null && adPlatformHandlers.get(adbean.getPlatformType()) != null) {
                                // The shared adsListener is read at call time, so a listener set
                                // later does not reach requests already made.
                                adPlatformHandlers.get(adbean.getPlatformType()).loadFullScreenVideo(adUnitId, adbean.getPlatformAdUnitId(), adsListener);
                            }
                        }
                    }
                }
            }
        } else {
            Log.e("hippo_sdk", "HippoAdSdk loadFullScreenVideoAds sAds is null!");
        }
    }

    /**
     * 加载插屏广告
     *
     * @param adUnitId 广告单元ID
     */
    public static void loadInterstitialAds(String adUnitId) {
        Map<String, String> params = new HashMap<>();
        params.put("adType", "interstitial");
        params.put("hippoAdId", adUnitId);
        HippoReport.reportEventWithParams(context, "hp_sdk_ad_toload", params);
        if (ads != null && !TextUtils.isEmpty(adUnitId)) {
            for (int i = 0; i < ads.size(); i++) {
                AdsInfo adsInfo = ads.get(i);
                if (adUnitId.equals(adsInfo.getAdUnitId()) && adsInfo.isEnable()) {
                    List<AdsInfo.AdBean> adbeans = adsInfo.getAdUnits();
                    for (int j = 0; j < adbeans.size(); j++) {
                        AdsInfo.AdBean adbean = adbeans.get(j);
                        if (adbean.isEnable()) {
                            if (adPlatformHandlers != null && adPlatformHandlers.get(adbean.getPlatformType()) != null) {
                                // 尺寸优先采用JSON配置中的尺寸，默认使用宽高300*300
                                int tempWidth = 300;
                                // A non-positive config width or height falls back to 300. For
                                // example, config width 0 and height 480 gives 300 × 480.
                                int tempHeight = 300;
                                int realWidth = adbean.getWidth() > 0 ? adbean.getWidth() : tempWidth;
                                int realHeight = adbean.getHeight() > 0 ? adbean.getHeight() : tempHeight;
                                // Every enabled entry with a handler gets the same computed size
                                // request; the loop does not stop at the first.
                                adPlatformHandlers.get(adbean.getPlatformType()).loadInterstitial(adUnitId, adbean.getPlatformAdUnitId(), realWidth, realHeight, adsListener);
                            }
                        }
                    }
                }
            }
        } else {
            Log.e("hippo_sdk", "HippoAdSdk loadInterstitialAds sAds is null!");
        }
    }

    /**
     * Load NativeExpress Ad.
     *
     * @param adUnitId  该原生模板广告位的唯一标识。
     * @param count     广告的个数
     * @param styleID   样式ID
     * @param style     广告样式
     */
    public static void loadNativeExpressAd(final String adUnitId, final int count, final int styleID, final NativeExpressStyle style) {
        // Follows the banner pattern: only the first enabled entry is posted to the UI thread, and
        // an Activity context is required. count, styleID and style pass through unchanged.
        Map<String, String> params = new HashMap<>();
        params.put("adType", "nativeExpress");
        params.put("hippoAdId", adUnitId);
        HippoReport.reportEventWithParams(context, "hp_sdk_ad_toload", params);
        if (ads != null && !TextUtils.isEmpty(adUnitId)) {
            for (int i = 0; i < ads.size(); i++) {
                AdsInfo adsInfo = ads.get(i);
                if (adUnitId.equals(adsInfo.getAdUnitId()) && adsInfo.isEnable()) {
                    List<AdsInfo.AdBean> adBeans = adsInfo.getAdUnits();
                    for (int j = 0; j < adBeans.size(); j++) {
                        final AdsInfo.AdBean adBean = adBeans.get(j);
                        if (adBean.isEnable()) {
                            if (context instanceof Activity) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (adPlatformHandlers != null && adPlatformHandlers.get(adBean.getPlatformType()) != null) {
                                            adPlatformHandlers.get(adBean.getPlatformType()).loadNativeExpress(adUnitId, adBean.getPlatformAdUnitId(), count, styleID, style, adsListener);
                                        }
                                    }
                                });
                                // Stops after posting one request, so later entries of the unit
                                // are never tried here.
                                return;
                            }
                        }
                    }
                }
            }
        } else {
            Log.e("hippo_sdk", "HippoAdSdk loadNativeExpressAds sAds is null!");
        }
    }

    /**
     * 加載視頻廣告
     *
     * @param adUnitId 廣告單元ID
     */
    public static void loadRewardVideoAds(String adUnitId) {
        // Requests a reward video from every enabled entry that has a handler, so several
        // platforms may cache one. showRewardVideoAds then shows the first that is ready.
        Map<String, String> params = new HashMap<>();
        params.put("adType", "rewardVideo");
        params.put("hippoAdId", adUnitId);
        HippoReport.reportEventWithParams(context, "hp_sdk_ad_toload", params);
        if (ads != null && !TextUtils.isEmpty(adUnitId)) {
            for (int i = 0; i < ads.size(); i++) {
                AdsInfo adsInfo = ads.get(i);
                if (adUnitId.equals(adsInfo.getAdUnitId()) && adsInfo.isEnable()) {
                    List<AdsInfo.AdBean> adbeans = adsInfo.getAdUnits();
                    for (int j = 0; j < adbeans.size(); j++) {
                        AdsInfo.AdBean adbean = adbeans.get(j);
                        if (adbean.isEnable()) {
                            if (adPlatformHandlers != null && adPlatformHandlers.get(adbean.getPlatformType()) != null) {
                                adPlatformHandlers.get(adbean.getPlatformType()).loadRewardVideo(adUnitId, adbean.getPlatformAdUnitId(), adsListener);
                            }
                        }
                    }
                }
            }
        } else {
            Log.e("hippo_sdk", "HippoAdSdk loadRewardVideoAds sAds is null!");
        }
    }

    /**
     * 當app切入後台時調用。
     *
     * @param context Context.
     */
    public static void onAppPause(Context context) {
        // Forwards the pause to HippoReport with the caller's Context, not the stored one.
        HippoReport.pauseReporters(context);
        Logger.d("HippoAdSdk onAppPause");
    }

    /**
     * 當app切入前台運行時調用。
     *
     * @param context 上下文実例
     */
    public static void onAppResume(Context context) {
        // The matching resume, also using the caller's Context.
        HippoReport.resumeReporters(context);
        Logger.d("HippoAdSdk onAppResume");
    }

    public static void openDebugLog() {
        // Must come before init for initAnalyticsPlatforms to switch on the remote analytics debug
        // log.
        Logger.isDebug = true;
    }

    public static void sendCustomEvent(String eventId) {
        Logger.d("Send Umeng Event:" + eventId);
        // The event has no parameters and is sent through the static context stored by init.
        HippoReport.reportEvent(context, eventId);
    }

    public static void sendCustomEvent(String eventId, String jsonMap) {
        Logger.d("Send Umeng Event:" + eventId + ", jsonMap:" + jsonMap);
        // jsonMap is turned into a String-to-String map by JsonUtil before being reported under
        // eventId.
        Map<String, String> params = JsonUtil.getMapFromJson(jsonMap);
        HippoReport.reportEventWithParams(context, eventId, params);
    }

    /**
     * 设置游戏全局监听器
     *
     * @param listener
     */
    public static void setAdsListener(IAdsListener listener) {
        // Read on each load and show call and passed down to the platform, so it must be set
        // before the calls whose callbacks it should receive.
        adsListener = listener;
    }

    public static void setHippoSDKInitListener(IHippoSDKInitListener listener) {
        // Replaces any listener given to init. The next success or failure from parseJsonConfig or
        // the remote request goes to this one.
        initListener = listener;
    }

    public static void setJsonConfigFromLocal() {
        // Only read inside init, so it must be called before init to select the local config.
        Variable.jsonConfigFromLocal = true;
    }

    /**
     * 设置信息流广告的显示位置
     *
     * @param adUnitId Position
     * @param x        X axis
     * @param y        Y axis
     */
    public static void setNativeExpressPosition(final String adUnitId, final int x, final int y) {
        // Uses the same first-enabled-entry rule and Activity requirement as loadNativeExpressAd.
        // With the same config, the position should therefore reach the platform the ad was loaded
        // on.
        if (ads != null && !TextUtils.isEmpty(adUnitId)) {
            for (int i = 0; i < ads.size(); i++) {
                AdsInfo adsInfo = ads.get(i);
                if (adUnitId.equals(adsInfo.getAdUnitId()) && adsInfo.isEnable()) {
                    List<AdsInfo.AdBean> adBeans = adsInfo.getAdUnits();
                    for (int j = 0; j < adBeans.size(); j++) {
                        final AdsInfo.AdBean adBean = adBeans.get(j);
                        if (adBean.isEnable()) {
                            if (context instanceof Activity) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (adPlatformHandlers != null && adPlatformHandlers.get(adBean.getPlatformType()) != null) {
                                            adPlatformHandlers.get(adBean.getPlatformType()).setNativeExpressPosition(adUnitId, adBean.getPlatformAdUnitId(), x, y, adsListener);
                                        }
                                    }
                                });
                                // Stops after posting one position update.
                                return;
                            }
                        }
                    }
                }
            }
        } else {
            Log.e("hippo_sdk", "HippoAdSdk setNativeExpressPosition sAds is null!");
        }
    }

    /**
     * 开启视频服务端验证
     */
    public static void setShouldVerifyRewarded() {
        // Only stores the flag in Variable; nothing in this class reads it.
        Variable.shouldVerifyRewarded = true;
    }

    public static void setUserId(String userId) {
        // Stored in Variable for other code to read; this class never reads it back.
        Variable.userId = userId;
    }

    /**
     * 分享
     *
     * @param activity   Activity
     * @param sharePlatform 分享平台
     * @param shareType     分享类型
     * @param shareInfo     分享信息
     * @param shareHandler  分享结果监听器
     */
    public static void share(Activity activity, SharePlatform sharePlatform, ShareType shareType, ShareContentInfo shareInfo, HPShareHandler shareHandler) {
        // Only DOUYIN is handled. For any other platform the call returns without sharing and
        // without calling the handler's listener.
        try {
            if (SharePlatform.DOUYIN.equals(sharePlatform)) {
               // Created on first use and kept in a static field, so later DOUYIN shares reuse the
               // same provider.
               if (douyinShareHandler == null) {
                   douyinShareHandler = new DouYinShareProvider();
                }
                douyinShareHandler.share(activity, shareType, shareInfo, shareHandler);
            }
        }
        catch (Exception e) {
            // Any exception from the provider is logged and turned into hippoShareFailed, but only
            // when both the handler and its listener are non-null.
            Log.e("hippo_sdk", "share error :" + e.getMessage());
            if (shareHandler != null && shareHandler.getListener() != null) {
                shareHandler.getListener().hippoShareFailed();
            }
        }
    }

    /**
     * 展示banner广告
     */
    public static void showBannerAds(Activity activity, String adUnitId, BannerPosition position) {
        // Shows the banner on the first enabled entry that has a handler. The unit's own enable
        // flag and the platform's readiness are not checked here. The "to show" event is sent
        // before validation.
        Map<String, String> params = new HashMap<>();
        params.put("adType", "banner");
        params.put("hippoAdId", adUnitId);
        HippoReport.reportEventWithParams(context, "hp_sdk_ad_toshow", params);
        if (ads != null && !TextUtils.isEmpty(adUnitId)) {
            for (int i = 0; i < ads.size(); i++) {
                AdsInfo adsInfo = ads.get(i);
                if (adUnitId.equals(adsInfo.getAdUnitId())) {
                    List<AdsInfo.AdBean> adBeans = adsInfo.getAdUnits();
                    //遍历广告单元集合
                    for (int j = 0; j < adBeans.size(); j++) {
                        AdsInfo.AdBean adBean = adBeans.get(j);
                        //判断合作商广告位id开关是否打开
                        if (adBean.isEnable()) {
                            if (adPlatformHandlers != null && adPlatformHandlers.get(adBean.getPlatformType()) != null) {
                                // Recorded before the show call so hideBanner targets this
                                // platform, even if the show then fails.
                                bannerPlatformType = adBean.getPlatformType();
                                adPlatformHandlers.get(adBean.getPlatformType()).showBanner(activity, adUnitId, adBean.getPlatformAdUnitId(), position, adsListener);
                                return;
                            }
                        }
                    }
                }
            }
        } else {
            Log.e("hippo_sdk", "HippoAdSdk showBannerAds sAds is null!");
        }
    }

    /**
     * 展示全屏视频广告
     */
    public static void showFullScreenVideoAds(String adUnitId, Activity activity) {
        // Picks the first entry whose handler reports its platform unit ready; enable flags are
        // not consulted. If none is ready, nothing is shown and no callback is made from here.
        Map<String, String> params = new HashMap<>();
        params.put("adType", "fullScreenVideo");
        params.put("hippoAdId", adUnitId);
        HippoReport.reportEventWithParams(context, "hp_sdk_ad_toshow", params);
        if (ads != null && !TextUtils.isEmpty(adUnitId)) {
            for (int i = 0; i < ads.size(); i++) {
                AdsInfo adsInfo = ads.get(i);
                if (adUnitId.equals(adsInfo.getAdUnitId())) {
                    List<AdsInfo.AdBean> adBeans = adsInfo.getAdUnits();
                    //遍历广告单元集合
                    for (int j = 0; j < adBeans.size(); j++) {
                        AdsInfo.AdBean adBean = adBeans.get(j);
                        if (adPlatformHandlers != null && adPlatformHandlers.get(adBean.getPlatformType()) != null) {
                            if (adPlatformHandlers.get(adBean.getPlatformType()).isReady(adBean.getPlatformAdUnitId())) {
                                adPlatformHandlers.get(adBean.getPlatformType()).showFullScreenVideo(activity, adUnitId, adBean.getPlatformAdUnitId(), adsListener);
                                return;
                            }
                        }
                    }
                }
            }
        } else {
            Log.e("hippo_sdk", "HippoAdSdk showFullScreenVideoAds sAds is null!");
        }
    }

    /**
     * 显示插屏广告
     *
     * @param adUnitId 广告单元ID
     */
    public static void showInterstitialAds(String adUnitId, Activity activity) {
        // Uses the first entry that has a handler, without checking enable flags or readiness.
        // Whether anything appears depends on that platform having loaded an ad.
        Map<String, String> params = new HashMap<>();
        params.put("adType", "interstitial");
        params.put("hippoAdId", adUnitId);
        HippoReport.reportEventWithParams(context, "hp_sdk_ad_toshow", params);
        if (ads != null && !TextUtils.isEmpty(adUnitId)) {
            for (int i = 0; i < ads.size(); i++) {
                AdsInfo adsInfo = ads.get(i);
                if (adUnitId.equals(adsInfo.getAdUnitId())) {
                    List<AdsInfo.AdBean> adBeans = adsInfo.getAdUnits();
                    //遍历广告单元集合
                    for (int j = 0; j < adBeans.size(); j++) {
                        AdsInfo.AdBean adBean = adBeans.get(j);
                        if (adPlatformHandlers != null && adPlatformHandlers.get(adBean.getPlatformType()) != null) {
                            adPlatformHandlers.get(adBean.getPlatformType()).showInterstitial(activity, adUnitId, adBean.getPlatformAdUnitId(), adsListener);
                            return;
                        }
                    }
                }
            }
        } else {
            Log.e("hippo_sdk", "HippoAdSdk showInterstitialAds sAds is null!");
        }
    }

    /**
     * 展示多元模板广告
     *
     * @param adUnitId 该广告位的唯一标识。
     */
    public static void showNativeExpressAd(String adUnitId, Activity activity) {
        // Shows on the first enabled entry that has a handler and records its type for
        // hideNativeExpressAd, as showBannerAds does for banners.
        Map<String, String> params = new HashMap<>();
        params.put("adType", "nativeExpress");
        params.put("hippoAdId", adUnitId);
        HippoReport.reportEventWithParams(context, "hp_sdk_ad_toshow", params);
        if (ads != null && !TextUtils.isEmpty(adUnitId)) {
            for (int i = 0; i < ads.size(); i++) {
                AdsInfo adsInfo = ads.get(i);
                if (adUnitId.equals(adsInfo.getAdUnitId())) {
                    List<AdsInfo.AdBean> adBeans = adsInfo.getAdUnits();
                    //遍历广告单元集合
                    for (int j = 0; j < adBeans.size(); j++) {
                        AdsInfo.AdBean adBean = adBeans.get(j);
                        //判断合作商广告位id开关是否打开
                        if (adBean.isEnable()) {
                            if (adPlatformHandlers != null && adPlatformHandlers.get(adBean.getPlatformType()) != null) {
                                nativeExpressPlatformType = adBean.getPlatformType();
                                adPlatformHandlers.get(adBean.getPlatformType()).showNativeExpress(activity, adUnitId, adBean.getPlatformAdUnitId(), adsListener);
                                return;
                            }
                        }
                    }
                }
            }
        } else {
            Log.e("hippo_sdk", "HippoAdSdk showNativeExpressAds sAds is null!");
        }
    }

    /**
     * 显示奖励视频广告
     *
     * @param adUnitId 广告单元ID
     */
    public static void showRewardVideoAds(String adUnitId, Activity activity) {
        // Picks the first entry whose platform unit is ready, just as showFullScreenVideoAds does;
        // enable flags are not consulted.
        Map<String, String> params = new HashMap<>();
        params.put("adType", "rewardVideo");
        params.put("hippoAdId", adUnitId);
        HippoReport.reportEventWithParams(context, "hp_sdk_ad_toshow", params);
        if (ads != null && !TextUtils.isEmpty(adUnitId)) {
            for (int i = 0; i < ads.size(); i++) {
                AdsInfo adsInfo = ads.get(i);
                if (adUnitId.equals(adsInfo.getAdUnitId())) {
                    List<AdsInfo.AdBean> adBeans = adsInfo.getAdUnits();
                    //遍历广告单元集合
                    for (int j = 0; j < adBeans.size(); j++) {
                        AdsInfo.AdBean adBean = adBeans.get(j);
                        if (adPlatformHandlers != null && adPlatformHandlers.get(adBean.getPlatformType()) != null) {
                            if (adPlatformHandlers.get(adBean.getPlatformType()).isReady(adBean.getPlatformAdUnitId())) {
                                Logger.d("HippoAdSdk showRewardVideoAds");
                                adPlatformHandlers.get(adBean.getPlatformType()).showRewardVideo(activity, adUnitId, adBean.getPlatformAdUnitId(), adsListener);
                                return;
                            }
                        }
                    }
                }
            }
        } else {
            Log.e("hippo_sdk", "HippoAdSdk showRewardVideoAds sAds is null!");
        }
    }

    /**
     * Start Recorder
     */
    public static void startRecorder() {
        // Delegates straight to the recorder library's static start call.
        Logger.d("HippoAdSdk startRecorder");
        //Start recording gameplay
        Galvera.startRecording();
    }

    /**
     * Stop Recorder
     */
    public static void stopRecorder() {
        // Stops recording through the recorder library.
        Logger.d("HippoAdSdk stopRecorder");
        //Stop recording gameplay
        Galvera.stopRecording();
        Galvera.getFilePath();
    }
}
