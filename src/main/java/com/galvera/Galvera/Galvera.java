/*
 * Records the host's current activity to an MP4 file. startRecording builds a Recorder, which
 * sizes the video, sets up an AVC encoder, a muxer and a worker thread, then loops on the main
 * thread: it draws the decor view into a bitmap every 1000/15 ms and posts each bitmap to the
 * worker. The worker converts each bitmap to NV12, feeds it to the encoder and drains the encoded
 * samples into the muxer. stopRecording marks the next frame as the last one. After encoding that
 * frame, the worker closes the codec and muxer, saves a PNG thumbnail, fills in the Recording and
 * tells the listener on the main thread.
 */
package com.galvera.Galvera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.galvera.Galvera.a.AccountManager;
import com.galvera.Galvera.communication.ActivityTracker;
import com.galvera.Galvera.communication.upload.UploadManager;
import com.galvera.Galvera.data.StorageUtils;
import com.galvera.Galvera.data.recording.FileKind;
import com.galvera.Galvera.data.recording.Recording;
import com.galvera.Galvera.data.recording.RecordingRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.UUID;

/**
 * The host's entry points. The recorder draws the tracked activity's window into a bitmap at a
 * fixed rate and encodes the frames to an MP4 file with the platform's AVC encoder.
 */
public final class Galvera {
    private static final String TAG = "Galvera";
    /**
     * Non-null only between startRecording and stopRecording. Both are synchronized on the class,
     * so one Recorder is current at a time, though a stopped one may still be finishing on its
     * worker.
     */
    private static Recorder recorder;
    /**
     * Volatile because getFilePath may read it on any thread, while the worker clears it after a
     * recording that wasn't written.
     */
    private static volatile String filePath;

    public static void initGalvera(IGalveraListener listener, Activity activity) {
        ActivityTracker.setActivity(activity);
        ActivityTracker.setListener(listener);
        AccountManager.restoreSession();
        // Reports 1 when the API level allows recording and 0 otherwise. The activity and listener
        // are stored first, so later calls find them.
        listener.onGalveraReadyForRecording(isRecordingSupported() ? 1 : 0);
    }

    /** MediaCodec buffers by index and MediaMuxer, which the recorder uses, need API 21. */
    public static boolean isRecordingSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static synchronized void startRecording() {
        Activity activity = ActivityTracker.getActivity();
        // Returns without any report when a recording is running, when no activity has been set,
        // or when the API level is below 21.
        if (recorder != null || activity == null || !isRecordingSupported()) {
            return;
        }
        Recording recording = new Recording(UUID.randomUUID().toString());
        String path = StorageUtils.getRecordingsDirectory() + "/" + recording.id + ".mp4";
        try {
            recorder = new Recorder(activity, recording, path);
        } catch (Exception e) {
            Log.e(TAG, "Recording could not start", e);
            return;
        }
        // Set only once the Recorder exists; at that point it names a file that has no content
        // yet.
        filePath = path;
        recording.uploadSession = UploadManager.createSession(recording);
        RecordingRegistry.register(recording);
        ActivityTracker.getListener().onGalveraRecordingStarted();
    }

    /** Finishes the file in the background, then reports stopped and, if it was written, the file. */
    public static synchronized void stopRecording() {
        if (recorder != null) {
            recorder.stop();
            // Cleared at once, so startRecording can begin a new Recorder while this one's last
            // frame and finish still run on its own worker thread.
            recorder = null;
        }
    }

    public static String getFilePath() {
        return filePath;
    }

    /**
     * Posted to the main handler as the frame loop. Each run schedules the next one, so the loop
     * continues until a run sees stopping.
     */
    private static final class Recorder implements Runnable {
        private static final String MIME = MediaFormat.MIMETYPE_VIDEO_AVC;
        private static final int FRAME_RATE = 15;
        private final Activity activity;
        private final Recording recording;
        private final String path;
        private final int width, height;
        private final float scale;
        private final MediaCodec codec;
        private final MediaMuxer muxer;
        private final Handler main = new Handler(Looper.getMainLooper());
        private final Handler worker;
        /**
         * Presentation times are microseconds since construction, so the first frame's time is
         * near zero.
         */
        private final long startNs = System.nanoTime();
        /**
         * stopping is set by stop() on the caller's thread and read by run() on the main thread,
         * hence volatile. ended is only touched on the main thread.
         */
        private volatile boolean stopping;
        private boolean ended;
        private int track = -1;
        /**
         * Written and read only on the worker thread. Once set, encode skips every later frame and
         * finish treats the file as not written.
         */
        private Exception error;

