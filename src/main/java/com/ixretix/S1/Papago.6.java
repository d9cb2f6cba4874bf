package com.ixretix.S1;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import com.pelnevan.HUD.HUDViewManager;
import com.pelnevan.M7.BitmapView;
import com.pelnevan.M7.PapagoJNI;
import com.pelnevan.M7.S1Def;
import com.pelnevan.M7.VideoPlayer;
import com.pelnevan.M7.ViewManager;
import com.ixretix.S1.common.ReplaceR;
import com.ixretix.s1OBU.R;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;
import tw.com.velrenia.nativeui.HomeKeyWatch;
import tw.com.velrenia.nativeui.MapSurfaceView;
import tw.com.velrenia.net.ApkDownloader;
import tw.com.velrenia.net.NmeaPlayer;

public class Papago extends Activity implements SensorListener, ApkDownloader.taskCallback, NmeaPlayer.NmeaPlayerCallback{    
    private static boolean _isIMapInited;
    static Context context;
    private static String mUStrEditTitle;
    private static String mUStrResult;
    private static EditText mUserDialogText;

    /**
     * onResume brings the first entry to the front, and onDestroy finishes them all.
     */
    public static List<Activity> gAllActivity = new LinkedList<Activity>();
    public static boolean m_bAllwayShowSpotter = true;
    public static int m_ConfigChangedHeight=0;
    public static int m_ConfigChangedWitdh=0;

    /**
     * The voice stream is read for volume sync, and the hotkey stream is changed by the volume
     * keys.
     */
    public static int m_Voice_STREAM_TYPE = AudioManager.STREAM_NOTIFICATION; //default AudioManager.STREAM_NOTIFICATION
    public static int m_Voice_HOTKET_STREAM_TYPE = AudioManager.STREAM_MUSIC;
    static boolean gb_systemRun = false;
    private static int mUStrLen = 15;

    public static String M_jstrPID = "";
    
    private static boolean g_isFirstTimeRunPapago = true;
    public static boolean bsuspend = false;

    public FrameLayout mPapago_pane;
    private MapSurfaceView mapSurfaceView;
    private boolean m_bUseSurfaceView;
    public BitmapView bmp;
    //*** Single thread version jni call ***
    private BGUpdateMapThread bgthread; 
    private boolean m_bIsUseBGThread;
    public Handler UpdateMap_Handler;
    
    private HomeKeyWatch mHomeWatcher;
    
    private SensorManager mSensorManager;
    private float initTouch_X;
    private float initTouch_Y;
    
    public VideoPlayer myPlayer;
    public static NotificationManager mNotificationManager = null;
    Intent notifyService;
    private BroadcastReceiver mBroadcastReceiver;
    BroadcastReceiver mBroadcastReceiverTXZ;
    
    private enum IMapMessageReceptionStatus
    {
        INVALID,
        PROCEEDING_IND_RECEIVED,
        PENDING_IND_RECEIVED,
        COMPLETE_IND_RECEIVED,
        ABORT_CNF_RECEIVED,
        PROGRESS_IND_RECEIVED,
    };
    
    IMapMessageReceptionStatus g_MapDownload_Status;
    static boolean g_isRegisterBroadcast = false;
    public boolean g_isScreenResize;
    
    private Intent intent; 
    
    ProgressDialog progressDialog_Downloadmap;
    ProgressDialog progressDialog_WaitingConnection;
    
    
    
    
    
    public class BGUpdateMapThread extends Thread{

