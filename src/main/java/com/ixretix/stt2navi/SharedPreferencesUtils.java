/*
 * Every read and write goes through the context stored by init; calling either one before init
 * throws NullPointerException.
 */
package com.ixretix.stt2navi;

import android.content.Context;

/**
 * String settings kept in named SharedPreferences files; init must be called first.
 */
public class SharedPreferencesUtils {

    private static Context mContext;

    public static void init(Context context) {
        // The application context lives as long as the process, so no activity is held.
        mContext = context.getApplicationContext();
    }

    public static String getString(String fileName, String key, String defValue) {
        return mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putString(String fileName, String key, String value) {
        mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
