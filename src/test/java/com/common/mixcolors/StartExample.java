package com.common.mixcolors;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaFormat;
import android.os.Looper;
import android.util.Log;

import com.quaretec.code.HippoManager;
import com.quaretec.code.HippoRewardListener;
import com.sydedex.ads.api.HippoAdSdk;
import com.sydedex.ads.listener.IRecordListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.time.Duration;
import java.util.List;

import standin.AdStandIn;

/**
 * The start example: the Unity game's part. It launches MainActivity under Robolectric as Android
 * would, then makes the game's calls into Hippo and prints what each one led to. Run it with the
 * README's start command; it is not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    /**
     * Index of the first ShadowLog entry not yet printed, so each step prints only new lines.
     */
    private int logged;

    @Test
    public void run() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final HippoManager hippo = HippoManager.getInstance();
        step("launch MainActivity (channel " + hippo.mChannel + ")");
        hippo.showAD(1);
        step("showAD(1) banner");
        hippo.showAD(3, new HippoRewardListener() {
            @Override
            public void reward(String tag) {
                say("reward for " + tag);
            }
        });
        step("showAD(3) rewarded video");
        hippo.showAD(2);
        step("showAD(2) interstitial");
        hippo.showSlapAd();
        step("showSlapAd() splash");
        hippo.closeAD(1);
        step("closeAD(1) banner");
        // The device's video encoder, as the host has it: it hands each frame on as it is.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20,
                (in, out) -> out.put(in)));
        HippoAdSdk.initRecorder(activity, new IRecordListener() {
            public void onGalveraHidden() { }
            public void onGalveraReadyForRecording(int resultCode) { say("ready for recording: " + resultCode); }
            public void onGalveraRecordingStarted() { say("recording started"); }
            public void onGalveraRecordingStopped() { say("recording stopped"); }
            public void onGalveraShown() { }
            public void onGalveraThumbnailReadyAtTextureId(int textureId, int arg2) { }
            public void onFileReady(String filePath) { say("file ready: " + filePath + " (" + new File(filePath).length() + " bytes)"); }
        });
        step("initRecorder");
        HippoAdSdk.startRecorder();
        step("startRecorder");
        HippoAdSdk.stopRecorder();
        // Finishing the file may keep the recorder's thread longer than a step lasts.
        for (int i = 0; i < 200 && ShadowLog.getLogsForTag("Game").stream().noneMatch(item -> item.msg.equals("recording stopped")); i++) {
            Thread.sleep(50);
            // Delivers the callbacks the recorder posts to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
        }
        step("stopRecorder");
    }

    private static void say(String line) {
        // "Game" is the tag step() prints and the wait loop searches for.
        Log.i("Game", line);
    }

    /**
     * Lets the main looper run for as long as a shown ad lasts, giving background work a moment, then
     * prints what the game's Hippo listener and the recorder logged.
     */
    private void step(String call) throws InterruptedException {
        // Eleven slices of SHOW_MS / 10 make up 1.1 × SHOW_MS, just over one ad's show time, so
        // the ad's close falls inside the step.
        for (int i = 0; i < 11; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdStandIn.SHOW_MS / 10));
            // The real 20 ms sleeps, 220 ms per step in total, give background threads time to
            // run.
            Thread.sleep(20);
        }
        System.out.println("== " + call);
        List<ShadowLog.LogItem> items = ShadowLog.getLogs();
        for (; logged < items.size(); logged++) {
            ShadowLog.LogItem item = items.get(logged);
            // Only these three tags are printed; all others are skipped but still counted in
            // logged.
            if ("Game".equals(item.tag) || "Hippo".equals(item.tag) || "Galvera".equals(item.tag)) {
                System.out.println("    " + item.tag + ": " + item.msg);
            }
        }
    }
}
