package com.qihoo.gamecenter.sdk.suspend.util.net.download;

import android.content.Context;

import com.qihoo.gamecenter.sdk.suspend.cache.ImageDiskCache;
import com.qihoo.gamecenter.sdk.suspend.util.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads a url into the image disk cache (a temporary file, then committed) and tells the
 * listener where it went: state 0 with the cached path, 1 with none when it failed.
 */
public class DownloadTask implements Runnable {
	private final Context context;
	private final String url;
	private final FileCheckListener listener;

	public DownloadTask(Context context, String url, FileCheckListener listener) {
		this.context = context;
		this.url = url;
		this.listener = listener;
	}

	@Override
	public void run() {
		ImageDiskCache cache = ImageDiskCache.getInstance();
		String tmp = cache == null ? null : cache.reserveTmpPath(url);
		String path = null;
		if (tmp != null) {
			try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(tmp)) {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
			} catch (Exception e) {
				DebugLog.log("DownloadTask", e);
				new File(tmp).delete();
				tmp = null;
			}
		}
		if (tmp != null) {
			path = cache.commitByUrl(url);
		}
		listener.check(path, url, path == null ? 1 : 0);
	}
}
