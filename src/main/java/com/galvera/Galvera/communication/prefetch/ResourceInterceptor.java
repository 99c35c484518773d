package com.galvera.Galvera.communication.prefetch;

import android.webkit.WebResourceResponse;

import com.galvera.Galvera.data.StorageUtils;

import java.io.File;
import java.net.URL;
import java.util.HashMap;

public final class ResourceInterceptor {
	private static HashMap<String, PrefetchedFile> prefetched = new HashMap<String, PrefetchedFile>();

	private static int requestCount = 0;

	/**
	 * A URL with a prefetch key is registered under that key and served from the cached file when it
	 * is on disk; any other URL, or a key that is not a plain file name, gets null.
	 */
	public static WebResourceResponse intercept(String url) {
		String key = extractKey(url);
		if ((key != null) && key.equals(new File(key).getName())) {
			PrefetchedFile file;
			if (!prefetched.containsKey(key)) {
				file = new PrefetchedFile();
				file.fileName = key;
				prefetched.put(key, file);
			} else {
				file = prefetched.get(key);
			}
			return file.toWebResourceResponse();
		}
		return null;
	}

	public static void clearCache() {
		// Only files on disk are removed; entries in prefetched are kept.
		clearStorage();
	}

	private static String extractKey(String url) {
		try {
			URL newUrl = new URL(url);
			String host = newUrl.getHost();
			// The host must end with this suffix, and the URL must contain either key name.
			if ((host.endsWith("media-service.example")) && (url.contains("epkey") || url.contains("ep_key"))) {
				String[] params = newUrl.getQuery().split("&");
				for (String keyvalue : params) {
					// The value is cut at the first "=": "epkey=a=b" yields "a". The first
					// matching parameter wins.
					String[] pair = keyvalue.split("=");
					String key = pair[0];
					String value = pair[1];
					if ((key != null) && (key.equals("epkey") || key.equals("ep_key"))) {
						return value;
					}
				}
				return null;
			}
			return null;
		}
		catch (Exception e) {
			// malformed URL, missing query or a parameter without a value
		}
		return null;
	}

	public static void clearStorage() {
		StorageUtils.deleteDirectory(StorageUtils.getCacheDirectory());
	}

}
