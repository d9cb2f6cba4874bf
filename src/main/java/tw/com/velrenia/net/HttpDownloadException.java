package tw.com.velrenia.net;

import java.io.IOException;

/**
 * A download that HttpDownload gives up on: bad destination, too many redirects, an unacceptable
 * answer or a failed read.
 */
public class HttpDownloadException extends IOException {
    private static final long serialVersionUID = 1L;

    public HttpDownloadException(String message) {
        super(message);
    }
}
