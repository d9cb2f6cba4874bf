package tw.com.velrenia.io;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.util.ArrayList;

/**
 * Picks a writable storage directory with enough free space. Write probes may create directories
 * along the way.
 */
public class GetFreeSpace {
    /**
     * Find folder which is writable with "free_size" available space.
     *
     * @param free_size    Request free size. Unit:bytes
     * @param context      Context of package manager.
     * @return            File path string of the destination folder.
     */
    public static String getPath_with_EnoughSpace(long free_size, Context context) {
        // Same source order as GetFolder.getFullPath. The first directory that is writable and has
        // more than free_size bytes free is returned, otherwise null.
        String path = null;
        if (Build.VERSION.SDK_INT >= 19) {
            path = GetPath_With_APILevel_19(free_size, context);
        }
        if (null == path) {
            path = GetPath_With_Vfat(context.getPackageName(), free_size);
        }
        if (null == path) {
            path = GetPath_With_HardCodePaths(context.getPackageName(), free_size);
        }

        return path;
    }

    /**
     * Get file folder path from Android api level 19.
     *
     * @param free_size    Request free size. Unit:bytes
     * @param context      Context of package manager.
     * @return File path string of the destination folder.
     */
    private static String GetPath_With_APILevel_19(long free_size,
                                                   Context context) {
        File files[] = context.getExternalFilesDirs(null);
        for (int index = files.length - 1; index >= 0; --index) {
            if (files[index] != null) {
                String abspath = files[index].getAbsolutePath();
                if (AnyFileUtils.SpaceCanWrite(abspath)) {
                    // The comparison is strict, so free_size 0 still needs at least one free byte.
                    if (AnyFileUtils.getAvaiableSizeInBytes(abspath) > free_size) {
                        return abspath;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Get file directory path for optional external storage.
     *
     * @param package_name Name of the app's package name.
     * @param free_size    Request free size. Unit:bytes
     * @return File path string of the destination folder.
     */
    private static String GetPath_With_Vfat(String package_name, long free_size) {
        ArrayList<String> files = AnyFileUtils.GetVfatPaths(
                AnyFileUtils.GetMountablePaths(), package_name);

        for (int i = 0; i < files.size(); ++i) {
            String abspath;
            // Entries from GetVfatPaths already end in Android/data/<package_name>/ and are used
            // as they are. They have no "files" level, unlike the other branches.
            if (files.get(i).contains(package_name)) {
                abspath = files.get(i);
            }
            else {
                abspath = files.get(i)
                        + FileIO_Common_Variable.fileSeparator
                        + FileIO_Common_Variable.Android_Data_subPath
                        + package_name
                        + FileIO_Common_Variable.fileSeparator
                        + "files";
            }
            if (AnyFileUtils.SpaceCanWrite(abspath)) {
                if (AnyFileUtils.getAvaiableSizeInBytes(abspath) > free_size) {
                    return abspath;
                }
            }
        }
        return null;
    }

    /**
     * Get file directory paths base on some hard code paths.
     *
     * @param package_name Name of the app's package name.
     * @param free_size    Request free size. Unit:bytes
     * @return File path string of the destination folder.
     */
    private static String GetPath_With_HardCodePaths(String package_name, long free_size) {
        for (int index = 0; index < FileIO_Common_Variable.Hard_Code_Paths.length; ++index) {
            File path = new File(FileIO_Common_Variable.Hard_Code_Paths[index]);
            // Only the base must exist. The app subdirectory below it is created by SpaceCanWrite
            // if missing.
            if (path.exists()) {
                String abspath = FileIO_Common_Variable.Hard_Code_Paths[index]
                        + FileIO_Common_Variable.fileSeparator
                        + FileIO_Common_Variable.Android_Data_subPath
                        + package_name
                        + FileIO_Common_Variable.fileSeparator
                        + "files";
                if (AnyFileUtils.SpaceCanWrite(abspath)) {
                    if (AnyFileUtils.getAvaiableSizeInBytes(abspath) > free_size) {
                        return abspath;
                    }
                }
            }
        }
        return null;
    }
}
