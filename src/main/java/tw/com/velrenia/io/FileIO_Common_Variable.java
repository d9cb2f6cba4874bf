package tw.com.velrenia.io;

import android.os.Environment;

/**
 * Path pieces shared by the storage lookups of this package.
 */
public class FileIO_Common_Variable {
    public static final String fileSeparator = System.getProperty("file.separator");

    /** Where an app's own folder lies under a storage root: <root>/Android/data/<package>. */
    public static final String Android_Data_subPath = "Android" + fileSeparator + "data" + fileSeparator;

    /** The primary shared storage. */
    public static String external_storage = Environment.getExternalStorageDirectory().getAbsolutePath();

    /** Storage roots tried, in this order, when the system does not name one. */
    public static final String[] Hard_Code_Paths = {
            "/storage/emulated/0",
            "/sdcard",
            "/mnt/sdcard",
            "/storage/sdcard0",
            "/storage/sdcard1",
            "/storage/extSdCard",
            "/mnt/extSdCard",
            "/mnt/external_sd",
    };
}
