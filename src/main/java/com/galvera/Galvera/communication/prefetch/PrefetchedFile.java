/*
 * Caches one downloaded resource on disk and serves it to a WebView. The file lives in the storage
 * cache directory under fileName. As a ResourceCallback, a successful response hands its
 * InputStream to a DownloadTask, which copies it to the file on a background thread and then
 * clears downloading. A network error or a failed copy goes to onDownloadFailed instead.
 * toWebResourceResponse returns null while downloading is set or the file is absent; otherwise it
 * streams the file.
 */
package com.galvera.Galvera.communication.prefetch;

import android.os.AsyncTask;
import android.os.Build;
import android.webkit.WebResourceResponse;

import com.galvera.Galvera.communication.http.ResourceCallback;
import com.galvera.Galvera.config.EnvironmentConfig;
import com.galvera.Galvera.data.StorageUtils;
import com.galvera.Galvera.device.GalveraLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class PrefetchedFile implements ResourceCallback {
	/**
	 * Must be set before getFile is first called, because the path is fixed then.
	 */
	String fileName;
	boolean downloading;

	private ArrayList<Object> waiters;

	private File file;
	private String mimeType;

	protected PrefetchedFile() {
		this.waiters = new ArrayList<Object>();
	}

	public File getFile() {
		if (this.file == null) {
			// Built once and reused, so the download and later reads use the same path.
			this.file = new File(StorageUtils.getCacheDirectory() + "/" + this.fileName);
		}
		return this.file;
	}

	@Override
	public void onProgress(long bytesWritten) {
	}

	@Override
	public void onError(Exception exception) {
		GalveraLogger.info("Prefetch for " + this.fileName + " received an error " + exception.getMessage());
		onDownloadFailed();
	}

	@Override
	public void onSuccess(Object result) {
		// The result is taken to be an InputStream; any other type throws ClassCastException here.
		final InputStream stream = (InputStream)result;
		// AsyncTask.execute has to be called from the main thread, so the start is posted to the
		// main handler rather than run on the callback's thread.
		EnvironmentConfig.getMainHandler().post(new Runnable() {
			public void run() {
				new DownloadTask(stream).execute(new Void[] {});
			}
		});
	}

	protected void onDownloadComplete() {
		synchronized (this.waiters) {
			// waiters are walked but not notified
			for (Object waiter : this.waiters) {
			}
		}
	}

	private void onDownloadFailed() {
		synchronized (this.waiters) {
			// waiters are walked but not notified
			for (Object waiter : this.waiters) {
			}
		}
	}

	public WebResourceResponse toWebResourceResponse() {
		if (this.downloading) {
			return null;
		}
		
		WebResourceResponse result = null;
		try {
			// The response owns the opened stream; a missing file throws before result is set,
			// leaving it null.
			result = new WebResourceResponse(mimeType, "UTF-8", new FileInputStream(getFile()));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// setResponseHeaders is looked up by reflection
				Method setHeadersMethod = null;
				try {
					setHeadersMethod = WebResourceResponse.class.getMethod("setResponseHeaders", Map.class);
				}
				catch (Exception e) {
				}
				Map<String, String> headers = new HashMap<String, String>();
				// Lets pages from any origin read the cached body.
				headers.put("Access-Control-Allow-Origin", "*");
				try {
					// If the lookup failed, setHeadersMethod is null and this call throws; that is
					// logged, and the response is still returned without the header.
					setHeadersMethod.invoke(result, headers);
				}
				catch (Exception e) {
					GalveraLogger.error("Could not set headers for webresource");
					e.printStackTrace();
				}
			}
		}
		catch (FileNotFoundException e) {
		}
		return result;
	}
	
	final class DownloadTask extends AsyncTask {
		private InputStream source;
		public DownloadTask(InputStream source) {
			super();
			this.source = source;
		}

		private Void saveToFile() {
			OutputStream out = null;
			try {
				out = new FileOutputStream(PrefetchedFile.this.getFile());
				// Copies in 1024-byte chunks until read returns -1 at end of stream.
				byte[] buffer = new byte[1024];
				while (true) {
					int count = this.source.read(buffer);
					if (count == -1) {
						break;
					}
					out.write(buffer, 0, count);
				}
				// This is cleared only after a full copy. An IOException removes the partial file and
				// takes the failure path.
				PrefetchedFile.this.downloading = false;
				PrefetchedFile.this.onDownloadComplete();
			}
			catch (IOException e) {
				// Removes the partial file so a later toWebResourceResponse finds nothing rather
				// than a truncated body.
				PrefetchedFile.this.getFile().delete();
				PrefetchedFile.this.onDownloadFailed();
				return null;
			}
			finally {
		        // Both streams are closed on every path, including the early return, and close
		        // failures are ignored.
		        if (this.source != null) {
		            try {
		            	this.source.close();
		            }
		            catch (IOException e) {
		            }
		        }
				if (out != null) {
			        try {
			        	out.close();
			        }
			        catch (IOException e) {
			        }
				}
		    }
			return null;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			// The params passed to execute are ignored; the source was captured in the
			// constructor.
			return saveToFile();
		}
	}
}
