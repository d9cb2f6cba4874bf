/*
 * Extracts a zip archive into a destination directory and reports progress to java.util.Observable
 * observers. unzip streams the entries in order and adds the bytes written to _extractedSize. It
 * notifies each time that total crosses the next multiple of _sizeEveryNotify, then once more
 * after setting isFinish. Every entry path goes through resolveInDest, which rejects names that
 * resolve outside the destination. getNumEntries opens the archive separately to count entries.
 */
package tw.com.velrenia.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Observable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class Unzipper extends Observable {

    private static final int _BUFFER_SIZE = 8192;

    public static final String ZIP_FILE_SUFFIX = "zip";

    private String _zipFile;
    private String _destPath;
    private long _sizeEveryNotify;
    private long _extractedSize;

    private boolean isFinish = false;

    public Unzipper(String zipFile, String destPath) {
        _zipFile = zipFile;
        _destPath = destPath;

        // The Long.MAX_VALUE default means no progress notifications until setSizeEveryNotify is
        // called; only the final one after extraction fires.
        _sizeEveryNotify = Long.MAX_VALUE;
    }

    /**
     * 每多少bytes triggers一次notifyObservers
     *
     * @param sizeEveryNotify must be >= _BUFFER_SIZE
     * @throws IllegalArgumentException
     */
    public void setSizeEveryNotify(long sizeEveryNotify) {
        // Requiring at least the buffer size means one read, of at most _BUFFER_SIZE bytes, can
        // cross no more than one notify boundary, which is all the single step in unzip's loop
        // handles.
        if (sizeEveryNotify < _BUFFER_SIZE)
            throw new IllegalArgumentException("sizeEveryNotify must be greater than or equal to " + _BUFFER_SIZE);

        _sizeEveryNotify = sizeEveryNotify;
    }

    /**
     * Bytes extracted so far; it is never reset, so a second unzip call on the same instance keeps
     * adding to it.
     */
    public long getCurrentSize() {
        return _extractedSize;
    }

    /**
     * 取得Zip檔內Entry的數量
     *
     * @throws IOException
     */
    public int getNumEntries() throws IOException {
        ZipFile zipFile = new ZipFile(_zipFile);
        try {
            int size = zipFile.size();
            return size;
        } finally {
            zipFile.close();
        }
    }

    public String unzip() throws IOException {
        makeDirIfNotExists("");
        ZipInputStream zis = new ZipInputStream(
                new BufferedInputStream(new FileInputStream(_zipFile))
        );
        String rootName;
        try {

        byte buffer[] = new byte[_BUFFER_SIZE];

        long sizeEveryNotify = _sizeEveryNotify;
        // Next multiple of the step above the current total: starting at 0 with step 8192 gives
        // 8192, and starting at 10000 gives 16384.
        long nextNotifyPoint = _extractedSize - _extractedSize % sizeEveryNotify + sizeEveryNotify;
        // 第一個entry視為根目錄
        rootName = zis.getNextEntry().getName();
        makeDirIfNotExists(rootName);

        ZipEntry ze;
        while ((ze = zis.getNextEntry()) != null) {
            // Directory entries only create folders; file entries below are written with
            // FileOutputStream, which overwrites any existing file at that path.
            if (ze.isDirectory()) {
                makeDirIfNotExists(ze.getName());
                continue;
            }

            BufferedOutputStream bos = new BufferedOutputStream(
                    new FileOutputStream(resolveInDest(ze.getName()))
            );

            try {
                int len;
                // read returns -1 at the end of the current entry, not the end of the archive.
                while ((len = zis.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);

                    _extractedSize += len;
                    if (_extractedSize >= nextNotifyPoint) {
                        stateChanged();
                        nextNotifyPoint += sizeEveryNotify;
                    }
                }
                zis.closeEntry();
            } finally {
                bos.close();
            }
        }
        } finally {
            zis.close();
        }

        // The flag is set before the last notification so observers see isFinish() true when it
        // arrives; an exception skips both.
        isFinish = true;
        stateChanged();

        return rootName;
    }

    /**
     * An empty name resolves to the destination itself, which is how unzip creates the target
     * directory first.
     */
    private void makeDirIfNotExists(String dirName) throws IOException {
        final File d = resolveInDest(dirName);

        if (!d.isDirectory() && !d.mkdirs())
            throw new IOException("Cannot mkdirs - path = " + d.getAbsolutePath());
    }

    /**
     * Canonical paths collapse ".." and symlinks, so an entry such as "../x" resolves outside
     * _destPath and is rejected with IOException.
     */
    private File resolveInDest(String entryName) throws IOException {
        final String basePath = new File(_destPath + File.separator).getCanonicalPath();
        final File f = new File(_destPath + File.separator + entryName);
        final String path = f.getCanonicalPath();
        // The trailing separator stops a sibling such as "/data/out2" from passing a prefix test
        // against base "/data/out", while the equals check still accepts the base itself.
        final String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;

        if (!path.equals(basePath) && !path.startsWith(prefix))
            throw new IOException("Entry is outside of the target dir - name = " + entryName);

        return f;
    }

    public boolean isFinish() {
        return isFinish;
    }

    private void stateChanged() {
        // Observable.notifyObservers does nothing unless setChanged was called first, so the two
        // calls must stay in this order.
        setChanged();
        notifyObservers();
    }

}