        boolean bRunning = false;
        private Context mContext;
        private int m_nWidth = 0, m_nHeight = 0;
        public BGUpdateMapThread(Context c) {
            mContext = c;
            // The display size is fixed when the thread is built.
            m_nWidth = dsporg.widthPixels;
            m_nHeight = dsporg.heightPixels;
        }
        public void setRunning(boolean run) {
            bRunning = run;
        }
        public void doStart(){
            setRunning(true);
        }
        public void pause() {
            setRunning(false);
        }        
        @Override
        public void run(){
           // Each pass reposts itself on mHandler, so after the first pass on this thread the loop
           // keeps running on mHandler's looper. pause() only clears bRunning and does not stop
           // the reposting. The delay is nowFps times delayLevel, in milliseconds.
           long delaymillis = PapagoJNI.nowFps * PapagoJNI.delayLevel;

           // The map is updated while the HUD is not in the foreground, or while the loop is
           // marked running. Even then it waits until the native side is initialised.
           if(!HUDViewManager.isForeground || bRunning) {  
                if(PapagoJNI.init){
                    PapagoJNI.LockUpdateMap(); 
                }
            }                
            mHandler.postDelayed(this, delaymillis);
        }    
 
    }
    
    
    @Override
       public void onResume() {
        super.onResume();  
        
        // On this product and model the HUD is hidden while the map is in front, and onStop shows
        // it again.
        if(M_jstrPID.equals("S2PWN003") && PapagoJNI.getSystemModel().equals("msm8953 for arm64")){
            HUDViewManager.isForeground = true;
            sendBroadcast(new Intent("DismissHUD"));
        }
        
        Log.i("papago","onResume: ");
        
        if(PapagoJNI.init){
            // The native side is told 0 on resume and 1 on pause (onPause).
            PapagoJNI.Jni_JavaSetBackGroundStatue(0);
        }
            
        //*** Single thread version jni call ***
        if(m_bIsUseBGThread){
            STOPBACKGROUNDTHREAD();
        } else {
            // The surface layout is inflated again on every resume, so the pane, the surface view
            // and its handler are fetched and attached afresh.
            if(m_bUseSurfaceView){
                   setContentView(R.layout.mapsurfaceview);
                   mPapago_pane = (FrameLayout) findViewById(R.id.fl_naviscene);
                   mapSurfaceView = (MapSurfaceView)findViewById(R.id.mapsurfaceview);
                   mapSurfaceView.Updatehandlder(UpdateMap_Handler);
            }  
        }
        if ((gb_systemRun && _isIMapInited) && PapagoJNI.locationManager != null) {
            // 0 is PERMISSION_GRANTED. Updates are requested with 0 ms and 0 m, so every GPS fix
            // is delivered.
            if (context.getPackageManager().checkPermission("android.permission.ACCESS_FINE_LOCATION", context.getPackageName()) == 0){                    
                PapagoJNI.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0.0f,  PapagoJNI.gpsListener);   
                
                if(!m_bUseSurfaceView){
                    bmp.Resume();
                }
                PapagoJNI.b_is_stopping = false;
                // The static flag keeps the receiver from being registered twice across resumes.
                // onDestroy unregisters it only when the flag is set.
                if(!g_isRegisterBroadcast){
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
                    intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
                    intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
                    intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
                    registerReceiver(mBroadcastReceiver, intentFilter);
                    g_isRegisterBroadcast = true;
                }
                mSensorManager.registerListener(this, SensorManager.SENSOR_ORIENTATION, SensorManager.SENSOR_DELAY_GAME);
                ReloadLayout();
                if (!Settings.canDrawOverlays(this)) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, 101);
                }
                
                
                if(!g_isScreenResize){
                    //Stt2 fuction
                    if(android.os.Build.VERSION.SDK_INT >= 23 ){
                        Intent intent = new Intent("android.ppg.action.BOOT_COMPLETED");
                        intent.setPackage("com.ixretix.s1OBU");
                        this.sendBroadcast(intent);                   
                        // MT2712 never shows the float ball here, and onPause always hides it on
                        // that model.
                        if(PapagoJNI.getSystemModel().equals("MT2712") == false){
                            if(ReplaceR.SupportStt2Navi)// Adjusting the floatball status
                            {
                                ViewManager.getInstance(this).showFloatBall();
                            }
                        }
                    }
                }

