package com.ixretix.S1;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.hardware.SensorListener;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;
import androidx.core.content.FileProvider;
import com.pelnevan.M7.DVRToNaviBtnHandler;
import com.pelnevan.M7.DVRToPreviewBtnHandler;
import com.pelnevan.M7.PapagoJNI;
import com.pelnevan.M7.S1Def;
import com.pelnevan.cvr.VSRProSDKSample;
import com.pelnevan.objs.VersionData;
import com.pelnevan.util.FileDownloader;
import com.ixretix.s1OBU.R;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Observer;
import tw.com.velrenia.io.AnyFileUtils;
import tw.com.velrenia.io.GetFreeSpace;
import tw.com.velrenia.net.ApkDownloader;
import tw.com.velrenia.net.NmeaPlayer;
import tw.com.velrenia.papago.IMap;
import tw.com.velrenia.papago.InsufficientStorageSpaceException;
import tw.com.velrenia.papago.MSG;
import tw.com.quaravel.provider.IAccountContract;

public class Papago extends Activity implements SensorListener, ApkDownloader.taskCallback, NmeaPlayer.NmeaPlayerCallback {

    public static final String fileSeparator = System.getProperty("file.separator");
    public static String NAVI_FOLDER = "";

    public static DisplayMetrics dsporg = new DisplayMetrics(); //原螢幕解析度
    public static int m_ResizeScreenHeight = 0;//帶入SDK解析度
    public static int m_ResizeScreenWitdh = 0;

    //影片
    private static ArrayList<String> videoArrayList = new ArrayList<>();

    //更新APK
    public static String M_jstrAPKName = "";
    public static String M_jstrURL = "";
    public static String M_jstrPID = "";
    static int m_bIsAPKNeedUpdate = 0;

    public VersionData serverVersionData;

    //判斷APK是否下載完成或失敗
    public static int g_APKDownload_Status = -1;

    public static enum IMapUpdateExitPrompt {
        NULL,
        RUNNING_IMAP_UPDATE_DOWNLOADEXTRACTING,
        RUNNING_IMAP_UPDATE_WAIT_FOR_UPGRADE
    }

    /**
     * 判斷GPS要進入哪種模式
     * READ_NMEAFILE:Nmea bin檔
     *
     */
    public static enum GPSReceiverType {
        AUTOSWITCH,       //System自動
        RECEIVE_NMEA,     //Nmea字串
        RECEIVE_ANDROIDSTRUCT,  //Android資料類別
        READ_NMEAFILE


    }

    public static GPSReceiverType g_ReceiverType = GPSReceiverType.RECEIVE_ANDROIDSTRUCT;

    //iMap版本資訊
    public static String _iMapCurrVersion = null;

    private static int RegErrorCode = 0;
    private static boolean bRegSet = false;

    private static PapagoStatus _papagoStatus = null;
    private static IMap _iMap;
    final Handler _handler;

    //Voice
    public static int m_Voice_STREAM_TYPE =  AudioManager.STREAM_NOTIFICATION;
    public static float m_NowVolume = 0;
    public String apkName;
    static Context context;

    private ImageView spalshView;

    private Intent intent;
    private DVRToNaviBtnHandler mBtnTo_Navi;
    private DVRToPreviewBtnHandler mBtnTo_Preview;

    //DVR
    private int mTypeREC;

    /**
     * CVR控制介面
     */
    public VSRProSDKSample mCVR;

    ProgressDialog progressDialog_Downloadmap;
    ProgressDialog progressDialog_DownloadAPK;
    CheckVersionRunnable checkVersionRunnable;

    //是否開啟地圖圖示提示
    static boolean m_bIsDisplayStreetViewMessage = false;
    static double m_dStreetViewLat;
    static double m_dStreetViewLon;
    private static int mUEditStyle = 0;

    public void changeBtnVisibilityInNavi() {
        switch (mTypeREC) {
            case 2:
                if (mBtnTo_Navi != null)
                    mBtnTo_Navi.show(true);
                if (mBtnTo_Preview != null)
                    mBtnTo_Preview.show(false);
                break;
            case 1:
                if (mBtnTo_Preview != null)
                    mBtnTo_Preview.show(true);
                if (mBtnTo_Navi != null)
                    mBtnTo_Navi.show(false);
                break;
            case 0:
                if (mBtnTo_Preview != null)
                    mBtnTo_Preview.show(false);
                if (mBtnTo_Navi != null)
                    mBtnTo_Navi.show(false);
                break;
        }
    }

