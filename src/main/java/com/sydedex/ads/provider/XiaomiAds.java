/*
 * Adapts the MiMo ad SDK to the BaseAds interface for banners and rewarded videos. init checks by
 * reflection that the SDK class exists, sets sdkAvailable and starts SDK initialization, whose
 * failure callback sets initFailed; most load, show and hide methods return early while
 * sdkAvailable is false. Loads run only once MimoSdk.isSdkReady() is true; until then they
 * reschedule themselves on a Timer. Workers live in static maps keyed by adId, so isReady depends
 * on callbacks from the inner listener classes. Those listeners report events through HippoReport,
 * forward them to the single static adsListener, and retry failed loads after 10 seconds.
 */
package com.sydedex.ads.provider;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.sydedex.ads.api.HippoReport;
import com.sydedex.ads.base.BaseAds;
import com.sydedex.ads.bean.BannerPosition;
import com.sydedex.ads.listener.IAdsListener;
import com.sydedex.ads.utils.ClassUtil;
import com.sydedex.ads.utils.DisplayUtil;
import com.sydedex.ads.utils.Logger;
import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.ad.IRewardVideoAdWorker;
import com.miui.zeus.mimo.sdk.api.IMimoSdkListener;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;
import com.xiaomi.ad.common.pojo.AdType;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class XiaomiAds extends BaseAds {
	
	/**
	 * Keyed by adId. An entry is added when a load starts and removed in onVideoStart, so each
	 * loaded video is shown at most once. Created with the class, so loads on the timer thread
	 * and the UI thread share it. rewardVideoLoaded tells whether the worker's load has finished.
	 */
	private static Map<String, IRewardVideoAdWorker> rewardVideoWorkers = new ConcurrentHashMap<>();
	private static Map<String, Boolean> rewardVideoLoaded = new ConcurrentHashMap<>();
	/**
	 * Created lazily in BannerAdListener.onAdLoaded and filled only there, so it stays null until
	 * the first banner loads, which is why isReady and onAdFailed null-check it. An adId is
	 * removed when a load for it fails.
	 */
	private static Map<String, IAdWorker> bannerWorkers;

	/**
	 * The listener from the most recent load or show call. Being static, it is shared by all
	 * instances, so every callback reports to whichever listener was stored last, not necessarily
	 * the one passed with the ad that triggered it.
	 */
	private static IAdsListener adsListener;
	//xiaomi sdk是否存在
	private static boolean sdkAvailable=false;
	//广告平台初始化失败
	private static boolean initFailed;


	@Override
	public void loadBannerSize(final String hippoAdId, final String adId, final int width, final int height, final IAdsListener listener) {
		
		if (!sdkAvailable) {
			Logger.w("loadBanner xiaomi sdk is not exist!");
			return;
		}
		super.loadBannerSize(hippoAdId, adId, width, height, listener);
		// Stored before the readiness check, so a deferred retry passes the same listener again
		// and leaves it unchanged.
		adsListener = listener;
		try {
            // If the SDK is not ready yet, the load is retried every 5 seconds until it is ready
            // or init fails. Each retry creates a new Timer thread, cancelled once the retry runs.
            if (MimoSdk.isSdkReady()) {
                Logger.d("Xiaomi loadBanner. ");
                // Each ready call replaces both fields, so showBanner attaches only the most
                // recently created banner container.
                bannerContainer = new LinearLayout(appContext);
                bannerWorker = AdWorkerFactory.getAdWorker(appContext, bannerContainer, new BannerAdListener(hippoAdId, adId), AdType.AD_BANNER);
	            // The layout stays hidden while loadAndShow fetches; showBanner makes it visible
	            // after attaching the container.
	            mBannerLayout.setVisibility(View.INVISIBLE);
                bannerWorker.loadAndShow(adId);
            }else {
            	Logger.d("Xiaomi loadBanner sdk is ready: false");  
            	final Timer timer = new Timer();
            	TimerTask task = new TimerTask() {
            		
            		@Override
            		public void run() {
        				// Cancelling the timer inside its own task ends the timer's background
        				// thread after this single run.
        				timer.cancel();
        				// The retry builds views, so it is posted to the UI thread; with a
        				// non-Activity context the retry is dropped and nothing more is attempted.
        				if (appContext instanceof Activity) {
        					((Activity) appContext).runOnUiThread(new Runnable() {
    	        				
    	        				@Override
    	        				public void run() {
    	        					// Checked when the retry fires, not when it was scheduled, so
    	        					// an init failure reported in the meantime ends the chain.
    	        					if (!initFailed) {
    	        						loadBannerSize(hippoAdId, adId, width, height, listener);
    								}
    	        				}
    	        			});
        				}else {
    						Logger.w("Xiaomi loadBanner error: sContext is not Activity");
    					}
        			}
        		};
        		timer.schedule(task, 5000);
            }
        } catch (Exception e) {
            Logger.w("Xiaomi loadBanner error:" + e.getMessage());
        }
	}
	
	@Override
	public void showBanner(Activity activity, final String hippoAdId, final String adId, 
							BannerPosition bannerPosition,
							final IAdsListener listener) {
		
		if (!sdkAvailable) {
			Logger.w("showBanner xiaomi sdk is not exist!");
			return;
		}
		// Existing views are cleared first, so calling showBanner twice does not stack containers;
		// if no banner was created yet, the layout is simply left empty.
		mBannerLayout.removeAllViews();
		if (bannerWorker != null && bannerContainer != null) {
			try {
				Logger.d("Xiaomi showBanner. ");
				Point screenSize = DisplayUtil.getScreenMetrics(activity);
				int phoneWidth = screenSize.x;
				// 按广告宽高比例和屏幕宽度计算高度
				int bannerHeight= (int) (mExpressHeight * 1.0/mExpressWidth*phoneWidth);
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(phoneWidth, bannerHeight);
				Logger.v("height:"+screenSize.y + ", width:" +screenSize.x+",width / height = "+phoneWidth * 1.0 / bannerHeight);

				// Any position other than TOP, including null, places the banner at the bottom.
				if (BannerPosition.TOP.equals(bannerPosition)) {
					layoutParams.gravity = Gravity.TOP;
				}else {
					Logger.v("It is phone height："+bannerHeight);
					layoutParams.gravity = Gravity.BOTTOM;
				}
		        layoutParams.setMargins(0,0,0,0);
		        mBannerLayout.addView(bannerContainer,layoutParams);
				// 把Banner加入主界面
				mBannerLayout.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				Log.e("hippo_sdk", "Xiaomi showBanner error:"+e.getMessage());
			}
			
		}
	}
	
	private IAdWorker bannerWorker;
	
	private LinearLayout bannerContainer;
	
	public XiaomiAds() {
	}

	@Override
	public void init(Context context, String appId, String appSecret, String appName, String channel) {
		
		// The class check comes before any MimoSdk call, so without the SDK init returns and every
		// later call stays a no-op.
		if (!ClassUtil.classExist("com.miui.zeus.mimo.sdk.MimoSdk")) {
			Logger.w("XiaoMiAds init error: xiaomi-sdk is not exist!");
			return;
		}
		sdkAvailable = true;
		// Later loads use appContext to build workers and views, and the listeners use it for
		// reporting; the banner retry paths also need it to be an Activity.
		appContext = context;
		Logger.d("XiaoMiAds set context success!");
        MimoSdk.setEnableUpdate(false); //关闭小米后台更新apk功能
        // The init result arrives through this listener. Until the SDK reports ready, loads take
        // their timer-retry branch.
        MimoSdk.init(context, appId, appSecret, appName, new IMimoSdkListener() {
            @Override
            public void onSdkInitFailed() {
                Log.e("hippo_sdk", "HippoSDK XiaoMiAds init failed："+
                		"appId="+appId+", appName="+appName);
                initFailed = true;
            }

            @Override
            public void onSdkInitSuccess() {
                Logger.i("XiaoMiAds init success："+
                		"appId="+appId+", appName="+appName);
            }
        });
	}
	
	

	@Override
	public void loadRewardVideo(final String hippoAdId, final String adId, final IAdsListener listener) {
		
		if (!sdkAvailable) {
			Logger.w("loadRewardVideo xiaomi sdk is not exist!");
			return;
		}
		try {
            if (MimoSdk.isSdkReady()) {
            	// Unlike loadBannerSize, this stores the listener only once the SDK is ready.
            	adsListener = listener;
                Logger.d("Xiaomi loadRewardVideo. ");
                IRewardVideoAdWorker rewardVideoAdWorker = AdWorkerFactory.getRewardVideoAdWorker(appContext, adId, AdType.AD_REWARDED_VIDEO);
                // A new worker replaces any earlier one for the same adId, and the loaded flag is
                // reset to false before load(), so isReady cannot report the previous worker's
                // state.
                rewardVideoWorkers.put(adId,rewardVideoAdWorker);
                rewardVideoLoaded.put(adId, false);
                rewardVideoAdWorker.setListener(new RewardVideoAdListener(hippoAdId,adId));
                rewardVideoAdWorker.load();
            }else {
            	Logger.d("Xiaomi loadRewardVideo sdk is ready: false");  
            	// This retry runs the load directly on the Timer thread, not on the UI thread as
            	// the banner retry does.
            	final Timer timer = new Timer();
            	TimerTask task = new TimerTask() {
            		
            		@Override
            		public void run() {
        					timer.cancel();
        					if (!initFailed) {
        						loadRewardVideo(hippoAdId, adId, listener);
							}
            				
        			}
        		};
        		timer.schedule(task, 5000);
            }
        } catch (Exception e) {
            Log.e("hippo_sdk", "Xiaomi loadRewardVideo error:" + e.getMessage(),e.getCause());
        }
	}



	@Override
	public void showRewardVideo(Activity activity, final String hippoAdId, final String adId, final IAdsListener listener) {
		
		if (!sdkAvailable) {
			Logger.w("showRewardVideo xiaomi sdk is not exist!");
			return;
		}
		adsListener = listener;
		// An adId that was never loaded, or whose video already started, is ignored, and the
		// listener gets no error. show() is still attempted while the loaded flag is false.
		if (rewardVideoWorkers != null && rewardVideoWorkers.containsKey(adId)) {
			try {
				Logger.d("Xiaomi showRewardVideo. ");
				rewardVideoWorkers.get(adId).show();
			}catch (Exception e) {
				Log.e("hippo_sdk", "Xiaomi showRewardVideo error:" + e.getMessage(),e.getCause());
			}
		}  
	}
	
	@Override
	public void setNativeExpressPosition(String hippoAdId, String adId, int x, int y, IAdsListener adsListener) {
		
	}


	/**
	 * A banner counts as ready as soon as its adId is in bannerWorkers. Hiding the banner does not
	 * remove that entry, so it stays ready.
	 */
	@Override
	public boolean isReady(final String adId) {
		
		// A rewarded video counts only once the SDK has reported its load.
		if (rewardVideoWorkers != null && rewardVideoWorkers.containsKey(adId) && Boolean.TRUE.equals(rewardVideoLoaded.get(adId))) {
			return true;
		}else if (bannerWorkers!=null && bannerWorkers.containsKey(adId)) {
			return true;
		}
		return false;
	}

	@Override
	public void loadInterstitial(String hippoAdId, String adId, int x, int y, IAdsListener adsListener) {
		
		if (!sdkAvailable) {
			Logger.w("loadInterstitial xiaomi sdk is not exist!");
			return;
		}
		Logger.d("Xiaomi loadInterstitial. ");
	}

	@Override
	public void loadFullScreenVideo(String hippoAdId, String adId, IAdsListener adsListener) {
		
		if (!sdkAvailable) {
			Logger.w("loadFullScreenVideo xiaomi sdk is not exist!");
			return;
		}
		Logger.d("Xiaomi loadFullScreenVideo. ");
	}

	@Override
	public void showFullScreenVideo(Activity activity, String hippoAdId, String adId, IAdsListener adsListener) {
		
		if (!sdkAvailable) {
			Logger.w("showFullScreenVideo xiaomi sdk is not exist!");
			return;
		}
		Logger.d("Xiaomi showFullScreenVideo. ");
	}

	@Override
	public void showInterstitial(Activity activity, String hippoAdId, String adId, IAdsListener listener) {
		
		if (!sdkAvailable) {
			Logger.w("showInterstitial xiaomi sdk is not exist!");
			return;
		}
		Logger.d("Xiaomi showInterstitial. ");
	}

	@Override
	public void showNativeExpress(Activity activity, String hippoAdId, String adId, IAdsListener listener) {
		
	}

	@Override
	public void hideNativeExpress() {
		
	}

	@Override
	public void hideBanner() {
		
		if (!sdkAvailable) {
			Logger.w("hideBanner xiaomi sdk is not exist!");
			return;
		}
		//隐藏Banner View
		if (mBannerLayout != null) {
			Logger.d("Xiaomi hideBanner. ");
			// Only the views are removed. bannerWorker and its bannerWorkers entry remain, so
			// isReady still reports the banner and showBanner can attach the same container again.
			mBannerLayout.removeAllViews();
		}
	}
	
	/**
	 * Each instance is bound to one hippoAdId/adId pair so its callbacks can name the ad they
	 * concern, while delivering to the shared static adsListener. The lifecycle runs in this
	 * order: onAdLoaded marks the adId ready, onVideoStart drops the worker, onAdDismissed loads
	 * the next video, and onAdFailed retries after 10 seconds.
	 */
	public class RewardVideoAdListener implements MimoRewardVideoListener {
		private String adId ,hippoAdId;
		
		
		public RewardVideoAdListener(String hippoAdId,String adId) {
			this.hippoAdId = hippoAdId;
			this.adId = adId;
		}

        @Override
        public void onAdPresent() {
        	Logger.v("Xiaomi showRewardVideo onAdPresent");
        }

        @Override
        public void onAdClick() {
        	Logger.v("Xiaomi showRewardVideo onAdClick");
        	Map<String, String> map = new HashMap<>();
        	map.put("adType", "rewardVideo");
        	map.put("platform", "xiaomi");
        	map.put("hippoAdId", this.hippoAdId);
        	HippoReport.reportEventWithParams(appContext, "hp_sdk_ad_clicked", map);
        	if (adsListener != null) {
        		adsListener.hippoAdsClicked(hippoAdId, "rewardVideo");
			}
        }

        @Override
        public void onAdDismissed() {
        	Logger.v("Xiaomi showRewardVideo onAdDismissed");
        	Map<String, String> map = new HashMap<>();
        	map.put("adType", "rewardVideo");
        	map.put("platform", "xiaomi");
        	map.put("hippoAdId", hippoAdId);
        	HippoReport.reportEventWithParams(appContext, "hp_sdk_ad_closed", map);
        	if (adsListener != null) {
        		adsListener.hippoAdsClosed(hippoAdId, "rewardVideo", "");
			}
        	// Reloading on dismissal prepares the next video for the same adId, replacing the
        	// worker that onVideoStart removed.
        	loadRewardVideo(hippoAdId, adId, adsListener);
        }

        @Override
        public void onAdFailed(final String message) {
        	Logger.e("Xiaomi loadRewardVideoAd error: message:"+message + ", adId:" + adId);
        	Map<String, String> map = new HashMap<>();
        	map.put("adType", "rewardVideo");
        	map.put("platform", "xiaomi");
        	map.put("status", "failed");
        	map.put("hippoAdId", hippoAdId);
        	map.put("message", "message:"+message);
        	HippoReport.reportEventWithParams(appContext, "hp_sdk_ad_load", map);
        	if (adsListener != null) {
        		// The same numeric code is sent for every failure from this listener; the SDK's
        		// message is the only detail passed on.
        		adsListener.hippoAdsError(hippoAdId, "rewardVideo", 10086, message);
			}
        	//超时定时请求
        	final Timer timer = new Timer();
        	TimerTask task = new TimerTask() {
        		
        		@Override
        		public void run() {
    				timer.cancel();
    				HashMap<String, String> map = new HashMap<>();
    				map.put("adType", "rewardVideo");
    				map.put("hippoAdId", hippoAdId);
    				HippoReport.reportEventWithParams(appContext, "hp_sdk_ad_retry_toload", map); 
    				loadRewardVideo(hippoAdId, adId, adsListener);
    			}
    		};
    		timer.schedule(task, 10000);

        }

        @Override
        public void onAdLoaded(int count) {
        	Logger.d("Xiaomi RewardVideoAds load success");
        	// Set before the listener is notified, so a caller that checks isReady from
        	// hippoAdsLoaded already sees true.
        	rewardVideoLoaded.put(adId, true);
        	Map<String, String> map = new HashMap<>();
        	map.put("adType", "rewardVideo");
        	map.put("platform", "xiaomi");
        	map.put("status", "success");
        	map.put("hippoAdId", hippoAdId);
        	HippoReport.reportEventWithParams(appContext, "hp_sdk_ad_load", map);
        	if (adsListener != null) {
        		adsListener.hippoAdsLoaded(hippoAdId, "rewardVideo");
			}
        }

        @Override
        public void onStimulateSuccess() {
        	Logger.v("Xiaomi showRewardVideo onStimulateSuccess");
        }

        @Override
        public void onVideoPause() {
        	Logger.v("Xiaomi showRewardVideo onVideoPause");
        }

        @Override
        public void onVideoStart() {
        	Logger.v("Xiaomi showRewardVideo onVideoStart");
        	Map<String, String> map = new HashMap<>();
        	map.put("adType", "rewardVideo");
        	map.put("platform", "xiaomi");
        	map.put("hippoAdId", hippoAdId);
        	HippoReport.reportEventWithParams(appContext, "hp_sdk_ad_show", map);
        	if (rewardVideoWorkers != null) {
        		// Removed when playback starts, so isReady and showRewardVideo report nothing for
        		// this adId until the reload in onAdDismissed.
        		rewardVideoWorkers.remove(adId);
			}
        	if (adsListener != null) {
        		adsListener.hippoAdsShown(hippoAdId, "rewardVideo");
			}
        }

        @Override
        public void onVideoComplete() {
        	Logger.v("Xiaomi showRewardVideo onVideoComplete");
        	if (adsListener != null) {
        		adsListener.hippoAdsVideoComplete(hippoAdId, "rewardVideo","");
			}
        }
    }
	
	/**
	 * Bound to one hippoAdId/adId pair like the rewarded listener. Unlike it, onAdDismissed here
	 * does not reload, so a fresh banner comes only from onAdFailed's retry or a new
	 * loadBannerSize call.
	 */
	public class BannerAdListener implements MimoAdListener {
		private String hippoAdId,adId;
		public BannerAdListener(String hippoAdId, String adId) {
			this.hippoAdId = hippoAdId;
			this.adId = adId;
		}

        @Override
        public void onAdPresent() {
        	Logger.v("Xiaomi showBanner onAdPresent");
        }

        @Override
        public void onAdClick() {
        	Logger.v("Xiaomi showBanner onAdClick");
        	Map<String, String> map = new HashMap<>();
        	map.put("adType", "banner");
        	map.put("hippoAdId", hippoAdId);
        	map.put("platform", "xiaomi");
        	HippoReport.reportEventWithParams(appContext, "hp_sdk_ad_clicked", map);
        	if (adsListener != null) {
        		adsListener.hippoAdsClicked(hippoAdId, "banner");
			}
        }

        @Override
        public void onAdDismissed() {
        	Logger.v("Xiaomi showBanner onAdDismissed");
        	if (adsListener != null) {
        		adsListener.hippoAdsClosed(hippoAdId, "banner", "");
			}
        }

        @Override
        public void onAdFailed(final String message) {
        	Logger.e("Xiaomi loadBannerAd failed " + "errCode:" + 10086 + ", message:" + message);
        	Map<String, String> map = new HashMap<>();
        	map.put("adType", "banner");
        	map.put("platform", "xiaomi");
        	map.put("status", "failed");
        	map.put("hippoAdId", hippoAdId);
        	map.put("message", "errCode:" + 10086 + ", message:" + message);
        	HippoReport.reportEventWithParams(appContext, "hp_sdk_ad_load", map);
        	// Removing the adId makes isReady false for this banner until a later load succeeds,
        	// and clearing the layout removes any banner shown earlier.
        	if (bannerWorkers!=null) {
        		bannerWorkers.remove(adId);
			}
        	mBannerLayout.removeAllViews();
        	if (adsListener != null) {
        		adsListener.hippoAdsError(hippoAdId, "banner", 10086, message);
			}
        	//超时定时请求
        	final Timer timer = new Timer();
        	TimerTask task = new TimerTask() {
        		
        		@Override
        		public void run() {
    				timer.cancel();
    				HashMap<String, String> map = new HashMap<>();
    				map.put("adType", "banner");
    				map.put("hippoAdId", hippoAdId);
    				map.put("platform", "xiaomi");
    				HippoReport.reportEventWithParams(appContext, "hp_sdk_ad_retry_toload", map); 
    				// The retry reuses the stored express size, not the width and height from the
    				// original call. It builds views, so it runs on the UI thread.
    				((Activity) appContext).runOnUiThread(new Runnable() {
    					@Override
    					public void run() {
    						loadBannerSize(hippoAdId, adId,mExpressWidth,mExpressHeight, adsListener);
    					}
    				});
    			}
    		};
    		timer.schedule(task, 10000);
        }

        @Override
        public void onAdLoaded(int count) {
        	Logger.d("Xiaomi BannerAds load success");
        	Map<String, String> map = new HashMap<>();
        	map.put("adType", "banner");
        	map.put("platform", "xiaomi");
        	map.put("status", "success");
        	map.put("hippoAdId", hippoAdId);
        	HippoReport.reportEventWithParams(appContext, "hp_sdk_ad_load", map);
        	if (bannerWorkers==null) {
				bannerWorkers = new ConcurrentHashMap<String, IAdWorker>();
			}
        	// The worker stored is whatever the shared bannerWorker field holds when this callback
        	// arrives, which is the one built by the latest ready loadBannerSize call.
        	if (bannerWorkers!=null && bannerWorker!=null) {
        		bannerWorkers.put(adId, bannerWorker);
			}
        	HippoReport.reportEventWithParams(appContext, "hp_sdk_ad_load", map);
        	if (adsListener != null) {
        		adsListener.hippoAdsLoaded(hippoAdId, "banner");
			}
        }

        @Override
        public void onStimulateSuccess() {
        	Logger.v("Xiaomi showBanner onStimulateSuccess");
        }
    }
}
