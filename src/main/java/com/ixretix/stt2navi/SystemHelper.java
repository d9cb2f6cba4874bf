/*
 * Queries Android's PackageManager and ActivityManager to tell whether a package is installed and
 * whether this app's main process is in the foreground. When it is not, setTopApp brings this
 * app's task to the front.
 */
package com.ixretix.stt2navi;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class SystemHelper {
    public static boolean appIsExist(Context ctx, String AppName) {// 判斷應用是否已安裝
        boolean isInstallShortcut = false;
        // A blank name returns false without a lookup. The match itself uses the untrimmed name
        // and exact packageName equality.
        if (!"".equals(AppName.trim())) {
            final PackageManager mPackageManager = ctx.getPackageManager();
            // GET_UNINSTALLED_PACKAGES also lists packages that were removed but kept their data,
            // so those count as installed too.
            List<PackageInfo> packageInfoList = mPackageManager
                    .getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
            for (PackageInfo _info : packageInfoList) {
                if (_info.packageName.equals(AppName)) {
                    isInstallShortcut = true;
                    break;
                }
            }
        }
        return isInstallShortcut;
    }

    public static void setTopApp(Context context) {
        if (isRunningForeground(context)) {
            return;
        }
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Scans at most 100 tasks and moves the first one whose top activity belongs to this
        // package. If none is found, nothing happens.
        List<RunningTaskInfo> list = activityManager.getRunningTasks(100);

        for (RunningTaskInfo rti : list) {
            if (rti.topActivity.getPackageName().equals(
                    context.getPackageName())) {
                activityManager.moveTaskToFront(rti.id, 0);
                break;
            }
        }
    }

    public static boolean isRunningForeground(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        for (RunningAppProcessInfo appProcess : appProcesses) {
            // Only the process named like the app's main process counts, so other processes of the
            // app never make this true.
            if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(context
                    .getApplicationInfo().processName)) {
                return true;
            }
        }
        return false;
    }
}
