/*
 * Robolectric tests of the screen recorder driven through HippoAdSdk. With a registered AVC
 * encoder, a run must report ready, started, stopped and the file, and the file must be exactly as
 * large as the bytes encoded. Without an encoder, a run reports stopped and leaves no file path.
 */
package com.galvera.Galvera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.media.MediaFormat;

import com.galvera.Galvera.data.recording.FileKind;
import com.galvera.Galvera.data.recording.Recording;
import com.galvera.Galvera.data.recording.RecordingRegistry;
import com.sydedex.ads.api.HippoAdSdk;
import com.sydedex.ads.listener.IRecordListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

@RunWith(RobolectricTestRunner.class)
public class GalveraRecorderTest {
    private final List<String> events = new ArrayList<>();
    /**
     * A dynamic proxy records every listener callback as its method name plus its arguments, so
     * the tests compare the whole call sequence as strings such as onFileReady[path].
     */
    private final IRecordListener listener = (IRecordListener) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{IRecordListener.class}, (proxy, method, args) -> {
                events.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                return null;
            });

    @Test
    public void recordsTheActivityWindowIntoTheReportedFile() throws Exception {
        AtomicLong encoded = new AtomicLong();
        // The device's AVC encoder, with input buffers that hold a frame; it hands the frame on as it is.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20, (in, out) -> {
            // Counting the bytes fed through the encoder gives the exact size the recorded file
            // must have below.
            encoded.addAndGet(in.remaining());
            out.put(in);
        }));
        record();

        String path = Galvera.getFilePath();
        assertEquals(Arrays.asList("onGalveraReadyForRecording[1]", "onGalveraRecordingStarted", "onGalveraRecordingStopped",
                "onFileReady[" + path + "]"), events);
        assertTrue(encoded.get() > 0);
        assertEquals(encoded.get(), new File(path).length());
        List<Recording> recordings = RecordingRegistry.getRecordings();
        // The newest entry is taken as this run's recording, because recordings from other runs
        // may come before it in the list.
        Recording recording = recordings.get(recordings.size() - 1);
        assertEquals(path, recording.filesOf(FileKind.SCREEN).get(0));
        // The thumbnail file only has to exist and hold some content; its size is not fixed.
        assertTrue(new File(recording.filesOf(FileKind.THUMBNAIL).get(0)).length() > 0);
    }

    @Test
    public void anEncoderFailureReportsStopWithoutAFile() throws Exception {
        // No encoder registered: the framework's default one has buffers too small for a frame.
        record();

        assertEquals(Arrays.asList("onGalveraReadyForRecording[1]", "onGalveraRecordingStarted", "onGalveraRecordingStopped"), events);
        // A failed run must also leave no file path behind.
        assertNull(Galvera.getFilePath());
    }

    /**
     * Starts recording on a fresh activity and lets the main looper run 300 ms of frames before
     * stopping. It then polls up to 250 times at 20 ms, about 5 s, for the stop callback, because
     * the stop is reported asynchronously.
     */
    private void record() throws InterruptedException {
        HippoAdSdk.initRecorder(Robolectric.buildActivity(Activity.class).setup().get(), listener);
        HippoAdSdk.startRecorder();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        HippoAdSdk.stopRecorder();
        for (int i = 0; i < 250 && !events.contains("onGalveraRecordingStopped"); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}
