/*
 * Small stand-in for com.ixuea.android.downloader.callback.DownloadManager of the ixuea Android downloader
 * library (not served by any registry here), written from its callers: download() fetches the URL into the
 * path on its own thread with HttpURLConnection and tells the listener, on the main thread, of the start, the
 * progress (about every 200 ms) and the success or failure. A failed download leaves no file behind.
 */
package com.ixuea.android.downloader.callback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixuea.android.downloader.domain.DownloadInfo;
import com.ixuea.android.downloader.exception.DownloadException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadManager {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public DownloadManager(Context context) {
	}

	public void download(final DownloadInfo info) {
		new Thread(new Runnable() {
			public void run() {
				fetch(info);
			}
		}).start();
	}

	private void fetch(DownloadInfo info) {
		final DownloadListener listener = info.getDownloadListener();
		File file = new File(info.getPath());
		post(listener, new Runnable() { public void run() { listener.onStart(); } });
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(info.getUrl()).openConnection();
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + code);
			final long size = conn.getContentLengthLong();
			long done = 0;
			long lastReport = 0;
			File parent = file.getParentFile();
			if (parent != null)
				parent.mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[32768];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					done += n;
					long now = System.currentTimeMillis();
					if (now - lastReport >= 200) {
						lastReport = now;
						final long progress = done;
						post(listener, new Runnable() { public void run() { listener.onDownloading(progress, size); } });
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (size >= 0 && done != size)
				throw new IOException("got " + done + " of " + size + " bytes");
			final long total = done;
			post(listener, new Runnable() { public void run() { listener.onDownloading(total, total); } });
			post(listener, new Runnable() { public void run() { listener.onDownloadSuccess(); } });
		} catch (final IOException e) {
			file.delete();
			post(listener, new Runnable() { public void run() { listener.onDownloadFailed(new DownloadException(e.toString(), e)); } });
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	private void post(DownloadListener listener, Runnable r) {
		if (listener != null)
			mainHandler.post(r);
	}
}
