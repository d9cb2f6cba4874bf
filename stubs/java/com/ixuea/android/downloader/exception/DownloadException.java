/*
 * Small stand-in for com.ixuea.android.downloader.exception.DownloadException of the ixuea Android downloader
 * library (not served by any registry here), written from its callers: why a download failed.
 */
package com.ixuea.android.downloader.exception;

public class DownloadException extends Exception {
	private static final long serialVersionUID = 1L;

	public DownloadException(String message, Throwable cause) {
		super(message, cause);
	}
}
