package com.galvera.Galvera.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;

import com.galvera.Galvera.config.EnvironmentConfig;
import com.galvera.Galvera.data.StorageUtils;
import com.galvera.Galvera.device.GalveraLogger;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Downloads images on background AsyncTasks and caches them as files in the storage base
 * directory; a second task clears stale per-package directories from the storage root.
 * downloadImageAs posts to the main handler, which starts a DownloadTask on the thread pool.
 * doInBackground reuses the cached file when a HEAD request shows it is current and otherwise
 * downloads and decodes the image. onPostExecute passes the URL and bitmap to the callback only
 * when the result is true. Credentials in a URL's user info become a Basic Authorization header.
 */
public final class ImageDownloader {

    private static final class DownloadTask extends AsyncTask<Object, Object, Object> {

        /**
         * Set from the first task argument in doInBackground and passed back to the callback in
         * onPostExecute, which then clears it.
         */
        private String url = null;
        private String fileName = null;
        private Bitmap bitmap = null;
        private DownloadCallback callback = null;
        private HttpURLConnection connection = null;
        private boolean cancelled = false;

        public DownloadTask(DownloadCallback theCallback) {
            this.callback = theCallback;
        }

        /**
         * Builds but does not connect a HEAD request with 10-second timeouts; the later
         * getLastModified and getResponseCode calls open it. On a malformed URL it returns null,
         * and both readers catch the resulting exception and report no information.
         */
        private HttpURLConnection openHeadConnection(String urlString) {
            HttpURLConnection retVal = null;
            try {
                // setFollowRedirects is static, so it applies to every HttpURLConnection created
                // afterwards in the process, not only this one.
                HttpURLConnection.setFollowRedirects(true);
                URL address = new URL(urlString);
                retVal = (HttpURLConnection) address.openConnection();
                retVal.setConnectTimeout(10000);
                retVal.setReadTimeout(10000);
                // Credentials embedded as user:password@ go with this connection only.
                if (parseCredentials(urlString) != null) {
                    final ArrayList<String> credentials = parseCredentials(urlString);
                    // Set username/password
                    retVal.setRequestProperty("Authorization", basicAuthorization(credentials));
                }
                retVal.setRequestMethod("HEAD");
            } catch (Exception e) {
            }
            return retVal;
        }

        /**
         * Reads the whole response into memory, decodes it as a bitmap and, when it decodes and a
         * file name is given, writes the same bytes under the base directory using only the last
         * path segment of that name.
         */
        private boolean downloadToFile(String urlString, String fileName) {
            URL url = null;
            InputStream stream = null;
            OutputStream outFile = null;
            try {
                url = new URL(urlString);
            } catch (Exception e) {
                GalveraLogger.info("Problems with url: " + e.getMessage());
                // onCancelled only sets the cancelled flag; it does not stop the task, so the
                // return value ends this call.
                this.onCancelled();
                return false;
            }
            try {
                connection = (HttpURLConnection) url.openConnection();
                if (parseCredentials(urlString) != null) {
                    final ArrayList<String> credentials = parseCredentials(urlString);
                    // Set username/password
                    connection.setRequestProperty("Authorization", basicAuthorization(credentials));
                }
                connection.setUseCaches(false);
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.connect();
            } catch (Exception e) {
                GalveraLogger.info("Problems opening connection: " + e.getMessage());
            }
            // If the input stream could not be opened, stream stays null, the read below throws,
            // and the catch returns false.
            if (connection != null) {
                try {
                    stream = new BufferedInputStream(connection.getInputStream());

                } catch (Exception e) {
                    GalveraLogger.info("Problems opening stream: " + e.getMessage());
                }
                ByteArrayOutputStream bufferStream = new ByteArrayOutputStream();
                this.onCancelled();
                // The body is read in 1024-byte chunks into memory, so the whole image is held
                // before it is decoded or written.
                byte buf[] = new byte[1024];
                int count;
                try {
                    while ((count = stream.read(buf)) != -1) {
                        publishProgress();
                        bufferStream.write(buf, 0, count);
                    }
                    // decodeStream returns null for data that is not an image; that is neither
                    // stored nor reported as a download.
                    this.bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(bufferStream.toByteArray()));

                    if (this.bitmap != null && fileName != null) {
                        // Only the last path segment is kept, so a name such as "a/b/logo.png" is
                        // saved as logo.png in the base directory.
                        outFile = StorageUtils.openOutputStream(StorageUtils.getBaseDirectory() + "/" + new File(fileName).getName());
                        outFile.write(bufferStream.toByteArray());
                        outFile.flush();
                        outFile.close();
                        outFile = null;
                    }
                    buf = null;
                } catch (Exception e) {
                    GalveraLogger.info("Problems downloading file: " + e.getMessage());
                    try {
                        stream.close();
                        outFile.close();
                    } catch (Exception ignored) {
                    }
                    return false;
                }
                try {
                    bufferStream.flush();
                    bufferStream.close();
                    stream.close();
                    bufferStream = null;
                    stream = null;
                } catch (Exception e) {
                }
            } else {
                return false;
            }
            // True only when the bytes decoded to a bitmap.
            return this.bitmap != null;
        }

