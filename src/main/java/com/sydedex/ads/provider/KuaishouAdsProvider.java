/*
 * Loads and shows Kuaishou interaction ads for reward video, full-screen video and interstitial
 * requests, which all share one load path and one show path, with adType used only as a label in
 * logs, reports and listener callbacks. loadAd asks for one ad for a numeric placement and caches
 * it in adInstances on success. On failure it notifies the listener and schedules a reload five
 * seconds later through scheduleRetry. showAd plays the cached ad, reports show, click and close
 * events, drops the cache entry once playback starts and reloads after dismissal, so a successful
 * load must come before a show. init must run first because it sets appContext, which every report
 * uses.
 */
package com.sydedex.ads.provider;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import com.sydedex.ads.api.HippoReport;
import com.sydedex.ads.base.BaseAds;
import com.sydedex.ads.bean.BannerPosition;
import com.sydedex.ads.listener.IAdsListener;
import com.sydedex.ads.utils.Logger;
import com.kwad.sdk.KsAdSDK;
import com.kwad.sdk.ProductInfo;
import com.kwad.sdk.export.i.IAdRequestManager;
import com.kwad.sdk.export.i.IInteractionAd;
import com.kwad.sdk.protocol.model.AdScene;
import com.kwad.sdk.view.AdContainerDefine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 *
 * 快手广告
 * 各广告类型均通过插屏广告加载和展示
 **/
public class KuaishouAdsProvider extends BaseAds {

	/**
	 * Holds at most one loaded ad per placementId; a new load for the same id replaces the earlier
	 * entry, and an entry is removed once its video starts playing.
	 */
	private Map<String, IInteractionAd> adInstances = new HashMap<>();

	@Override
	public void init(Context context, String hippoAdsAppId, String hippoAdsAppSecret, String hippoAdsAppName, String hippoAdsExtra) {
		// Every HippoReport call in the load, show and retry callbacks passes this context, so a
		// report made before init gets whatever appContext held before.
		appContext = context;
		ProductInfo productInfo = new ProductInfo();
		productInfo.appId = hippoAdsAppId;
		productInfo.name = hippoAdsAppName;
		KsAdSDK.setDebugLogEnable(true);
		KsAdSDK.init(context, productInfo, new AdContainerDefine.AdContainerTypeBuilder[0]);
		Logger.i("KuaishouAds init success：appId=" + hippoAdsAppId + ", appSeceret=***" + ", appName=" + hippoAdsAppName);
	}

	@Override
	public void showFullScreenVideo(Activity activity, String hippoAdsId, String placementId, IAdsListener listener) {
		// The string only labels the event; the SDK call that follows is the same for every ad
		// type.
		showAd(activity, hippoAdsId, placementId, listener, "fullScreenVideo");
	}

	@Override
	public void loadRewardVideo(String hippoAdsId, String placementId, IAdsListener listener) {
		loadAd(hippoAdsId, placementId, listener, "rewardVideo");
	}

	@Override
	public void loadFullScreenVideo(String hippoAdsId, String placementId, IAdsListener listener) {
		loadAd(hippoAdsId, placementId, listener, "fullScreenVideo");
	}

	@Override
	public boolean isReady(String placementId) {
		// True from a successful load of this placement until that ad's video starts playing; a
		// dismissal then triggers a reload that can make it true again.
		return adInstances.get(placementId) != null;
	}

	@Override
	public void showRewardVideo(Activity activity, String hippoAdsId, String placementId, IAdsListener listener) {
		showAd(activity, hippoAdsId, placementId, listener, "rewardVideo");
	}

	@Override
	public void showInterstitial(Activity activity, String hippoAdsId, String placementId, IAdsListener listener) {
		showAd(activity, hippoAdsId, placementId, listener, "interstitial");
	}

	@Override
	public void showBanner(Activity activity, String hippoAdsId, String placementId, BannerPosition bannerPositionEnum, IAdsListener listener) {
	}

