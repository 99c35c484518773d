package com.galvera.Galvera.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import com.galvera.Galvera.communication.ActivityTracker;
import com.galvera.Galvera.data.StorageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import standin.GalveraApiServer;

@RunWith(RobolectricTestRunner.class)
public class ImageDownloaderTest {
    private GalveraApiServer server;
    private final List<String> calls = new ArrayList<>();
    private Bitmap bitmap;

    private final DownloadCallback callback = new DownloadCallback() {
        @Override
        public void onDownloaded(String url, Bitmap result) {
            calls.add((Looper.myLooper() == Looper.getMainLooper() ? "main " : "other ") + url);
            bitmap = result;
        }
    };

    @Before
    public void setUp() throws IOException {
        ActivityTracker.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        server = new GalveraApiServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void downloadsOnceThenServesTheStoredFileUntilTheServerHasANewerOne() throws Exception {
        server.put("/images/logo.png", 200, "image/png", png(3, 2));
        String url = server.url() + "/images/logo.png";

        assertEquals(3, download(url).getWidth());
        assertEquals("main " + url, calls.get(0));
        File stored = new File(StorageUtils.getBaseDirectory(), "logo.png");
        assertArrayEquals(png(3, 2), Files.readAllBytes(stored.toPath()));

        // The server's copy is not newer, so the stored file is decoded (another image put there shows it).
        Files.write(stored.toPath(), png(5, 4));
        assertEquals(5, download(url).getWidth());

        assertTrue(stored.setLastModified(System.currentTimeMillis() - 3600000));
        assertEquals(3, download(url).getWidth());
        assertArrayEquals(png(3, 2), Files.readAllBytes(stored.toPath()));
    }

    @Test
    public void credentialsInTheUrlGoToTheAuthenticator() throws Exception {
        assertEquals(Arrays.asList("ann", "s3cret"), ImageDownloader.parseCredentials("https://ann:s3cret@cdn.example/a.png"));

        server.put("/images/badge.png", 200, "image/png", png(2, 2));
        URL url = new URL(server.url().replace("://", "://ann:s3cret@") + "/images/badge.png");
        assertEquals(2, download(url.toString()).getWidth());
        PasswordAuthentication auth = Authenticator.requestPasswordAuthentication(url.getHost(), null, url.getPort(), "http", "images", "basic");
        assertEquals("ann", auth.getUserName());
        assertEquals("s3cret", new String(auth.getPassword()));
    }

    @Test
    public void badUrlsCallNothingBack() throws Exception {
        server.put("/images/ok.png", 200, "image/png", png(1, 1));
        ImageDownloader.downloadImage("no url at all", callback);
        ImageDownloader.downloadImage(server.url() + "/images/missing.png", callback);
        download(server.url() + "/images/ok.png");
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.asList("main " + server.url() + "/images/ok.png"), calls);
    }

    private Bitmap download(String url) throws InterruptedException {
        int before = calls.size();
        ImageDownloader.downloadImage(url, callback);
        for (int i = 0; i < 250 && calls.size() == before; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return bitmap;
    }

    private static byte[] png(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }
}
