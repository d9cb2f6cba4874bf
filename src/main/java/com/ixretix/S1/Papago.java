/*
 * Runs the whole navigation app in one activity. onCreate asks for permissions and calls
 * papagoInit. That method finds the NaviOBU data folder, resumes any map zip still waiting to be
 * unzipped, loads the PapagoJNI library and starts an IMap worker on its own HandlerThread. IMap
 * replies come back as messages on _handler. From there the app either boots the map through
 * StartApp and Papago_init, or leads the user through the first map download, pending retries and
 * update prompts, all built by onCreateDialog. PapagoStatus is a shared Observable state machine
 * that holds the update state and progress for observers. Once PapagoJNI.init is true, touches,
 * keys, sensor readings, NMEA lines and launch intents are passed on to PapagoJNI, and many static
 * fields carry state between this class and the others.
 */
package com.ixretix.S1;
import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import com.getkeepsafe.relinker.ReLinker;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.ixretix.S1.common.ReplaceR;
import com.ixretix.s1OBU.R;
import com.pelnevan.FileIOLib.FileUtility;
import com.pelnevan.HUD.HUDData;
import com.pelnevan.HUD.HUDService;
import com.pelnevan.HUD.HUDViewManager;
import com.pelnevan.M7.BitmapView;
import com.pelnevan.M7.DVR;
import com.pelnevan.M7.DVRToNaviBtnHandler;
import com.pelnevan.M7.DVRToPreviewBtnHandler;
import com.pelnevan.M7.MyAbsoluteLayout;
import com.pelnevan.M7.OnLineRegHandler;
import com.pelnevan.M7.PapagoJNI;
import com.pelnevan.M7.S1Def;
import com.pelnevan.M7.SignHandler;
import com.pelnevan.M7.TXZReceiver;
import com.pelnevan.M7.VideoPlayer;
import com.pelnevan.M7.ViewManager;
import com.pelnevan.cvr.VSRProSDKSample;
import com.pelnevan.gswebsite.CGIRequestService;
import com.pelnevan.objs.VersionData;
import com.pelnevan.util.FileDownloader;
import com.pelnevan.util.FileUtils;
import com.pelnevan.util.ImageViewPopUpHelper;
import com.pelnevan.util.QRCodeUtil;
import com.prilaren.debug.Debug;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;
import org.yaml.snakeyaml.Yaml;
import tw.com.quaravel.provider.IAccountContract;
import tw.com.velrenia.data.PpgmAccountInfoData;
import tw.com.velrenia.data.ProfileSummaryData;
import tw.com.velrenia.geo.ProfilePoiGpsDataData;
import tw.com.velrenia.io.AnyFileUtils;
import tw.com.velrenia.io.FileIO_Common_Variable;
import tw.com.velrenia.io.GetFolder;
import tw.com.velrenia.io.GetFreeSpace;
import tw.com.velrenia.nativeui.HomeKeyWatch;
import tw.com.velrenia.nativeui.MapSurfaceView;
import tw.com.velrenia.net.ApkDownloader;
import tw.com.velrenia.net.NmeaPlayer;
import tw.com.velrenia.papago.EngineeringModeFunctions;
import tw.com.velrenia.papago.IMap;
import tw.com.velrenia.papago.IMapDbOpenHelper;
import tw.com.velrenia.papago.IMapVersionedDirReaderFile;
import tw.com.velrenia.papago.InsufficientStorageSpaceException;
import tw.com.velrenia.papago.MSG;
import tw.com.velrenia.util.HelperUtil;
import tw.com.velrenia.util.Unzipper;

