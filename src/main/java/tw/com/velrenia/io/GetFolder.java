package tw.com.velrenia.io;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.util.ArrayList;

/**
 * Locates an existing folder on external storage. Lookups only test for existence and never create
 * the folder itself.
 */
public class GetFolder {
    /**
     * Get photo and video folder full path.
     *
     * @param foldername Folder name.
     * @param appname    Look for certain file with "appname", return its folder path if found.
     * @param context    Context of package manager.
     * @return File path string of the destination folder.
     */
    public static String getFullPath(String foldername, String appname, Context context) {
        // Tries three sources in order, and the first non-null result wins. The API 19 source is
        // skipped on older systems because getExternalFilesDirs does not exist there. Returns null
        // when no source has the folder.
        String path = null;
        if (Build.VERSION.SDK_INT >= 19) {
            path = GetPath_With_APILevel_19(foldername, appname, context);
        }
        if (null == path) {
            path = GetPath_With_Vfat(foldername, appname, context.getPackageName());
        }
        if (null == path) {
            path = GetPath_With_HardCodePaths(foldername, appname, context.getPackageName());
        }

        return path;
    }

    /**
     * Check for writable directories.
     *
     * @param path File directory path. Eg. /data/
     * @return Path writable or not.
     */
    public static boolean CheckWirteable(String path) {
        // Null or empty paths are rejected before SpaceCanWrite, which would otherwise create
        // directories and a probe file.
        if (null == path) return false;
        
        if (path.length() <= 0) return false;

        if (AnyFileUtils.SpaceCanWrite(path))
            return true;
        else
            return false;
    }

    /**
     * Get file folder path from Android api level 19.
     *
     * @param folder  Folder name.
     * @param appname Look for certain file with "appname", return its folder path if found.
     * @param context Context of package manager.
     * @return File path string of the destination folder.
     */
    private static String GetPath_With_APILevel_19(String folder, String appname, Context context) {
        // Scans from the last entry backward, so secondary storage is tried before the primary
        // entry at index 0. Entries for unavailable storage are null and are skipped.
        File files[] = context.getExternalFilesDirs(null);
        for (int index = files.length - 1; index >= 0; --index) {
            if (files[index] != null) {
                File folderName = null;
                // With appname, the folder matches only if it contains an entry named appname, and
                // its parent is returned. In both cases the result is the path of the folder
                // itself.
                if (null == appname)
                    folderName = new File(files[index].getAbsolutePath()
                            + FileIO_Common_Variable.fileSeparator
                            + folder);
                else
                    folderName = new File(files[index].getAbsolutePath()
                            + FileIO_Common_Variable.fileSeparator
                            + folder, appname);
                if (folderName.exists()) {
                    if (null == appname) {
                        return folderName.getAbsolutePath();
                    } else {
                        return folderName.getParent();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Get file directory path for optional external storage.
     *
     * @param folder       Folder name.
     * @param appname      Look for certain file with "appname", return its folder path if found.
     * @param package_name Name of the app's package name.
     * @return File path string of the destination folder.
     */
    private static String GetPath_With_Vfat(String folder, String appname, String package_name) {
        // Getting the vfat list probes every vfat mount for writing, which creates
        // Android/data/<package_name>/ on each.
        ArrayList<String> files = AnyFileUtils.GetVfatPaths(
                AnyFileUtils.GetMountablePaths(), package_name);

        for (int index = 0, n = files.size(); index < n; ++index) {
            File folderName = null;
            if (null == appname)
                folderName = new File(files.get(index)
                        + FileIO_Common_Variable.fileSeparator
                        + folder);
            else
                folderName = new File(files.get(index)
                        + FileIO_Common_Variable.fileSeparator
                        + folder, appname);

            // For each mount, the folder is tried directly under the entry first. The location
            // under Android_Data_subPath is tried second.
            if (folderName.exists()) {
                if (null == appname) {
                    return folderName.getAbsolutePath();
                } else {
                    return folderName.getParent();
                }
            }
            folderName = null;
            if (null == appname)
                folderName = new File(files.get(index)
                        + FileIO_Common_Variable.fileSeparator
                        + FileIO_Common_Variable.Android_Data_subPath
                        + package_name
                        + FileIO_Common_Variable.fileSeparator
                        + "files"
                        + FileIO_Common_Variable.fileSeparator
                        + folder);
            else
                folderName = new File(files.get(index)
                        + FileIO_Common_Variable.fileSeparator
                        + FileIO_Common_Variable.Android_Data_subPath
                        + package_name
                        + FileIO_Common_Variable.fileSeparator
                        + "files"
                        + FileIO_Common_Variable.fileSeparator
                        + folder, appname);
            if (folderName.exists()) {
                if (null == appname) {
                    return folderName.getAbsolutePath();
                } else {
                    return folderName.getParent();
                }
            }

        }
        return null;
    }

    /**
     * Get file directory paths base on some hard code paths.
     *
     * @param folder       Folder name.
     * @param appname      Look for certain file with "appname", return its folder path if found.
     * @param package_name Name of the app's package name.
     * @return File path string of the destination folder.
     */
    private static String GetPath_With_HardCodePaths(String folder, String appname, String package_name) {
        // Hard_Code_Paths are tried in array order, with the same two locations per base as the
        // vfat lookup.
        for (int index = 0, n = FileIO_Common_Variable.Hard_Code_Paths.length; index < n; ++index) {
            File folderName = null;
            if (null == appname)
                folderName = new File(FileIO_Common_Variable.Hard_Code_Paths[index]
                        + FileIO_Common_Variable.fileSeparator
                        + folder);
            else
                folderName = new File(FileIO_Common_Variable.Hard_Code_Paths[index]
                        + FileIO_Common_Variable.fileSeparator
                        + folder, appname);

            if (folderName.exists()) {
                if (null == appname) {
                    return folderName.getAbsolutePath();
                } else {
                    return folderName.getParent();
                }
            }
            folderName = null;
            if (null == appname)
                folderName = new File(FileIO_Common_Variable.Hard_Code_Paths[index]
                        + FileIO_Common_Variable.fileSeparator
                        + FileIO_Common_Variable.Android_Data_subPath
                        + package_name
                        + FileIO_Common_Variable.fileSeparator
                        + "files"
                        + FileIO_Common_Variable.fileSeparator
                        + folder);
            else
                folderName = new File(FileIO_Common_Variable.Hard_Code_Paths[index]
                        + FileIO_Common_Variable.fileSeparator
                        + FileIO_Common_Variable.Android_Data_subPath
                        + package_name
                        + FileIO_Common_Variable.fileSeparator
                        + "files"
                        + FileIO_Common_Variable.fileSeparator
                        + folder, appname);

            if (folderName.exists()) {
                if (null == appname) {
                    return folderName.getAbsolutePath();
                } else {
                    return folderName.getParent();
                }
            }

        }
        return null;
    }
}