    /**
     * Change BotMost Btn's visibility
     */
    public void changeBtnVisibilityInMainMenu() {
        if (mBtnTo_Preview != null)
            mBtnTo_Preview.show(false);
        if (mBtnTo_Navi != null)
            mBtnTo_Navi.show(false);
    }


    /**
     * AVI(common file) play list
     */
    public void ClearDVRPlaylist() {
        /******AVI.clear********/
        for (int i = 0; i < videoArrayList.size(); i++) {
            String videofileName = videoArrayList.get(i);
            File aviUIfile = new File(videofileName);
            aviUIfile.delete();
        }
        videoArrayList.clear();
        /******END AVI.clear********/

    }

    public String getLibPath(){
        String getLibPathTemp = Papago.this.getFilesDir().getAbsolutePath();
        int final_slash = getLibPathTemp.lastIndexOf('/');
        if(final_slash >= 0)
            getLibPathTemp = getLibPathTemp.substring(0,final_slash+1) + "lib";
        return getLibPathTemp;
    }

    public void OpenStreetView(double dstreetViewLon, double dstreetViewLat, boolean bIsClick_OK) {
        /*加入點地圖圖示再點即連結至Google map*/
        if(!bIsClick_OK && m_bIsDisplayStreetViewMessage){
            Uri gmmIntentUri =
                    Uri.parse("google.streetview:"+
                                    "cbll=" +
                                    dstreetViewLat +
                                    "," +
                                    dstreetViewLon +
                                    "&cbp=1,180,,0,1.0");

            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            try{
                startActivity(mapIntent);
            }catch (Exception e){
            }
        }else{
            m_bIsDisplayStreetViewMessage = true;
            mUEditStyle = 14802;
            showDialog(14802);
            m_dStreetViewLon = dstreetViewLon;
            m_dStreetViewLat = dstreetViewLat;
        }
    }


    /**
     * Get iMap current version
     *
     * @return iMap Version
     */
    public static final String getIMapCurrVersion() {
        return _iMapCurrVersion;
    }

