/*
 * Loads and shows rewarded video ads through the GDT SDK. It keeps one RewardVideoAD and one
 * readiness flag per placement id in two static maps shared by every instance. init must run first
 * with an Activity context, because loadRewardVideo builds each ad with that context and starts
 * loading on its UI thread. The ad listener marks a placement ready once its video is cached,
 * reports each stage, forwards it to the IAdsListener, and reloads after a close or a failed load.
 * The other formats' methods are empty, only log, or pass straight to BaseAds.
 */
package com.sydedex.ads.provider;

import android.app.Activity;
import android.content.Context;

import com.sydedex.ads.api.HippoReport;
import com.sydedex.ads.base.BaseAds;
import com.sydedex.ads.bean.BannerPosition;
import com.sydedex.ads.listener.IAdsListener;
import com.sydedex.ads.style.NativeExpressStyle;
import com.sydedex.ads.utils.Logger;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @Description: 广点通SDK视频广告提供器
 */
public class GdtAdsProvider extends BaseAds {
    /**
     * Maps a placement id to the ad built by the latest loadRewardVideo call for it. The map is
     * created on the first load, so it is null before any load.
     */
    private static Map<String, RewardVideoAD> rewardVideoAds;
    /**
     * Maps a placement id to whether its video is cached and not yet shown. loadRewardVideo writes
     * false here before it puts the ad into rewardVideoAds, so any placement found in
     * rewardVideoAds also has a flag; showRewardVideo relies on this when it unboxes the flag.
     */
    private static Map<String, Boolean> rewardVideoLoaded;
    /**
     * Stored by init and then cast to Activity in loadRewardVideo, so init has to be given an Activity
     * context.
     */
    protected static Context gdtContext;

    /**
     * Builds the parameter map for one report event and sends it with gdtContext. status and
     * message are left out when null, and the error code travels only inside the message text. For
     * example, onError with code 12 and message "x" sends message "errCode:12, message:x", while
     * the success, click, close and show reports pass null and send no message key.
     */
    private void reportEvent(String eventName, String adType, String platform, String status, String hippoAdsId, String placementId, int errCode, String message) {
        Map<String, String> values = new HashMap<String, String>();
        values.put("adType", adType);
        values.put("platform", platform);
        if (status != null) values.put("status", status);
        values.put("hippoAdId", hippoAdsId);
        values.put("placementId", placementId);
        if (message != null) values.put("message", "errCode:" + errCode + ", message:" + message);
        HippoReport.reportEventWithParams(gdtContext, eventName, values);
    }


    @Override
    public void hideBanner() {

    }

    @Override
    public void init(Context context, String appKey, String appSecret, String appName, String channelName) {
        // Stored in the static field so that later reportEvent and loadRewardVideo calls can use
        // it.
        gdtContext = context;
        GDTADManager.getInstance().initWith(context, appKey);
        // The channel is passed on only when it parses to a positive int. "15" sets channel 15,
        // while null, "abc" (the NumberFormatException is caught), "0" or "-3" leave it unset.
        if (channelName != null) {
            int channelInt = 0;
            try {
                channelInt = Integer.valueOf(channelName);
            } catch (Exception e) {
                channelInt = 0;
            }
            if (channelInt > 0) {
                GlobalSetting.setChannel(channelInt);
            }
        }
        Logger.i("GDTAds init success：appId=" + appKey + ", appSeceret=***, appName=" + appName + ", channel=" + channelName);
    }

    @Override
    public void loadBannerSize(String hippoAdsId, String placementId, int width, int height, IAdsListener adsListener) {
        // Passes straight to BaseAds; nothing GDT-specific happens here.
        super.loadBannerSize(hippoAdsId, placementId, width, height, adsListener);
    }

    @Override
    public void showBanner(Activity activity, String hippoAdsId, String placementId,  BannerPosition position, IAdsListener adsListener) {

    }

    @Override
    public void showNativeExpress(Activity activity, String hippoAdsId, String placementId, IAdsListener adsListener) {

    }

    @Override
    public void showInterstitial(Activity activity, String hippoAdsId, String placementId, IAdsListener adsListener) {

    }

    @Override
    public void loadNativeExpress(String hippoAdsId, String placementId, int width, int height, NativeExpressStyle style, IAdsListener adsListener) {
        // Passes straight to BaseAds; nothing GDT-specific happens here.
        super.loadNativeExpress(hippoAdsId, placementId, width, height, style, adsListener);
    }