                // The download dialog stays up only while progress indications arrive. Any other
                // status dismisses it.
                if(g_MapDownload_Status == IMapMessageReceptionStatus.PROGRESS_IND_RECEIVED){
                    if(progressDialog_Downloadmap != null){
                        progressDialog_Downloadmap.show();
                    }
                }else{
                    if(progressDialog_Downloadmap != null){
                        progressDialog_Downloadmap.dismiss();
                    }
                }
                if(progressDialog_WaitingConnection != null){
                    progressDialog_WaitingConnection.dismiss();
                }
                
                
                // The first resume skips the sync. Later ones push the current voice-stream volume
                // to the native side.
                if(g_isFirstTimeRunPapago){
                    g_isFirstTimeRunPapago = false;
                }else{
                    if(PapagoJNI.init) {
                        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);                    
                        PapagoJNI.jniSetVolume( audio.getStreamVolume(m_Voice_STREAM_TYPE));
                    }
                }
            }
        }

        
        // This also clears the running notification (id 7788) posted by NotificationPlusClipboard.
        mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        if(mNotificationManager != null){
            mNotificationManager.cancelAll();
        }

        bsuspend = false;
        
        // Brings the first tracked activity back on top. SINGLE_TOP reuses it if it is already on
        // top.
        if(gAllActivity != null && gAllActivity.size()>0){
            Activity activity = gAllActivity.get(0);
            Intent intent = new  Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setClass(getApplicationContext(), activity.getClass()); 
            startActivity(intent);
        }
        
        CheckIntent();
        
        LogError("--onResume()");
    }
    public void PapagoUpdate() {  
        File f = new File("/mnt/sdcard/Navi/update/", "WayGO260.apk");
        if( f.exists()){
            PackageManager pm = Papago.this.getPackageManager();
            String pkName = Papago.this.getPackageName();
            PackageInfo info = null;
            try {
                info = pm.getPackageInfo(pkName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();     
            }
            String versionName = info.versionName;
            String fileVersionName = pm.getPackageArchiveInfo("/mnt/sdcard/Navi/update/WayGO260.apk", 0).versionName;

            // Version names are compared as floats, so both must parse or NumberFormatException is
            // thrown. "2.10" ranks below "2.9".
            if(Float.parseFloat(fileVersionName) > Float.parseFloat(versionName)){ 
                showDialog(14813);
            }else if(Float.parseFloat(fileVersionName) < Float.parseFloat(versionName)){
                showDialog(14814);
            }
            else
            {
                // With equal versions the downloaded archive is removed instead of offered.
                try {
                    Runtime.getRuntime().exec("su");
                    Runtime.getRuntime().exec("rm /mnt/sdcard/Navi/update/WayGO260.apk");

                } catch (IOException e) {

                    e.printStackTrace();
                }

            }
        }

    }
    private void NotificationPlusClipboard(){        
           Resources mRes = getResources();
        Papago.mNotificationManager =  (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder notiBuilder = new  Notification.Builder(this);
        Intent startActivityIntent = new Intent(this,Papago.class);
        startActivityIntent.setAction("tw.com.velrenia.papago.action.FROM_NOTIFICATION");
        startActivityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, startActivityIntent, 0);
        notiBuilder.setContentTitle(mRes.getString(R.string.notice_title)+" still running...");
        notiBuilder.setContentText("");
        notiBuilder.setSmallIcon(R.drawable.s1_title);
        notiBuilder.setWhen(System.currentTimeMillis());
        notiBuilder.setContentIntent(pendingIntent);
        Notification notification = notiBuilder.getNotification();
        // FLAG_NO_CLEAR keeps the notification through "clear all". Only cancel/cancelAll removes
        // it.
        notification.flags |= Notification.FLAG_NO_CLEAR;

        if(mNotificationManager != null){
            mNotificationManager.cancelAll();
        }
        Papago.mNotificationManager.notify(7788, notification); 
    }

    private void AfterQuitNotification(){   
        getResources();
        mNotificationManager =  (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void onStop() {
        super.onStop();           

        LogError("onStop()");
        // The listener is registered in onResume only under gb_systemRun, so unregistering follows
        // the same guard.
        if(gb_systemRun){
            mSensorManager.unregisterListener(this);
        }

        if (myPlayer != null && myPlayer.inPlay) {
            myPlayer.SystemOnPause();
         }


        if(M_jstrPID.equals("S2PWN003") && PapagoJNI.getSystemModel().equals("msm8953 for arm64")){
            HUDViewManager.isForeground = false;
            sendhudBroadcast("ShowHUD");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        
        if(PapagoJNI.init){
            PapagoJNI.Jni_JavaSetBackGroundStatue(1);
        }
        
        if(gb_systemRun){
            if (PapagoJNI.init) {
                // The background update thread starts only when the background-navigation option
                // is on.
                if (PapagoJNI.Jni_GetOPTFunction(S1Def.OPT.EM_OPT_BACKGROUNDNAVI.ordinal())) {
                    LogError("if (gb_systemRun)");
                    
                    if (m_bIsUseBGThread){
                    
                        // doStart sets bRunning before start(), so a later onPause that finds the
                        // thread already running skips both calls and never starts it twice.
                        if (bgthread == null) bgthread = new BGUpdateMapThread(this);
                        if (bgthread != null && !bgthread.bRunning) { 
                            bgthread.doStart();
                            bgthread.start();
                        }                 
                    }                      
                }
                
                // The float ball stays visible on pause only off MT2712, when always-show is set
                // and Stt2 is supported.
                if(PapagoJNI.getSystemModel().equals("MT2712")){
                    ViewManager.getInstance(this).hideFloatBall();
                }else if(!(m_bAllwayShowSpotter && ReplaceR.SupportStt2Navi)){
                    ViewManager.getInstance(this).hideFloatBall();
                }
            }     
        }    
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        LogError("onDestroy()");
        stopHUDService();
        /*** background thread end ***/
        if(m_bIsUseBGThread){
            STOPBACKGROUNDTHREAD();
        }
        mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        if(mNotificationManager != null){
            mNotificationManager.cancelAll();
        }
        // Every tracked activity is finished before the list is cleared, so none outlives this
        // one.
        for (Activity activity : gAllActivity) {
            activity.finish();
        }
        gAllActivity.clear();
        
        if(g_isRegisterBroadcast){
            unregisterReceiver(mBroadcastReceiver);
        }
        unregisterReceiver(mBroadcastReceiverTXZ);
        if(notifyService != null){
            stopService(notifyService);
        }
        
        if(M_jstrPID.equals("S2TEM005")){
            stopService(new Intent(this,ViewMangerService.class));
        }
        
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(54);        
        mHomeWatcher.stopWatch();
        mHomeWatcher = null;
        // The process ends here, after the receivers, notifications, services and home watcher are
        // released.
        System.exit(0);
        LogError("--onDestroy()");
    }

    public void SystemExit(){
        PapagoJNI.SetActivate(0);    
        writeUserInfo();
        
        // On this device the process ends at once, so onDestroy's cleanup does not run. Everywhere
        // else finish() leads to onDestroy.
        if(M_jstrPID.equals("S2PWN003") && PapagoJNI.getSystemModel().equals("msm8953 for arm64")){
            System.exit(0);
        }else{
        
            finish();
        }
        
        
        LogError("===SystemExit()===");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogError("onKeyDown keyCode = " + keyCode);
        // Volume keys adjust the hotkey stream, not the voice stream, and are consumed.
        if(keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).adjustStreamVolume(m_Voice_HOTKET_STREAM_TYPE,
                    AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            return true;
        }else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).adjustStreamVolume(m_Voice_HOTKET_STREAM_TYPE,
                    AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            return true;        
        }else if (keyCode == KeyEvent.KEYCODE_BACK && PapagoJNI.init) {
            PapagoJNI.Jni_JavaSendBackKey();
            return true;  
        }  else if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                || keyCode == KeyEvent.KEYCODE_DPAD_UP
                || keyCode == KeyEvent.KEYCODE_ENTER) && PapagoJNI.init) {
            // Key down is sent as 4 and key up as 5, with the last scaled touch position.
            PapagoJNI.setHotKeyMessage(4, keyCode, (int)initTouch_X, (int)initTouch_Y);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) 
    {
        super.onWindowFocusChanged(hasFocus);
        Log.i("papago","onWindowFocusChanged: ");
        if(PapagoJNI.init) {
            if(M_jstrPID != null && M_jstrPID.equals("S2DLL003")) {
                PapagoJNI.Sleep(1000);
                if(PapagoJNI.getSystemModel().equals("rk3399")
                        || PapagoJNI.getSystemModel().equals("ums512_1h10_Natv") && isAppOnForeground("com.ixretix.s1OBU")) {
                    // The flag is held only for this nested onResume, so the boot broadcast and
                    // float-ball setup are skipped while the layout reloads.
                    g_isScreenResize = true;
                    onResume();
                    g_isScreenResize = false;
                }
            }
        }

    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i("papago","onConfigurationChanged: ");
        m_ConfigChangedHeight = newConfig.screenHeightDp;
        m_ConfigChangedWitdh = newConfig.screenWidthDp;
        g_isScreenResize = true;
        // The handler is made on the main thread, and onResume runs again 100 ms later to reload
        // the layout for the new size.
        Handler mainHandler = new Handler();
        mainHandler.postDelayed(new Runnable() 
        {
            @Override 
            public void run() 
            { 
          onResume();                                                                 
            } 
        },100);
        g_isScreenResize = false;
        if(PapagoJNI.init) {
            if(!isAppOnForeground("com.ixretix.s1OBU")) {
                if(!m_bAllwayShowSpotter) {
                    ViewManager.getInstance(this).hideFloatBall();
                }
            }
        }
    }
     
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back release is always consumed. The press is what gets forwarded.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }  else if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                || keyCode == KeyEvent.KEYCODE_DPAD_UP
                || keyCode == KeyEvent.KEYCODE_ENTER) && PapagoJNI.init) {
            PapagoJNI.setHotKeyMessage(5, keyCode, (int)initTouch_X, (int)initTouch_Y);
            return true;
        }
        
        return super.onKeyDown(keyCode, event);
    }



    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {   
        return super.dispatchTouchEvent(ev);
    }    


    private static boolean needCheckHandBrake() 
    {
        // Both the product id and the model must match.
        return M_jstrPID.equals("S2PNR002") && PapagoJNI.GetSystemModel().equals("msm8953 for arm64");
    }
    
    private float getDegree(MotionEvent event) {
        // This needs at least two pointers. atan keeps the result within -90..90 degrees, and with
        // diffX of 0 it is ±90 (NaN if diffY is 0 too).
        float   diffY   =   event.getY(1)   -   event.getY(0);
        float   diffX   =   event.getX(1)   -   event.getX(0);
        return (float) (Math.atan(diffY/diffX) * 180 / Math.PI);
    }
    
    private double getAngle(double xTouch, double yTouch) {   
        double  x = 0;
        double  y = 0; 
        double  angle = 0;
        View M7View;
        if(!m_bUseSurfaceView){
            M7View = bmp;
        }else{
            M7View = mapSurfaceView;
        }
        
        
        // Moves the origin to the view centre and flips y so up is positive. For an 800x480 view,
        // a touch at (600,100) gives x=200 and y=480-100-240=140.
        x = (double) (xTouch - (M7View.getWidth() / 2d));
        y = M7View.getHeight() - yTouch   - (M7View.getHeight() / 2d);
        // asin gives -90..90 from y over the distance. Cases 2 and 3 mirror it into 90..270, and
        // case 4 shifts it into 270..360.
        switch (getQuadrant(x, y)) { 
        case 1:
            angle = Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;
            break;
        case 2:
        case 3:
            angle = 180 - (Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI);
            break;
        case 4:
            angle = 360 + Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;
            break;
        default:
            angle = 0;
        }
        return angle;
    } 
    
    private void hideNavigationBar(){

    // Immersive sticky needs API 19, and older versions keep the bars.
    if (Build.VERSION.SDK_INT >= 19) 
    { 
        LogError("hideNavigationBar  set hide");
                                                                                            
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar 
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY); 
    }
    }
    
    private void showNavigationBar(){
       
        if (Build.VERSION.SDK_INT >= 19) 
        { 
            // This replaces all flags, which also clears the hide and immersive flags set by
            // hideNavigationBar.
            getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);  
        }
    }
  
    private void setSupportStt2Navi(String m_jstrPID){
        // These two product ids switch Stt2 support off for the whole process, since the field is
        // static.
        if(m_jstrPID.equals("S2SUN005") || m_jstrPID.equals("S2MSP005")){
            ReplaceR.SupportStt2Navi = false;
        }        
    }
    
    
    public Point ChangeTouchEventPoint(MotionEvent motionEvent)
    {
        // scale the touch point into map coordinates
        initTouch_X = motionEvent.getX()* PapagoJNI.TscaleX;
        // ShiftY is removed before scaling and X is not shifted. The scaled point lands in
        // initTouch_X/Y for the key handlers, and the returned Point is always (0,0).
        initTouch_Y = (float)((motionEvent.getY()- PapagoJNI.ShiftY)* PapagoJNI.TscaleY);
        return new Point(0,0);
    }
    
    public static String readableFileSize(long size) {
        // Zero and negative sizes both show as "0".
        if(size <= 0) return "0";
        final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
        // digitGroups is the whole part of log base 1024 of size. 1536 gives 1, shown as "1.5 KB",
        // and 1023 gives 0, shown as "1,023 B". Sizes of 1024^5 bytes or more index past the five
        // units.
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024,
                digitGroups))
                + " " + units[digitGroups];
    }



    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // A length of 0 falls back to the default of 15 characters.
        if(mUStrLen == 0) mUStrLen = 15;
        // Only the two edit dialogs are refilled: title, maximum length, current text, and cursor
        // at the end.
        if(id == 14791 || id == 14792)
        {
            
            dialog.setTitle(mUStrEditTitle);
            mUserDialogText.setFilters(new InputFilter[] { 
                    new InputFilter.LengthFilter(mUStrLen)
                    }); 
            mUserDialogText.setSingleLine();
            mUserDialogText.setText(mUStrResult);
            mUserDialogText.setSelection(mUserDialogText.length());
        } 
    }
}
