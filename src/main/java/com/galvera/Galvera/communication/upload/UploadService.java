/*
 * Runs one file transfer per intent on the IntentService worker thread and reports back through a
 * ResultReceiver. uploadItem asks the item to resolve its file, UploadStartListener packs the
 * item's state into an intent, and onHandleIntent opens the file, skips the bytes already sent and
 * PUTs the rest with headers chosen by the item's status. While the request runs, a timer forwards
 * progress every 300 ms; the final status code and body, or the error message, follow as result
 * codes that UploadResultReceiver turns into UploadCallback calls.
 */
package com.galvera.Galvera.communication.upload;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.galvera.Galvera.communication.ActivityTracker;
import com.galvera.Galvera.communication.http.ApiClient;
import com.galvera.Galvera.communication.http.ProgressHttpEntity;
import com.galvera.Galvera.communication.http.ProgressListener;

import java.io.FileInputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class UploadService extends IntentService {
    public UploadService() {
        super("GalveraUploadService");
    }

    public static void uploadItem(UploadItem item, UploadCallback callback) {
        // The current activity supplies the context later used to start this service.
        Activity activity = ActivityTracker.getCurrentActivity();
        item.uploadFile(new UploadStartListener(callback, item, activity));
    }

    /**
     * Built with a Handler on the caller's thread, so results are delivered on that thread's
     * looper rather than on the worker thread.
     */
    static final class UploadResultReceiver extends ResultReceiver {
        private UploadCallback callback;
        private UploadItem item;

        public UploadResultReceiver(Handler handler, UploadItem item, UploadCallback callback) {
            super(handler);
            this.callback = callback;
            this.item = item;
        }

        // Result codes: 2 = finished, 3 = progress, 4 = error
        @Override
        protected final void onReceiveResult(int resultCode, Bundle resultData) {
            // Code 1, sent as the request starts, has no case here and is dropped; with a null
            // callback every code is dropped.
            if (this.callback != null) {
                switch (resultCode) {
                    case 2:
                        this.callback.onResponse(resultData.getInt("status_code"), resultData.getString("response"));
                        break;
                    case 3:
                        long totalBytes = resultData.getLong("bytes_total");
                        this.callback.onProgress(resultData.getLong("bytes_completed"));
                        break;
                    case 4:
                        this.callback.onError(new Exception(resultData.getString("error")));
                        break;
                }
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String accessToken = intent.getStringExtra("access_token");
        String file = intent.getStringExtra("file");
        String id = intent.getStringExtra("id");
        String itemIdentifier = intent.getStringExtra("item_Identifier");
        String target = intent.getStringExtra("target");
        // Every path below, including the error path, reports through this receiver.
        final ResultReceiver resultReceiver = intent.getParcelableExtra("result_receiver");
        final long totalBytes = intent.getLongExtra("bytes_total", 0L);
        long bytesCompleted = intent.getLongExtra("bytes_completed", 0L);
        // Last byte index for the Content-Range header; 5000 bytes give 4999.
        long end = (totalBytes - 1);

        // Shared by the upload thread, which writes bytes_completed, and the timer thread, which
        // sends it; both lock on this bundle.
        final Bundle progress = new Bundle();
        progress.putLong("bytes_total", totalBytes);
        UploadSession.UploadStatus status = UploadSession.UploadStatus.valueOf(intent.getStringExtra("status"));
        FileInputStream inputStream = null;
        HttpClient httpClient = null;
        Timer progressTracker = null;

        try {
            inputStream = new FileInputStream(file);
            // Skipping bytesCompleted and shortening the entity by the same amount sends only the
            // missing tail: with 5000 total and 1024 done, 3976 bytes go out.
            inputStream.skip(bytesCompleted);

            InputStreamEntity entity = new InputStreamEntity(inputStream, totalBytes - bytesCompleted);
            ProgressHttpEntity progressHttpEntity = new ProgressHttpEntity(entity, new ProgressListener() {
                @Override
                public final void onProgress(long completed) {
                    synchronized (progress) {
                        progress.putLong("bytes_completed", completed);
                    }
                }

                @Override
                public final void onError(Exception error) {

                }

                @Override
                public final void onSuccess(Object result) {

                }
            });

            HttpPut request = new HttpPut(target);
            request.setHeader("Authorization", "Bearer " + accessToken);

            request.setHeader("ETag", id);
            request.setHeader("Content-Disposition", String.format("name=\"%s\"; filename=\"%s\"", "asset_data", itemIdentifier));
            switch (status) {
                case INTIAL:
                    request.setHeader("Content-Type", "application/octet-stream");
                    break;
                case STARTED:
                    request.setHeader("Content-Range", String.format("bytes */%d", totalBytes));
                    break;
                case UPLOADING:
                case RESUMED:
                    request.setHeader("Content-Range", String.format("bytes %d-%d/%d", bytesCompleted, end, totalBytes));
                    break;
            }

            for (Header header : request.getAllHeaders()) {
                new StringBuilder().append("- ").append(header.getName()).append("=").append(header.getValue());
            }

            request.setEntity(progressHttpEntity);

            httpClient = new DefaultHttpClient();

            // Code 1 marks that the request is about to run.
            resultReceiver.send(1, new Bundle());

            progressTracker = new Timer();
            // First send after 300 ms, then every 300 ms until the timer is cancelled after the
            // response or an error.
            progressTracker.schedule(new TimerTask() {
                @Override
                public final void run() {
                    // The receiver gets a copy, as the upload thread keeps writing progress.
                    synchronized (progress) {
                        resultReceiver.send(3, new Bundle(progress));
                    }
                }
            }, 300L, 300L);

            // If execute or readBody throws, the catch below cancels the progress timer.
            HttpResponse httpResponse = httpClient.execute(request);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            String body = ApiClient.readBody(httpResponse);
            // The body is read before the connection manager shuts down.
            httpClient.getConnectionManager().shutdown();

            // Stops further progress ticks before the final result is sent.
            progressTracker.cancel();
            progressTracker.purge();

            Bundle bundle = new Bundle();
            bundle.putInt("status_code", statusCode);
            bundle.putString("response", body);
            resultReceiver.send(2, bundle);
        } catch (Exception e) {
            e.printStackTrace();
            if (progressTracker != null) {
                progressTracker.cancel();
            }
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
            // The stream is null if opening the file failed, so the close sits inside its own
            // catch.
            try {
                inputStream.close();
            } catch (Exception ignored) {
            }

            Bundle errorBundle = new Bundle();
            errorBundle.putString("error", e.getMessage());
            // Only the message is passed on; UploadResultReceiver wraps it in a new Exception,
            // which the item handles as a failure to retry.
            resultReceiver.send(4, errorBundle);
        }
    }

    /**
     * Implemented by UploadItem; calls arrive on the thread of the receiver's Handler.
     */
    public interface UploadCallback {
        void onResponse(int statusCode, String body);

        void onProgress(long bytesCompleted);

        void onError(Exception exception);
    }
}
