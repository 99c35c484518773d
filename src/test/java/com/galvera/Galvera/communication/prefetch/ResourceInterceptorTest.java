/*
 * Robolectric tests of ResourceInterceptor and PrefetchedFile. A URL whose epkey names a cached
 * file on a served host is answered from the cache directory; otherwise null lets the page load
 * normally. clearCache removes that directory but keeps the storage root. A download that breaks
 * mid-stream leaves nothing to serve.
 */
package com.galvera.Galvera.communication.prefetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galvera.Galvera.communication.ActivityTracker;
import com.galvera.Galvera.data.StorageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ResourceInterceptorTest {

    @Before
    public void setUp() {
        // Each test starts by setting a fresh activity as the tracked one.
        ActivityTracker.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @Test
    public void pagesLoadNormallyForUnservedHostsKeysAndMalformedUrls() {
        // A null result lets the page load normally: this line covers a host that is not served,
        // the next a key with no cached file, and the last an unparsable URL.
        assertNull(ResourceInterceptor.intercept("https://clipshare.example/app.js?epkey=k1"));
        assertNull(ResourceInterceptor.intercept("https://cdn.media-service.example/app.js?epkey=k1"));
        assertNull(ResourceInterceptor.intercept("not a url epkey"));
    }

    @Test
    public void clearCacheEmptiesTheCacheDirectory() throws Exception {
        File cached = new File(StorageUtils.getCacheDirectory(), "k1");
        // mkdirs returns true only when it creates the directory, so this also requires that the
        // cache directory did not exist yet.
        assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile());

        ResourceInterceptor.clearCache();

        assertFalse(new File(StorageUtils.getCacheDirectory()).exists());
        assertTrue(new File(StorageUtils.getRootDirectory()).exists());
    }

    @Test
    public void aPrefetchedFileIsServedForItsKey() throws Exception {
        File cached = new File(StorageUtils.getCacheDirectory(), "k2");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), "ok".getBytes());
        // The first byte read, 'o', shows the response streams the cached file for key k2.
        assertEquals('o', ResourceInterceptor.intercept("https://cdn.media-service.example/app.js?epkey=k2").getData().read());
    }

    @Test
    public void aDownloadThatBreaksLeavesNothingToServe() throws Exception {
        new File(StorageUtils.getCacheDirectory()).mkdirs();
        PrefetchedFile file = new PrefetchedFile();
        file.fileName = "k3";
        CountDownLatch closed = new CountDownLatch(1);
        // This stream yields 2000 bytes of 'x' and then throws, like a connection reset
        // mid-download; close counts down the latch so the test can see the stream was closed.
        file.onSuccess(new InputStream() {
            int left = 2000;

            @Override
            public int read() throws IOException {
                if (left-- <= 0) {
                    throw new IOException("connection reset");
                }
                return 'x';
            }

            @Override
            public void close() {
                closed.countDown();
            }
        });
        // Idling lets any main-looper part of the download run; the latch then waits up to 5 s for
        // the close.
        ShadowLooper.idleMainLooper();
        assertTrue(closed.await(5, TimeUnit.SECONDS));
        // After the failure, the partial file must not be served.
        assertNull(file.toWebResourceResponse());
    }
}
