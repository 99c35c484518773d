/*
 * Robolectric tests of ShareHelper. An email intent is a mailto SENDTO that carries subject and
 * text only when they are set. shareVideo starts a chooser from the activity given to Galvera,
 * wrapping an mp4 SEND intent, with read and write URI grants on both intents.
 */
package com.galvera.Galvera.communication.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.galvera.Galvera.Galvera;
import com.galvera.Galvera.IGalveraListener;
import com.galvera.Galvera.data.ShareData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {
    /**
     * Both grant flags together; the chooser must carry exactly these flags, and the inner intent
     * at least these.
     */
    private static final int GRANTS = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;

    @Test
    public void emailIntentCarriesTheSubjectAndTextThatAreSet() {
        ShareData data = new ShareData();
        data.subject = "My clip";
        data.text = "Look at this";
        Intent mail = ShareHelper.createEmailIntent(data);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:"), mail.getData());
        assertEquals("My clip", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Look at this", mail.getStringExtra(Intent.EXTRA_TEXT));

        // Clearing the subject must drop the extra entirely rather than put a null value.
        data.subject = null;
        assertFalse(ShareHelper.createEmailIntent(data).hasExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void shareVideoLaunchesAChooserFromTheGamesActivityWithTheUriGrants() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // The chooser is looked for on the activity passed to initGalvera; the listener proxy
        // answers every call with null.
        Galvera.initGalvera((IGalveraListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IGalveraListener.class},
                (proxy, method, args) -> null), game);

        ShareHelper.shareVideo("content://com.hm.mixcolor.files/recordings/clip.mp4");

        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(GRANTS, chooser.getFlags());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        // The inner intent may carry other flags too; only the two grants are required.
        assertEquals(GRANTS, send.getFlags() & GRANTS);
        assertEquals(Uri.parse("content://com.hm.mixcolor.files/recordings/clip.mp4"), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
