/*
 * Builds Android sharing intents: an email compose intent carrying the optional subject and body
 * from ShareData, and a chooser that sends an MP4 stream URI with read and write grants through
 * ViewLauncher. CompletionResult turns any activity result into a plain completion callback.
 */
package com.galvera.Galvera.communication.share;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.galvera.Galvera.communication.ActivityResultCallback;
import com.galvera.Galvera.data.ShareData;
import com.galvera.Galvera.view.ViewLauncher;

public final class ShareHelper
{
    /**
     * Create sharing intent for email.
     * @param {ShareData} Content data
     * @return {Intent} Email intent
     */
    public static Intent createEmailIntent(ShareData shareData)
    {        
        // ACTION_SENDTO with a bare mailto: URI targets email handlers and sets no recipient.
        final Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        // Null fields are skipped, so the extra is left out rather than stored as null.
        if (shareData.subject != null)
        {
            i.putExtra(Intent.EXTRA_SUBJECT, shareData.subject);
        }
        if (shareData.text != null)
        {
            i.putExtra(Intent.EXTRA_TEXT, shareData.text);
        }
        return i;
    }
    
    public static void shareVideo(String videoUri)
    {
        final Intent sendIntent = new Intent(Intent.ACTION_SEND);
        final String dataType = "video/mp4";
        sendIntent.setType(dataType);
        sendIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(videoUri));
        final Intent chosenIntent = Intent.createChooser(sendIntent, "Choose destination :");
        // The grant flags are set on both the inner send intent and the chooser wrapper.
        chosenIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        ViewLauncher.launch(chosenIntent);
    }

    public static final class CompletionResult
        implements ActivityResultCallback
    {
        final CompletionCallback callback;

        public CompletionResult(CompletionCallback callback)
        {
            this.callback = callback;
        }

        @Override
        public final void onResult(int resultCode, Intent data, Bundle extras)
        {
            // Result code, data and extras are ignored, so every outcome, including a cancel,
            // counts as completion.
            callback.onComplete();
        }
    }
}
