/*
 * Robolectric tests of channel setup: launching MainActivity must pick the flavour's channel, copy
 * its four ad ids from HippoAdConfig and finish SDK init, while an unconfigured channel shows a
 * toast and leaves every id empty.
 */
package com.common.mixcolors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.quaretec.code.HippoAdConfig;
import com.quaretec.code.HippoManager;
import com.sydedex.ads.api.HippoAdSdk;
import com.sydedex.ads.listener.IHippoSDKInitListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchSetsTheFlavourChannelAndInitsHippoFromTheBundledConfig() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Idling the main looper runs the work MainActivity posted during launch, so the checks
        // below see its results.
        shadowOf(Looper.getMainLooper()).idle();

        HippoManager hippo = HippoManager.getInstance();
        assertEquals("ChannelHaoYou", hippo.mChannel);
        // The list order video, interstitial, banner, slap must match the order of the configured
        // id list.
        assertEquals(HippoAdConfig.AdCodesHaoYou,
                Arrays.asList(hippo.AD_VIDEO_ID, hippo.AD_INTERSTITIAL_ID, hippo.AD_BANNER_ID, hippo.AD_SLAP_ID));
        final String[] answer = {null};
        // answer[0] is read right after this call returns, so the check requires the listener to
        // be answered synchronously.
        HippoAdSdk.checkSDKInited(new IHippoSDKInitListener() {
            @Override
            public void onSuccess() {
                answer[0] = "success";
            }

            @Override
            public void onFailure(int code, String msg) {
                answer[0] = code + " " + msg;
            }
        });
        assertEquals("success", answer[0]);
        boolean umengStarted = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Umeng")) {
            // Any single log line under that tag that starts with "init " is enough; the |= keeps
            // an earlier match.
            umengStarted |= item.msg.startsWith("init ");
        }
        assertTrue(umengStarted);
    }

    @Test
    public void unknownChannelShowsTheToastAndLeavesTheIdsEmpty() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MixColorManager.setChannel("ChannelNowhere");
        // A new HippoManager is used, not the shared instance, so only this setChannel call's
        // effect is observed.
        HippoManager hippo = new HippoManager();
        hippo.setChannel(activity);

        assertEquals("未配置相应渠道ChannelNowhere", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("", "", "", ""),
                Arrays.asList(hippo.AD_VIDEO_ID, hippo.AD_INTERSTITIAL_ID, hippo.AD_BANNER_ID, hippo.AD_SLAP_ID));
    }
}
