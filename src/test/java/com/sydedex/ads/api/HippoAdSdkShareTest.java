/*
 * Tests the Douyin share path of HippoAdSdk against Robolectric's shadow PackageManager and a file
 * in the activity's files directory. isSupported is checked before and after Douyin is made both
 * installed and able to take a shared video. share is run once with a real file and then with
 * several bad inputs. Listener callbacks are appended to results, so each test asserts on the
 * exact sequence of outcomes.
 */
package com.sydedex.ads.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.common.mixcolors.MainActivity;
import com.sydedex.ads.bean.HPShareHandler;
import com.sydedex.ads.bean.ShareContentInfo;
import com.sydedex.ads.bean.SharePlatform;
import com.sydedex.ads.bean.ShareType;
import com.sydedex.ads.listener.IShareListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Douyin share through HippoAdSdk. */
@RunWith(RobolectricTestRunner.class)
public class HippoAdSdkShareTest {

    /**
     * The package that the share check looks up through the PackageManager.
     */
    private static final String DOUYIN = "com.ss.android.ugc.aweme";

    /**
     * JUnit makes a new test instance for each method, so this list starts empty in each test.
     */
    private final List<String> results = new ArrayList<>();

    /**
     * Each handler records "success" or "failed" into results. backClass is passed straight
     * through, and the tests use null to cover a missing value.
     */
    private HPShareHandler handler(String backClass) {
        HPShareHandler handler = new HPShareHandler();
        handler.setBackClassName(backClass);
        handler.setListener(new IShareListener() {
            public void hippoShareSuccess() {
                results.add("success");
            }

            public void hippoShareFailed() {
                results.add("failed");
            }
        });
        return handler;
    }

    @Test
    public void isSupportedNeedsDouyinThatShares() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Nothing is installed yet, so Douyin is reported as unsupported.
        assertFalse(HippoAdSdk.isSupported(activity, SharePlatform.DOUYIN));
        PackageInfo douyin = new PackageInfo();
        douyin.packageName = DOUYIN;
        shadowOf(activity.getPackageManager()).installPackage(douyin);
        ResolveInfo share = new ResolveInfo();
        share.activityInfo = new ActivityInfo();
        share.activityInfo.packageName = DOUYIN;
        share.activityInfo.name = DOUYIN + ".ShareActivity";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("video/*").setPackage(DOUYIN), share);
        assertTrue(HippoAdSdk.isSupported(activity, SharePlatform.DOUYIN));
    }

    @Test
    public void shareOfAnExistingVideoSucceeds() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // share is given a path that exists; the bytes written are only file content.
        File video = new File(activity.getFilesDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        HippoAdSdk.share(activity, SharePlatform.DOUYIN, ShareType.VIDEO, new ShareContentInfo(video.getPath()),
                handler(MainActivity.class.getName()));
        // Runs pending main-looper tasks so that any posted callback has fired before the assert.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[success]", results.toString());

        // Three more shares follow, with a missing file, a null back class and no listener, and
        // each is expected to produce no callback.
        HippoAdSdk.share(activity, SharePlatform.DOUYIN, ShareType.VIDEO,
                new ShareContentInfo(new File(activity.getFilesDir(), "missing.mp4").getPath()), handler(MainActivity.class.getName()));
        HippoAdSdk.share(activity, SharePlatform.DOUYIN, ShareType.VIDEO, new ShareContentInfo(video.getPath()), handler(null));
        HPShareHandler noListener = handler(MainActivity.class.getName());
        noListener.setListener(null);
        HippoAdSdk.share(activity, SharePlatform.DOUYIN, ShareType.VIDEO, new ShareContentInfo(video.getPath()), noListener);
        shadowOf(Looper.getMainLooper()).idle();
        // Still exactly one "success", and no "failed" was added by the three bad shares.
        assertEquals("[success]", results.toString());
        // Across all four shares, exactly one entry is logged under the tag SsGameApi.
        assertEquals(1, ShadowLog.getLogsForTag("SsGameApi").size());
    }
}
