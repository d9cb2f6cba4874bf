/*
 * Stores the installed map version in shared preferences, compares it with a server version to
 * decide whether the map needs an update, and reads the app's version name. The constructor
 * initializes SharedPreferencesUtils with the given Context; every read and write of the map
 * version goes through it under the VersionManager TAG and the MapVersion key. isApkNeedUpdate
 * compares plain integer version codes.
 */
package com.ixretix.S1;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.ixretix.stt2navi.SharedPreferencesUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VersionManager {

    public static final String TAG = "VersionManager";
    public static final String VERSION_MAP_KEY = "MapVersion";
    private Context _context;

    public VersionManager(Context context) {
        _context = context;
        SharedPreferencesUtils.init(context);
    }

    public String getMapVersion() {
        // Returns an empty string when no version has been saved.
        return SharedPreferencesUtils.getString(TAG, VERSION_MAP_KEY, "");
    }

    public void setMapVersion(String version) {
        SharedPreferencesUtils.putString(TAG, VERSION_MAP_KEY, version);
    }

    public boolean isMapNeedUpdate(String serverVersion) {
        String currentVersion = getMapVersion();

        // Leading non-digits are dropped: for a stored v131Q the match is 131Q. A stored value
        // with no digit, or no value at all, means no update.
        Matcher matcher = Pattern.compile("\\d.*").matcher(currentVersion);

        if (!matcher.find())
            return false;

        currentVersion = matcher.group();

        Log.i(TAG, "isMapNeedUpdate: currentMapVersion:" + currentVersion + ",serverMapVersion:" + serverVersion);
        int result = 0;
        // Any exception in the comparison is logged and treated as no update.
        try {
            result = compareVersions(currentVersion, serverVersion);
            if (result > 0) {
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "isMapNeedUpdate: " + e);
        }

        return false;
    }

    /**
     * @param currentVersion : eg 131Q
     * @param serverVersion  : eg 132
     * @return >0 if serverVersion is newer than currentVersion, otherwise <=0
     */
    private int compareVersions(String currentVersion, String serverVersion) {
        // Splitting on Q, v and dot turns 131Q into [131] and 1.3.2 into [1, 3, 2]; split drops
        // trailing empty parts, so a trailing Q adds none.
        String[] currentVersionParts = currentVersion.split("[Qv.]");
        String[] serverVersionParts = serverVersion.split("[Qv.]");

        // Parts are compared numerically from left to right: 131Q against 132 gives 131 < 132, so
        // the result is 1 and an update; 1.2 against 1.2.1 ties on both parts and falls through to
        // the length check.
        for (int i = 0; i < Math.min(currentVersionParts.length, serverVersionParts.length); i++) {
            int currentPart = parseVersionPart(currentVersionParts[i]);
            int newPart = parseVersionPart(serverVersionParts[i]);

            if (currentPart < newPart) {
                return 1;
            } else if (currentPart > newPart) {
                return -1;
            }
        }

        // 如果部分比较相同，则较长的版本更新
        if (currentVersionParts.length < serverVersionParts.length) {
            return 1;
        } else if (currentVersionParts.length > serverVersionParts.length) {
            return -1;
        }

        return 0;
    }

    /**
     * A part that is not a number, such as the empty part left by a leading separator, counts as
     * 0.
     */
    private int parseVersionPart(String part) {
        try {
            return Integer.parseInt(part);
        } catch (NumberFormatException e) {
            return 0; // 如果解析失败，视为最小版本
        }
    }

    public String getAppVersionName() {
        String appVersionName = "";
        try {
            PackageInfo packageInfo = _context.getApplicationContext().getPackageManager().getPackageInfo(_context.getPackageName(), 0);
            appVersionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        return appVersionName;
    }


    public boolean isApkNeedUpdate(int currentVersionCode, int serverVersionCode) {
        return serverVersionCode > currentVersionCode;
    }
}
