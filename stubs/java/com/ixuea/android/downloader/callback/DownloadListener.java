/*
 * Small stand-in for com.ixuea.android.downloader.callback.DownloadListener of the ixuea Android downloader
 * library (not served by any registry here), written from its callers. Called on the main thread.
 */
package com.ixuea.android.downloader.callback;

import com.ixuea.android.downloader.exception.DownloadException;

public interface DownloadListener {
	void onStart();

	void onWaited();

	void onPaused();

	void onDownloading(long progress, long size);

	void onRemoved();

	void onDownloadSuccess();

	void onDownloadFailed(DownloadException e);
}
