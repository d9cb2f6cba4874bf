package com.ixretix.S1;
import android.Manifest;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.pelnevan.HUD.HUDViewManager;
import com.pelnevan.M7.BitmapView;
import com.pelnevan.M7.DVR;
import com.pelnevan.M7.DVRToNaviBtnHandler;
import com.pelnevan.M7.DVRToPreviewBtnHandler;
import com.pelnevan.M7.MyAbsoluteLayout;
import com.pelnevan.M7.PapagoJNI;
import com.pelnevan.M7.VideoPlayer;
import com.pelnevan.cvr.VSRProSDKSample;
import com.pelnevan.objs.VersionData;
import com.pelnevan.util.ImageViewPopUpHelper;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import javax.xml.parsers.SAXParser;
import org.json.JSONObject;
import tw.com.velrenia.geo.ProfilePoiGpsDataData;
import tw.com.velrenia.nativeui.HomeKeyWatch;
import tw.com.velrenia.nativeui.MapSurfaceView;
import tw.com.velrenia.net.ApkDownloader;
import tw.com.velrenia.net.NmeaPlayer;
import tw.com.velrenia.papago.EngineeringModeFunctions;
import tw.com.velrenia.papago.IMap;

/**
 * This is the main activity. It also receives sensor, APK download and NMEA playback callbacks.
 */
