package com.galvera.Galvera.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galvera.Galvera.communication.ActivityTracker;
import com.galvera.Galvera.device.DeviceInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import standin.GalveraApiServer;

@RunWith(RobolectricTestRunner.class)
public class EnvironmentConfigTest {

    @After
    public void tearDown() throws Exception {
        WebAppSettings.currentEnvironment = WebAppSettings.Environment.PRODUCTION;
        dropMetrics();
    }

    @Test
    public void devPointsAtTheStandInWhileProductionStays() throws Exception {
        GalveraApiServer server = new GalveraApiServer();
        server.stop();
        WebAppSettings.currentEnvironment = WebAppSettings.Environment.PRODUCTION;
        assertEquals("https://api.clipshare.example/", EnvironmentConfig.getConfigValue("kGalveraAPIURLKey"));
        assertEquals("https://clipshare.example", EnvironmentConfig.getConfigValue("kGalveraAnalyticsBaseWebUrlKey"));

        WebAppSettings.currentEnvironment = WebAppSettings.Environment.DEV;
        assertEquals(server.url() + "/", EnvironmentConfig.getConfigValue("kGalveraAPIURLKey"));
        assertEquals(server.url() + "/apiv2/auth/oauth/access_token", EnvironmentConfig.getConfigValue("kGalveraAccessTokenURLKey"));
        assertEquals("clipshare.example", EnvironmentConfig.getConfigValue("kGalveraLoginDomainKey"));
        assertNull(EnvironmentConfig.getConfigValue("kGalveraNoSuchKey"));
    }

    @Test
    public void scaledDimensionsFollowTheScreenSizeClass() throws Exception {
        showScreen("w320dp-h470dp");
        assertEquals(3.5, DeviceInfo.getScreenSizeInches(), 0.1);
        assertEquals(365, EnvironmentConfig.getScaledDimension(7001));

        showScreen("w360dp-h640dp-xhdpi");
        assertEquals(4.6, DeviceInfo.getScreenSizeInches(), 0.1);
        assertEquals(296, EnvironmentConfig.getScaledDimension(7001));
        assertEquals(28, EnvironmentConfig.getScaledDimension(2001));

        // 5.04 in is large; whole inches per axis would have made it 4.8 in, medium.
        showScreen("w400dp-h700dp");
        assertEquals(5.04, DeviceInfo.getScreenSizeInches(), 0.01);
        assertEquals(365, EnvironmentConfig.getScaledDimension(7001));
        assertFalse(DeviceInfo.isTablet());

        showScreen("w800dp-h1280dp");
        assertTrue(DeviceInfo.isTablet());
        assertEquals(38, EnvironmentConfig.getScaledDimension(2001));
    }

    /** A new activity on the given screen; DeviceInfo keeps the first metrics it reads, so they are dropped first. */
    private static void showScreen(String qualifiers) throws Exception {
        RuntimeEnvironment.setQualifiers(qualifiers);
        dropMetrics();
        ActivityTracker.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
    }

    private static void dropMetrics() throws Exception {
        Field metrics = DeviceInfo.class.getDeclaredField("metrics");
        metrics.setAccessible(true);
        metrics.set(null, null);
    }
}
