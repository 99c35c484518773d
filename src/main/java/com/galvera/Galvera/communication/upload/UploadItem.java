/*
 * Tracks the upload of one recorded file to the server and drives its retries and resumes. A new
 * item resolves its file to learn its size, and UploadSession calls resume() once the server
 * session exists. resume either starts the full transfer through UploadService or first sends a
 * PUT with a Content-Range header, and a 308 reply to that PUT, handled in onChunkResponse, sets
 * bytesCompleted before the transfer restarts from that offset. Service callbacks arrive in
 * onResponse, onProgress and onError, failures are retried with growing delays, and each outcome
 * goes to the single listener, which the session sets to its aggregate listener.
 */
package com.galvera.Galvera.communication.upload;

import com.galvera.Galvera.data.StorageUtils;
import com.galvera.Galvera.data.recording.FileCallback;
import com.galvera.Galvera.data.recording.FileKind;
import com.galvera.Galvera.communication.http.ApiClient;
import com.galvera.Galvera.communication.http.HttpCallback;
import com.galvera.Galvera.communication.upload.UploadSession.UploadStatus;
import com.galvera.Galvera.device.GalveraLogger;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONException;
import org.json.JSONObject;

public final class UploadItem implements HttpCallback, UploadService.UploadCallback {
    public UploadStatus status;
    public FileKind fileItem;
    public long totalBytes;
    /**
     * Offset of the next byte to send; set from a 308 Range reply or from service progress, and
     * summed by UploadSession.getBytesCompleted.
     */
    public long bytesCompleted;
    public JSONObject response;
    UploadSession session;
    private final int maxRetries = 5;
    /**
     * Failures counted against maxRetries; each failure increments it, and the count carries over
     * from one attempt to the next.
     */
    private int retryCount;
    /**
     * Set by UploadSession to its aggregate listener and cleared by detach, which is why every
     * call site checks it for null.
     */
    UploadListener listener;

    protected UploadItem(UploadSession session, FileKind fileItem) {
        this.session = session;
        this.fileItem = fileItem;
        this.status = UploadStatus.INTIAL;
        this.bytesCompleted = 0;
        this.totalBytes = 0;

        // The size is read once the recording resolves the file; until then totalBytes stays 0, so
        // the item adds nothing to the session's progress total.
        uploadFile(new FileCallback() {
            @Override
            public final void onFileReady(FileKind file, String filePath) {
                totalBytes = StorageUtils.getFileSize(filePath);
                Long bytesSize = totalBytes;
            }

            @Override
            public final void onFileFailure(FileKind file, Exception error) {
                error.printStackTrace();
            }
        });
    }

    /**
     * Restores status, file kind and total size; bytesCompleted starts at 0, so a resume sends the
     * file again from its start, and fileItem stays null if the JSON lacks either key.
     */
    protected UploadItem(UploadSession session, JSONObject json) {
        this.session = session;
        try {
            status = UploadStatus.valueOf(json.getString("status"));
            fileItem = FileKind.valueOf(json.getString("item_identifier"));
            totalBytes = json.optLong("bytes_total");
        } catch (JSONException ignored) {
        }
    }

    /**
     * Sets UPLOADING before handing the item to the service, so the intent built for it carries
     * that status unless the status changes before the file is ready.
     */
    private void startUpload() {
        status = UploadStatus.UPLOADING;
        UploadService.uploadItem(this, this);
    }

    /**
     * Example: recording id r1 and identifier screen give /sessions/r1/files?identifier=screen,
     * which UploadStartListener turns into the full target URL.
     */
    protected final String uploadPath() {
        return "/sessions/" + session.recording.id + "/files?identifier=" + fileItem.identifier;
    }

    @Override
    public final void onResponse(int statusCode, String body) {
        if (statusCode != 200) {
            this.status = UploadStatus.STARTED;
            onRequestError(new Exception("Upload answered " + statusCode));
        } else {
            this.status = UploadStatus.COMPLETED;

            try {
                // A body that is not JSON leaves response unchanged, but the item still counts as
                // completed and the listener is told.
                this.response = new JSONObject(body);
            } catch (JSONException ignored) {
            }

            if (listener != null) {
                listener.onItemUploadCompleted(this);
            }
        }
    }