    @Override
    public void setNativeExpressPosition(String hippoAdsId, String placementId, int x, int y, IAdsListener adsListener) {

    }

    @Override
    public void loadInterstitial(String hippoAdsId, String placementId, int width, int height, IAdsListener adsListener) {
    }


    @Override
    public void hideNativeExpress() {

    }


    /**
     * 加载开屏
     */
    @Override
    public void loadSplash(String hippoAdsId, String placementId, int timeoutMillis, final IAdsListener adsListener) {
        // BaseAds runs first and the call is then only logged; no GDT splash ad is requested here.
        super.loadSplash(hippoAdsId, placementId, timeoutMillis, adsListener);
        Logger.d("GDTAds loadAndShowSplashAd. ");
        Logger.i("GDTAds hippoAdsId: " + hippoAdsId + ", placementId: " + placementId + ", timeout: " + timeoutMillis);
    }

    /**
     * 展示开屏
     */
    @Override
    public void showFullScreenVideo(Activity activity, String hippoAdsId, String placementId, IAdsListener adsListener) {

    }


    /**
     * 加载视频
     */
    @Override
    public void loadRewardVideo(final String hippoAdsId, final String placementId, final IAdsListener adsListener) {
        Logger.d("GDTAds loadRewardVideo. ");
        Logger.i("GDTAds hippoAdsId: " + hippoAdsId + ", placementId: " + placementId);
        // The flag map is made on first use. Each call resets this placement's flag to false
        // before building a new ad, so isReady and showRewardVideo refuse the placement until the
        // new video is cached, even if an earlier one was ready.
        if (rewardVideoLoaded == null)
            rewardVideoLoaded = new ConcurrentHashMap<String, Boolean>();

        rewardVideoLoaded.put(placementId, false);
        // Each call builds a fresh ad whose listener captures this call's ids and adsListener, so
        // every reload and retry below reuses that same listener.
        RewardVideoAD rewardVideoAd = new RewardVideoAD(gdtContext, placementId, new RewardVideoADListener() {
            @Override
            public void onADExpose() {
                Logger.v("GDTAds showRewardVideo onADExpose");
            }

            // A finished load alone does not mark the placement ready; that waits for
            // onVideoCached.
            @Override
            public void onADLoad() {
                Logger.v("GDTAds RewardVideoAds load success.");
            }

            @Override
            public void onReward() {
                Logger.v("GDTAds showRewardVideo onReward");
            }

            @Override
            public void onVideoCached() {
                // The only place a placement becomes ready: the flag turns true, a success load
                // event is reported, and the listener gets hippoAdsLoaded.
                rewardVideoLoaded.put(placementId, true);
                Logger.d("GDTAds RewardVideoAds cached success. placementId: " + placementId);
                reportEvent("hp_sdk_ad_load", "rewardVideo", "gdt", "success", hippoAdsId, placementId, 0, null);

                if (adsListener != null) {
                    adsListener.hippoAdsLoaded(hippoAdsId, "rewardVideo");
                }
            }

            @Override
            public void onADClick() {
                Logger.v("GDTAds showRewardVideo onADClick");
                reportEvent("hp_sdk_ad_clicked", "rewardVideo", "gdt", null, hippoAdsId, placementId, 0, null);
                if (adsListener != null) {
                    adsListener.hippoAdsClicked(hippoAdsId, "rewardVideo");
                }
            }

            @Override
            public void onADClose() {
                Logger.v("GDTAds showRewardVideo onAdClose");
                reportEvent("hp_sdk_ad_closed", "rewardVideo", "gdt", null, hippoAdsId, placementId, 0, null);
                if (adsListener!= null) {
                    adsListener.hippoAdsClosed(hippoAdsId, "rewardVideo", "");
                }
                // Reloading right after a close resets the flag to false and replaces the shown ad
                // in rewardVideoAds, so the next show needs a new onVideoCached.
                loadRewardVideo(hippoAdsId, placementId, adsListener);
            }

            @Override
            public void onADShow() {
                Logger.v("GDTAds showRewardVideo onAdShow");
                reportEvent("hp_sdk_ad_show", "rewardVideo", "gdt", null, hippoAdsId, placementId, 0, null);
                if (adsListener != null) {
                    adsListener.hippoAdsShown(hippoAdsId, "rewardVideo");
                }
            }

            @Override
            public void onError(AdError error) {
                Logger.e("GDTAds rewardVideo onError. " + String.format(Locale.getDefault(), "error code: %d, error msg: %s", error.getErrorCode(), error.getErrorMsg()));
                reportEvent("hp_sdk_ad_load", "rewardVideo", "gdt", "failed", hippoAdsId, placementId, error.getErrorCode(), error.getErrorMsg());
                if (adsListener != null) {
                    adsListener.hippoAdsError(hippoAdsId, "rewardVideo", error.getErrorCode(), error.getErrorMsg());
                }
                // Code 6000 ends the retry chain once the error has been reported and passed on.
                // Any other code schedules loadRewardVideo again after 5000 ms, and a retry that
                // fails in turn schedules another.
                if (error.getErrorCode() == 6000) {
                    Logger.d("errorCode == " + error.getErrorCode() + ", Not retrying load.");
                    return;
                }
                // The retry runs on the Timer's own thread; loadRewardVideo still moves loadAD
                // onto the UI thread.
                final Timer timer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        reportEvent("hp_sdk_ad_retry_toload", "rewardVideo", "gdt", null, hippoAdsId, placementId, 0, null);
                        loadRewardVideo(hippoAdsId, placementId, adsListener);
                    }
                };

                // Each error makes its own Timer, cancelled once its retry runs, so its thread ends.
                timer.schedule(timerTask, 5000);
            }

            @Override
            public void onVideoComplete() {
                Logger.v("GSTAds showRewardVideo onVideoComplete");
                if (adsListener!= null) {
                    adsListener.hippoAdsVideoComplete(hippoAdsId, "rewardVideo", "");
                }
            }
        });

        // Made on first use, then overwritten per placement, so a reload drops this map's
        // reference to the placement's previous ad.
        if (rewardVideoAds == null) {
            rewardVideoAds = new ConcurrentHashMap<String, RewardVideoAD>();
        }
        rewardVideoAds.put(placementId, rewardVideoAd);

        ((Activity) gdtContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The ad is looked up again when the Runnable runs, so if another load for this
                // placement replaced it in between, the newer ad is the one that loads.
                if(rewardVideoAds.get(placementId) != null){
                    rewardVideoAds.get(placementId).loadAD();
                }
            }
        });
    }


    @Override
    public void loadFullScreenVideo(final String hippoAdsId, final String placementId, final IAdsListener adsListener) {
        // Only logs; no full-screen ad is loaded by this provider.
        Logger.d("GDTAds loadFullScreenVideo. ");
        Logger.i("GDTAds hippoAdsId: " + hippoAdsId + ", placementId: " + placementId);
    }

    @Override
    public boolean isReady(String spotId) {
        // True only when the placement has an ad and its flag is true. A placement never loaded,
        // loaded but not yet cached, or already shown returns false.
        if (rewardVideoAds != null && rewardVideoAds.containsKey(spotId) && rewardVideoLoaded != null && rewardVideoLoaded.get(spotId) != null && rewardVideoLoaded.get(spotId)) {
            return true;
        }
        return false;
    }

    /**
     * 显示视频视频
     */
    @Override
    public void showRewardVideo(Activity activity, String hippoAdsId, String spotId, IAdsListener adsListener) {
        // Each failure path in this method only logs and returns.
        if (rewardVideoAds == null || rewardVideoAds == null || rewardVideoAds.get(spotId) == null) {
            Logger.e("GDTAds show rewardVideo failed. " +
                    "mRewardVideoAd == null? " + (rewardVideoAds == null) + ", " +
                    "mRewardVideoAd == null? " + (rewardVideoAds == null) + ", " +
                    "mRewardVideoAd.get(placementId) != null? " + (rewardVideoAds == null || rewardVideoAds.get(spotId) == null));
            return;
        }
        // The flag exists whenever the ad does, because loadRewardVideo writes the flag first, so
        // this unboxing does not meet null.
        boolean isLoad = rewardVideoLoaded.get(spotId);
        if (!isLoad) {
            Logger.e("GDTAds show rewardVideo failed. error: " + "isLoad:" + isLoad);
            return;
        }

        // Stops the same ad object from being shown twice; the reload after onADClose supplies a
        // new one.
        if (rewardVideoAds.get(spotId).hasShown()) {
            Logger.d("GDTAds can't show rewardVideo. massage: The rewardVideoAd has been shown.Please load the ad again");
            return;
        }
        Logger.d("GDTAds showRewardVideo. placementId: " + spotId);
        rewardVideoAds.get(spotId).showAD();
        // Only this placement's flag is cleared; other placements stay ready.
        rewardVideoLoaded.put(spotId, false);
    }



}