	@Override
	public void showNativeExpress(Activity activity, String hippoAdsId, String placementId, IAdsListener listener) {
	}

	@Override
	public void loadInterstitial(String hippoAdsId, String placementId, int width, int height, IAdsListener listener) {
		// width and height are not forwarded, so an interstitial is requested exactly like the
		// video types.
		loadAd(hippoAdsId, placementId, listener, "interstitial");
	}

	@Override
	public void setNativeExpressPosition(String hippoAdsId, String placementId, int x, int y, IAdsListener listener) {
	}

	/**
	 * Shows only an ad that is already cached under placementId. With none cached it logs a warning
	 * and returns without calling the listener and without starting a load.
	 */
	private void showAd(Activity activity, String hippoAdsId, String placementId, IAdsListener listener, String adType) {
		IInteractionAd interactionAd = adInstances.get(placementId);
		if (interactionAd == null) {
			Logger.w(String.format("NO ad is filled, adType:%s, hippoAdsId:%s, placementId:%s", adType, hippoAdsId, placementId));
			return;
		}
		// Each show installs a new listener that captures this call's hippoAdsId, placementId,
		// listener and adType, so later events are reported with these values.
		interactionAd.setAdInteractionListener(new IInteractionAd.AdInteractionListener() {
			@Override
			public void onPageDismiss() {
				Logger.v(String.format("KuaishouAds showAd onPageDismiss, adType:%s, hippoAdsId:%s, placementId:%s", adType, hippoAdsId, placementId));
				Map<String, String> params = new HashMap<>();
				params.put("adType", adType);
				params.put("hippoAdId", hippoAdsId);
				params.put("platform", "kuaishou");
				HippoReport.reportEventWithParams(appContext, "hp_sdk_ad_closed", params);
				// Every callback checks for a null listener, so passing null still logs, reports
				// and reloads.
				if (listener != null) {
					listener.hippoAdsClosed(hippoAdsId, adType, "");
				}
				// 关闭后预加载下一个广告
				loadAd(hippoAdsId, placementId, listener, adType);
			}

			@Override
			public void onVideoPlayEnd() {
				Logger.v(String.format("KuaishouAds showAd onVideoPlayEnd, adType:%s, hippoAdsId:%s, placementId:%s", adType, hippoAdsId, placementId));
				if (listener != null) {
					// Completion goes only to the listener; no HippoReport event is sent for it.
					listener.hippoAdsVideoComplete(hippoAdsId, adType, "");
				}
			}

			@Override
			public void onVideoPlayStart() {
				Logger.v(String.format("KuaishouAds showAd onVideoPlayStart, adType:%s, hippoAdsId:%s, placementId:%s", adType, hippoAdsId, placementId));
				Map<String, String> params = new HashMap<>();
				params.put("adType", adType);
				params.put("hippoAdId", hippoAdsId);
				params.put("platform", "kuaishou");
				// The show report and the listener call happen before the cache entry is removed,
				// so isReady still returns true while they run.
				HippoReport.reportEventWithParams(appContext, "hp_sdk_ad_show", params);
				if (listener != null) {
					listener.hippoAdsShown(hippoAdsId, adType);
				}
				// 已展示的广告不能再次使用
				adInstances.remove(placementId);
			}

			@Override
			public void onAdClicked() {
				Logger.v(String.format("KuaishouAds showAd onAdClicked, adType:%s, hippoAdsId:%s, placementId:%s", adType, hippoAdsId, placementId));
				Map<String, String> params = new HashMap<>();
				params.put("adType", adType);
				params.put("hippoAdId", hippoAdsId);
				params.put("platform", "kuaishou");
				HippoReport.reportEventWithParams(appContext, "hp_sdk_ad_clicked", params);
				if (listener != null) {
					listener.hippoAdsClicked(hippoAdsId, adType);
				}
			}
		});
		// Only ORIENTATION_PORTRAIT passes true; landscape and undefined orientations both pass
		// false.
		int screenOrientation = activity.getResources().getConfiguration().orientation;
		interactionAd.showInteractionAd(activity, screenOrientation == Configuration.ORIENTATION_PORTRAIT);
	}