    @Override
    public final void onProgress(final long bytesCompleted) {
        // Stores the count reported by the service and lets the listener recompute session
        // progress.
        this.bytesCompleted = bytesCompleted;

        if (listener != null) {
            listener.onItemUploadProgress(this);
        }
    }

    @Override
    public final void onError(final Exception error) {
        onRequestError(error);
    }

    @Override
    public final void onRequestProgress(long bytesCompleted) {
    }

    protected final void uploadFile(FileCallback listener) {
        this.session.recording.resolveFile(this.fileItem, listener);
    }

    @Override
    public final void onRequestError(Exception e) {
        // Retry with exponential backoff before giving up
        if (this.retryCount++ < maxRetries) {
            // retryCount has already been incremented by the check above, so delays run 2, 4, 8,
            // 16 and 32 seconds for failures one to five; the sixth failure reaches the else
            // branch.
            GalveraLogger.error(
                    "Upload failed " + e.toString() + "! Retrying in " + Math.round(Math.pow(2, this.retryCount)) + " seconds");

            // Each retry creates a new Timer, cancelled once its one task runs.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public final void run() {
                    timer.cancel();
                    // Retries go through resume(), so the item's status at that moment chooses
                    // between a direct upload and a range probe.
                    resume();
                }
            }, Math.round(Math.pow(2, this.retryCount)) * 1000);

            return;
        } else {
            // Only the listener learns of the failure, together with the last error.
            status = UploadStatus.FAILED;

            if (listener != null) {
                listener.onItemUploadFailed(this, e);
            }
        }
    }

    @Override
    public final void onChunkResponse(Object response) {
        HttpResponse httpResponse = (HttpResponse) response;

        // 308 reports the byte range already received; continue after it
        if (httpResponse.getStatusLine().getStatusCode() == 308) {
            Header range = httpResponse.getLastHeader("Range");
            if (range != null) {
                // Example: a header bytes=0-1023 splits so that parts[1] is 1023, and
                // bytesCompleted becomes 1024, the first byte still missing; a value of 0 is left
                // as 0.
                String[] parts = range.getValue().split("-");
                bytesCompleted = Long.parseLong(parts[1]);
                if (bytesCompleted > 0) {
                    bytesCompleted = bytesCompleted + 1;
                }
            }

            // Restarts the transfer from the new offset; a reply with any status other than 308
            // gets no action in this method.
            startUpload();
        }
    }

    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            UploadStatus targetStatus;
            // UPLOADING is saved as RESUMED, so a restored item sends a ranged request from
            // resume() rather than a probe.
            switch (this.status) {
                case UPLOADING:
                    targetStatus = UploadStatus.RESUMED;
                    break;
                default:
                    targetStatus = this.status;
                    break;
            }

            json.put("status", targetStatus.name());
            json.put("item_identifier", this.fileItem.name());
            json.put("bytes_total", this.totalBytes);
        } catch (JSONException e) {
        }
        return json;
    }

    public final void resume() {
        // An item that was never started goes straight to the service without a probe.
        if (status == UploadStatus.INTIAL) {
            startUpload();
            return;
        }

        HttpUriRequest request = ApiClient.createRequest(ApiClient.HttpMethod.PUT, uploadPath());
        long end = (this.totalBytes - 1);

        request.setHeader("ETag", session.recording.id);
        request.setHeader("Content-Disposition", String.format("name=\"%s\"; filename=\"%s\"", "asset_data", this.fileItem.identifier));
        switch (this.status) {
            case INTIAL:
                request.setHeader("Content-Type", "application/octet-stream");
                break;
            case UPLOADING:
            case STARTED:
                request.setHeader("Content-Range", String.format("bytes */%d", this.totalBytes));
                break;
            case RESUMED:
                request.setHeader("Content-Range", String.format("bytes %d-%d/%d", bytesCompleted, end, this.totalBytes));
                break;
        }

        for (Header header : request.getAllHeaders()) {
            new StringBuilder().append("- ").append(header.getName()).append("=").append(header.getValue());
        }

        // The reply is delivered through the HttpCallback methods this class implements;
        // onChunkResponse acts on a 308 by restarting at the reported offset.
        ApiClient.execute(request, this);
    }
}
