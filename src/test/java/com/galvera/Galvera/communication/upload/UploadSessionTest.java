package com.galvera.Galvera.communication.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaFormat;

import com.galvera.Galvera.Galvera;
import com.galvera.Galvera.IGalveraListener;
import com.galvera.Galvera.config.WebAppSettings;
import com.galvera.Galvera.data.recording.FileKind;
import com.galvera.Galvera.data.recording.Recording;
import com.galvera.Galvera.data.recording.RecordingRegistry;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.GalveraApiServer;

@RunWith(RobolectricTestRunner.class)
public class UploadSessionTest {
    private GalveraApiServer server;
    private Recording recording;
    private final List<String> events = new ArrayList<>();
    private final List<String> progress = new ArrayList<>();
    private int servicesRun;

    /** A recording made by the recorder, as the game makes it, on the API server stand-in. */
    @Before
    public void setUp() throws Exception {
        server = new GalveraApiServer();
        WebAppSettings.currentEnvironment = WebAppSettings.Environment.DEV;
        // An encoder that copies its input, so the recorder writes a real file.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20, (in, out) -> out.put(in)));
        // Every recorder listener call is kept by name, so await can look for "onFileReady".
        Galvera.initGalvera((IGalveraListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IGalveraListener.class},
                (proxy, method, args) -> events.add(method.getName())), Robolectric.buildActivity(Activity.class).setup().get());
        Galvera.startRecording();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Galvera.stopRecording();
        await("onFileReady");
        // Picks the recording whose screen files include the reported path. If several match, the
        // last one wins.
        for (Recording made : RecordingRegistry.getRecordings()) {
            if (made.filesOf(FileKind.SCREEN).contains(Galvera.getFilePath())) {
                recording = made;
            }
        }
        // Drops the recorder's events so that only upload events are compared.
        events.clear();
        // Progress calls go to their own list, keeping the event order free of them. Items add
        // their file identifier, as in "onItemUploadCompleted screen". Every UploadListener method
        // is expected to take an argument, since args[0] is read.
        recording.uploadSession.addListener((UploadListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {UploadListener.class},
                (proxy, method, args) -> (method.getName().endsWith("Progress") ? progress : events).add(method.getName()
                        + (args[0] instanceof UploadItem ? " " + ((UploadItem) args[0]).fileItem.identifier : ""))));
    }

    @After
    public void tearDown() {
        // The environment is static, so PRODUCTION is put back for later tests.
        server.stop();
        WebAppSettings.currentEnvironment = WebAppSettings.Environment.PRODUCTION;
    }

    @Test
    public void uploadsEveryFileOfTheRecordingAndRoundTripsTheSession() throws Exception {
        UploadSession session = recording.uploadSession;
        session.start();
        await("onUploadCompleted");

        assertEquals(Arrays.asList("onUploadStarted", "onUploadSessionReceived", "onItemUploadCompleted screen",
                "onItemUploadCompleted thumbnail", "onUploadCompleted"), events);
        assertHeld(FileKind.SCREEN);
        assertHeld(FileKind.THUMBNAIL);
        // The size the server reports for the first item equals the screen file's size.
        assertEquals(Files.size(Paths.get(recording.filesOf(FileKind.SCREEN).get(0))), session.items.get(0).response.getLong("size"));

        JSONObject json = session.toJson();
        UploadSession restored = UploadManager.createSession(recording);
        restored.fromJson(json);
        // toJson after fromJson gives back the same JSON exactly.
        assertEquals(json.toString(), restored.toJson().toString());
        assertEquals(UploadSession.UploadStatus.COMPLETED, restored.items.get(1).status);
        assertEquals(FileKind.THUMBNAIL, restored.items.get(1).fileItem);
        assertEquals(recording.id, restored.sessionData.toJson().getString("id"));

        // Saved while on their way, the files are sent again in full.
        for (int i = 0; i < 2; i++) {
            json.getJSONArray("upload_items").getJSONObject(i).put("status", "RESUMED");
        }
        UploadSession resumed = UploadManager.createSession(recording);
        resumed.fromJson(json);
        // The resumed session shares the listeners, so await sees its events.
        resumed.listeners = session.listeners;
        events.clear();
        resumed.start();
        await("onUploadCompleted");
        assertHeld(FileKind.SCREEN);
        assertHeld(FileKind.THUMBNAIL);
    }

    /** The connection breaks half way: the item retries, probes, gets 308 + Range and sends the rest. */
    @Test
    public void aBrokenTransferResumesWhereTheServerStopped() throws Exception {
        // The connection is cut after half of the screen file's bytes.
        server.uploads.cutNextUploadAfter(Files.size(Paths.get(recording.filesOf(FileKind.SCREEN).get(0))) / 2);
        recording.uploadSession.start();
        await("onUploadCompleted");

        assertHeld(FileKind.SCREEN);
        assertHeld(FileKind.THUMBNAIL);
        // One service run per item, plus one for the retry after the cut.
        assertEquals(3, servicesRun);

        // The cut transfer's progress timer ended with it.
        progress.clear();
        // 700 ms of real time with no progress call shows that no timer outlived the transfer.
        Thread.sleep(700);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(), progress);
    }

    /** The server refuses every upload: each item waits 2 s before its next try, so the second after both tried sees none. */
    @Test
    public void aRefusedUploadWaitsBeforeItsNextTry() throws Exception {
        server.uploads.refuseUploadsWith(500);
        recording.uploadSession.start();
        // Steps until both items have had their first try, for at most 500 steps.
        for (int i = 0; i < 500 && servicesRun < 2; i++) {
            step();
        }
        // Then keeps stepping for 1 s. A retry sooner than 2 s would push servicesRun above 2.
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; ) {
            step();
        }
        assertEquals(2, servicesRun);
    }

    private void assertHeld(FileKind kind) throws Exception {
        assertArrayEquals(Files.readAllBytes(Paths.get(recording.filesOf(kind).get(0))), server.uploads.file(recording.id, kind.identifier));
    }

    /** Idles the main looper and runs each started UploadService as Android would, until the event (10 s at most). */
    private void await(String event) throws Exception {
        // Waits for at most 500 × 20 ms, 10 s. The failure message lists the events seen.
        for (int i = 0; i < 500 && !events.contains(event); i++) {
            step();
        }
        assertTrue(events.toString(), events.contains(event));
    }

    private void step() throws Exception {
        ShadowLooper.idleMainLooper();
        // Robolectric records started services without running them. Each one is run here
        // synchronously through create, handleIntent and destroy.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (intent != null) {
            assertEquals(UploadService.class.getName(), intent.getComponent().getClassName());
            Robolectric.buildIntentService(UploadService.class, intent).create().handleIntent().destroy();
            servicesRun++;
        } else {
            // The thread sleeps only when no service is pending, so queued services run back to
            // back.
            Thread.sleep(20);
        }
    }
}
