package com.galvera.Galvera.communication.prefetch;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galvera.Galvera.communication.ActivityTracker;
import com.galvera.Galvera.data.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ResourceInterceptorTest {

    @Test
    public void pagesLoadNormallyForUnservedHostsKeysAndMalformedUrls() {
        assertNull(ResourceInterceptor.intercept("https://clipshare.example/app.js?epkey=k1"));
        assertNull(ResourceInterceptor.intercept("https://cdn.media-service.example/app.js?epkey=k1"));
        assertNull(ResourceInterceptor.intercept("not a url epkey"));
    }

    @Test
    public void clearCacheEmptiesTheCacheDirectory() throws Exception {
        ActivityTracker.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        File cached = new File(StorageUtils.getCacheDirectory(), "k1");
        assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile());

        ResourceInterceptor.clearCache();

        assertFalse(new File(StorageUtils.getCacheDirectory()).exists());
        assertTrue(new File(StorageUtils.getRootDirectory()).exists());
    }
}
