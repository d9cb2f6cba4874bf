/*
 * Static helpers that look up package information through PackageManager: this app's version code,
 * any installed package's version name, and whether a package is installed. A missing package is
 * caught and its trace printed instead of thrown. The caller then gets a fallback value: 0, null
 * or false.
 */
package com.ixretix.S1;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class VersionManger {

    /**
     * 获取当前本地apk的版本
     *
     * @param mContext
     * @return
     */
    public static int packageCode(Context mContext) {
        PackageManager manager = mContext.getPackageManager();
        int code = 0;
        try {
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
            code = info.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }
    /**
     * 获取指定包名apk的版本名
     *
     * @param mContext
     * @return
     */
    public static String packageVersionName(Context mContext, String PackageName) {
        PackageManager manager = mContext.getPackageManager();
        // Stays null when the package is not installed.
        String versionName = null;
        try {
            PackageInfo info = manager.getPackageInfo(PackageName, 0);
            versionName = info.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 检查是否存在该包名的APK
     *
     * @param mContext 上下文
     * @param pkName   包名
     * @return
     */
    public static boolean checkPackInfo(Context mContext, String pkName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = mContext.getPackageManager().getPackageInfo(pkName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Any package that is found counts as present, whatever its version.
        return packageInfo == null ? false : true;
    }
}
