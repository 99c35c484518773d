package com.galvera.Galvera.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Authenticator;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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
    public void credentialsInTheUrlGoOnlyWithItsOwnRequest() throws Exception {
        assertEquals(Arrays.asList("ann", "s3cret"), ImageDownloader.parseCredentials("https://ann:s3cret@cdn.example/a.png"));

        server.put("/images/badge.png", 200, "image/png", png(2, 2));
        assertEquals(2, download(server.url().replace("://", "://ann:s3cret@") + "/images/badge.png").getWidth());
        assertEquals("Basic YW5uOnMzY3JldA==", server.lastAuthorization);
        assertNull(Authenticator.requestPasswordAuthentication("cdn.example", null, 80, "http", "images", "basic"));

        // An at-sign in the path is no user info.
        server.put("/images/logo@2x.png", 200, "image/png", png(4, 4));
        assertEquals(4, download(server.url() + "/images/logo@2x.png").getWidth());
        assertNull(server.lastAuthorization);
    }

    /** Each connection asks the ProxySelector its way: the body comes over the one set up with timeouts. */
    @Test
    public void aDownloadOpensOneConnection() throws Exception {
        List<URI> asked = new ArrayList<>();
        ProxySelector before = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                asked.add(uri);
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            server.put("/images/one.png", 200, "image/png", png(1, 1));
            assertEquals(1, download(server.url() + "/images/one.png").getWidth());
        } finally {
            ProxySelector.setDefault(before);
        }
        assertEquals(1, asked.size());
    }

    @Test
    public void badUrlsCallNothingBack() throws Exception {
        // As on a device, data that is no image decodes to null.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        server.put("/images/ok.png", 200, "image/png", png(1, 1));
        server.put("/images/error.png", 200, "text/html", "<html>Try again later</html>".getBytes());
        ImageDownloader.downloadImage("no url at all", callback);
        ImageDownloader.downloadImage(server.url() + "/images/missing.png", callback);
        ImageDownloader.downloadImage(server.url() + "/images/error.png", callback);
        download(server.url() + "/images/ok.png");
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.asList("main " + server.url() + "/images/ok.png"), calls);
        assertFalse(new File(StorageUtils.getBaseDirectory(), "error.png").exists());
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
