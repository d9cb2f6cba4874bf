package com.ixretix.S1;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Rect;
import android.hardware.SensorListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;
import com.pelnevan.M7.PapagoJNI;
import com.pelnevan.M7.TXZReceiver;
import com.pelnevan.M7.VideoPlayer;
import com.pelnevan.cvr.VSRProSDKSample;
import com.pelnevan.objs.VersionData;
import com.ixretix.s1OBU.R;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.json.JSONObject;
import tw.com.velrenia.nativeui.HomeKeyWatch;
import tw.com.velrenia.nativeui.MapSurfaceView;
import tw.com.velrenia.net.ApkDownloader;
import tw.com.velrenia.net.NmeaPlayer;
import tw.com.velrenia.papago.IMap;
import tw.com.velrenia.papago.IMapVersionedDirReaderFile;
import tw.com.velrenia.papago.MSG;
import tw.com.velrenia.util.HelperUtil;

/**
 * Main navigation activity. It receives iMap messages on _handler, forwards touches to PapagoJNI,
 * and runs the GoLife account login and the map download flow.
 */
public class Papago extends Activity implements android.hardware.SensorListener, ApkDownloader.taskCallback, NmeaPlayer.NmeaPlayerCallback {
    public static final String fileSeparator = System.getProperty("file.separator");
    public static final String lineSeparator = System.getProperty("line.separator");
    public static String NAVI_FOLDER = "";

    // Basic State Control
    static boolean gb_systemRun = false;
    public static String M_jstrPID = "";
    static int m_bIsAPKNeedUpdate = 0;
    public static boolean Dialogflag = true;
    public static String _iMapCurrVersion = null;
    private static PapagoStatus _papagoStatus = null;

    // 接 JNI Fun. 的資料
    public static int g_nHandKB = 0;    // 右手鍵盤模式
    /**
     * Touches inside this rectangle go straight to PapagoJNI when g_nHandKB is 1, even before the
     * map is ready. Both edges are inclusive.
     */
    public static Rect g_rtHandKB = new Rect(0, 0, 0, 0); // 右手鍵盤模式所佔的矩形範圍

    ////////////////////////////////////////////////////////////////////////////////////////////////

    public VersionData serverVersionData;
    private Intent intent;

    private final int ResizeMaxLength = 1280;

    static Context context;
    private int nRetCode = -10;
    private static String mUStrResult;

    public VideoPlayer myPlayer = null;
    private int mTypeREC = 0;

    // Camera view on the Activity
    private SurfaceView mPreviewSurface = null;
    private SurfaceHolder mPreviewSurfaceHolder;

    public int nScreenOrientationType = 0;
    public int nVideoResolutionWidth = 1280;
    public int nVideoResolutionHeight = 720;
    public boolean bBringBackRecording = false;

    public VSRProSDKSample mCVR = new VSRProSDKSample();      //For VSR Pro

    ///////////////////////////////////////////////////////////////////////
    //PRILAREN
    private PrilarenPlayer prilarenPlayer = null;

    //Home Watcher
    private HomeKeyWatch mHomeWatcher = new HomeKeyWatch(this);

    //Message Define Area
    public final int STOP_BACKGROUND_THREAD = 80002;
    public final int PLAY_SND_WAV_SOUND = 70001;
    public final int PLAY_SND_MP3_SOUND = 70002;
    public final int PLAY_SND_TTS_SOUND = 70003;

    //Background/Foreground Timer
    public final int Foregound_Delay_Timer = 100;
    public final int Backgound_Delay_Timer = 100;

    private boolean m_bUseSurfaceView = false;

    private MapSurfaceView mapSurfaceView;

    BroadcastReceiver mBroadcastReceiverTXZ = new TXZReceiver();

    IMapMessageReceptionStatus g_MapDownload_Status = IMapMessageReceptionStatus.INVALID;

    private JSONObject m_jsonUserInfo = null;

    private static IMap _iMap;
    private static boolean _isIMapInited;

    public boolean g_isInMultiWindowMode = false;
    public boolean g_isScreenResize = false;

    boolean g_isIMAPComplete = false;

    long IMapTotalSizeRequired = 0;

    ProgressDialog progressDialog_Downloadmap = null;
    ProgressDialog progressDialog_WaitingConnection = null;
    ProgressDialog progressDialog_DownloadAPK = null;
    ProgressDialog progressDialog_DownloadOrganicS2Folder = null;
    ProgressDialog progressDialog_WaitingGetimei = null;
    AlertDialog pending_msg = null;
    boolean g_isReDownloadMap = false;

