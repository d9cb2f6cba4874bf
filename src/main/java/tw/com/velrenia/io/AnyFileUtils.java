/*
 * Filesystem helpers for recursive copy, move and delete of files and folders, for locating photo
 * and video folders, for reporting free and total volume space, and for finding writable vfat
 * mounts. copyDir and moveDir share one lazily allocated static byte buffer. GetMountablePaths
 * feeds GetVfatPaths, which keeps only the mount folders that SpaceCanWrite can write a probe file
 * into. The size methods read block counts through StatFs and return 0 for missing paths.
 */
package tw.com.velrenia.io;

import android.content.Context;
import android.os.StatFs;
import android.util.Log;

import com.ixretix.S1.Papago;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;

public class AnyFileUtils {
    /**
     * Empties a directory depth-first, deleting each child before the directory itself, because a
     * non-empty directory cannot be deleted; the result reflects only the top-level delete.
     */
    public static boolean delete(File file) {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                delete(child);
            }
        }
        return file.delete();
    }

    /**
     * One copy buffer shared by every copyDir and moveDir call, created on first use.
     */
    private static byte[] _internalBuffer;

    private static final int _INTERNAL_BUFFER_SIZE = 1024;

    private static void allocInteralBuffer() {
        _internalBuffer = new byte[_INTERNAL_BUFFER_SIZE];
    }

    public static void copyDir(File src, File des) throws IOException {
        if (null == _internalBuffer) {
            AnyFileUtils.allocInteralBuffer();
        }
        // A plain file is streamed through the buffer; the nested finally blocks close the output
        // and then the input, even when a read or write throws.
        if (!src.isDirectory()) {
            InputStream in = new FileInputStream(src);
            try {
                OutputStream out = new FileOutputStream(des);
                try {
                    int nLen;

                    while ((nLen = in.read(_internalBuffer)) > 0) {
                        out.write(_internalBuffer, 0, nLen);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        } else {
            if (!des.exists()) {
                // mkdir creates one level only, so the parent of des must already exist.
                des.mkdir();
            }
            String files[] = src.list();
            for (String file : files) {
                File srcFile = new File(src, file);
                File desFile = new File(des, file);
                copyDir(srcFile, desFile);
            }
        }
    }

    static Papago ppglib;

    public static void setpapago(Papago papago) {
        ppglib = papago;
    }

    /**
     * A file is first renamed, which fails across volumes; in that case it falls back to copying
     * and then deleting the source. Directories are rebuilt at des, each entry is moved
     * recursively, and then the emptied source tree is removed.
     */
    public static void moveDir(File src, File des) throws IOException {
        if (null == _internalBuffer) {
            AnyFileUtils.allocInteralBuffer();
        }

        if (src.isDirectory()) {
            String files[] = null;
            if (!des.exists()) {
                des.mkdir();
            }
            files = src.list();
            for (String file : files) {
                File srcFile = new File(src, file);
                File desFile = new File(des, file);
                moveDir(srcFile, desFile);
            }

            delete(src);
        } else {
            if (!src.renameTo(des)) {
                copyDir(src, des);
                delete(src);
            }
        }
    }

    /**
     * Get photo and video folder full path.
     *
     * @param name      Folder name.
     * @param ext       Parent folder name.
     * @param rootdir   External SDcard root directory.
     * @param m_context Context of package manager.
     * @return File path string of the destination folder.
     */
    public static String getSaveFolder(String name, String ext, String rootdir, Context m_context) {
        File filePATH;

        // With ext as the folder and name as the marker file, getFullPath returns the folder that
        // holds name; the path then checked is that folder plus name.
        if (GetFolder.getFullPath(ext, name, m_context) != null) {
            File fileFolder = new File(GetFolder.getFullPath(ext, name, m_context)
                    + FileIO_Common_Variable.fileSeparator + name);
            if (fileFolder.exists()) {
                filePATH = fileFolder;
                return filePATH.getPath();
            }
        }

        // Fallback when the lookup fails or its result does not exist: rootdir, then ext, then
        // name, joined by the separator. Null is returned if this path is missing too.
        filePATH = new File(rootdir + FileIO_Common_Variable.fileSeparator + ext + FileIO_Common_Variable.fileSeparator + name);
        if (filePATH.exists()) {
            return filePATH.getPath();
        }
        return null;
    }

    public static final String GoLifePhoto_FOLDER = "GoLifePhoto", Tmp_FOLDER = "tmp";

    public static long getAvaiableSizeInBytes(final String path) {
        final File dir = new File(path);
        if (!dir.exists()) {
            return 0;
        }
        final long result = getAvaiableSizeInBytes(dir);
        Log.d("AnyFileUtils::getAvaiableSizeInBytes", dir.getAbsolutePath() + " = " + result);
        return result;
    }

    public static long getAvaiableSizeInBytes(final File file) {
        if (!file.exists()) {
            return 0;
        }
        final StatFs stats = new StatFs(file.getPath());
        final long blocksize = stats.getBlockSize();
        final long availableBlocks = stats.getAvailableBlocks();
        // Both factors are long, so the product does not overflow int; for example 1,000 free
        // blocks of 4,096 bytes give 4,096,000.
        final long result = availableBlocks * blocksize;
        Log.d("AnyFileUtils::getAvaiableSizeInBytes", file.getAbsolutePath() + " = " + result);
        return result;
    }

    public static long getTotalSizeInBytes(final String path) {
        final File dir = new File(path);
        if (!dir.exists()) {
            return 0;
        }
        final long result = getTotalSizeInBytes(dir);
        Log.d("AnyFileUtils::getTotalSizeInBytes", dir.getAbsolutePath() + " = " + result);
        return result;
    }

    public static long getTotalSizeInBytes(final File file) {
        if (!file.exists()) {
            return 0;
        }
        final StatFs stats = new StatFs(file.getPath());
        final long blocksize = stats.getBlockSize();
        final long totalBlocks = stats.getBlockCount();
        // Total capacity is the block count times the block size, also computed in long.
        final long result = totalBlocks * blocksize;
        Log.d("AnyFileUtils::getTotalSizeInBytes", file.getAbsolutePath() + " = " + result);
        return result;
    }

    /**
     * Get the lines printed by the "mount" command.
     *
     * @return An array of mount table lines.
     */
    public static String[] GetMountablePaths() {
        try {
            // Standard error is merged into the output, so error text also appears among the
            // returned lines; null is returned on any exception.
            ProcessBuilder m_pb = new ProcessBuilder();
            Process m_pm = null;
            m_pm = m_pb.command("mount")
                    .redirectErrorStream(true)
                    .start();
            InputStream m_in = m_pm.getInputStream();
            String m_res = "";
            byte[] buf = new byte[1024];
            int nLen;
            while ((nLen = m_in.read(buf)) != -1) {
                m_res += new String(buf, 0, nLen);
            }
            m_in.close();
            // The output is read to the end before waiting for the process to exit.
            m_pm.waitFor();
            String[] m_array = m_res.split("\n");
            return m_array;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Get file directory paths for optional external storage.
     *
     * @param mountpoints All paths returned from "GetMountablePaths()".
     * @param package_name Name of the app's package name.
     * @return Array list of optional file directory paths.
     */
    public static ArrayList<String> GetVfatPaths(String[] mountpoints, String package_name) {
        ArrayList<String> output = new ArrayList<>();
        if (null == mountpoints || 0 == mountpoints.length)
            return output;
        // Only lines containing "vfat" are used. A line such as "dev /mnt/ext vfat rw" splits on
        // whitespace into "dev", "/mnt/ext", "vfat", "rw". The second token, the mount point, gets
        // Android, data and the package name appended, with a trailing separator.
        for (int i = 0; i < mountpoints.length; ++i) {
            if (-1 != mountpoints[i].indexOf("vfat")) {
                String temp = mountpoints[i].split("\\s")[1]
                        + FileIO_Common_Variable.fileSeparator
                        + "Android"
                        + FileIO_Common_Variable.fileSeparator
                        + "data"
                        + FileIO_Common_Variable.fileSeparator
                        + package_name
                        + FileIO_Common_Variable.fileSeparator;
                // SpaceCanWrite creates this folder if it is missing, so each vfat mount checked
                // may gain the package data folder.
                if (SpaceCanWrite(temp)) {
                    output.add(temp);
                }
            }
        }
        return output;
    }

    /**
     * Check for writable directories.
     *
     * @param path File directory path. Eg. /data/
     * @return Path writable or not.
     */
    public static Boolean SpaceCanWrite(String path) {
        Boolean Ret = false;
        File file = new File(path);
        if (!file.exists()) {
            // Missing folders are created before the probe, so a path counts as writable only if
            // it can also be created.
            file.mkdirs();
        }
        try {
            file = new File(path, "writetest");
            Writer fw = new BufferedWriter(new FileWriter(file));
            fw.write("Yes, I can write");
            fw.close();
            Ret = true;

        } catch (IOException e) {
            Ret = false;
        } finally {
            // The probe file is removed whatever the outcome, including after a failed write.
            file = new File(path, "writetest");
            if (file.exists())
                file.delete();
        }
        return Ret;
    }
}
