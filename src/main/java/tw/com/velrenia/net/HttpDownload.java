/*
 * Downloads one URL on a thread of its own into a file in a destination directory, named by the id
 * plus ".zip", and resumes from bytes already on disk with an HTTP Range request. beginDownload
 * starts run, which opens the file, connects and follows up to ten 301/302 redirects by hand, then
 * copies the body in 32 KB reads while the volatile status stays DOWNLOADING. pause and cancel
 * only change that status, which ends the copy loop after the current read; resume starts a new
 * thread that reopens the file and reconnects. Observers hear of each state change and of progress
 * steps set by a percentage or a byte interval.
 */
package tw.com.velrenia.net;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.AbstractMap;
import java.util.Map;
import java.util.Observable;

import tw.com.velrenia.io.AnyFileUtils;

public class HttpDownload extends Observable implements Runnable {

    /**
     * Only DOWNLOADING keeps run's copy loop going, and run moves to COMPLETE only if the status
     * is still DOWNLOADING when the stream ends.
     */
    public enum STATUS {
        NULL, DOWNLOADING, PAUSED, COMPLETE, CANCELLED, ERROR
    }

    private static final int _MAX_HTTP_REDIRECT = 10;
    /**
     * Size of each read, and the unit in which a resume offset is rounded down.
     */
    private static final int _BUFFER_SIZE = 32768;

    /**
     * -1 leaves the connection's default timeout alone; only values above -1 are applied.
     */
    private int _urlConnConnectTimeout = -1;
    private int _urlConnReadTimeout = -1;
    private boolean _isDeleteDestIfDir = false;

    private long _id;
    private URL _url;
    private AbstractMap<String, String> _requestProperties;
    /**
     * -1 means unknown; run then fills it in from Content-Range or from offset plus
     * Content-Length.
     */
    private long _totalSize;
    private long _downloadedSize;
    /**
     * volatile so that pause or cancel called from another thread is seen by the copy loop in run.
     */
    private volatile STATUS _status;
    private Exception _exception;
    private int _notifyPercentage;
    /**
     * Long.MAX_VALUE means not set, and run then derives the step from _notifyPercentage.
     */
    private long _sizeEveryNotify;
    private String _localDestDir;
    private String _localDestFullPath;
    private String _filenameWithSuffix;

    public HttpDownload(long id,
                        URL hurl,
                        int urlConnConnectTimeout,
                        int urlConnReadTimeout,
                        AbstractMap<String, String> requestProperties,
                        int notifyPercentage,
                        String localDestDir,
                        boolean isDeleteDestIfDir,
                        long totalSize) {
        _id = id;
        _url = hurl;
        _urlConnConnectTimeout = urlConnConnectTimeout;
        _urlConnReadTimeout = urlConnReadTimeout;
        _requestProperties = requestProperties;
        _totalSize = totalSize;
        _downloadedSize = 0;
        _status = STATUS.NULL;
        if (notifyPercentage < 1 || notifyPercentage > 100)
            throw new IllegalArgumentException("Percentage out of bounds");
        _notifyPercentage = notifyPercentage;
        _sizeEveryNotify = Long.MAX_VALUE;
        _localDestDir = localDestDir;
        _isDeleteDestIfDir = isDeleteDestIfDir;
    }

    /**
     * Replaces the percentage-based step; run moves the threshold by one step per notification,
     * and a single read can bring up to _BUFFER_SIZE bytes.
     */
    public void setSizeEveryNotify(long sizeEveryNotify) {
        if (sizeEveryNotify < HttpDownload._BUFFER_SIZE)
            throw new IllegalArgumentException("sizeEveryNotify must be greater than or equal to " + HttpDownload._BUFFER_SIZE);
        _sizeEveryNotify = sizeEveryNotify;
    }

    public long getID() {
        return _id;
    }

    public String getUrl() {
        return _url.toString();
    }

    public String getLocalDestDir() {
        return _localDestDir;
    }

    public String getLocalDestFullPath() {
        return _localDestFullPath;
    }

    public String getFilenameWithSuffix() {
        return _filenameWithSuffix;
    }

    public long getTotalSize() {
        return _totalSize;
    }

    public long getCurrentSize() {
        return _downloadedSize;
    }

