package com.ixretix.S1;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.SensorListener;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.getkeepsafe.relinker.ReLinker;
import com.pelnevan.M7.BitmapView;
import com.pelnevan.M7.MyAbsoluteLayout;
import com.pelnevan.M7.PapagoJNI;
import com.pelnevan.M7.VideoPlayer;
import com.ixretix.S1.common.ReplaceR;
import com.ixretix.s1OBU.R;
import java.io.File;

import tw.com.velrenia.data.PpgmAccountInfoData;
import tw.com.velrenia.nativeui.MapSurfaceView;
import tw.com.velrenia.net.ApkDownloader;
import tw.com.velrenia.net.NmeaPlayer;
import tw.com.velrenia.papago.IMap;
import tw.com.velrenia.papago.IMapDbOpenHelper;
import tw.com.velrenia.papago.MSG;
import tw.com.velrenia.util.HelperUtil;

public class Papago extends Activity implements SensorListener, ApkDownloader.taskCallback, NmeaPlayer.NmeaPlayerCallback {
    private static int _APP_VER_CODE;
    private static AccountManager _accountManager;
    private static IMap _iMap;
    private static SQLiteDatabase _iMapDb;
    private static boolean _isIMapInited;
    private static String mUStrResult;
    private static EditText mUserText;
    public static String NaviFolderName = "";
    public static String NAVI_FOLDER = "";
    static File parent_file = null;
    public static DisplayMetrics dsporg = new DisplayMetrics();
    static String m_WebID = "";
    static boolean gb_systemRun = false;
    private static int mUEditStyle = 0;
    private static int mUStrLen = 15;
    public static String M_jstrPID = "";
    public static String ExternalPath = "";
    private static SharedPreferences.OnSharedPreferenceChangeListener _iMapSharedPreferenceChangeListener = null;
    static boolean g_isUnregister = false;
    static boolean g_isRegisterBroadcast = false;
    public static boolean bTXZdatain = false;
    public static String NaviTo_name = null;
    public static long NaviTo_lat = 0;
    public static long NaviTo_lon = 0;
    private static PapagoStatus _papagoStatus = null;
    private HandlerThread _iMapHanlderThread;
    public BitmapView bmp;
    private RelativeLayout mPapago_main;
    public FrameLayout mPapago_pane;
    private ImageView spalshView;
    public VideoPlayer myPlayer;
    private boolean m_bUseSurfaceView;
    private MapSurfaceView mapSurfaceView;
    public boolean g_isInMultiWindowMode;
    public boolean g_isScreenResize;
    boolean g_isIMAPComplete;
    public Handler UpdateMap_Handler;
    private final View.OnTouchListener mOnTouchListener;
    private BroadcastReceiver mBroadcastReceiver;
    final Handler _handler;
    private BroadcastReceiver mWifiBroadcastReceiver;
    private BroadcastReceiver mMobileNetworkBroadcastReceiver;

