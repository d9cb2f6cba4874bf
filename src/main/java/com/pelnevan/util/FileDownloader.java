package com.pelnevan.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a URL to dirPath/<last URL segment> on an OkHttp thread; the listener is called on that
 * thread.
 */
public class FileDownloader {

    /**
     * True: a file already partly downloaded is continued from its length with a Range request.
     * stopDownloadTask clears it, so the caller sets it again before each download to continue.
     */
    public static boolean shouldContinueDownload = false;

    private static FileDownloader downloader;
    private static Call currentCall;
    private final OkHttpClient okHttpClient = new OkHttpClient();

    public interface OnDownloadListener {
        void onDownloadSuccess();

        /** progress: bytes of the file written so far; total: the full file size in bytes. */
        void onDownloading(int progress, long total);

        void onDownloadFailed();
    }

    public static synchronized FileDownloader get() {
        if (downloader == null) {
            downloader = new FileDownloader();
        }
        return downloader;
    }

    public void download(String url, String dirPath, final OnDownloadListener listener) {
        final File file = new File(dirPath, url.substring(url.lastIndexOf('/') + 1));
        final long start = (shouldContinueDownload && file.exists()) ? file.length() : 0;
        Request.Builder builder = new Request.Builder().url(url);
        if (start > 0) {
            builder.header("Range", "bytes=" + start + "-");
        }
        Call call = okHttpClient.newCall(builder.build());
        currentCall = call;
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        listener.onDownloadFailed();
                        return;
                    }
                    // 206 continues the partial file; a plain 200 sends the whole file again.
                    long done = response.code() == 206 ? start : 0;
                    long total = done + body.contentLength();
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file, done > 0)) {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            done += len;
                            listener.onDownloading((int) done, total);
                        }
                    }
                    listener.onDownloadSuccess();
                } catch (IOException e) {
                    listener.onDownloadFailed();
                }
            }
        });
    }

    public static void stopDownloadTask() {
        shouldContinueDownload = false;
        if (currentCall != null) {
            currentCall.cancel();
        }
    }
}
