/*
 * Wraps the HippoAdSdk ad library behind one shared instance that picks ad unit codes by channel,
 * loads ads on demand and shows them once loaded. setChannel fills the four ad IDs from the
 * channel's code list, and initOnActivity starts the SDK, registers a listener and seeds the
 * pending map. showAD either shows a loaded ad on the UI thread or marks its type pending and
 * starts a load; the listener's loaded callback then calls showAD again for a pending banner or
 * video. A rewarded video pays out through rewardListener only when a completion callback is
 * followed by a close.
 */
package com.quaretec.code;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.common.mixcolors.MixColorManager;
import com.sydedex.ads.api.HippoAdSdk;
import com.sydedex.ads.bean.BannerPosition;
import com.sydedex.ads.listener.IAdsListener;
import com.sydedex.ads.listener.IHippoSDKInitListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HippoManager {
    private static HippoManager instance;

    private Context mContext;
    public final String Tag = "Hippo";
    public String mChannel; //各个渠道
    public ArrayList<String> mAdCodes;
    /**
     * Maps an ad type code to a Boolean that is true while showAD waits for that type to finish
     * loading, so the loaded callback knows whether to show it.
     */
    private Map map = new HashMap();

    /**
     * Set when a rewarded video completes and cleared when it closes, so one completed video pays
     * one reward.
     */
    private boolean isReward = false;
    /**
     * True once the SDK reports a banner shown; showAD then ignores banner requests until closeAD
     * clears it.
     */
    private boolean isBannerShowed = false;

    /**
     * Filled by setChannel; if no channel has matched yet, they keep these initial values.
     */
    public String AD_VIDEO_ID = "";
    public String AD_BANNER_ID = "";
    public String AD_INTERSTITIAL_ID = "";
    public String AD_SLAP_ID = "";

    private HippoRewardListener rewardListener = null;

    /**
     * Creates the instance lazily on the first call; later calls return the same object, so ad
     * IDs, pending flags and the reward listener are shared by all callers.
     */
    public static HippoManager getInstance () {
        if (instance == null) {
            instance = new HippoManager();
        }
        return instance;
    }

    /**
     * Matches the channel name against three known names and copies the chosen list's four
     * positions into the ad IDs. For example, "ChannelTapTap" selects AdCodesTapTap, so its
     * element 2 becomes AD_BANNER_ID. An unknown name only shows a toast and leaves mAdCodes as it
     * was.
     */
    public void setChannel(Context context) {
        String channel = MixColorManager.getChannel();
        Log.v(Tag, ">> hippo 渠道：" + channel);
        if ("Channel233".equals(channel)){
            mChannel ="Channel233";
            mAdCodes = HippoAdConfig.AdCodes233;
        }else if ("ChannelHaoYou".equals(channel)){
            mChannel ="ChannelHaoYou";
            mAdCodes = HippoAdConfig.AdCodesHaoYou;
        }else if ("ChannelTapTap".equals(channel)){
            mChannel ="ChannelTapTap";
            mAdCodes = HippoAdConfig.AdCodesTapTap;
        }else {
            Toast.makeText(context,"未配置相应渠道" + channel,Toast.LENGTH_SHORT).show();
        }
        // mAdCodes is null only if no call has matched a channel yet; the list needs at least four
        // elements for these get calls.
        if (mAdCodes != null) {
            AD_VIDEO_ID = mAdCodes.get(0);
            AD_INTERSTITIAL_ID = mAdCodes.get(1);
            AD_BANNER_ID = mAdCodes.get(2);
            AD_SLAP_ID = mAdCodes.get(3);
            Log.v(Tag, mAdCodes.toString());
        }
    }

    public void initOnApplication(Context mContext) {

    }

    /**
     * The context stored here must be an Activity, because showAD casts mContext to Activity to
     * reach the UI thread and to show ads. Any exception is caught and printed.
     */
    public void initOnActivity(Context mContext) {
        try {
            this.mContext = mContext;
            HippoAdSdk.enableAnalyticsPlatform("umeng", true);
            HippoAdSdk.setJsonConfigFromLocal();
            HippoAdSdk.openDebugLog();
            HippoAdSdk.init(mContext, new IHippoSDKInitListener() {
                @Override
                public void onSuccess() {
                    Log.d(Tag, "HippoSdk 初始化完成");
                }

                @Override
                public void onFailure(int code, String msg) {
                    Log.d(Tag, "HippoSdk 初始化失败 ：code:" + code + " ,msg:" + msg);
                }
            });
            HippoAdSdk.setAdsListener(new IAdsListener() {
                @Override
                public void hippoAdsLoaded(String id, String type){
                    Log.v(Tag, String.format("hippoAdsLoaded %s ,%s ", id, type));
                    // A banner or video marked pending is shown as soon as its load finishes. The
                    // video goes back through showAD with the stored listener, so the listener is
                    // kept rather than cleared.
                    if (id.equals(AD_BANNER_ID) ){
                        if ((boolean)map.get(HippoAdConfig.TYPE_AD_BANNER)){
                            showAD(HippoAdConfig.TYPE_AD_BANNER);
                        }
                    } else if (id.equals(AD_VIDEO_ID)){
                        if ((boolean)map.get(HippoAdConfig.TYPE_AD_VIDEO)){
                            showAD(HippoAdConfig.TYPE_AD_VIDEO, rewardListener);
                        }
                    }
                }

                @Override
                public void hippoAdsShown(String id, String type){
                    Log.v(Tag, String.format("hippoAdsShown %s ,%s ", id, type));
                    // This flag stops showAD from showing the banner again.
                    if (id.equals(AD_BANNER_ID) ){
                        isBannerShowed = true;
                    }

                }

                @Override
                public void hippoAdsClicked(String id, String type){

                }

                @Override
                public void hippoAdsClosed(String id, String type, String unit){
                    Log.v(Tag, String.format("hippoAdsClosed %s , %s ,%s ", id, type, unit));
                    // The reward is paid only on close and only if a completion came first, so a
                    // video closed early pays nothing.
                    if (id.equals(AD_VIDEO_ID) ){
                        if (isReward) {
                            isReward = false;
                            if (rewardListener != null){
                                rewardListener.reward(id);
                            }
                        }
                    }
                }

                @Override
                public void hippoAdsVideoComplete(String id, String type, String unit){
                    Log.v(Tag, String.format("hippoAdsVideoComplete %s , %s ,%s ", id, type, unit));
                    if (id.equals(AD_VIDEO_ID) ){
                        isReward = true;
                    }
                }

                @Override
                public void hippoAdsError(String id, String type, int code, String unit){
                    Log.v(Tag, String.format("hippoAdsError %s , %s , %d ,%s ", id, type, code, unit));

                }
            });
            // Seeds each type as not pending; an exception in any earlier call skips this step.
            map.put(HippoAdConfig.TYPE_AD_BANNER,false);
            map.put(HippoAdConfig.TYPE_AD_INTERSTITAL,false);
            map.put(HippoAdConfig.TYPE_AD_VIDEO,false);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Forwards lifecycle events to the SDK using the context stored by initOnActivity.
     */
    public void onResume() {
        HippoAdSdk.onAppResume(mContext);
    }

    public void onPause() {
        HippoAdSdk.onAppPause(mContext);
    }



    /**
     * Looks up the ad ID for the type; any other type code, or an SDK exception, gives false.
     */
    public boolean isLoaded(int adType){
        try {
            if (adType == HippoAdConfig.TYPE_AD_BANNER){
                return HippoAdSdk.isLoaded(AD_BANNER_ID);
            }
            else if (adType == HippoAdConfig.TYPE_AD_INTERSTITAL){
                return HippoAdSdk.isLoaded(AD_INTERSTITIAL_ID);

            }else if (adType == HippoAdConfig.TYPE_AD_VIDEO){
                return HippoAdSdk.isLoaded(AD_VIDEO_ID);

            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Interstitials load through the SDK's full-screen video call. Other type codes do nothing.
     */
    public void loadAD(int adType){
        try {

            if (adType == HippoAdConfig.TYPE_AD_BANNER){
                HippoAdSdk.loadBannerAds(AD_BANNER_ID);
            }
            else if (adType == HippoAdConfig.TYPE_AD_INTERSTITAL){
                HippoAdSdk.loadFullScreenVideoAds(AD_INTERSTITIAL_ID);
            }
            else if (adType == HippoAdConfig.TYPE_AD_VIDEO){
                HippoAdSdk.loadRewardVideoAds(AD_VIDEO_ID);
            }
        }catch (Exception e){
            e.printStackTrace();
            Log.d("MixColorAndroid", "printStackTrace");
        }
    }

    public void showAD(final int adType) {
        showAD(adType, null);
    }

    /**
     * A banner already shown is not shown again here until closeAD resets isBannerShowed.
     */
    public void showAD(final int adType, HippoRewardListener listener) {

        if (adType == HippoAdConfig.TYPE_AD_BANNER
           && isBannerShowed){
            return;
        }

        // A video's listener is kept also while the video is pending; hippoAdsLoaded passes it on.
        if (adType == HippoAdConfig.TYPE_AD_VIDEO) {
            this.rewardListener = listener;
        }
        // If the ad is not loaded yet, the type is marked pending and a load starts; the loaded
        // callback finishes the show.
        if (!isLoaded(adType)) {
            map.put(adType, true);
            loadAD(adType);
            return;
        }
        // Clears the pending flag before showing, so a later loaded callback for this type does
        // not show it again.
        map.put(adType, false);

        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (adType == HippoAdConfig.TYPE_AD_BANNER) {
                        // Banners are placed at the bottom of the screen.
                        HippoAdSdk.showBannerAds((Activity)mContext,AD_BANNER_ID, BannerPosition.BOTTOM);

                    } else if (adType == HippoAdConfig.TYPE_AD_INTERSTITAL) {
                        HippoAdSdk.showFullScreenVideoAds(AD_INTERSTITIAL_ID,(Activity)mContext);

                    } else if (adType == HippoAdConfig.TYPE_AD_VIDEO) {
                        HippoAdSdk.showRewardVideoAds(AD_VIDEO_ID,(Activity)mContext);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Only banners can be closed; other types are ignored. Clearing the pending flag and
     * isBannerShowed lets the next banner showAD call load or show again.
     */
    public void closeAD(int adType){

        if (adType == HippoAdConfig.TYPE_AD_BANNER){
            try {
                map.put(adType, false);
                isBannerShowed = false;
                HippoAdSdk.hideBanner();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * The splash ad uses the fourth code and is loaded and shown in one SDK call, outside the
     * pending map.
     */
    public void showSlapAd() {
        try {
            HippoAdSdk.loadAndShowSplashAd(AD_SLAP_ID);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
