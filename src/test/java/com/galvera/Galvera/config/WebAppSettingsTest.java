package com.galvera.Galvera.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.util.Base64;

import com.galvera.Galvera.IGalveraListener;
import com.galvera.Galvera.a.AccountFixture;
import com.galvera.Galvera.communication.ActivityTracker;
import com.galvera.Galvera.device.DeviceId;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The web app's settings JSON, canOpenGalvera and the credentials check, on a debug-signed build.
 */
@RunWith(RobolectricTestRunner.class)
public class WebAppSettingsTest {
    /** A certificate with the debug subject "CN=Android Debug,O=Android,C=US". */
    private static final String DEBUG_CERT = "MIIBiDCCAS6gAwIBAgIJAMc1G4fWpA2IMAoGCCqGSM49BAMCMDcxCzAJBgNVBAYTAlVTMRAwDgYDVQQKEwdBbmRyb2lkMRYwFAYDVQQDEw1BbmRyb2lkIERlYnVnMCAXDTI2MTIxMjIyMjAyM1oYDzIxMjYxMTE4MjIyMDIzWjA3MQswCQYDVQQGEwJVUzEQMA4GA1UEChMHQW5kcm9pZDEWMBQGA1UEAxMNQW5kcm9pZCBEZWJ1ZzBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABA/u2X/kUsgE1TV9sKH0bxG3CDOsbvFOvgwUY/Ok8CqzuvWWon6IH7rWMsg4ymf6VIpwFPLkIYh/uvnxOVX5zcujITAfMB0GA1UdDgQWBBQC1uXnbGiBx7j5hjfoU37pRE8PDTAKBggqhkjOPQQDAgNIADBFAiA3CfvhZoYpzgzFPCxxVO2VmdsPkqXT6VnjCjhyRKnSkAIhALjQ7cD/oDOv1kP99IjKt07hxxT76ilcCazGjzRt2ewB";
    private Activity host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        PackageInfo info = shadowOf(host.getPackageManager()).getInternalMutablePackageInfo(host.getPackageName());
        info.signatures = new Signature[] {new Signature(Base64.decode(DEBUG_CERT, Base64.DEFAULT))};
        AccountFixture.startGalvera(host);
    }

    @Test
    public void settingsDescribeTheTrackedActivitysAppAndDevice() throws Exception {
        JSONObject settings = WebAppSettings.buildWebAppSettings();
        assertEquals("android", settings.getString("platform"));
        assertEquals(DeviceId.getHashedDeviceId(), settings.getString("deviceId"));
        assertEquals("game-id", settings.getString("clientId"));
        assertEquals(host.getPackageName(), settings.getString("packageName"));
        assertTrue(settings.getBoolean("sandbox"));
        assertTrue(settings.getInt("nativeTopBarHeightPortrait") > 0);
        assertTrue(settings.has("hasFacebookSDK"));
        assertFalse(settings.has("theme"));
    }

    @Test
    public void canOpenGalveraNeedsListenerAndActivity() {
        IGalveraListener listener = ActivityTracker.getListener();
        assertTrue(WebAppSettings.canOpenGalvera());
        ActivityTracker.setListener(null);
        assertFalse(WebAppSettings.canOpenGalvera());
        ActivityTracker.setListener(listener);
        ActivityTracker.setActivity(null);
        assertFalse(WebAppSettings.canOpenGalvera());
        ActivityTracker.setActivity(host);
    }

    @Test
    public void missingCredentialsAreToastedOnADebugBuild() {
        assertTrue(CredentialsValidator.isConfigValid());
        ShadowLooper.idleMainLooper();
        assertNull(ShadowToast.getTextOfLatestToast());

        CredentialsValidator.clientId = null;
        CredentialsValidator.redirectUri = "x";
        assertFalse(CredentialsValidator.isConfigValid());
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("following: clientId, redirectUri."));
    }
}