        Recorder(Activity activity, Recording recording, String path) throws IOException {
            this.activity = activity;
            this.recording = recording;
            this.path = path;
            View decor = activity.getWindow().getDecorView();
            // Before layout the decor view measures 0, so the display size is used instead.
            int w = decor.getWidth() > 0 ? decor.getWidth() : activity.getResources().getDisplayMetrics().widthPixels;
            int h = decor.getHeight() > 0 ? decor.getHeight() : activity.getResources().getDisplayMetrics().heightPixels;
            // Example: a 2560x1440 window gives scale 0.5 and a 1280x720 video. Windows whose
            // longer side is 1280 or less keep scale 1.
            scale = Math.min(1f, 1280f / Math.max(w, h));
            width = (int) (w * scale) & ~15; // encoders take whole macroblocks
            // Example: 1000x700 at scale 1 becomes 992x688, with each side rounded down to a
            // multiple of 16.
            height = (int) (h * scale) & ~15;
            MediaFormat format = MediaFormat.createVideoFormat(MIME, width, height);
            // The encoder is told to expect what toNv12 produces: a Y plane followed by
            // interleaved U and V bytes.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
            // Three bits per pixel per second: 1280x720 asks for 2,764,800 bit/s.
            format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 3);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
            // A key frame every second.
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            // Creates the recordings directory if it is missing, since the muxer opens the file
            // right after.
            new File(path).getParentFile().mkdirs();
            codec = MediaCodec.createEncoderByType(MIME);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // The codec is running and the worker exists before the first frame is posted, because
            // run() hands frames to both.
            codec.start();
            HandlerThread thread = new HandlerThread("GalveraRecorder");
            thread.start();
            worker = new Handler(thread.getLooper());
            // Starts the loop. The constructor runs on startRecording's thread, but every frame is
            // drawn on the main thread.
            main.post(this);
        }

        /** Draws a frame on the main thread, where the views live, and encodes it on the worker. */
        @Override
        public void run() {
            if (ended) {
                return;
            }
            // Reads stopping once: this frame is the last exactly when stop() ran before it.
            // Setting ended makes any run already queued after it return without drawing.
            final boolean last = ended = stopping;
            // A new bitmap each frame, because the worker may still hold the previous one; the
            // last bitmap is kept for the thumbnail.
            final Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(frame);
            canvas.scale(scale, scale);
            // Because the canvas is scaled first, the whole window is drawn into the reduced
            // bitmap.
            activity.getWindow().getDecorView().draw(canvas);
            final long ptsUs = (System.nanoTime() - startNs) / 1000;
            if (!last) {
                // Not rescheduled after the last frame, which ends the loop. 1000/15 is 66 ms in
                // integer division, about 15 frames a second.
                main.postDelayed(this, 1000 / FRAME_RATE);
            }
            worker.post(() -> {
                // The worker runs frames in the order they were posted, and finish follows the
                // last frame on the same thread.
                encode(frame, ptsUs, last);
                if (last) {
                    finish(frame);
                }
            });
        }

        /** The next frame is the last one, and ends the stream. */
        void stop() {
            stopping = true;
            // Drops the pending delayed frame and posts one now, so the end doesn't wait up to a
            // frame interval.
            main.removeCallbacks(this);
            main.post(this);
        }