/**
 * This is the main activity. It also receives sensor, APK download and NMEA playback callbacks.
 *
 * Main navigation activity. It receives iMap messages on _handler, forwards touches to PapagoJNI,
 * and runs the GoLife account login and the map download flow.
 *
 * Activity that also takes sensor, APK download and NMEA player callbacks. onCreateDialog below
 * builds every dialog it shows, keyed by numeric id. The Activity caches each dialog by id after
 * its first creation, so a case runs again only if that dialog is removed.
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
	 *
	 * onResume brings the first entry to the front, and onDestroy finishes them all.
	 */
	public static List<Activity> gAllActivity = new LinkedList<>();
	private static final String _APP_NAME = "PAPAGO_WayGO260_S1_TW";
	private static final String _APP_CRED = "YOUR_APP_CRED";
	/**
	 * Set from the package's versionCode in iMapDownloadPerSetting and iMapRetry, just before each
	 * new IMap is built, and passed to it. If the package lookup throws NameNotFoundException, the
	 * catch is empty and the previous value stays, which is 0 on the first run.
	 */
	private static int _APP_VER_CODE;
	/**
	 * Preference file that records an interrupted map zip. mapUpdate stores the zip's file name
	 * under string_data and its expected byte length under SIZE. checkMapzipIsAlive reads both at
	 * start-up to decide whether to resume. A finished unzip clears the whole file. Most code
	 * spells the file and key names as literals, so renaming one of these constants alone would
	 * leave writers and readers on different keys.
	 */
	private static final String SHARED_PREFERENCES_NAME = "zip_name_preferences";
	private static final String ZIP_NAME = "string_data";
	private static final String ZIP_SIZE = "SIZE";
	private static final String _LOG_TAG = "PAPAGO!Life";
	private static final String SERVICE_PACKAGE = "com.quaravel.services";
	private static final String ACTION_FROM_NOTIFICATION = "tw.com.velrenia.papago.action.FROM_NOTIFICATION";

	/**
	 * Built once in papagoInit and reused for every request to CGIRequestService.
	 * GetServerSystemTime and SendServiceCommand put their extras onto this same Intent object, so
	 * an extra set by an earlier command stays on it until a later command overwrites that key.
	 */
	private static Intent mRequestService;

	private static final int INITIAL_REQUEST = 1337;
	private static final int CAMERA_REQUEST = INITIAL_REQUEST + 1;
	private static final int CONTACTS_REQUEST = INITIAL_REQUEST + 2;
	private static final int LOCATION_REQUEST = INITIAL_REQUEST + 3;
	/**
	 * Same value as the literal 99 that checkLocationPermission passes to requestPermissions and
	 * that onRequestPermissionsResult handles by starting GPS and network location updates.
	 */
	public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
	public static final int REQUEST_CODE_INVALID = -1;
	/**
	 * handleUpgradeRsp calls finishActivity with the literal 1, so any activity started for a
	 * result with this code is closed when an upgrade finishes.
	 */
	public static final int REQUEST_CODE_START_IMAP_PREFERENCE_ACTIVITY_FOR_UPGRADE = 1;
	public static final int REQUEST_CODE_ULTIMA_SERVICE_DISC = 7790;
	public static final int REQUEST_CODE_ULTIMA_FLIP = 7791;
	/**
	 * Same value as the literal 7789 that mADD_ACCOUNT passes to startActivityForResult and that
	 * onActivityResult matches to finish the account setup.
	 */
	public static final int REQUEST_CODE_GOLIFE_ADD_ACCOUNT = 7789;
	/**
	 * onActivityResult writes false under this key, spelled as a literal, once an account has been
	 * added, so the introduction flag is cleared after the first successful setup.
	 */
	public static final String _KEY_SHOW_ULTIMA_INTRODUCTION_ = "bIsShowUltimaDialog_s1dot001dot009";
	public static final String _KEY_ULTIMA_SHARE_DEST_ = "bShareDest";

	public static final String PAPAGO_LIB = "libpapago.so";
	public static final String RemoteCtrlKeyFile = "CustomKey.xml";
	public static final boolean _CheckRemoteCtrlFile = true;

	private TextView camera, contacts, location, storage, internet;

	/**
	 * Built once by getSAXParser and then shared by every caller, including CheckNewVersion_New
	 * and the registration thread in SendAuthorizationCodeToReg_New. A SAXParser instance may run
	 * only one parse at a time.
	 */
	public static SAXParser saxParser;
	public static ArrayList<ProfilePoiGpsDataData> destList;
	static final String TAG = "Papago";

	/**
	 * context is the application context, set in papagoInit. Static helpers such as
	 * IsNetWorkConnected, updateHUD and CheckVersionRunnable use it, so none of them may run
	 * before papagoInit. cnx and mPapagoActivity hold this activity itself.
	 */
	public static Context cnx;
	public static EngineeringModeFunctions engineeringModeFunctions;
	public static Papago mPapagoActivity;
	private MapSurfaceView mapSurfaceView;
	/**
	 * Created by mylayout only when gb_systemRun is true, so it stays null when the map data was
	 * missing when the layout was built. Every bitmap-path method reaches the map through it while
	 * m_bUseSurfaceView is false.
	 */
	public BitmapView bmp;

	private SensorManager mSensorManager;

	static Context context;

	/**
	 * The ActivityHandler ignores every message. It exists only as a Handler on the UI looper, on
	 * which BGUpdateMapThread reposts itself and from which STOPBACKGROUNDTHREAD removes it. It is
	 * created in papagoInit.
	 */
	private ActivityHandler mHandler; // main UI hander

	public static final boolean DEBUG_MODE = false;

	private static final int PAPAGO_NOTIFICATION = 54;

	public static final int NOTIFICATION_ID = 7788;

	/**
	 * Lets onResume skip the volume sync on its first full pass. On every later full pass it reads
	 * the voice stream's volume and pushes it to PapagoJNI.
	 */
	private static boolean g_isFirstTimeRunPapago = true;

	/**
	 * When g_nHandKB is 1, a touch whose scaled point falls inside g_rtHandKB is sent as a single
	 * mouse event, even before the map is complete. Its moves wrap around the engine's width and
	 * height. s_LastHandPoint is not written in this class.
	 */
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
	 *
	 * Static, so every instance of this activity shares one map handle and one status. The 14807
	 * retry path sends requests through both.
	 */
	private static IMap _iMap = null;
	private static SQLiteDatabase _iMapDb = null;
	public static String _iMapCurrVersion = null;
	private static boolean _isIMapInited = false;

	/**
	 * Refresh loop that keeps the map drawn while the activity is not in front. Although it
	 * extends Thread, run makes only one pass and then reposts itself on mHandler, so every later
	 * pass runs on the UI looper; start() only makes the first pass on a new thread. bRunning
	 * gates the refresh, and STOPBACKGROUNDTHREAD or the STOP_BACKGROUND_THREAD message end the
	 * loop by removing it from mHandler and dropping the reference.
	 */
	public class BGUpdateMapThread extends Thread {
		boolean bRunning = false;
		private Context mContext;
		private int m_nWidth = 0;
		private int m_nHeight = 0;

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

		public void run() {
			// The delay before the next pass is nowFps times delayLevel milliseconds, both read
			// from PapagoJNI on each pass. For example, 50 and 2 give a repost after 100 ms.
			long time = PapagoJNI.nowFps * PapagoJNI.delayLevel;
			// A pass refreshes the map when the HUD view is not in the foreground or the loop is
			// marked running, and only once PapagoJNI reports init. The repost below happens
			// either way, so a paused loop keeps ticking until it is removed from mHandler.
			if (!HUDViewManager.isForeground || bRunning) {
				if (PapagoJNI.init) {
					PapagoJNI.LockUpdateMap();
				}
			}
			// reschedules itself on the UI handler
			mHandler.postDelayed(this, time);
		}

	}

	/**
	 * Handles no messages. It only gives BGUpdateMapThread a Handler bound to the UI looper, since
	 * it is created on the main thread in papagoInit.
	 */
	private final class ActivityHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

		}
	};

	// DeclareBroadcast
	IntentFilter cgiIntentFilter;
	private CGIMessageReceiver mReceiverCGI;
	public static String APKVersionString = "M8-General 3.0 (720P) built:110823 10:13";
	public static String PRODUCT_TAG = "(null)";
	public static final String fileSeparator = System
			.getProperty("file.separator");
	public static final String lineSeparator = System
			.getProperty("line.separator");

	// SD card
	public static String external_storage = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Both are set by hasSDCard. NAVI_FOLDER is the data folder with a trailing separator, and
	 * NaviFolderName is the same path without it. Most file paths in this class are built by
	 * appending straight onto NAVI_FOLDER, so hasSDCard must run before any of them.
	 */
	public static String NaviFolderName = "";
	public static String NAVI_FOLDER = "";
	/**
	 * App-private files folder, set in Papago_init from the parent of getFileStreamPath.
	 * startTServer copies its helper there and runs it there, so it must come after Papago_init.
	 */
	static File parent_file = null;
	/**
	 * Display metrics shared with PapagoJNI. ReloadLayout compares them before and after
	 * PapagoJNI.GetDisplayPixels to see whether the layout has changed, and
	 * getAcceptableResolution reads them to cap the size.
	 */
	public static DisplayMetrics dsporg = new DisplayMetrics();
	/**
	 * Written by getAcceptableResolution with the display size after its longer side is capped at
	 * 1280.
	 */
	public static int m_ResizeScreenHeight = 0;
	public static int m_ResizeScreenWitdh = 0;
	/**
	 * Written by onConfigurationChanged from the new configuration's screen size in dp, not
	 * pixels.
	 */
	public static int m_ConfigChangedHeight = 0;
	public static int m_ConfigChangedWitdh = 0;
	/**
	 * Voice prompts play on the notification stream and hotkey sounds on the music stream, so each
	 * follows its own volume setting.
	 *
	 * The voice stream is read for volume sync, and the hotkey stream is changed by the volume
	 * keys.
	 */
	public static int m_Voice_STREAM_TYPE = AudioManager.STREAM_NOTIFICATION;
	public static int m_Voice_HOTKET_STREAM_TYPE = AudioManager.STREAM_MUSIC;
	public static boolean b_EnableAudioFocus = false;
	/**
	 * SetVolume stores the requested level here scaled to 0..1, for example level 7 becomes 0.7,
	 * then calls mCVR.ResetVolume.
	 */
	public static float m_NowVolume = 0;

	/**
	 * QR code position. DisplayPPGWebQRCode replaces it on each call and may scale it for wide
	 * screens.
	 */
	public static int nQRCode_posX = 100;
	public static int nQRCode_posY = 50;
	/**
	 * Pair the Play and stop broadcasts in SandBrodCastMessage. While the flag is set no second
	 * Play is sent, and only a stop for the same audio session id clears it.
	 */
	public static boolean bAlreadySandMessage = false;
	public static int iLastAudioSessionId = 0;
	/**
	 * When true, onPause and onConfigurationChanged leave the float ball visible in the
	 * background.
	 */
	public static boolean m_bAllwayShowSpotter = true;
	/**
	 * The cast binds to currentTimeMillis before the remainder is taken, so the long is cut to an
	 * int first and the result can be negative, anywhere in -9999..9999.
	 */
	public static int m_nGPSRandomShift = (int) System.currentTimeMillis() % 10000;
	/**
	 * CorrectLon, CorrectLat, SetDemoMode, GetRandamShift and CloseDemoTimeOut return these values
	 * or compare against them.
	 */
	static int m_nLonReturnPW = 4047;
	static int m_nLatReturnPW = 12890000;
	public static int m_nDemoMode = 0;
	/**
	 * CheckValidDate acts only while this is 1 and sets it back to 0 after showing the overdue
	 * dialog, so that dialog appears once.
	 */
	static int m_nDemoTimeOUT = 0;
	/**
	 * Running counters that CorrectLon and CorrectLat lower by each argument. Only a result of
	 * exactly zero makes them return the matching value above.
	 */
	public static int m_nCorrectLon = 8751;
	public static int m_nCorrectLat = 10123;
	/**
	 * First UTC time that CheckValidDate sees. m_IsGetFirstUTCTime keeps the first value from
	 * being replaced by later calls.
	 */
	static long m_firstUtcTime = 0L;
	static boolean m_IsGetFirstUTCTime = false;

	/**
	 * Id of the web POI link. DisplayPPGWebQRCode sets it from GetWebUID, and CheckIntent sets it
	 * from a QR code bundle. GetWebPOI sends nothing while it is empty, and WebPOI_ClearPOIs needs
	 * it longer than 5 characters.
	 */
	static String m_WebID = "";
	static HUDViewManager hudViewManager;

	/**
	 * startHUDService creates this intent only when the field is null, so the isRestart extra
	 * chosen then stays on it until stopHUDService clears the field.
	 */
	Intent hudService;
	Intent notifyService;
	private Intent intent;

	static int px_format = 0;

	static float refresh_rate = 0;

	/**
	 * True while the map data folder is usable. papagoInit sets it from hasSDCard; the boot path
	 * clears it when Maps is missing, and unzipMaps clears it while unzipping; switchActivity sets
	 * it again from hasSDCard. IMap is started on NAVI_FOLDER when it is true and on
	 * NaviFolderName otherwise.
	 */
	static boolean gb_systemRun = false;

	// Dialog ids
	private static final int DIALOG_RESOLUTION_NOTSUPPORT = 14789;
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
	/**
	 * mUserDialogText is the field inside the IME dialogs, set when onCreateDialog inflates them.
	 * mUserText is the inline field from the main layout. Both are static so the static ShowDialog
	 * and ShowInput can reach them, and both need their view to exist first.
	 */
	private static EditText mUserDialogText;
	private static EditText mUserText;
	/**
	 * ShowDialog sets this to 1. checkJob and the dialog buttons set it back to 0, and checkJob
	 * opens anything only while it is 1.
	 */
	private static int mUShowEditDialog = 0;
	/**
	 * Which dialog or inline editor checkJob should open next: a dialog id, or EDIT_IME_TEXT or
	 * HIDE_IME.
	 */
	private static int mUEditStyle = 0;
	/**
	 * Maximum text length for the edit fields. onPrepareDialog turns 0 back into the default of
	 * 15.
	 */
	private static int mUStrLen = 15;
	/**
	 * Shared text slot. It holds the starting text of an edit field, the progress line of the
	 * download dialog, or the cause shown by the pending dialog, depending on which flow last
	 * wrote it.
	 */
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
	/**
	 * Paths of recorded clips, oldest first. getDVRVideoList adds at most 8 per call, and
	 * newVideoItemString deletes the oldest file once 8 are held.
	 */
	private static ArrayList<String> videoArrayList = new ArrayList<String>();
	public static DVR mDVR = null;
	public static int last_pluged = 0;

	// APK update
	public static String M_jstrAPKName = "";
	public static String M_jstrURL = "";
	public static String M_jstrPID = "";
	/**
	 * When this is 1, the map-complete and already-up-to-date paths open the APK download or its
	 * options instead of their usual dialog. checkVersion resets it to 0 at the start of each
	 * check.
	 */
	static int m_bIsAPKNeedUpdate = 0;
	/**
	 * Name of the APK being downloaded. onInstallApkClicked accepts it only if it is a bare file
	 * name.
	 */
	public String apkName;
	/**
	 * Latest version data from the map-update API, set by getMapUrlRunnable or checkVersion.
	 * mapUpdate reads its URLs and map version from it, so it must be filled before mapUpdate
	 * runs.
	 */
	public VersionData serverVersionData;
	private ImageView spalshView;

	/**
	 * QR code bitmap made by DisplayPPGWebQRCode and dropped by ClosePPGWebQRCode.
	 */
	public static Bitmap m_QRCodBmp = null;
	ImageViewPopUpHelper m_QRCodeDialog;

	/**
	 * Storage root handed to IMap. iMapDownloadPerSetting sets a fixed path; iMapRetry sets
	 * whatever GetFreeSpace.getPath_with_EnoughSpace returns for 1024*1024*1024 bytes. A null
	 * value, or one shorter than 3 characters, leads to DIALOG_SPACE_NOT_ENOUGH while the map is
	 * not running.
	 */
	public static String ExternalPath = "";
	public static boolean bsuspend = false;
	/**
	 * -1 means no download or a failed one, and downloadAPK sets 0 when it starts. doInBackground
	 * stores whatever status the downloader reports.
	 */
	public static int g_APKDownload_Status = -1;

	/**
	 * Last touch point, already scaled into engine coordinates by ChangeTouchEventPoint. The D-pad
	 * and Enter key handlers send it along with the key.
	 */
	private float initTouch_X;
	private float initTouch_Y;

	private Menu mMenu;
	private RelativeLayout mPapago_main;
	public FrameLayout mPapago_pane;

	private String mStoreFilePath_Folder;
	private String mStoreFilePath_Name;
	private SharedPreferences sharedPreferences;

	/**
	 * Registration code from the registration server. The initial value stays until a reply with
	 * ReturnCode 0 replaces it.
	 */
	public static String M_jstrRegCodeFromXml = "123456";
	/**
	 * Counts taps on Continue in the pending dialog. Starting from 1, taps raise it to 5, and the
	 * fifth tap restarts IMap and the first download and resets it to 0; after that reset a
	 * restart needs six taps.
	 */
	public static int retryFlag = 1;
	/** Menu item */
	private static final int Option_NaviFromClipBoard = 101;
	private static final int Option_shareUsing = 102;
	private static final int Option_shareUsingSMS = 103;
	private static final int Option_Quit = 104;
	public static boolean Dialogflag = true;

	public static boolean bStampInstroduce = false;

	/**
	 * Counts calls to CheckValidDate and DemoDate. The demo timeout is checked only after more
	 * than 10 calls.
	 */
	static int checktime = 0;

	/**
	 * Delays for the first TRIGGER_IMAP_UPDATE_IND. The boot path uses the 20000 ms value; the 500
	 * ms value matches the literal used by the preference listener.
	 */
	private static final int _DIALOG_IMAP_UPDATE_BEGIN_OPTIONS = 14820;
	private static final int _SEND_TRIGGER_IMAP_UPDATE_IND_MILLIS_AFTER_START_UP = 20000;
	private static final int _SEND_TRIGGER_IMAP_UPDATE_IND_MILLIS_AFTER_START_UP_DEV_MODE = 10000;
	private static final int _SEND_TRIGGER_IMAP_UPDATE_IND_MILLIS_AFTER_MANUAL_CLICK_AUTO_UPDATE = 500;

	/**
	 * Where GPS input comes from. SetGPSMode maps 1 to NMEA strings and any other value to Android
	 * location objects; StratPlayNmea switches to playing back an NMEA file.
	 */
	public static GPSReceiverType g_ReceiverType = GPSReceiverType.RECEIVE_ANDROIDSTRUCT;

	/**
	 * Kept in a static field because SharedPreferences holds its listeners only weakly, and a
	 * listener with no other reference could be collected and stop firing.
	 */
	private static SharedPreferences.OnSharedPreferenceChangeListener _iMapSharedPreferenceChangeListener = null;

	/**
	 * Set in papagoInit. intIsAuthTokenValid uses it to look for accounts of the service type.
	 */
	private static AccountManager _accountManager;

	private static SQLiteDatabase _db;

	public static int gpsIndex = 0;

	public static Handler mStaticHandler = null;

	/**
	 * Set when onCreateDialog builds the version-check and upgrade wait dialogs. Later dialogs,
	 * handleCheckUpdateCnf and handleUpgradeRsp dismiss them through these fields.
	 */
	static ProgressDialog Watting_Checkversion_Dlg = null;
	static ProgressDialog Watting_Upgrade_Dlg = null;

	/**
	 * g_isUnregister is true while the wifi and mobile receivers are registered, so Papago_init
	 * unregisters them only once. g_isRegisterBroadcast is true once mBroadcastReceiver is
	 * registered; onResume registers it only while false and onDestroy unregisters it only while
	 * true.
	 */
	static boolean g_isUnregister = false;
	static boolean g_isRegisterBroadcast = false;

	/**
	 * handleCheckUpdateCnf sets this from whether the server offered a map update.
	 */
	public static boolean bIMAPUpdate = false;

	/**
	 * When set, Papago_init sends NaviTo_name and its coordinates to the engine as command 202
	 * once, then clears it.
	 */
	public static boolean bTXZdatain = false;

	public static String NaviTo_name = null;
	public static long NaviTo_lat = 0;
	public static long NaviTo_lon = 0;

	/**
	 * Result of CheckNewVersion_New: 1 means a newer APK, 0 means none and -1 means the request
	 * failed. bRegSet marks that a result has been stored.
	 */
	private static int RegErrorCode = 0;
	private static boolean bRegSet = false;
	public static int nDueDate_Year = 2011;
	public static int nDueDate_Month = 1;
	public static int nDueDate_Day = 31;

	/**
	 * The one status object, made in papagoInit. It is static so the PapagoStatus.STATE handlers
	 * and the static helpers can reach it.
	 */
	private static PapagoStatus _papagoStatus = null;

	/**
	 * Thread whose looper runs IMap's messages. iMapDownloadPerSetting and iMapRetry each start a
	 * new one.
	 */
	private HandlerThread _iMapHanlderThread;

	/**
	 * oldAngle is set from getAngle when a second finger goes down.
	 */
	private float lastAngle;
	private float oldAngle;

	public static final int GPS_PLAYBACK_TIMER = 9999;


    ////////////////////////////////////////////////////////////////////////////////////////////////


    private final int ResizeMaxLength = 1280;
    /**
     * -10 means nothing has been downloaded; DownloadFiles2 sets it to 0 once a chunk has been
     * written. The TMC result dialog passes it back to the engine.
     */
    private int nRetCode = -10;

    public VideoPlayer myPlayer = null;
    /**
     * Recording view state: 0 means not recording, 1 recording with the map in front, and 2 the
     * camera preview in front. changeBtnVisibilityInNavi chooses the buttons from it.
     */
    private int mTypeREC = 0;

    // Camera view on the Activity
    private SurfaceView mPreviewSurface = null;

    /**
     * Orientation last asked for through SetScreenOrientation. StopRecordVideo restores it after
     * recording forced landscape.
     */
    public int nScreenOrientationType = 0;
    /**
     * Aspect ratio of the preview surface. StartRecordVideo makes its width the pane height times
     * 1280/720, so a pane 600 px high gives a preview 1066 px wide, centred.
     */
    public int nVideoResolutionWidth = 1280;
    public int nVideoResolutionHeight = 720;
    public boolean bBringBackRecording = false;

    /**
     * CVR控制介面
     */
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

    /**
     * false means the map draws into bmp from the main layout; true selects the MapSurfaceView
     * layout. Many methods below branch on it.
     */
    private boolean m_bUseSurfaceView = false;

    /**
     * Registered for PAPAGO_BROADCAST_RECV in papagoInit and unregistered in onDestroy.
     */
    BroadcastReceiver mBroadcastReceiverTXZ = new TXZReceiver();

    /**
     * Kind of the last IMap message handled. onResume shows the map download dialog again only
     * when the last one was a progress indication, and dismisses it otherwise.
     */
    IMapMessageReceptionStatus g_MapDownload_Status = IMapMessageReceptionStatus.INVALID;

    /**
     * User settings saved to Save/userinfo.json by writeUserInfo. This class reads and writes only
     * the gpsmode key.
     */
    private JSONObject m_jsonUserInfo = null;

    /**
     * g_isScreenResize is true while onResume is being called for a resize, which makes onResume
     * skip its start-up broadcast and float-ball step.
     */
    public boolean g_isInMultiWindowMode = false;
    public boolean g_isScreenResize = false;

    /**
     * Set in Papago_init. Single-finger touches reach the engine only once it is true.
     */
    boolean g_isIMAPComplete = false;

    long IMapTotalSizeRequired = 0;

    /**
     * Kept in fields so IMap and download callbacks can update or dismiss them. Each one is
     * created by its case in onCreateDialog.
     */
    ProgressDialog progressDialog_Downloadmap = null;
    ProgressDialog progressDialog_WaitingConnection = null;
    ProgressDialog progressDialog_DownloadAPK = null;
    ProgressDialog progressDialog_DownloadOrganicS2Folder = null;
    ProgressDialog progressDialog_WaitingGetimei = null;
    /**
     * The pending dialog. A progress indication dismisses it, because the download is moving
     * again.
     */
    AlertDialog pending_msg = null;
    boolean g_isReDownloadMap = false;

    /**
     * installApk opens the installer only when the flag matching the package type is true.
     * isServicePackNeedUpdate resets this flag before it checks.
     */
    private boolean isNeedInstallGoLifeService = false;
    private boolean isNeedInstallSTT2Navi = false;
    private boolean beWantToShowSTT2NaviBall = true;

    // TXZ Apk Update Mechanism
    private String m_filePath = null; // APK download path

    /**
     * installServicePack passes the literals 5 and 4; onActivityResult treats any such result as a
     * signal to boot the app.
     */
    private final int _SERVICE_PACK_UPDATE_REQUESTCODE = 5;
    private final int _SERVICE_PACK_REQUESTCODE = 4;
    private final int _STT2Navi_UPDATE_REQUESTCODE = 7;
    private final int _STT2Navi_REQUESTCODE = 6;

    /**
     * Same values as the literals given to mapUpdate: 1 for a full download into the external
     * files parent, 2 for an update into NaviFolderName.
     */
    private final int MAP_DOWNLOAD = 1;
    private final int MAP_UPDATE = 2;

    private Intent serviceFloatingBtn = null;
    /**
     * When true, onResume stops the background refresh thread instead of rebuilding the surface
     * layout.
     */
    private boolean m_bIsUseBGThread = true;

    //Background Map download & unzip
    private BGUpdateMapThread bgthread = null;
    public boolean m_bPlaying = false;

    public boolean IsPermissionOK = false;
    public boolean papagoInit = false;

    /**
     * apiPassed turns false when the map URL fetch throws, after which the download choice shows
     * the no-connection dialog. isZipFull false means a recorded zip is shorter than its recorded
     * size. isUnzip is true while a stored zip is being unzipped.
     */
    private boolean isUserClickedApk=true;
    private boolean apiPassed=true;
    private boolean isZipFull=true;
    private boolean isUnzip=false;

    /**
     * Delay before the first software HUD check, in milliseconds. papagoInit raises it for two
     * product and device pairs.
     */
    private int ShowSoftwareHUDTime = 5000;


    //BackGround 初始化圖台/////////////////////////////////
    public Handler UpdateMap_Handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case STOP_BACKGROUND_THREAD: {
                    if (bgthread != null) {
                        bgthread.pause();
                        mHandler.removeCallbacks(bgthread);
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

    /**
     * DoNothing by default, so LogError only writes its info line to logcat.
     */
    DebugType iDebugType = DebugType.DoNothing;

    /////////////////////////////////////////////////////////////////////////////////////////////////
    private final int PERMISSION_REQUEST = 100;
    private final int LOCATION_PERMISSION_REQUEST = 102;
    /**
     * Requested all at once on Android versions below 10.
     */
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

    /**
     * Requested on Android 10 and later, while location permissions are asked for separately
     * through LOCATION_PERMISSION.
     */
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
     * Runs on a worker thread. It goes on only if the subscription flag is set and an account
     * exists, and only if either the token or the gid is empty; then, if the network is up, it
     * shows the spinner on the UI thread and asks the AccountManager for a fresh token.
     * GetCookieCallBack stores the result.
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

                        runOnUiThread(() -> { // a dialog needs the UI thread's looper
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
                        mHandlerStopDialog.postDelayed(rStopDialog, 15000);
                        });


                        // Invalidating the cached token first makes getAuthToken fetch a new one
                        // from the authenticator instead of returning the cached value.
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

    /**
     * Timeout for the login spinner: rStopDialog closes it 15 s after it appears if the callback
     * has not done so already.
     */
    private Handler mHandlerStopDialog = new Handler();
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
     * Clears both values first, so a failed call leaves them empty and m_LoginUltima will try
     * again. The gid comes from the account's general properties. The token is the text after the
     * first '=' up to the next ';' or '=', so "sid=abc123; path=/" gives "abc123".
     */
    AccountManagerCallback<Bundle> GetCookieCallBack = new AccountManagerCallback<Bundle>() {
        @Override
        public void run(AccountManagerFuture<Bundle> bundleAccountManagerFuture) {
            try {
                PapagoJNI.Ultima_gid = "";
                PapagoJNI.Ultima_token = "";

                ProfileSummaryData generalProperties = GetGeneralProperties();
                if (generalProperties != null && generalProperties.gid != null) {
                    PapagoJNI.Ultima_gid = generalProperties.gid;
                }

                // The future is complete by the time this callback runs, so getResult returns at
                // once; an error is thrown from here as one of the exceptions caught below.
                Bundle result = bundleAccountManagerFuture.getResult();
                String token = result.getString("authtoken");
                if (token != null) {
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
            if (pdLogin != null) {
                try {
                    pdLogin.dismiss();
                } catch (Exception e) {
                }
                pdLogin = null;
            }
        }
    };

    /**
     * Options for addAccount. LoginService fills them just before starting mADD_ACCOUNT.
     */
    Bundle accountOptions = null;
    /**
     * Runs on its own thread. On success it starts the intent that the account manager returns,
     * with request code 7789, and onActivityResult turns that result into saved preferences and a
     * login. If no bundle comes back within 10 s, or the call fails, DIALOG_UPDATE_ERROR is shown
     * instead.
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
                                    _papagoStatus._papagoLifeActivity.showDialog(DIALOG_UPDATE_ERROR);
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
                                    _papagoStatus._papagoLifeActivity.showDialog(DIALOG_UPDATE_ERROR);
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
     * Turns touches into engine calls. For setMouseMessage and Jni_process_touch, action 0 means
     * down, 1 means up and 2 means move. A returned true consumes the event.
     */
    private final View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int nCount = event.getPointerCount();

            // Must run first, because every branch below reads the scaled initTouch_X and
            // initTouch_Y that it sets.
            ChangeTouchEventPoint(event);

            // Hand-keyboard path: it works whenever the rectangle is active, without waiting for
            // the map to be complete.
            if (g_nHandKB == 1 && initTouch_X >= g_rtHandKB.left && initTouch_X <= g_rtHandKB.right
                    && initTouch_Y >= g_rtHandKB.top && initTouch_Y <= g_rtHandKB.bottom) {
                int nAction = event.getAction();
                if (nAction == MotionEvent.ACTION_DOWN) {
                    PapagoJNI.setMouseMessage(0, (int) initTouch_X, (int) initTouch_Y);
                    return true;
                } else if (nAction == MotionEvent.ACTION_UP) {
                    PapagoJNI.setMouseMessage(1, (int) initTouch_X, (int) initTouch_Y);
                    return true;
                } else if (nAction == MotionEvent.ACTION_MOVE) {
                    // A move outside the surface wraps by one width or height. With a width of
                    // 800, x 830 becomes 30 and x -20 becomes 780.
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
                // A single pointer is consumed even before the map and engine are ready; its
                // events are simply not sent then.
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
                    // Two pointers at the same x are consumed without being passed to the engine.
                    if (event.getX(0) == event.getX(1)) {
                        return true;
                    }
                    // Masking off the pointer index bits lets second-finger down and up events
                    // match ACTION_POINTER_DOWN and ACTION_POINTER_UP.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            break;

                        case MotionEvent.ACTION_POINTER_DOWN:
                            // oldAngle comes from the first pointer's position around the centre
                            // of the map view, through getAngle.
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

            // Reached for unhandled actions and for three or more pointers; false lets the pane
            // handle the event.
            return false;
        }
    };
    private boolean m_bIsMultiTouchMove = false;
    private boolean m_bIsMultiTouchUp = false;

    /**
     * Registered for battery, screen-off and power connect and disconnect, but it acts only on
     * power disconnect, where it ends the app through SystemExit.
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
     * Blocking HTTP call, so its callers run it on a worker thread and wait for it with join. A
     * 200 reply replaces serverVersionData with the parsed body. A thrown exception sets apiPassed
     * false and leaves serverVersionData as it was. Any other status changes neither field.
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
     * Created on the main thread, so every IMap reply is handled on the UI thread. Each message's
     * what is an MSG.IMAP ordinal and obj carries its typed payload. Any code not listed below
     * counts as an error and shows DIALOG_iMap_Error.
     */
    final Handler _handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                HelperUtil.LogD("PAPAGO!Life", "         - obj = " + msg.obj);
            }
            // INIT_CNF decides the start-up path. Failure exits. Version "0" starts the first
            // download. A pending upgrade is resumed. Otherwise the map boots if its Maps folder
            // exists.
            if (msg.what == MSG.IMAP.INIT_CNF.ordinal()) {
                HelperUtil.LogD("PAPAGO!Life", "iMap initialized");
                IMap.InitCnf initCnf = (IMap.InitCnf) msg.obj;
                if (initCnf.isSuccess) {
                    _isIMapInited = true;
                    _iMapCurrVersion = initCnf.currVersion;
                    // Version "0" takes the first-download path: fetch the map URL, then show
                    // dialog 14805 unless isUnzip is set. The fetch runs on a worker thread, and the
                    // dialog is posted to the UI thread.
                    if (initCnf.currVersion.compareTo("0") == 0) {
                        // Read now: a finished unzip clears isUnzip while the fetch runs.
                        final boolean unzipping = isUnzip;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                getMapUrlRunnable.run();
                                Log.i("Papago", "DIALOG_MSG_DOWNLOADMAP: ");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!unzipping) showDialog(DIALOG_MSG_DOWNLOADMAP);
                                    }
                                });
                            }
                        }).start();
                    } else {
                        HelperUtil.LogD("PAPAGO!Life", "Ok, init.");
                        // An interrupted upgrade is resumed before anything else. Its UPGRADE_CNF
                        // later calls CheckServicePackageandInitPapago from handleUpgradeRsp.
                        if (initCnf.pendingProc == IMap.PendingProc.UPDATE_UPGRADE) {
                            HelperUtil.LogD("PAPAGO!Life", "Resume upgrade.");
                            _iMap.sendMessage(MSG.IMAP.UPGRADE_REQ.ordinal());
                            showDialog(DIALOG_WAITING_UPGRADE);
                            _papagoStatus.state(PapagoStatus.STATE.IMAP_UPDATE_UPGRADING_THEN_BOOTUP);
                            _papagoStatus.notifyEvent(PapagoStatus.NotifyEvent.ENTER_IMAP_UPDATE_UPGRADING);
                        } else {
                            HelperUtil.LogD("PAPAGO!Life", "Boot up.");

                            if (Features.IS_ENABLE_IMAP_VERSIONED_DIR_READER) {
                                IMapVersionedDirReaderFile.constuctIMapVersionedNaviDirReader(NAVI_FOLDER);
                            }
                            // 檢查是否有圖台
                            String mapPath = NAVI_FOLDER + "Maps" + fileSeparator;
                            // With the versioned reader, existence is checked through the
                            // versioned file lookup instead of the plain Maps folder.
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

                            // Boot path. The first update check is sent 20 s later, and only when
                            // auto-check is on and an account of the service type exists.
                            if (gb_systemRun) {
                                StartApp();
                                _papagoStatus._iMapPendingProc = initCnf.pendingProc;
                                _papagoStatus.state(PapagoStatus.STATE.RUNNING);
                                if (_papagoStatus.state().intIsAuthTokenValid(Papago.this))
                                    sendEmptyMessageDelayed(MSG.IMAP.TRIGGER_IMAP_UPDATE_IND.ordinal(), _SEND_TRIGGER_IMAP_UPDATE_IND_MILLIS_AFTER_START_UP);
                            } else {
                                HelperUtil.LogE("PAPAGO!Life", "Suicide cuz NAVIFOLDER Not Found");
                                // No map data. Without the data folder, the map URL is fetched
                                // here and the UI thread waits on join until it ends, then the
                                // download choice opens. With the folder but without OrganicS2,
                                // the only dialog offered ends the app.
                                if (!isNaviOBU_Exist()) {
                                    Thread getMapUrlThread = new Thread(getMapUrlRunnable);
                                    getMapUrlThread.start();
                                    try {
                                        getMapUrlThread.join();
                                    } catch (InterruptedException e) {
                                        Log.e("Papago", "getMapUrlThread: " + e);
                                    }
                                    showDialog(DIALOG_MSG_DOWNLOADMAP);
                                    Dialogflag = false;
                                } else {
                                    if (!isOrganicS2Exist()) {
                                        showDialog(DIALOG_MSG_ORGANICS2_NOT_EXISTS);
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
                // Abort: the download dialog closes and the error dialog, whose buttons end the
                // app, takes its place.
                HelperUtil.LogW("PAPAGO!Life", "iMap aborted");
                g_MapDownload_Status = IMapMessageReceptionStatus.ABORT_CNF_RECEIVED;
                if (progressDialog_Downloadmap != null) {
                    progressDialog_Downloadmap.dismiss();
                }
                showDialog(DIALOG_iMap_Error);
            } else if (msg.what == MSG.IMAP.PROCEEDING_IND.ordinal()) {
                // During the first download this fills the progress dialog's text and maximum.
                // During a background update it records the operation type, mapped to the update
                // variants, and informs observers.
                Resources res = getResources();
                g_MapDownload_Status = IMapMessageReceptionStatus.PROCEEDING_IND_RECEIVED;

                IMap.ProceedingInd procInd = (IMap.ProceedingInd) msg.obj;
                IMapTotalSizeRequired = procInd.totalSizeBytesRequired;
                if (_papagoStatus.state() == PapagoStatus.STATE.IMAP_INITIALDOWNLOADING) {
                    showDialog(DIALOG_VIEW_DOWNLOADMAP);
                    mUStrResult = "";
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

                    // progressDialog_Downloadmap is the dialog that showDialog has just built or
                    // reused for DIALOG_VIEW_DOWNLOADMAP. Its maximum is the total byte count cast
                    // to int.
                    progressDialog_Downloadmap.setMessage(sResult);
                    progressDialog_Downloadmap.setMax((int) procInd.totalSizeBytes);

                } else if (_papagoStatus.state() == PapagoStatus.STATE.RUNNING_IMAP_UPDATE_DOWNLOADEXTRACTING) {
                    if (procInd.opType == IMap.ProceedingInd.OpType.INITIALDOWNLOAD_DOWNLOADING) {
                        _papagoStatus.proceedingIndOpType(IMap.ProceedingInd.OpType.UPDATE_DOWNLOADING);
                    } else if (procInd.opType == IMap.ProceedingInd.OpType.INITIALDOWNLOAD_EXTRACTING) {
                        _papagoStatus.proceedingIndOpType(IMap.ProceedingInd.OpType.UPDATE_EXTRACTING);
                    }
                    _papagoStatus.percentageMax((int) procInd.totalSizeBytes);
                    _papagoStatus.notifyEvent(PapagoStatus.NotifyEvent.ENTER_RUNNING_IMAP_UPDATE_DOWNLOADEXTRACTING);
                }
            } else if (msg.what == MSG.IMAP.PENDING_IND.ordinal()) {
                // The download has stalled. The cause text goes into mUStrResult for the pending
                // dialog during the first download, or to observers during a background update.
                g_MapDownload_Status = IMapMessageReceptionStatus.PENDING_IND_RECEIVED;
                // obj = (PendingInd)

                IMap.PendingInd pendInd = (IMap.PendingInd) msg.obj;
                String cause = translatePendingCause(pendInd);
                if (_papagoStatus.state() == PapagoStatus.STATE.IMAP_INITIALDOWNLOADING) {
                    mUStrResult = cause;
                    showDialog(DIALOG_IMAP_PENDING);
                } else if (_papagoStatus.state() == PapagoStatus.STATE.RUNNING_IMAP_UPDATE_DOWNLOADEXTRACTING) {
                    _papagoStatus.pendingCauseMessage(cause);
                    _papagoStatus.notifyEvent(PapagoStatus.NotifyEvent.PEND_RUNNING_IMAP_UPDATE_DOWNLOADEXTRACTING);
                }
            } else if (msg.what == MSG.IMAP.COMPLETE_IND.ordinal()) {
                // Complete: both paths return to RUNNING and clear the operation type. Only a
                // successful first download goes on to a dialog.
                g_MapDownload_Status = IMapMessageReceptionStatus.COMPLETE_IND_RECEIVED;
                if (progressDialog_Downloadmap != null) {
                    progressDialog_Downloadmap.dismiss();
                }
                IMap.CompleteInd completeInd = (IMap.CompleteInd) msg.obj;

                if (_papagoStatus.state() == PapagoStatus.STATE.IMAP_INITIALDOWNLOADING) {
                    _papagoStatus.state(PapagoStatus.STATE.RUNNING);
                    _papagoStatus.proceedingIndOpType(IMap.ProceedingInd.OpType.INVALID);

                    if (completeInd.isSuccess) {
                        Toast t = Toast.makeText(getBaseContext(), R.string.toastIMapUpdateCompleteSuccess, Toast.LENGTH_LONG);
                        t.show();

                        // A waiting APK update goes first. Otherwise DIALOG_UPDATE_COMPLETE
                        // appears, and its OK ends the process so the app restarts on the new map.
                        if (m_bIsAPKNeedUpdate == 1) {
                            showDialog(DIALOG_VIEW_DOWNLOADAPK);
                            UpdateAPK();
                        } else {
                            showDialog(DIALOG_UPDATE_COMPLETE);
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
                // obj is the byte count so far as a Long. Progress means the connection is back,
                // so the pending and waiting dialogs are closed.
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
                // This message and the next three are handed to the current state's handler, which
                // logs any it does not expect in that state.
                _papagoStatus._state.handleTriggerIMapUpdateInd(Papago.this);
            } else if (msg.what == MSG.IMAP.IMAP_PREFERENCE_ACTIVITY_USER_RESUME_REQ.ordinal()) {
                _papagoStatus._state.handleIMapPreferenceActivityUserResumeReq(Papago.this);
            } else if (msg.what == MSG.IMAP.CHECK_UPDATE_CNF.ordinal()) {
                _papagoStatus._state.handleCheckUpdateCnf(Papago.this, (IMap.CheckUpdateCnf) msg.obj);
            } else if (msg.what == MSG.IMAP.UPGRADE_CNF.ordinal()) {
                // obj is the new map version string, stored before the state handler runs.
                _iMapCurrVersion = (String) msg.obj;
                _papagoStatus._state.handleUpgradeRsp(Papago.this);
            } else if (msg.what == MSG.IMAP.RE_EST_IMAP_VER_NUM_FROM_NAVI_DIR_CNF.ordinal()) {
                // Only updates the version string; nothing else reacts to this reply.
                _iMapCurrVersion = ((IMap.ReEstIMapVerNumFromNaviDirCnf) msg.obj).verNumFromNaviDir;
            } else {
                g_MapDownload_Status = IMapMessageReceptionStatus.INVALID;
                showDialog(DIALOG_iMap_Error);
            }
        }
    };

    /**
     * Forwards wifi connect and disconnect to IMap as indications. It is registered in
     * iMapDownloadPerSetting and in the download choice dialog, and removed in Papago_init.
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
     * The extras of a connectivity change describe the network that changed, which may be wifi;
     * IMap receives a mobile indication either way.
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
     * Restarts the HUD: stops its service, then starts it again 500 ms later. Because
     * stopHUDService clears hudService, startHUDService builds a new intent and its isRestart
     * extra is true this time.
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


    /**
     * Pauses the loop, waits up to 10 s for the thread object to end, removes any pending repost
     * from mHandler, and drops the reference so the next background start makes a new one. If the
     * wait is interrupted, bgthread stays set.
     */
    public void STOPBACKGROUNDTHREAD(){
        Log.i("Papago", "STOPBACKGROUNDTHREAD: ");
        if(bgthread!=null){
            try {
                LogError("bgthread != null bgthread.pause() ;");
                bgthread.pause();

                LogError("bgthread = null ;");
                bgthread.join(10 * 1000);
                mHandler.removeCallbacks(bgthread);

                bgthread = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * True only if a running process with exactly this name is in the foreground importance class;
     * a missing service or process list gives false. It needs PapagoJNI.mActivity to be set.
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
     * Plays the first queued MP3 when nothing is playing. It makes a new MediaPlayer on the voice
     * stream and prepares it asynchronously, and PapagoJNI's prepared and completion listeners
     * take over from there. This method neither removes the list entry nor clears m_bPlaying.
     */
    private void PlaySound_MP3() {
        if (PapagoJNI.SndMP3ListArray.size() > 0){
            if (m_bPlaying == false){
                String filePath = PapagoJNI.SndMP3ListArray.get(0);
                PapagoJNI.gSndFile = filePath;
                PapagoJNI.s_mp = new MediaPlayer();
                try {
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
    /**
     * Always writes an info line to logcat. Then, by iDebugType, it shows a toast, logs at debug
     * level, or appends the text with an androiderror: prefix and CRLF to NAVI_FOLDER/logError.txt
     * and sleeps 100 ms. File errors are ignored.
     */
    public void LogError(String strLogContent) {
        Log.i("Papago", "LogError: " + strLogContent);

        Boolean bTestLog = false;
        if (bTestLog){
            strLogContent += new SimpleDateFormat(" yyyy-MM-dd hh:mm:ss").format(new Date());
        }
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
                        FileWriter writer = new FileWriter(fLogFile, true); //append = true
                        strLogContent = "androiderror:"+ strLogContent;
                        writer.write(strLogContent + "\r\n");
                        writer.flush();
                        writer.close();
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
     * Returns the first 14 characters after "AutID:" on the last such line of AutID.txt in the
     * external NaviOBU folder, or an empty string. Before reading, it calls FileUtility.copy
     * between the Download folder and NAVI_FOLDER when exactly one of them has the file. A value
     * shorter than 14 characters makes substring throw.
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

            String filePath = Environment.getExternalStorageDirectory().getPath()+"/NaviOBU";
            if (new File(filePath).exists()) {
                ArrayList<String> stringArray = FileUtils.readFileAsStringArray(filePath, "AutID.txt");
                if (stringArray.size() > 0) {
                    for (int i = (stringArray.size() - 1); i >= 0; i--) {
                        String[] parts = stringArray.get(i).split(":");
                        if (parts[0].equals("AutID")) {
                            return parts[1].substring(0, 14);
                        }
                    }
                }
            }
        }
        return "";
    }
    /**
     * Appends PID and CID lines, ended with CRLF, to NAVI_FOLDER/AutID.txt. The file is opened in
     * append mode and never truncated, so readers search it from the end.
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
     * Appends a full record with PID, CID and AutID, plus System Time when it is given.
     * GetAutFileAutID later returns the AutID from the last such record.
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
     * Reads both streams in 1 KB blocks and compares each round's read count and the two whole
     * buffers. It returns false as soon as the counts or buffers differ, and true once both reads
     * return -1 in the same round.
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
     * Copies until read returns 0 or -1, then flushes; closing the output is left to the caller. A
     * null output closes the input and gives false, and an IO error is logged and gives false.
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
     * Keeps NAVI_FOLDER/CustomKey.xml equal to the asset copy. An equal file stays, a different
     * one is deleted and rewritten after a 1 s pause, and a missing one is written. isSame has
     * already read fromAssets, so reset() rewinds it before the copy. Any exception calls
     * onBackPressed.
     */
    public void CheckReplaceRemoteCtrlFile(){
        try{
            InputStream fromAssets = getAssets().open("CustomKey.xml");
            String strFileName;
            if(NAVI_FOLDER!=null){
                strFileName = NAVI_FOLDER + File.separator + "CustomKey.xml";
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
    /**
     * On Android 10 and later, missing location permissions go out as request 102 and the other
     * missing ones as request 100; once 102 is all granted, onRequestPermissionsResult calls this
     * again. Earlier versions ask for every missing permission as request 100.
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
     * On Android 10 and later it shows the explanation dialog whenever background location is not
     * granted or a rationale is due.
     */
    private void checkBackgroundLocation() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if ((ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION))
                    || getPackageManager().checkPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION, getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                showBackgroundPermission();
            }
        }
    }

    /**
     * Its request code 0 has no case in onRequestPermissionsResult, so the answer only changes the
     * permission itself.
     */
    private void showBackgroundPermission() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("背景位置權限");
        dialog.setMessage("為了實現更即時的導航功能，需要開啟背景位置權限，請將位置權限設定為 一律允許");
        dialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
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
     * True only on Android 6 and later with fine location already granted. Otherwise it requests
     * it with code 99, after a rationale dialog when one is due, and returns false. Below Android
     * 6 it also returns false.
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
     * 100: each granted item runs papagoInit if it has not run yet, and each denied item with a
     * rationale gets a toast. 99: starts GPS and network location updates. 102: if all location
     * permissions were granted, asks for the rest. An empty result, as after a cancelled request,
     * counts as all granted for 102.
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

                    if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        PapagoJNI.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, PapagoJNI.gpsListener);
                        PapagoJNI.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, PapagoJNI.gpsListener);
                    }
                }
                return;
            }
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
    /**
     * Asks for permissions and runs papagoInit at once, without waiting for the answers; a later
     * code 100 grant runs papagoInit only if it has not run. On Android 11 and later it opens the
     * all-files access setting unless the product is S2SHU001 or access is already given.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState); //super method first
        LogError("onCreate(Bundle savedInstanceState)");
        checkPermission();
        if (!papagoInit){
            papagoInit();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !M_jstrPID.equals("S2SHU001")) {
            if (!Environment.isExternalStorageManager()) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                startActivity(intent);
            }
        }
    }

    /**
     * A launcher start leaves isUserClickedApk true. Any other start clears it and sleeps 7 s on
     * the calling thread.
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


	/**
	 * One-time start-up; papagoInit is set at the very end. The order matters: hasSDCard fills
	 * NAVI_FOLDER before the zip checks and the folder creation, the native library loads before
	 * CallPIDToJni, and IMap starts only after mHandler and _papagoStatus exist. An SDK below 5
	 * boots at once; any other waits for IMap's INIT_CNF on _handler.
	 */
	public void papagoInit() {
		
		notifyService = new Intent(this, NotifyService.class);
		startService(notifyService);
	
		context = getApplicationContext();
		cnx=this;
		mPapagoActivity = this;
		// MEDIA_SHARED means the storage is currently shared with a computer over USB, so the app
		// calls SystemExit.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_SHARED))
			SystemExit();
		
		engineeringModeFunctions = new EngineeringModeFunctions(this);
		// When the engine allows background navigation, home, long home and power presses can hand
		// the map refresh over to BGUpdateMapThread. On one product and device pair they also show
		// the HUD. The power key also sends the user to the home screen.
		mHomeWatcher.setOnHomePressedListener(new HomeKeyWatch.OnHomePressedListener() {
		    @Override
		    public void onHomePressed() {
		    	
		    	if(PapagoJNI.init) {
		    		
		    		if(PapagoJNI.Jni_GetOPTFunction(S1Def.OPT.EM_OPT_BACKGROUNDNAVI.ordinal())) {
		    			if(M_jstrPID.equals("S2PWN003") && PapagoJNI.getSystemModel().equals("msm8953 for arm64")){
							HUDViewManager.isForeground = false;
							sendhudBroadcast("ShowHUD");
						}
		    			if(m_bIsUseBGThread) {
		    				if(bgthread == null)
		    					bgthread = new BGUpdateMapThread(Papago.this);
		    				if(bgthread != null && !bgthread.bRunning) {
		    					bgthread.doStart();
		    					bgthread.start();
		    				}
		    			}
		    		}
		    	}		    	
		    }
		    @Override
		    public void onHomeLongPressed() {
		    	if(PapagoJNI.init) {
		    		if(PapagoJNI.Jni_GetOPTFunction(S1Def.OPT.EM_OPT_BACKGROUNDNAVI.ordinal())) {
		    			if(M_jstrPID.equals("S2PWN003") && PapagoJNI.getSystemModel().equals("msm8953 for arm64")){
							HUDViewManager.isForeground = false;
							sendhudBroadcast("ShowHUD");
						}
		    		}
		    	}
		    }
		    @Override
		    public void onPowerPressed() {
		    	if(PapagoJNI.init) {
		    		if(PapagoJNI.Jni_GetOPTFunction(S1Def.OPT.EM_OPT_BACKGROUNDNAVI.ordinal())) {
						Intent mainIntent = new Intent();
						mainIntent.setAction(Intent.ACTION_MAIN);
						mainIntent.addCategory(Intent.CATEGORY_HOME);
						startActivity(mainIntent);
		    			if(m_bIsUseBGThread) {
		    				if(bgthread == null)
		    					bgthread = new BGUpdateMapThread(Papago.this);
		    				if(bgthread != null && !bgthread.bRunning) {
		    					bgthread.doStart();
		    					bgthread.start();
		    				}
		    			}
		    		}
		    	}
		    }
		});
		if(iDebugType == DebugType.LogFile ){
			showDialog(DIALOG_DEBUGMODE_WARNING);
		}
		mHomeWatcher.startWatch();
		gb_systemRun = true;
		if(!hasSDCard())
		{
			gb_systemRun = false;
		}
		// A recorded zip from an interrupted update is resumed first. Only if nothing is being
		// unzipped does it look for any large .zip in the files folder.
		checkMapzipIsAlive();
		if(!isUnzip)
		checkMapzipIsExists();
		mHandler = new ActivityHandler();
		LogError("NAVI_FOLDER:" + NAVI_FOLDER);
		LogError("NaviFolderName:" + NaviFolderName);
		
		// NAVI_FOLDER ends with a separator, so the folder made here is NAVI_FOLDER followed by
		// Navi.
		File file = new File( NAVI_FOLDER, "Navi");
		if (!file.exists()) {
			// Create the Navi folder if it does not exist yet
			new File(NAVI_FOLDER + "Navi").mkdir();
		} 

		_accountManager 	   = AccountManager.get(this);
		_papagoStatus          = new PapagoStatus(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
		                      WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
		
		WindowManager window =(WindowManager) getSystemService(Context.WINDOW_SERVICE);
		window.getDefaultDisplay().getMetrics(metrics);
		
		int heightPixels = metrics.heightPixels; 
		if( Build.VERSION.SDK_INT >= 30 && Build.MODEL.equals("Bengal for arm64") ){			
			if(metrics.widthPixels == 1920) // FHD
				heightPixels = 960;
		}
		px_format = window.getDefaultDisplay().getPixelFormat();
		refresh_rate =window.getDefaultDisplay().getRefreshRate();		
		
		int ver = Integer.parseInt(Build.VERSION.SDK);
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		// Must come before any PapagoJNI call, since those calls need the loaded library and the
		// package path it fills.
		loadPapagoLibary();		
		PapagoJNI.CallPIDToJni();
		if(M_jstrPID.equals("S2HSN001")){
			if(PapagoJNI.getSystemModel().equals("hla")){
					m_Voice_STREAM_TYPE = AudioManager.STREAM_MUSIC;
			}
		}
		Log.i("Papago", "M_jstrPID: "+M_jstrPID);
				
		try {
			Thread.sleep(100);
			setSupportStt2Navi(M_jstrPID);
		}catch(InterruptedException e){
			e.printStackTrace();
		}
		
		// Build.VERSION.SDK is the API level as a string. Below 5 the map boots without IMap;
		// otherwise IMap is started and the boot waits for its reply.
		if (ver < 5 ){
			if (gb_systemRun) {
				_isIMapInited = true;
				CheckServicePackageandInitPapago();
			}
				
			else
				System.exit(0);
		}else {
			iMapDownloadPerSetting();		
		}
		
		      mCVR.Init(this);
		
		cgiIntentFilter =  new IntentFilter("action.CGIRequestService.RECEIVE_MESSAGE"); 
		cgiIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		mReceiverCGI = new CGIMessageReceiver();
		registerReceiver(mReceiverCGI, cgiIntentFilter);
		
		mRequestService = new Intent(this,CGIRequestService.class);
		IntentFilter filter_png =  new IntentFilter("PAPAGO_BROADCAST_RECV");
		registerReceiver(mBroadcastReceiverTXZ, filter_png);
		
		// The float ball is shown on every model except MT2712 when STT2Navi is supported.
		if(PapagoJNI.getSystemModel().equals("MT2712") == false &&
				ReplaceR.SupportStt2Navi == true)
			ViewManager.getInstance(this).showFloatBall();

		LogError("--onCreate(Bundle savedInstanceState)");
		registerReceiver(hudViewBroadcastReceiver, new IntentFilter("com.ixretix.restarthud"));
		// HUD start delay: 5 s by default, 20 s for one product at 1920x720, and 10 s for another
		// product on one model.
		if(M_jstrPID.equals("S2CLX001") && PapagoJNI.getSystemModel().equals("msm8953 for arm64")){
			if(metrics.widthPixels == 1920 && metrics.heightPixels == 720){
				ShowSoftwareHUDTime = 20000;
			}
		}
        else if(M_jstrPID.equals("S2MSD005") && PapagoJNI.getSystemModel().equals("QUAD-CORE T3 p1")){
            ShowSoftwareHUDTime = 10000;
        }
		// Checks the software HUD setting once the delay has passed. While the engine is not ready
		// it checks again every 5 s; once it is ready the check is not repeated.
		_handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if(PapagoJNI.init) {
					if(PapagoJNI.getShowSoftwareHUD())
						startHUDService(false);
				}else {
					_handler.postDelayed(this, 5000);
				}
				
			}
			
		}, ShowSoftwareHUDTime);
		papagoInit = true;
	}
	/**
	 * Creates the intent only when none is held; a second start while one is held delivers the
	 * same intent again with its original isRestart extra.
	 */
	private void startHUDService(boolean isRestart) {
		if(hudService == null) {
			hudService = new Intent(this, HUDService.class);
			hudService.putExtra("isRestart", isRestart);
		}
		startService(hudService);
    }
	private void stopHUDService() {
		if(hudService!=null) {
			stopService(hudService);
			hudService = null;
		}
    }
	/**
	 * Starts or stops the HUD service to match the engine's setting; a start here always creates
	 * the intent with isRestart false unless one is already held.
	 */
	public void hudStatusChange(boolean isOpen) {
		Log.i("Papago", "hudStatusChange: "+isOpen);
		if(isOpen)
			startHUDService(false);
		else
			stopHUDService();
    }
	/**
	 * Copies the values into the shared HUDData instance and broadcasts UpdateHUD. Any negative
	 * cameraLimit means no speed camera: -1 clears the flag and 0 sets it.
	 */
	public static void updateHUD(int speedHour, int speedLimit, int cameraLimit, String nextRoadName, Double hasSpeedCameraDistance, Double nextTurnDistance, int nextDirection, int status, int cameraNeedTime, int cameraPassDist, int cameraSafeSpeed){
    	HUDData.instance().setSpeedHour(speedHour);
    	HUDData.instance().setSpeedLimit(speedLimit);
    	HUDData.instance().setNextRoadName(nextRoadName);
    	HUDData.instance().setSpeedCameraLimit(cameraLimit);
    	if (cameraLimit >= 0) {
    		HUDData.instance().setHasSpeedCamera(true);
    	}else {
    		HUDData.instance().setHasSpeedCamera(false);
    	}
    	HUDData.instance().setNextDistance(nextTurnDistance);
    	HUDData.instance().setSpeedCameraDistance(hasSpeedCameraDistance);
    	HUDData.instance().setNextDirection(nextDirection);
    	HUDData.instance().setStatus(status);
    	HUDData.instance().setCameraNeedTime(cameraNeedTime);
    	HUDData.instance().setCameraPassDist(cameraPassDist);
    	HUDData.instance().setCameraSafeSpeed(cameraSafeSpeed);
		Intent intent = new Intent("UpdateHUD");
		context.sendBroadcast(intent);
	}
	
	/**
	 * Only for product SPPWN002 on API 19 and later: it hides the status and navigation bars, and
	 * the listener hides them again whenever the full-screen flag is dropped.
	 */
	public void hideBottomUIMenu(){    
		if (M_jstrPID != null && M_jstrPID.equals("SPPWN002")) {
	        //!!ONLY for KitKat and newer versions     
	        if (Build.VERSION.SDK_INT >= 19) {           
	            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);            
	     
	            final View decorView = getWindow().getDecorView();
	            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
	
	                @Override
	                public void onSystemUiVisibilityChange(int visibility) {
	                    if((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
	                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
	                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
	                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
	                                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	                    }
	                }
	            });
	        }
		}
    }
	
	/**
	 * Uses the static context, so papagoInit must have run. True when an active network exists and
	 * reports itself available.
	 */
	public static boolean IsNetWorkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() != null) return cm.getActiveNetworkInfo().isAvailable();
        return false;
    }	

	/**
	 * Same token refresh as m_LoginUltima, but without the spinner and without checking the stored
	 * token first. It runs on the calling thread and the answer arrives in GetCookieCallBack.
	 */
	public void ReLoginUltima()
	{
    	if( isUltimaSubscribed() == false)
    		return;
		AccountManager _accountManager 	   = AccountManager.get(context);
		Account account = getGoLifeAccountUltimaSubscribed();
		if( account == null)
			return;
		if( IsNetWorkConnected() ){
			_accountManager.invalidateAuthToken( "com.quaravel.wsfms" ,
					_accountManager.peekAuthToken(account, ""));
			_accountManager.getAuthToken( account,"", false, GetCookieCallBack, null);
		}
	}
	/**
	 * Runs m_LoginUltima on a new thread but joins it, so the caller waits for the whole check.
	 * The token itself arrives later through GetCookieCallBack.
	 */
	public void LoginUltima_thread()
	{
		try
		{
			Thread thread = new Thread(m_LoginUltima);
			thread.start();
			thread.join();
		}
    	catch (InterruptedException e)
		{
			LogError(" LoginUltima_thread InterruptedException e = "+e.toString());
		} 
	}
	/**
	 * Reads the first column of the first row from the account provider. 1 means subscribed; any
	 * other value, or no row, means not subscribed. The provider must return a cursor.
	 */
	public boolean isUltimaSubscribed(){
		boolean hasSubscribed = false;
		Cursor cursor =
		getContentResolver()
		.query(IAccountContract.ACCOUNT_FEATURE_ULTIMA_HAS_SUBSCRIBED_URI,null,null,null,null);
		if(cursor.moveToFirst()){
			int result = cursor.getInt(0);
			hasSubscribed = (result == 1 ) ? true : false;
		}
		cursor.close();
		return hasSubscribed;
	}
	/**
	 * The first row holds YAML text, which SnakeYAML loads into the profile object. No row, or a
	 * null value, gives null.
	 */
	public ProfileSummaryData GetGeneralProperties()
	{
		Yaml yaml = new Yaml();
		String moreinfo = null;
		Cursor cursor =
	    getContentResolver()
		.query(IAccountContract.ACCOUNT_GENERAL_PROPERTIES_URI,null,null,null,null);
		if(cursor.moveToFirst()){
			moreinfo = cursor.getString(0);
		}
		if(moreinfo != null)
		{
			cursor.close();
			return yaml.load(moreinfo);
		}
		else
		{
			cursor.close();
			return null;
		}
	}	
	
	/**
	 * Returns the first account of the service type only when the subscription flag is 1;
	 * otherwise, or with no such account, it returns null.
	 */
	public Account getGoLifeAccountUltimaSubscribed()
    {
        boolean hasSubscribed = false;
        Cursor cursor = getContentResolver().query(IAccountContract.ACCOUNT_FEATURE_ULTIMA_HAS_SUBSCRIBED_URI,
                                                     null, null, null, null);
        
        if (cursor.moveToFirst()) { 
            int result = cursor.getInt(0);
            hasSubscribed = (result == 1) ? true:false;
        }
        if (hasSubscribed) {
            AccountManager am = AccountManager.get(getBaseContext());
            Account[] accounts = am.getAccountsByType("com.quaravel.wsfms");
            if (accounts != null && accounts.length > 0)
            {
            	cursor.close();
            	return accounts[0];
            }
            	
        }
        cursor.close();
        return null;
    }
	
	/**
	 * Fills accountOptions with fixed field values and runs mADD_ACCOUNT on a new thread.
	 */
	public void LoginService()
	{
		AccountManager    accountManager = AccountManager.get(this);
		Account[]         accounts       = accountManager.getAccountsByType("com.quaravel.wsfms");

		if(accountOptions == null)
			accountOptions = new Bundle();

		accountOptions.putString("com.quaravel.com.wsfms.appID"    ,"YOUR_APP_ID");		
		accountOptions.putString("com.quaravel.account.field.email"    ,"user@mail.example");
		accountOptions.putString("com.quaravel.account.field.password" ,"YOUR_PASSWORD");
		accountOptions.putString("com.quaravel.account.field.fullname" ,"");
		new Thread(mADD_ACCOUNT).start();
	}
	/**
	 * Boots the map UI and then calls onResume directly, so the resume work such as location
	 * updates and layout runs even when the system is not resuming the activity.
	 */
	public void StartApp() {
		Log.i("papago", "StartApp: ");
		Papago_init();
		checkBackgroundLocation();
		onResume();
	}
	/**
	 * If the service package is missing or reports a version below 39, the install dialog opens.
	 * If it is installed but its versionCode is below 39, the update dialog opens. Otherwise
	 * StartApp runs. Both dialogs install the APK bundled in the assets.
	 */
	public void CheckServicePackageandInitPapago() {

		if (!isServicePackageOK()) {
			isNeedInstallGoLifeService = true;
			showDialog(DIALOG_SHOW_INSTALL_SERVICEPACK_);
		} else {
			if (isServicePackNeedUpdate() ) {
                showDialog(DIALOG_SHOW_UPDATE_INSTALL_SERVICEPACK);
			}
			else {
				StartApp();
			}
		}
	}

	/**
	 * Scans the installed apps for the service package and treats the first value
	 * HelperUtil.getInstalledApps returns for it as a number, which must be at least 39.
	 */
	private boolean isServicePackageOK() {
		PackageManager pm = getPackageManager();
    	List<ApplicationInfo> appInfo = pm.getInstalledApplications(PackageManager.GET_META_DATA);
    	boolean status = false;
    	
    	for (ApplicationInfo app : appInfo) {
            if (app.packageName.equals("com.quaravel.services")) {

            		if(Integer.valueOf(HelperUtil.getInstalledApps("com.quaravel.services",this)[0]) >= 39)
            		{
            			status = true;
            		}
            }
        }
    	return status;
    }
	/* Return's true if we need to update */
    private boolean isServicePackNeedUpdate() {
    	// A missing package is caught below and leaves the flag false.
    	isNeedInstallGoLifeService = false;
    	try {
			PackageInfo pkgInfo = getPackageManager().getPackageInfo("com.quaravel.services",0);
			if (pkgInfo.versionCode < 39) {
				isNeedInstallGoLifeService = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    	return isNeedInstallGoLifeService;
    }
    
    /**
     * Copies the bundled service APK to a place GetFreeSpace finds with 12 MiB free and opens the
     * installer; packType 0 ties it to the service flag. If no place is found nothing happens, and
     * any exception calls onBackPressed.
     */
    private void getAssetsServicePack() {
    	int packType = 0;
    	try {
    		AssetManager mAssetManager = this.getAssets();
    		InputStream mInputStream = mAssetManager.open("service_golife.apk");
    		String path = GetFreeSpace.getPath_with_EnoughSpace(12*1024*1024, this);
    		if(path != null)
    		{
	            m_filePath = path + File.separator + "service_golife.apk";
    			File mFile = new File(m_filePath);
    			if(mFile.exists()) {
    				mFile.delete();
    			}
    			inputstreamtofile(mInputStream, m_filePath, packType);
    		}
    	}catch(Exception e ) {
    		onBackPressed();
			return;
    	}
    }
    
    /**
     * Same as getAssetsServicePack for the STT2Navi APK; packType 1 ties it to the STT2Navi flag.
     */
    private void getAssetsSTT2Navi() {
    	int packType = 1;
    	try {
    		AssetManager mAssetManager = this.getAssets();
    		InputStream mInputStream = mAssetManager.open("stt2navi.apk");
    		String path = GetFreeSpace.getPath_with_EnoughSpace(12*1024*1024, this);
    		if(path != null)
    		{
	            m_filePath = path + File.separator + "stt2navi.apk";
    			File mFile = new File(m_filePath);
    			if(mFile.exists()) {
    				mFile.delete();
    			}
    			inputstreamtofile(mInputStream, m_filePath, packType);
    		}
    	}catch(Exception e ) {
    		onBackPressed();
			return;
    	}
    }
    /**
     * 8 KB copy loop. Both streams are closed only on success, and then the file goes to
     * installApk.
     */
    public void inputstreamtofile(InputStream ins,String file,int packType)throws IOException {
    	OutputStream mOutputStream = new FileOutputStream(file);
    	byte[] buffer = new byte[8192];
    	int length;
    	while ((length = ins.read(buffer,0,8192))!=-1){
    		mOutputStream.write(buffer,0,length);
    	}
    	mOutputStream.close();
    	ins.close();
    	installApk(context,file,packType);
    }
    
	/**
	 * Below Android 7 a file URI is passed. From Android 7 on, a FileProvider URI with the
	 * .fileProvider authority is used, because file URIs may not be handed to other apps there.
	 * The installer opens only when the matching flag is true; it then waits 1 s and shows
	 * DIALOG_UPDATE_COMPLETE, whose OK ends the process.
	 */
	private void installApk(Context context,String filepath,int packType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) //android 7
		{
			intent.setDataAndType(Uri.fromFile(new File(filepath)), "application/vnd.android.package-archive");
		} else {
			Uri apkUri = FileProvider.getUriForFile(context, getPackageName() + ".fileProvider", new File(filepath));
			intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
		}
		if(packType == 0) {
			if(isNeedInstallGoLifeService) {
				startActivity(intent);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				showDialog(DIALOG_UPDATE_COMPLETE);
			}
		}
		else {
			if(isNeedInstallSTT2Navi) {
				startActivity(intent);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				showDialog(DIALOG_UPDATE_COMPLETE);
			}
		}
    }
	/**
	 * Opens the installer with request code 5 when the service needs installing and 4 otherwise;
	 * onActivityResult boots the app when either returns.
	 */
	private void installServicePack(String filepath) {
		
		Intent mIntent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file://" + filepath),"application/vnd.android.package-archive");
		if(isNeedInstallGoLifeService)
			startActivityForResult(mIntent,5);
		else
			startActivityForResult(mIntent,4);

	}

	/**
	 * Asks GetFreeSpace for a location with 1024*1024*1024 bytes free; its answer may be null.
	 */
	public String GetExternal_Path() {
		return GetFreeSpace.getPath_with_EnoughSpace(1024*1024*1024, this);

	}


    /**
     * Creates the IMap worker on a new HandlerThread at priority 10, the background level, and
     * sends INIT_REQ; its INIT_CNF arrives on _handler. It also registers the network receivers,
     * so IMap hears connectivity changes while downloading. The preference listener asks for an
     * update check 500 ms after auto-check is turned on while running.
     */
    void iMapDownloadPerSetting() {
        _iMapDb = new IMapDbOpenHelper(this).getWritableDatabase();
        try {
            _APP_VER_CODE = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        ExternalPath = "/sdcard/";
        IntentFilter wifiFilter = new IntentFilter();
        wifiFilter.addAction("android.net.wifi.STATE_CHANGE");
        registerReceiver(this.mWifiBroadcastReceiver, wifiFilter);
        IntentFilter mobileFilter = new IntentFilter();
        mobileFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(this.mMobileNetworkBroadcastReceiver, mobileFilter);
        g_isUnregister = true;
        PpgmAccountInfoData accountInfo = new PpgmAccountInfoData();
        TelephonyManager tm = (TelephonyManager) getSystemService("phone");
        // When the account info carries no imei, the wifi MAC address is used in its place.
        if (accountInfo.imei == null) {
            accountInfo.imei = ((WifiManager) getSystemService("wifi")).getConnectionInfo().getMacAddress();
        }
        accountInfo.deviceName = Build.FINGERPRINT;
        String iMapFolder = gb_systemRun ? NAVI_FOLDER : NaviFolderName;
        _isIMapInited = false;
        this._iMapHanlderThread = new HandlerThread("_iMapHandler", 10);
        this._iMapHanlderThread.start();
        _iMap = new IMap(this._iMapHanlderThread.getLooper(), this, _iMapDb, "45", "PNS1_OBU_TW", "IMAP_SECRET_PLACEHOLDER", _APP_VER_CODE, accountInfo, _accountManager);
        // ExternalPath has just been set to a fixed path 8 characters long, so this test passes
        // and INIT_REQ is always sent here.
        if (gb_systemRun || !(ExternalPath == null || ExternalPath.length() < 3)) {
            IMap.InitReq initObject = new IMap.InitReq(gb_systemRun, iMapFolder);
            _iMap.sendMessage(MSG.IMAP.INIT_REQ.ordinal(), initObject);
        } else {
            showDialog(DIALOG_SPACE_NOT_ENOUGH);
        }
        _iMapSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                HelperUtil.LogD("PAPAGO!Life", "onSharedPreferenceChanged() - key = " + key);
                String prefIMapUpdateAutoCheckKey = Papago.this.getResources().getString(R.string.prefIMapUpdateAutoCheckKey);
                if (key.equals(prefIMapUpdateAutoCheckKey) && sharedPreferences.getBoolean(prefIMapUpdateAutoCheckKey, false) && Papago._papagoStatus.state() == PapagoStatus.STATE.RUNNING) {
                    Papago.this._handler.sendEmptyMessageDelayed(MSG.IMAP.TRIGGER_IMAP_UPDATE_IND.ordinal(), 500);
                }
            }
        };
        getSharedPreferences("com.ixretix.GoPad_preferences", 0).registerOnSharedPreferenceChangeListener(_iMapSharedPreferenceChangeListener);
    }

    /**
     * Builds a new IMap on a new thread, with the data folder under the storage root
     * GetExternal_Path picks, and replaces the static _iMap. INIT_REQ always carries true here; it
     * is not sent only when no root was found and the map is not running.
     */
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
        String iMapFolder = gb_systemRun ? NAVI_FOLDER : ExternalPath + File.separator + ReplaceR.NaviFolderName;
        _isIMapInited = false;
        this._iMapHanlderThread = new HandlerThread("_iMapHandler", 10);
        this._iMapHanlderThread.start();
        _iMap = new IMap(this._iMapHanlderThread.getLooper(), this, _iMapDb, "45", "PNS1_OBU_TW", "IMAP_SECRET_PLACEHOLDER", _APP_VER_CODE, accountInfo, _accountManager);
        if ((ExternalPath == null || ExternalPath.length() < 3) && !gb_systemRun) {
            showDialog(DIALOG_SPACE_NOT_ENOUGH);
        } else {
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

    /**
     * ReLinker loads libpapago.so. A SecurityException ends the app; any other failure propagates
     * to papagoInit.
     */
    void loadPapagoLibary() {
        try {
            ReLinker.loadLibrary(this, "papago");
            Context context = getApplicationContext();
            // The first "PackageName" in mPackagePath is replaced with the real package name. For
            // example, "/data/data/PackageName/" becomes "/data/data/com.ixretix.s1OBU/".
            PapagoJNI.mPackageName = PapagoJNI.mPackagePath.replaceFirst("PackageName", context.getPackageName());
        } catch (SecurityException e) {
            SystemExit();
        }
    }

    /**
     * Boots the map. It copies the saved POI file, drops the network receivers and builds the
     * layout, then calls PapagoJNI.init. On success it sizes the bitmap to the engine and runs any
     * navigate-to request from the launch intent. On failure it picks an exit dialog: a missing
     * IMEI gives 14801, code 1 gives 14789 and code 2 gives 14799; any other code shows nothing.
     */
    void Papago_init() {
        copySaveToNewFolder();
        this.g_isIMAPComplete = true;
        if (g_isUnregister) {
            g_isUnregister = false;
            unregisterReceiver(this.mWifiBroadcastReceiver);
            unregisterReceiver(this.mMobileNetworkBroadcastReceiver);
        }
        mylayout();
        parent_file = getFileStreamPath("parent").getParentFile();
        if (!parent_file.exists()) {
            parent_file.mkdirs();
        }
        InitabFunctionOPT();
        InitSystemFlag();
        if (PapagoJNI.init(this)) {
            hideBottomUIMenu();
            PapagoJNI.GetDisplayPixels(getAcceptableResolution());
            if (!this.m_bUseSurfaceView) {
                this.bmp.initBitmapBody(PapagoJNI.Owidth, PapagoJNI.Oheight);
                this.bmp.SetHandler(this.UpdateMap_Handler);
            }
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
                // Name, lat and lon must all be present and non-zero. The extras are removed
                // before this test, so a later call does not repeat the trip.
                if (!(name == null || lat == 0 || lon == 0 || !PapagoJNI.init)) {
                    PapagoJNI.commandxPaPaGO(201, name, (int) lon, (int) lat);
                }
            }
            if (bTXZdatain) {
                PapagoJNI.commandxPaPaGO(202, NaviTo_name, (int) NaviTo_lon, (int) NaviTo_lat);
                bTXZdatain = false;
            }
        } else {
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
        // The same receiver set that onResume uses; the flag set next stops onResume from
        // registering it a second time.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.BATTERY_CHANGED");
        intentFilter.addAction("android.intent.action.SCREEN_OFF");
        intentFilter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
        intentFilter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
        registerReceiver(this.mBroadcastReceiver, intentFilter);
        g_isRegisterBroadcast = true;
        Log.i("action.BOOT_COMPLETED", "sendBroadcast: stt2Navi");
    }

    /**
     * In bitmap mode bmp fills the pane, the inline edit box sends each change to the engine while
     * it is visible as EDIT_IME_TEXT, and the video player gets its buttons. In both modes the
     * pane gets the touch listener.
     */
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
                    // A visibility of 0 is View.VISIBLE.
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
        this.mPapago_pane.setOnTouchListener(this.mOnTouchListener);
    }

    /**
     * Below API 26 multi-window mode is treated as off. After 100 ms onResume runs again as a
     * resize, except for product S2PNR002 or the msm8953 model.
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        Log.i("papago", "onMultiWindowModeChanged: ");
        int currentApiVersion = Build.VERSION.SDK_INT;
        if (currentApiVersion >= 26) {
            this.g_isInMultiWindowMode = isInMultiWindowMode;
        } else {
            this.g_isInMultiWindowMode = false;
        }
        LogError("onMultiWindowModeChanged  g_isInMultiWindowMode = " + this.g_isInMultiWindowMode + " currentApiVersion = " + currentApiVersion);
        this.g_isScreenResize = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!Papago.M_jstrPID.equals("S2PNR002") && !PapagoJNI.getSystemModel().equals("msm8953 for arm64")) {
                    Papago.this.onResume();
                }
                Papago.this.g_isScreenResize = false;
            }
        }, 100);
    }

    /**
     * Sleeps 100 ms, asks PapagoJNI for the display size again, and only if the engine size or the
     * display metrics changed rebuilds the bitmap and the engine layout. For product S2MSD005 on
     * two models it hides the navigation bar when the real width equals the app width, and clears
     * the UI flags otherwise.
     */
    public void ReloadLayout() {
        LogError("==ReloadLayout()====");
        Log.i("papago", "ReloadLayout: ");
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        int height = PapagoJNI.height;
        int width = PapagoJNI.width;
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

    /**
     * 7789, an added account: turns on the service preferences, logs in while waiting for the
     * login thread, and schedules an update check 10 s later. 101, the overlay setting, is
     * ignored. Any other result, such as the installers', boots the app.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 7789) {
            getSharedPreferences("com.ixretix.GoPad_preferences", 0).edit().putBoolean("bIsShowUltimaDialog_s1dot001dot009", false).commit();
            getSharedPreferences("com.ixretix.GoPad_preferences", 0).edit().putBoolean("setting_ultima_service_onoff", true).commit();
            getSharedPreferences("com.ixretix.GoPad_preferences", 0).edit().putBoolean("setting_ultima_show_PAUSER", true).commit();
            getSharedPreferences("com.ixretix.GoPad_preferences", 0).edit().putBoolean("setting_ultima_show_PAEVENT", true).commit();
            getSharedPreferences("com.ixretix.GoPad_preferences", 0).edit().putBoolean("setting_road_reminder", true).commit();
            PapagoJNI.mActivity.LoginUltima_thread();
            this._handler.sendEmptyMessageDelayed(MSG.IMAP.TRIGGER_IMAP_UPDATE_IND.ordinal(), 10000);
        } else if (requestCode != 101) {
            StartApp();
        }
    }

    /**
     * Handles two actions once the engine is up. WEBPOIID starts web POI reception for the QR code
     * id. PPGMessage with the command UpdatePapago sends command 106. The extras are dropped
     * afterwards, so later resumes skip them.
     */
    void CheckIntent() {
        if (PapagoJNI.init) {
            String Action = getIntent().getAction();
            if (Action == null || !Action.equals("com.maction.PPGMessage")) {
                if (Action != null && Action.equals("com.maction.WEBPOIID")) {
                    Bundle l_bundle = getIntent().getBundleExtra("QRCodeIDBundle");
                    if (l_bundle != null) {
                        String qrcodeid = l_bundle.getString("QRCodeID");
                        if (qrcodeid.length() > 0) {
                            m_WebID = qrcodeid;
                            PapagoJNI.Jni_StartReceiveWebPOI(m_WebID);
                        }
                        getIntent().replaceExtras((Bundle) null); // getExtras() is a copy: clearing it kept the command for every resume
                    }
                }
            } else {
                Bundle l_bundle2 = getIntent().getBundleExtra("PapagoBundle");
                if (l_bundle2 != null) {
                    String l_Command = l_bundle2.getString("Command");
                    if (l_Command.length() > 0 && l_Command.equals("UpdatePapago")) {
                        PapagoJNI.commandxPaPaGO(106, "UpdatePapago", 0, 0);
                    }
                    getIntent().replaceExtras((Bundle) null);
                }
            }
        }
    }

    //*** Single thread version jni call ***
    
    private enum IMapMessageReceptionStatus
    {
        INVALID,
        PROCEEDING_IND_RECEIVED,
        PENDING_IND_RECEIVED,
        COMPLETE_IND_RECEIVED,
        ABORT_CNF_RECEIVED,
        PROGRESS_IND_RECEIVED,
    };
    
    
    /**
     * Runs on real resumes and also when StartApp, resize and focus code call it. Location,
     * sensors, broadcasts, layout and the download dialogs are handled only once the map is
     * running and IMap is ready. Notifications are cleared and the first listed activity is
     * brought forward on every call.
     */
    @Override
       public void onResume() {
        super.onResume();  
        
        // On this product and device pair the HUD is hidden while the app is in front; onStop and
        // the home keys show it again.
        if(M_jstrPID.equals("S2PWN003") && PapagoJNI.getSystemModel().equals("msm8953 for arm64")){
            HUDViewManager.isForeground = true;
            sendBroadcast(new Intent("DismissHUD"));
        }
        
        Log.i("papago","onResume: ");
        
        if(PapagoJNI.init){
            PapagoJNI.Jni_JavaSetBackGroundStatue(0);
        }
            
        //*** Single thread version jni call ***
        if(m_bIsUseBGThread){
            // The background refresh loop must not keep running once the activity is back in
            // front.
            STOPBACKGROUNDTHREAD();
        } else {
            if(m_bUseSurfaceView){
                   setContentView(R.layout.mapsurfaceview);
                   mPapago_pane = (FrameLayout) findViewById(R.id.fl_naviscene);
                   mapSurfaceView = (MapSurfaceView)findViewById(R.id.mapsurfaceview);
                   mapSurfaceView.Updatehandlder(UpdateMap_Handler);
            }  
        }
        if ((gb_systemRun && _isIMapInited) && PapagoJNI.locationManager != null) {
            // A result of 0 from checkPermission is PERMISSION_GRANTED.
            if (context.getPackageManager().checkPermission("android.permission.ACCESS_FINE_LOCATION", context.getPackageName()) == 0){                    
                PapagoJNI.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0.0f,  PapagoJNI.gpsListener);   
                
                if(!m_bUseSurfaceView){
                    bmp.Resume();
                }
                PapagoJNI.b_is_stopping = false;
                if(!g_isRegisterBroadcast){
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
                    intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
                    intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
                    intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
                    registerReceiver(mBroadcastReceiver, intentFilter);
                    g_isRegisterBroadcast = true;
                }
                // The orientation sensor at game rate; onSensorChanged passes its first value to
                // the engine.
                mSensorManager.registerListener(this, SensorManager.SENSOR_ORIENTATION, SensorManager.SENSOR_DELAY_GAME);
                ReloadLayout();
                // Without the overlay permission the settings screen opens with request 101, which
                // onActivityResult ignores.
                if (!Settings.canDrawOverlays(this)) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, 101);
                }
                
                
                // Skipped while resizing, so the boot broadcast and float ball step run only on
                // real resumes.
                if(!g_isScreenResize){
                    //Stt2 fuction
                    if(android.os.Build.VERSION.SDK_INT >= 23 ){
                        Intent intent = new Intent("android.ppg.action.BOOT_COMPLETED");
                        intent.setPackage("com.ixretix.s1OBU");
                        this.sendBroadcast(intent);                   
                        if(PapagoJNI.getSystemModel().equals("MT2712") == false){
                            if(ReplaceR.SupportStt2Navi)// Adjusting the floatball status
                            {
                                ViewManager.getInstance(this).showFloatBall();
                            }
                        }
                    }
                }

                // The map download dialog reappears only while a download is still reporting
                // progress.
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

        
        mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        if(mNotificationManager != null){
            mNotificationManager.cancelAll();
        }

        bsuspend = false;
        
        // Starts the first listed activity again as single-top, so it comes back above this one on
        // each resume.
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
    /**
     * Compares the APK on the SD card with the installed version as decimal numbers. A newer file
     * shows the update dialog, an older one the old-APK dialog, and an equal one runs a shell rm
     * on it. For example, 2.1 against 2.0 shows DIALOG_MSG_UPDATE_APK. A version name that is not
     * a number makes parseFloat throw.
     */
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

            if(Float.parseFloat(fileVersionName) > Float.parseFloat(versionName)){ 
                showDialog(DIALOG_MSG_UPDATE_APK);
            }else if(Float.parseFloat(fileVersionName) < Float.parseFloat(versionName)){
                showDialog(DIALOG_MSG_UPDATE_OLD_APK);
            }
            else
            {
                try {
                    Runtime.getRuntime().exec("su");
                    Runtime.getRuntime().exec("rm /mnt/sdcard/Navi/update/WayGO260.apk");

                } catch (IOException e) {

                    e.printStackTrace();
                }

            }
        }

    }
    /**
     * Posts a notification, id 7788 and not clearable, that reopens this activity single-top with
     * the FROM_NOTIFICATION action. All earlier notifications are cancelled first.
     */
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

    /**
     * Stops the sensor, pauses any video, and on one product and device pair shows the HUD over
     * other apps.
     */
    @Override
    public void onStop() {
        super.onStop();           

        LogError("onStop()");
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

    /**
     * Tells the engine it is now in the background. When background navigation is allowed it
     * starts the refresh loop. It hides the float ball on MT2712, or on other models unless the
     * ball is always shown and supported.
     */
    @Override
    public void onPause() {
        super.onPause();
        
        if(PapagoJNI.init){
            PapagoJNI.Jni_JavaSetBackGroundStatue(1);
        }
        
        if(gb_systemRun){
            if (PapagoJNI.init) {
                if (PapagoJNI.Jni_GetOPTFunction(S1Def.OPT.EM_OPT_BACKGROUNDNAVI.ordinal())) {
                    LogError("if (gb_systemRun)");
                    
                    if (m_bIsUseBGThread){
                    
                        if (bgthread == null) bgthread = new BGUpdateMapThread(this);
                        if (bgthread != null && !bgthread.bRunning) { 
                            bgthread.doStart();
                            bgthread.start();
                        }                 
                    }                      
                }
                
                if(PapagoJNI.getSystemModel().equals("MT2712")){
                    ViewManager.getInstance(this).hideFloatBall();
                }else if(!(m_bAllwayShowSpotter && ReplaceR.SupportStt2Navi)){
                    ViewManager.getInstance(this).hideFloatBall();
                }
            }     
        }    
    }
    
    /**
     * Stops the HUD and the refresh loop, clears notifications, finishes every listed activity,
     * unregisters receivers and stops the services, then ends the whole process with System.exit.
     */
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
        System.exit(0);
        LogError("--onDestroy()");
    }

    /**
     * Deactivates the engine and saves the user info, then finishes the activity. On one product
     * and device pair it ends the process at once instead.
     */
    public void SystemExit(){
        PapagoJNI.SetActivate(0);    
        writeUserInfo();
        
        if(M_jstrPID.equals("S2PWN003") && PapagoJNI.getSystemModel().equals("msm8953 for arm64")){
            System.exit(0);
        }else{
        
            finish();
        }
        
        
        LogError("===SystemExit()===");
    }

    /**
     * Volume keys change the hotkey stream directly. Back goes to the engine. D-pad keys and Enter
     * go as hotkey action 4, with the last touch point, once the engine is ready.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogError("onKeyDown keyCode = " + keyCode);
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
            PapagoJNI.setHotKeyMessage(4, keyCode, (int)initTouch_X, (int)initTouch_Y);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
    /**
     * Only for product S2DLL003: after a 1 s sleep it runs onResume as a resize on rk3399, or on
     * the other model when the app is in the foreground. && binds tighter than ||, so the
     * foreground check applies only to the second model.
     */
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
                    g_isScreenResize = true;
                    onResume();
                    g_isScreenResize = false;
                }
            }
        }

    }
    /**
     * Stores the new size in dp and runs onResume 100 ms later as a resize, so the layout follows
     * the new configuration. While in the background it hides the float ball unless it is always
     * shown.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i("papago","onConfigurationChanged: ");
        m_ConfigChangedHeight = newConfig.screenHeightDp;
        m_ConfigChangedWitdh = newConfig.screenWidthDp;
        g_isScreenResize = true;
        Handler mainHandler = new Handler();
        mainHandler.postDelayed(new Runnable() 
        {
            @Override 
            public void run() 
            { 
          onResume();                                                                 
                g_isScreenResize = false;
            } 
        },100);
        if(PapagoJNI.init) {
            if(!isAppOnForeground("com.ixretix.s1OBU")) {
                if(!m_bAllwayShowSpotter) {
                    ViewManager.getInstance(this).hideFloatBall();
                }
            }
        }
    }
     
    /**
     * Back key-up is consumed, so only the key-down reaches the engine. D-pad and Enter key-ups go
     * as hotkey action 5.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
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
        
        return super.onKeyUp(keyCode, event);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {   
        return super.dispatchTouchEvent(ev);
    }    


    private static boolean needCheckHandBrake() 
    {
        return M_jstrPID.equals("S2PNR002") && PapagoJNI.GetSystemModel().equals("msm8953 for arm64");
    }
    
    private float getDegree(MotionEvent event) {
        float   diffY   =   event.getY(1)   -   event.getY(0);
        float   diffX   =   event.getX(1)   -   event.getX(0);
        return (float) (Math.atan(diffY/diffX) * 180 / Math.PI);
    }
    
    /**
     * Angle of a touch around the centre of the map view, in degrees from 0 to 360, with y flipped
     * to point up. On a 200x200 view, (150,50) gives x 50 and y 50, quadrant 1, 45 degrees;
     * (50,150) gives x -50 and y -50, quadrant 3, 180 - (-45) = 225.
     */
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
        
        
        x = (double) (xTouch - (M7View.getWidth() / 2d));
        y = M7View.getHeight() - yTouch   - (M7View.getHeight() / 2d);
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
    
    /**
     * From API 19, hides the status and navigation bars in sticky immersive mode with a stable
     * layout.
     */
    private void hideNavigationBar(){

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
            getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);  
        }
    }
  
    /**
     * Turns STT2Navi support off for two product ids; every other product keeps ReplaceR's value.
     */
    private void setSupportStt2Navi(String m_jstrPID){
        if(m_jstrPID.equals("S2SUN005") || m_jstrPID.equals("S2MSP005")){
            ReplaceR.SupportStt2Navi = false;
        }        
    }
    
    
    /**
     * Scales the first pointer into engine coordinates: x times TscaleX, and y minus ShiftY, then
     * times TscaleY. A y of 300 with ShiftY 60 and scale 1.5 gives 360. The returned Point is
     * always (0,0); callers read the fields instead.
     */
    public Point ChangeTouchEventPoint(MotionEvent motionEvent)
    {
        // scale the touch point into map coordinates
        initTouch_X = motionEvent.getX()* PapagoJNI.TscaleX;
        initTouch_Y = (float)((motionEvent.getY()- PapagoJNI.ShiftY)* PapagoJNI.TscaleY);
        return new Point(0,0);
    }
    
    /**
     * Picks the unit from the base-1024 logarithm. 1536 gives "1.5 KB" and 5,242,880 gives "5 MB";
     * zero or less gives "0".
     */
    public static String readableFileSize(long size) {
        if(size <= 0) return "0";
        final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024,
                digitGroups))
                + " " + units[digitGroups];
    }


    /**
     * Runs before each showing of a cached dialog. For the IME dialogs it sets the title, length
     * limit, single line and starting text, with the cursor at the end, because onCreateDialog
     * builds them only once.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        if(mUStrLen == 0) mUStrLen = 15;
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


	@Override
	protected Dialog onCreateDialog(int iTest) {
		Dialog dg = null;
		switch (iTest) {

		// ##################################################//
		// --- Input character
		// ##############################################//
		case DIALOG_IME_TEXT:
		case DIALOG_IME_NUM:
			// The OK button sends the typed text to the engine. Cancel sends the literal **1**
			// instead, and both clear the edit request.
			LayoutInflater factory = LayoutInflater.from(this);
			final View textEntryView = factory.inflate(
					R.layout.alert_dialog_ime_text, null);
			mUserDialogText = (EditText) textEntryView
					.findViewById(R.id.username_edit);
			return new AlertDialog.Builder(Papago.this)
					.setIcon(R.drawable.edit_icon)
					.setTitle(R.string.alert_dialog_ime_text)
					.setView(textEntryView)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									if (PapagoJNI.init)
										PapagoJNI.cbEditInput(mUserDialogText
												.getText().toString());
									dialog.dismiss();
									mUShowEditDialog = 0;
								}
							}).setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									mUShowEditDialog = 0;
									if (PapagoJNI.init)
										PapagoJNI.cbEditInput("**1**");
									dialog.dismiss();
								}
							}).create();

		// ##################################################//
		// --- System message
		// ##############################################//

		case DIALOG_MSG_FROM_NAVITE:
			// System message whose title, content and button labels come from static fields on
			// PapagoJNI; checkJob builds it anew for each SysDialog.
			AlertDialog.Builder mSysMsgDialog = new AlertDialog.Builder(
					Papago.this);
			mSysMsgDialog.setIcon(R.drawable.s1_title);
			if (PapagoJNI.mSysDialog_Title.length() > 0)
				mSysMsgDialog.setTitle(PapagoJNI.mSysDialog_Title);
			else
				mSysMsgDialog.setTitle(R.string.notice_title);

			// Two fixed content codes are replaced by local strings; any other content is shown as
			// sent.
			if (PapagoJNI.mSysDialog_Content.equals("NATIVE001"))
				mSysMsgDialog.setMessage(R.string.alert_dialog_nativemsg001);
			else if (PapagoJNI.mSysDialog_Content.equals("NATIVE002"))
				mSysMsgDialog.setMessage(R.string.alert_dialog_nativemsg002);
			else
				mSysMsgDialog.setMessage(PapagoJNI.mSysDialog_Content);

			mSysMsgDialog.setPositiveButton(PapagoJNI.mSysDialog_PosBtnText,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							if (PapagoJNI.init)
								PapagoJNI.cbSysDialogOK();
							mUShowEditDialog = 0;
							dialog.dismiss();
						}
					});
			if (PapagoJNI.mSysDialog_PNegBtnText != null) {
				mSysMsgDialog.setNegativeButton(
						PapagoJNI.mSysDialog_PNegBtnText,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (PapagoJNI.init)
									PapagoJNI.cbSysDialogCancel();
								mUShowEditDialog = 0;
								dialog.dismiss();
							}
						});
			}
			return mSysMsgDialog.create();

			// --- iPoi
		case DIALOG_iPoi_NewDest:
			// Fixed sample destination. OK sends it to the engine as a new destination, and the
			// other button sends a fixed search.
			final ProfilePoiGpsDataData profilePoiGpsDataData = new ProfilePoiGpsDataData();
			profilePoiGpsDataData.name = "示範地點";
			profilePoiGpsDataData.gpsDataData.x = 121574494;
			profilePoiGpsDataData.gpsDataData.y = 25075904;

			return new AlertDialog.Builder(Papago.this)
					.setIcon(R.drawable.s1_title)
					.setTitle(R.string.notice_title)
					.setMessage(
							getResources().getString(
									R.string.alert_dialog_iPoi_NewDest)
									+ profilePoiGpsDataData.name)
					.setPositiveButton(R.string.alert_dialog_iPoi_Yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									dialog.dismiss();
									PapagoJNI
											.iPoiP2pNewDest(profilePoiGpsDataData);
								}
							})
					.setNegativeButton(R.string.alert_dialog_iPoi_GetCurrent,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									dialog.dismiss();
									final ProfilePoiGpsDataData d = new ProfilePoiGpsDataData();
									d.name = "長庚醫院";
									d.tel = "00000000";
									d.address = "範例路1";
									PapagoJNI.iPoiP2pSearch(d);
								}
							}).create();

		// --- end of iPoi

			// ##################################################//
			// --- get GPS setting
			// ##############################################//
		case DIALOG_MSG_GPSSETTING:
			// OK opens the location source settings; both buttons clear the edit request.
			return new AlertDialog.Builder(Papago.this)
					.setIcon(R.drawable.s1_title)
					.setTitle(R.string.notice_title)
					.setMessage(R.string.alert_dialog_gpssetting)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									cmdOpenSetting();
									mUShowEditDialog = 0;
									dialog.dismiss();
								}
							})
					.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									mUShowEditDialog = 0;
									dialog.dismiss();
								}
							}).create();

			// ##################################################//
			// --- Warning DEV_BASIC for S1
			// ##############################################//
		case 14789:
			// Shows the engine's width x height in the message; OK ends the app.
			return new AlertDialog.Builder(Papago.this)
					.setIcon(R.drawable.s1_title)
					.setTitle(R.string.notice_title)
					.setMessage(
							getResources().getString(
									R.string.alert_dialog_nonsupportdev1)
									+ PapagoJNI.width
									+ "x"
									+ PapagoJNI.height
									+ getResources().getString(
											R.string.alert_dialog_nonsupportdev2))
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									SystemExit();
								}
							}).create();

			// ##################################################//
			// --- TMC download result
			// ##############################################//
		case DIALOG_DL_DEBUGMSG:
			// OK passes nRetCode back to the engine's TMC download handler.
			return new AlertDialog.Builder(Papago.this)
					.setIcon(R.drawable.s1_title)
					.setTitle(R.string.notice_title)
					.setMessage(mUStrResult)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									PapagoJNI.cbDownloadTMCFileHandler(nRetCode);
								}
							}).create();

			// ##################################################//
			// --- Warning DEV_RESOLUTION for S1
			// ##############################################//
		case 14801:
			// Shown when the IMEI is missing; OK ends the app.
			return new AlertDialog.Builder(Papago.this)
					.setIcon(R.drawable.s1_title)
					.setTitle(R.string.notice_title)
					.setMessage(
							getResources().getString(
									R.string.alert_dialog_nonsupportdev3))
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									SystemExit();
								}
							}).create();

			// ##################################################//
			// --- Warning non-supported product for S1
			// ##############################################//
		case 14799:
			return new AlertDialog.Builder(Papago.this)
					.setIcon(R.drawable.s1_title)
					.setTitle(R.string.notice_title)
					.setMessage(
							getResources().getString(
									R.string.alert_dialog_nonsupportproduct))
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									SystemExit();
								}
							}).create();

			// ##################################################//
			// --- check No Sdcard
			// ##############################################//
		case DIALOG_MSG_EXITAPP:
			return new AlertDialog.Builder(Papago.this)
					.setIcon(R.drawable.s1_title)
					.setTitle(R.string.notice_title)
					.setMessage(R.string.alert_dialog_nosdcard)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									SystemExit();
								}
							}).create();

			// ##################################################//
			// --- overdue
			// ##############################################//
		case 14800:
			// Overdue: cancelling and OK both end the app.
			DialogInterface.OnCancelListener d7Listener = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					SystemExit();
				}
			};

			return new AlertDialog.Builder(Papago.this)
					.setTitle(R.string.alert_dialog_OverDueTilte)
					.setMessage(R.string.alert_dialog_OverDueContext)
					.setOnCancelListener(d7Listener)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									SystemExit();
								}
							}).create();

			// ##################################################//
			// --- check map
			// ##############################################//
		case DIALOG_MSG_UPDATE_MAP:
			// OK runs mapUpdate(2), which downloads the update zip and unzips it into
			// NaviFolderName. Cancel only closes.
			return new AlertDialog.Builder(Papago.this)
					.setIcon(R.drawable.icon_logo)
					.setTitle(R.string.notice_title)
					.setMessage("檢查到新版地圖，要更新嗎？")
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									mapUpdate(2);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();

			// ##################################################//
			// --- download map
			// ##############################################//
		case DIALOG_VIEW_DOWNLOADMAP:
			/* pop up process bar */
			if (progressDialog_WaitingConnection != null)
				progressDialog_WaitingConnection.dismiss();
			// Built once; later PROCEEDING_IND messages change its message and maximum. Cancelling
			// opens the confirmation dialog, and the earlier waiting dialogs are closed first.
			if (Watting_Checkversion_Dlg != null)
				Watting_Checkversion_Dlg.dismiss();

			DialogInterface.OnCancelListener l = new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					showDialog(DIALOG_CANCEL_DOWNLOADMAP);
				}

			};

			Resources res = getResources();
			String message = res
					.getString(R.string.iMapDownloadProgressMessagePrefix)
					+ res.getString(R.string.iMapDownloadProgressMessagePostfix)
					+ lineSeparator + mUStrResult;
			progressDialog_Downloadmap = new ProgressDialog(Papago.this);
			progressDialog_Downloadmap.setIcon(R.drawable.s1_title);
			progressDialog_Downloadmap.setTitle(R.string.notice_title);
			progressDialog_Downloadmap
					.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog_Downloadmap.setMessage(message);
			progressDialog_Downloadmap.show();
			progressDialog_Downloadmap.setOnCancelListener(l);

			return progressDialog_Downloadmap;

			// ##################################################//
			// --- confirm cancel of download
			// ##############################################//
		case DIALOG_CANCEL_DOWNLOADMAP:
			// Not cancelable. Yes sends the task to the back while the download goes on; No shows
			// again every progress dialog that exists.
			return new AlertDialog.Builder(Papago.this)
					.setIcon(R.drawable.s1_title)
					.setTitle(R.string.notice_title)
					.setMessage(R.string.alert_dialog_comfirm_cancel_mapdownload)
					.setCancelable(false)
					.setPositiveButton(R.string.alert_dialog_iPoi_Yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									moveTaskToBack(true);
								}
							})
					.setNegativeButton(R.string.alert_dialog_iPoi_No,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									/* pop up process bar */
									if (progressDialog_Downloadmap != null)
										progressDialog_Downloadmap.show();

									if (progressDialog_DownloadAPK != null)
										progressDialog_DownloadAPK.show();

									if (progressDialog_DownloadOrganicS2Folder != null)
										progressDialog_DownloadOrganicS2Folder
												.show();

									dialog.dismiss();

								}
							}).create();
			// end

			// #############################################//
			// --- Download AP
			// ##########################################//
		case DIALOG_VIEW_DOWNLOADAPK:
			{
				/* pop up process bar */
				if (progressDialog_WaitingConnection != null)
					progressDialog_WaitingConnection.dismiss();
				// APK download progress. Its maximum starts at 0 until the downloader reports
				// sizes through onDownloading or doInBackground.
				if (Watting_Checkversion_Dlg != null)
					Watting_Checkversion_Dlg.dismiss();

				DialogInterface.OnCancelListener lS2 = new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						showDialog(DIALOG_CANCEL_DOWNLOADMAP);
					}

				};

				Resources resS2 = getResources();
				String messageS2 = resS2
						.getString(R.string.DownloadAPKProgressMessagePrefix)
						+ resS2.getString(R.string.iMapDownloadProgressMessagePostfix);
				progressDialog_DownloadAPK = new ProgressDialog(Papago.this);
				progressDialog_DownloadAPK.setIcon(R.drawable.s1_title);
				progressDialog_DownloadAPK.setTitle(R.string.notice_title);
				progressDialog_DownloadAPK
						.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog_DownloadAPK.setMessage(messageS2);
				progressDialog_DownloadAPK.setMax(0);
				progressDialog_DownloadAPK.setProgress(0);

				progressDialog_DownloadAPK.show();
				progressDialog_DownloadAPK.setOnCancelListener(lS2);
			}

			return progressDialog_DownloadAPK;
			// ##################################################//
			// --- download organic s2 map folder (director name)
			// ##############################################//
		case DIALOG_WAITING_DOWNLOAD_ORGANICS2:
			// Not cancelable, so its cancel listener is only reached if the dialog is cancelled in
			// code.
			DialogInterface.OnCancelListener l_organicS2 = new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					showDialog(DIALOG_CANCEL_DOWNLOADMAP);
				}

			};

			Resources res_organic_s2 = getResources();
			String message_organic_s2 = res_organic_s2
					.getString(R.string.alert_dialog_download_organicS2);
			progressDialog_DownloadOrganicS2Folder = new ProgressDialog(
					Papago.this);
			progressDialog_DownloadOrganicS2Folder
					.setIcon(R.drawable.s1_title);
			progressDialog_DownloadOrganicS2Folder
					.setTitle(R.string.notice_title);
			progressDialog_DownloadOrganicS2Folder
					.setMessage(message_organic_s2);
			progressDialog_DownloadOrganicS2Folder.setMax(0);
			progressDialog_DownloadOrganicS2Folder.setProgress(0);
			progressDialog_DownloadOrganicS2Folder.setCancelable(false);
			progressDialog_DownloadOrganicS2Folder
					.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog_DownloadOrganicS2Folder.show();
			progressDialog_DownloadOrganicS2Folder
					.setOnCancelListener(l_organicS2);

			return progressDialog_DownloadOrganicS2Folder;

			// ##################################################//
			// --- No organic s2 map folder (director name)
			// ##############################################//
		case DIALOG_MSG_ORGANICS2_NOT_EXISTS:
			// OK ends the app.
			return new AlertDialog.Builder(Papago.this)
					.setIcon(R.drawable.s1_title)
					.setTitle(R.string.notice_title)
					.setMessage(R.string.alert_dialog_no_organics2)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									SystemExit();
									dialog.dismiss();
								}
							}).create();

			// ##################################################//
			// --- download map S2
			// ##############################################//
		case DIALOG_WAITING_DOWNLOAD_MapS2:
			DialogInterface.OnCancelListener l_mapS2 = new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					showDialog(DIALOG_CANCEL_DOWNLOADMAP);
				}

			};

			String message_mapS2 = getResources().getString(
					R.string.alert_dialog_download_mapS2);
			// Used by mapUpdate and unzipMaps for both download and unzip progress. Their
			// observers update it only while it is non-null.
			progressDialog_Downloadmap = new ProgressDialog(Papago.this);
			progressDialog_Downloadmap.setIcon(R.drawable.icon_logo);
			progressDialog_Downloadmap.setTitle(R.string.notice_title);
			progressDialog_Downloadmap.setMessage(message_mapS2);
			progressDialog_Downloadmap.setMax(0);
			progressDialog_Downloadmap.setProgress(0);
			progressDialog_Downloadmap.setCancelable(true);
			progressDialog_Downloadmap
					.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog_Downloadmap.show();
			progressDialog_Downloadmap.setOnCancelListener(l_mapS2);

			return progressDialog_Downloadmap;

			// ##################################################//
			// --- Internet needed
			// ##############################################//
		case DIALOG_WIFI_ERROR:
			// Not cancelable; OK only closes it.
			return new AlertDialog.Builder(Papago.this)
					.setIcon(R.drawable.s1_title)
					.setTitle(R.string.notice_title)
					.setMessage(R.string.InternetNeeded)
					.setCancelable(false)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							}).create();

			// ##################################################//
			// --- download failed, Internet needed
			// ##############################################//
		case DIALOG_IMAP_NOT_CONNECT:
			// Not cancelable; OK finishes the activity.
			return new AlertDialog.Builder(Papago.this)
					.setIcon(R.drawable.icon_logo)
					.setTitle(R.string.app_name)
					.setCancelable(false)
					.setMessage(R.string.iMapDownloadErrorInternetNeeded)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									finish();
								}
							}).create();

			// ##################################################//
			// --- StreetView
			// ##############################################//
		case DIALOG_GOOGLESTREETVIEW_ALERT:
			// OK calls OpenStreetView with bIsClick_OK false. Since the flag is set by then, that
			// call opens the street view.
			return new AlertDialog.Builder(Papago.this)
					.setIcon(R.drawable.s1_title)
					.setTitle(R.string.notice_title)
					.setMessage(R.string.alert_dialog_streetviewMessage)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									OpenStreetView(m_dStreetViewLon,
											m_dStreetViewLat, false);// 此地點的GPS
									dialog.dismiss();
								}
							}).setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create();
			// end StreetView

			// ##################################################//
			// --- start record
			// ##############################################//

		case DIALOG_START_RECORD_WARNING:
			// Shown once per process by StartRecordVideo; OK only closes it.
			return new AlertDialog.Builder(Papago.this)
					.setIcon(R.drawable.s1_title)
					.setTitle(R.string.notice_title)
					.setMessage(R.string.alert_dialog_startrecordMessage)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}

							}).create();

			// ##################################################//
			// --- Check Netowkr State
			// ##############################################//
		case DIALOG_MSG_DOWNLOADMAP:

			// Cancelling ends the app. Both download paths need internet and wifi turned on, then
			// run mapUpdate(1) unless the map URL fetch failed.
			DialogInterface.OnCancelListener e = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					SystemExit();
				}
			};

			// With a telephony service, the wifi button downloads at once and the other button
			// registers the network receivers first. This builder is shown here and the shown
			// dialog is returned.
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			if (telephonyManager != null) {
				return new AlertDialog.Builder(Papago.this)
						.setTitle(R.string.notice_title)
						.setMessage(R.string.alert_dialog_downmapfile_usingnerwork)
						.setOnCancelListener(e)
						.setPositiveButton(R.string.usingWifiDownloadMap,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

										dialog.dismiss();

										if ((haveInternet())
												&& (isWifiEnabled())) {// if wifi is on
											if (!apiPassed) {// if download api is not ok
												showDialog(DIALOG_IMAP_NOT_CONNECT);
											} else {
												mapUpdate(1);
											}

										} else {
											showDialog(DIALOG_WIFI_ERROR);
										}

									}
								})
						.setNegativeButton(R.string.using3GandWifiDownloadMap,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// Registering here sets g_isUnregister, so Papago_init
										// will remove these receivers once the map boots.
										IntentFilter filter = new IntentFilter();

										filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
										registerReceiver(mWifiBroadcastReceiver,
												filter);

										IntentFilter filter1 = new IntentFilter();

										filter1.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
										registerReceiver(
												mMobileNetworkBroadcastReceiver,
												filter1);

										g_isUnregister = true;

										if ((haveInternet())
												&& (isWifiEnabled())) {// if wifi is on
											if (!apiPassed) {// if download api is not ok
												showDialog(DIALOG_IMAP_NOT_CONNECT);
											} else {
												mapUpdate(1);
											}

										} else {
											showDialog(DIALOG_WIFI_ERROR);
										}
									}
								}).show();
			}
			// Without a telephony service there is one button, which registers the receivers
			// before trying the download.
			return new AlertDialog.Builder(Papago.this)
					.setTitle(R.string.notice_title)
					.setMessage(R.string.alert_dialog_downmapfile_usingnerwork)
					.setOnCancelListener(e)
					.setPositiveButton(R.string.usingWifiDownloadMap,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									IntentFilter filter = new IntentFilter();

									filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
									registerReceiver(mWifiBroadcastReceiver,
											filter);

									IntentFilter filter1 = new IntentFilter();

									filter1.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
									registerReceiver(
											mMobileNetworkBroadcastReceiver,
											filter1);

									g_isUnregister = true;

									if ((haveInternet())
											&& (isWifiEnabled())) {// if wifi is on
										if (!apiPassed) {// if download api is not ok
											showDialog(DIALOG_IMAP_NOT_CONNECT);
										} else {
											mapUpdate(1);
										}

									} else {
										showDialog(DIALOG_WIFI_ERROR);
									}
								}
							}).show();

		// ##################################################//
		// --- Update APK and exit
		// ##############################################//
		case DIALOG_MSG_UPDATE_APK:

			// Cancel and OK both start the updater activity through the am shell command, wait 1
			// s, and end the app.
			DialogInterface.OnCancelListener q = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					Process pr = null;
					try {
						pr = Runtime
								.getRuntime()
								.exec("am start -n com.ixretix.S1.update/com.ixretix.S1.update.PapagoUpdate");
						Thread.sleep(1000);
					} catch (IOException e) {
						e.printStackTrace();
					} catch (InterruptedException e) {
						e.printStackTrace();
					} finally {
						if (pr != null)
							pr.destroy();
						Log.d("", "Done");
					}
					dialog.dismiss();
					SystemExit();
				}

			};
			return new AlertDialog.Builder(Papago.this)
					.setTitle(R.string.alert_dialog_UpdateApk)
					.setMessage(R.string.alert_dialog_UpdateApkContext)
					.setOnCancelListener(q)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Process pr = null;
									try {

										pr = Runtime
												.getRuntime()
												.exec("am start -n com.ixretix.S1.update/com.ixretix.S1.update.PapagoUpdate");
										Thread.sleep(1000);
									} catch (IOException e) {
										e.printStackTrace();
									} catch (InterruptedException e) {
										e.printStackTrace();
									} finally {
										if (pr != null)
											pr.destroy();
										Log.d("", "Done");
									}
									dialog.dismiss();

									SystemExit();
								}
							}).create();

		// ##################################################//
		// --- dialog which check clipboard
		// ##############################################//
		case DIALOG_Clipboard_Has_Content:
			// Both buttons only close the dialog.
			return new AlertDialog.Builder(Papago.this)
					.setIcon(R.drawable.s1_title)
					.setTitle(R.string.notice_title)
					.setMessage(R.string.Alter_DIALOG_Clipboard)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();

								}
							})
					.setNegativeButton(
							R.string.alert_dialog_clean_Clipboard,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();

		// ##################################################//
		// --- Waitting for connection
		// ##############################################//
		case DIALOG_WAITING_DOWNLOADMAP:
			// Not cancelable. It is dismissed by the first progress indication and by onResume.
			DialogInterface.OnCancelListener h = new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					showDialog(DIALOG_CANCEL_DOWNLOADMAP);
				}

			};

			Resources res1 = getResources();
			String message1 = res1
					.getString(R.string.alert_dialog_waitforconnection);
			progressDialog_WaitingConnection = new ProgressDialog(Papago.this);
			progressDialog_WaitingConnection.setIcon(R.drawable.s1_title);
			progressDialog_WaitingConnection.setTitle(R.string.notice_title);
			progressDialog_WaitingConnection.setMessage(message1);
			progressDialog_WaitingConnection.setCancelable(false);
			progressDialog_WaitingConnection
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog_WaitingConnection.show();
			return progressDialog_WaitingConnection;

		// ##################################################//
		// --- Re-try for map
		// ##############################################//
		case DIALOG_MSG_Re_DOWNLOADMAP:

			// Yes shows the download choice again; No or cancel ends the app.
			DialogInterface.OnCancelListener l01 = new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					SystemExit();
				}
			};

			return new AlertDialog.Builder(Papago.this)
					.setIcon(R.drawable.s1_title)
					.setTitle(R.string.notice_title)
					.setMessage(R.string.alert_DIALOG_MSG_Retry)
					.setOnCancelListener(l01)
					.setPositiveButton(R.string.alert_dialog_iPoi_Yes,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									showDialog(DIALOG_MSG_DOWNLOADMAP);
								}

							})
					.setNegativeButton(R.string.alert_dialog_iPoi_No,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									SystemExit();
								}
							}).create();

		// ##################################################//
		// --- memory space not enough
		// ##############################################//
		case DIALOG_SPACE_NOT_ENOUGH:

			// OK or cancel ends the app.
			DialogInterface.OnCancelListener l0 = new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					SystemExit();
				}
			};

			return new AlertDialog.Builder(Papago.this)
					.setIcon(R.drawable.s1_title)
					.setTitle(R.string.notice_title)
					.setMessage(R.string.Alter_DIALOG_SPACE_NOT_ENOUGH)
					.setOnCancelListener(l0)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									SystemExit();
									dialog.dismiss();
								}
							}).create();

		// ##################################################//
		// --- Update old APK
		// ##############################################//
		case DIALOG_MSG_UPDATE_OLD_APK:

			// Cancel and the negative button run a shell rm on the old APK; OK starts the updater
			// and ends the app.
			DialogInterface.OnCancelListener l3 = new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					try {
						Runtime.getRuntime().exec("su");
						Runtime.getRuntime().exec(
								"rm /mnt/sdcard/Navi/update/WayGO260.apk");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			};

			return new AlertDialog.Builder(Papago.this)
					.setTitle(R.string.alert_dialog_UpdateApk)
					.setMessage(R.string.alert_dialog_UpdateOldApkContext)
					.setOnCancelListener(l3)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Process pr = null;
									try {
										pr = Runtime
												.getRuntime()
												.exec("am start -n com.ixretix.S1.update/com.ixretix.S1.update.PapagoUpdate");
										Thread.sleep(1000);
									} catch (IOException e) {
										e.printStackTrace();
									} catch (InterruptedException e) {
										e.printStackTrace();
									} finally {
										if (pr != null)
											pr.destroy();
										Log.d("", "Done");
									}
									dialog.dismiss();

									SystemExit();
								}
							})
					.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									try {
										Runtime.getRuntime().exec("su");
										Runtime.getRuntime().exec(
												"rm /mnt/sdcard/Navi/update/WayGO260.apk");
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}).create();

		// ~~~~~~~~~~~~~~
		// --- iMap Update
		// ~~~~~~~~~~~~~~

		case _DIALOG_IMAP_UPDATE_BEGIN_OPTIONS:
			// Not cancelable. Show me starts the update download. Not now only closes this dialog
			// and the waiting dialogs.
			return new AlertDialog.Builder(this)
					.setIcon(R.drawable.s1_title)
					.setTitle(R.string.notice_title)
					.setCancelable(false)
					.setMessage(
							R.string.dialogIMapUpdateBeginOptionsPromptMessage)
					.setPositiveButton(
							R.string.dialogIMapUpdateBeginOptionsShowMe,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

									if (progressDialog_WaitingConnection != null)
										progressDialog_WaitingConnection
												.dismiss();
									if (Watting_Checkversion_Dlg != null)
										Watting_Checkversion_Dlg.dismiss();

									// That call sets the state to running download and extract,
									// and the state set next replaces it, so this download's
									// progress goes to the dialog as a first download.
									sendBeginInitialDownloadReqForIMapUpdate();
									PapagoStatus ps = getPapagoStatus();
									ps.state(PapagoStatus.STATE.IMAP_INITIALDOWNLOADING);
									ps.notifyEvent(PapagoStatus.NotifyEvent.ENTER_RUNNING_IMAP_UPDATE_DOWNLOADEXTRACTING);
								}

							})
					.setNegativeButton(
							R.string.dialogIMapUpdateBeginOptionsNotNow,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

									if (progressDialog_WaitingConnection != null)
										progressDialog_WaitingConnection
												.dismiss();
									if (Watting_Checkversion_Dlg != null)
										Watting_Checkversion_Dlg.dismiss();
								}

							}).create();

		// Cancelable spinner; handleCheckUpdateCnf dismisses it when the check answers.
		case DIALOG_WAITING_CHECKVERSION:

			String message3 = getResources().getString(
					R.string.alert_dialog_waittingchackversion);
			Watting_Checkversion_Dlg = new ProgressDialog(Papago.this);
			Watting_Checkversion_Dlg.setIcon(R.drawable.s1_title);
			Watting_Checkversion_Dlg.setTitle(R.string.notice_title);
			Watting_Checkversion_Dlg.setMessage(message3);
			Watting_Checkversion_Dlg.setMax(100);
			Watting_Checkversion_Dlg.setProgress(0);
			Watting_Checkversion_Dlg
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			Watting_Checkversion_Dlg.setCancelable(true);
			Watting_Checkversion_Dlg.show();
			return Watting_Checkversion_Dlg;

		// OK ends the process.
		case DIALOG_UPDATE_COMPLETE:

			return new AlertDialog.Builder(this)
					.setIcon(R.drawable.s1_title)
					.setTitle(R.string.notice_title)
					.setMessage(R.string.toastIMapUpdateCompleteSuccess)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									System.exit(0);
									dialog.dismiss();
								}
							}).create();

		// handleUpgradeRsp dismisses it when the upgrade confirmation arrives.
		case DIALOG_WAITING_UPGRADE:

			String message5 = getResources().getString(
					R.string.iMapUpdateDialogMessageUpgradeProgress);
			Watting_Upgrade_Dlg = new ProgressDialog(Papago.this);
			Watting_Upgrade_Dlg.setIcon(R.drawable.s1_title);
			Watting_Upgrade_Dlg.setTitle(R.string.notice_title);
			Watting_Upgrade_Dlg.setMessage(message5);
			Watting_Upgrade_Dlg.setMax(100);
			Watting_Upgrade_Dlg.setProgress(0);
			Watting_Upgrade_Dlg
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			Watting_Upgrade_Dlg.setCancelable(true);
			Watting_Upgrade_Dlg.show();
			return Watting_Upgrade_Dlg;

		// OK only closes it.
		case DIALOG_ALREADY_UP_TO_DATE:

			return new AlertDialog.Builder(this)
					.setIcon(R.drawable.s1_title)
					.setTitle(R.string.notice_title)
					.setMessage(R.string.iMapUpdateToastAlreadyUpToDate)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							}).create();

		case DIALOG_IMAP_PENDING:

			// Cancelling, or Quit, ends the app. Continue always sends RESUME_REQ, and retryFlag
			// decides when it restarts IMap instead.
			DialogInterface.OnCancelListener iMapRetry = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					SystemExit();
				}
			};

			return pending_msg = new AlertDialog.Builder(Papago.this)
					.setIcon(R.drawable.s1_title)
					.setTitle(R.string.notice_title)
					.setOnCancelListener(iMapRetry)
					.setMessage(mUStrResult)
					.setPositiveButton(
							R.string.Alter_Dialog_Btn_ContiuneTry,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// after several retries, restart the initial download
									if (retryFlag < 5) {
										retryFlag = retryFlag + 1;
									} else {
										retryFlag = 0;
										Dialogflag = false;

										// iMapRetry replaces _iMap, so both
										// BEGIN_INITIAL_DOWNLOAD_REQ and the RESUME_REQ after it
										// go to the new instance.
										iMapRetry();
										IMap.BeginInitialDownloadReq q = new IMap.BeginInitialDownloadReq(
												true, IMap.AllowedNetworkTypes.WIFI,
												IMap.OperationType.IMAP_DOWNLOAD);
										_iMap.sendMessage(
												MSG.IMAP.BEGIN_INITIAL_DOWNLOAD_REQ
														.ordinal(), q);
										_papagoStatus
												.state(PapagoStatus.STATE.IMAP_INITIALDOWNLOADING);
									}
									_iMap.sendMessage(MSG.IMAP.RESUME_REQ
											.ordinal());

									dialog.dismiss();
								}
							})
					.setNegativeButton(R.string.alert_quit,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									SystemExit();
								}
							}).create();

		// OK or cancel ends the app.
		case DIALOG_iMap_Error:

			DialogInterface.OnCancelListener m4 = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					SystemExit();
				}
			};

			return new AlertDialog.Builder(Papago.this)
					.setIcon(R.drawable.s1_title)
					.setTitle(R.string.notice_title)
					.setMessage(R.string.iMapDownloadError)
					.setOnCancelListener(m4)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									SystemExit();
								}
							}).create();

		// OK or cancel only closes it; the app keeps running.
		case DIALOG_UPDATE_ERROR:
			DialogInterface.OnCancelListener EndActivity = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();

				}
			};

			return new AlertDialog.Builder(Papago.this)
					.setIcon(R.drawable.s1_title)
					.setTitle(R.string.notice_title)
					.setMessage(R.string.iMapDownloadErrorReboot)
					.setOnCancelListener(EndActivity)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();

								}
							}).create();

		// ================================
		// === service pack
		// ================================
		case DIALOG_SHOW_UPDATE_INSTALL_SERVICEPACK:
			{
				// Not cancelable. It is shown here so its views exist before their text is
				// enlarged. OK copies the bundled APK and opens the installer.
				AlertDialog servicePackDialog = new AlertDialog.Builder(Papago.this)
						.setIcon(R.drawable.s1_title)
						.setTitle(R.string.notice_title)
						.setMessage(R.string.ids_dialog_servicepack_dl_install)
						.setCancelable(false)
						.setPositiveButton(R.string.alert_dialog_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										getAssetsServicePack();
									}
								}).create();
				servicePackDialog.show();
				// enlarge message and button text
				TextView messageView = (TextView) servicePackDialog
						.findViewById(android.R.id.message);
				Button positiveButton = servicePackDialog
						.getButton(AlertDialog.BUTTON_POSITIVE);
				messageView.setTextSize(26.0F);
				positiveButton.setTextSize(24.0F);
				return servicePackDialog;
			}

		case DIALOG_SHOW_INSTALL_SERVICEPACK_:
			{
				// Same as the update dialog, with the install wording and the install-now button.
				AlertDialog servicePackDialog = new AlertDialog.Builder(Papago.this)
						.setIcon(R.drawable.s1_title)
						.setTitle(R.string.notice_title)
						.setMessage(R.string.ids_dialog_servicepack_install)
						.setCancelable(false)
						.setPositiveButton(R.string.alert_dialog_nowinstall,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										getAssetsServicePack();
									}
								}).create();
				servicePackDialog.show();
				TextView messageView = (TextView) servicePackDialog
						.findViewById(android.R.id.message);
				Button positiveButton = servicePackDialog
						.getButton(AlertDialog.BUTTON_POSITIVE);
				messageView.setTextSize(26.0F);
				positiveButton.setTextSize(24.0F);
				return servicePackDialog;
			}

		// ================================
		// === update APK
		// ================================
		case DIALOG_UPDATE_APK_BEGIN_OPTIONS:
			// Not cancelable. The first button opens the APK download dialog and starts the
			// download; the second only closes.
			return new AlertDialog.Builder(Papago.this)
					.setIcon(R.drawable.s1_title)
					.setTitle(R.string.notice_title)
					.setMessage(R.string.dialogUpdateAPKBeginOptionsPromptMessage)
					.setCancelable(false)
					.setPositiveButton(
							R.string.dialogIMapUpdateBeginOptionsShowMe,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									showDialog(DIALOG_VIEW_DOWNLOADAPK);
									UpdateAPK();
								}
							})
					.setNegativeButton(
							R.string.dialogIMapUpdateBeginOptionsNotNow,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							}).create();

		case DIALOG_DEBUGMODE_WARNING:
			// Shown by papagoInit when LogError writes to a file.
			return new AlertDialog.Builder(Papago.this)
					.setIcon(R.drawable.s1_title)
					.setTitle(R.string.notice_title)
					.setMessage(R.string.alert_dialog_DEBUGMODE)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							}).create();

		// ================================
		// === STT2Navi install, then restart the app
		// ================================
		case DIALOG_SHOW_INSTALL_STT2NAVI_:
			{
				AlertDialog sttDialog = new AlertDialog.Builder(Papago.this)
						.setIcon(R.drawable.s1_title)
						.setTitle(R.string.notice_title)
						.setMessage(R.string.ids_dialog_stt2navi_install)
						.setCancelable(false)
						.setPositiveButton(R.string.alert_dialog_nowinstall,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// Copies and installs the bundled APK, then sets a
										// one-shot alarm to relaunch this activity 10 s later and
										// ends the process.
										getAssetsSTT2Navi();
										Intent intent = new Intent(Papago.this,
												Papago.class);
										PendingIntent activity = PendingIntent
												.getActivity(Papago.this, 87510123,
														intent,
														PendingIntent.FLAG_CANCEL_CURRENT);
										((AlarmManager) getSystemService(ALARM_SERVICE))
												.set(AlarmManager.RTC,
														System.currentTimeMillis() + 10000L,
														activity);
										System.exit(0);
									}
								}).create();
				sttDialog.show();
				TextView messageView = (TextView) sttDialog
						.findViewById(android.R.id.message);
				Button positiveButton = sttDialog
						.getButton(AlertDialog.BUTTON_POSITIVE);
				messageView.setTextSize(26.0F);
				positiveButton.setTextSize(24.0F);
				return sttDialog;
			}

		case DIALOG_SHOW_UPDATE_INSTALL_STT2Navi:
			{
				// Same relaunch flow as the install dialog, with the update wording.
				AlertDialog sttDialog = new AlertDialog.Builder(Papago.this)
						.setIcon(R.drawable.s1_title)
						.setTitle(R.string.notice_title)
						.setMessage(R.string.ids_dialog_stt2navi_dl_install)
						.setCancelable(false)
						.setPositiveButton(R.string.alert_dialog_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										getAssetsSTT2Navi();
										Intent intent = new Intent(Papago.this,
												Papago.class);
										PendingIntent activity = PendingIntent
												.getActivity(Papago.this, 87510123,
														intent,
														PendingIntent.FLAG_CANCEL_CURRENT);
										((AlarmManager) getSystemService(ALARM_SERVICE))
												.set(AlarmManager.RTC,
														System.currentTimeMillis() + 10000L,
														activity);
										System.exit(0);
									}
								}).create();
				sttDialog.show();
				TextView messageView = (TextView) sttDialog
						.findViewById(android.R.id.message);
				Button positiveButton = sttDialog
						.getButton(AlertDialog.BUTTON_POSITIVE);
				messageView.setTextSize(26.0F);
				positiveButton.setTextSize(24.0F);
				return sttDialog;
			}

		// ================================
		// === get IMEI
		// ================================
		case DIALOG_WAITING_GET_IMEI:
			// Cancelable wait dialog; waitingGetimei and dismissImeiDiolog close it.
			getResources().getString(R.string.alert_dialog_download_mapS2);
			String s_ = "等待讀取imei碼";
			progressDialog_WaitingGetimei = new ProgressDialog(Papago.this);
			progressDialog_WaitingGetimei.setIcon(R.drawable.icon_logo);
			progressDialog_WaitingGetimei.setTitle(R.string.notice_title);
			progressDialog_WaitingGetimei.setMessage(s_);
			progressDialog_WaitingGetimei.setCancelable(true);
			progressDialog_WaitingGetimei
					.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog_WaitingGetimei.show();
			return progressDialog_WaitingGetimei;

		default:
			break;
		}
		return dg;
	}

	/**
	 * Storage-root OrganicS2 path that hasSDCard checks.
	 */
	public  static String SD_PATH = null;
		
		/**
		 * Subtracts the argument from the running counter and returns m_nLonReturnPW only when the
		 * counter lands exactly on zero, and 1000 otherwise. With the counter at 8751, a call with
		 * 8751 returns it; any later non-zero call moves the counter away again.
		 */
		public static int CorrectLon(int lon_stable) {
			m_nCorrectLon -= lon_stable;
			if ( m_nCorrectLon == 0 )
				return m_nLonReturnPW;
			return 1000;
		}
		/**
		 * Same as CorrectLon for the latitude counter and m_nLatReturnPW.
		 */
		public static int CorrectLat(int lat_stable) {
			m_nCorrectLat -= lat_stable;
			if ( m_nCorrectLat == 0 )
				return m_nLatReturnPW;
			return 1000;
		}
		/**
		 * Returns the sum of the two values, which GetRandamShift accepts as its matching
		 * argument.
		 */
		public static int SetDemoMode(){
			return m_nLonReturnPW + m_nLatReturnPW;
		}
		/**
		 * Both branches compute a new shift in -9999..9999, but only the matching sum also stores
		 * it in m_nGPSRandomShift.
		 */
		public static int GetRandamShift(int password){
			if (password == m_nLonReturnPW + m_nLatReturnPW)
				return m_nGPSRandomShift = (int)System.currentTimeMillis() % 10000;
			return  (int)System.currentTimeMillis() % 10000;
		}
		
		/**
		 * Lowers the stored shift by value and always returns 4047.
		 */
		public static int CleanGPSRandomShift(int value){
			m_nGPSRandomShift -= value;
			return  4047;
		}
		/**
		 * Only the matching value clears the demo timeout; it always returns 1193.
		 */
		public static int CloseDemoTimeOut (int pw){
			if (pw == m_nLonReturnPW)
				m_nDemoTimeOUT = 0;
			return  1193;
		}
		
		/**
		 * Chooses the NaviOBU folder. The parent of the app's external files folder is the
		 * default; the storage root is used only when OrganicS2 exists there and not in the
		 * default. It always sets NAVI_FOLDER with a trailing separator, and returns whether
		 * OrganicS2 exists in the chosen folder.
		 */
		public boolean hasSDCard() {   
			File file= new File(getExternalFilesDir(null).getParent());
		
		   NAVI_FOLDER = file.getAbsolutePath() + "/NaviOBU/";
		   NaviFolderName = file.getAbsolutePath() + "/NaviOBU";
		   
		   String organicPath = NAVI_FOLDER + "OrganicS2/";
		   boolean bSDCartFullPath = false;
		   if (new File(organicPath).exists()) {
			   bSDCartFullPath = true;
		   }
		   SD_PATH = Environment.getExternalStorageDirectory() + "/NaviOBU/OrganicS2/";
		   boolean bEmulate = false;
		   if (new File(SD_PATH).exists()) {
			   if (!bSDCartFullPath)
			   {
				   bEmulate = true;
			   }
		   }
		   
		   // fall back to the external storage root when only that copy holds the map data
		   if ( bEmulate )
		   {
			   NAVI_FOLDER = Environment.getExternalStorageDirectory() + "/NaviOBU/";
			   NaviFolderName = Environment.getExternalStorageDirectory() + "/NaviOBU";
			   organicPath = NAVI_FOLDER + "OrganicS2/";
		   }
		   
      if (NAVI_FOLDER != null )
      {
             String strNavi = NAVI_FOLDER;
             int length = strNavi.length();
             
             if ( length > 0 )
             {
                    if (!strNavi.substring(length-1, length).equalsIgnoreCase(FileIO_Common_Variable.fileSeparator) )
                    {
                           NAVI_FOLDER += FileIO_Common_Variable.fileSeparator;
                    }
             }
      }
		   
       return (new File(organicPath).exists());
		   
}
		
		//*********************************************************
	    //*  Function:    getDVRVideoList()
	    //*  Parameters:  none.  
	    //*  Return:      none.
	    //*  Remark:      get DVR Video File List form local.
	    //*********************************************************	
		public void getDVRVideoList()
		{
			// Creates NAVI_FOLDER/DVR if needed and appends up to 8 .3gp paths in listing order.
			// It does not clear videoArrayList, so a second call adds the paths again.
			String dirPath = NAVI_FOLDER+"DVR"+fileSeparator;
			File videoFile =new File(dirPath);
			if(!videoFile.exists()){
				videoFile.mkdirs();
			}
			String[] STRfileList=videoFile.list(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					return (filename.endsWith(".3gp"));
				}
			});
			for(int i=0, fileLimit =0;i < STRfileList.length && fileLimit < 8;i++,fileLimit++){
				String filePath = dirPath + STRfileList[i];
				videoArrayList.add(filePath);
			}
		}

		//*********************************************************
	    //*  Function:    newVideoItemString()
	    //*  Parameters:  none.  
	    //*  Return:      String: newVideoItmeString
	    //*  Remark:      Create new Item for videoArrayList.
	    //*********************************************************			
		public static String newVideoItemString() {
			// Names the clip after the time 1.3 s ahead, in the yyyy_MM_dd_HH_mm_ss form. With 8
			// entries held, the oldest file is deleted, and its entry is removed only if the
			// delete worked; the new path is added either way.
			String dirPath = NAVI_FOLDER+"DVR"+fileSeparator;
			long deltaTime = 1300;
			Date newDate = new Date(new java.util.Date().getTime()+deltaTime);
	        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
			String filePath = dateFormat.format(newDate);
			
			Log.d("DvrItemTest","Papago.newVideoItemString() called "+"filepath" +": "+filePath);

			filePath = dirPath +filePath+".3gp";

			if(videoArrayList.size()>= 8){
				String lastItem = videoArrayList.get(0);
				File lastFile = new File(lastItem);
				boolean lastDeleteStatus = lastFile.delete();
				if(lastDeleteStatus){
					videoArrayList.remove(0);
				}
				videoArrayList.add(filePath);
			}
			else{
				videoArrayList.add(filePath);
			}
			
			return filePath;
		}
		/**
		 * Prepares and shows the player surface, then plays; a failure during play is ignored.
		 */
		public void playVideo(String VideopathName,String name,int a, int b){
			myPlayer.Init();
			myPlayer.show(true);//open SurfaceView
			try { 
				myPlayer.play(VideopathName,name,a,b);
			} catch (Exception e) {
			}
		}
		
		/**
		 * Opens what ShowDialog asked for. removeDialog comes first so onCreateDialog builds the
		 * dialog again with the current fields. The inline edit and hide styles open nothing here.
		 * The request is always cleared at the end.
		 */
		public void checkJob() {
			if ( mUShowEditDialog == 1 )
			{
				switch ( mUEditStyle )
				{
					case 14795: // edit string UI
						 Log.d("Papago","checkJob 1 !!!!!!!! Not implement yet !!!!!!!!");
						break;
					case 14796: // input closed, nothing to show
						break;
					default:
						removeDialog(mUEditStyle);
						showDialog(mUEditStyle);
						break;
				}
				
			}
			mUShowEditDialog = 0;
		}
		
		/**
		 * Static, so it needs mUserText from mylayout. It shows and focuses the inline field only
		 * for EDIT_IME_TEXT, and hides it otherwise.
		 */
		public static void UpdateInputView()
		{
			if ( mUEditStyle == 14795 )
			{
				mUserText.setVisibility(View.VISIBLE);
				mUserText.requestFocus();
			}
			else
			{
				mUserText.clearFocus();
				mUserText.setVisibility(View.GONE);
			}
		}
		
		public static void SetEditDialogTitle(String strTitle)
		{
			mUStrEditTitle = strTitle;
		}
		/**
		 * 0 asks for landscape, 1 for portrait, and any other value for sensor. The checks compare
		 * with the ActivityInfo values 0, 1 and 4 for those, so an unchanged request is not made
		 * twice.
		 */
		public void SetScreenOrientation(int nType)
		{
			nScreenOrientationType = nType;
     	   switch ( nType )
     	   {
     	   case 0:
     		   if ( getRequestedOrientation() != 0 )
     		   {
     			  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
     		   }
     		   break;
     	   case 1:
     		   if ( getRequestedOrientation() != 1 )
     		   {
     			   setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
     		   }
     		   break;
     	   case 2:
     		   if ( getRequestedOrientation() != 4 )
     		   {
     			   setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
     		   }
     		   break;
			default:
				if ( getRequestedOrientation() != 4 )
				   {
					   setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				   }
				   break;
     	   }
		}

		/**
		 * Records what checkJob should show next. Type 1 is the text dialog, 2 the number dialog,
		 * 3 the inline field (filled now), 5 hides the inline field and 6 the system message; min
		 * is used as the maximum length. Any other type keeps the old style but still sets the
		 * request flag.
		 */
		public static void ShowDialog(String message, int min, int type)
		{
			   mUShowEditDialog = 1;
			   switch ( type )
			   {
			   case 1:
				   mUEditStyle = 14791;
				   mUStrResult = message;
				   mUStrLen = min;
				   
				   break;
			   case 2:
				   mUEditStyle = 14792;
				   mUStrResult = message;
				   mUStrLen = min;
				   break;
			   case 3:
				   mUEditStyle = 14795;
				   mUStrResult = message;
				   mUStrLen = min;
				   
				   mUserText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(mUStrLen)});
				   mUserText.setSingleLine();
				   mUserText.setText(mUStrResult);
				   mUserText.setVisibility(View.VISIBLE);
				   
				   break;
			   case 5:
				   mUEditStyle = 14796;
				   mUserText.setVisibility(View.GONE);
				   break;
			   case 6:
				   mUEditStyle = 14797;
				   break;
			   }
		}
		
		/**
		 * Type 0 hides the inline field and type 1 shows it with the text and the cursor at the
		 * end; length filters are set only if it was hidden.
		 */
		public static void ShowInput(String message, int min, int type)
		{
			switch ( type)
			{
			case 0:  //close
				mUEditStyle = 14796;
				mUserText.requestFocus();
				break;
			case 1: //show
				
				mUEditStyle = 14795;
				mUStrResult = message;
				mUStrLen = min;
				   
				if ( mUserText.getVisibility() != View.VISIBLE )
				{
					mUserText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(mUStrLen)});
				   	mUserText.setSingleLine();
				}
				mUserText.setText(mUStrResult);
				
				mUserText.setSelection(mUserText.length());
				break;
				   
			}
			UpdateInputView();
		}

		/**
		 * Old SensorListener callback. Sensor id 1 is orientation, whose values[0] is the azimuth
		 * in degrees, passed on as an int.
		 */
		@Override
		public void onSensorChanged(int sensor, float[] values) {
			synchronized (this) {
				// 1: orientation sensor
				if (sensor == 1 && PapagoJNI.init) {
					PapagoJNI.sensor_orientation_x = (int) values[0];
				}
			}
		}

		/**
		 * Makes sure the helper exists in the files folder, calling FileUtility.copy with the
		 * NAVI_FOLDER copy when it does not. It marks the helper read and execute with chmod 555
		 * and starts it with the files folder, the tunnel name and the data file as arguments.
		 * Errors are ignored.
		 */
		public static void startTServer() {
			FileUtility serverFile = new FileUtility(parent_file.getAbsolutePath() + fileSeparator + "tserver");
			if (!serverFile.is_valid) {
				FileUtility naviServerFile = new FileUtility(NAVI_FOLDER + "tserver");
				if (naviServerFile.is_valid) {
					FileUtility.copy(serverFile.fileName, naviServerFile.fileName);
				}
			}
			serverFile.readInfo();
			if (serverFile.is_valid) {
				String chmodCommand = "chmod 555 " + serverFile.fileName;
				try {
					Runtime.getRuntime().exec(chmodCommand).waitFor();
				} catch (Exception e) {
				}
				ProcessBuilder builder = new ProcessBuilder(serverFile.fileName, parent_file.getAbsolutePath(),
						"ttunnel", NAVI_FOLDER + "CNPackage.dat");
				builder.directory(parent_file);
				try {
					builder.start();
				} catch (Exception e) {
				}
			}
		}

		/**
		 * Remembers the first UTC time it is given. Once the demo timeout is on and more than 10
		 * calls have passed, the time since then is checked.
		 */
		public void CheckValidDate(long utcTime) {
			if (!m_IsGetFirstUTCTime) {
				m_firstUtcTime = utcTime;
				m_IsGetFirstUTCTime = true;
			}
			checktime++;
			// demo expires 30 minutes after the first UTC time
			if (m_nDemoTimeOUT == 1 && checktime > 10 && utcTime - m_firstUtcTime > 1800000L) {
				showDialog(14800);
				m_nDemoTimeOUT = 0;
			}
		}

		/**
		 * The Date(year - 1900, zero-based month, day) constructor sets the limit; any utcTime
		 * after that moment shows the overdue dialog on every call.
		 */
		public void DemoDate(long utcTime) {
			Date expireDate = new Date(114, 11, 31, 0, 0);
			Date currentDate = new Date(utcTime);
			checktime++;
			if (currentDate.compareTo(expireDate) == 1) {
				showDialog(14800);
			}
		}

		/**
		 * Replaces the intent so later CheckIntent calls see the new one, then sends a navigate-to
		 * from the name, lat and lon extras. Unlike Papago_init, the name may be null here.
		 */
		@Override
		public void onNewIntent(Intent intent) {
			setIntent(intent);
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				String name = null;
				if (extras.containsKey("name")) {
					name = getIntent().getStringExtra("name");
					getIntent().removeExtra("name");
				}
				long lat = 0;
				if (extras.containsKey("lat")) {
					lat = getIntent().getLongExtra("lat", 0L);
					getIntent().removeExtra("lat");
				}
				long lon = 0;
				if (extras.containsKey("lon")) {
					lon = getIntent().getLongExtra("lon", 0L);
					getIntent().removeExtra("lon");
				}
				if (lat != 0 && lon != 0 && PapagoJNI.init) {
					PapagoJNI.commandxPaPaGO(201, name, (int) lon, (int) lat);
				}
			}
		}

		public void cmdOpenSetting() {
			Intent intent = new Intent();
			intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
			startActivity(intent);
		}

		/**
		 * Fetches one fixed file into folder + fileName on the calling thread, so folder needs a
		 * trailing separator. mkdir makes only the last folder level. It returns 0 once any bytes
		 * are written and -10 otherwise.
		 */
		public int DownloadFiles2(String folder, String fileName) {
			nRetCode = -10;
			InputStream inputStream = null;
			FileOutputStream outputStream = null;
			try {
				inputStream = new URL("http://downloads.example/PRS_MTMC8A.bin").openStream();
				DataInputStream dataStream = new DataInputStream(inputStream);
				byte[] buffer = new byte[1024];
				File dir = new File(folder);
				if (!dir.isDirectory()) {
					dir.mkdir();
				}
				String filePath = folder + fileName;
				outputStream = new FileOutputStream(new File(filePath));
				while (true) {
					int read = dataStream.read(buffer);
					if (read <= 0) {
						break;
					}
					outputStream.write(buffer, 0, read);
					nRetCode = 0;
				}
			} catch (MalformedURLException e) {
				Log.e("SYNC getUpdate", "malformed url error", e);
			} catch (IOException e) {
				Log.e("SYNC getUpdate", "io error", e);
			} catch (SecurityException e) {
				Log.e("SYNC getUpdate", "security error", e);
			} finally {
				try {
					if (outputStream != null) outputStream.close();
				} catch (IOException e) {
				}
				try {
					if (inputStream != null) inputStream.close();
				} catch (IOException e) {
				}
			}
			return nRetCode;
		}

		/**
		 * Downloads and passes the result code straight to the engine's TMC handler.
		 */
		public void DownloadFile(String folder, String fileName) {
			mStoreFilePath_Folder = folder;
			mStoreFilePath_Name = fileName;
			nRetCode = DownloadFiles2(folder, fileName);
			PapagoJNI.cbDownloadTMCFileHandler(nRetCode);
		}
		private SurfaceHolder mPreviewSurfaceHolder = null;

		private DVRToNaviBtnHandler  mBtnTo_Navi = null;
		private DVRToPreviewBtnHandler mBtnTo_Preview = null;
		private MyAbsoluteLayout mPapago_panesample = null;
		/**
		 * Shows the warning once. For mTypeREC 0 it sets up the buttons and a preview surface
		 * sized to the video aspect, creates the DVR with a new clip path, and records in
		 * landscape. On IOException the DVR and surface are dropped, so the next call starts
		 * clean.
		 */
		public void StartRecordVideo() {
			Log.d("CameraTest", "---- Under REC----");

				if (!m_bIsDisplayRecordWarningMessage) {
					m_bIsDisplayRecordWarningMessage = true;
					mUEditStyle = 14803;
					showDialog(DIALOG_START_RECORD_WARNING);
					
				}
				if(mTypeREC == 0){

					if ( mBtnTo_Preview == null )
					{
						Button btnTo_Preview = (Button) findViewById(R.id.topreview_btn);
						mBtnTo_Preview = new DVRToPreviewBtnHandler(btnTo_Preview,this,getApplicationContext());
					}
					mBtnTo_Preview.show(true);
					
					if ( mBtnTo_Navi == null )
					{
						Button btnTo_Navi = (Button) findViewById(R.id.tonavi_btn);
						mBtnTo_Navi = new DVRToNaviBtnHandler(btnTo_Navi,this,getApplicationContext());
					}
					mBtnTo_Navi.show(false);

					mPapago_panesample = (MyAbsoluteLayout) findViewById(R.id.papago_panesample);
					mPapago_panesample.setVisibility(View.VISIBLE);
					
					mPreviewSurface = new SurfaceView(getApplicationContext());
					mPreviewSurfaceHolder = mPreviewSurface.getHolder();
					mPreviewSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
					
					// For layout the surface
					int display_width = mPapago_pane.getWidth();
					int myViewWidth = (mPapago_pane.getHeight() * nVideoResolutionWidth) / nVideoResolutionHeight;
					int myViewHeight = mPapago_pane.getHeight();
					int myViewLayoutXY = (display_width - myViewWidth) / 2;

					mPapago_panesample.addView( mPreviewSurface,
												new MyAbsoluteLayout.LayoutParams(myViewWidth,
												myViewHeight,myViewLayoutXY,0) );

					//Bring PaPaGOOnTop to show the button
					bringPaPaGOOnTop();
					
					if(mDVR == null){
						String filePath = newVideoItemString();
						mDVR = new DVR(filePath,this);
						mDVR.setPreviewHolder(mPreviewSurfaceHolder);
					}
					try {
						mDVR.startRecord();
						mTypeREC = 1;
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					} 
					catch (IOException e1) 
					{
						e1.printStackTrace();
						mDVR = null;
						mPapago_panesample.removeView(mPreviewSurface);
						mPreviewSurface = null;
						mPreviewSurfaceHolder = null;
					} 

	              catch (IllegalStateException e)
	             {
	            	 Log.d("CameraTest", "!!!B1!!!");
	            	 e.printStackTrace();
	             }
	              catch (IllegalArgumentException e)
	             {
	            	 Log.d("CameraTest", "!!!B2!!!");
	            	 e.printStackTrace();
	             }

				}

		}
		
		/**
		 * Only acts while recording. It releases the DVR, removes the preview, restores the saved
		 * orientation and hides both buttons.
		 */
		public void StopRecordVideo() {
			Log.d("CameraTest", "----Stop----");
				if(mTypeREC == 0){
				}
				else{
					if(mDVR != null){
						PapagoJNI.recordvideo = 0;
						mDVR.stopRecord();
						mDVR.releaseRecord();
						mDVR = null;
					}
					mPapago_panesample.removeView(mPreviewSurface);
					mPapago_panesample.setVisibility(View.GONE);
					mPreviewSurface = null;
					mPreviewSurfaceHolder = null;
					mTypeREC = 0;
					SetScreenOrientation(nScreenOrientationType);
					
					if ( mBtnTo_Preview != null )
					{
						mBtnTo_Preview.show(false);
					}
					
					if ( mBtnTo_Navi != null )
					{
						mBtnTo_Navi.show(false);
					}

				}
				
		}

		/**
		 * Puts the camera preview in front and sets bypassmouseevent to 1; bringPaPaGOOnTop sets
		 * it back to 0.
		 */
		public void bringCameraPreviewOnTop() {

			mPapago_panesample.setVisibility(View.VISIBLE);
			mPapago_pane.bringChildToFront(mPapago_panesample);
			mTypeREC = 2;
			PapagoJNI.bypassmouseevent = 1;
			if ( mBtnTo_Navi != null )
			{	
				mBtnTo_Navi.show(true);
			}
			
			if ( mBtnTo_Preview != null )
			{
				mBtnTo_Preview.show(false);
			}
		}

		/**
		 * Puts the map back in front and shows the button to the preview.
		 */
		public void bringPaPaGOOnTop() {
			
			if(!m_bUseSurfaceView)
				mPapago_pane.bringChildToFront(bmp);
			mTypeREC = 1;
			PapagoJNI.bypassmouseevent = 0;
			if ( mBtnTo_Preview != null )
			{
				mBtnTo_Preview.show(true);
			}
			
			if ( mBtnTo_Navi != null )
			{
				mBtnTo_Navi.show(false);
			}
		}
		/**
		 * Reuses one Toast so quick messages replace each other instead of queueing. The context
		 * passed on the first call stays with it.
		 */
		static Toast toast = null;
		  static void makeTextAndShow(Context context, String text, int duration) {
              if (toast == null) {
      	         toast = Toast.makeText(context, text, duration);
              } else {
      	         toast.setText(text);
      	         toast.setDuration(duration);
              }
              toast.show();
             }


              public void ToastDisplay(String msg) {
          		makeTextAndShow(getBaseContext(), msg, Toast.LENGTH_SHORT);
              }
              public void ToastDisplay(int msg) {
            	  Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
              }
              public void SetCCTVPos(int x, int y) {
      			if(!m_bUseSurfaceView)
      				bmp.SetCCTVPos(x,y);
      		}
      		public void SetCCTVScreen(int nWidth, int nHeight) {
      			if(!m_bUseSurfaceView)
      				bmp.SetCCTVScreen(nWidth, nHeight);
      		}


      		/**
      		 * Only shows the number and text in a toast.
      		 */
      		public void SendSMS(String pcNumber, String pcText) {
      			  Toast.makeText(getBaseContext(), "SendSMS To:"+pcNumber +"\n"+pcText, Toast.LENGTH_SHORT).show();
			}


      		/**
      		 * Unlike the other CCTV calls, this one does not check m_bUseSurfaceView, so bmp must
      		 * exist.
      		 */
      		public boolean OpenCCTV(String pcCCTV) {			
      			return bmp.OpenCCTV(pcCCTV);
      		}

      		public void CloseCCTV() {
      			if(!m_bUseSurfaceView)
      				bmp.CloseCCTV();
      		}
      		
      		public void SetCCTVMode(int nMode) {	
      			if(!m_bUseSurfaceView)
      				bmp.SetCCTVMode(nMode);
      		}


    //判斷APK是否下載完成或失敗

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

    //是否開啟地圖圖示提示

    public void changeBtnVisibilityInNavi() {
        // Shows the button that leads away from the current view: the map button over the preview
        // (2), the preview button over the map (1), and neither when not recording (0).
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
            // Deletes every listed clip file, then empties the list.
            String videofileName = videoArrayList.get(i);
            File aviUIfile = new File(videofileName);
            aviUIfile.delete();
        }
        videoArrayList.clear();
        /******END AVI.clear********/

    }

    public String getLibPath(){
        // Replaces the last part of the files path with lib, so /data/data/pkg/files becomes
        // /data/data/pkg/lib.
        String getLibPathTemp = Papago.this.getFilesDir().getAbsolutePath();
        int final_slash = getLibPathTemp.lastIndexOf('/');
        if(final_slash >= 0)
            getLibPathTemp = getLibPathTemp.substring(0,final_slash+1) + "lib";
        return getLibPathTemp;
    }

    /**
     * The first call shows the confirmation and stores the position. After that, any call with
     * bIsClick_OK false opens the street view URI at once. A failure to start it is ignored.
     */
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
            showDialog(DIALOG_GOOGLESTREETVIEW_ALERT);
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

    /**
     * Runs CheckVersionRunnable on a thread and joins it, so the caller waits for the HTTP call.
     * The result picks a map update prompt, the APK update options, the up-to-date dialog or a
     * failure toast. Without a network it shows the wifi error instead.
     */
    public void checkVersion(String pid,int type,String version) {
        int retCVR;

        m_bIsAPKNeedUpdate = 0;
        if (!Papago.IsNetWorkConnected()) {
            _papagoStatus._papagoLifeActivity.showDialog(DIALOG_WIFI_ERROR);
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
                        _papagoStatus._papagoLifeActivity.showDialog(DIALOG_MSG_UPDATE_MAP);
                    break;
                case 2:
                    M_jstrURL = checkVersionRunnable.serverVersionData.getApk_url();
                    M_jstrAPKName = checkVersionRunnable.serverVersionData.getApk_name();
                    _papagoStatus._papagoLifeActivity.showDialog(DIALOG_UPDATE_APK_BEGIN_OPTIONS);
                    break;
                case 0:
                    Toast.makeText(PapagoJNI.mActivity, "獲取更新資訊失敗", Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    _papagoStatus._papagoLifeActivity.showDialog(DIALOG_ALREADY_UP_TO_DATE);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Opens the dialog that lets the user start the update now or later.
     */
    public final void startiMapUpdateToastPromptAvailable(){
        showDialog(_DIALOG_IMAP_UPDATE_BEGIN_OPTIONS);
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

    /**
     * Tells callers whether leaving now would cut into an update: it is downloading or extracting,
     * or it is running with an update operation waiting to upgrade.
     */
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

    /**
     * Reads the availability flag saved by handleCheckUpdateCnf; false when none has been saved
     * yet.
     */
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
        // The observer hears the current status at once, through PapagoStatus.addObserver.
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

        // Clears the first EM_SYSFLAG_TOTALCNT entries of the engine's system flag array.
        for (int i = 0; i < S1Def.SYSFLAG.EM_SYSFLAG_TOTALCNT.ordinal(); i++) {
            PapagoJNI.g_SystemFlag[i] = 0;
        }

    }

    /**
     * Moves Navi/PaPaGOPOI.DAT into Save by copying it, replacing any old copy, then deletes the
     * whole Navi folder. NAVI_FOLDER already ends with a separator, so these paths hold a doubled
     * separator, which File accepts.
     */
    public void copySaveToNewFolder() {
        String sPOIFilePath = Papago.NAVI_FOLDER + fileSeparator + "Navi" + "/" + "PaPaGOPOI.DAT";
        String sPOIFolder = Papago.NAVI_FOLDER + fileSeparator + "Navi";
        File fPOIFile = new File(sPOIFilePath);
        if (fPOIFile.exists()) //若有POI path 再copy
        {
            String destPath = Papago.NAVI_FOLDER + fileSeparator + "Save";
            new File(destPath).mkdirs();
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
        // Rounds to the nearest step of a 0..10 scale. Volume 7 of a maximum of 15 gives (70 + 5)
        // / 15 = 5.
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

        // For every product except SPHOM003 the level goes to mCVR and 1 is returned. For SPHOM003
        // it is scaled to the stream's range and truncated: level 7 with a maximum of 15 gives 10,
        // from 7 × 1.5 = 10.5.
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

        // Maps the argument linearly to window brightness: 0 gives 0.4, 5 gives 0.7, and 10
        // reaches the full 1.0. It always returns 0.
        WindowManager.LayoutParams layout = getWindow().getAttributes();
        layout.screenBrightness = (0.4f + (float) i_percent * 0.06f);
        getWindow().setAttributes(layout);

        return 0;
    }//SetBrightness

    /**
     * On a worker thread it shows the product's splash on the UI thread, sleeps gets milliseconds,
     * starts the engine's start-up scenes if ready, waits 2 s more, then hides the splash.
     */
    public void jniDelay(final int gets) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (spalshView != null) // the surface layout has no splash view
                            if (M_jstrPID != null && M_jstrPID.equals("S2FRW003")) {
                                spalshView.setImageResource(R.drawable.s2frw003);
                            } else {
                                spalshView.setImageResource(R.drawable.s2ppg001);
                            }
                        }
                    });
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

    /**
     * Caps the longer side at 1280 and keeps the aspect ratio: 1920x1080 becomes 1280x720. The
     * Point holds the height first and then the width.
     */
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
        // APK download callback: stores the status and moves the progress dialog.
        g_APKDownload_Status = nstatus;
        if (progressDialog_DownloadAPK != null) {
            progressDialog_DownloadAPK.setProgress(ncount);
            progressDialog_DownloadAPK.setMax(ntotal);
        }
    }

    @Override
    public void doPostStatus(IAccountContract.emDownloadStatus higFailed) {
        // Finish opens the installer and closes the progress dialog; failure marks the status -1
        // and closes it.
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
        // Passes each NMEA line from the player to the engine.
        PapagoJNI.Jni_ReceiveNMEA(nmea);

    }

    public void StratPlayNmea(String chNMEAFilePath) {
        // Switches GPS input to file playback, then plays the file through a new NmeaPlayer.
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

    /**
     * Downloads into the place GetFreeSpace finds with 12 MiB free. On success it opens the
     * installer, which ends the process. onInstallApkClicked asks for the same folder again to
     * find the file.
     */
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
                g_APKDownload_Status = -1;
                FileDownloader.stopDownloadTask();
                if (progressDialog_DownloadAPK != null) {
                    progressDialog_DownloadAPK.dismiss();
                    progressDialog_DownloadAPK = null;
                }
            }
        });
    }

    /**
     * Accepts only a single path part. It rejects null, empty, "." and "..", and any name with a
     * slash or backslash. "map.apk" passes and "../x.apk" fails.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty() && !".".equals(name) && !"..".equals(name)
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && new File(name).getName().equals(name);
    }

    /**
     * Opens the installer for the downloaded APK, then ends the process after 1 s.
     */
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


	public static SAXParser getSAXParser() {
		// Built only once. A failure leaves it null, so the next call tries again.
		if (saxParser == null) {
			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				factory.setNamespaceAware(true); // the handlers match the elements' localName
				try {
					factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception e) {
					// keep the parser's defaults where these features are unsupported
				}
				saxParser = factory.newSAXParser();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (FactoryConfigurationError e) {
				e.printStackTrace();
			}
		}
		return saxParser;
	}

	/**
	 * Blocking HTTP GET on the caller's thread; SignHandler parses the XML reply into a table.
	 * RegErrorCode becomes 1 only when APKBOOL is 1, the server date number is above nowversion,
	 * and the name and URL are longer than 4 and 6 characters. It is 0 when there is no update, -1
	 * on HTTP or parse errors, and bRegSet is set in every case.
	 */
	public static void CheckNewVersion_New(int nowversion, final String pid) {
		try {
			String strGet = "http://update.navivendor.example/api/OEMAndroidAPI.aspx?pid=" + pid;
			PapagoJNI.LogError("strGet = " + strGet);
			PapagoJNI.LogError("11CheckNewVersion_New");
			URL url = new URL(strGet);
			PapagoJNI.LogError("12CheckNewVersion_New");
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			PapagoJNI.LogError("13CheckNewVersion_New");
			connection.setRequestMethod("GET");
			PapagoJNI.LogError("1CheckNewVersion_New");
			connection.connect();
			PapagoJNI.LogError("2CheckNewVersion_New");
			int responseCode = connection.getResponseCode();
			PapagoJNI.LogError("3CheckNewVersion_New responseCode = " + responseCode);

			if (responseCode == HttpURLConnection.HTTP_OK) {
				PapagoJNI.LogError("4CheckNewVersion_New  = ");
				InputStream in = connection.getInputStream();
				Hashtable<String, Object> hashtable = new Hashtable<String, Object>();
				SignHandler signHandler = new SignHandler();
				signHandler.setHashtable(hashtable);
				PapagoJNI.LogError("5CheckNewVersion_New  = ");
				Papago.getSAXParser().parse(in, signHandler);
				hashtable = signHandler.getHashtable();
				PapagoJNI.LogError("6CheckNewVersion_New  = ");
				String Permit = (String) hashtable.get("APKBOOL");
				if (Permit.compareTo("1") == 0) {
					PapagoJNI.LogError("7CheckNewVersion_New  = ");
					M_jstrAPKName = (String) hashtable.get("APK");
					M_jstrURL = (String) hashtable.get("APKURL");
					int nSeverNum = Integer.parseInt((String) hashtable.get("APKDATENUM"));
					PapagoJNI.LogError("nSeverNum = " + nSeverNum + " nowversion = " + nowversion + " M_jstrAPKName = "
							+ M_jstrAPKName);
					if (nSeverNum > nowversion && M_jstrAPKName.length() > 4 && M_jstrURL.length() > 6) {
						RegErrorCode = 1;
						bRegSet = true;
					} else {
						RegErrorCode = 0;
						bRegSet = true;
					}
				} else {
					RegErrorCode = 0;
					bRegSet = true;
				}

			} else {
				PapagoJNI.LogError("CheckNewVersion_New 4");
				RegErrorCode = -1;
				bRegSet = true;
			}
			connection.disconnect();
			PapagoJNI.LogError("connection.disconnect();");

		} catch (Exception e) {
			PapagoJNI.LogError("CheckNewVersion_New 5 e = " + e.toString());
			RegErrorCode = -1;
			bRegSet = true;
		}
	}

	public void copyDIR(File target, File earn) throws IOException {
		AnyFileUtils.copyDir(target, earn);
	}

	/**
	 * Returns true also when the source is missing; it returns false only when an exception is
	 * thrown.
	 */
	public boolean copyFile(String source, String target) {
		try {
			File copyFrom = new File(source);

			if (copyFrom.exists()) {
				InputStream is = new FileInputStream(source);
				OutputStream os = new FileOutputStream(target);

				byte[] buffer = new byte[1444];

				int byteRead = 0;
				while ((byteRead = is.read(buffer)) != -1) {
					os.write(buffer, 0, byteRead);
				}

				is.close();
				os.close();
				return true;
			} else {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Moves a cached androidsa.tta into the Maps folder that GetFolder resolves, when both exist.
	 */
	public void mmttaMoveIt() {
		String pathFolder = ReplaceR.NaviFolderName + fileSeparator + "Maps";
		pathFolder = GetFolder.getFullPath(pathFolder, null, this);
		if (pathFolder != null) {
			File tempFile = new File(getCacheDir().toString() + fileSeparator + "androidsa.tta");
			if (tempFile.exists()) {
				copyFile(tempFile.getPath(), pathFolder + "androidsa.tta");
				tempFile.delete();
			}
		}
	}

	/**
	 * Picks a unit from the elapsed seconds, rounded down: 4 s is "just now", 45 s gives seconds,
	 * 130 s gives 2 minutes, 7200 s gives 2 hours and 90000 s gives 1 day.
	 */
	public String GetPassTimeFromat(Date tempCurrentDateTime, Date tempRecordDateTime) {
		String strTemp = "";
		Long elapsedTime = (tempCurrentDateTime.getTime() - tempRecordDateTime.getTime()) / 1000;
		if (elapsedTime < 5)
			strTemp = getResources().getString(R.string.ids_native_string_ultima_paevent_passtime_just);
		else if (elapsedTime < 60)
			strTemp = String.format(getResources().getString(R.string.ids_native_string_ultima_paevent_passtime_sec),
					elapsedTime);
		else if (elapsedTime < (60 * 60)) {
			strTemp = String.format(getResources().getString(R.string.ids_native_string_ultima_paevent_passtime_min),
					(elapsedTime / 60));
		} else if (elapsedTime < (60 * 60 * 24)) {
			strTemp = String.format(getResources().getString(R.string.ids_native_string_ultima_paevent_passtime_hour),
					(elapsedTime / (60 * 60)));
		} else {
			strTemp = String.format(getResources().getString(R.string.ids_native_string_ultima_paevent_passtime_day),
					(elapsedTime / (60 * 60 * 24)));
		}
		return strTemp;
	}

	/**
	 * Posts the codes on a new thread and reports through PapagoJNI.SetRegErrorCode. ReturnCode 0
	 * gives 0 and also saves the reg code and appends an AutID record. Any other reply passes the
	 * server's code, and HTTP errors or exceptions give -1.
	 */
	public static void SendAuthorizationCodeToReg_New(final String _jstrAutCode, final String _jstrPID,
			final String _jstrCID) {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					String strUrl = "http://reg.qrlink.example/api/pad/registration?approval_code=" + _jstrAutCode;
					strUrl = strUrl + "&pid=" + _jstrPID + "&cid=" + _jstrCID;
					URL url = new URL(strUrl);
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					connection.setRequestMethod("POST");
					connection.connect();
					int responseCode = connection.getResponseCode();
					if (responseCode == HttpURLConnection.HTTP_OK) {
						InputStream in = connection.getInputStream();
						Hashtable<String, Object> hashtable = new Hashtable<String, Object>();
						OnLineRegHandler signHandler = new OnLineRegHandler();
						signHandler.setHashtable(hashtable);

						Papago.getSAXParser().parse(in, signHandler);
						hashtable = signHandler.getHashtable();

						String ReturnCode = (String) hashtable.get("ReturnCode");
						String RegCode = (String) hashtable.get("RegCode");
						String RegDate = (String) hashtable.get("RegDate");
						if (ReturnCode.compareTo("0") == 0) {
							M_jstrRegCodeFromXml = RegCode;
							PapagoJNI.SetRegErrorCode(0);
							PapagoJNI.mActivity.SetAutFile(_jstrAutCode, _jstrPID, _jstrCID, RegDate);
						} else {
							PapagoJNI.SetRegErrorCode(Integer.parseInt(ReturnCode));
						}

					} else {
						PapagoJNI.SetRegErrorCode(-1);
					}

				} catch (Exception e) {

					PapagoJNI.SetRegErrorCode(-1);
				}
			}
		});
		thread.start();
	}

	public static String GetRegCodeFromXml() {
		return M_jstrRegCodeFromXml;
	}

	public void ClosePPGWebQRCode() {
		m_QRCodBmp = null;
	}

	/**
	 * Recomputes the web id, adjusts position and size for the screen, and encodes the id's URL as
	 * a QR bitmap; the strs argument is replaced. On engines 2000 px wide or more, each value
	 * grows by its own scale, so x 100 with TscaleX 0.5 becomes 150.
	 */
	public static void DisplayPPGWebQRCode(String strs, int nQRCode_posX, int nQRCode_posY, int sizeW, int sizeH) {
		m_WebID = GetWebUID();

		Papago.nQRCode_posX = nQRCode_posX;
		Papago.nQRCode_posY = nQRCode_posY;

		if (PapagoJNI.Owidth >= 2000) {
			Papago.nQRCode_posX += (int) (Papago.nQRCode_posX * PapagoJNI.TscaleX);
			Papago.nQRCode_posY += (int) (Papago.nQRCode_posY * PapagoJNI.TscaleY);
			sizeW += (int) (sizeW * PapagoJNI.TscaleX);
			sizeH += (int) (sizeH * PapagoJNI.TscaleY);
		} else if (M_jstrPID.equals("S2CLX001") && PapagoJNI.Owidth <= 950) {
			sizeH += (int) (sizeH * PapagoJNI.TscaleY);
			nQRCode_posX = (PapagoJNI.Owidth - sizeW) / 2;
			nQRCode_posY = (PapagoJNI.Oheight - sizeH) / 3;
			Papago.nQRCode_posX = nQRCode_posX;
			Papago.nQRCode_posY = nQRCode_posY;
		}
		else if (M_jstrPID.equals("S2SUN006") && PapagoJNI.Owidth == 960){
			Papago.nQRCode_posX += (int) (Papago.nQRCode_posX * PapagoJNI.TscaleX);
			Papago.nQRCode_posY += (int) (Papago.nQRCode_posY * PapagoJNI.TscaleY);
		}

		strs = "https://web.qrlink.example/navi/index.asp?id=" + m_WebID;
		try {
			m_QRCodBmp = QRCodeUtil.encodeAsBitmap(strs, BarcodeFormat.QR_CODE, sizeW, sizeH);
		} catch (WriterException e) {
			e.printStackTrace();
		}

		System.gc();
	}

	/**
	 * Maps a first character from 'a' to 'g' to "1" through "7"; any other string comes back
	 * unchanged. GetWebUID passes one character at a time.
	 */
	static String CheckCode(String strs) {
		switch (strs.charAt(0)) {
		case 'a':
			strs = "1";
			break;
		case 'b':
			strs = "2";
			break;
		case 'c':
			strs = "3";
			break;
		case 'd':
			strs = "4";
			break;
		case 'e':
			strs = "5";
			break;
		case 'f':
			strs = "6";
			break;
		case 'g':
			strs = "7";
			break;
		}
		return strs;
	}

	/**
	 * Builds the id from the MAC address and the server date: SHA-1 hex of MAC + year + month +
	 * day, padded up to 40 characters by appending 0, 1, 2 and so on. Then every eighth character
	 * (8th, 16th, ... 40th) is appended again through CheckCode, so a 40-character hash gives 45
	 * characters. With no MAC it returns an empty string.
	 */
	public static String GetWebUID() {
		String MacAddress = PapagoJNI.strWifiMacAddress;
		if (MacAddress == "") {
			MacAddress = PapagoJNI.GetWifiMacAddress();
		}
		if (MacAddress == "" || MacAddress.equals("020000000000"))
			MacAddress = PapagoJNI.GetExtMacAddress();

		String UID32 = "";
		String strYear = "";
		String strMonth = "";
		String strDay = "";

		if (MacAddress != "") {
			MacAddress.hashCode();
			strYear = CGIRequestService.ServerYear;
			strMonth = CGIRequestService.ServerMonth;
			strDay = CGIRequestService.ServerDay;
			String MacDate = MacAddress + strYear + strMonth + strDay;
			UID32 = GetDigest(MacDate, "SHA-1");
			UID32.length();
			// pad a short digest, then append every eighth character mapped by CheckCode
			if (UID32.length() < 40) {
				int padCount = 40 - UID32.length();
				for (int i = 0; i < padCount; i++) {
					UID32 = UID32 + i;
				}
			}
			String UID64 = "";
			int i = 1;
			String s = UID32;
			StringBuilder builderUid = new StringBuilder();
			s.split("");
			for (int k = 1; k <= s.length(); k++) {
				String x1 = s.substring(k - 1, k);
				if (i % 8 == 0) {
					builderUid.append(CheckCode(x1));
				}
				i++;
			}
			UID64 = UID32 + builderUid.toString();
			return UID64;
		} else
			return "";
	}

	/**
	 * Clears the result flag and asks the service for command 2003. CheckServerSystemTimeRes reads
	 * the flag afterwards.
	 */
	public void GetServerSystemTime() {
		CGIRequestService.b_Serverres = false;
		mRequestService.putExtra("cgi_cammnd", 2003);
		startService(mRequestService);
		Log.i("Papago", "GetServerSystemTime: 測試");
	}

	public boolean CheckServerSystemTimeRes() {
		return CGIRequestService.b_Serverres;
	}

	/**
	 * Sends command 2002 with the web id; filePath is only logged. CGIMessageReceiver handles the
	 * reply.
	 */
	public static void GetWebPOI(String filePath, Context context) {
		Log.i("Papago", "GetWebPOI: " + filePath);
		if (m_WebID.length() > 0) {
			Intent mRequest;
			mRequest = new Intent(context, CGIRequestService.class);
			mRequest.putExtra("cgi_cammnd", 2002);
			mRequest.putExtra("cgi_strParam", m_WebID);
			context.startService(mRequest);
		}
	}

	/**
	 * Category 1 with an id longer than 5 characters sends a delete GET on a new thread; the
	 * response code is read and ignored.
	 */
	public void WebPOI_ClearPOIs(int nCategory) {
		if (nCategory == 1) {
			if (m_WebID != null && m_WebID.length() > 5) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							String strUrl = "http://poi.navivendor.example/navi/NaviDel.aspx?mid=" + m_WebID;
							URL url = new URL(strUrl);
							HttpURLConnection connection = (HttpURLConnection) url.openConnection();
							connection.setRequestMethod("GET");
							connection.connect();
							connection.getResponseCode();
						} catch (IOException e) {
						}
					}
				}).start();
			}
		}
	}

	/* begin for Mac get uid */
	public static String GetDigest(String source, String salt) {
		StringBuffer strbuf = null;
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance(salt);
			md5.update(source.getBytes());
			byte temp[] = md5.digest();
			strbuf = new StringBuffer();
			for (int i = 0; i < temp.length; i++) {
				strbuf.append(Integer.toHexString(0xFF & temp[i]));
			}
			return strbuf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * A cgi of 0 means command 2001. The string parameter is path/category.txt.
	 */
	public void SendServiceCommand(int cgi, int category, String path) {
		if (cgi == 0) {
			cgi = 2001;
		}
		mRequestService.putExtra("cgi_cammnd", cgi);
		mRequestService.putExtra("cgi_param", category);
		mRequestService.putExtra("cgi_strParam", path + "/" + category + ".txt");
		startService(mRequestService);
	}

	/**
	 * For two products it broadcasts Play when audio starts and stop when that same session ends,
	 * each on its own action; other products send nothing.
	 */
	public void SandBrodCastMessage(boolean bAudioPlayer, int iAudioSessionID) {
		if (M_jstrPID != null && M_jstrPID.equals("S2HOM002")) {
			if (bAudioPlayer == true) {
				iLastAudioSessionId = iAudioSessionID;
				if (Papago.bAlreadySandMessage == false) {
					Papago.bAlreadySandMessage = true;
					// Sand Message
					Intent sendintent = new Intent();
					sendintent.setAction("android.NaviOne.voiceprotocol");
					sendintent.putExtra("VOICEPROTOCOL", "Play");
					sendBroadcast(sendintent);
					Log.d("Papago", "SandBrodCastMessage Play id = " + iAudioSessionID);
				}
			} else {
				if (bAlreadySandMessage && iLastAudioSessionId == iAudioSessionID) {
					// send Message
					Intent sendintent = new Intent();
					sendintent.setAction("android.NaviOne.voiceprotocol");
					sendintent.putExtra("VOICEPROTOCOL", "stop");
					sendBroadcast(sendintent);
					Log.d("Papago", "SandBrodCastMessage stop id = " + iAudioSessionID);
					Papago.bAlreadySandMessage = false;
				}
			}
		}
		else if (M_jstrPID != null && M_jstrPID.equals("SPPWN002")) {
			if (bAudioPlayer == true) {
				iLastAudioSessionId = iAudioSessionID;
				if (Papago.bAlreadySandMessage == false) {
					Papago.bAlreadySandMessage = true;
					// Sand Message
					Intent sendintent = new Intent();
					sendintent.setAction("com.vietmap.s1OBU.protocal");
					sendintent.putExtra("VOICEPROTOCOL", "Play");
					sendBroadcast(sendintent);
					Log.d("Papago", "SandBrodCastMessage Play id = " + iAudioSessionID);
				}
			} else {
				if (bAlreadySandMessage && iLastAudioSessionId == iAudioSessionID) {
					// send Message
					Intent sendintent = new Intent();
					sendintent.setAction("com.vietmap.s1OBU.protocal");
					sendintent.putExtra("VOICEPROTOCOL", "stop");
					sendBroadcast(sendintent);
					Log.d("Papago", "SandBrodCastMessage stop id = " + iAudioSessionID);
					Papago.bAlreadySandMessage = false;
				}
			}
		}
	}

	/**
	 * 1 selects NMEA strings; 0 and any other value select Android location objects.
	 */
	public void SetGPSMode(int mode) {
		switch (mode) {
		case 1:
			g_ReceiverType = GPSReceiverType.RECEIVE_NMEA;
			break;
		case 0:
			g_ReceiverType = GPSReceiverType.RECEIVE_ANDROIDSTRUCT;
			break;
		default:
			g_ReceiverType = GPSReceiverType.RECEIVE_ANDROIDSTRUCT;
			break;
		}
	}

	/**
	 * Reverse of SetGPSMode; file playback and auto switch read back as 0.
	 */
	public int GetGPSMode() {
		int mode = 0;
		switch (g_ReceiverType) {
		case RECEIVE_NMEA:
			mode = 1;
			break;
		case RECEIVE_ANDROIDSTRUCT:
			mode = 0;
			break;
		default:
			mode = 0;
			break;
		}
		return mode;
	}

	/**
	 * When the info or its gpsmode key is missing, the current mode is written back first. The
	 * mode read stays 0 in that case and 0 is then applied.
	 */
	public void readGPSMode() {
		int mode = 0;
		if (m_jsonUserInfo != null) {
			try {
				mode = m_jsonUserInfo.getInt("gpsmode");
			} catch (JSONException e) {
				writeGPSMode();
			}
		} else
			writeGPSMode();

		SetGPSMode(mode);
	}

	/**
	 * Stores the current mode, creating the JSON object if needed, and saves the file.
	 */
	public void writeGPSMode() {
		int mode = GetGPSMode();
		try {

			if (m_jsonUserInfo == null) {
				m_jsonUserInfo = new JSONObject();
			}

			m_jsonUserInfo.put("gpsmode", mode);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		writeUserInfo();
	}

	/* begin save user info */

	public void userInfoInit() {
		// Resets the settings to gpsmode 0 and saves them.
		m_jsonUserInfo = new JSONObject();
		try {
			m_jsonUserInfo.put("gpsmode", 0);
			writeUserInfo();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Joins the lines without separators. An empty or missing file, or a read error, resets to
	 * gpsmode 0 and saves it. Invalid JSON is only logged.
	 */
	public void readUserInfo() {
		String tempString = new String();
		try {
			FileReader fr = null;
			fr = new FileReader(NAVI_FOLDER + "Save/userinfo.json");
			BufferedReader br = new BufferedReader(fr);
			tempString = "";
			String rStr = "";
			while ((rStr = br.readLine()) != null) {
				tempString += rStr;
			}
			br.close();
			try {
				if (tempString.length() > 0) {
					m_jsonUserInfo = new JSONObject(tempString);

				} else {
					userInfoInit();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} catch (FileNotFoundException e) {
			userInfoInit();
		} 
		catch (IOException e) {
			userInfoInit();
		}
	}

	/**
	 * Overwrites Save/userinfo.json; with no info it leaves an empty file. The Save folder must
	 * already exist, and write errors are ignored.
	 */
	public void writeUserInfo() {
		File file = new File(NAVI_FOLDER + "Save/userinfo.json");
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			FileWriter fw = new FileWriter(file);
			if (m_jsonUserInfo != null) {
				fw.write(m_jsonUserInfo.toString());
				fw.flush();
			}
			fw.close();

		} catch (IOException e1) {
		}
	}

	/* end save user info */
	public void sendhudBroadcast(String msg) {
		// Broadcasts an intent whose action is msg, such as ShowHUD.
		Intent intent = new Intent(msg);
		sendBroadcast(intent);
	}

	/**
	 * True only when an active network exists and is both connected and available.
	 */
	private boolean haveInternet() {
		boolean result = false;
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			result = false;
		} else {
			if (!info.isAvailable()) {
				result = false;
			} else {
				result = true;
			}
		}
		return result;
	}

	
	private boolean isWifiEnabled() {
	    WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
	    return wifiManager.isWifiEnabled();
	}
	
	public static int CheckNewVersion(int type, String server_url) {
		return 1;
	}
	
	public void RecCSP() {
		
	}
	
	public void RecFind() {
	
	}
	
	/**
	 * Mode 1 downloads the full map into the parent of the external files folder; mode 2 downloads
	 * an update into NaviFolderName. It first learns the size with a blocking request that it
	 * joins, and stores the zip name and size so an interrupted download can resume. Then it
	 * unzips a complete existing file, or downloads it first.
	 */
	public void mapUpdate(int apk_version) {
		Log.i("Papago", "mapUpdate: ");
		VersionManager versionManager = new VersionManager(this);
		int[] file_size = new int[1];
		Log.i("Papago", "serverVersionData: "+serverVersionData.getMap_version());

		final String finalUrl;
		if (apk_version == 2){
			finalUrl = serverVersionData.getMap_update_url();
		}else if(apk_version == 1){
			finalUrl = serverVersionData.getMap_url();
		}else{
			// 默认情况，或者handle错误状态
			finalUrl = "";
		}

		// --- 獲取檔案大小（同步部分）---
		Thread sizeThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL url = new URL(finalUrl);  // 使用 finalUrl
					URLConnection connection = url.openConnection();
					connection.connect();
					// getContentLength gives -1 when the size is unknown. No stored file can then
					// match, so the download always runs.
					file_size[0] = connection.getContentLength();
					Log.i("Papago", "file_size = " + file_size[0]);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});

		sizeThread.start();

		try {
			sizeThread.join(); // 等待 sizeThread 完成

			// --- 檔案處理邏輯 ---
			String[] splits = finalUrl.split("/");
			int split_num = splits.length;
			String zipName = splits[split_num - 1];
			Log.i("Papago", "mapUpdate zipName:" + zipName);

			//存zipName
			sharedPreferences = context.getSharedPreferences("zip_name_preferences", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("string_data", zipName);
			editor.putInt("SIZE", file_size[0]);
			editor.apply();

			
			//下載地圖完成路徑
			File outputDir = this.getExternalFilesDir(null); // context being the Activity pointer
			String path = null;
			if (outputDir != null) {
				path = outputDir.getAbsolutePath();
			}
			
			//解壓完後會挑開路徑
			String savePath = null;
			if (apk_version == 2){
				savePath = NaviFolderName;
			}else if(apk_version == 1){
				savePath = getExternalFilesDir(null).getParent();
			}
			
			File chooseFile = new File(path + "/" + zipName);


			Unzipper unzipper = new Unzipper(chooseFile.getPath(), savePath);
			// The observer is told after each 1 MiB unzipped. At the finish it deletes the zip,
			// clears the record, sets the TTS gender and music volume, and boots through
			// switchActivity.
			unzipper.setSizeEveryNotify(1048576);
			unzipper.addObserver((o, arg) -> {
				long currentSize = unzipper.getCurrentSize();

				if (progressDialog_Downloadmap != null) {
					if (currentSize >= chooseFile.length()) {
						currentSize = chooseFile.length();
					}
					progressDialog_Downloadmap.setMax((int) chooseFile.length());
					progressDialog_Downloadmap.setProgress((int) currentSize);
					// Done when the unzipper reports it: the unzipped bytes can stay below the
					// zip's length (small or already compressed entries).
					if (unzipper.isFinish()) {
						Log.i("Papago", "解壓完畢");

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (Papago.this.progressDialog_Downloadmap != null) {
									chooseFile.delete();
									getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().apply();
									switchActivity(1);//切回預設值

									VoiceManager voiceManager = new VoiceManager();
									int Voice_TTS_Gender = voiceManager.get_Voice_TTS_Gender(Papago.this);
									String TTS_Gender = voiceManager.get_TTS_Gender(Papago.this, Voice_TTS_Gender);
									voiceManager.set_GSTTS_Gender(Papago.this, TTS_Gender);

									String musicVolume = voiceManager.get_NAVI_setting_Music_Volume(Papago.this);
									PapagoJNI.jniSetExVolume(5.0,musicVolume);

								}
							}
						});
					}
				}
			});

			// A file of exactly the expected length is unzipped at once on a worker thread.
			if (chooseFile.exists() && chooseFile.length() == file_size[0]) {
				Log.i("Papago", "doPostExecute: unzip start");
				showDialog(DIALOG_WAITING_DOWNLOAD_MapS2);

				if (progressDialog_Downloadmap != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressDialog_Downloadmap.setMessage(getResources().getString(R.string.alert_dialog_unzip));
						}
					});
				}

				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							unzipper.unzip();
							versionManager.setMapVersion(serverVersionData.getMap_version());
							Log.i("Papago", "serverVersionData: "+serverVersionData.getMap_version());
						} catch (IOException e) {
							Log.e("Papago", "unzip: " + e);
						}
					}
				}).start();
			} else {
				// Otherwise it downloads into the external files folder. Success unzips on a
				// worker thread, and failure offers the retry dialog.
				FileDownloader.shouldContinueDownload = true;
				FileDownloader.get().download(finalUrl, path, new FileDownloader.OnDownloadListener() {
					@Override
					public void onDownloadSuccess() {
						Log.i("Papago", "onDownloadSuccess: unzip start");

						if (progressDialog_Downloadmap != null) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									progressDialog_Downloadmap.setMessage(getResources().getString(R.string.alert_dialog_unzip));
								}
							});
						}

						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									unzipper.unzip();
									versionManager.setMapVersion(serverVersionData.getMap_version());
									Log.i("Papago", "serverVersionData: "+serverVersionData.getMap_version());
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}).start();
					}

					@Override
					public void onDownloading(int progress, long fileSize) {
						if (progressDialog_Downloadmap != null) {
							progressDialog_Downloadmap.setMax((int) fileSize);
							progressDialog_Downloadmap.setProgress(progress);
						}
					}

					@Override
					public void onDownloadFailed() {
						FileDownloader.stopDownloadTask();
						progressDialog_Downloadmap.dismiss();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showDialog(DIALOG_MSG_Re_DOWNLOADMAP);
							}
						});
					}
				});
				showDialog(DIALOG_WAITING_DOWNLOAD_MapS2);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Resumes an update whose zip was fully downloaded. It needs a recorded name and a non-zero
	 * size. A shorter file sets isZipFull false and stops; otherwise it unzips into
	 * NaviFolderName.
	 */
	public void checkMapzipIsAlive(){
		String path = null;
		String zipName = "None";
		int ZIP_SIZE = 0;

		if (sharedPreferences == null) {
			sharedPreferences = getSharedPreferences("zip_name_preferences", Context.MODE_PRIVATE);

			if (sharedPreferences == null) {
				Log.e("Papago", "Failed to obtain SharedPreferences");
				return;
			}
		}

		String retrievedString = sharedPreferences.getString("string_data", "None"); // "None" is the default if key not found


		//沒東西 return
		if ("None".equals(retrievedString)) {
			Log.i("Papago", "checkMapzipIsAlive: return");
			return;
		}
		
		ZIP_SIZE = sharedPreferences.getInt("SIZE", 0);
		
		if(ZIP_SIZE == 0){
			Log.i("Papago", "ZIP_SIZE is 0");
			return;
		}
		
		//下載地圖完成路徑
		File outputDir = this.getExternalFilesDir(null);
		if (outputDir != null) {
			path = outputDir.getAbsolutePath();
		}
		
		
		zipName = retrievedString;
		String savePath = NaviFolderName;
		
		File file = new File(path + "/" + zipName);
		
		if(file.length() < ZIP_SIZE){
			isZipFull = false;
			return;
		}
		
		isUnzip = true;
		unzipMaps(file, savePath);
	}

	
	/**
	 * Unzips the first .zip in the external files folder into its parent, but only if the file is
	 * at least 1 GiB and no partial zip was recorded.
	 */
	public void checkMapzipIsExists(){
		String savePath = null;
		String path = null;
		String zipName = null;
		
		//下載地圖完成路徑
		File outputDir = this.getExternalFilesDir(null);
		if (outputDir != null) {
			path = outputDir.getAbsolutePath();
		}
		zipName = getZipFile(path);
		// A full map zip (root folder NaviOBU/) goes where mapUpdate(1) unzips it.
		savePath = getExternalFilesDir(null).getParent();
		
		File file = new File(path + "/" + zipName);
		double zipSize = (double)file.length() / (1024 * 1024 * 1024);
		
		if(file.exists() && isZipFull == true && zipSize >= 1){
			isUnzip = true;
			unzipMaps(file, savePath);
		}
		
	}
	
	/**
	 * Unzips on a worker thread with the MapS2 dialog as its progress display, and clears
	 * gb_systemRun while it runs. At the finish, on the UI thread, it deletes the zip, clears the
	 * record and calls switchActivity.
	 */
	private void unzipMaps(File file, String path){
		Unzipper unzipper = new Unzipper(file.getPath(), path);
		unzipper.setSizeEveryNotify(1024 * 1024);
		unzipper.addObserver((_observable, _data) -> {
			long currentSize = unzipper.getCurrentSize();

			if (progressDialog_Downloadmap != null) {
				if (currentSize >= file.length()) currentSize = file.length();
				progressDialog_Downloadmap.setMax((int) file.length());
				progressDialog_Downloadmap.setProgress((int) currentSize);
				
				if (unzipper.isFinish()) {
					Log.i("Papago", "解壓完畢");
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							file.delete();
							getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().apply();
							switchActivity(1);//切回預設值
						}
					});
				}
			}
		});
		
		if(file.exists()){
			Log.i("Papago", "doPostExecute: unzip start");
			gb_systemRun = false;
			showDialog(DIALOG_WAITING_DOWNLOAD_MapS2);
			if (progressDialog_Downloadmap != null){
				progressDialog_Downloadmap.setMessage(getResources().getString(R.string.alert_dialog_unzip));
			}

			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						unzipper.unzip();
					} catch (IOException e) {
						Log.e("Papago", "unzip: " + e);
					}
				}
			}).start();
		}
	}

	/**
	 * Runs on the UI thread once a map archive is fully unzipped. Mode 1, the only one used, goes
	 * back to the default: the map data is now in place (unzipMaps cleared gb_systemRun first), so
	 * unless the engine already runs, Papago starts on it as after a map upgrade.
	 */
	public void switchActivity(int mode) {
		if (progressDialog_Downloadmap != null)
			progressDialog_Downloadmap.dismiss();
		isUnzip = false;
		gb_systemRun = hasSDCard();
		if (PapagoJNI.init)
			return;
		_papagoStatus.state(PapagoStatus.STATE.RUNNING);
		CheckServicePackageandInitPapago();
	}
	
	/**
	 * Returns the first .zip name in listing order, which is not sorted, or null if there is none
	 * or the folder cannot be read.
	 */
	public static String getZipFile(String directoryPath) {
	    // 创建文件夹对象
	    File directory = new File(directoryPath);

	    // 检查指定的文件夹是否存在
	    if (directory.exists() && directory.canRead()) {
	    	try {
		        // 获取文件夹中的所有文件
		        File[] files = directory.listFiles();
		
		        // 遍历文件夹中的所有文件
		        for (File file : files) {
		            // 检查文件是否是 .zip 文件
		            if (file.getName().endsWith(".zip")) {
		                return file.getName();
		            }
		        }
	        } catch (SecurityException e) {
	            // 处理安全异常，如果无法访问文件夹的话
	            Log.e("Papago", "无法存取文件夹：" + directory.getPath(), e);
	        }
	    } else {
	        // 处理文件夹不存在或无法读取的情况
	        Log.w("Papago", "指定的文件夹不存在或无法读取：" + directoryPath);
	    }

		return null;
	}

	@Override
	public void onAccuracyChanged(int sensor, int accuracy) {

	}

	@Override
	public void doInNMEABackground(int GPS_CurrenX, int GPS_CurrenY, int QuadrantNo) {

	}

	@Override
	public void doPostNMEAExecute(String nmeaMessagePacket) {

	}

	
	void onFocusChanged(boolean hasFocus, int direction, Rect previouslyFocusedRect)
	{

	}
	
	public void StopDownloading() {
		
	}
	
	public void SuspendSystem() {		
		
	}

	public void InitabFunctionOPT() {
		
	}
	
	public void SelectFindMode(int id) {
		
	}

	public void StopCSP() {
		
	}

	/**
	 * Receives CGIRequestService results. 2001 goes straight to the engine. 2002 takes the first
	 * web POI, turns degrees into millionths (121.5 becomes 121500000) and navigates there with
	 * status 3, unless its date and position match the last one. A repeat or an empty result sets
	 * status 2.
	 */
	public class CGIMessageReceiver extends BroadcastReceiver {
		public String ReceiveDataDate = "";
		public int nReceiveData_X = 0;
		public int nReceiveData_Y = 0;
		
		@Override
		public void onReceive(Context context, Intent intent) {

			int cammand = intent.getIntExtra("cgi_cammnd", 0);
			int result = intent.getIntExtra("cgi_result", 0);

			if(cammand == 2001)
			{
				PapagoJNI.Jni_ServiceMessageReceived(cammand, result);
			}
			else if(cammand == 2002)
			{
				if( CGIRequestService.mResult_POI != null )
				{
					if(CGIRequestService.mResult_POI.list.size() > 0)
					{
						String POI_Name = CGIRequestService.mResult_POI.list.get(0).poi;
					    int Value_X = (int)(1000000f*CGIRequestService.mResult_POI.list.get(0).lng);
					    int Value_Y = (int)(1000000f*CGIRequestService.mResult_POI.list.get(0).lat);
						
						String date = CGIRequestService.mResult_POI.list.get(0).date;
						
						if (PapagoJNI.init) {
							// same date and position as the last result: skip it
							if(date.equals(ReceiveDataDate) &&
							   (nReceiveData_X == Value_X && nReceiveData_Y == Value_Y ))
							{
								PapagoJNI.jniSetSystemFlag(S1Def.SYSFLAG.EM_SYSFLAG_WEBPOI_CONNECTSTATUS.ordinal(), 2);
								Log.i("QrcodeActivity","mResult_POI3: "+ CGIRequestService.mResult_POI);
							}
							else
							{
								nReceiveData_X = Value_X;
								nReceiveData_Y = Value_Y;
								ReceiveDataDate = date;
								PapagoJNI.commandxPaPaGO(201, POI_Name, Value_X, Value_Y);
								PapagoJNI.jniSetSystemFlag(S1Def.SYSFLAG.EM_SYSFLAG_WEBPOI_CONNECTSTATUS.ordinal(), 3);
								sendBroadcast(new Intent("finishQrcode"));
								Log.i("QrcodeActivity","mResult_POI2: "+ CGIRequestService.mResult_POI);
							}
						}
					}
					else
					{
						PapagoJNI.jniSetSystemFlag(S1Def.SYSFLAG.EM_SYSFLAG_WEBPOI_CONNECTSTATUS.ordinal(), 2);
						Log.i("testrecive", "mResult_POI4: "+ CGIRequestService.mResult_POI);
					}
					
				}
				else
				{
					PapagoJNI.jniSetSystemFlag(S1Def.SYSFLAG.EM_SYSFLAG_WEBPOI_CONNECTSTATUS.ordinal(), 2);
				}
			}
		}
	}

	/**
	 * Shows the wait dialog on the first call and dismisses it once an imei arrives.
	 */
	public void waitingGetimei(String imei){
		if(progressDialog_WaitingGetimei == null){
			showDialog(DIALOG_WAITING_GET_IMEI);
		}

		if (imei != null) {
			progressDialog_WaitingGetimei.dismiss();
		}
	}

	public void dismissImeiDiolog() {
		if (progressDialog_WaitingGetimei != null){
			progressDialog_WaitingGetimei.dismiss();
		}
	}

	/**
	 * The first argument is the x offset and the second the y offset. The quadrants run 1 to 4
	 * counter-clockwise from +x,+y, with zero counted as positive.
	 */
	private static int getQuadrant(double lat, double lon) {
		if (lat >=0  ) {
			return (lon >= 0) ? 1 : 4;
		}
		return (lon >= 0) ? 2 : 3;
	}


	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		return false;
	}

	@Override
	public void doPostExecute(String name) {
		
	}


    // State machine(s) of Papago activity.
    static public class PapagoStatus extends Observable {

        /**
         * Event kinds given to observers with each change. The last one stays readable through
         * notifyEvent().
         */
        enum NotifyEvent {
            INVALID,
            UPDATE_PERCENTAGE,
            ENTER_IMAP_UPDATE_UPGRADING,
            ENTER_RUNNING_IMAP_UPDATE_DOWNLOADEXTRACTING,
            EXIT_RUNNING_IMAP_UPDATE_DOWNLOADEXTRACTING,
            PEND_RUNNING_IMAP_UPDATE_DOWNLOADEXTRACTING,
            EMAILBOX_NOT_YET_VALIDATED,
            ALREADY_UP_TO_DATE,
            USER_APPROVAL_NEEDED,
            PROMPT_USER_NEEDED,
            PROMPT_USER_NEEDED_SERVICE_CEASED
        }

        /**
         * Starts in NULL with progress 0 of 100, no pending process and no messages.
         */
        PapagoStatus(Papago papago) {
            _papagoLifeActivity = papago;

            _state = STATE.NULL;

            // Progress;
            _percentage = 0;
            _percentageMax = 100;

            // IMap related.
            _iMapPendingProc = IMap.PendingProc.NONE;
            _proceedingIndOpType = IMap.ProceedingInd.OpType.INVALID;
            _pendingCauseMessage = null;
            _promptMessageFromServer = null;

            // State change event.
            _notifyEvent = NotifyEvent.INVALID;
        }

        /**
         * Logs the change, runs the old state's exit and the new state's entry. It does not notify
         * observers, so callers send an event when observers need to know.
         */
        public void state(STATE state) {
            HelperUtil.LogD(_LOG_TAG, "Transitting to " + state.name()
                    + ", from = " + _state.name());

            _state.exit(this);
            _state = state;
            _state.entry(this);
        }

        STATE state() {
            return (_state);
        }

        /**
         * Each progress change notifies observers with UPDATE_PERCENTAGE.
         */
        private void percentage(int percentage) {
            _percentage = percentage;

            notifyEvent(NotifyEvent.UPDATE_PERCENTAGE);
        }

        int percentage() {
            return (_percentage);
        }

        private void percentageMax(int percentageMax) {
            _percentageMax = percentageMax;

            notifyEvent(NotifyEvent.UPDATE_PERCENTAGE);
        }

        int percentageMax() {
            return (_percentageMax);
        }

        private void proceedingIndOpType(IMap.ProceedingInd.OpType opType) {
            _proceedingIndOpType = opType;
        }

        IMap.ProceedingInd.OpType proceedingIndOpType() {
            return (_proceedingIndOpType);
        }

        private void pendingCauseMessage(String pendingCauseMessage) {
            _pendingCauseMessage = pendingCauseMessage;
        }

        String pendingCauseMessage() {
            return (_pendingCauseMessage);
        }

        private void promptMessageFromServer(String promptMessageFromServer) {
            _promptMessageFromServer = promptMessageFromServer;
        }

        String promptMessageFromServer() {
            return (_promptMessageFromServer);
        }

        Papago papagoLifeActivity() {
            return (_papagoLifeActivity);
        }

        /**
         * Stores the event and notifies every observer; the event stays until the next one
         * replaces it.
         */
        void notifyEvent(NotifyEvent notifyEvent) {
            _notifyEvent = notifyEvent;
            stateChanged();
        }

        NotifyEvent notifyEvent() {
            return (_notifyEvent);
        }

        /**
         * Observable notifies only after setChanged, so both calls are needed on every change.
         */
        private void stateChanged() {
            setChanged();
            notifyObservers();
        }

        /**
         * Any observer added here is notified at once. It can read the current state, progress and
         * the last NotifyEvent without waiting for the next change. The end of an upgrade clears
         * the last event; any other stays, so a late observer sees that old event again.
         */
        @Override()
        public void addObserver(Observer observer) {
            super.addObserver(observer);

            stateChanged();
        }

        private static final String _LOG_TAG = "PapagoStatus";

        /**
         * Each state answers the four IMap-driven messages. Messages not expected in a state are
         * only logged as illegal; expected but unneeded ones are logged as ignored.
         */
        enum STATE {
            NULL {
                @Override
                protected void handleTriggerIMapUpdateInd(Papago papago) {
                    handleIllegalMessage(papago, null);
                }

                @Override
                protected void handleUpgradeRsp(Papago papago) {
                    handleIllegalMessage(papago, null);
                }

                @Override
                protected void handleIMapPreferenceActivityUserResumeReq(
                        Papago papago) {
                    handleIllegalMessage(papago, null);
                }

                @Override
                protected void handleCheckUpdateCnf(Papago papago,
                                                    IMap.CheckUpdateCnf checkUpdateCnf) {
                    handleIllegalMessage(papago, null);
                }
            },
            IMAP_INITIALDOWNLOADING {
                @Override
                protected void handleTriggerIMapUpdateInd(Papago papago) {
                    handleIllegalMessage(papago, null);
                }

                @Override
                protected void handleUpgradeRsp(Papago papago) {
                    handleIllegalMessage(papago, null);
                }

                @Override
                protected void handleIMapPreferenceActivityUserResumeReq(
                        Papago papago) {
                    handleIllegalMessage(papago, null);
                }

                @Override
                protected void handleCheckUpdateCnf(Papago papago,
                                                    IMap.CheckUpdateCnf checkUpdateCnf) {
                    handleIllegalMessage(papago, null);
                }
            },
            /**
             * The only state that can start an update check.
             */
            RUNNING {
                @Override
                protected void handleTriggerIMapUpdateInd(Papago papago) {
                    // The result of this comparison is not used.
                    _iMapCurrVersion.equals("nlnn");

                    // Start an update check only when no exit prompt is pending.
                    if (iMapUpdateExitPrompt() == IMapUpdateExitPrompt.NULL) {
                        intCommonHandleTriggerIMapUpdateInd(papago);
                    } else {
                        handleIgnoreMessage(papago, null);
                    }
                }

                @Override
                protected void handleUpgradeRsp(Papago papago) {
                    handleIllegalMessage(papago, null);
                }

                @Override
                protected void handleIMapPreferenceActivityUserResumeReq(
                        Papago papago) {
                    handleIllegalMessage(papago, null);
                }

                @Override
                protected void handleCheckUpdateCnf(Papago papago,
                                                    IMap.CheckUpdateCnf checkUpdateCnf) {
                    handleIllegalMessage(papago, null);
                }
            },
            /**
             * Waiting for CHECK_UPDATE_CNF; a second trigger meanwhile is ignored.
             */
            RUNNING_IMAP_UPDATE_CHECKING {
                @Override
                protected void handleTriggerIMapUpdateInd(Papago papago) {
                    handleIgnoreMessage(papago, null);
                }

                @Override
                protected void handleUpgradeRsp(Papago papago) {
                    handleIllegalMessage(papago, null);
                }

                @Override
                protected void handleIMapPreferenceActivityUserResumeReq(
                        Papago papago) {
                    handleIllegalMessage(papago, null);
                }

                @Override
                protected void handleCheckUpdateCnf(Papago papago,
                                                    IMap.CheckUpdateCnf checkUpdateCnf) {
                    // Goes back to RUNNING first, then saves whether an update is available and
                    // whether the account must validate its email. It then starts or prompts for
                    // the update, or tells observers why not.
                    _papagoStatus.state(RUNNING);

                    // Save the update availability in the preferences.
                    if (checkUpdateCnf.isAvailable) {
                        papago.getSharedPreferences(
                                "com.ixretix.GoPad_preferences",
                                Context.MODE_PRIVATE).edit()
                                .putBoolean(
                                        (papago.getResources()
                                                .getString(
                                                        R.string.prefIMapUpdateCheckUpdateRspAvailable)),
                                        true).commit();
                        bIMAPUpdate = true;
                        papago.getSharedPreferences(
                                "com.ixretix.GoPad_preferences",
                                Context.MODE_PRIVATE)
                                .edit()
                                .putBoolean(
                                        papago.getResources()
                                                .getString(
                                                        R.string.prefIMapUpdateGoLifeAccountNeedValdiate),
                                        false).commit();

                        // With no server message it goes straight to approval or auto start. With
                        // a message, it is shown to observers unless the preference activity is
                        // waiting for validation.
                        if ((checkUpdateCnf.promptMessageFromServer == null)
                                || (checkUpdateCnf.promptMessageFromServer
                                .length() <= 0)) {
                            intUserApprovalNeededOrAutoStart(papago);
                        } else if (!IMapPreferenceActivity.hasNeedValidate) {
                            _papagoStatus.promptMessageFromServer(
                                    checkUpdateCnf.promptMessageFromServer);
                            _papagoStatus.notifyEvent(
                                    NotifyEvent.PROMPT_USER_NEEDED);

                        }
                    } else {
                        papago.getSharedPreferences(
                                "com.ixretix.GoPad_preferences",
                                Context.MODE_PRIVATE).edit()
                                .putBoolean(
                                        (papago.getResources()
                                                .getString(
                                                        R.string.prefIMapUpdateCheckUpdateRspAvailable)),
                                        false).commit();
                        bIMAPUpdate = false;
                        if (checkUpdateCnf.notAvailableCause == IMap.CheckUpdateCnf.NotAvailableCause.EMAILBOX_NOT_YET_VALIDATED) {
                            papago.getSharedPreferences(
                                    "com.ixretix.GoPad_preferences",
                                    Context.MODE_PRIVATE)
                                    .edit()
                                    .putBoolean(
                                            papago.getResources()
                                                    .getString(
                                                            R.string.prefIMapUpdateGoLifeAccountNeedValdiate),
                                            true).commit();

                            _papagoStatus
                                    .notifyEvent(
                                            NotifyEvent.EMAILBOX_NOT_YET_VALIDATED);
                        } else if (checkUpdateCnf.notAvailableCause == IMap.CheckUpdateCnf.NotAvailableCause.ALREADY_UP_TO_DATE) {
                            papago.getSharedPreferences(
                                    "com.ixretix.GoPad_preferences",
                                    Context.MODE_PRIVATE)
                                    .edit()
                                    .putBoolean(
                                            papago.getResources()
                                                    .getString(
                                                            R.string.prefIMapUpdateGoLifeAccountNeedValdiate),
                                            false).commit();

                            _papagoStatus.notifyEvent(
                                    NotifyEvent.ALREADY_UP_TO_DATE);

                            // When an APK update is waiting, its options replace the up-to-date
                            // dialog.
                            if (Papago.m_bIsAPKNeedUpdate == 1)
                                papago.showDialog(DIALOG_UPDATE_APK_BEGIN_OPTIONS);
                            else
                                papago.showDialog(DIALOG_ALREADY_UP_TO_DATE);

                        } else if (checkUpdateCnf.notAvailableCause == IMap.CheckUpdateCnf.NotAvailableCause.SERVICE_CEASED) {

                            Toast.makeText(
                                    papago.getBaseContext(),
                                    R.string.dialogIMapUpdateBeginOptionsPromptMessageServiceCeased,
                                    Toast.LENGTH_LONG).show();

                            _papagoStatus.promptMessageFromServer(
                                    checkUpdateCnf.promptMessageFromServer);
                            _papagoStatus.notifyEvent(
                                    NotifyEvent.PROMPT_USER_NEEDED_SERVICE_CEASED);

                        }
                    }

                    // Close the version check progress dialog.
                    if (Watting_Checkversion_Dlg != null)
                        Watting_Checkversion_Dlg.dismiss();
                }
            },
            /**
             * A background update is running; the preference activity's resume request is passed
             * on to IMap.
             */
            RUNNING_IMAP_UPDATE_DOWNLOADEXTRACTING {
                @Override
                protected void handleTriggerIMapUpdateInd(Papago papago) {
                    HelperUtil.LogD(_LOG_TAG, "handleTriggerIMapUpdateInd");
                    handleIgnoreMessage(papago, null);
                }

                @Override
                protected void handleUpgradeRsp(Papago papago) {
                    handleIllegalMessage(papago, null);
                }

                @Override
                protected void handleIMapPreferenceActivityUserResumeReq(
                        Papago papago) {
                    _iMap.sendMessage(MSG.IMAP.RESUME_REQ.ordinal());
                }

                @Override
                protected void handleCheckUpdateCnf(Papago papago,
                                                    IMap.CheckUpdateCnf checkUpdateCnf) {
                    handleIllegalMessage(papago, null);
                }
            },
            /**
             * A resumed upgrade at boot; its confirmation finishes the preference activity,
             * returns to RUNNING and boots the app again.
             */
            IMAP_UPDATE_UPGRADING_THEN_BOOTUP {
                @Override
                protected void handleTriggerIMapUpdateInd(Papago papago) {
                    handleIllegalMessage(papago, null);
                }

                @Override
                protected void handleUpgradeRsp(Papago papago) {
                    _papagoStatus._iMapPendingProc = IMap.PendingProc.NONE;

                    papago.finishActivity(1);

                    // dismiss Watting_Upgrade_Dlg
                    Watting_Upgrade_Dlg.dismiss();

                    // Upgrade finished: back to RUNNING, no upgrade event left, and initialise Papago again.
                    _papagoStatus.state(RUNNING);
                    _papagoStatus.notifyEvent(NotifyEvent.INVALID);
                    _papagoStatus._papagoLifeActivity
                            .CheckServicePackageandInitPapago();
                }

                @Override
                protected void handleIMapPreferenceActivityUserResumeReq(
                        Papago papago) {
                    handleIllegalMessage(papago, null);
                }

                @Override
                protected void handleCheckUpdateCnf(Papago papago,
                                                    IMap.CheckUpdateCnf checkUpdateCnf) {
                    handleIllegalMessage(papago, null);
                }
            };

            /**
             * Entry and exit only log.
             */
            private void entry(PapagoStatus status) {
                HelperUtil.LogD(_LOG_TAG, "entry - " + name());
            }

            private void exit(PapagoStatus status) {
                HelperUtil.LogD(_LOG_TAG, "exit - " + name());
            }

            protected abstract void handleTriggerIMapUpdateInd(Papago papago);

            protected abstract void handleUpgradeRsp(Papago papago);

            protected abstract void handleIMapPreferenceActivityUserResumeReq(
                    Papago papago);

            protected abstract void handleCheckUpdateCnf(Papago papago,
                                                         IMap.CheckUpdateCnf checkUpdateCnf);

            protected void handleIgnoreMessage(Papago papago, Object message) {
                StringBuilder stringBuilder = new StringBuilder();

                stringBuilder.append("Received (legal but ignored) - state = ");
                stringBuilder.append(name());
                if (message != null) {
                    stringBuilder.append(", ");
                    stringBuilder.append("message = ");
                    stringBuilder.append(message.getClass().getName());
                    stringBuilder.append(", ");
                    stringBuilder.append("content = ");
                    stringBuilder.append(message);
                }

                HelperUtil.LogD(_LOG_TAG, stringBuilder.toString());
            }

            protected void handleIllegalMessage(Papago papago, Object message) {
                StringBuilder stringBuilder = new StringBuilder();

                stringBuilder.append("Received (illegal) - state = ");
                stringBuilder.append(name());
                if (message != null) {
                    stringBuilder.append(", ");
                    stringBuilder.append("message = ");
                    stringBuilder.append(message.getClass().getName());
                    stringBuilder.append(", ");
                    stringBuilder.append("content = ");
                    stringBuilder.append(message);
                }

                HelperUtil.LogD(_LOG_TAG, stringBuilder.toString());
            }

            /**
             * Hooked in most STATEs' and their relative
             * handleTriggerIMapUpdateInd().
             */
            public void intCommonHandleTriggerIMapUpdateInd(Papago papago) {
                // Only RUNNING acts. A pending update goes straight to approval. Otherwise, when
                // online, it sends CHECK_UPDATE_REQ and moves to checking, and
                // handleCheckUpdateCnf takes the answer. Offline it only logs, and the allowed
                // network type is worked out just for that log.
                switch (this) {
                    case RUNNING: {
                        // An update is already pending.
                        if (_papagoStatus._iMapPendingProc == IMap.PendingProc.UPDATE) {
                            intUserApprovalNeededOrAutoStart(papago);

                            // We won't issue CHECK_UPDATE_REQ again!
                            break;
                        }

                        boolean isConnected = IsNetWorkConnected();
                        IMap.AllowedNetworkTypes allowedNetworkTypes = (papago
                                .getSharedPreferences(
                                        "com.ixretix.GoPad_preferences",
                                        Context.MODE_PRIVATE).getBoolean(
                                papago.getResources()
                                        .getString(
                                                R.string.prefIMapUpdateAllowMobileDataKey),
                                false)) ? IMap.AllowedNetworkTypes.WIFI_AND_MOBILE
                                : IMap.AllowedNetworkTypes.WIFI;

                        if (isConnected) {
                            _iMap.sendMessage(MSG.IMAP.CHECK_UPDATE_REQ
                                    .ordinal());
                            _papagoStatus.state(RUNNING_IMAP_UPDATE_CHECKING);
                        } else {
                            HelperUtil.LogD(_LOG_TAG, "isConnected = "
                                            + false
                                            + ", "
                                            + "allowedNetworkTypes = "
                                            + allowedNetworkTypes.name());
                        }

                        break;
                    }
                }
            }

            protected boolean intIsAuthTokenValid(Papago papago) {
                boolean valid = false;

                SharedPreferences preferences = papago
                        .getSharedPreferences("com.ixretix.GoPad_preferences",
                                Context.MODE_PRIVATE);
                boolean iMapAutoCheckUpdate = preferences
                        .getBoolean(
                                papago.getResources().getString(
                                        R.string.prefIMapUpdateAutoCheckKey),
                                false);
                // True only when the auto-check preference is on (it defaults to false) and at
                // least one account of the type "com.quaravel.wsfms" exists. An empty account
                // array gives false.
                if ((iMapAutoCheckUpdate == true)
                        && (_accountManager
                        .getAccountsByType("com.quaravel.wsfms").length > 0))
                    valid = true;

                if (valid) {
                    HelperUtil.LogD(_LOG_TAG, "intIsAuthTokenValid() - true");
                } else {
                    HelperUtil.LogD(_LOG_TAG, "intIsAuthTokenValid() - false");
                }

                return (valid);
            }

            /**
             * When the user-approval preference is true, its default, the begin-options dialog
             * opens and observers hear USER_APPROVAL_NEEDED. When it is false, the update starts
             * at once with a toast and the state moves to download and extract.
             */
            protected void intUserApprovalNeededOrAutoStart(Papago papago) {
                SharedPreferences sharedPreferences = papago
                        .getSharedPreferences("com.ixretix.GoPad_preferences",
                                Context.MODE_PRIVATE);
                boolean autoDownload = sharedPreferences.getBoolean(
                        papago.getResources().getString(
                                R.string.prefIMapUpdateUserApprovalNeededKey),
                        true);
                if (true == autoDownload) {
                    _papagoStatus._papagoLifeActivity
                            .startiMapUpdateToastPromptAvailable();

                    _papagoStatus.notifyEvent(NotifyEvent.USER_APPROVAL_NEEDED);
                } else {
                    Toast.makeText(papago.getBaseContext(),
                            R.string.iMapUpdateToastPromptAutoStart,
                            Toast.LENGTH_LONG).show();
                    papago.sendBeginInitialDownloadReqForIMapUpdate();
                    _papagoStatus
                            .state(
                                    RUNNING_IMAP_UPDATE_DOWNLOADEXTRACTING);

                    _papagoStatus
                            .notifyEvent(
                                    NotifyEvent.ENTER_RUNNING_IMAP_UPDATE_DOWNLOADEXTRACTING);
                }
            }
        }

        private STATE _state;
        private Papago _papagoLifeActivity;

        private int _percentage;
        private int _percentageMax;
        private IMap.PendingProc _iMapPendingProc;
        private IMap.ProceedingInd.OpType _proceedingIndOpType;
        private String _pendingCauseMessage;
        private String _promptMessageFromServer;
        private NotifyEvent _notifyEvent;
    }

	/**
	 * Run on a thread and joined by checkVersion, which then reads cmd and serverVersionData. Each
	 * run starts from ALREADY. A failed request or no data gives FAIL. An APK newer by date number
	 * gives APK; otherwise a newer map gives MAP.
	 */
	public static class CheckVersionRunnable implements Runnable {

		String cmd = CHECK_VERSION_UPDATE_ALREADY;
		VersionData serverVersionData = null;
		int _appVersion;
		String _mapVersion;
		String _pid;

		// 更新軟體檢查
		static final String CHECK_VERSION_UPDATE_APK = "CHECK_VERSION_UPDATE_APK";
		// 更新地圖檢查
		static final String CHECK_VERSION_UPDATE_MAP = "CHECK_VERSION_UPDATE_MAP";
		// 不需更新
		static final String CHECK_VERSION_UPDATE_ALREADY = "CHECK_VERSION_UPDATE_ALREADY";
		// 更新軟體檢查失敗
		static final String CHECK_VERSION_UPDATE_FAIL = "CHECK_VERSION_UPDATE_FAIL";
		static final String NONE = "NONE";
		VersionManager versionManager;

		/**
		 * Stores the versions and writes mapVersion into VersionManager, so a later
		 * isMapNeedUpdate compares against it.
		 */
		public void setVersion(int appVersion, String pid, String mapVersion) {
			_pid = pid;
			_appVersion = appVersion;
			_mapVersion = mapVersion;

			versionManager = new VersionManager(context);
			versionManager.setMapVersion(_mapVersion);

		}

		public void run() {

			// Both results are reset, so a reused instance never reports an earlier run.
			cmd = CHECK_VERSION_UPDATE_ALREADY;
			serverVersionData = null;

			OkHttpClient client;
			OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
			client = builder.build();

			Request request = new Request.Builder().url("https://maps.vendor.example/api/car_factories/map_update?pid=" + _pid).build();

			try {
				Response response = client.newCall(request).execute();
				if (response.code() == 200) {
					serverVersionData = VersionData.fromJson(response.body().string());
				}
			} catch (Exception e) {
				Log.e("CheckVersionRunnable", e.toString());
				cmd = CHECK_VERSION_UPDATE_FAIL;
			}
			VersionManager versionManager = new VersionManager(context);
			if (serverVersionData != null) {
				// The APK check comes first, so when both are newer only APK is reported.
				// Integer.parseInt throws if the date number is not numeric.
				if (versionManager.isApkNeedUpdate(_appVersion, Integer.parseInt(serverVersionData.getApk_date_no()))) {
					cmd = CHECK_VERSION_UPDATE_APK;
				} else if (versionManager.isMapNeedUpdate(serverVersionData.getMap_version())) {
					cmd = CHECK_VERSION_UPDATE_MAP;
				}
			} else {
				cmd = CHECK_VERSION_UPDATE_FAIL;
			}
		}
	}


}