    /**
     * Example: 16384 of 65536 bytes gives 25.0.
     */
    public float getProgress() {
        return ((float) _downloadedSize / _totalSize) * 100;
    }

    public STATUS getStatus() {
        return _status;
    }

    public Exception getException() {
        return _exception;
    }

    /**
     * The running thread leaves its loop after the read in progress and closes the file, so the
     * bytes written stay there for resume.
     */
    public void pause() {
        _status = STATUS.PAUSED;
        stateChanged();
    }

    /**
     * run works out the offset again from the length of the file on disk.
     */
    public void resume() {
        _status = STATUS.DOWNLOADING;
        stateChanged();
        beginDownload();
    }

    public void cancel() {
        _status = STATUS.CANCELLED;
        stateChanged();
    }

    private void error() {
        _status = STATUS.ERROR;
        stateChanged();
    }

    /**
     * The status is set before start so that the loop condition in run holds; each call makes
     * another thread.
     */
    public void beginDownload() {
        Thread t = new Thread(this);
        _status = STATUS.DOWNLOADING;
        t.start();
    }

    /**
     * Checked failures end in ERROR, with the exception kept for getException; the file and the
     * connection are closed in finally.
     */
    public void run() {
        byte buffer[] = new byte[_BUFFER_SIZE];
        RandomAccessFile output = null;
        HttpURLConnection hurlconn = null;
        try {
            String filenameWithSuffix = _id + ".zip";
            _localDestFullPath = _localDestDir + File.separator + filenameWithSuffix;
            File localFile = new File(_localDestFullPath);
            if(localFile.isDirectory()){
                if(_isDeleteDestIfDir){
                    AnyFileUtils.delete(localFile);
                    localFile = new File(_localDestFullPath);
                }else{
                    throw new HttpDownloadException("Something malicious happen - destination file detected as an directory and cannot be deleted - destination = " + _localDestFullPath);
                }
            }

            // Example: 100000 bytes on disk gives 100000/32768 = 3, minus 1 = 2, times 32768 =
            // 65536, so the last partial and one full buffer are fetched again; files under 65536
            // bytes start at 0.
            _downloadedSize = (localFile.exists() ? localFile.length() : 0);

            // Downloading should always rollback _BUFFER_SIZE bytes
            _downloadedSize = (_downloadedSize / _BUFFER_SIZE - 1);
            // if downloadedSize is -1 or 0, update to 0 directly
            _downloadedSize = _downloadedSize < 0 ? 0 : _downloadedSize;
            // downloadedSize should always times _BUFFER_SIZE
            _downloadedSize *= _BUFFER_SIZE;

            // "rw" creates a missing file and keeps any existing bytes, which the seek then
            // overwrites from the offset on.
            output = new RandomAccessFile(_localDestFullPath, "rw");
            output.seek(_downloadedSize);
            hurlconn = (HttpURLConnection) _url.openConnection();
            int count = 0;
            int responseCode = 0;
            // After a redirect the loop runs again on a fresh connection, so Range, the custom
            // properties and the timeouts are applied to it once more.
            while (count <= _MAX_HTTP_REDIRECT) {
                if (_downloadedSize > 0)
                    hurlconn.setRequestProperty("Range", "bytes=" + _downloadedSize + "-");
                if (_requestProperties != null)
                    for (Map.Entry<String, String> e : _requestProperties.entrySet())
                        hurlconn.addRequestProperty(e.getKey(), e.getValue());
                if (_urlConnConnectTimeout > -1)
                    hurlconn.setConnectTimeout(_urlConnConnectTimeout);
                if (_urlConnReadTimeout > -1)
                    hurlconn.setReadTimeout(_urlConnReadTimeout);
                // With no content coding, the bytes written are the resource bytes that Range
                // offsets and Content-Length count.
                hurlconn.setRequestProperty("Accept-Encoding", "identity");
                // HttpURLConnection follows same-protocol redirects itself; those it leaves, such
                // as a switch between http and https, reach the 301/302 check below.
                hurlconn.setInstanceFollowRedirects(true);
                hurlconn.setRequestProperty("User-Agent",
                        "Mozilla/5.0 (Windows NT 6.1; WOW64)" +
                                " AppleWebKit/537.36 (KHTML, like Gecko) Chrome/33.0.1736.2 Safari/537.36");
                hurlconn.connect();
                responseCode = hurlconn.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_MOVED_TEMP
                        && responseCode != HttpURLConnection.HTTP_MOVED_PERM)
                    break;
                // follow the redirect manually, sending the previous URL as referer
                URL base = hurlconn.getURL();
                String newUrl = hurlconn.getHeaderField("Location");
                hurlconn.disconnect();
                hurlconn = (HttpURLConnection) new URL(newUrl).openConnection();
                hurlconn.setRequestProperty("Referer", base.toString());
                count++;
            }

            // True only when the answer after the tenth followed redirect is itself a redirect.
            if (count > _MAX_HTTP_REDIRECT)
                throw new HttpDownloadException("Maximum number of redirection reached!!!");

            if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_PARTIAL)
                throw new HttpDownloadException("Response code unacceptable - responseCode = " + responseCode);
            // A 200 answer carries the whole body, so the file is rewritten from the start.
            if (responseCode == HttpURLConnection.HTTP_OK && _downloadedSize > 0) {
                _downloadedSize = 0;
                output.setLength(0);
                output.seek(0);
            }
            // -1 when the server sends no length.
            int contentLength = hurlconn.getContentLength();
            // Example: "bytes 65536-99999/100000" yields 100000 from the text after the slash; a
            // "*" total fails to parse and ends the download.
            if (contentLength < 1 && _downloadedSize > 0) {
                // Some server doesn't support get content length of slipped chunk
                String contentRange = hurlconn.getHeaderField("Content-Range");
                if (contentRange == null)
                    throw new HttpDownloadException("Content length unacceptable - contentLength = " + contentLength);
                try {
                    _totalSize = Long.parseLong(contentRange.substring(contentRange.indexOf("/") + 1,
                            contentRange.length()));
                } catch (NumberFormatException e) {
                    throw new HttpDownloadException("Content range unacceptable - contentRange = " + contentRange);
                }
            }
            // Example: offset 65536 and Content-Length 34464 give 100000.
            if (_totalSize == -1)
                _totalSize = _downloadedSize + contentLength;
            stateChanged();
            long nextSize = _sizeEveryNotify;
            if (nextSize == Long.MAX_VALUE) {
                // Initial nextSize value for first-time byte notify
                nextSize = Math.max((_totalSize / (100 / _notifyPercentage)), _BUFFER_SIZE);
            }
            // The first threshold is the next step multiple above the offset: offset 65536 and
            // step 100000 give 100000.
            long nextNotifySize = ((_downloadedSize / nextSize) + 1) * nextSize;
            BufferedInputStream bis = new BufferedInputStream(hurlconn.getInputStream());
            while (_status == STATUS.DOWNLOADING) {
                int read = -1;
                try {
                    read = bis.read(buffer, 0, _BUFFER_SIZE);
                } catch (SocketTimeoutException se) {
                    throw se;
                } catch (IOException e) {
                    throw new HttpDownloadException("Read from server error - e = " + e.toString());
                }
                if (read == -1)
                    break;
                output.write(buffer, 0, read);
                _downloadedSize += read;
                // The total-size test makes the last bytes produce a notification even when they
                // fall short of a step.
                if (_downloadedSize >= nextNotifySize || _downloadedSize >= _totalSize) {
                    stateChanged();
                    nextNotifySize += nextSize;
                }
            }
            if (_status == STATUS.DOWNLOADING) {
                _status = STATUS.COMPLETE;
                stateChanged();
            }
        } catch (SocketTimeoutException e) {
            _exception = e;
            error();
        } catch (HttpDownloadException e) {
            _exception = e;
            error();
        } catch (IOException e) {
            _exception = e;
            error();
        } finally {
            // A close failure is recorded but leaves the status as it is.
            if (output != null)
                try {
                    output.close();
                } catch (Exception e) {
                    _exception = e;
                }
            if (hurlconn != null)
                hurlconn.disconnect();
        }
    }

    /**
     * notifyObservers only notifies after setChanged, and the observers run on the calling thread,
     * the download thread when called from run.
     */
    private void stateChanged() {
        setChanged();
        notifyObservers();
    }

}
