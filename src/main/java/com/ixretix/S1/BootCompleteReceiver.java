/*
 * Reacts to a broadcast by reading a product ID once from AutID.txt in a NaviOBU folder and
 * skipping start-up for a listed set of IDs and one device model. Otherwise it starts
 * ViewMangerService if that service is not yet initialized, then shows or hides the ViewManager
 * floating ball. The ID and folder path live in static fields, so the file is read again only
 * until an ID is found in the process. Nothing happens at all while ReplaceR.SupportStt2Navi is
 * false.
 */
package com.ixretix.S1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.pelnevan.M7.ViewManager;
import com.pelnevan.util.FileUtils;
import com.ixretix.S1.common.ReplaceR;

import java.io.File;
import java.util.ArrayList;

public class BootCompleteReceiver extends BroadcastReceiver
{
    final String TAG = "BootCompleteReceiver";
    private Context context;

    public static String NaviFolderName = "";

    /**
     * Reads the AllwayShow flag from the private Stt2Navi preferences; when the flag has never
     * been written, the ball counts as always shown.
     */
    public static boolean getShowFloatBall(Context context)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Stt2Navi", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("AllwayShow", true);
    }

    /**
     * Empty until a PID line is found; it is shared by all receiver instances, so later broadcasts
     * skip the file read.
     */
    public static String m_strPID ="";
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (!ReplaceR.SupportStt2Navi)
        {
            return;
        }
        Log.i(TAG, "onReceive: ");
        this.context = context;

        // Stays empty when no line starts with PID, so the file is read again on the next
        // broadcast.
        if(m_strPID.length() <= 0) {
            File dir = context.getExternalFilesDir(null);
            // The folder is looked for first beside the app's external files directory (that
            // directory's parent plus /NaviOBU), with a fallback to the root of external storage.
            NaviFolderName = new File(dir.getParent()).getAbsolutePath() + "/NaviOBU";
            File isFileAvalible = new File(NaviFolderName);
            if (!isFileAvalible.exists())
            {
                NaviFolderName = Environment.getExternalStorageDirectory() + "/NaviOBU";
            }

            String filePath = NaviFolderName;
            Log.i(TAG, "filePath: " + filePath);

            ArrayList<String> strNaviArray = FileUtils.readFileAsStringArray(filePath, "AutID.txt");
            String strTemp[];

            for (int x = 0; x < strNaviArray.size(); x++) {
                strTemp = strNaviArray.get(x).split(":");

                // Lines have the form key:value; for a line PID:S2TEM005XYZ the ID kept is its
                // first eight characters, S2TEM005.
                if (strTemp[0].equals("PID")) {
                    m_strPID = strTemp[1].substring(0, 8);
                    break;
                }
            }
            Log.i(TAG, "filePath: " + filePath+ "m_strPID: " + m_strPID);

        }

        // S2TEM005 is skipped only for actions other than android.ppg.action.BOOT_COMPLETED, so
        // that action still starts everything on that PID.
        if ((m_strPID.length() > 0 && m_strPID.equals("S2SHU001") ) || Build.MODEL.equals("MT2712") || (m_strPID.length() > 0 && m_strPID.equals("S2TEM005") && !intent.getAction().equals("android.ppg.action.BOOT_COMPLETED")) || (m_strPID.length() > 0 && m_strPID.equals("S2SUN005")) || (m_strPID.length() > 0 && m_strPID.equals("S2MSP005"))) // 這些機型不自動啟動
        {
            return;
        }

        if (!ViewMangerService.ServiceInit)
        {
            // From Android O on, a start from the background must go through
            // startForegroundService, and the started service is then expected to call
            // startForeground.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                context.startForegroundService(new Intent(context, ViewMangerService.class));
            }
            else
            {
                context.startService(new Intent(context, ViewMangerService.class));
            }
        }

        boolean bAllwayShow = getShowFloatBall(context);
        Log.i(TAG, "bAllwayShow == " + bAllwayShow);
        // The custom boot action forces the ball visible whatever the stored preference says.
        if(intent.getAction().equals("android.ppg.action.BOOT_COMPLETED") || bAllwayShow)
        {
            ViewManager.getInstance(context).showFloatBall();
        }
        else
        {
            ViewManager.getInstance(context).hideFloatBall();
        }
        Log.i(TAG, "showFloatBall()");
    }

    private void startThirdPartApp(String packsgename, String claassname)
    {
        Intent intent = new Intent();
        intent.setPackage(packsgename);
        intent.setClassName(packsgename, claassname);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