    void iMapDownloadPerSetting() {
        _iMapDb = new IMapDbOpenHelper(this).getWritableDatabase();
        try {
            // If the lookup fails, _APP_VER_CODE keeps its previous value, which is 0 on first
            // use.
            _APP_VER_CODE = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // This path is fixed here; iMapRetry resolves it through GetExternal_Path instead.
        ExternalPath = "/sdcard/";
        IntentFilter wifiFilter = new IntentFilter();
        wifiFilter.addAction("android.net.wifi.STATE_CHANGE");
        registerReceiver(this.mWifiBroadcastReceiver, wifiFilter);
        IntentFilter mobileFilter = new IntentFilter();
        mobileFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(this.mMobileNetworkBroadcastReceiver, mobileFilter);
        // Papago_init uses this flag to unregister the two network receivers registered above,
        // then clears it, so they are unregistered once. Unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        g_isUnregister = true;
        PpgmAccountInfoData accountInfo = new PpgmAccountInfoData();
        TelephonyManager tm = (TelephonyManager) getSystemService("phone");
        if (accountInfo.imei == null) {
            // If accountInfo has no imei, the Wi-Fi MAC address is used in its place.
            accountInfo.imei = ((WifiManager) getSystemService("wifi")).getConnectionInfo().getMacAddress();
        }
        accountInfo.deviceName = Build.FINGERPRINT;
        // A system run uses NAVI_FOLDER; otherwise NaviFolderName is used.
        String iMapFolder = gb_systemRun ? NAVI_FOLDER : NaviFolderName;
        _isIMapInited = false;
        // Priority 10 is the platform's background thread priority.
        this._iMapHanlderThread = new HandlerThread("_iMapHandler", 10);
        this._iMapHanlderThread.start();
        // IMap runs on the handler thread's looper, so its messages are handled off the UI thread.
        // The thread must be started first, because getLooper returns null for a thread that is
        // not alive.
        _iMap = new IMap(this._iMapHanlderThread.getLooper(), this, _iMapDb, "45", "PNS1_OBU_TW", "IMAP_SECRET_PLACEHOLDER", _APP_VER_CODE, accountInfo, _accountManager);
        // A path shorter than 3 characters counts as unusable unless gb_systemRun is set. In that
        // case the dialog is shown instead of INIT_REQ.
        if (gb_systemRun || !(ExternalPath == null || ExternalPath.length() < 3)) {
            IMap.InitReq initObject = new IMap.InitReq(gb_systemRun, iMapFolder);
            _iMap.sendMessage(MSG.IMAP.INIT_REQ.ordinal(), initObject);
        } else {
            showDialog(14812);
        }
        _iMapSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                HelperUtil.LogD("PAPAGO!Life", "onSharedPreferenceChanged() - key = " + key);
                String prefIMapUpdateAutoCheckKey = Papago.this.getResources().getString(R.string.prefIMapUpdateAutoCheckKey);
                // The update check is queued 500 ms later, and only when this key was switched on
                // while the status is RUNNING.
                if (key.equals(prefIMapUpdateAutoCheckKey) && sharedPreferences.getBoolean(prefIMapUpdateAutoCheckKey, false) && Papago._papagoStatus.state() == PapagoStatus.STATE.RUNNING) {
                    Papago.this._handler.sendEmptyMessageDelayed(MSG.IMAP.TRIGGER_IMAP_UPDATE_IND.ordinal(), 500);
                }
            }
        };
        // SharedPreferences keeps registered listeners only weakly, so the listener is held in a
        // static field; a local would be collected and stop receiving changes.
        getSharedPreferences("com.ixretix.GoPad_preferences", 0).registerOnSharedPreferenceChangeListener(_iMapSharedPreferenceChangeListener);
    }

    void iMapRetry() {
        ExternalPath = GetExternal_Path();
        _iMapDb = new IMapDbOpenHelper(this).getWritableDatabase();
        try {
            _APP_VER_CODE = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        PpgmAccountInfoData accountInfo = new PpgmAccountInfoData();
        TelephonyManager tm = (TelephonyManager) getSystemService("phone");
        if (accountInfo.imei == null) {
            accountInfo.imei = ((WifiManager) getSystemService("wifi")).getConnectionInfo().getMacAddress();
        }
        accountInfo.deviceName = Build.FINGERPRINT;
        // For example, an ExternalPath of "/storage/x" gives "/storage/x/" followed by
        // ReplaceR.NaviFolderName.
        String iMapFolder = gb_systemRun ? NAVI_FOLDER : ExternalPath + File.separator + ReplaceR.NaviFolderName;
        _isIMapInited = false;
        this._iMapHanlderThread = new HandlerThread("_iMapHandler", 10);
        this._iMapHanlderThread.start();
        _iMap = new IMap(this._iMapHanlderThread.getLooper(), this, _iMapDb, "45", "PNS1_OBU_TW", "IMAP_SECRET_PLACEHOLDER", _APP_VER_CODE, accountInfo, _accountManager);
        if (ExternalPath.length() < 3 && !gb_systemRun) {
            showDialog(14812);
        } else {
            // Unlike iMapDownloadPerSetting, the first InitReq argument here is always true,
            // whatever gb_systemRun is.
            IMap.InitReq initObject = new IMap.InitReq(true, iMapFolder);
            _iMap.sendMessage(MSG.IMAP.INIT_REQ.ordinal(), initObject);
        }
        _iMapSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                HelperUtil.LogD("PAPAGO!Life", "onSharedPreferenceChanged() - key = " + key);
                String prefIMapUpdateAutoCheckKey = Papago.this.getResources().getString(R.string.prefIMapUpdateAutoCheckKey);
                if (key.equals(prefIMapUpdateAutoCheckKey) && sharedPreferences.getBoolean(prefIMapUpdateAutoCheckKey, false) && Papago._papagoStatus.state() == PapagoStatus.STATE.RUNNING) {
                }
            }
        };
        getSharedPreferences("com.ixretix.GoPad_preferences", 0).registerOnSharedPreferenceChangeListener(_iMapSharedPreferenceChangeListener);
    }

    void loadPapagoLibary() {
        try {
            ReLinker.loadLibrary(this, "papago");
            Context context = getApplicationContext();
            // The first "PackageName" in mPackagePath is replaced with the real package name. For
            // example, "/data/data/PackageName/" becomes "/data/data/com.ixretix.s1OBU/".
            PapagoJNI.mPackageName = PapagoJNI.mPackagePath.replaceFirst("PackageName", context.getPackageName());
        } catch (SecurityException e) {
            // Failing to load the native library ends the app.
            SystemExit();
        }
    }

    void Papago_init() {
        copySaveToNewFolder();
        this.g_isIMAPComplete = true;
        if (g_isUnregister) {
            g_isUnregister = false;
            unregisterReceiver(this.mWifiBroadcastReceiver);
            unregisterReceiver(this.mMobileNetworkBroadcastReceiver);
        }
        mylayout();
        // getFileStreamPath resolves inside the app's files directory, so parent_file is that
        // directory. It is created if absent.
        parent_file = getFileStreamPath("parent").getParentFile();
        if (!parent_file.exists()) {
            parent_file.mkdirs();
        }
        InitabFunctionOPT();
        InitSystemFlag();
        if (PapagoJNI.init(this)) {
            hideBottomUIMenu();
            PapagoJNI.GetDisplayPixels(getAcceptableResolution());
            // The BitmapView body is sized to the native output size only in the non-SurfaceView
            // layout. The SurfaceView layout never creates bmp.
            if (!this.m_bUseSurfaceView) {
                this.bmp.initBitmapBody(PapagoJNI.Owidth, PapagoJNI.Oheight);
                this.bmp.SetHandler(this.UpdateMap_Handler);
            }
            // A destination is sent only when all three extras give a name and nonzero
            // coordinates. A coordinate of exactly 0 counts as missing. The long values are cast
            // to int, so only their low 32 bits reach the native call.
            Bundle l_bundle = getIntent().getExtras();
            if (l_bundle != null) {
                long lon = 0;
                long lat = 0;
                String name = null;
                if (l_bundle.containsKey("name")) {
                    name = getIntent().getStringExtra("name");
                    getIntent().removeExtra("name");
                }
                if (l_bundle.containsKey("lat")) {
                    lat = getIntent().getLongExtra("lat", 0);
                    getIntent().removeExtra("lat");
                }
                if (l_bundle.containsKey("lon")) {
                    lon = getIntent().getLongExtra("lon", 0);
                    getIntent().removeExtra("lon");
                }
                if (!(name == null || lat == 0 || lon == 0 || !PapagoJNI.init)) {
                    PapagoJNI.commandxPaPaGO(201, name, (int) lon, (int) lat);
                }
            }
            // A pending destination held in the static NaviTo fields is sent once, and then the
            // flag is cleared.
            if (bTXZdatain) {
                PapagoJNI.commandxPaPaGO(202, NaviTo_name, (int) NaviTo_lon, (int) NaviTo_lat);
                bTXZdatain = false;
            }
        } else {
            // A missing IMEI (null or "N/A") takes precedence over the native fail code. A fail
            // code other than 1 or 2 shows no dialog.
            if (PapagoJNI.strIMEI == null || PapagoJNI.strIMEI.equals("N/A")) {
                this.mUEditStyle = 14801;
                this.mUStrResult = "dummy";
                this.mUStrLen = 32;
                showDialog(14801);
            } else {
                int Code = PapagoJNI.getJniInitFailCode();
                if (Code != 1) {
                    if (Code == 2) {
                        this.mUEditStyle = 14799;
                        this.mUStrResult = "dummy";
                        this.mUStrLen = 32;
                        showDialog(14799);
                    }
                } else {
                    this.mUEditStyle = 14789;
                    this.mUStrResult = "dummy";
                    this.mUStrLen = 32;
                    showDialog(14789);
                }
            }
        }
        Context context = getApplicationContext();
        PapagoJNI.mPackageName = PapagoJNI.mPackagePath.replaceFirst("PackageName", context.getPackageName());
        IntentFilter intentFilter = new IntentFilter();
        // BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery state as
        // soon as it is registered.
        intentFilter.addAction("android.intent.action.BATTERY_CHANGED");
        intentFilter.addAction("android.intent.action.SCREEN_OFF");
        intentFilter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
        intentFilter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
        registerReceiver(this.mBroadcastReceiver, intentFilter);
        // Records that mBroadcastReceiver is registered.
        g_isRegisterBroadcast = true;
        Log.i("action.BOOT_COMPLETED", "sendBroadcast: stt2Navi");
    }

    public void mylayout() {
        if (this.m_bUseSurfaceView) {
            setContentView(R.layout.mapsurfaceview);
            this.mPapago_pane = (FrameLayout) findViewById(R.id.fl_naviscene);
            this.mapSurfaceView = (MapSurfaceView) findViewById(R.id.mapsurfaceview);
            this.mapSurfaceView.Updatehandlder(this.UpdateMap_Handler);
        } else {
            setContentView(R.layout.main);
            this.spalshView = (ImageView) findViewById(R.id.spalsh_view);
            this.mPapago_pane = (FrameLayout) findViewById(R.id.papago_pane);
            this.mPapago_main = (RelativeLayout) findViewById(R.id.papago_main);
            if (gb_systemRun) {
                this.bmp = new BitmapView(this);
                // -1 is MATCH_PARENT for both width and height.
                this.mPapago_pane.addView(this.bmp, new ViewGroup.LayoutParams(-1, -1));
            }
            this.mUserText = (EditText) findViewById(R.id.input_edit);
            UpdateInputView();
            this.mUserText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Text is forwarded to native code only for edit style 14795, while the field
                    // is VISIBLE (0), and once the JNI layer is initialized.
                    if (Papago.this.mUEditStyle == 14795 && Papago.this.mUserText.getVisibility() == 0 && PapagoJNI.init) {
                        PapagoJNI.cbEditInput(Papago.this.mUserText.getText().toString());
                    }
                }
            });
            this.myPlayer = new VideoPlayer((MyAbsoluteLayout) findViewById(R.id.video_pane), this, getApplicationContext(), this.mPapago_pane);
            this.myPlayer.setPREVButton((Button) findViewById(R.id.vpbtn_previous));
            this.myPlayer.setSTOPButton((Button) findViewById(R.id.vpbtn_back));
            this.myPlayer.setPAUSEButton((Button) findViewById(R.id.vpbtn_pause));
            this.myPlayer.setPLAYButton((Button) findViewById(R.id.vpbtn_play));
            this.myPlayer.setNEXTButton((Button) findViewById(R.id.vpbtn_next));
        }
        // Both layouts must provide mPapago_pane, since the touch listener is attached to it in
        // either case.
        this.mPapago_pane.setOnTouchListener(this.mOnTouchListener);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        Log.i("papago", "onMultiWindowModeChanged: ");
        int currentApiVersion = Build.VERSION.SDK_INT;
        // Below API 26 the window is always treated as not in multi-window mode.
        if (currentApiVersion >= 26) {
            this.g_isInMultiWindowMode = isInMultiWindowMode;
        } else {
            this.g_isInMultiWindowMode = false;
        }
        LogError("onMultiWindowModeChanged  g_isInMultiWindowMode = " + this.g_isInMultiWindowMode + " currentApiVersion = " + currentApiVersion);
        this.g_isScreenResize = true;
        // new Handler() binds to this thread's looper, so onResume is re-run on the main thread
        // 100 ms later. This is skipped for the excluded PID and system model.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!Papago.M_jstrPID.equals("S2PNR002") && !PapagoJNI.getSystemModel().equals("msm8953 for arm64")) {
                    Papago.this.onResume();
                }
            }
        }, 100);
        this.g_isScreenResize = false;
    }

    public void ReloadLayout() {
        LogError("==ReloadLayout()====");
        Log.i("papago", "ReloadLayout: ");
        // Blocks the calling thread for 100 ms before the display size is read.
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        int height = PapagoJNI.height;
        int width = PapagoJNI.width;
        // The old sizes are captured before GetDisplayPixels refreshes them. The bitmap and native
        // layout are rebuilt only if one of the four values changed.
        int heightPixels = dsporg.heightPixels;
        int widthPixels = dsporg.widthPixels;
        if (this.g_isInMultiWindowMode) {
            width = PapagoJNI.width;
            height = PapagoJNI.height;
        }
        PapagoJNI.GetDisplayPixels(this);
        LogError("ReloadLayout() Height = " + height + " PapagoJNI.height = " + PapagoJNI.height + " Width = " + width + " PapagoJNI.width = " + PapagoJNI.width);
        if (!(height == PapagoJNI.height && width == PapagoJNI.width && heightPixels == dsporg.heightPixels && widthPixels == dsporg.widthPixels)) {
            if (!this.m_bUseSurfaceView) {
                LogError("onMultiWindowModeChanged initBitmapBody-0 dsporg.widthPixels = " + dsporg.widthPixels + " dsporg.heightPixels = " + dsporg.heightPixels);
                // The bitmap is rebuilt at the full display pixel size, not at Owidth/Oheight.
                this.bmp.initBitmapBody(dsporg.widthPixels, dsporg.heightPixels);
                this.bmp.SetHandler(this.UpdateMap_Handler);
            }
            if (PapagoJNI.init) {
                LogError("ReloadLayout jniUpdateLayout-0");
                PapagoJNI.jniUpdateLayout();
            }
        }
        if ((PapagoJNI.getSystemModel().equals("AOSP on avn_ref") && M_jstrPID != null && M_jstrPID.equals("S2MSD005")) || (PapagoJNI.getSystemModel().equals("SAMSUNG/CortexA53/8Core") && M_jstrPID != null && M_jstrPID.equals("S2MSD005"))) {
            DisplayMetrics dsp = new DisplayMetrics();
            DisplayMetrics realdsp = new DisplayMetrics();
            WindowManager windowmanager = (WindowManager) getSystemService("window");
            windowmanager.getDefaultDisplay().getRealMetrics(realdsp);
            windowmanager.getDefaultDisplay().getMetrics(dsp);
            LogError("ReloadLayout realdsp.widthPixels = " + realdsp.widthPixels + " dsp.widthPixels =" + dsp.widthPixels);
            // Equal real and app widths mean no side navigation bar takes space, so it is hidden.
            // Otherwise system UI visibility is reset to 0.
            if (realdsp.widthPixels == dsp.widthPixels) {
                hideNavigationBar();
            } else {
                LogError("ReloadLayout  setSystemUiVisibility(0);");
                getWindow().getDecorView().setSystemUiVisibility(0);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        LogError("onStart()");
        LogError("--onStart()");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 7789) {
            // Each commit writes synchronously, so these five settings are saved one write at a
            // time before the login starts.
            getSharedPreferences("com.ixretix.GoPad_preferences", 0).edit().putBoolean("bIsShowUltimaDialog_s1dot001dot009", false).commit();
            getSharedPreferences("com.ixretix.GoPad_preferences", 0).edit().putBoolean("setting_ultima_service_onoff", true).commit();
            getSharedPreferences("com.ixretix.GoPad_preferences", 0).edit().putBoolean("setting_ultima_show_PAUSER", true).commit();
            getSharedPreferences("com.ixretix.GoPad_preferences", 0).edit().putBoolean("setting_ultima_show_PAEVENT", true).commit();
            getSharedPreferences("com.ixretix.GoPad_preferences", 0).edit().putBoolean("setting_road_reminder", true).commit();
            PapagoJNI.mActivity.LoginUltima_thread();
            // The IMap update check is queued 10 s after the login is started.
            this._handler.sendEmptyMessageDelayed(MSG.IMAP.TRIGGER_IMAP_UPDATE_IND.ordinal(), 10000);
        } else if (requestCode != 101) {
            StartApp();
        }
    }

    void CheckIntent() {
        // Intents are acted on only after the JNI layer is initialized. Before that, a PPGMessage
        // or WEBPOIID intent is ignored here.
        if (PapagoJNI.init) {
            String Action = getIntent().getAction();
            if (Action == null || !Action.equals("com.maction.PPGMessage")) {
                if (Action != null && Action.equals("com.maction.WEBPOIID")) {
                    Bundle l_bundle = getIntent().getBundleExtra("QRCodeIDBundle");
                    if (l_bundle != null) {
                        String qrcodeid = l_bundle.getString("QRCodeID");
                        if (qrcodeid.length() > 0) {
                            // The QR code ID is kept in m_WebID before being passed to native
                            // code.
                            m_WebID = qrcodeid;
                            PapagoJNI.Jni_StartReceiveWebPOI(m_WebID);
                        }
                        getIntent().getExtras().clear();
                    }
                }
            } else {
                Bundle l_bundle2 = getIntent().getBundleExtra("PapagoBundle");
                if (l_bundle2 != null) {
                    String l_Command = l_bundle2.getString("Command");
                    if (l_Command.length() > 0 && l_Command.equals("UpdatePapago")) {
                        PapagoJNI.commandxPaPaGO(106, "UpdatePapago", 0, 0);
                    }
                    getIntent().getExtras().clear();
                }
            }
        }
    }
}