    private boolean isNeedInstallGoLifeService = false;
    private boolean isNeedInstallSTT2Navi = false;
    private boolean beWantToShowSTT2NaviBall = true;

    // TXZ Apk Update Mechanism
    private String m_filePath = null; // APK download path

    private final int _SERVICE_PACK_UPDATE_REQUESTCODE = 5;
    private final int _SERVICE_PACK_REQUESTCODE = 4;
    private final int _STT2Navi_UPDATE_REQUESTCODE = 7;
    private final int _STT2Navi_REQUESTCODE = 6;

    private final int MAP_DOWNLOAD = 1;
    private final int MAP_UPDATE = 2;

    private Intent serviceFloatingBtn = null;
    private boolean m_bIsUseBGThread = true;

    //Background Map download & unzip
    private BGUpdateMapThread bgthread = null;
    public boolean m_bPlaying = false;

    public boolean IsPermissionOK = false;
    public boolean papagoInit = false;

    private boolean isUserClickedApk=true;
    private boolean apiPassed=true;
    private boolean isZipFull=true;
    private boolean isUnzip=false;

    private int ShowSoftwareHUDTime = 5000;


    //BackGround 初始化圖台/////////////////////////////////
    public Handler UpdateMap_Handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case STOP_BACKGROUND_THREAD: {
                    if (bgthread != null) {
                        bgthread.pause();
                        bgthread = null;
                    }
                }
                break;