	/**
	 * placementId must be a decimal integer string; anything else makes Integer.parseInt throw
	 * NumberFormatException before any request is sent.
	 */
	private void loadAd(String hippoAdsId, String placementId, IAdsListener listener, String adType) {
		// For example, "1001" becomes AdScene(1001), while "abc" or an empty string throws here.
		AdScene adScene = new AdScene(Integer.parseInt(placementId));
		// One ad is requested, which matches the callback keeping only ads.get(0).
		adScene.adNum = 1;
		KsAdSDK.getAdManager().loadInteractionAd(adScene, new IAdRequestManager.InteractionAdListener() {
			@Override
			public void onInteractionAdLoad(int errorCode, String errorMsg, List<IInteractionAd> ads) {
				// A load counts as success only when errorCode equals 1 and the list is non-empty;
				// errorCode 1 with an empty or null list goes to the failure branch, which reports
				// code 1 and retries.
				if (errorCode == 1 && ads != null && ads.size() > 0) {
					Logger.d(String.format("KuaishouAds load success, adType:%s, hippoAdsId:%s, placementId:%s", adType, hippoAdsId, placementId));
					IInteractionAd interactionAd = ads.get(0);
					// put replaces any ad already cached for this placement, so a second load
					// before a show keeps only the newer ad.
					adInstances.put(placementId, interactionAd);
					Map<String, String> params = new HashMap<>();
					params.put("adType", adType);
					params.put("platform", "kuaishou");
					params.put("status", "success");
					params.put("hippoAdId", hippoAdsId);
					HippoReport.reportEventWithParams(appContext, "hp_sdk_ad_load", params);
					if (listener != null) {
						listener.hippoAdsLoaded(hippoAdsId, adType);
					}
				} else {
					Logger.e("Bytedance loadInteractionAd error:code=" + errorCode + ", message:" + errorMsg);
					Map<String, String> params = new HashMap<>();
					params.put("adType", adType);
					params.put("platform", "kuaishou");
					params.put("status", "failed");
					params.put("hippoAdId", hippoAdsId);
					params.put("message", "errCode:" + errorCode + ", message:" + errorMsg);
					HippoReport.reportEventWithParams(appContext, "hp_sdk_ad_load", params);
					if (listener != null) {
						listener.hippoAdsError(hippoAdsId, adType, errorCode, errorMsg);
					}
					// A failed retry calls this again, so reloads repeat every five seconds until
					// one succeeds, and each failure calls hippoAdsError and reports a failed
					// load.
					scheduleRetry(hippoAdsId, placementId, listener, adType);
				}
			}
		});
	}

	// 加载失败后延迟5秒重新加载
	private void scheduleRetry(String hippoAdsId, String placementId, IAdsListener listener, String adType) {
		// The task runs on this Timer's own background thread, so the retried loadAd and its
		// report are started off the caller's thread.
		final Timer timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				Map<String, String> params = new HashMap<>();
				params.put("adType", adType);
				params.put("hippoAdId", hippoAdsId);
				params.put("platform", "kuaishou");
				// One retry event is reported before each reload attempt, separate from the load
				// event that attempt later reports.
				HippoReport.reportEventWithParams(appContext, "hp_sdk_ad_retry_toload", params);
				loadAd(hippoAdsId, placementId, listener, adType);
			}
		};
		// Every retry creates a new Timer, cancelled once the retry runs, so its thread ends.
		timer.schedule(timerTask, 5000);
	}

	@Override
	public void hideBanner() {
	}

	@Override
	public void hideNativeExpress() {
	}
}