        /**
         * Any error while reading the status code counts as modified, so the caller relies on the
         * date check instead.
         */
        private static boolean isNotModified(HttpURLConnection connection) {
            try {
                if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                    return true;
                }
            } catch (Exception e) {
            }
            return false;
        }

        /**
         * getLastModified returns 0 when the header is missing, which maps to null here, as does
         * any failure.
         */
        private static Date getLastModifiedDate(HttpURLConnection connection) {
            Date retVal = null;
            long lastModifiedLong = -1;
            try {
                lastModifiedLong = connection.getLastModified();
            } catch (Exception e) {
            }
            if (lastModifiedLong > 0) {
                retVal = new Date(lastModifiedLong);
            }
            return retVal;
        }

        /**
         * params[0] is the URL and params[1] the target file name, both cast to String; a missing
         * name skips both the cache check and the file write.
         */
        @Override
        protected Object doInBackground(Object... params) {
            url = null;

            if (params != null) {
                if (params.length > 0) {
                    url = (String) params[0];
                }
                if (params.length > 1) {
                    fileName = (String) params[1];
                }
            }

            boolean downloadOk = false;

            boolean fileLocallyExists = fileName != null && StorageUtils.fileExists(StorageUtils.getBaseDirectory() + "/" + new File(fileName).getName());
            // if file exists, check the remote modification info
            if (fileLocallyExists && StorageUtils.fileExists(StorageUtils.getBaseDirectory() + "/" + new File(fileName).getName())) {
                HttpURLConnection headConn = openHeadConnection(url);
                boolean isNotModified = false;
                // With a remote date of 10:00, a file written at 10:05 is not before it and is
                // reused, while one written at 09:00 is re-downloaded; a missing date or a 304
                // status also reuses a non-empty file.
                Date lastModified = getLastModifiedDate(headConn);
                isNotModified = isNotModified(headConn);
                Date fileLastModified = StorageUtils.getLastModified(StorageUtils.getBaseDirectory() + "/" + new File(fileName).getName());

                // use the cached file if it is not empty and not older than the remote one
                if (StorageUtils.getFileSize(StorageUtils.getBaseDirectory() + "/" + new File(fileName).getName()) > 0 && (isNotModified || lastModified == null || !fileLastModified.before(lastModified))) {
                    this.bitmap = BitmapFactory.decodeFile(StorageUtils.getBaseDirectory() + "/" + new File(fileName).getName());
                    downloadOk = true;
                }
            }

            // Runs when there is no cached file, the cached file is empty or older than the remote
            // one.
            if (!downloadOk) {
                downloadOk = downloadToFile(url, fileName);
            }

            return downloadOk;
        }

        @Override
        protected void onCancelled() {
            cancelled = true;
        }

        /**
         * Runs on the main thread with the Boolean from doInBackground, then drops references so
         * the task holds no callback afterwards.
         */
        @Override
        protected void onPostExecute(Object result) {
            if ((Boolean) result && this.callback != null) {
                this.callback.onDownloaded(url, bitmap);
            }
            url = null;
            callback = null;
            connection = null;
            callback = null;
        }
    }

    /**
     * The Authorization header value for the user and password that parseCredentials found.
     */
    private static String basicAuthorization(ArrayList<String> credentials) {
        return "Basic " + Base64.encodeToString((credentials.get(0) + ":" + credentials.get(1)).getBytes(), Base64.NO_WRAP);
    }

    public static ArrayList<String> parseCredentials(String urlString) {
        ArrayList<String> retVal = null;
        // Only the URL's user info (user:password@ before the host) holds credentials; an at-sign
        // in the path or query does not.
        try {
            // getUserInfo returns only the part before the host, so an at-sign in the path or
            // query yields no credentials.
            urlString = new URL(urlString).getUserInfo();
        } catch (Exception e) {
            urlString = null;
        }
        // Splits at the first colon, so "user:pa:ss" gives user "user" and password "pa:ss"; user
        // info with no colon yields null and no header.
        if (urlString != null && urlString.contains(":")) {
            String username = urlString.substring(0, urlString.indexOf(":"));
            String password = urlString.substring(urlString.indexOf(":") + 1);
            retVal = new ArrayList<String>();
            retVal.add(username);
            retVal.add(password);
            username = null;
            password = null;
            urlString = null;
        }
        return retVal;
    }

    /**
     * Deletes, recursively, every root-level directory that CacheCleanFilter accepts; plain files
     * in the root are never touched.
     */
    final static class CacheCleanTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object[] params) {
            // Directories with these names are never deleted.
            List<String> ignoreDirectories = Arrays.asList("images", "prefetch", "driver");
            // Files with these names do not count as content when deciding whether an installed
            // package's directory is empty.
            List<String> filenamesToKeep = Arrays.asList(".nomedia", "settings.json", "cache.json", "failsafe.json", "success.json");

            File dir = new File(StorageUtils.getRootDirectory());
            File[] matches = dir.listFiles(new CacheCleanFilter(this, ignoreDirectories, filenamesToKeep));

            // listFiles returns null when the root is missing or not a readable directory, and
            // then nothing is deleted.
            if (matches != null) {
                for (File file : matches) {
                    StorageUtils.deleteRecursively(file);
                }
            }

            return true;
        }

        @Override
        protected void onPostExecute(Object result) {
            if ((Boolean) result) {
            }
        }
    }

    public static void downloadImage(String address, DownloadCallback callback) {
        String fileName = new File(address).getName();
        downloadImageAs(address, fileName, callback);
    }

    public static void downloadImageAs(final String address, final String as, final DownloadCallback callback) {
        // Posting to the main handler creates and starts the task on the main thread, which
        // AsyncTask requires on older platforms.
        EnvironmentConfig.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                DownloadTask task = new DownloadTask(callback);
                // From Honeycomb on, plain execute runs tasks one at a time, so the thread pool
                // executor lets several downloads run in parallel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, address, as);
                else
                    task.execute(address, as);
                task = null;
            }
        });
    }

}
