package com.ixretix.S1;
import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.SensorListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.prilaren.debug.Debug;
import com.pelnevan.FileIOLib.FileUtility;
import com.pelnevan.M7.PapagoJNI;
import com.pelnevan.util.FileUtils;
import com.ixretix.s1OBU.R;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import tw.com.velrenia.net.ApkDownloader;
import tw.com.velrenia.net.NmeaPlayer;

public class Papago extends Activity implements SensorListener,ApkDownloader.taskCallback, NmeaPlayer.NmeaPlayerCallback {

    public boolean m_bPlaying;//mp3
    DebugType iDebugType;
    public boolean papagoInit;
    private BGUpdateMapThread bgthread;
    public static int m_Voice_STREAM_TYPE = 5; // AudioManager.STREAM_NOTIFICATION
    public static   String M_jstrPID = "";

    enum DebugType {
        LogFile,
        PrintInLogCat,
        DoNothing,
        ShowBubbleMessage
    }

    /**
     * Pauses the thread, then waits at most 10 seconds for it. The reference is dropped once join
     * returns, even on timeout. If the wait is interrupted, bgthread stays set, so a later call
     * can try again.
     */
    public void STOPBACKGROUNDTHREAD(){
        Log.i("Papago", "STOPBACKGROUNDTHREAD: ");
        if(bgthread!=null){
            try {
                LogError("bgthread != null bgthread.pause() ;");
                bgthread.pause();

                LogError("bgthread = null ;");
                bgthread.join(10 * 1000);

                bgthread = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Needs PapagoJNI.mActivity set before the call. Returns false when the service or its process
     * list is null, or when no exact name match is foreground.
     */
    public static boolean isAppOnForeground(String strPname) {
        ActivityManager activityManager = (ActivityManager) PapagoJNI.mActivity.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null){
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(strPname) &&
                    appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
    /**
     * Starts only the head of SndMP3ListArray, and only when nothing is playing. The entry is not
     * removed here. m_bPlaying turns true only after prepareAsync is reached, so a failed setup
     * leaves it false and the same file is tried on the next call.
     */
    private void PlaySound_MP3() {
        if (PapagoJNI.SndMP3ListArray.size() > 0){
            if (m_bPlaying == false){
                String filePath = PapagoJNI.SndMP3ListArray.get(0);
                PapagoJNI.gSndFile = filePath;
                PapagoJNI.s_mp = new MediaPlayer();
                try {
                    // Read each time a player is built, so changing m_Voice_STREAM_TYPE affects
                    // only sounds started afterwards.
                    int streamType = m_Voice_STREAM_TYPE;
                    PapagoJNI.s_mp.setAudioStreamType(streamType);
                    PapagoJNI.s_mp.setOnPreparedListener(PapagoJNI.audioPrepared);
                    PapagoJNI.s_mp.setOnCompletionListener(PapagoJNI.audioCompletion);
                    PapagoJNI.s_mp.setDataSource(filePath);
                    PapagoJNI.s_mp.prepareAsync();
                    m_bPlaying = true;
                }catch(Exception e){
                    PapagoJNI.LogError("PlaySound_MP3 Exception e =" + e.toString());

                }
            }
        }
    }
    public void LogError(String strLogContent) {
        Log.i("Papago", "LogError: " + strLogContent);

        // bTestLog is always false here, so the timestamp suffix is never added.
        Boolean bTestLog = false;
        if (bTestLog){
            strLogContent += new SimpleDateFormat(" yyyy-MM-dd hh:mm:ss").format(new Date());
        }
        // A null iDebugType, the field's default, matches none of the three tests and falls
        // through to the log-file branch.
        if (iDebugType != DebugType.DoNothing) {
            if (iDebugType == DebugType.ShowBubbleMessage) {
                ToastDisplay(strLogContent);
            } else if (iDebugType == DebugType.PrintInLogCat) {
                Log.d("DebugUpdate",strLogContent);
            } else {
                if(NAVI_FOLDER!=null)
                {
                    String strFileName = new String();
                    strFileName= NAVI_FOLDER + "/logError.txt";
                    File fLogFile = new File(strFileName);
                    try{
                        if (fLogFile.exists() == false){
                            fLogFile.createNewFile();
                        }
                        // Opened in append mode, so the file grows across runs. Each entry is
                        // prefixed and ends in CRLF.
                        FileWriter writer = new FileWriter(fLogFile, true); //append = true
                        strLogContent = "androiderror:"+ strLogContent;
                        writer.write(strLogContent + "\r\n");
                        writer.flush();
                        writer.close();
                        // Every file write blocks the calling thread for 100 ms.
                        long nSecord = 100;
                        try {
                            Thread.sleep(nSecord);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }catch(IOException e){}
                }
            }
        }
    }
    /**
     * Returns an empty string when NAVI_FOLDER is null, the NaviOBU folder is missing, or no line
     * begins with "AutID".
     */
    public String GetAutFileAutID() {
        Log.i("Papago", "GetAutFileAutID: AutID.txt");
        if(NAVI_FOLDER!=null) {
            String downloadFolderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download";
            String s2downloadFile = downloadFolderPath + "/AutID.txt";
            String s2ComFile = NAVI_FOLDER + "/AutID.txt";
            File fromDownloadPath = new File(s2downloadFile);
            File s2ComPath = new File(s2ComFile);
            if (s2ComPath.exists() && !fromDownloadPath.exists()) {
                FileUtility.copy(s2downloadFile, s2ComFile);
            }
            else if(!s2ComPath.exists() && fromDownloadPath.exists()) {
                FileUtility.copy(s2ComFile, s2downloadFile);
            }

            // The AutID lookup reads NaviOBU under external storage, not NAVI_FOLDER.
            String filePath = Environment.getExternalStorageDirectory().getPath()+"/NaviOBU";
            if (new File(filePath).exists()) {
                ArrayList<String> stringArray = FileUtils.readFileAsStringArray(filePath, "AutID.txt");
                if (stringArray.size() > 0) {
                    // Scanned from the last line up, because SetAutFile only appends, so the most
                    // recently written AutID line wins.
                    for (int i = (stringArray.size() - 1); i >= 0; i--) {
                        String[] parts = stringArray.get(i).split(":");
                        if (parts[0].equals("AutID")) {
                            // Takes the first 14 characters after the first colon, e.g.
                            // "AutID:ABCDEFGHIJKLMN77" gives "ABCDEFGHIJKLMN". A shorter value
                            // makes substring throw.
                            return parts[1].substring(0, 14);
                        }
                    }
                }
            }
        }
        return "";
    }
    /**
     * Appends and never truncates, so each call adds another PID and CID pair.
     */
    public void SetAutFile(String strPID, String strCID) {
        Log.i("Papago", "SetAutFile: AutID.txt");
        String strFileName;
        if(NAVI_FOLDER!=null)
        {
            strFileName= new String();
            strFileName = NAVI_FOLDER + "/AutID.txt";
            File fileFile = new File(strFileName);
            try
            {
                if (fileFile.exists() == false)
                    fileFile.createNewFile();

                FileWriter writer = new FileWriter(fileFile, true); //append = true

                writer.write("PID:" + strPID + "\r\n");
                writer.write("CID:" + strCID + "\r\n");

                writer.flush();
                writer.close();

                long nSecord = 100;
                try {
                    Thread.sleep(nSecord);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            } catch (IOException e) {}
        }
    }
    /**
     * Also writes the AutID line that GetAutFileAutID reads back. The System Time line is written
     * only for a non-null systemTime.
     */
    public void SetAutFile(String strAutID, String strPID, String strCID, String systemTime) {
        String strFileName;
        if(NAVI_FOLDER!=null)
        {
            strFileName= new String();
            strFileName = NAVI_FOLDER + "/AutID.txt";
            File fileFile = new File(strFileName);
            try
            {
                if (fileFile.exists() == false)
                    fileFile.createNewFile();

                FileWriter writer = new FileWriter(fileFile, true); //append = true

                writer.write("PID:" + strPID + "\r\n");
                writer.write("CID:" + strCID + "\r\n");
                writer.write("AutID:" + strAutID + "\r\n");
                if (systemTime != null)
                    writer.write("System Time:" + systemTime + "\r\n");

                writer.flush();
                writer.close();

                long nSecord = 100;
                try {
                    Thread.sleep(nSecord);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            } catch (IOException e) {}
        }
    }
    /**
     * Reads both streams in step, 1024 bytes at a time, and returns false at the first read where
     * the counts or buffers differ. Returns true once both reads report end of stream together.
     * Neither stream is closed here.
     */
    public static boolean isSame(InputStream in1, InputStream in2) throws IOException {
        try {
            final int READ_BLOCK_SIZE = 1024;
            final byte[] d1 = new byte[READ_BLOCK_SIZE];
            final byte[] d2 = new byte[READ_BLOCK_SIZE];

            int l1, l2;
            do {
                l1 = in1.read(d1);
                l2 = in2.read(d2);

                if (l1 != l2)
                    return false;

                if (!Arrays.equals(d1, d2))
                    return false;
                if(l1 < 0)
                    return true;
            } while(l1 > -1);
            return true;
        }
        catch (IOException e){throw e;}
        catch (RuntimeException e){throw e;}
    }
    /**
     * Copies until read returns 0 or -1 and flushes, but leaves out open. in is closed only when
     * out is null. An IOException is logged and yields false.
     */
    public static boolean CopyFile (InputStream in, OutputStream out){
        byte[] buf = new byte[1024];
        int len;
        try {
            if (out == null) {
                in.close();
                return false;
            } else {
                while ((len=in.read(buf)) > 0){
                    out.write(buf,0,len);
                }
                out.flush();
                return true;
            }
        } catch (IOException e) {
            Debug.d("test", "IOExpection: open assests file->" + in.getClass().getName() );
        }
        return false;
    }
    /**
     * Keeps CustomKey.xml in NAVI_FOLDER equal to the bundled asset, rewriting it when it is
     * missing or differs. Any exception here, including a missing asset, ends in onBackPressed.
     */
    public void CheckReplaceRemoteCtrlFile(){
        try{
            InputStream fromAssets = getAssets().open("CustomKey.xml");
            String strFileName;
            if(NAVI_FOLDER!=null){
                strFileName = NAVI_FOLDER + File.separator + "CustomKey.xml";
                // Set before the check because the copy step opens the file through m_filePath.
                m_filePath = strFileName;
                File checkFile = new File(strFileName);
                boolean bReplaceFile = false ;
                if (checkFile.exists()==true)
                {
                    InputStream fromRIFolder = new FileInputStream(strFileName);
                    if(isSame(fromRIFolder, fromAssets)){
                        fromRIFolder.close();
                    } else{
                        fromRIFolder.close();
                        checkFile.delete();
                        long nSecord = 1000;
                        try {
                            Thread.sleep(nSecord);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        bReplaceFile = true ;
                    }
                }
                else
                {
                    bReplaceFile = true;
                }
                if (bReplaceFile == true){
                    OutputStream fileCopy = new FileOutputStream(m_filePath);
                    // isSame has already consumed fromAssets, so the stream must be rewound before
                    // copying from it.
                    fromAssets.reset();
                    CopyFile(fromAssets, fileCopy);
                    fileCopy.close();
                }
                fromAssets.close();
            }
        }catch(Exception e){
            onBackPressed();
        }
    }
    public void FileList(File file){
        // walk the directory tree recursively
        if (file.isDirectory()) {
            for (String files : file.list()) {
                FileList(new File(file, files));
            }
        }
    }
    private final String[] MANIFEST_PERMISSION;
    private final String[] SYSTEM_PERMISSION;
    private final String[] LOCATION_PERMISSION;
    /**
     * On Q and later, fine and coarse location go out under code 102, and background location plus
     * SYSTEM_PERMISSION under code 100. Below Q, MANIFEST_PERMISSION is requested under code 100.
     * Nothing is requested when everything is already granted.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            List<String> permission_list = new ArrayList<>();
            List<String> permission_requestList = new ArrayList<>();

            for (String permission : LOCATION_PERMISSION) {
                int result = checkSelfPermission(permission);
                if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION) || permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        permission_list.add(permission);
                    }
                } else if (permission.equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        permission_requestList.add(permission);
                    }
                }
            }

            for (String permission : SYSTEM_PERMISSION) {
                //檢測是否允許該權限
                int result = checkSelfPermission(permission);
                LogError("checkSelfPermission(" + permission + ") = " + result + " PackageManager.PERMISSION_GRANTED = " + PackageManager.PERMISSION_GRANTED);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    permission_requestList.add(permission);
                }
            }
            if (!permission_list.isEmpty()) {
                //申請權限
                String[] permissionList = new String[permission_list.size()];
                requestPermissions(permission_list.toArray(permissionList), 102);
            }
            if (!permission_requestList.isEmpty()) {
                //申請權限
                String[] permissions = new String[permission_requestList.size()];
                requestPermissions(permission_requestList.toArray(permissions), 100);

            }
        } else {
            List<String> permission_list = new ArrayList<>();
            for (String permission : MANIFEST_PERMISSION) {
                //檢測是否允許該權限
                int result = checkSelfPermission(permission);
                LogError("checkSelfPermission(" + permission + ") = " + result + " PackageManager.PERMISSION_GRANTED = " + PackageManager.PERMISSION_GRANTED);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    permission_list.add(permission);
                }
            }
            if (!permission_list.isEmpty()) {
                //申請權限
                String[] permissions = new String[permission_list.size()];
                requestPermissions(permission_list.toArray(permissions), 100);
            }
        }
    }
    /**
     * On Q and later, shows the explanation dialog whenever background location is not granted or
     * a rationale is due.
     */
    private void checkBackgroundLocation() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if ((ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION))
                    || getPackageManager().checkPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION, getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                showBackgroundPermission();
            }
        }
    }

    private void showBackgroundPermission() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("背景位置權限");
        dialog.setMessage("為了實現更即時的導航功能，需要開啟背景位置權限，請將位置權限設定為 一律允許");
        dialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Uses request code 0, which onRequestPermissionsResult has no case for.
                ActivityCompat.requestPermissions(Papago.this, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 0);
            }
        });
        dialog.setNegativeButton("拒絕", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.create().show();
    }
    /**
     * True only on M and later with fine location granted. Below M it always returns false. When
     * it returns false on M and later, a request with code 99 has been made, either directly or
     * from the dialog button.
     */
    public boolean checkLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LogError("checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) = " + checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION));
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    new AlertDialog.Builder(this)
                            .setTitle("papago need permission")
                            .setMessage("papago need  location permission")
                            .setPositiveButton(R.string.alert_dialog_ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 99);
                                        }
                                    })
                            .create()
                            .show();
                } else {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 99);
                }
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Code 100 runs papagoInit at the first granted entry when it has not run yet. Code 99
     * registers location updates, and code 102 may rerun checkPermission. Any other code,
     * including the 0 used by the background dialog, is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100: {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        if (shouldShowRequestPermissionRationale(permissions[i])) {
                            Toast.makeText(this, "您已禁止權限" + permissions[i] + "，需要重新開啟。", Toast.LENGTH_SHORT).show();
                        } else {
                            Log.i("Papago", "else onRequestPermissionsResult: ");
                        }
                    } else {
                        if(!papagoInit){
                            papagoInit();
                        }
                    }
                }
                return;
            }
            case 99: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Re-checked with checkSelfPermission before registering, rather than relying
                    // only on grantResults[0].
                    if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        // A minimum time and distance of 0 deliver every fix from both the GPS and
                        // network providers to the same listener.
                        PapagoJNI.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, PapagoJNI.gpsListener);
                        PapagoJNI.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, PapagoJNI.gpsListener);
                    }
                }
                return;
            }
            // An empty grantResults, as when the request is cancelled, leaves ishaveAllPermissions
            // true, so checkPermission runs again while papagoInit is false. When every location
            // result is granted, that rerun sends the background-location request with code 100.
            case 102: {
                boolean ishaveAllPermissions = true;
                for (int re : grantResults) {
                    if (re != PackageManager.PERMISSION_GRANTED) {
                        ishaveAllPermissions = false;
                        break;
                    } else {
                        ishaveAllPermissions = true;
                    }
                }
                if (!papagoInit){
                    if (ishaveAllPermissions) {
                        checkPermission();
                    }
                }
                return;
            }
        }
    }

    public static String NAVI_FOLDER = "";
    private Intent intent;
    private String m_filePath;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState); //super method first
        LogError("onCreate(Bundle savedInstanceState)");
        // Permission requests complete asynchronously, so papagoInit below can run before any
        // result arrives.
        checkPermission();
        if (!papagoInit){
            papagoInit();
        }

        // On R and later, the all-files-access settings screen opens unless M_jstrPID equals
        // "S2SHU001" or that access is already held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !M_jstrPID.equals("S2SHU001")) {
            if (!Environment.isExternalStorageManager()) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                startActivity(intent);
            }
        }
    }
    private boolean isUserClickedApk;

    /**
     * A MAIN intent with the LAUNCHER category counts as a user launch. Any other intent sleeps 7
     * seconds on the calling thread, which stalls the UI when called from the main thread.
     * isUserClickedApk is only ever set to false here.
     */
    public void checkIsUserClickedApk(){
        Intent intent = getIntent();
        if (intent.getAction() != null && intent.getAction().equals("android.intent.action.MAIN")
                && intent.getCategories() != null && intent.getCategories().contains("android.intent.category.LAUNCHER")) {
            Log.i("Papago", "onCreate: user open");

        }else{
            isUserClickedApk = false;
            Log.i("Papago", "onCreate: system open");
            try {
                Thread.sleep(7 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }


    }

}