    public void checkVersion(String pid,int type,String version) {
        int retCVR;

        m_bIsAPKNeedUpdate = 0;
        if (!Papago.IsNetWorkConnected()) {
            _papagoStatus._papagoLifeActivity.showDialog(14827);
        } else {
            RegErrorCode = 0;
            bRegSet = false;


            //向伺服器驗證
            if (checkVersionRunnable != null)
                checkVersionRunnable.setVersion(type, version, pid);
            Thread cThread = new Thread(checkVersionRunnable);
            cThread.start();
            try {
                cThread.join();
            } catch (InterruptedException e) {
                Log.e("Papago","checkVersion: " + e);
            }
            switch (checkVersionRunnable.cmd) {
                case "CHECK_VERSION_UPDATE_FAIL":
                    retCVR = 0;
                    break;
                case "CHECK_VERSION_UPDATE_ALREADY":
                    retCVR = 1;
                    break;
                case "CHECK_VERSION_UPDATE_APK":
                    retCVR = 2;
                    break;
                case "CHECK_VERSION_UPDATE_MAP":
                    retCVR = 3;
                    break;
                default:
                    retCVR = -1;
            }
            switch (retCVR) {
                case 3:
                    serverVersionData = checkVersionRunnable.serverVersionData;
                    if(progressDialog_Downloadmap != null)
                        progressDialog_Downloadmap.show();
                    else
                        _papagoStatus._papagoLifeActivity.showDialog(14837);
                    break;
                case 2:
                    M_jstrURL = checkVersionRunnable.serverVersionData.getApk_url();
                    M_jstrAPKName = checkVersionRunnable.serverVersionData.getApk_name();
                    _papagoStatus._papagoLifeActivity.showDialog(14828);
                    break;
                case 0:
                    Toast.makeText(PapagoJNI.mActivity, "獲取更新資訊失敗", Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    _papagoStatus._papagoLifeActivity.showDialog(14824);
                    break;
                default:
                    break;
            }
        }

    }

    public final void startiMapUpdateToastPromptAvailable(){
        showDialog(14820);
    }

    /**
     * translatePendingCause
     *
     * @param pendingInd
     *            PendingInd
     * @return
     */
    private String translatePendingCause(IMap.PendingInd pendingInd) {
        String ret = null;

        switch (pendingInd.cause) {
            case INSUFFICIENT_SPACE:
                InsufficientStorageSpaceException e = (InsufficientStorageSpaceException) pendingInd.e;

                ret = getResources().getString(R.string.iMapDownloadErrorInsufficientStorage1) + readableFileSize(e.getRequiredSize())
                        + getResources().getString(R.string.iMapDownloadErrorInsufficientStorage2);
                break;
            case MEDIA_NOT_AVAILABLE:
                ret = getResources().getString(R.string.iMapDownloadErrorMediaNotAvailable);
                break;
            case INTERNET_NEEDED:
                ret = getResources().getString(R.string.ids_network_status_not_connection);
                break;
        }
        return ret;
    }

    public Handler getHandler() {
        return _handler;
    }

    /**
     * Detect whether organic navi is installed
     *
     * @return Navi exists or not
     */
    private boolean isNaviOBU_Exist() {
        return new File(NAVI_FOLDER).exists() ? true : false;
    }

    /**
     * Detect whether organic S2 is installed
     *
     * @return S2 exists or not
     */
    private boolean isOrganicS2Exist() {
        return new File(NAVI_FOLDER + "OrganicS2").exists() ? true : false;
    }


    /**
     * Send IMap Initial Download Request for IMap Update
     */
    public void sendBeginInitialDownloadReqForIMapUpdate() {
        IMap.AllowedNetworkTypes msg_NetworkPermission = IMap.AllowedNetworkTypes.WIFI;
        SharedPreferences pref = getSharedPreferences("com.ixretix.GoPad_preferences", MODE_PRIVATE);
        boolean allowMobileDataUpdate = pref.getBoolean(
                getResources().getString(R.string.prefIMapUpdateAllowMobileDataKey), false);

        if (allowMobileDataUpdate){
            msg_NetworkPermission = IMap.AllowedNetworkTypes.WIFI_AND_MOBILE;
        }

        IMap.BeginInitialDownloadReq _msg = new IMap.BeginInitialDownloadReq(false, msg_NetworkPermission, IMap.OperationType.IMAP_UPDATE);
        _iMap.sendMessage(MSG.IMAP.BEGIN_INITIAL_DOWNLOAD_REQ.ordinal(), _msg);
        _papagoStatus.state(PapagoStatus.STATE.RUNNING_IMAP_UPDATE_DOWNLOADEXTRACTING);
    }

    public static IMapUpdateExitPrompt iMapUpdateExitPrompt(){
        if (_papagoStatus._state == PapagoStatus.STATE.RUNNING_IMAP_UPDATE_DOWNLOADEXTRACTING){
            return IMapUpdateExitPrompt.RUNNING_IMAP_UPDATE_DOWNLOADEXTRACTING;
        }
        else if (_papagoStatus._state == PapagoStatus.STATE.RUNNING &&
                _iMap.getIMapOpType() == IMap.OperationType.IMAP_UPDATE) {
            return IMapUpdateExitPrompt.RUNNING_IMAP_UPDATE_WAIT_FOR_UPGRADE;
        }
        else{
            return IMapUpdateExitPrompt.NULL;
        }
    }

    public boolean isIMapUpdateCheckUpdateRspAvailable(){
        SharedPreferences pref = getSharedPreferences("com.ixretix.GoPad_preferences", MODE_PRIVATE);
        return pref.getBoolean(getResources().getString(R.string.prefIMapUpdateCheckUpdateRspAvailable), false);
    }

    /**
     * Observer add to Papago
     *
     * @param observer
     *            Observer
     */
    public static void addPapagoStatusOberser(Observer observer) {
        _papagoStatus.addObserver(observer);
    }

    /**
     * Observer delete from Papago
     *
     * @param observer
     *            Observer
     */
    public static void deletePapagoStatusOberser(Observer observer) {
        _papagoStatus.deleteObserver(observer);
    }

    /**
     * Get the status of Papago
     *
     * @return status
     */
    public PapagoStatus getPapagoStatus() {
        return _papagoStatus;
    }

    /**
     * ShowToast
     *
     * @param txt
     *            String
     */
    private void ShowToast(String txt) {
        Toast.makeText(this, txt, Toast.LENGTH_SHORT).show();
    }

     /**
     * Init system flag
     */
    public void InitSystemFlag() {

        for (int i = 0; i < S1Def.SYSFLAG.EM_SYSFLAG_TOTALCNT.ordinal(); i++) {
            PapagoJNI.g_SystemFlag[i] = 0;
        }

    }

    public void copySaveToNewFolder() {
        String sPOIFilePath = Papago.NAVI_FOLDER + fileSeparator + "Navi" + "/" + "PaPaGOPOI.DAT";
        String sPOIFolder = Papago.NAVI_FOLDER + fileSeparator + "Navi";
        File fPOIFile = new File(sPOIFilePath);
        if (fPOIFile.exists()) //若有POI path 再copy
        {
            String destPath = Papago.NAVI_FOLDER + fileSeparator + "Navi" + "/" + "Save";
            File destFile = new File(destPath + "/" + "PaPaGOPOI.DAT");
            if (destFile.exists())
                destFile.delete();
            try {
                int byteread = 0;
                int fileSize = 4096;
                byte[] buffer = new byte[fileSize];

                FileInputStream inStream = new FileInputStream(sPOIFilePath); //讀入原檔
                FileOutputStream fs = new FileOutputStream(destPath + "/" + "PaPaGOPOI.DAT");
                while ((byteread = inStream.read(buffer, 0, fileSize)) != -1) {
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
                fs.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            File fPOIFolder = new File(sPOIFolder);
            if (fPOIFolder.exists())
                AnyFileUtils.delete(fPOIFolder);
        }
    }

    //取得目前音量
    public int GetVolume()
    {
        int maxVolume = ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(m_Voice_STREAM_TYPE);
        int currentVolume = ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(m_Voice_STREAM_TYPE);

        // integer rounding into the 0 ~ 10 scale
        int nCurrentVolume_SDKFormat = (currentVolume * 10 + 5) / maxVolume;

        if (nCurrentVolume_SDKFormat > 10)
            return 10;

        return nCurrentVolume_SDKFormat;
    }

    //調整音量
    public int SetVolume(int volume)
    {

        if (M_jstrPID != null && !M_jstrPID.equals("SPHOM003")) {
            m_NowVolume = (float)volume/10.0F;
            mCVR.ResetVolume();
            return 1;
        }

        int maxVolume = ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(m_Voice_STREAM_TYPE);
        // mapping from [1 ~ 10] to [1 ~ maxVolume]
        int nNewVolume = (int) ( volume * (((float)maxVolume) / 10.0));

        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(m_Voice_STREAM_TYPE, nNewVolume, 0);

        return nNewVolume;

    }

    /**
     * Used in 設定 of papago
     *
     * @param i_percent
     *            Int
     * @return Int
     */
    public int SetBrightness(int i_percent) {

        WindowManager.LayoutParams layout = getWindow().getAttributes();
        layout.screenBrightness = (0.4f + (float) i_percent * 0.06f);
        getWindow().setAttributes(layout);

        return 0;
    }//SetBrightness

    public void jniDelay(final int gets) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (M_jstrPID != null && M_jstrPID.equals("S2FRW003")) {
                        spalshView.setImageResource(R.drawable.s2frw003);
                    } else {
                        spalshView.setImageResource(R.drawable.s2ppg001);
                    }
                    Thread.sleep(gets);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if(PapagoJNI.init)
                    PapagoJNI.jniStartUpScenes();
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (spalshView != null)
                            spalshView.setVisibility(View.INVISIBLE);

                    }
                });
            }
        }).start();
    }

    /**
     * SDK播放語音訊息函式
     *
     * @param info
     */
    public void playPrilarenTTS(String info) {
        mCVR.playPrilarenTTS(info);
    }

    public void RecCmd() {
        mCVR.RecCmd();
    }

    public Point getAcceptableResolution(){
        m_ResizeScreenHeight = dsporg.heightPixels;
        m_ResizeScreenWitdh = dsporg.widthPixels;
        if(m_ResizeScreenHeight > m_ResizeScreenWitdh) {//長螢幕轉寬螢幕
            if(m_ResizeScreenHeight > 1280) {//長螢幕就是固定1280
                m_ResizeScreenWitdh = m_ResizeScreenWitdh* 1280/m_ResizeScreenHeight;
                m_ResizeScreenHeight = 1280;

            }
        } else { //寬螢幕轉長螢幕
            if(m_ResizeScreenWitdh > 1280) {//寬螢幕就是固定1280
                m_ResizeScreenHeight = m_ResizeScreenHeight * 1280/m_ResizeScreenWitdh;
                m_ResizeScreenWitdh = 1280;
            }
        }

        return new Point(m_ResizeScreenHeight,m_ResizeScreenWitdh);
    }

    public static Context getPapagoContext()
    {
        return context;
    }

    @Override
    public void doInBackground(int nstatus,int ncount, int ntotal) {
        g_APKDownload_Status = nstatus;
        if (progressDialog_DownloadAPK != null) {
            progressDialog_DownloadAPK.setProgress(ncount);
            progressDialog_DownloadAPK.setMax(ntotal);
        }
    }

    @Override
    public void doPostStatus(IAccountContract.emDownloadStatus higFailed) {
        if (higFailed == IAccountContract.emDownloadStatus.finish) {
            onInstallApkClicked();
            if (progressDialog_DownloadAPK != null) {
                progressDialog_DownloadAPK.dismiss();
                progressDialog_DownloadAPK = null;
            }
        }else if (higFailed == IAccountContract.emDownloadStatus.fail) {
            g_APKDownload_Status = -1;
            if (progressDialog_DownloadAPK != null) {
                progressDialog_DownloadAPK.dismiss();
                progressDialog_DownloadAPK = null;
            }
        }
    }

    @Override
    public void doPostNMEA(String nmea) {
        PapagoJNI.Jni_ReceiveNMEA(nmea);

    }

    public void StratPlayNmea(String chNMEAFilePath) {
        g_ReceiverType = Papago.GPSReceiverType.READ_NMEAFILE;
        NmeaPlayer m_NmeaPlayer = new NmeaPlayer(this);
        m_NmeaPlayer.execute(new String[]{chNMEAFilePath});
    }

    public void UpdateAPK() {
        try {
            downloadAPK(M_jstrURL, M_jstrAPKName);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("Papago", "UpdateAPK catch: " + e);
        }
    }

    public void downloadAPK(String downLoadurl, String apkName) {
        this.apkName = apkName;
        g_APKDownload_Status = 0;
        FileDownloader.get().download(downLoadurl, GetFreeSpace.getPath_with_EnoughSpace(12L * 1024 * 1024, this), new FileDownloader.OnDownloadListener() {
            @Override
            public void onDownloadSuccess() {
                onInstallApkClicked();
                if (progressDialog_DownloadAPK != null) {
                    progressDialog_DownloadAPK.dismiss();
                    progressDialog_DownloadAPK = null;
                }
            }

            @Override
            public void onDownloading(int howmuch, long total) {
                if (progressDialog_DownloadAPK != null) {
                    progressDialog_DownloadAPK.setMax((int) total);
                    progressDialog_DownloadAPK.setProgress(howmuch);
                }
            }

            @Override
            public void onDownloadFailed() {
                // 下载失败
                FileDownloader.stopDownloadTask();
                if (progressDialog_DownloadAPK != null) {
                    progressDialog_DownloadAPK.dismiss();
                    progressDialog_DownloadAPK = null;
                }
            }
        });
    }

    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty() && !".".equals(name) && !"..".equals(name)
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && new File(name).getName().equals(name);
    }

    public void onInstallApkClicked() {
        if (!isPlainFileName(apkName)) {
            Log.i("Papago", "onInstallApkClicked: invalid apk name " + apkName);
            return;
        }
        String apk = GetFreeSpace.getPath_with_EnoughSpace(12L * 1024 * 1024, this) + "/" + apkName;
        Intent verningIntent = new Intent(Intent.ACTION_VIEW);
        verningIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        verningIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {// Android7.0起 file uri 不能直接提供給其他 app
            verningIntent.setDataAndType(Uri.fromFile(new File(apk)), "application/vnd.android.package-archive");
        }else {
            Uri path = FileProvider.getUriForFile(this, this.getPackageName() + ".fileProvider", new File(apk));
            verningIntent.setDataAndType(path, "application/vnd.android.package-archive");
        }
        startActivity(verningIntent);
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Log.i("Papago", "onInstallApkClicked: " + e);
        }
        System.exit(0);
    }

}
