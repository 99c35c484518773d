/*
 * Fetches the ad configuration JSON from the remote endpoint, falling back to the locally stored
 * file when the request fails, and turns that JSON into an AndroidAdsConfig. requestConfig only
 * delivers the raw string to the listener; callers then pass it to parseConfig. parseConfig runs
 * four independent parsers over the same string; each re-parses the document down to
 * systems.android, and each catches its own exceptions, so one malformed section yields an empty
 * or partial list without affecting the others. configVersion is static state that these parsers
 * overwrite as a side effect.
 */
package com.sydedex.ads.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import com.sydedex.ads.api.ConstantConfig;
import com.sydedex.ads.bean.AdPlatformInfo;
import com.sydedex.ads.bean.AdsInfo;
import com.sydedex.ads.bean.AnalyticPlatformInfo;
import com.sydedex.ads.bean.AndroidAdsConfig;
import com.sydedex.ads.bean.GameInfo;
import com.sydedex.ads.callback.AdCallback;
import com.sydedex.ads.callback.HttpRequest;
import com.sydedex.ads.listener.IRequestJsonConfigListener;
import com.sydedex.ads.utils.AppUtil;
import com.sydedex.ads.utils.JsonUtil;
import com.sydedex.ads.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsConfigLoader {

    /**
     * Replaced with the top-level "version" value each time parseSystemJson successfully parses a
     * document; if the JSON cannot be parsed at all, the previous value, initially "1.0", stays.
     */
    public static String configVersion = "1.0";

    /**
     * 请求Json配置，失败返回本地缓存 RequestJsonConfigListener
     */
    public static void requestConfig(Context context, IRequestJsonConfigListener listener) {
        PackageInfo pkginfo = AppUtil.getAppPkgInfo(context);
        // ConcurrentHashMap rejects null keys and values, so a null package name or versionName
        // makes put throw before any request is sent.
        Map<String, Object> map = new ConcurrentHashMap<String, Object>();
        map.put("type", "ad");

        map.put("pkg_name", pkginfo.packageName);
        // versionCode is an int and is autoboxed to Integer here; the SDK version code goes in the
        // same way below.
        map.put("ver_code", pkginfo.versionCode);
        map.put("ver_name", pkginfo.versionName);

        map.put("sdk_ver_code", ConstantConfig.HIPPO_SDK_VERSION_CODE);
        map.put("sdk_ver_name", ConstantConfig.HIPPO_SDK_VERSION_NAME);
        map.put("os", "android");

        // The callback calls the listener exactly once per request: onSuccess with either the
        // network body or the cached file, or onFailure with the network error code.
        HttpRequest.request(ConstantConfig.REQUEST_JSONCONFIG_URL, map, new AdCallback() {

            @Override
            public void onError(int code, String errorMessage) {
                Logger.e("AdsModel getJsonConfigFromNetwork failure, will getJsonConfigFromLocal ! errorCode:" + code
                        + ", errorMessage:" + errorMessage);
                // 当初始化JsonConfig接口请求失败后，尝试使用本地缓存的configfig信息
                String json = readLocalConfig(context);
                // TextUtils.isEmpty treats both null and "" as missing, so an absent or empty
                // cache file reports the original network error code and message.
                if (!TextUtils.isEmpty(json)) {
                    listener.onSuccess(json);
                } else {
                    listener.onFailure(code, errorMessage);
                }
            }

            @Override
            public void onSuccess(String result) {
                Log.v("hippo_sdk", "hippo_json_config get form network !");
                // The network body is handed on unchanged; nothing in this method writes it to
                // JSON_FILENAME, so the local fallback only has content if it is saved elsewhere.
                listener.onSuccess(result);
            }
        });
    }

    /**
     * 通过JsonPath获取本地Json数据
     */
    public static String readLocalConfig(Context context) {
        Log.v("hippo_sdk", "hippo_json_config get form local !");
        return JsonUtil.getJsonFromFile(ConstantConfig.JSON_FILENAME, context);
    }

    /**
     * 解析HippoAdSdkInfo
     */
    public static AndroidAdsConfig parseConfig(String json) {
        // 配置中含有各平台的secret，不输出原文
        Logger.i("hippo-sdk config received, length:" + (json == null ? 0 : json.length()));

        // Callers must handle a null return here, unlike the parse methods below, which return
        // lists instead of null.
        if (TextUtils.isEmpty(json)) {
            Log.e("hippo_sdk", "HippoAdSdk init failed: no get json config!");
            return null;
        }
        // Each call re-parses the whole string and rewrites configVersion. Invalid JSON therefore
        // yields four empty lists inside a non-null AndroidAdsConfig rather than null.
        List<AdPlatformInfo> adPlatformInfos = parsePlatforms(json);
        List<AdsInfo> adsInfos = parseAds(json);
        List<AnalyticPlatformInfo> analyticPlatformInfos = parseAnalytics(json);
        List<GameInfo> gameInfos = parseGames(json);

        AndroidAdsConfig info = new AndroidAdsConfig();
        info.setAds(adsInfos);
        info.setAnalytics(analyticPlatformInfos);
        info.setPlatform(adPlatformInfos);//设置平台的key
        info.setGames(gameInfos);
        return info;
    }

    /**
     * 解析json中的games配置
     */
    private static List<GameInfo> parseGames(String json) {
        List<GameInfo> list = new ArrayList<>();
        try {
            JSONObject settings = parseSystemJson(json);
            JSONArray gameInfos = settings.optJSONArray(ConstantConfig.JSON_GAMES);
            if (gameInfos == null || gameInfos.length() < 1) {
                Logger.w("json config games is empty");
                return list;
            }
            for (int i = 0; i < gameInfos.length(); i++) {
                GameInfo gameInfoBean = new GameInfo();

                // optJSONObject returns null for a non-object element, and the next optString then
                // throws NullPointerException, which the catch below absorbs; for [obj, 5, obj]
                // the method returns one game, not two.
                JSONObject game = gameInfos.optJSONObject(i);
                String platformType = game.optString(ConstantConfig.JSON_PLATFOMTYPE);
                String appId = game.optString(ConstantConfig.JSON_APPID);
                String shareAppId = game.optString(ConstantConfig.JSON_SHAREAPPID);
                String adAppId = game.optString(ConstantConfig.JSON_ADAPPID);
                // optBoolean yields false when "enable" is absent, so a missing flag means
                // disabled.
                boolean enable = game.optBoolean(ConstantConfig.JSON_ENABLE);


                gameInfoBean.setPlatformtype(platformType);
                gameInfoBean.setAppId(appId);
                gameInfoBean.setShareAppId(shareAppId);
                gameInfoBean.setAdAppId(adAppId);
                gameInfoBean.setEnable(enable);

                list.add(gameInfoBean);
            }

        } catch (Exception e) {
            Log.e("hippo_sdk", "getGameInfo error:" + e.getMessage());
        }
        // Reached after a caught exception as well, so the returned list holds the entries parsed
        // before the failure.
        return list;
    }

    /**
     * 解析json中的analyticInfo
     */
    private static List<AnalyticPlatformInfo> parseAnalytics(String json) {
        List<AnalyticPlatformInfo> list = new ArrayList<>();
        try {
            JSONObject settings = parseSystemJson(json);
            JSONArray analytics = settings.optJSONArray(ConstantConfig.JSON_ANALYTICS);
            if (analytics == null || analytics.length() < 1) {
                Logger.w("json config analytics is empty");
                return list;
            }
            for (int i = 0; i < analytics.length(); i++) {
                AnalyticPlatformInfo analyticInfo = new AnalyticPlatformInfo();

                // Same failure rule as games: a non-object element stops the loop and keeps only
                // earlier entries.
                JSONObject analytic = analytics.optJSONObject(i);
                String platformType = analytic.optString(ConstantConfig.JSON_PLATFOMTYPE);
                String appId = analytic.optString(ConstantConfig.JSON_APPID);
                String appName = analytic.optString(ConstantConfig.JSON_APPNAME);
                String appSecret = analytic.optString(ConstantConfig.JSON_APPSECRET);
                String channel = analytic.optString(ConstantConfig.JSON_CHANNEL);
                boolean enable = analytic.optBoolean(ConstantConfig.JSON_ENABLE);
                String scheduleType = analytic.optString(ConstantConfig.JSON_SCHEDULETYPE);
                String scheduleValue = analytic.optString(ConstantConfig.JSON_SCHEDLUEVALUE);

                analyticInfo.setAppId(appId);
                analyticInfo.setAppName(appName);
                analyticInfo.setAppSecret(appSecret);
                analyticInfo.setPlatformType(platformType);
                analyticInfo.setScheduleType(scheduleType);
                analyticInfo.setScheduleValue(scheduleValue);
                analyticInfo.setChannel(channel);
                analyticInfo.setEnable(enable);

                list.add(analyticInfo);
            }
        } catch (Exception e) {
            Log.e("hippo_sdk", "HippoAdSdk init parse Analytic json failed:" + e.getMessage());
            e.printStackTrace();
        }
        return list;
    }


    /**
     * 解析Ads单元，获取所有的广告位id，并解析出对应的第三方的广告id
     *
     * @param json json串
     */
    private static List<AdsInfo> parseAds(String json) {
        List<AdsInfo> list = new ArrayList<>();
        try {
            JSONObject settings = parseSystemJson(json);
            JSONArray ads = settings.optJSONArray(ConstantConfig.JSON_ADS);
            if (ads == null || ads.length() < 1) {
                Logger.w("json config ads is empty");
                return list;
            }
            for (int i = 0; i < ads.length(); i++) {
                AdsInfo adsInfo = new AdsInfo();

                JSONObject ad = ads.optJSONObject(i);
                String adUnitId = ad.optString(ConstantConfig.JSON_ADUNITID);
                String adType = ad.optString(ConstantConfig.JSON_ADTYPE);
                // A missing "adUnits" array leaves adUnits null; the loop condition below checks
                // for that and produces an empty bean list instead of failing.
                JSONArray adUnits = ad.optJSONArray(ConstantConfig.JSON_ADUNITS);
                boolean enable = ad.optBoolean(ConstantConfig.JSON_ENABLE);
                List<AdsInfo.AdBean> beans = new ArrayList<>();

                for (int j = 0; adUnits != null && j < adUnits.length(); j++) {
                    AdsInfo.AdBean adBean = new AdsInfo.AdBean();

                    // A non-object unit throws inside the inner loop; the current ad is dropped
                    // because list.add has not run yet, and all later ads are skipped too.
                    JSONObject adunitJs = adUnits.optJSONObject(j);
                    String platformType = adunitJs.optString(ConstantConfig.JSON_PLATFOMTYPE);
                    String adUnit = adunitJs.optString(ConstantConfig.JSON_PLATFORMADUNITID);
                    boolean isenable = adunitJs.optBoolean(ConstantConfig.JSON_ENABLE);
                    // optInt yields 0 for a missing or non-numeric value, so width, height and
                    // timeout default to 0.
                    int width = adunitJs.optInt(ConstantConfig.JSON_WIDTH);
                    int height = adunitJs.optInt(ConstantConfig.JSON_HEIGHT);
                    int timeout = adunitJs.optInt(ConstantConfig.JSON_TIMEOUT);

                    adBean.setWidth(width);
                    adBean.setHeight(height);
                    adBean.setTimeout(timeout);
                    adBean.setEnable(isenable);
                    adBean.setPlatformAdUnitId(adUnit);
                    adBean.setPlatformType(platformType);

                    beans.add(adBean);
                }

                adsInfo.setAdUnits(beans);
                adsInfo.setAdType(adType);
                adsInfo.setAdUnitId(adUnitId);
                adsInfo.setEnable(enable);
                list.add(adsInfo);
            }
        } catch (Exception e) {
            Log.e("hippo_sdk", "HippoAdSdk init parse Ads json failed:" + e.getMessage());
            e.printStackTrace();
        }

        return list;
    }

    private static List<AdPlatformInfo> parsePlatforms(String json) {
        List<AdPlatformInfo> list = new ArrayList<>();
        try {
            JSONObject settings = parseSystemJson(json);
            JSONArray platforms = settings.optJSONArray(ConstantConfig.JSON_PLATFORM);
            if (platforms == null || platforms.length() < 1) {
                Logger.w("json config platform is empty");
                return list;
            }
            for (int i = 0; i < platforms.length(); i++) {
                AdPlatformInfo adPlatformInfo = new AdPlatformInfo();
                JSONObject platform = platforms.optJSONObject(i);
                // A null or non-object element is still added below as an AdPlatformInfo with no
                // fields set, so the list length always matches the array length: [obj, null]
                // gives two entries.
                if (platform != null) {
                    String platformType = platform.optString(ConstantConfig.JSON_PLATFOMTYPE);
                    String appId = platform.optString(ConstantConfig.JSON_APPID);
                    String secret = platform.optString(ConstantConfig.JSON_SECRET);
                    String appName = platform.optString(ConstantConfig.JSON_APPNAME);
                    String channel = platform.optString(ConstantConfig.JSON_CHANNEL);
                    boolean enable = platform.optBoolean(ConstantConfig.JSON_ENABLE);

                    adPlatformInfo.setPlatformType(platformType);
                    adPlatformInfo.setAppId(appId);
                    adPlatformInfo.setSecret(secret);
                    adPlatformInfo.setAppName(appName);
                    // The setter is spelled setChannle in AdPlatformInfo and is called by that
                    // name.
                    adPlatformInfo.setChannle(channel);
                    adPlatformInfo.setEnable(enable);
                }
                list.add(adPlatformInfo);
            }

        } catch (Exception e) {
            Log.e("hippo_sdk", "HippoAdSdk init parse Ads platform json failed:" + e.getMessage());
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Throws JSONException for text that is not a JSON object. configVersion is written only after
     * that parse succeeds. A missing "systems" object makes the last line throw
     * NullPointerException, and a missing "android" object makes it return null; in both cases the
     * caller's catch turns this into an empty list.
     */
    private static JSONObject parseSystemJson(String json) throws JSONException {
        JSONObject result = new JSONObject(json);
        JSONObject settings = result.optJSONObject(ConstantConfig.JSON_SYSTEMS);
        configVersion = result.optString(ConstantConfig.JSON_VERSION);
        return settings.optJSONObject(ConstantConfig.JSON_ANDROID);
    }
}
