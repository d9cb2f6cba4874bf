/*
 * Small stand-in for com.ixuea.android.downloader.DownloadService of the ixuea Android downloader library
 * (not served by any registry here), written from its callers: it hands out the one download manager.
 */
package com.ixuea.android.downloader;

import android.content.Context;

import com.ixuea.android.downloader.callback.DownloadManager;

public class DownloadService {
	private static DownloadManager downloadManager;

	public static synchronized DownloadManager getDownloadManager(Context context) {
		if (downloadManager == null)
			downloadManager = new DownloadManager(context.getApplicationContext());
		return downloadManager;
	}
}