        private void encode(Bitmap frame, long ptsUs, boolean last) {
            try {
                if (error == null) {
                    // Waits up to 1 s for an input buffer on the last frame, which carries end of
                    // stream, and 10 ms otherwise. If no buffer frees up, the frame is dropped,
                    // but drain still runs.
                    int index = codec.dequeueInputBuffer(last ? 1000000 : 10000);
                    if (index >= 0) {
                        ByteBuffer input = codec.getInputBuffer(index);
                        input.clear();
                        // toNv12 yields width*height*3/2 bytes, e.g. 1,382,400 for 1280x720.
                        input.put(toNv12(frame));
                        // The byte count is the buffer position after the put.
                        codec.queueInputBuffer(index, 0, input.position(), ptsUs, last ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                    }
                    drain(last);
                }
            } catch (Exception e) {
                Log.e(TAG, "Encoding failed", e);
                // Any failure stops encoding for the rest of the recording.
                error = e;
            }
        }

        private void drain(boolean last) {
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            for (int waits = 0; ; ) {
                // Mid-recording it only takes what is ready (timeout 0). On the last frame it
                // polls every 10 ms for the end-of-stream buffer.
                int index = codec.dequeueOutputBuffer(info, last ? 10000 : 0);
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // The encoder announces its output format before the first sample. The track
                    // is added and the muxer started only then, since samples can't be written
                    // before a started muxer has a track.
                    track = muxer.addTrack(codec.getOutputFormat());
                    muxer.start();
                } else if (index >= 0) {
                    ByteBuffer output = codec.getOutputBuffer(index);
                    // Skips empty buffers, samples that arrive before the track exists, and
                    // codec-config buffers, whose data reaches the muxer through the output
                    // format.
                    if (info.size > 0 && track >= 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                        output.position(info.offset);
                        output.limit(info.offset + info.size);
                        muxer.writeSampleData(track, output, info);
                    }
                    codec.releaseOutputBuffer(index, false);
                    // The end-of-stream buffer ends the drain.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        return;
                    }
                } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER && (!last || ++waits > 100)) {
                    return;
                }
            }
        }

        /** Closes the file, adds it and the last frame as thumbnail to the recording, reports both. */
        private void finish(Bitmap lastFrame) {
            try {
                // Either stop may throw, e.g. muxer.stop when the muxer never started because no
                // output format arrived. The first error recorded is the one kept.
                codec.stop();
                muxer.stop();
            } catch (RuntimeException e) {
                error = error != null ? error : e;
            }
            // Released even when stopping failed.
            codec.release();
            muxer.release();
            // The worker's looper ends once this message finishes.
            worker.getLooper().quitSafely();
            // A file counts as written only when there was no error and its length is above zero.
            final boolean written = error == null && new File(path).length() > 0;
            if (written) {
                recording.files.put(FileKind.SCREEN, Collections.singletonList(path));
                // The thumbnail sits beside the video, e.g. <id>.mp4 gives <id>.png.
                String thumbnail = path.replace(".mp4", ".png");
                try (OutputStream out = new FileOutputStream(thumbnail)) {
                    lastFrame.compress(Bitmap.CompressFormat.PNG, 100, out);
                    recording.files.put(FileKind.THUMBNAIL, Collections.singletonList(thumbnail));
                } catch (IOException e) {
                    Log.e(TAG, "Thumbnail not written", e);
                }
            } else {
                // The file is deleted, and getFilePath returns null from then on.
                new File(path).delete();
                filePath = null;
            }
            // Listener calls go to the main thread, and onFileReady follows only a written file.
            main.post(() -> {
                ActivityTracker.getListener().onGalveraRecordingStopped();
                if (written) {
                    ActivityTracker.getListener().onFileReady(path);
                }
            });
        }

        /** ARGB to YUV 4:2:0 semi-planar (BT.601): the Y plane, then interleaved U and V. */
        private static byte[] toNv12(Bitmap frame) {
            // U and V bytes start after the w*h Y bytes, one pair per 2x2 block, taken from the
            // block's top-left pixel.
            int w = frame.getWidth(), h = frame.getHeight(), uv = w * h;
            int[] argb = new int[w * h];
            frame.getPixels(argb, 0, w, 0, 0, w, h);
            // Width and height are multiples of 16, so the w*h/2 chroma bytes fill the rest of the
            // buffer exactly.
            byte[] yuv = new byte[w * h * 3 / 2];
            for (int j = 0; j < h; j++) {
                for (int i = 0; i < w; i++) {
                    int c = argb[j * w + i], r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                    // Example: white (255,255,255) gives Y = (56100+128)>>8 + 16 = 235 and U = V =
                    // 128.
                    yuv[j * w + i] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                    if ((j & 1) == 0 && (i & 1) == 0) {
                        yuv[uv++] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                        yuv[uv++] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    }
                }
            }
            return yuv;
        }
    }
}