public class Papago extends Activity implements SensorListener, ApkDownloader.taskCallback,
		NmeaPlayer.NmeaPlayerCallback {

	private static final String[] INITIAL_PERMS = {
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.READ_CONTACTS };

	private static final String[] CAMERA_PERMS = { Manifest.permission.CAMERA };

	private static final String[] CONTACTS_PERMS = { Manifest.permission.READ_CONTACTS };

	private static final String[] LOCATION_PERMS = { Manifest.permission.ACCESS_FINE_LOCATION };

	/**
	 * This static list keeps every Activity in it alive until the entry is removed, as do the
	 * static cnx, context and mPapagoActivity. LinkedList is not synchronized, so access from more
	 * than one thread needs outside locking.
	 */
	public static List<Activity> gAllActivity = new LinkedList<>();

	static public String SD_PATH;
	private static final String _APP_NAME = "PAPAGO_WayGO260_S1_TW";
	private static final String _APP_CRED = "YOUR_APP_CRED";
	private static int _APP_VER_CODE;
	/**
	 * These are the preferences file name and keys. Renaming any of them leaves previously stored
	 * values unreachable on installed devices.
	 */
	private static final String SHARED_PREFERENCES_NAME = "zip_name_preferences";
	private static final String ZIP_NAME = "string_data";
	private static final String ZIP_SIZE = "SIZE";
	private static final String _LOG_TAG = "PAPAGO!Life";
	private static final String SERVICE_PACKAGE = "com.quaravel.services";
	private static final String ACTION_FROM_NOTIFICATION = "tw.com.velrenia.papago.action.FROM_NOTIFICATION";

	private static Intent mRequestService;

	/**
	 * The permission request codes are derived by offset: 1337, 1338, 1339, 1340. Keep them apart
	 * from the other request codes here (99, -1, 1, 7789..7791) so results can be told apart by
	 * code.
	 */
	private static final int INITIAL_REQUEST = 1337;
	private static final int CAMERA_REQUEST = INITIAL_REQUEST + 1;
	private static final int CONTACTS_REQUEST = INITIAL_REQUEST + 2;
	private static final int LOCATION_REQUEST = INITIAL_REQUEST + 3;
	public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
	public static final int REQUEST_CODE_INVALID = -1;
	public static final int REQUEST_CODE_START_IMAP_PREFERENCE_ACTIVITY_FOR_UPGRADE = 1;
	public static final int REQUEST_CODE_ULTIMA_SERVICE_DISC = 7790;
	public static final int REQUEST_CODE_ULTIMA_FLIP = 7791;
	public static final int REQUEST_CODE_GOLIFE_ADD_ACCOUNT = 7789;
	public static final String _KEY_SHOW_ULTIMA_INTRODUCTION_ = "bIsShowUltimaDialog_s1dot001dot009";
	public static final String _KEY_ULTIMA_SHARE_DEST_ = "bShareDest";

	public static final String PAPAGO_LIB = "libpapago.so";
	public static final String RemoteCtrlKeyFile = "CustomKey.xml";
	public static final boolean _CheckRemoteCtrlFile = true;

	private TextView camera, contacts, location, storage, internet;
	private final int ResizeMaxLength;

	public static SAXParser saxParser;
	public static ArrayList<ProfilePoiGpsDataData> destList;
	static final String TAG = "Papago";

	public static Context cnx;
	public static EngineeringModeFunctions engineeringModeFunctions;
	public static Papago mPapagoActivity;

	private int nRetCode;

	private int mTypeREC;
	private DVRToNaviBtnHandler mBtnTo_Navi; // preview to navi button
	private DVRToPreviewBtnHandler mBtnTo_Preview;

	private boolean m_bUseSurfaceView;
	private MapSurfaceView mapSurfaceView;
	public BitmapView bmp;

	/**
	 * These are blank finals, like the other final fields without initializers in this class.
	 * Every constructor must assign each one exactly once, or the class does not compile.
	 */
	public final int STOP_BACKGROUND_THREAD;
	public final int PLAY_SND_WAV_SOUND;
	public final int PLAY_SND_MP3_SOUND;
	public final int PLAY_SND_TTS_SOUND;

	public final int Foregound_Delay_Timer;
	public final int Backgound_Delay_Timer;
	private PrilarenPlayer prilarenPlayer;
	private HomeKeyWatch mHomeWatcher;

	public boolean m_bPlaying;

	private SensorManager mSensorManager;

	static Context context;

	private ActivityHandler mHandler; // main UI hander

	/**
	 * This is a compile-time constant, so code under if (DEBUG_MODE) is dropped from the build.
	 * Its value is inlined into every class that reads it, so changing it needs those classes
	 * recompiled.
	 */
	public static final boolean DEBUG_MODE = false;

	private static final int PAPAGO_NOTIFICATION = 54;

	public static final int NOTIFICATION_ID = 7788;

	private final int MAP_UPDATE;

	/**
	 * This is static, so any value assigned lasts for the life of the process, across activity
	 * recreation. Only a new process starts it at true again.
	 */
	private static boolean g_isFirstTimeRunPapago = true;

	public static int g_nHandKB = 0;
	public static Rect g_rtHandKB = new Rect(0, 0, 0, 0);
	public static Point s_LastHandPoint = new Point(0, 0);

	public static NotificationManager mNotificationManager = null;

	public static final int NOTIFICATION_ID_STILL_RUNNING = 919;

	private static final int MEANINGFUL_MIN_TEXT_LENGTH = 3;
	private static final int POI_NAME_SEARCH_PATTERN_MAX_TEXT_LENGTH = 10;

	public static boolean g_isApplicationStillRunning = false;

	/**
	 * These iMap fields are static and shared by every instance of the activity. _isIMapInited is
	 * false until set.
	 */
	private static IMap _iMap = null;
	private static SQLiteDatabase _iMapDb = null;
	public static String _iMapCurrVersion = null;
	private static boolean _isIMapInited = false;
	private final int MAP_DOWNLOAD;

	public class BGUpdateMapThread extends Thread {
		boolean bRunning = false;
		private Context mContext;
		private int m_nWidth = 0;
		private int m_nHeight = 0;

		/**
		 * The screen size is copied from dsporg at construction. dsporg must be filled first or
		 * both values stay 0, and later changes to dsporg are not picked up.
		 */
		public BGUpdateMapThread(Context context) {
			mContext = context;
			m_nWidth = dsporg.widthPixels;
			m_nHeight = dsporg.heightPixels;
		}

		public void setRunning(boolean run) {
			bRunning = run;
		}

		public void doStart() {
			setRunning(true);
		}

		public void pause() {
			setRunning(false);
		}

		/**
		 * Each call does at most one map update and then posts itself back onto mHandler. It
		 * therefore runs on that handler's looper rather than as its own thread. The loop keeps
		 * going until the runnable is removed from mHandler; pause() only skips the update.
		 * mHandler must be set before the first call.
		 */
		public void run() {
			// This is the delay in milliseconds before the next pass. For example, nowFps 30 and
			// delayLevel 2 give 60 ms. A product of 0 reposts with no delay.
			long time = PapagoJNI.nowFps * PapagoJNI.delayLevel;
			// The update runs whenever the HUD is not in the foreground, whatever bRunning says.
			// With the HUD in front, only a running thread updates.
			if (!HUDViewManager.isForeground || bRunning) {
				// Before native init, a pass does nothing but still reschedules. Updates begin on
				// their own once init turns true.
				if (PapagoJNI.init) {
					PapagoJNI.LockUpdateMap();
				}
			}
			// reschedules itself on the UI handler
			mHandler.postDelayed(this, time);
		}

	}

	/**
	 * handleMessage ignores every message, so this handler only serves for posting runnables.
	 */
	private final class ActivityHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

		}
	};

	private enum IMapMessageReceptionStatus {
		INVALID, PROCEEDING_IND_RECEIVED, PENDING_IND_RECEIVED, COMPLETE_IND_RECEIVED, ABORT_CNF_RECEIVED, PROGRESS_IND_RECEIVED
	}

	/**
	 * This starts as null, not INVALID, until first assigned.
	 */
	IMapMessageReceptionStatus g_MapDownload_Status;

	// DeclareBroadcast
	private BroadcastReceiver mBroadcastReceiver;
	BroadcastReceiver mBroadcastReceiverTXZ;
	IntentFilter cgiIntentFilter;
	private CGIMessageReceiver mReceiverCGI;

	private BroadcastReceiver mWifiBroadcastReceiver;
	private BroadcastReceiver mMobileNetworkBroadcastReceiver;
	private BroadcastReceiver hudViewBroadcastReceiver;
	public static String APKVersionString = "M8-General 3.0 (720P) built:110823 10:13";
	public static String PRODUCT_TAG = "(null)";
	public static final String fileSeparator = System
			.getProperty("file.separator");
	public static final String lineSeparator = System
			.getProperty("line.separator");

	// SD card
	public static String external_storage = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	public static String NaviFolderName = "";
	public static String NAVI_FOLDER = "";
	static File parent_file = null;
	/**
	 * All fields are 0 until filled from the display. Anything read before that sees a 0 x 0
	 * screen.
	 */
	public static DisplayMetrics dsporg = new DisplayMetrics();
	public static int m_ResizeScreenHeight = 0;
	public static int m_ResizeScreenWitdh = 0;
	public static int m_ConfigChangedHeight = 0;
	public static int m_ConfigChangedWitdh = 0;
	/**
	 * Voice prompts play on the notification stream and hotkey sounds on the music stream, so each
	 * follows its own volume setting.
	 */
	public static int m_Voice_STREAM_TYPE = AudioManager.STREAM_NOTIFICATION;
	public static int m_Voice_HOTKET_STREAM_TYPE = AudioManager.STREAM_MUSIC;
	public static boolean b_EnableAudioFocus = false;
	public static float m_NowVolume = 0;

	public static int nQRCode_posX = 100;
	public static int nQRCode_posY = 50;
	public static boolean bAlreadySandMessage = false;
	public static int iLastAudioSessionId = 0;
	public static boolean m_bAllwayShowSpotter = true;
	/**
	 * The cast binds before the modulo, so the millisecond clock is first cut to its low 32 bits,
	 * which can be negative. The shift therefore lies in -9999..9999; for example, a truncated
	 * value of -1234567 gives -4567. It is set once, when the class loads.
	 */
	public static int m_nGPSRandomShift = (int) System.currentTimeMillis() % 10000;
	static int m_nLonReturnPW = 4047;
	static int m_nLatReturnPW = 12890000;
	public static int m_nDemoMode = 0;
	static int m_nDemoTimeOUT = 0;
	public static int m_nCorrectLon = 8751;
	public static int m_nCorrectLat = 10123;
	static long m_firstUtcTime = 0L;
	static boolean m_IsGetFirstUTCTime = false;

	boolean g_isIMAPComplete;
	long IMapTotalSizeRequired;
	private JSONObject m_jsonUserInfo;

	ProgressDialog progressDialog_Downloadmap;
	ProgressDialog progressDialog_WaitingConnection;
	ProgressDialog progressDialog_DownloadAPK;
	ProgressDialog progressDialog_DownloadOrganicS2Folder;
	ProgressDialog progressDialog_WaitingGetimei;
	AlertDialog pending_msg;
	boolean g_isReDownloadMap;

	static String m_WebID = "";
	static HUDViewManager hudViewManager;

	Intent hudService;
	Intent notifyService;
	private Intent serviceFloatingBtn;
	private Intent intent;

	public boolean g_isInMultiWindowMode;

	public boolean g_isScreenResize;

	static int px_format = 0;

	static float refresh_rate = 0;

	static boolean gb_systemRun = false;

	static Toast toast;

	// Dialog ids
	private static final int DIALOG_RESOLUTION_NOTSUPPORT = 14789;
	/**
	 * Together with the IME ids (14791, 14792, 14795, 14796) and _DIALOG_IMAP_UPDATE_BEGIN_OPTIONS
	 * (14820), these take every id from 14789 to 14839. The next free id is 14840. A repeated id
	 * would make two dialogs indistinguishable.
	 */
	private static final int DIALOG_DL_DEBUGMSG = 14790;
	private static final int DIALOG_MSG_EXITAPP = 14793;
	private static final int DIALOG_MSG_GPSSETTING = 14794;
	private static final int DIALOG_MSG_FROM_NAVITE = 14797;
	private static final int DIALOG_CANCEL_DOWNLOADMAP = 14798;
	private static final int DIALOG_PRODUCT_NOTSUPPORT = 14799;
	private static final int DIALOG_MSG_OverDue = 14800;
	private static final int DIALOG_GET_MACHINECODE_FAILE = 14801;
	private static final int DIALOG_GOOGLESTREETVIEW_ALERT = 14802;
	private static final int DIALOG_START_RECORD_WARNING = 14803;
	private static final int DIALOG_iPoi_NewDest = 14804;
	private static final int DIALOG_MSG_DOWNLOADMAP = 14805;
	private static final int DIALOG_VIEW_DOWNLOADMAP = 14806;
	private static final int DIALOG_IMAP_PENDING = 14807;
	private static final int DIALOG_iMap_Error = 14808;
	private static final int DIALOG_Clipboard_Has_Content = 14809;
	private static final int DIALOG_WAITING_DOWNLOADMAP = 14810;
	private static final int DIALOG_MSG_Re_DOWNLOADMAP = 14811;
	private static final int DIALOG_SPACE_NOT_ENOUGH = 14812;
	private static final int DIALOG_MSG_UPDATE_APK = 14813;
	private static final int DIALOG_MSG_UPDATE_OLD_APK = 14814;
	private static final int DIALOG_REGISTER = 14815;
	private static final int DIALOG_INSTALL_PACKAGE = 14816;
	private static final int DIALOG_MSG_NONAVI_DOWNLOADMAP = 14817;
	private static final int DIALOG_UPDATE_PACKAGE = 14818;
	private static final int DIALOG_ULTIMA_NO_INTERNET = 14819;
	private static final int DIALOG_WAITING_CHECKVERSION = 14821;
	private static final int DIALOG_UPDATE_COMPLETE = 14822;
	private static final int DIALOG_WAITING_UPGRADE = 14823;
	private static final int DIALOG_ALREADY_UP_TO_DATE = 14824;
	private static final int DIALOG_SHOW_UPDATE_INSTALL_SERVICEPACK = 14825;
	private static final int DIALOG_SHOW_INSTALL_SERVICEPACK_ = 14826;
	private static final int DIALOG_WIFI_ERROR = 14827;
	private static final int DIALOG_UPDATE_APK_BEGIN_OPTIONS = 14828;
	private static final int DIALOG_VIEW_DOWNLOADAPK = 14829;
	private static final int DIALOG_DEBUGMODE_WARNING = 14830;
	private static final int DIALOG_SHOW_INSTALL_STT2NAVI_ = 14831;
	private static final int DIALOG_SHOW_UPDATE_INSTALL_STT2Navi = 14832;
	private static final int DIALOG_MSG_ORGANICS2_NOT_EXISTS = 14833;
	private static final int DIALOG_WAITING_DOWNLOAD_ORGANICS2 = 14834;
	private static final int DIALOG_UPDATE_ERROR = 14835;
	private static final int DIALOG_WAITING_DOWNLOAD_MapS2 = 14836;
	private static final int DIALOG_MSG_UPDATE_MAP = 14837;
	private static final int DIALOG_IMAP_NOT_CONNECT = 14838;
	private static final int DIALOG_WAITING_GET_IMEI = 14839;

	// IME
	private static final int DIALOG_IME_TEXT = 14791;
	private static final int DIALOG_IME_NUM = 14792;
	private static final int EDIT_IME_TEXT = 14795;
	private static final int HIDE_IME = 14796;
	private static EditText mUserDialogText;
	private static EditText mUserText;
	private static int mUShowEditDialog = 0;
	private static int mUEditStyle = 0;
	private static int mUStrLen = 15;
	private static String mUStrResult;
	private static String mUStrEditTitle;

	// Trigger by Map//
	static double m_dStreetViewLat = 0.0;
	static double m_dStreetViewLon = 0.0;
	static boolean m_bIsDisplayStreetViewMessage = false;
	static boolean m_bIsDisplayRecordWarningMessage = false;

	// DVR
	static public final String PAPAGO_IPC_T_DATA = "CNPackage.dat";
	static public final String PAPAGO_IPC_T_SERVER = "tserver";
	static public final String PAPAGO_IPC_T_TUNNEL = "ttunnel";
	private static ArrayList<String> videoArrayList = new ArrayList<String>();
	public static DVR mDVR = null;
	public static int last_pluged = 0;
	public VideoPlayer myPlayer;
	private SurfaceView mPreviewSurface;
	private SurfaceHolder mPreviewSurfaceHolder;
	public int nScreenOrientationType;
	public int nVideoResolutionWidth;
	public int nVideoResolutionHeight;
	public boolean bBringBackRecording;
	public VSRProSDKSample mCVR;

	// APK update
	public static String M_jstrAPKName = "";
	public static String M_jstrURL = "";
	public static String M_jstrPID = "";
	static int m_bIsAPKNeedUpdate = 0;
	public String apkName;
	public VersionData serverVersionData;
	private ImageView spalshView;

	public static Bitmap m_QRCodBmp = null;
	ImageViewPopUpHelper m_QRCodeDialog;

	public static String ExternalPath = "";
	public static boolean bsuspend = false;
	public static int g_APKDownload_Status = -1;

	private final View.OnTouchListener mOnTouchListener;

	private float initTouch_X;
	private float initTouch_Y;

	private Menu mMenu;
	private RelativeLayout mPapago_main;
	public FrameLayout mPapago_pane;
	private MyAbsoluteLayout mPapago_panesample;

	private String mStoreFilePath_Folder;
	private String mStoreFilePath_Name;
	private SharedPreferences sharedPreferences;

	public static String M_jstrRegCodeFromXml = "123456";
	public static int retryFlag = 1;
	/** Menu item */
	private static final int Option_NaviFromClipBoard = 101;
	private static final int Option_shareUsing = 102;
	private static final int Option_shareUsingSMS = 103;
	private static final int Option_Quit = 104;
	public static boolean Dialogflag = true;

	public static boolean bStampInstroduce = false;

	static int checktime = 0;

	private static final int _DIALOG_IMAP_UPDATE_BEGIN_OPTIONS = 14820;
	/**
	 * These are in milliseconds: 20 s after start-up, 10 s in dev mode, and 0.5 s after a manual
	 * auto-update click.
	 */
	private static final int _SEND_TRIGGER_IMAP_UPDATE_IND_MILLIS_AFTER_START_UP = 20000;
	private static final int _SEND_TRIGGER_IMAP_UPDATE_IND_MILLIS_AFTER_START_UP_DEV_MODE = 10000;
	private static final int _SEND_TRIGGER_IMAP_UPDATE_IND_MILLIS_AFTER_MANUAL_CLICK_AUTO_UPDATE = 500;

	public static GPSReceiverType g_ReceiverType = GPSReceiverType.RECEIVE_ANDROIDSTRUCT;

	public static enum GPSReceiverType {
		AUTOSWITCH, RECEIVE_NMEA, RECEIVE_ANDROIDSTRUCT, READ_NMEAFILE,

	}

	private static SharedPreferences.OnSharedPreferenceChangeListener _iMapSharedPreferenceChangeListener = null;

	private static AccountManager _accountManager;

	private static SQLiteDatabase _db;

	public static int gpsIndex = 0;

	public static Handler mStaticHandler = null;

	static ProgressDialog Watting_Checkversion_Dlg = null;
	static ProgressDialog Watting_Upgrade_Dlg = null;

	static boolean g_isUnregister = false;
	static boolean g_isRegisterBroadcast = false;

	public static boolean bIMAPUpdate = false;

	public static boolean bTXZdatain = false;

	public static String NaviTo_name = null;
	public static long NaviTo_lat = 0;
	public static long NaviTo_lon = 0;

	private static int RegErrorCode = 0;
	private static boolean bRegSet = false;
	public static int nDueDate_Year = 2011;
	public static int nDueDate_Month = 1;
	public static int nDueDate_Day = 31;

	private static PapagoStatus _papagoStatus = null;

	private boolean m_bIsMultiTouchUp;
	private boolean m_bIsMultiTouchMove;

	private HandlerThread _iMapHanlderThread;

	private final int PERMISSION_REQUEST;
	private final int LOCATION_PERMISSION_REQUEST;
	private final String[] MANIFEST_PERMISSION;
	private final String[] SYSTEM_PERMISSION;
	private final String[] LOCATION_PERMISSION;

	public boolean IsPermissionOK;
	public boolean papagoInit;

	ProgressDialog pdLogin;
	private Runnable m_LoginUltima;
	private Handler mHandlerStopDialog;
	Runnable rStopDialog;
	AccountManagerCallback<Bundle> GetCookieCallBack;
	Bundle accountOptions;

	private Runnable mADD_ACCOUNT;
	private ServiceConnection mConnection;

	CheckVersionRunnable checkVersionRunnable;
	private Runnable getMapUrlRunnable;
	final Handler _handler;

	private float lastAngle;
	private float oldAngle;

	public static final int GPS_PLAYBACK_TIMER = 9999;
	public Handler UpdateMap_Handler;
	public Handler PlaySndMP3_Handler;

	enum DebugType {
		LogFile, PrintInLogCat, DoNothing, ShowBubbleMessage
	}

	DebugType iDebugType;

	private int ShowSoftwareHUDTime;

	private final int _SERVICE_PACK_UPDATE_REQUESTCODE;
	private final int _SERVICE_PACK_REQUESTCODE;

	private boolean isNeedInstallGoLifeService;
	private boolean isNeedInstallSTT2Navi;
	private boolean beWantToShowSTT2NaviBall;
	private String m_filePath;

	private boolean isUserClickedApk;
	private boolean apiPassed;
	private boolean isZipFull;
	private boolean isUnzip;

	private final int _STT2Navi_UPDATE_REQUESTCODE;
	private final int _STT2Navi_REQUESTCODE;

	private boolean m_bIsUseBGThread;
	private BGUpdateMapThread bgthread;

}
