/*
 * Holds the SDK-wide constants: the SDK version sent with each configuration request, the remote
 * config URL and local cache file name, the JSON keys that AdsConfigLoader reads, platform and
 * ad-type names, error codes, analytics event ids, and retry and status values. Every field is a
 * static final primitive or String with a constant initializer, so Java inlines these values into
 * callers when they are compiled, and a changed value only takes effect once those callers are
 * rebuilt.
 */
package com.sydedex.ads.api;

public class ConstantConfig {

    /**
     * Sent as "sdk_ver_code" in AdsConfigLoader.requestConfig, next to HIPPO_SDK_VERSION_NAME as
     * "sdk_ver_name", so the server sees both; keep the two in step when releasing.
     */
    public static final int HIPPO_SDK_VERSION_CODE = 47;
    public static final String HIPPO_SDK_VERSION_NAME = "1.4.7";

    /**
     * File name that AdsConfigLoader.readLocalConfig hands to JsonUtil.getJsonFromFile when the
     * network request fails and the cached configuration has to be read instead.
     */
    public static final String JSON_FILENAME = "hippo-ads-config.json";
    /**
     * Endpoint that AdsConfigLoader.requestConfig calls with the app and SDK identification map; a
     * change here redirects every configuration fetch.
     */
    public static final String REQUEST_JSONCONFIG_URL = "https://config.vendor.example/api/v2/getConfig";

    //排期类型
    public static final String JSON_SCHEDULETYPE = "scheduleType";
    /**
     * The constant name is spelled JSON_SCHEDLUEVALUE, but the key it holds is "scheduleValue";
     * AdsConfigLoader reads it from each analytics entry.
     */
    public static final String JSON_SCHEDLUEVALUE = "scheduleValue";
    //json 的key
    public static final String JSON_PLATFOMTYPE = "platformType";
    /**
     * Keys read from each entry of an ad's "adUnits" array: platformType, platformAdUnitId,
     * enable, width, height and timeout, the last three read as ints.
     */
    public static final String JSON_ADAPPID = "adAppId";
    public static final String JSON_ADUNITS = "adUnits";
    public static final String JSON_PLATFORMADUNITID = "platformAdUnitId";
    public static final String JSON_TIMEOUT = "timeout";


    /**
     * appSecret, appId, appName and channel are read from analytics entries; appId also from games
     * and platform entries.
     */
    public static final String JSON_APPSECRET = "appSecret";
    public static final String JSON_APPID = "appId";
    public static final String JSON_ENABLE = "enable";
    public static final String JSON_ADUNITID = "adUnitId";
    public static final String JSON_ADTYPE = "adType";
    public static final String JSON_APPNAME = "appName";
    public static final String JSON_CHANNEL = "channel";
    public static final String JSON_WIDTH = "width";
    public static final String JSON_HEIGHT = "height";

    /**
     * Key layout expected by AdsConfigLoader: "version" at the top level, then "systems" ->
     * "android", which holds the arrays "platform", "games", "analytics" and "ads"; "secret" is
     * read per platform entry.
     */
    public static final String JSON_SECRET = "secret";
    public static final String JSON_SYSTEMS = "systems";
    public static final String JSON_VERSION = "version";
    public static final String JSON_ANDROID = "android";
    public static final String JSON_PLATFORM = "platform";
    public static final String JSON_GAMES = "games";
    public static final String JSON_ANALYTICS = "analytics";
    public static final String JSON_ADS = "ads";
    /**
     * Read only from entries of the "games" array.
     */
    public static final String JSON_SHAREAPPID = "shareAppId";

    //ads的平台名称
    public static final String ADS_PLATFORM_BYTEDANCE = "bytedance";
    public static final String ADS_PLATFORM_XIAOMI = "xiaomi";
    public static final String ADS_PLATFORM_GDT = "gdt";
    public static final String ADS_PLATFORM_KUAISHOU = "kuaishou";
    //ads的广告类型名称
    public static final String ADS_TYPE_SPLASH = "splash";
    public static final String ADS_TYPE_REWARDVIDEO = "rewardVideo";
    public static final String ADS_TYPE_BANNER = "banner";
    public static final String ADS_TYPE_INTERSTITIAL = "interstitial";
    public static final String ADS_TYPE_FULLSCREENVIDEO = "fullScreenVideo";
    public static final String ADS_TYPE_NATIVEEXPRESS = "nativeExpress";

    //错误码
    public static final int INIT_PLATFORMINFO_JSONCONFIG_NULL_ERRORCODE = 501;
    public static final int INIT_PLATFORMINFO_CONTEXT_ERRORCODE = 502;
    public static final int REQUSTE_JSONCONFIG_ERRORCODE = 503;
    public static final int INIT_FAILED_ERRORCODE = 504;

    //数据统计平台配置类型
    public static final String ANALYTICS_PLATFORM_UMENG = "umeng";
    public static final String ANALYTICS_PLATFORM_HIPPOANALYTICS = "hippoanalytics";
    public static final String ANALYTICS_PLATFORM_KUAISHOU = "kuaishou";
    public static final String ANALYTICS_PLATFORM_TTTRACHER = "tttracker";
    public static final String ANALYTICS_PLATFORM_RECLOUD = "recloud";

    //游戏平台配置类型
    public static final String GAMES_PLATFORM_SSGAME = "ssgame";

    //SDK埋点事件
    public static final String EVENT_HP_SDK_INIT = "hp_sdk_int";
    public static final String EVENT_HP_SDK_CONFIG_REQUEST_START = "hp_sdk_config_request_start";//请求配置
    public static final String EVENT_HP_SDK_CONFIG_REQUEST_RESULT = "hp_sdk_config_request_result";//请求配置结果
    public static final String EVENT_HP_SDK_AD_PLATFORM_INIT = "hp_sdk_ad_platform_init";//广告平台初始化
    public static final String EVENT_HP_SDK_AD_PLATFORM_LOAD = "hp_sdk_ad_platform_load";//广告平台加载
    public static final String EVENT_HP_SDK_AD_LOAD = "hp_sdk_ad_load";//广告策略(多个平台)加载结果
    public static final String EVENT_HP_SDK_AD_SHOW = "hp_sdk_ad_show";//广告显示
    public static final String EVENT_HP_SDK_AD_CLICKED = "hp_sdk_ad_clicked";//广告点击
    public static final String EVENT_HP_SDK_AD_CLOSED = "hp_sdk_ad_closed";//广告关闭
    public static final String EVENT_HP_SDK_AD_CHECK = "hp_sdk_ad_check";//广告是否可用
    public static final String EVENT_HP_SDK_AD_REPORT = "hp_sdk_ad_report";//广告数据上报
    public static final String EVENT_HP_SDK_AD_TOSHOW = "hp_sdk_ad_toshow";//开始调用广告接口
    public static final String EVENT_HP_SDK_AD_TOLOAD = "hp_sdk_ad_toload";//开始确认广告是否可用
    public static final String EVENT_HP_SDK_AD_RETRY_TOLOAD = "hp_sdk_ad_retry_toload";//开始重新尝试确认广告是否可用


    public static final int RETRY_LOAD_AD_INTERVAL = 5000; // 当广告请求失败后，每5秒请求一次广告
    public static final String ADS_STATUS_FAILED = "failed";
    public static final String ADS_STATUS_SUCCESS = "success";
}