                default:
                    break;
            }
        }

        ;
    };
    //////////////////////////////////////////////////////
    //播放語音
    public Handler PlaySndMP3_Handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case PLAY_SND_MP3_SOUND: {
                    PlaySound_MP3();
                }
                break;

                default:
                    break;
            }
        }

        ;
    };
    ///////////////////////////////////////////////////////

    enum DebugType {
        LogFile
        , PrintInLogCat   // 以 Log Cat 方式列印
        , DoNothing     // 什麼事都不做
        , ShowBubbleMessage     // 顯示泡泡 (Toast)
    }

    DebugType iDebugType = DebugType.DoNothing;

    /////////////////////////////////////////////////////////////////////////////////////////////////
    private final int PERMISSION_REQUEST = 100;
    private final int LOCATION_PERMISSION_REQUEST = 102;
    private final String[] MANIFEST_PERMISSION = new String[]
            {
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.INTERNET",
                    "android.permission.ACCESS_WIFI_STATE",
                    "android.permission.RECORD_AUDIO",
                    "android.permission.ACCESS_NETWORK_STATE",
                    "android.permission.READ_PHONE_STATE",
                    "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_COARSE_LOCATION",
                    "android.permission.GET_TASKS",
            };

    private final String[] SYSTEM_PERMISSION = new String[]
            {
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.INTERNET",
                    "android.permission.ACCESS_WIFI_STATE",
                    "android.permission.RECORD_AUDIO",
                    "android.permission.ACCESS_NETWORK_STATE",
                    "android.permission.SYSTEM_ALERT_WINDOW",
                    "android.permission.READ_PHONE_STATE",
                    "android.permission.GET_TASKS",
            };

    private final String[] LOCATION_PERMISSION = new String[]
            {
                    "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_COARSE_LOCATION"
            };


    /////////////////////////////////////////////////////////////////////////////////////////////////

    ProgressDialog pdLogin = null;

    /**
     * Runs only when an Ultima subscription and its account both exist, and only while the token
     * or gid is still empty. Once both are filled, later runs do nothing.
     */
    private Runnable m_LoginUltima = new Runnable() {
        @Override
        public void run() {
            try {
                if (!isUltimaSubscribed()) return;
                AccountManager accountManager = AccountManager.get(context);
                Account account = getGoLifeAccountUltimaSubscribed();
                if (account == null) {
                    return;
                }
                if (

                        (PapagoJNI.Ultima_token == null || PapagoJNI.Ultima_token.length() == 0)

                                || (PapagoJNI.Ultima_gid == null || PapagoJNI.Ultima_gid.length() == 0)) {
                    if (IsNetWorkConnected()) {

                        // Any earlier spinner is dismissed first so two login dialogs never stack.
                        if (pdLogin != null) {
                            try {
                                pdLogin.dismiss();
                            } catch (Exception e) {
                            }
                            pdLogin = null;
                        }
                        pdLogin = new ProgressDialog(Papago.this);
                        pdLogin.setIcon(R.drawable.icon_logo);
                        pdLogin.setTitle(R.string.notice_title);
                        pdLogin.setMessage(getString(R.string.alert_dialog_connecting));
                        pdLogin.setCancelable(true);
                        pdLogin.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        pdLogin.show();
                        // If the callback never arrives, rStopDialog dismisses the spinner after
                        // 15000 ms.
                        mHandlerStopDialog.postDelayed(rStopDialog, 15000);


                        // The cached token is invalidated before getAuthToken so the account
                        // manager fetches a fresh one instead of returning the same stored value.
                        String token = accountManager.peekAuthToken(account, "");
                        accountManager.invalidateAuthToken("com.quaravel.wsfms", token);
                        // The callback reads the auth token from the result bundle
                        accountManager.getAuthToken(account, "", false, GetCookieCallBack, null);
                    }
                }
            } catch (Exception ex) {
                Log.e("m_LoginUltima", ex.toString());
            }
        }
    };

    private Handler mHandlerStopDialog = new Handler();
    /**
     * Only dismisses the dialog and leaves pdLogin set. GetCookieCallBack is what clears the
     * reference.
     */
    Runnable rStopDialog = new Runnable() {
        @Override
        public void run() {
            if (pdLogin != null) {
                pdLogin.dismiss();
                mHandlerStopDialog.removeCallbacks(rStopDialog);
            }
        }
    };

    /**
     * Both values are reset to "" before anything else. If the request fails, they stay empty, so
     * the next m_LoginUltima run tries again.
     */
    AccountManagerCallback<Bundle> GetCookieCallBack = new AccountManagerCallback<Bundle>() {
        @Override
        public void run(AccountManagerFuture<Bundle> bundleAccountManagerFuture) {
            try {
                PapagoJNI.Ultima_gid = "";
                PapagoJNI.Ultima_token = "";

                if (GetGeneralProperties().gid != null) {
                    PapagoJNI.Ultima_gid = GetGeneralProperties().gid;
                }

                Bundle result = bundleAccountManagerFuture.getResult();
                String token = result.getString("authtoken");
                if (token != null) {
                    // The token is taken as the text between the first "=" and the following ";".
                    // For example, "sid=abc123;path=/" gives "abc123".
                    String str[] = token.split("=");
                    String str2 = str[1].split(";")[0];
                    token = str2;
                    PapagoJNI.Ultima_token = token;
                }

            } catch (IOException e) {
                Log.d("PAPAGO!Life", "_testLoginUltima() - accountManager.getAuthToken() - [FATAL] IOException (usually because of network trouble) - e = " + e);
            } catch (AuthenticatorException e) {
                Log.d("PAPAGO!Life", "_testLoginUltima() - accountManager.getAuthToken() - [FATAL] AuthenticatorException (authenticator failed to respond) - e = " + e);
            } catch (OperationCanceledException e) {
                Log.d("PAPAGO!Life", "_testLoginUltima() - accountManager.getAuthToken() - [FATAL] AuthenticatorException (authenticator failed to respond) - e = " + e);
            }
            // The spinner is closed on success and on every caught failure.
            if (pdLogin != null) {
                try {
                    pdLogin.dismiss();
                } catch (Exception e) {
                }
                pdLogin = null;
            }
        }
    };

    Bundle accountOptions = null;
    /**
     * Waits up to 10000 ms for the authenticator. A returned bundle's intent is launched with
     * request code 7789; any failure or empty result shows dialog 14835 instead.
     */
    private Runnable mADD_ACCOUNT = new Runnable() {
        @Override
        public void run() {
            try {
                AccountManager.get(Papago.this).addAccount(
                        "com.quaravel.wsfms",
                        "",
                        null,
                        accountOptions,
                        null,
                        new AccountManagerCallback<Bundle>() {
                            @Override
                            public void run(AccountManagerFuture<Bundle> future) {
                                Bundle bnd = null;
                                try {
                                    bnd = future.getResult(10000, TimeUnit.MILLISECONDS);
                                } catch (AuthenticatorException e) {
                                    Log.e("Papago", "AuthenticatorException: " + e);
                                } catch (IOException e) {
                                    _papagoStatus._papagoLifeActivity.showDialog(14835);
                                    Log.e("Papago", "IOException: " + e);
                                } catch (OperationCanceledException e) {
                                    Log.e("Papago", "OperationCanceledException: " + e);
                                }

                                if (bnd != null) {
                                    Intent intent = (Intent) bnd.get("intent");
                                    intent.putExtra("android.intent.extra.NOT_UNKNOWN_SOURCE", true);
                                    intent.putExtra("android.intent.extra.RETURN_RESULT", true);
                                    startActivityForResult(intent, 7789);
                                } else {
                                    _papagoStatus._papagoLifeActivity.showDialog(14835);
                                }
                            }
                        },
                        null);
            } catch (Exception e) {
                LogError("Exception e =" + e.toString());
            }
        }
    };

    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName nClassName) {
            Log.d("PapagoData", "IPapagoData onServiceDisconnected");
        }

        public void onServiceConnected(ComponentName nClassName, IBinder nService) {
        }
    };

    /**
     * Keyboard hit tests and single-pointer messages use initTouch_X/initTouch_Y, not the raw
     * event coordinates. ChangeTouchEventPoint is called on every event before they are read.
     */
    private final View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int nCount = event.getPointerCount();

            ChangeTouchEventPoint(event);

            // Right-hand keyboard touches skip the g_isIMAPComplete and PapagoJNI.init checks that
            // apply to the rest of the screen.
            if (g_nHandKB == 1 && initTouch_X >= g_rtHandKB.left && initTouch_X <= g_rtHandKB.right
                    && initTouch_Y >= g_rtHandKB.top && initTouch_Y <= g_rtHandKB.bottom) {
                int nAction = event.getAction();
                if (nAction == MotionEvent.ACTION_DOWN) {
                    // setMouseMessage codes used here are 0 for down, 1 for up and 2 for move.
                    PapagoJNI.setMouseMessage(0, (int) initTouch_X, (int) initTouch_Y);
                    return true;
                } else if (nAction == MotionEvent.ACTION_UP) {
                    PapagoJNI.setMouseMessage(1, (int) initTouch_X, (int) initTouch_Y);
                    return true;
                } else if (nAction == MotionEvent.ACTION_MOVE) {
                    // A move outside the screen wraps once by the screen size. With width 800, x
                    // 830 becomes 30 and x -20 becomes 780.
                    if (initTouch_X > PapagoJNI.width) {
                        initTouch_X -= PapagoJNI.width;
                    } else if (initTouch_X < 0) {
                        initTouch_X += PapagoJNI.width;
                    }
                    if (initTouch_Y > PapagoJNI.height) {
                        initTouch_Y -= PapagoJNI.height;
                    } else if (initTouch_Y < 0) {
                        initTouch_Y += PapagoJNI.height;
                    }
                    PapagoJNI.setMouseMessage(2, (int) initTouch_X, (int) initTouch_Y);
                    return true;
                }
            } else {
                // Down, up and move always return true, even when the map is not ready. Consuming
                // ACTION_DOWN is what keeps the later moves and up of the gesture coming to this
                // listener.
                if (nCount == 1) {
                    int nAction = event.getAction();
                    if (nAction == MotionEvent.ACTION_DOWN) {
                        if (g_isIMAPComplete && PapagoJNI.init) {
                            PapagoJNI.setMouseMessage(0, (int) initTouch_X, (int) initTouch_Y);
                        }
                        return true;

                    } else if (nAction == MotionEvent.ACTION_UP) {
                        if (g_isIMAPComplete && PapagoJNI.init) {
                            PapagoJNI.setMouseMessage(1, (int) initTouch_X, (int) initTouch_Y);
                        }
                        return true;
                    } else if (nAction == MotionEvent.ACTION_MOVE) {
                        if (g_isIMAPComplete && PapagoJNI.init) {
                            PapagoJNI.setMouseMessage(2, (int) initTouch_X, (int) initTouch_Y);
                        }
                        return true;
                    }
                } else if (nCount == 2) {
                    // Two-pointer events whose pointers share the same x are consumed and not
                    // forwarded.
                    if (event.getX(0) == event.getX(1)) {
                        return true;
                    }
                    // The action is masked because ACTION_POINTER_DOWN and ACTION_POINTER_UP carry
                    // the pointer index in their upper bits. Jni_process_touch takes 0 for start,
                    // 1 for move and 2 for end.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            break;

                        case MotionEvent.ACTION_POINTER_DOWN:
                            m_bIsMultiTouchMove = true;
                            oldAngle = (float) getAngle(event.getX(), event.getY());
                            if (PapagoJNI.init)
                                PapagoJNI.Jni_process_touch(0, (int) event.getX(0), (int) event.getY(0), (int) event.getX(1), (int) event.getY(1));
                            break;

                        case MotionEvent.ACTION_MOVE:
                            if (PapagoJNI.init)
                                PapagoJNI.Jni_process_touch(1, (int) event.getX(0), (int) event.getY(0), (int) event.getX(1), (int) event.getY(1));
                            break;

                        case MotionEvent.ACTION_UP:
                            break;

                        case MotionEvent.ACTION_POINTER_UP:
                            m_bIsMultiTouchUp = true;
                            m_bIsMultiTouchMove = false;
                            if (PapagoJNI.init)
                                PapagoJNI.Jni_process_touch(2, (int) event.getX(0), (int) event.getY(0), (int) event.getX(1), (int) event.getY(1));
                            break;
                    }
                }
            }

            // Handled two-pointer events, three or more pointers, and any other actions reach this
            // line and return false.
            return false;
        }
    };

    private float initTouch_X, initTouch_Y;
    private float oldAngle;
    private boolean m_bIsMultiTouchMove = false;
    private boolean m_bIsMultiTouchUp = false;

    /**
     * Unplugging power ends the app through SystemExit.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(android.content.Intent.ACTION_POWER_DISCONNECTED)) {
                SystemExit();
            }
        }
    };

    Papago.CheckVersionRunnable checkVersionRunnable = new Papago.CheckVersionRunnable();
    /**
     * Callers start this on a new thread and join it. The request runs off the main thread, where
     * Android rejects network I/O, while the caller still waits for serverVersionData. A non-200
     * reply leaves serverVersionData unchanged; an exception also sets apiPassed to false.
     */
    private Runnable getMapUrlRunnable = new Runnable() {
        @Override
        public void run() {
            String url = "https://pro.mapvendor.example/api/car_factories/map_update?pid=" + M_jstrPID;

            OkHttpClient client = new OkHttpClient().newBuilder().build();

            Request request = new Request.Builder()
                    .url(url)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                int code = response.code();
                if (code == HttpURLConnection.HTTP_OK) {
                    String jsonBody = response.body().string();
                    serverVersionData = VersionData.fromJson(jsonBody);
                }
            } catch (Exception e) {
                Log.e("Papago", "run: " + serverVersionData);
                apiPassed = false;
            }
        }
    };

    /**
     * Dispatches on msg.what compared with MSG.IMAP ordinals, so the numbers depend on the enum's
     * declaration order. Any unmatched value resets g_MapDownload_Status to INVALID and shows
     * dialog 14808.
     */
    final Handler _handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                HelperUtil.LogD("PAPAGO!Life", "         - obj = " + msg.obj);
            }
            if (msg.what == MSG.IMAP.INIT_CNF.ordinal()) {
                HelperUtil.LogD("PAPAGO!Life", "iMap initialized");
                IMap.InitCnf initCnf = (IMap.InitCnf) msg.obj;
                // A failed init exits the app; every other branch needs isSuccess.
                if (initCnf.isSuccess) {
                    _isIMapInited = true;
                    _iMapCurrVersion = initCnf.currVersion;
                    // Version "0" takes the first-download path: fetch the map URL, then show
                    // dialog 14805 unless isUnzip is set. The 500 ms sleep blocks the thread
                    // running the handler.
                    if (initCnf.currVersion.compareTo("0") == 0) {
                        Thread getMapUrlThread = new Thread(getMapUrlRunnable);
                        getMapUrlThread.start();
                        try {
                            getMapUrlThread.join();
                        } catch (InterruptedException e) {
                            Log.e("Papago", "getMapUrlThread: " + e);
                        }
                        Log.i("Papago", "DIALOG_MSG_DOWNLOADMAP: ");
                        if (!isUnzip) showDialog(14805);
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        HelperUtil.LogD("PAPAGO!Life", "Ok, init.");
                        // A pending upgrade is resumed before booting. StartApp is not called on
                        // this path; the upgrade state takes over.
                        if (initCnf.pendingProc == IMap.PendingProc.UPDATE_UPGRADE) {
                            HelperUtil.LogD("PAPAGO!Life", "Resume upgrade.");
                            _iMap.sendMessage(MSG.IMAP.UPGRADE_REQ.ordinal());
                            showDialog(14823);
                            _papagoStatus.state(PapagoStatus.STATE.IMAP_UPDATE_UPGRADING_THEN_BOOTUP);
                            _papagoStatus.notifyEvent(PapagoStatus.NotifyEvent.ENTER_IMAP_UPDATE_UPGRADING);
                        } else {
                            HelperUtil.LogD("PAPAGO!Life", "Boot up.");

                            // The versioned reader has to be built here before
                            // getIMapVersionedDirReaderFile is used for the map check below.
                            if (Features.IS_ENABLE_IMAP_VERSIONED_DIR_READER) {
                                IMapVersionedDirReaderFile.constuctIMapVersionedNaviDirReader(NAVI_FOLDER);
                            }
                            // 檢查是否有圖台
                            String mapPath = NAVI_FOLDER + "Maps" + fileSeparator;
                            if (!Features.IS_ENABLE_IMAP_VERSIONED_DIR_READER) {
                                File f = new File(mapPath);
                                if (!f.exists()) {
                                    gb_systemRun = false;
                                }
                            } else {
                                if (!IMapVersionedDirReaderFile.getIMapVersionedDirReaderFile(mapPath).exists()) {
                                    gb_systemRun = false;
                                }
                            }

                            // gb_systemRun can only be cleared by the map check above. The app
                            // starts only if it was already true and the Maps folder was found.
                            if (gb_systemRun) {
                                StartApp();
                                _papagoStatus._iMapPendingProc = initCnf.pendingProc;
                                _papagoStatus.state(PapagoStatus.STATE.RUNNING);
                            } else {
                                HelperUtil.LogE("PAPAGO!Life", "Suicide cuz NAVIFOLDER Not Found");
                                // Fallback order: with no OBU navi folder, fetch the map URL and
                                // offer the download (dialog 14805). With the folder but no
                                // OrganicS2 data, show dialog 14833. If both exist, nothing is
                                // shown.
                                if (!isNaviOBU_Exist()) {
                                    Thread getMapUrlThread = new Thread(getMapUrlRunnable);
                                    getMapUrlThread.start();
                                    try {
                                        getMapUrlThread.join();
                                    } catch (InterruptedException e) {
                                        Log.e("Papago", "getMapUrlThread: " + e);
                                    }
                                    showDialog(14805);
                                    Dialogflag = false;
                                } else {
                                    if (!isOrganicS2Exist()) {
                                        showDialog(14833);
                                        Dialogflag = false;
                                    }
                                }
                            }

                        }
                    }
                } else {
                    HelperUtil.LogE("PAPAGO!Life", "Suicide cuz initCnf is not success");
                    SystemExit();
                }

            } else if (msg.what == MSG.IMAP.ABORT_CNF.ordinal()) {
                HelperUtil.LogW("PAPAGO!Life", "iMap aborted");
                g_MapDownload_Status = IMapMessageReceptionStatus.ABORT_CNF_RECEIVED;
                if (progressDialog_Downloadmap != null) {
                    progressDialog_Downloadmap.dismiss();
                }
                showDialog(14808);
            } else if (msg.what == MSG.IMAP.PROCEEDING_IND.ordinal()) {
                Resources res = getResources();
                g_MapDownload_Status = IMapMessageReceptionStatus.PROCEEDING_IND_RECEIVED;

                IMap.ProceedingInd procInd = (IMap.ProceedingInd) msg.obj;
                IMapTotalSizeRequired = procInd.totalSizeBytesRequired;
                // Progress is shown in the dialog only during the initial download. During an
                // update it goes to _papagoStatus. In any other state it is ignored apart from
                // storing IMapTotalSizeRequired.
                if (_papagoStatus.state() == PapagoStatus.STATE.IMAP_INITIALDOWNLOADING) {
                    showDialog(14806);
                    mUStrResult = "";
                    // For op types other than these two, mUStrResult stays "", so the message has
                    // only the prefix and postfix.
                    if (procInd.opType == IMap.ProceedingInd.OpType.INITIALDOWNLOAD_DOWNLOADING) {
                        mUStrResult = lineSeparator + res.getString(R.string.iMapDownloadProgressDownloading);
                    } else if (procInd.opType == IMap.ProceedingInd.OpType.INITIALDOWNLOAD_EXTRACTING) {
                        mUStrResult = lineSeparator + res.getString(R.string.iMapDownloadProgressExtracting);
                    }
                    // StringBuilder allocation
                    StringBuilder mMessage = new StringBuilder();
                    mMessage.append(res.getString(R.string.iMapDownloadProgressMessagePrefix));
                    mMessage.append(res.getString(R.string.iMapDownloadProgressMessagePostfix));
                    mMessage.append(lineSeparator);
                    mMessage.append(mUStrResult);
                    String sResult = mMessage.toString();

                    progressDialog_Downloadmap.setMessage(sResult);
                    progressDialog_Downloadmap.setMax((int) procInd.totalSizeBytes);

                } else if (_papagoStatus.state() == PapagoStatus.STATE.RUNNING_IMAP_UPDATE_DOWNLOADEXTRACTING) {
                    // The update path reuses the initial-download op types and renames them to the
                    // UPDATE_* values before notifying listeners.
                    if (procInd.opType == IMap.ProceedingInd.OpType.INITIALDOWNLOAD_DOWNLOADING) {
                        _papagoStatus.proceedingIndOpType(IMap.ProceedingInd.OpType.UPDATE_DOWNLOADING);
                    } else if (procInd.opType == IMap.ProceedingInd.OpType.INITIALDOWNLOAD_EXTRACTING) {
                        _papagoStatus.proceedingIndOpType(IMap.ProceedingInd.OpType.UPDATE_EXTRACTING);
                    }
                    _papagoStatus.percentageMax((int) procInd.totalSizeBytes);
                    _papagoStatus.notifyEvent(PapagoStatus.NotifyEvent.ENTER_RUNNING_IMAP_UPDATE_DOWNLOADEXTRACTING);
                }
            } else if (msg.what == MSG.IMAP.PENDING_IND.ordinal()) {
                g_MapDownload_Status = IMapMessageReceptionStatus.PENDING_IND_RECEIVED;
                // obj = (PendingInd)

                IMap.PendingInd pendInd = (IMap.PendingInd) msg.obj;
                String cause = translatePendingCause(pendInd);
                if (_papagoStatus.state() == PapagoStatus.STATE.IMAP_INITIALDOWNLOADING) {
                    mUStrResult = cause;
                    showDialog(14807);
                } else if (_papagoStatus.state() == PapagoStatus.STATE.RUNNING_IMAP_UPDATE_DOWNLOADEXTRACTING) {
                    _papagoStatus.pendingCauseMessage(cause);
                    _papagoStatus.notifyEvent(PapagoStatus.NotifyEvent.PEND_RUNNING_IMAP_UPDATE_DOWNLOADEXTRACTING);
                }
            } else if (msg.what == MSG.IMAP.COMPLETE_IND.ordinal()) {
                g_MapDownload_Status = IMapMessageReceptionStatus.COMPLETE_IND_RECEIVED;
                if (progressDialog_Downloadmap != null) {
                    progressDialog_Downloadmap.dismiss();
                }
                IMap.CompleteInd completeInd = (IMap.CompleteInd) msg.obj;

                // The state returns to RUNNING whether or not the download succeeded. Only success
                // shows the toast and the follow-up dialog.
                if (_papagoStatus.state() == PapagoStatus.STATE.IMAP_INITIALDOWNLOADING) {
                    _papagoStatus.state(PapagoStatus.STATE.RUNNING);
                    _papagoStatus.proceedingIndOpType(IMap.ProceedingInd.OpType.INVALID);

                    if (completeInd.isSuccess) {
                        Toast t = Toast.makeText(getBaseContext(), R.string.toastIMapUpdateCompleteSuccess, Toast.LENGTH_LONG);
                        t.show();

                        // When m_bIsAPKNeedUpdate is 1, a finished map download goes straight on
                        // to the APK update.
                        if (m_bIsAPKNeedUpdate == 1) {
                            showDialog(14829);
                            UpdateAPK();
                        } else {
                            showDialog(14822);
                        }
                    }

                } else if (_papagoStatus.state() == PapagoStatus.STATE.RUNNING_IMAP_UPDATE_DOWNLOADEXTRACTING) {
                    _papagoStatus.state(PapagoStatus.STATE.RUNNING);
                    _papagoStatus.proceedingIndOpType(IMap.ProceedingInd.OpType.INVALID);
                    _papagoStatus.notifyEvent(PapagoStatus.NotifyEvent.EXIT_RUNNING_IMAP_UPDATE_DOWNLOADEXTRACTING);
                    if (completeInd.isSuccess) {
                        Toast t = Toast.makeText(getBaseContext(), R.string.toastIMapUpdateCompleteSuccess, Toast.LENGTH_LONG);
                        t.show();
                    }
                }
            } else if (msg.what == MSG.IMAP.PROGRESS_IND.ordinal()) {
                // obj is a Long. Any progress dismisses the pending-cause and waiting-connection
                // dialogs.
                HelperUtil.LogD("PAPAGO!Life", ((Long) msg.obj).toString());
                if (pending_msg != null) {
                    pending_msg.dismiss();
                }

                if (progressDialog_WaitingConnection != null) {
                    progressDialog_WaitingConnection.dismiss();
                }
                g_MapDownload_Status = IMapMessageReceptionStatus.PROGRESS_IND_RECEIVED;
                // obj = (Long)

                if (_papagoStatus.state() == PapagoStatus.STATE.IMAP_INITIALDOWNLOADING) {
                    progressDialog_Downloadmap.setProgress(((Long) msg.obj).intValue());
                } else if (_papagoStatus.state() == PapagoStatus.STATE.RUNNING_IMAP_UPDATE_DOWNLOADEXTRACTING) {
                    _papagoStatus.percentage(((Long) msg.obj).intValue());
                }
            } else if (msg.what == MSG.IMAP.TRIGGER_IMAP_UPDATE_IND.ordinal()) {
                // These messages are handled by the current state object rather than by this
                // handler.
                _papagoStatus._state.handleTriggerIMapUpdateInd(Papago.this);
            } else if (msg.what == MSG.IMAP.IMAP_PREFERENCE_ACTIVITY_USER_RESUME_REQ.ordinal()) {
                _papagoStatus._state.handleIMapPreferenceActivityUserResumeReq(Papago.this);
            } else if (msg.what == MSG.IMAP.CHECK_UPDATE_CNF.ordinal()) {
                _papagoStatus._state.handleCheckUpdateCnf(Papago.this, (IMap.CheckUpdateCnf) msg.obj);
            } else if (msg.what == MSG.IMAP.UPGRADE_CNF.ordinal()) {
                _papagoStatus._state.handleUpgradeRsp(Papago.this);
            } else if (msg.what == MSG.IMAP.RE_EST_IMAP_VER_NUM_FROM_NAVI_DIR_CNF.ordinal()) {
                _iMapCurrVersion = ((IMap.ReEstIMapVerNumFromNaviDirCnf) msg.obj).verNumFromNaviDir;
            } else {
                g_MapDownload_Status = IMapMessageReceptionStatus.INVALID;
                showDialog(14808);
            }
        }
    };

    /**
     * Forwards Wi-Fi connect and disconnect changes to iMap. Broadcasts without NetworkInfo are
     * ignored.
     */
    private BroadcastReceiver mWifiBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            NetworkInfo mNetworkInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (mNetworkInfo != null) {
                HelperUtil.LogV("mWifiBroadcastReceiver", "connected = " + mNetworkInfo.isConnected());
                if (mNetworkInfo.isConnected()) {
                    _iMap.sendMessage(MSG.IMAP.WIFI_CONN_IND.ordinal());
                } else {
                    _iMap.sendMessage(MSG.IMAP.WIFI_DISCONN_IND.ordinal());
                }
            }
        }
    };

    /**
     * Same as the Wi-Fi receiver, for mobile data.
     */
    private BroadcastReceiver mMobileNetworkBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            NetworkInfo mNetworkInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (mNetworkInfo != null) {
                HelperUtil.LogV("mMobileNetworkBroadcastReceiver", "connected = " + mNetworkInfo.isConnected());
                if (mNetworkInfo.isConnected()) {
                    _iMap.sendMessage(MSG.IMAP.MOBILE_CONN_IND.ordinal());
                } else {
                    _iMap.sendMessage(MSG.IMAP.MOBILE_DISCONN_IND.ordinal());
                }
            }
        }
    };

    /**
     * The HUD service is stopped, then started again 500 ms later on a new Handler bound to the
     * thread receiving the broadcast.
     */
    private BroadcastReceiver hudViewBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.ixretix.restarthud")) {
                stopHUDService();

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        Log.i("startHUDService", "Enter Delay ");
                        startHUDService(true);
                    }
                }, 500);
            }
        }
    };



}
