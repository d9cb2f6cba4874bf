/*
 * Links the Android activity to the native navigation engine through shared static state. The
 * native methods declared near the end push location, touch and map events into the engine, and
 * the static Java methods carry requests out on the activity: sounds, dialogs, file paths and
 * device identifiers. init must run first with the activity: it stores mActivity, which many
 * methods use, derives the layout size and scale factors, picks a device serial for jniInit, and
 * only then starts the sound worker threads. Display sizing picks a layout resolution from the
 * subfolders of the TCH folder and keeps screen-to-layout factors for touch mapping. Sound
 * requests pass an audio-focus gate that parks one pending request until focus is granted;
 * blocking plays go to worker threads through two bounded queues, and WAV files are parsed here
 * and played through cached AudioTrack objects.
 */
package com.pelnevan.M7;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnevan.FileIOLib.FileUtility;
import com.pelnevan.HUD.HUDViewManager;
import com.pelnevan.cvr.VSRProSDKSample;
import com.ixretix.S1.Papago;
import com.ixretix.S1.common.ReplaceR;
import com.ixretix.S1.common.ResolutionStruct;
import com.ixretix.s1OBU.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.velrenia.geo.ProfilePoiGpsDataData;
import tw.com.velrenia.io.FileIO_Common_Variable;
import tw.com.velrenia.io.GetFolder;
import tw.com.velrenia.nativeui.ppgclass.javaRouteResultData;
import tw.com.velrenia.nativeui.ppgclass.javaSNaviStickyResult;
import tw.com.velrenia.ultima.api.PapagoUltima;
import tw.com.velrenia.ultima.api.Ultima_ConnectServer_Request;
import tw.com.velrenia.ultima.jclass.PALOCATION;
import tw.com.velrenia.ultima.jclass.RecentlyPAEvents;

/**
 * All working state is static, so every caller in the process shares one copy of the display
 * sizes, GPS values, audio players and identity fields.
 */
public class PapagoJNI {

	static final String TAG = "PapagoJNI";
	public static final boolean ULTIMA_ISLOG = false;
	public static final int Ultima_ArrayLimit = 20;
	static AssetManager			asset_manager;
	/**
	 * Layout resolution taken from a TCH folder name; it stays 800 by 480 until one of the
	 * GetLowerDisplayPixels methods finds a matching folder.
	 */
	public static int			width = 800, height = 480;
	/**
	 * Screen pixels per layout pixel, Owidth / width and Oheight / height; init and
	 * GetDisplayPixels recompute them after every resolution pick.
	 */
	public static float			scaleX, scaleY;
	public static int ShiftY = 0;
    /**
     * Inverses of scaleX and scaleY, layout pixels per screen pixel; only GetDisplayPixels sets
     * them.
     */
    public static float 		TscaleX, TscaleY;
	/**
	 * Application window size from getMetrics, whereas Realwidth and Realheight come from
	 * getRealMetrics and include the system bars.
	 */
	public static int			Owidth, Oheight;
	public static int			Realwidth, Realheight;
	public static int			statusBarHeight = 0;
	public static int			contentViewTop = 0;
	public static int			titleBarHeight = 0;
	public static int			nJNIVersionCode = 20110118;
	static TextView				tvDebugLog;
	static ScrollView			svDebugLog;
	static float				xdpi, ydpi;
	static int					pixel_format;
	/**
	 * Current MediaPlayer, shared by PlaySound and PlaySoundSync; each call replaces the
	 * reference, and ResetVolume adjusts whichever player it holds at that moment.
	 */
	public static MediaPlayer	s_mp;
	public static boolean		b_s_mpReady = false;
	public static boolean		b_spReady = false;
	public static AudioPlayerCompletion audioCompletion = new AudioPlayerCompletion();
	public static AudioPlayerPrepared audioPrepared = new AudioPlayerPrepared();
	public static AudioPlayeSilentCompletion audioSilentCompletion = new AudioPlayeSilentCompletion();
	public static AudioPlayeSilentPrepared audioSilentPrepared = new AudioPlayeSilentPrepared();
	/**
	 * Last SemaphorePlayer created by PlaySoundBlock; ResetVolume applies the current volume to
	 * it.
	 */
	public static SemaphorePlayer sp;
	/**
	 * Listeners created once when the class loads; init registers statusListener and NmeaListener,
	 * and checkGPSAlive re-registers gpsListener when updates stop.
	 */
	public static GPSListener	gpsListener = new GPSListener();
	static GPSStatusListener	statusListener = new GPSStatusListener();
	static NmeaListener NmeaListener = new NmeaListener();
	/**
	 * Calls per second that updateFps treats as the target: above it delayLevel rises by one each
	 * second, below it delayLevel falls toward zero.
	 */
	private static final int fpsLimit = 10;
	public static int UpdateGPS_3secCount = 0;

	public static int m_nDeviceIDType = 0;
	/**
	 * Heartbeat flag: UpdateGPSStatus sets it, and the checkGPSAlive thread clears it every 500 ms
	 * and counts in noListenGpsCount how many checks in a row found it still cleared.
	 */
	public static boolean gpsListenerIsAlive = true;
	public static int noListenGpsCount = 0;
	public static int startCVR=0;

	/**
	 * Obtained in init; the focus methods request and abandon audio focus through it and read the
	 * stream volume from it.
	 */
	public static AudioManager s_am;
	/**
	 * AudioTrack cache shared by playStream and the preload path of playStatic; its tracks are
	 * created on demand and stay in the map for reuse.
	 */
	public static HashMap<String, AudioTrack> s_mAudioTrackStore = new HashMap<String, AudioTrack>();

	/**
	 * Last fix object; UpdateGPSStatus(0) resets it in place together with the integer copies
	 * below.
	 */
	public static Location location;
	public static LocationManager locationManager;
	static Vibrator mVibrator;

	/**
	 * Formats times in UTC whatever the device zone is; the static block sets the zone right after
	 * construction, and the locale only affects digits and symbols.
	 */
	public static SimpleDateFormat sdf_timezone_utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
	static {
		// Must run before the formatter is used, otherwise it would format in the default zone.
		sdf_timezone_utc.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	public static boolean isShowUltimaMessage = false;
	public static int routetotaldist = 0;
	public static PALOCATION Ultima_PALocation = new PALOCATION();
	public static PALOCATION Ultima_PANMODE_PALocation = new PALOCATION();
	public static RecentlyPAEvents Ultima_RecentlyPAEvents_Info = new RecentlyPAEvents();
	public static String Ultima_gid = "";
	public static String username = "";
	public static String password = "";
	public static String Ultima_token = "";
	public static JSONObject Ultima_navisession = null;
	public static JSONArray Ultima_breadcrumbs = new JSONArray();
	public static JSONArray Ultima_track = new JSONArray();
	public static PapagoUltima Ultima_OOM_API = new PapagoUltima(null);
	public static boolean Ulitma_isTogether = false;
	public static String appauth = "9";
	public static Ultima_ConnectServer_Request UCR = new Ultima_ConnectServer_Request(false);
	public static String ULTIMA_togetherCount = "";
	public static String ULTIMA_togetherCode = "";

	public static boolean init = false;

	/**
	 * Fix state fed by UpdateGPSStatus: 0 no fix, 1 invalid, 2 valid; UpdateGPS turns it into the
	 * status code it passes to updateLocationInfo.
	 */
	public static int loc_status = 0;
	public static int angle = 0;
	public static int sensor_orientation_x = 0;
	public static int latitude = 0;
	public static int longitude = 0;
	public static int altitude = 0;
	public static int speedkm = 0;
	public static int accuracy = 0;
	public static long utctime = 0;
	public static int bypassmouseevent = 0;
	public static int playpreviousvideo = 0;
	public static int playnextvideo = 0;
	public static int stopplayvideo = 0;
	/**
	 * Set by init; many methods here call through it, so they must not run before init.
	 */
	public static Papago mActivity;
	public static String strIMEI = "";
	public static String strWifiMacAddress = "";

	/**
	 * Hands SemaphorePlayer objects from PlaySoundBlock to the SemaphoreAudio thread started in
	 * init; with a capacity of 3, a fourth put blocks the caller until the worker takes one.
	 */
	static BlockingQueue<SemaphorePlayer> soundQueue =  new LinkedBlockingQueue<SemaphorePlayer>(3);
	/**
	 * Carries file paths from PlayPCMBlock to the PCMAudioTrack or PCMDummy thread started in
	 * init; it holds at most 3 paths, and put blocks beyond that.
	 */
	static BlockingQueue<String> audioTrackQueue =  new LinkedBlockingQueue<String>(3);
	/**
	 * While true, PlaySound, PlaySoundSync, PlaySoundBlock and PlayPCMBlock return at once without
	 * playing or queueing anything.
	 */
	public static boolean b_is_stopping = false;

	/**
	 * Set by EnableGpsSatellite from its int argument; any non-zero value counts as enabled.
	 */
	static boolean	m_bEnableReadSatellite = false;
	public static int mVSRTimeout = 6000;
	public static String mSysDialog_Title = null;
	public static String mSysDialog_Content = null;
	public static String mSysDialog_PosBtnText = null;
	public static String mSysDialog_PNegBtnText = null;

	public static boolean bstartvideoplay = false;
	public static int recordvideo = 0;

	static VSRProSDKSample mCVR;

	public static String mPackageName = null;
	public static String mPackagePath = "/data/data/PackageName/lib/libFHWR.so";

	public static MediaPlayer Silent_mp;
	/**
	 * Direct buffer allocated once in init from the real display size and kept across later init
	 * calls.
	 */
	public static ByteBuffer bmp_buffer = null;

	/**
	 * Device ID type codes; init passes one of them to jniInit as nDeviceIDType.
	 */
	private static final int DEVICEID_TYPE_NA = 0;
	private static final int DEVICEID_TYPE_IMEI = 1;
	private static final int DEVICEID_TYPE_WIFIMACADDRESS = 2;
	private static final int DEVICEID_TYPE_SDCARDID = 3;


	//模擬測試使用
	public static int al_gps_test_Endtime = 10000;
	public static long al_gps_test_Lasttime = 0;

	public static long al_gps_test_Lasttime_period = 0;
	public static long al_gps_simulate_Endtime = 6000;
	public static long al_gps_simulate_Lasttime = 0;
	public static int al_gps_simulate_max = 3;
	public static int al_gps_snr_num = 0;

	/**
	 * Divisor that turns System.nanoTime() into milliseconds for loc_status_updated and
	 * WAV_LastTime.
	 */
	public static long al_nano2milli = 1000000;
	/**
	 * Millisecond time of the last UpdateGPS call; it comes from System.nanoTime, so it is only
	 * good for measuring intervals, not as a clock time.
	 */
	public static long loc_status_updated = 0;
	public static int gps_event_satellite_status_update_count = 0;

	public static int al_locsame_num = 0;
	public static int al_locsame_max = 3;

	public static String iPoiSerach = "";
	public static int RegisterStauts = 0;
	private static String StrLogTag = "PapagoJNI";
	public static String jstrAutCode2;
	public static String jstrCID2;
	public static String jstrPID2;
	public static String alCmdStr = "";
	public static String alSpotterStr = "";
	public static String alPreCmdStr = "";
	public static String alPoiAdrStr = "";
	public static int alBestNum = 0;
	/**
	 * Slots filled by SetMyPOI by index; an index of 3000 or more is out of range and throws.
	 */
	public static String[] alMyPOIStr = new String[3000];
	public static int alMyPOINum = 0;
	public static int alVRStatus = 0;
	public static int alVRRecMode = 0;
	public static int alVRMode = 0;
	public static int almVRMode = 0;

	/**
	 * Option flags read by jniGetFunctionOpt; an index outside 0 to 127 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static boolean[] m_abFunctionOPT = new boolean[128];
	/**
	 * One slot per S1Def.SYSFLAG constant, indexed by its ordinal through jniSetSystemFlag and
	 * jniGetSystemFlag.
	 */
	public static int[] g_SystemFlag = new int[S1Def.SYSFLAG.EM_SYSFLAG_TOTALCNT.ordinal()];

	public static boolean g_bEnableVRSpotter = false;
	public static int BatteryCode = 0;
	public static int BatteryLifePercent = 0;
	public static int m_bCmd = 0;
	public static int m_nVRMode = 0;
	public static int m_nSelectCount = 0;
	public static boolean g_bVRSpotterPause = false;
	public static int m_nPage = 0;
	public static int m_nTotalPage = 0;
	public static int m_nItemVRCount = 0;
	public static int m_nRecgResultCount = 0;
	public static int m_nMyPOICount = 0;
	public static int m_nStopAllRecg = 0;
	public static String m_wszVRRecgCMD = "";
	public static String m_wszVRRecgPreCMD = "";
	public static String[] m_wszVRRecgResult = new String[20];

	/**
	 * Created with new Handler() when the class loads, so it posts to the Looper of the thread
	 * that first loads this class.
	 */
	public static final Handler ultimaupdate_handler = new Handler();
	/**
	 * Result slot and done flag for SendAuthorizationCodeToReg: ResetErrorCode clears both,
	 * SetRegErrorCode fills them, and the waiting caller polls bSet.
	 */
	private static int RegErrorCode = 0;
    private static boolean bSet = false;
    /**
     * Size seen on the previous CheckResolutionChange call; it starts at 0, so the first call
     * reports a change for any non-zero window size.
     */
    static int LastScreenWidth = 0;
    static int LastScreenHeight = 0;
    /**
     * Screen-to-layout factors set by GetDisplayPixels(Point); pre_setMouseMessage multiplies
     * touch coordinates by the touch pair.
     */
    public static float OnTouchThreshold_X = 0;
	public static float OnTouchThreshold_Y = 0;
	public static float OnScaleThreshold_X = 0;
	public static float OnScaleThreshold_Y = 0;

	/**
	 * Worker body for SendAuthorizationCodeToReg; it reads its arguments from the static
	 * jstrAutCode2, jstrPID2 and jstrCID2 fields, so those must be set before the thread starts.
	 */
	private static  Runnable mutiThread = new Runnable(){//開一個Thread

        @Override
        public void run() {
            Papago.SendAuthorizationCodeToReg_New(jstrAutCode2, jstrPID2, jstrCID2);
        }
    };

    /**
     * Runs once per post: it forces a single location update and does not post itself again, so
     * each EnableUltimaLocationUpdate(true) yields one update 20 seconds later.
     */
    public static final Runnable ultimaupdate_Timer = new Runnable() {
        @Override
        public void run() {
        	Ultima_OOM_API.locationForceUpdate();
        }
    };

	// Implement AudioFocus API
	static AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		// Every focus change is recorded in AudioFocusStatus, but only a full AUDIOFOCUS_GAIN
		// replays the request parked by RequestVoiceOutPut; the other cases leave the parked
		// request in place.
		public void onAudioFocusChange(int focusChange) {
			int tmccnn = s_am.getStreamVolume(Papago.m_Voice_STREAM_TYPE);
			mActivity.LogError("onAudioFocusChange 1StreamVolume =" + tmccnn + " focusChange:" + focusChange);
			AudioFocusStatus = focusChange;
			switch (focusChange) {
				case AudioManager.AUDIOFOCUS_GAIN:
					AudioFocusStatus = AudioManager.AUDIOFOCUS_GAIN;
					ReCallPlaySound();
					break;
				case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
					break;
				case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
					break;
				case AudioManager.AUDIOFOCUS_LOSS:
					break;
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
					break;
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
					break;
				case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
					break;
			}
		}
	};

	/**
	 * Together with iLastAudioSessionId, tracks the voice that holds focus: VoicePlayStatus keeps
	 * the newest session id and abandons focus only when that same session ends.
	 */
	public static boolean bAlreadyPlayingVoice = false;
	public static int iLastAudioSessionId = 0;
	/**
	 * Marker for VoicePlaySilent: set when the silent clip is started for a parked request,
	 * cleared by a stop call.
	 */
	public static boolean bAlreadyPlayingSilent = false;

	public static String gEZLinSndFile = "";
	public static String gSndFile = "";
	/**
	 * Count of WAV plays in progress in playStream and playStatic, raised before and lowered after
	 * each play; WAV_LastTime keeps the millisecond time the last one finished.
	 */
	public static int WAV_time = 0;
	public static long WAV_LastTime = 0;
	/**
	 * The voice stream as the class loads. The AudioTrack paths read Papago.m_Voice_STREAM_TYPE
	 * when they play, so that SetVoiceStreamType reaches them.
	 */
	public static final int PPG_AudioStreamType = Papago.m_Voice_STREAM_TYPE;
	/**
	 * Sound file names added by InsertSndMP3toList and emptied by CleanTTSList and CleanSoundList.
	 */
	public static ArrayList<String> SndMP3ListArray = new ArrayList<String>();

    public static int TTS_AddNum = 0;
	public static int TTS_PlayNum = 0;
	public static int TTS_MaxNum = 30;
	/**
	 * The array length is fixed at 30 from TTS_MaxNum when the class loads; changing TTS_MaxNum
	 * later does not resize it.
	 */
	public static String[] TTS_String = new String[TTS_MaxNum];
	public static boolean TTS_Start = true;

	static int ss_widthPixels = 0;
	static int ss_heightPixels = 0;
	public static String NAVIFOLDER_OLDSAVEPATH = null;
	public static String NAVIFOLDER_SAVEPATH = null;
	public static ArrayList<javaRouteResultData> RouteResultItems = new ArrayList<javaRouteResultData>();

	/**
	 * State for updateFps: nowFps is the last full-second count, count1 and startTime track the
	 * current second, and delayLevel is the step counter it adjusts.
	 */
	public static int nowFps = 0;
	static int count1 = 0;
	static long startTime = 0;
	public static long delayLevel = 0;
	/**
	 * Stored by Jni_JavaSetBackGroundStatue and returned unchanged by Jni_JavaGetBackGroundStatue.
	 */
	public static int m_nBackGroundStatue = 0;
	int i = 0;

	/**
	 * Plays one WAV file off the UI thread: doInBackground parses the header with readHeader,
	 * reads the PCM block with readWavPcm and streams it through playStream; the other callbacks
	 * add nothing.
	 */
	private static class PlaySoundStreamTask extends AsyncTask<String, Integer, Integer>{

		String sndFile;

		public PlaySoundStreamTask(){
		}
		protected void onPreExecute(){
			super.onPreExecute();
		}
		/**
		 * Any failure, a missing file included, is printed and swallowed, and the task still
		 * returns 0.
		 */
		protected Integer doInBackground(String... params) {//真正執行程序區塊
			try{
				sndFile = params[0];
				File file = new File(sndFile);
				InputStream fileStream = null;
				fileStream = new FileInputStream(file);
				Log.e(StrLogTag, "PlaySound File = " + sndFile);

				WavInfo wavInfo = readHeader(fileStream);
				byte[] soundData = readWavPcm(wavInfo, fileStream);
				playStream(wavInfo, soundData);

				if( fileStream != null )
				{
					fileStream.close();
					fileStream = null;
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
  			return 0;
		}

		protected void onProgressUpdate(Integer... progress){

		}
		protected void onPostExecute(Integer result){//執行完後的動作
			super.onPostExecute(result);

		}
	}

	/**
	 * Translates loc_status into the status code the native side receives and stamps
	 * loc_status_updated in milliseconds; a loc_status other than 0, 1 or 2 sends nothing but
	 * still updates the stamp.
	 */
	static void UpdateGPS() {
		// 0: no fix, 86 ('V'): invalid, 65 ('A'): valid
		if (loc_status == 0) {
			updateLocationInfo(0);
		}
		if (loc_status == 1) {
			updateLocationInfo(86);
		}
		if (loc_status == 2) {
			updateLocationInfo(65);
			// Only a valid fix passes utctime on to CheckValidDate.
			mActivity.CheckValidDate(utctime);
		}
		loc_status_updated = System.nanoTime() / al_nano2milli;
	}

	/**
	 * Entry point for fix-state changes: it marks the listener as alive for checkGPSAlive, stores
	 * the state and pushes it at once through UpdateGPS.
	 */
	public static void UpdateGPSStatus(int nStatus) {
		gpsListenerIsAlive = true;
		loc_status = nStatus;
		// Losing the fix clears every position value before the status goes out, so the native
		// side reads zeros together with status 0; nothing is cleared while location is still
		// null.
		if (nStatus == 0) {
			if (location != null) {
				accuracy = 0;
				altitude = 0;
				speedkm = 0;
				angle = 0;
				latitude = 0;
				longitude = 0;
				location.reset();
			}
		}
		UpdateGPS();
	}

	/**
	 * Registers for every GPS update with no minimum time or distance; false means init has not
	 * obtained a LocationManager.
	 */
	public static boolean requestAndroidLocationUpdate(GPSListener listener) {
		if (locationManager != null) {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener);
			return true;
		}
		return false;
	}

	// Re-registers the GPS listener when no location updates arrive for a while
	public static void checkGPSAlive() {
		// Watchdog thread, started from init once the fine-location permission is granted; it
		// checks the heartbeat every 500 ms in an endless loop.
		new Thread(() -> {
			while (true) {
				if (gpsListenerIsAlive) {
					noListenGpsCount = 0;
				} else {
					noListenGpsCount++;
				}
				// More than 10 checks in a row without a heartbeat, about 5.5 seconds, triggers
				// re-registration of gpsListener.
				if (noListenGpsCount > 10) {
					// requestLocationUpdates needs a Looper on the calling thread, so this thread
					// prepares one; Looper.loop() then delivers the callbacks on this thread and
					// does not return while the looper runs.
					Looper.prepare();
					if (locationManager != null) {
						locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);
					}
					Looper.loop();
				}
				// Clearing the flag after each check means only a heartbeat that arrives within
				// the next 500 ms counts for the next check.
				gpsListenerIsAlive = false;
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Reports whether a LocationManager has been obtained.
	 */
	public static boolean removeAndroidLocationUpdates(GPSListener listener) {
		return locationManager != null;
	}

	// Picks the closest TCH resolution folder from the known fullscreen sizes
	public static void GetLowerDisplayPixels_New(int nWidth, int nHeight, DisplayMetrics realDm) {
		// Scores each known fullscreen size with a folder named WIDTHxHEIGHT or WIDTHXHEIGHT by
		// the sum of its width and height differences; the smallest total wins. Example: for a
		// 1024 by 600 window with folders 1024x600 and 1280x720, the totals are 0 and 256 + 120 =
		// 376, so width and height become 1024 and 600. With no TCH folder or no match, width and
		// height keep their previous values.
		String strTCHPath = GetNAVIPath() + "/OrganicS2/TCH";
		File tchFolder = new File(strTCHPath);
		if (tchFolder.exists() && tchFolder.isDirectory()) {
			Size[] fullscreenArray = ResolutionStruct.getInstance().fullscreenArray;
			int nMinDiff = -1;
			int nMinWidthDiff = -1;
			for (Size size : fullscreenArray) {
				String strLowerPath = tchFolder + "/" + size.getWidth() + "x" + size.getHeight();
				String strUpperPath = tchFolder + "/" + size.getWidth() + "X" + size.getHeight();
				File lowerFolder = new File(strLowerPath);
				File upperFolder = new File(strUpperPath);
				if (lowerFolder.exists() && lowerFolder.isDirectory() || upperFolder.exists() && upperFolder.isDirectory()) {
					int nWidthDiff = Math.abs(nWidth - size.getWidth());
					int nTotalDiff = Math.abs(nHeight - size.getHeight()) + nWidthDiff;
					// The first match is always taken, since nMinDiff starts at -1; on an equal
					// total the later size replaces the current one when its width difference is
					// not larger.
					if (nMinDiff == -1 || nTotalDiff < nMinDiff || (nTotalDiff == nMinDiff && nWidthDiff <= nMinWidthDiff)) {
						width = size.getWidth();
						height = size.getHeight();
						nMinWidthDiff = nWidthDiff;
						nMinDiff = nTotalDiff;
					}
				}
			}
		}
	}

	// Picks the closest TCH resolution folder named "WIDTHxHEIGHT"
	public static void GetLowerDisplayPixels(int nWidth, int nHeight) {
		// Unlike GetLowerDisplayPixels_New, this lists the TCH folder itself, accepts any
		// subfolder named by digits with an x or X, splits the sizes into portrait and landscape
		// lists, and picks from the list with the target's orientation.
		String strTCHPath = GetNAVIPath() + "/OrganicS2/TCH";
		File tchFolder = new File(strTCHPath);
		Point[] portraitList = new Point[20];
		Point[] landscapeList = new Point[20];
		if (tchFolder.exists() && tchFolder.isDirectory()) {
			String[] folderNames = tchFolder.list();
			int nPortraitCount = 0;
			int nLandscapeCount = 0;
			for (int nIndex = 0; nIndex < folderNames.length; nIndex++) {
				String strName = folderNames[nIndex];
				if (!new File(tchFolder + "/" + strName).isDirectory()) {
					continue;
				}
				int nSeparator = -1;
				boolean bHasSeparator = false;
				boolean bValid = true;
				// A name qualifies only if every character is a digit or x or X and at least one
				// separator occurs; anything else, such as a suffix, skips the folder.
				for (int nChar = 0; nChar < strName.length(); nChar++) {
					char ch = strName.charAt(nChar);
					if (ch <= '9' && ch >= '0') {
						continue;
					}
					if (ch == 'x' || ch == 'X') {
						nSeparator = nChar;
						bHasSeparator = true;
						continue;
					}
					bValid = false;
					break;
				}
				if (bHasSeparator && bValid) {
					Point point = new Point(0, 0);
					point.x = Integer.parseInt(strName.substring(0, nSeparator));
					point.y = Integer.parseInt(strName.substring(nSeparator + 1));
					// Square sizes count as portrait, and the same test on the target below picks
					// the list, so a square target only competes with portrait and square folders.
					boolean bPortrait = point.x <= point.y;
					Point[] list = bPortrait ? portraitList : landscapeList;
					int nCount = bPortrait ? nPortraitCount : nLandscapeCount;
					// Each list holds at most 20 sizes; further names of that orientation are
					// ignored.
					if (nCount < 20) {
						// keep the list sorted by x, then y, descending
						int nPos;
						// Entries smaller than the new point move one slot to the right until one
						// is greater or equal. Example: with 1280x720 and 800x480 stored, 1024x600
						// is placed between them.
						for (nPos = nCount - 1; nPos >= 0; nPos--) {
							if (list[nPos].x < point.x || (list[nPos].x == point.x && list[nPos].y < point.y)) {
								list[nPos + 1] = list[nPos];
							} else {
								break;
							}
						}
						list[nPos + 1] = point;
						if (bPortrait) {
							nPortraitCount++;
						} else {
							nLandscapeCount++;
						}
					}
				}
			}
			// Example: a target of 1280 by 800 against landscape folders 1280x720, 1024x600 and
			// 800x480 gives totals 80, 456 and 800, so 1280 by 720 is chosen.
			Point[] list = nWidth <= nHeight ? portraitList : landscapeList;
			int nCount = nWidth <= nHeight ? nPortraitCount : nLandscapeCount;
			int nMinDiff = -1;
			int nMinWidthDiff = -1;
			for (int nIndex = 0; nIndex < nCount; nIndex++) {
				int nWidthDiff = Math.abs(list[nIndex].x - nWidth);
				int nTotalDiff = Math.abs(list[nIndex].y - nHeight) + nWidthDiff;
				// On an equal total the later candidate wins when its width difference is not
				// larger, so the smaller width gap decides, and with equal gaps the later, smaller
				// size in the descending list is kept.
				if (nMinDiff == -1 || nTotalDiff < nMinDiff || (nTotalDiff == nMinDiff && nWidthDiff <= nMinWidthDiff)) {
					width = list[nIndex].x;
					height = list[nIndex].y;
					nMinWidthDiff = nWidthDiff;
					nMinDiff = nTotalDiff;
				}
			}
		}
		LogError("=====GetLowerDisplayPixels width = " + width + " height = " + height);
	}

	public static String getSystemModel() {
		return Build.MODEL;
	}

	/**
	 * Writes the build properties and the ro.lsec.platform value to the activity log; it needs
	 * mActivity to be set.
	 */
	public static void logAllDeviceINFO() {
		LogError(" android.os.Build.VERSION.CODENAME; = " + Build.VERSION.CODENAME);
		LogError(" android.os.Build.VERSION.INCREMENTAL; = " + Build.VERSION.INCREMENTAL);
		LogError(" android.os.Build.VERSION.SDK; = " + Build.VERSION.SDK);
		LogError(" android.os.Build.VERSION.SDK_INT; = " + Build.VERSION.SDK_INT);
		LogError(" android.os.Build.VERSION.RELEASE; = " + Build.VERSION.RELEASE);
		LogError(" android.os.Build.MODEL; = " + Build.MODEL);
		LogError(" android.os.Build.BOARD; = " + Build.BOARD);
		LogError(" android.os.Build.BRAND; = " + Build.BRAND);
		LogError(" android.os.Build.CPU_ABI; = " + Build.CPU_ABI);
		LogError(" android.os.Build.DEVICE; = " + Build.DEVICE);
		LogError(" android.os.Build.DISPLAY; = " + Build.DISPLAY);
		LogError(" android.os.Build.FINGERPRINT; = " + Build.FINGERPRINT);
		LogError(" android.os.Build.HOST; = " + Build.HOST);
		LogError(" android.os.Build.ID; = " + Build.ID);
		LogError(" android.os.Build.MANUFACTURER; = " + Build.MANUFACTURER);
		LogError(" android.os.Build.PRODUCT; = " + Build.PRODUCT);
		LogError(" android.os.Build.TAGS; = " + Build.TAGS);
		LogError(" android.os.Build.TYPE; = " + Build.TYPE);
		LogError(" android.os.Build.USER; = " + Build.USER);
		LogError(" android.os.Build.Platform; = " + getPlatform());
	}

	public static boolean getIsSupportStt2Navi() {
		return ReplaceR.SupportStt2Navi;
	}

	// Device and product specific screen size corrections
	public static void GetDisplayPixels(Papago papago) {
		// Waits 100 ms before reading the metrics, then compares the window size from getMetrics
		// with the full display from getRealMetrics to tell a full-width window from a split one.
		Sleep(100);
		WindowManager wmMetrics = (WindowManager) papago.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wmMetrics.getDefaultDisplay().getMetrics(dm);
		DisplayMetrics realDm = new DisplayMetrics();
		wmMetrics.getDefaultDisplay().getRealMetrics(realDm);
		// Landscape display: a window wider than 1.15 times half the real width counts as full
		// width. The half is taken in integer arithmetic first, so for a real width of 1920 the
		// limit is 960 times 1.15, which is 1104 pixels.
		if (realDm.widthPixels > realDm.heightPixels) {
			if (dm.widthPixels > realDm.widthPixels / 2 * 1.15) {
				if (Papago.M_jstrPID != null
						&& (getSystemModel().equals("QCM6125") || getSystemModel().equals("QCM2150"))) {
					Papago.dsporg.widthPixels = dm.widthPixels;
					Papago.dsporg.heightPixels = dm.heightPixels;
				} else {
					// Full-width windows take the real display size, except for two system models,
					// where the measured window size is kept.
					Papago.dsporg.widthPixels = dm.widthPixels = realDm.widthPixels;
					Papago.dsporg.heightPixels = dm.heightPixels = realDm.heightPixels;
				}
			} else {
				// In the narrower case, one product and model pair keeps the measured width; so
				// does a width within 0.8 to 1.05 times half the real width, 768 to 1008 when that
				// width is 1920. Any other width is forced to half the real width, and the height
				// is always kept.
				if (getSystemModel().equals("s9863a1h10_Natv") && Papago.M_jstrPID != null
						&& Papago.M_jstrPID.equals("S2HOM002")) {
					Papago.dsporg.widthPixels = dm.widthPixels;
				} else if (dm.widthPixels >= realDm.widthPixels / 2 * 0.8
						&& dm.widthPixels <= realDm.widthPixels / 2 * 1.05) {
					Papago.dsporg.widthPixels = dm.widthPixels;
				} else {
					Papago.dsporg.widthPixels = dm.widthPixels = realDm.widthPixels / 2;
				}
				Papago.dsporg.heightPixels = dm.heightPixels;
			}
		} else if (dm.heightPixels > realDm.heightPixels / 2 * 1.2) {
			// Portrait displays keep the measured window size in both branches.
			Papago.dsporg.widthPixels = dm.widthPixels;
			Papago.dsporg.heightPixels = dm.heightPixels;
		} else {
			Papago.dsporg.widthPixels = dm.widthPixels;
			Papago.dsporg.heightPixels = dm.heightPixels;
		}
		// From here on, fixed corrections keyed on product ID, system model and measured size
		// overwrite dm and Papago.dsporg. Only the first matching branch applies, and sizes that
		// match none pass through unchanged.
		if ((Papago.M_jstrPID != null && getSystemModel().equals("sp9853i_1h10_vmm")
				&& Papago.M_jstrPID.equals("S2MSD005") || Papago.M_jstrPID != null
				&& getSystemModel().equals("sp9853i_1h10_vmm") && Papago.M_jstrPID.equals("S2HSN001"))
				&& dm.widthPixels == 768
				&& (mActivity.mPapago_pane.getHeight() == 355 || dm.heightPixels == 355)
				&& papago.g_isInMultiWindowMode) {
			// In multi-window mode this pair takes the size reported by the last configuration
			// change wherever it is non-zero and differs from the measured one.
			if (Papago.m_ConfigChangedWitdh != 0 && dm.widthPixels != Papago.m_ConfigChangedWitdh) {
				dm.widthPixels = Papago.m_ConfigChangedWitdh;
			}
			if (Papago.m_ConfigChangedHeight != 0 && dm.heightPixels != Papago.m_ConfigChangedHeight) {
				dm.heightPixels = Papago.m_ConfigChangedHeight;
			}
			Papago.dsporg.widthPixels = dm.widthPixels;
			Papago.dsporg.heightPixels = dm.heightPixels;
		} else if (Papago.M_jstrPID.equals("S2PWN003") && Build.MODEL.equals("msm8953 for arm64")
				&& dm.widthPixels > 500 && dm.widthPixels <= 960 && dm.heightPixels == 540) {
			Papago.dsporg.widthPixels = dm.widthPixels = 960;
			Papago.dsporg.heightPixels = dm.heightPixels = 540;
		} else if (Papago.M_jstrPID.equals("S2DLL003") && Build.MODEL.equals("GT6-CAR") && dm.widthPixels == 1080
				&& dm.heightPixels >= 1500 && dm.heightPixels <= 1920) {
			Papago.dsporg.widthPixels = dm.widthPixels = 1080;
			Papago.dsporg.heightPixels = dm.heightPixels = 1920;
		} else if (Papago.M_jstrPID.equals("S2DLL003") && Build.MODEL.equals("GT6-CAR") && dm.widthPixels > 760
				&& dm.widthPixels <= 770 && dm.heightPixels >= 860 && dm.heightPixels <= 1024) {
			Papago.dsporg.widthPixels = dm.widthPixels = 768;
			Papago.dsporg.heightPixels = dm.heightPixels = 874;
		} else if (Papago.M_jstrPID.equals("S2DLL003") && Build.MODEL.equals("GT6-CAR") && dm.widthPixels > 760
				&& dm.widthPixels <= 770 && dm.heightPixels >= 420 && dm.heightPixels <= 470) {
			Papago.dsporg.widthPixels = dm.widthPixels = 768;
			Papago.dsporg.heightPixels = dm.heightPixels = 449;
		} else if (Papago.M_jstrPID.equals("S2DLL003") && Build.MODEL.equals("GT6-CAR") && dm.widthPixels > 760
				&& dm.widthPixels <= 770 && dm.heightPixels >= 400 && dm.heightPixels <= 419) {
			Papago.dsporg.widthPixels = dm.widthPixels = 768;
			Papago.dsporg.heightPixels = dm.heightPixels = 411;
		} else if (Papago.M_jstrPID.equals("S2MSD005") && Build.MODEL.equals("msm8953 for arm64")
				&& dm.widthPixels == 914 && dm.heightPixels == 768) {
			Papago.dsporg.widthPixels = dm.widthPixels = 1024;
			Papago.dsporg.heightPixels = dm.heightPixels = 768;
		} else if (Build.VERSION.SDK_INT >= 30 && Papago.M_jstrPID.equals("S2MSD005")
				&& Build.MODEL.equals("Bengal for arm64") && dm.widthPixels == 1920 && dm.heightPixels == 720) {
			Papago.dsporg.widthPixels = dm.widthPixels = 1920;
			Papago.dsporg.heightPixels = dm.heightPixels = 640;
		} else if (getSystemModel().equals("s9863a1h10_Natv") && Papago.M_jstrPID != null
				&& Papago.M_jstrPID.equals("S2CLX001") && Papago.m_ConfigChangedWitdh == 678
				&& Papago.m_ConfigChangedHeight == 376) {
			Papago.dsporg.widthPixels = dm.widthPixels = Papago.m_ConfigChangedWitdh;
			Papago.dsporg.heightPixels = dm.heightPixels = Papago.m_ConfigChangedHeight;
		} else if (getSystemModel().equals("s9863a1h10_Natv") && Papago.M_jstrPID != null
				&& Papago.M_jstrPID.equals("S2CLX001") && dm.widthPixels == 1280 && dm.heightPixels >= 600
				&& dm.heightPixels <= 720) {
			Papago.dsporg.widthPixels = dm.widthPixels = 1280;
			Papago.dsporg.heightPixels = dm.heightPixels = 720;
		} else if (Papago.M_jstrPID != null && Papago.M_jstrPID.equals("S2FRW003") && getSystemModel().equals("QCM6125")
				&& dm.widthPixels >= 0 && dm.heightPixels >= 300 && dm.heightPixels <= 450) {
			Papago.dsporg.widthPixels = dm.widthPixels = 400;
			Papago.dsporg.heightPixels = dm.heightPixels = 480;
		} else if (Papago.M_jstrPID != null && Papago.M_jstrPID.equals("S2DLL003")
				&& getSystemModel().equals("ums512_1h10_Natv") && dm.widthPixels == 768
				&& dm.heightPixels >= 820 && dm.heightPixels <= 885) {
			Papago.dsporg.heightPixels = dm.heightPixels = 880;
		} else if (Papago.M_jstrPID != null
				&& (Papago.M_jstrPID.equals("S2DLL003") || Papago.M_jstrPID.equals("S2AVA001"))
				&& getSystemModel().equals("ums512_1h10_Natv") && dm.widthPixels == 800
				&& dm.heightPixels == 1280) {
			Papago.dsporg.heightPixels = dm.heightPixels = 1150;
		} else if (Papago.M_jstrPID != null
				&& (Papago.M_jstrPID.equals("S2DLL003") || Papago.M_jstrPID.equals("S2AVA001"))
				&& getSystemModel().equals("ums512_1h10_Natv") && dm.widthPixels == 800
				&& dm.heightPixels == 605) {
			Papago.dsporg.heightPixels = dm.heightPixels = 460;
		} else if (Papago.M_jstrPID != null && Papago.M_jstrPID.equals("S2DLL003") && getSystemModel().equals("rk3399")
				&& dm.widthPixels == 768 && dm.heightPixels == 890) {
			Papago.dsporg.heightPixels = dm.heightPixels = 800;
		} else if (Papago.M_jstrPID != null && Papago.M_jstrPID.equals("S2SHU001")
				&& getSystemModel().equals("Bengal for arm64") && dm.widthPixels >= 900
				&& dm.widthPixels <= 1000 && dm.heightPixels >= 600 && dm.heightPixels <= 800) {
			// Here the status-bar height from getStatusBarHeight is subtracted from the measured
			// height instead of a constant being assigned.
			Papago.dsporg.heightPixels = dm.heightPixels -= getStatusBarHeight(papago);
		} else if (Papago.M_jstrPID != null && Papago.M_jstrPID.equals("S2MSD005")
				&& getSystemModel().equals("ums512_1h10_Natv") && dm.widthPixels == 2000
				&& dm.heightPixels == 1100) {
			Papago.dsporg.heightPixels = dm.heightPixels = 1200;
		} else if (Papago.M_jstrPID != null
				&& (Papago.M_jstrPID.equals("S2MSD005") || Papago.M_jstrPID.equals("S2AVA001"))
				&& getSystemModel().equals("ums512_1h10_Natv") && dm.widthPixels >= 850
				&& dm.widthPixels <= 1110 && dm.heightPixels == 1100) {
			Papago.dsporg.widthPixels = dm.widthPixels = 993;
			Papago.dsporg.heightPixels = dm.heightPixels = 1200;
		} else if (Papago.M_jstrPID != null && Papago.M_jstrPID.equals("S2AVA001")
				&& getSystemModel().equals("ums512_1h10_Natv") && dm.widthPixels == 995
				&& dm.heightPixels == 1100) {
			Papago.dsporg.widthPixels = dm.widthPixels = 995;
			Papago.dsporg.heightPixels = dm.heightPixels = 1200;
		} else if ((Papago.M_jstrPID != null && getSystemModel().equals("sp9853i_1h10_vmm")
				&& Papago.M_jstrPID.equals("S2MSD005") || Papago.M_jstrPID != null
				&& getSystemModel().equals("sp9853i_1h10_vmm") && Papago.M_jstrPID.equals("S2HSN001"))
				&& dm.widthPixels == 768 && dm.heightPixels == 880) {
			Papago.dsporg.widthPixels = dm.widthPixels;
			Papago.dsporg.heightPixels = dm.heightPixels;
		} else if (Papago.M_jstrPID != null && getSystemModel().equals("t3") && Papago.M_jstrPID.equals("S2MSD005")
				&& (dm.widthPixels == 635 && dm.heightPixels == 660
				|| dm.widthPixels == 838 && dm.heightPixels == 660
				|| dm.widthPixels == 432 && dm.heightPixels == 660)) {
			Papago.dsporg.widthPixels = dm.widthPixels;
			Papago.dsporg.heightPixels = dm.heightPixels = 720;
		} else if (Papago.M_jstrPID != null && getSystemModel().equals("msm8953 for arm64")
				&& Papago.M_jstrPID.equals("S2PWN003") && realDm.widthPixels == 1280 && realDm.heightPixels == 720) {
			if (dm.widthPixels <= 636 && dm.heightPixels == 720) {
				Papago.dsporg.widthPixels = dm.widthPixels = 636;
				Papago.dsporg.heightPixels = dm.heightPixels;
			} else {
				Papago.dsporg.widthPixels = dm.widthPixels = 1280;
				Papago.dsporg.heightPixels = dm.heightPixels;
			}
		} else if (Papago.M_jstrPID != null && Papago.M_jstrPID.equals("S2RDC001")
				&& !getSystemModel().equals("ums512_1h10_Natv") && Papago.m_ConfigChangedWitdh != 0
				&& dm.widthPixels != Papago.m_ConfigChangedWitdh) {
			// Only dm changes in this branch, so Papago.dsporg keeps its earlier width, while
			// Owidth below takes the configuration width.
			dm.widthPixels = Papago.m_ConfigChangedWitdh;
		}
		// Second chain: known product, model and size combinations call GetLowerDisplayPixels with
		// a fixed target, so the TCH folder is chosen for that target rather than for the window;
		// every other case matches the window size through GetLowerDisplayPixels_New.
		if (Papago.M_jstrPID != null && getSystemModel().equals("sp9853i_1h10_vmm")
				&& Papago.M_jstrPID.equals("S2MSD005") && dm.widthPixels == 1280 && dm.heightPixels == 480) {
			GetLowerDisplayPixels(1280, 480);
		} else if (Papago.M_jstrPID != null && Papago.M_jstrPID.equals("S2MSD005")
				&& (getSystemModel().equals("ums512_1h10_Natv") || getSystemModel().equals("uis7862a_1h10_Natv"))
				&& dm.widthPixels == 2000 && dm.heightPixels == 1200) {
			GetLowerDisplayPixels(1280, 720);
		} else if (Papago.M_jstrPID != null && Papago.M_jstrPID.equals("S2MSD005")
				&& getSystemModel().equals("ums512_1h10_Natv") && (dm.widthPixels == 993
				&& dm.heightPixels == 1200 || dm.widthPixels == 1000 && dm.heightPixels == 925)
				&& Build.VERSION.SDK_INT == 29) {
			GetLowerDisplayPixels(1024, 600);
		} else if (Papago.M_jstrPID != null && Papago.M_jstrPID.equals("S2MSD005")
				&& (getSystemModel().equals("uis7862a_1h10_Natv") || getSystemModel().equals("ums512_1h10_Natv"))
				&& dm.widthPixels >= 900 && dm.widthPixels <= 1000 && dm.heightPixels >= 1100
				&& dm.heightPixels <= 1200) {
			GetLowerDisplayPixels(1280, 720);
		} else if (Papago.M_jstrPID != null && Papago.M_jstrPID.equals("S2MSD005")
				&& getSystemModel().equals("ums512_1h10_Natv") && dm.widthPixels == 953
				&& dm.heightPixels == 1200) {
			GetLowerDisplayPixels(1280, 720);
		} else if (Papago.M_jstrPID != null
				&& (Papago.M_jstrPID.equals("S2MSD005") || Papago.M_jstrPID.equals("S2AVA001"))
				&& getSystemModel().equals("ums512_1h10_Natv") && dm.widthPixels >= 950
				&& dm.widthPixels <= 1110 && dm.heightPixels == 1200) {
			GetLowerDisplayPixels(506, 600);
		} else if (Papago.M_jstrPID != null && Papago.M_jstrPID.equals("S2MSD005")
				&& getSystemModel().equals("msm8953 for arm64") && dm.widthPixels >= 700
				&& dm.widthPixels <= 900 && dm.heightPixels == 700) {
			GetLowerDisplayPixels(800, 400);
		} else if (Papago.M_jstrPID != null && getSystemModel().equals("sp9853i_1h10_vmm")
				&& Papago.M_jstrPID.equals("S2MSD005") && dm.widthPixels == 635 && dm.heightPixels == 480) {
			GetLowerDisplayPixels(838, 720);
		} else if (Papago.M_jstrPID != null
				&& (Papago.M_jstrPID.equals("S2MSD005") || Papago.M_jstrPID.equals("S2AVA001"))
				&& dm.widthPixels == 953 && dm.heightPixels == 720) {
			GetLowerDisplayPixels(1280, 720);
		} else if (Papago.M_jstrPID != null && Papago.M_jstrPID.equals("S2MSD005")
				&& getSystemModel().equals("uis7862a_1h10_Natv") && dm.widthPixels <= 720
				&& dm.widthPixels >= 635 && dm.heightPixels == 720) {
			GetLowerDisplayPixels(960, 540);
		} else if (Papago.M_jstrPID != null && Papago.M_jstrPID.equals("S2MSD005")
				&& getSystemModel().equals("ums512_1h10_Natv") && dm.widthPixels <= 720
				&& dm.widthPixels >= 635 && dm.heightPixels == 720) {
			GetLowerDisplayPixels(636, 720);
		} else if (Papago.M_jstrPID != null && getSystemModel().equals("msm8953 for arm64")
				&& Papago.M_jstrPID.equals("S2TEM005") && dm.widthPixels == 953 && dm.heightPixels == 720) {
			GetLowerDisplayPixels(848, 720);
		} else if (Papago.M_jstrPID.equals("S2DLL003") && Build.MODEL.equals("GT6-CAR") && dm.widthPixels > 1000
				&& dm.widthPixels <= 1100 && (dm.heightPixels >= 830 && dm.heightPixels <= 849
				|| dm.heightPixels >= 760 && dm.heightPixels <= 780)) {
			GetLowerDisplayPixels(1024, 600);
		} else if (Papago.M_jstrPID.equals("S2DLL003") && Build.MODEL.equals("GT6-CAR") && dm.widthPixels > 760
				&& dm.widthPixels <= 770 && dm.heightPixels >= 860 && dm.heightPixels <= 1024) {
			GetLowerDisplayPixels(768, 864);
		} else if (Papago.M_jstrPID.equals("S2DLL003") && Build.MODEL.equals("GT6-CAR") && dm.widthPixels > 760
				&& dm.widthPixels <= 770 && dm.heightPixels >= 400 && dm.heightPixels <= 800) {
			GetLowerDisplayPixels(768, 460);
		} else if (Papago.M_jstrPID != null && Papago.M_jstrPID.equals("S2DLL003")
				&& getSystemModel().equals("ums512_1h10_Natv") && dm.widthPixels == 768
				&& dm.heightPixels >= 405 && dm.heightPixels <= 420) {
			GetLowerDisplayPixels(768, 400);
		} else if (Papago.M_jstrPID != null && Papago.M_jstrPID.equals("S2SHU001")
				&& getSystemModel().equals("Bengal for arm64") && dm.widthPixels >= 900
				&& dm.widthPixels <= 1000 && dm.heightPixels >= 600 && dm.heightPixels <= 800) {
			GetLowerDisplayPixels(1280, 720);
		} else if (Papago.M_jstrPID != null && Papago.M_jstrPID.equals("S2DLL003")
				&& getSystemModel().equals("ums512_1h10_Natv") && dm.widthPixels == 800
				&& dm.heightPixels >= 450 && dm.heightPixels <= 500) {
			GetLowerDisplayPixels(768, 400);
		} else if (Papago.M_jstrPID != null && getSystemModel().equals("ums512_1h10_Natv")
				&& Papago.M_jstrPID.equals("S2DLL003") && dm.widthPixels == 800 && dm.heightPixels == 1100) {
			GetLowerDisplayPixels(768, 864);
		} else if (Papago.M_jstrPID != null && getSystemModel().equals("ums512_1h10_Natv")
				&& Papago.M_jstrPID.equals("S2DLL003") && dm.widthPixels == 768 && dm.heightPixels >= 820
				&& dm.heightPixels <= 890) {
			GetLowerDisplayPixels(768, 864);
		} else if (getSystemModel().equals("s9863a1h10_Natv") && Papago.M_jstrPID != null
				&& Papago.M_jstrPID.equals("S2CLX001") && Papago.m_ConfigChangedWitdh == 678
				&& Papago.m_ConfigChangedHeight == 376) {
			GetLowerDisplayPixels(636, 430);
		} else if (getSystemModel().equals("s9863a1h10_Natv") && Papago.M_jstrPID != null
				&& Papago.M_jstrPID.equals("S2HOM002") && dm.widthPixels == 542 && dm.heightPixels == 313) {
			GetLowerDisplayPixels(636, 430);
		} else if (Papago.M_jstrPID != null && getSystemModel().equals("msm8953 for arm64")
				&& Papago.M_jstrPID.equals("S2MSD005") && dm.widthPixels >= 1000 && dm.widthPixels <= 1050
				&& dm.heightPixels >= 700 && dm.heightPixels <= 800) {
			GetLowerDisplayPixels(1024, 600);
		} else if (Papago.M_jstrPID.equals("S2MSD005") && Build.MODEL.equals("msm8953 for arm64")
				&& dm.widthPixels == 1024 && dm.heightPixels == 594) {
			GetLowerDisplayPixels(1024, 600);
		} else if (Papago.M_jstrPID != null && Papago.M_jstrPID.equals("S2PWN003")
				&& Build.MODEL.equals("msm8953 for arm64") && dm.widthPixels >= 900 && dm.widthPixels <= 1000
				&& dm.heightPixels == 1080) {
			GetLowerDisplayPixels(960, 1080);
		} else if (Papago.M_jstrPID != null && Papago.M_jstrPID.equals("S2PWN003")
				&& Build.MODEL.equals("msm8953 for arm64") && dm.widthPixels >= 600 && dm.widthPixels <= 700
				&& dm.heightPixels >= 600 && dm.heightPixels <= 800) {
			GetLowerDisplayPixels(636, 720);
		} else if (Papago.M_jstrPID != null
				&& (Papago.M_jstrPID.equals("S2QIZ001") || Papago.M_jstrPID.equals("S2STB001"))
				&& Build.MODEL.equals("ums512_1h10_Natv") && dm.widthPixels >= 750 && dm.widthPixels <= 790
				&& dm.heightPixels >= 800 && dm.heightPixels <= 900) {
			GetLowerDisplayPixels(768, 864);
		} else if (Papago.M_jstrPID != null
				&& (Papago.M_jstrPID.equals("S2QIZ001") || Papago.M_jstrPID.equals("S2STB001"))
				&& Build.MODEL.equals("FF_866X") && dm.widthPixels >= 1000 && dm.widthPixels <= 1050
				&& dm.heightPixels >= 700 && dm.heightPixels <= 800) {
			GetLowerDisplayPixels(1024, 600);
		} else if (Papago.M_jstrPID != null
				&& (Papago.M_jstrPID.equals("S2QIZ001") || Papago.M_jstrPID.equals("S2STB001"))
				&& Build.MODEL.equals("msm8953 for arm64") && dm.widthPixels >= 1200 && dm.widthPixels <= 1300
				&& dm.heightPixels >= 700 && dm.heightPixels <= 800) {
			GetLowerDisplayPixels(1280, 720);
		} else if (Papago.M_jstrPID != null && Papago.M_jstrPID.equals("S2SUN006") && Build.MODEL.equals("QCM6125")
				&& dm.widthPixels >= 900 && dm.widthPixels <= 1000 && dm.heightPixels >= 1100
				&& dm.heightPixels <= 1200) {
			GetLowerDisplayPixels(1280, 720);
		} else if (Papago.M_jstrPID != null && Papago.M_jstrPID.equals("S2SUN006") && Build.MODEL.equals("QCM6125")
				&& dm.widthPixels >= 900 && dm.widthPixels <= 1000 && dm.heightPixels >= 500
				&& dm.heightPixels <= 650) {
			GetLowerDisplayPixels(960, 440);
		} else if (Papago.M_jstrPID != null && Papago.M_jstrPID.equals("S2FRW003")
				&& Build.MODEL.equals("msm8953 for arm64") && dm.widthPixels >= 900 && dm.widthPixels <= 1000
				&& dm.heightPixels >= 700 && dm.heightPixels <= 800) {
			GetLowerDisplayPixels(1280, 720);
		} else if (Papago.M_jstrPID != null && Papago.M_jstrPID.equals("S2AVA001")
				&& Build.MODEL.equals("trinket for arm64") && dm.widthPixels >= 500 && dm.widthPixels <= 800
				&& dm.heightPixels >= 500 && dm.heightPixels <= 800) {
			GetLowerDisplayPixels(1280, 720);
		} else if (Papago.M_jstrPID != null && Papago.M_jstrPID.equals("S2AVA001")
				&& Build.MODEL.equals("msm8953 for arm64") && dm.widthPixels >= 500 && dm.widthPixels <= 700
				&& dm.heightPixels >= 500 && dm.heightPixels <= 700) {
			GetLowerDisplayPixels(960, 540);
		} else if (Papago.M_jstrPID != null && Papago.M_jstrPID.equals("S2HSN001")
				&& Build.MODEL.equals("trinket for arm64") && dm.widthPixels >= 900 && dm.widthPixels <= 1000
				&& dm.heightPixels >= 1100 && dm.heightPixels <= 1200) {
			GetLowerDisplayPixels(1280, 720);
		} else if (Papago.M_jstrPID != null && Papago.M_jstrPID.equals("S2MSP006")
				&& Build.MODEL.equals("ums512_1h10_Natv") && dm.widthPixels >= 500 && dm.widthPixels <= 600
				&& dm.heightPixels == 600) {
			GetLowerDisplayPixels(800, 480);
		} else {
			GetLowerDisplayPixels_New(dm.widthPixels, dm.heightPixels, realDm);
		}
		// A 768 by 880 pick is raised to 890 in height except for two product and model pairs, so
		// the scale factors below are computed against 890.
		if (width == 768 && height == 880 && (!getSystemModel().equals("sp9853i_1h10_vmm")
				|| Papago.M_jstrPID == null || !Papago.M_jstrPID.equals("S2MSD005")) && (!getSystemModel()
				.equals("sp9853i_1h10_vmm") || Papago.M_jstrPID == null || !Papago.M_jstrPID.equals("S2HSN001"))) {
			height = 890;
		}
		// Owidth and Oheight take the corrected window size in dm, which one branch above can
		// leave different from Papago.dsporg.
		Owidth = dm.widthPixels;
		Oheight = dm.heightPixels;
		// Example: a 1024 by 600 window drawn from an 800 by 480 layout gives scaleX 1.28 and
		// scaleY 1.25, and in the other direction TscaleX 0.78125 and TscaleY 0.8.
		scaleX = (float) Owidth / width;
		scaleY = (float) Oheight / height;
		TscaleX = (float) width / Owidth;
		TscaleY = (float) height / Oheight;
		papago.LogError("\u76ee\u524d\u7a0b\u5f0f\u756b\u9762\u89e3\u6790\u5ea6 resolution Owidth = " + Owidth
				+ " Oheight = " + Oheight);
		papago.LogError("TCH\u8cc7\u6599\u593e resolution width = " + width + " height = " + height);
		papago.LogError(" resolution scaleX = " + scaleX + " scaleY = " + scaleY);
		papago.LogError(" resolution TscaleX = " + TscaleX + " TscaleY = " + TscaleY);
	}

	/**
	 * Enabling sets a search radius of 250 and 100 results, then schedules ultimaupdate_Timer once
	 * after 20 seconds; disabling removes any run still pending. Enabling twice before the first
	 * run queues two runs.
	 */
	public static void EnableUltimaLocationUpdate(boolean bEnable) {
		if (bEnable) {
			Ultima_OOM_API.locationSetRaduis(250);
			Ultima_OOM_API.locationSetResultCount(100);
			ultimaupdate_handler.postDelayed(ultimaupdate_Timer, 20000);
		} else {
			ultimaupdate_handler.removeCallbacks(ultimaupdate_Timer);
		}
	}

	public static void GetDisplayPixels(Point point) {
		// Layout pixels per screen pixel for touch input and the reverse for scaling, both based
		// on Papago.dsporg. Example: a layout width of 800 on a 1280 wide screen gives
		// OnTouchThreshold_X 0.625, so a touch at x 640 reaches the native side as 400.
		OnTouchThreshold_X = (float) width / (float) Papago.dsporg.widthPixels;
		OnTouchThreshold_Y = (float) height / (float) Papago.dsporg.heightPixels;
		OnScaleThreshold_X = (float) Papago.dsporg.widthPixels / (float) width;
		OnScaleThreshold_Y = (float) Papago.dsporg.heightPixels / (float) height;
	}

	/**
	 * An interrupt is printed and swallowed, which ends the sleep early and clears the thread's
	 * interrupt status.
	 */
	public static void Sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Searches /sys/class/mmc_host/<host> for the first entry whose first five characters equal
	 * the host name plus a colon, so only a four-character host such as mmc0 can match, and
	 * returns that entry's cid file contents. An empty cid gives null, as does a missing host
	 * folder or no matching entry.
	 */
	public static String GetCardID(String strHost) {
		String strHostPath = "/sys/class/mmc_host/" + strHost;
		File hostFolder = new File(strHostPath);
		String strCID = null;
		if (hostFolder.exists()) {
			for (String strName : hostFolder.list()) {
				if (5 <= strName.length() && strName.substring(0, 5).compareTo(strHost + ":") == 0) {
					strCID = FileUtility.ReadDataFromFile(strHostPath + "/" + strName + "/cid");
					if (strCID.length() == 0) {
						return null;
					}
					return strCID;
				}
			}
		}
		return strCID;
	}

	/**
	 * Removes the separators from the reported MAC address, colons if there are any and dots
	 * otherwise. Example: aa:bb:cc:dd:ee:ff becomes aabbccddeeff; a null or empty address gives an
	 * empty string.
	 */
	public static String GetWifiMacAddress() {
		String macAddress = ((WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
		String strResult = "";
		if (macAddress != null && !macAddress.equals("")) {
			StringBuilder builder = new StringBuilder();
			String[] parts;
			if (macAddress.indexOf(":") == -1) {
				parts = macAddress.split("\\.");
			} else {
				parts = macAddress.split(":");
			}
			for (String part : parts) {
				builder.append(part);
			}
			strResult = builder.toString();
		}
		return strResult;
	}

	/**
	 * Reads the platform status_bar_height dimension in pixels; returns 0 for a null context or
	 * when the resource is not found.
	 */
	public static int getStatusBarHeight(Context context) {
		if (context != null) {
			int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resourceId > 0) {
				return context.getApplicationContext().getResources().getDimensionPixelSize(resourceId);
			}
		}
		return 0;
	}

	/**
	 * Clears the result before a registration; SetRegErrorCode below sets it and releases the
	 * waiting SendAuthorizationCodeToReg.
	 */
	public static void ResetErrorCode() {
		RegErrorCode = 0;
		bSet = false;
	}

	public static void SetRegErrorCode(int nErrorCode) {
		RegErrorCode = nErrorCode;
		bSet = true;
	}

	// Runs the registration on a worker thread and waits for SetRegErrorCode
	public static int SendAuthorizationCodeToReg(String strAutCode, String strPID, String strCID) {
		// Two product IDs replace the caller's code before sending: one reads a value from
		// Settings.System, the other prefixes the first line of the eMMC serial file. If that file
		// cannot be read, the caller's code is kept.
		if (strPID.equals("SPPNR002")) {
			strAutCode = Settings.System.getString(mActivity.getContentResolver(), "adayo_uuid_key");
		} else if (strPID.equals("SPPNR003")) {
			try {
				String strSerial = new BufferedReader(new FileReader("/sys/devices/platform/emmc/mmc_host/mmc0/mmc0:0001/serial"))
						.readLine();
				if (strSerial != null) {
					strAutCode = "PNR003" + strSerial;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The reset must come before the worker starts; otherwise a bSet left true by the previous
		// call would end the wait at once with the old result.
		ResetErrorCode();
		jstrAutCode2 = strAutCode;
		jstrPID2 = strPID;
		jstrCID2 = strCID;
		new Thread(mutiThread).start();
		// The caller blocks here, checking every 100 ms, until the worker reports through
		// SetRegErrorCode.
		while (!bSet) {
			Sleep(100);
		}
		return RegErrorCode;
	}

	/**
	 * Copies the handwriting keyboard id and its rectangle into the activity's static fields.
	 */
	public static void SendHandWriteInfo(int nHandKB, int left, int top, int right, int bottom) {
		Papago.g_nHandKB = nHandKB;
		Papago.g_rtHandKB.left = left;
		Papago.g_rtHandKB.top = top;
		Papago.g_rtHandKB.right = right;
		Papago.g_rtHandKB.bottom = bottom;
	}

	// Keep Check back listener
	static int AudioFocusStatus = AudioManager.AUDIOFOCUS_LOSS;
	/**
	 * Request parked while audio focus is pending: 1 PlaySound, 2 PlaySoundBlock, 3 PlaySoundSync
	 * followed by playPrilarenTTS, 4 playPrilarenTTS, and -1 for none. Only one request is kept,
	 * so a second request before focus arrives replaces the first.
	 */
	static int PlayType = -1;
	/**
	 * File path or TTS text belonging to the parked PlayType.
	 */
	static String M_InPutTmp = null;

	/**
	 * Replays the parked request and clears it. On the focus paths here it runs after
	 * AudioFocusStatus has become AUDIOFOCUS_GAIN, so the play method it calls plays instead of
	 * parking the request again.
	 */
	public static void ReCallPlaySound()
	{
		mActivity.LogError("PlayType =" + PlayType + " M_InPutTmp:" + M_InPutTmp);
		switch (PlayType) {
			case 1:
				PlaySound(M_InPutTmp);
				break;
			case 2:
				PlaySoundBlock(M_InPutTmp);
				break;
			case 3:
				PlaySoundSync(M_InPutTmp);
				playPrilarenTTS(M_InPutTmp);

				break;
			case 4:
				playPrilarenTTS(M_InPutTmp);
				break;
        }
        PlayType = -1;
	}
	public static void playPrilarenTTS_test(String bufferSHOW1){
	}
	/**
	 * Does nothing unless focus handling is on and focus is not already held. It parks the request
	 * and asks for transient focus that lets other audio duck; if the grant is immediate it waits
	 * 200 ms and replays the request, otherwise the request stays parked in PlayType.
	 */
	public static void RequestVoiceOutPut(int inPlayType, String inPutTmp)
	{
		if (Papago.b_EnableAudioFocus == true)
		{
			if (AudioFocusStatus != AudioManager.AUDIOFOCUS_GAIN)
			{
				PlayType = inPlayType;
				M_InPutTmp = inPutTmp;

				mActivity.LogError("+++++++requestAudioFocus  inPlayType =" + inPlayType + " Papago.m_Voice_STREAM_TYPE = " + Papago.m_Voice_STREAM_TYPE);
                //判斷是否要取出DUCK的準位
				AudioFocusStatus = s_am.requestAudioFocus(null,
						Papago.m_Voice_STREAM_TYPE,
						AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
				// requestAudioFocus returns AUDIOFOCUS_REQUEST_GRANTED, whose value 1 equals
				// AUDIOFOCUS_GAIN, so a granted request passes this test.
				if (AudioFocusStatus == AudioManager.AUDIOFOCUS_GAIN)
				{
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mActivity.LogError("+++++++requestAudioFocus  ReCallPlaySound();");
					ReCallPlaySound();
				}
			}
		}
	}

	/**
	 * A start records the newest session id. A stop counts only for that same id: it then abandons
	 * focus, waiting 200 ms, if focus handling is on, and resets AudioFocusStatus to
	 * AUDIOFOCUS_LOSS so the next play asks for focus again; stops from older sessions are
	 * ignored.
	 */
	public static void VoicePlayStatus(boolean isStart, int Sessionid)
	{
		if (isStart)
		{
			PapagoJNI.iLastAudioSessionId = Sessionid;
			if (bAlreadyPlayingVoice == false)
			{
				bAlreadyPlayingVoice =true;
			}
		}
		else
		{
			if (bAlreadyPlayingVoice == true)
			{
				if (PapagoJNI.iLastAudioSessionId == Sessionid)
				{
					if (Papago.b_EnableAudioFocus == true) {
						mActivity.LogError("-----abandonAudioFocus(null)");
						s_am.abandonAudioFocus(null);
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					AudioFocusStatus = AudioManager.AUDIOFOCUS_LOSS;
					bAlreadyPlayingVoice = false;
				}
			}
		}
	}

	/**
	 * Plays the click sound through PlaySoundSync and then sleeps 300 ms on the calling thread;
	 * the path is joined to GetNAVIPath() with no separator, so the folder path has to end with
	 * one.
	 */
	public static void PlayBeep() {
		PlaySoundSync(GetNAVIPath()+"Sounds/Click04.wav");
        Sleep(300);
	}
	/**
	 * Prepares Sounds/Silent.wav asynchronously on a new Silent_mp and does not call start()
	 * itself. A missing file does nothing, and a setup failure releases the player and leaves
	 * Silent_mp null.
	 */
	public static void PlaySilent() {
		String SilentWav = GetNAVIPath()+"Sounds/Silent.wav";

		File mp3File = new File(SilentWav);
		if (mp3File.exists() == true)
		{
			Silent_mp = new MediaPlayer();
			try {
				Silent_mp.setAudioStreamType(Papago.m_Voice_STREAM_TYPE);
				Silent_mp.setOnPreparedListener(audioSilentPrepared);
				Silent_mp.setOnCompletionListener(audioSilentCompletion);
				Silent_mp.setDataSource(SilentWav);
				Silent_mp.prepareAsync();
			} catch (Exception e) {
				Silent_mp.release();
				Silent_mp = null;
			}
		}
	}

	/**
	 * Acts only for one product ID. The first start, while no silent clip is marked as playing,
	 * parks the request in PlayType and M_InPutTmp, starts the silent clip and returns false so
	 * the caller stops. Later starts, and every other product, return true and the caller plays
	 * normally; a stop clears the marker.
	 */
	public static boolean VoicePlaySilent(boolean isStart, int Sessionid,int inPlayType, String inPutTmp)
	{
		if (Papago.M_jstrPID != null && Papago.M_jstrPID.equals("S2HOM002"))
		{
			if (isStart)
			{
				PapagoJNI.iLastAudioSessionId = Sessionid;
				if (bAlreadyPlayingSilent == false)
				{
					PlayType = inPlayType;
					M_InPutTmp = inPutTmp;
					bAlreadyPlayingSilent =true;
					PlaySilent();
					return false;
				}
			}
			else
			{
				if (bAlreadyPlayingSilent == true)
				{
					bAlreadyPlayingSilent =false;
				}
			}
		}
		return true;
	}

	
	/**
	 * Prepares a WAV file synchronously on the calling thread and reports its session as started;
	 * start() is not called here. It is skipped while stopping and parked as type 3 while focus is
	 * missing.
	 */
	static void PlaySoundSync(String soundFile) { //同步//改播WAV檔
		if (b_is_stopping == true) {
			return;
		}

		if (Papago.b_EnableAudioFocus == true)
		{
			if (AudioFocusStatus != AudioManager.AUDIOFOCUS_GAIN)
			{
				RequestVoiceOutPut(3, soundFile);
				return;
			}
		}
		// Assigning s_mp replaces the reference to any player PlaySound or an earlier call left in
		// it.
		s_mp = new MediaPlayer();
		try {
			s_mp.setAudioStreamType(Papago.m_Voice_STREAM_TYPE);//設定要串流的音檔
			s_mp.setOnPreparedListener(audioPrepared);
			s_mp.setOnCompletionListener(audioCompletion);
			s_mp.setDataSource(soundFile);
			s_mp.prepare();

			// The volume override is skipped for one product ID and, since the test needs a
			// non-null ID, also while M_jstrPID is null.
			if (Papago.M_jstrPID != null && !Papago.M_jstrPID.equals("SPHOM003"))
			{
				s_mp.setVolume(Papago.m_NowVolume, Papago.m_NowVolume);
			}

			//Do not set b_s_mpReady = true because we are to wait for s_mp to complete
			int Sessionid = s_mp.getAudioSessionId();
			mActivity.SandBrodCastMessage( true, Sessionid);
			VoicePlayStatus(true, Sessionid);
			Log.d("Papago", "PlaySoundSync getAudioSessionId = " + Sessionid);
		} catch (Exception e) {
			Log.e(StrLogTag, "PlaySoundSync failed: " + soundFile, e);
			s_mp.release();
			s_mp = null;
		}
	}

	public static void InsertSndMP3toList(String musicname)
	{
		SndMP3ListArray.add(musicname);
	}
	/**
	 * Clears the queued file names and, when the native option table has the TTS option on, also
	 * the TTS queue in mActivity.mCVR; CleanSoundList differs only in stopping the TTS instead.
	 */
	public static void CleanTTSList()
	{
        if(SndMP3ListArray!=null)
		    SndMP3ListArray.clear();

		if (Jni_GetOPTFunction(S1Def.OPT.EM_OPT_TTS.ordinal()))
		{
			mActivity.mCVR.CleanTTSQueueList();
		}
	}

	public static void CleanSoundList()
	{
        if(SndMP3ListArray!=null)
		    SndMP3ListArray.clear();

		if (Jni_GetOPTFunction(S1Def.OPT.EM_OPT_TTS.ordinal()))
		{
			mActivity.mCVR.stopplayPrilarenTTS();
		}
	}

	private static ToneGenerator s_toneGenerator;

	/**
	 * Synchronized so two callers cannot each create a ToneGenerator; the generator is made once
	 * on the notification stream at volume 100 and reused for every beep.
	 */
	static synchronized void PlaySysBeep() {
		if (s_toneGenerator == null) {
			s_toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
		}
		final ToneGenerator tg = s_toneGenerator;
		tg.startTone(ToneGenerator.TONE_PROP_BEEP);
	}
	
	//調用播放聲音的函式
	static void PlaySound(String soundFile) { //異步 //播放WAV檔
		// Asynchronous variant: prepareAsync returns at once. Before that, focus handling may park
		// the request as type 1, and for one product VoicePlaySilent may hold it back behind the
		// silent clip.
		if (b_is_stopping == true) {
			return;
		}

		if (Papago.b_EnableAudioFocus == true)
		{
			if (AudioFocusStatus != AudioManager.AUDIOFOCUS_GAIN)
			{
				RequestVoiceOutPut(1, soundFile);
				return;
			}
		}

		if (!VoicePlaySilent(true, 123, 1, soundFile))
		{
			return;
		}

		s_mp = new MediaPlayer();
		try {
			s_mp.setAudioStreamType(Papago.m_Voice_STREAM_TYPE);//設定要串流的音檔
			s_mp.setOnPreparedListener(audioPrepared);
			s_mp.setOnCompletionListener(audioCompletion);
			s_mp.setDataSource(soundFile);
			s_mp.prepareAsync();
			if (Papago.M_jstrPID != null && !Papago.M_jstrPID.equals("SPHOM003"))
			{
				s_mp.setVolume(Papago.m_NowVolume, Papago.m_NowVolume);
			}
			int Sessionid = s_mp.getAudioSessionId();
			mActivity.SandBrodCastMessage( true, Sessionid);
			VoicePlayStatus(true, Sessionid);
			Log.d("Papago", "PlaySound getAudioSessionId = " + Sessionid);
		} catch (Exception e) {
			Log.e(StrLogTag, "PlaySound failed: " + soundFile, e);
			s_mp.release();
			s_mp = null;
		}
	}

	/**
	 * Creates a SemaphorePlayer with a zero-permit semaphore and queues it for the SemaphoreAudio
	 * thread before preparing it, so the worker can hold the player while it is still being set
	 * up. Setup failures are swallowed.
	 */
	static void PlaySoundBlock(String soundFile) { //同步 //播放PCM檔
		if (b_is_stopping == true) {
			return;
		}

		if (Papago.b_EnableAudioFocus == true)
		{
			if (AudioFocusStatus != AudioManager.AUDIOFOCUS_GAIN)
			{
				RequestVoiceOutPut(2, soundFile);
				return;
			}
		}

		sp = new SemaphorePlayer();

		sp.sem = new Semaphore(0);
		try {
			// put blocks while three players are already waiting in the queue.
			soundQueue.put(sp);
		} catch (InterruptedException e2) {
		}
		try {
			sp.setAudioStreamType(Papago.m_Voice_STREAM_TYPE);
			sp.setOnPreparedListener(new SemaphoreAudioPrepared());
			sp.setOnCompletionListener(new SemaphoreAudioCompletion());

			sp.setDataSource(soundFile);
			sp.prepareAsync();

			if (Papago.M_jstrPID != null && !Papago.M_jstrPID.equals("SPHOM003"))
			{
				sp.setVolume(Papago.m_NowVolume, Papago.m_NowVolume);
			}
			int Sessionid = sp.getAudioSessionId();
			mActivity.SandBrodCastMessage( true, Sessionid);
			VoicePlayStatus(true, Sessionid);
		} catch (Exception e) {
		}
	}

	/**
	 * Queues the file path for the PCM thread started in init and returns; put blocks while three
	 * paths are already waiting.
	 */
	static void PlayPCMBlock(String soundFile) {
		if (b_is_stopping == true) {
			return;
		}
		String SF = new String(soundFile);
		try {
			audioTrackQueue.put(SF);
		} catch (InterruptedException e2) {
		}
	}

	/**
	 * Must run before any method that uses mActivity. Layout size and scale are computed first,
	 * then location permission, the device serial and jniInit; only after jniInit returns true are
	 * the display values refreshed, the GPS mode fixed, the sound threads started and init set to
	 * true.
	 */
	public static boolean init(Papago Activity) { 

		Log.i(StrLogTag, "PapagoJNI init: start ");
		mActivity = Activity;
		strIMEI = null;
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wmMetrics = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics realDm = new DisplayMetrics();
		wmMetrics.getDefaultDisplay().getRealMetrics(realDm);
		if( bmp_buffer == null )
		{
			// Four bytes per real-screen pixel plus 10 percent: 1920 by 1080 gives 9,123,840
			// bytes.
			bmp_buffer = ByteBuffer.allocateDirect((int) (realDm.widthPixels * realDm.heightPixels * 4 * 1.1));
		}
		wmMetrics.getDefaultDisplay().getMetrics(dm);
		// The first layout pick happens here so that width, height and the scale factors are set
		// before jniInit is called; it is repeated twice below.
		PapagoJNI.GetLowerDisplayPixels_New(dm.widthPixels, dm.heightPixels, realDm);
		xdpi = dm.xdpi;
		ydpi = dm.ydpi;
		Owidth = dm.widthPixels;
		Oheight = dm.heightPixels;
		Realwidth = realDm.widthPixels;
		Realheight = realDm.heightPixels;

		Log.i(StrLogTag, "Realwidth: " + Realwidth + " Realheight: " + Realheight);

		scaleX = (float) Owidth / width;
		scaleY = (float) Oheight / height;
		pixel_format = wmMetrics.getDefaultDisplay().getPixelFormat();
		asset_manager = mActivity.getAssets();

		// With the permission already granted, the location manager is obtained and the status
		// listener added. Otherwise, on API 23 and later, the permission is requested and the
		// manager obtained without listeners.
		if (PapagoJNI.mActivity.getPackageManager().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, PapagoJNI.mActivity.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
			// 取得系統LocationManager服務
			locationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
			// 監聽各項檔值的事件
			//註冊位置監聽事件
			locationManager.addGpsStatusListener(statusListener);
		} else {
			if (Build.VERSION.SDK_INT >= 23) {
				PapagoJNI.mActivity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
				locationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
			}
		}

		// The permission is checked again because the request above completes asynchronously.
		// Without it only a toast is shown, and neither the NMEA listener nor the watchdog thread
		// is started.
		if (PapagoJNI.mActivity.getPackageManager().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, PapagoJNI.mActivity.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
			Toast.makeText(mActivity.getApplicationContext(), "GPS權限被拒絕，請去系統設定打開權限", Toast.LENGTH_LONG).show();
			Log.i(StrLogTag, "locationManager: " + "GPS權限被拒絕，請去系統設定打開權限");
		} else {
			if (locationManager != null) {
				locationManager.addNmeaListener(NmeaListener);
				checkGPSAlive();
			}
		}
		mVibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
		s_am = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);

		// A fixed value replaces strIMEI before it is passed to jniGetImei.
		strIMEI = "87510123";

		logAllDeviceINFO();
		jniGetImei(strIMEI);

		String autId = mActivity.GetAutFileAutID();
		// Papago.M_jstrPID must be set by this point, because the serial choice below calls equals
		// on it.
		CallPIDToJni();
		tvDebugLog = (TextView) mActivity.findViewById(R.id.tv_debug_log);
		svDebugLog = (ScrollView) mActivity.findViewById(R.id.sv_debug_log);
		// Device serial choice: the first branch whose product ID, system model and API level
		// match decides the source, and many branches fall back to getAndroidXYZ, the value kept
		// in preferences, when their source throws. Branches that set Type pass DEVICEID_TYPE_IMEI
		// with the serial; the rest pass DEVICEID_TYPE_NA.
		int Type = DEVICEID_TYPE_NA;
		String strDeviceSerial = "";
		if( Papago.M_jstrPID.equals("S2NAV100") && getSystemModel().equals("carsyso-trinket-nxhd") ) {
			String androidXYZ = "";
			try {
				Thread.sleep(1000);
				androidXYZ = getQualSerialno();
				if(androidXYZ.isEmpty() || androidXYZ.length() < 8)  {
					androidXYZ = readSerialNumber();
				}
			} catch (Exception e) {
				androidXYZ = getAndroidXYZ();
			}
			Type = DEVICEID_TYPE_IMEI;
			strDeviceSerial = androidXYZ;
		}else if(Papago.M_jstrPID.equals("S2DLL003") && getSystemModel().equals("FF_866X")) {
			String androidXYZ = "";
			try {
                Thread.sleep(1000);
                // The card id is trimmed before being cut to 8 characters, which removes the
                // newline getMmcID appends to each line.
                androidXYZ = getCardID().trim();
                androidXYZ = getLast8Digits(androidXYZ);//保存後八碼
                Log.i("PapagoJNI", "getCardID: " + androidXYZ);
			} catch (Exception e) {

			}
			Type = DEVICEID_TYPE_IMEI;
			strDeviceSerial = androidXYZ;
		}else if (Papago.M_jstrPID.equals("S2BAI001") )
		{
			String androidXYZ = "";
			try {
				if (Build.VERSION.SDK_INT >= 31) {
					Thread.sleep(1000);
					androidXYZ = getQualSerialno();

				} else {
					androidXYZ = getStrIMEI();
				}
			} catch (Exception e) {
				androidXYZ = getAndroidXYZ();
			}
			Type = DEVICEID_TYPE_IMEI;
			strDeviceSerial = androidXYZ;
		}else if (Papago.M_jstrPID.equals("S2NAV100") && getSystemModel().equals("uis7870sc_2h10_nosec") )
		{
			String androidXYZ = "";
			try {
				if (Build.VERSION.SDK_INT >= 31) {
					Thread.sleep(1000);
					androidXYZ = getQualSerialno();
				} else {
					androidXYZ = getStrIMEI();
				}
			} catch (Exception e) {
				androidXYZ = getAndroidXYZ();
			}
			Type = DEVICEID_TYPE_IMEI;
			strDeviceSerial = androidXYZ;
		}else if (Papago.M_jstrPID.equals("S2MSD005") && getSystemModel().equals("uis7870sc_2h10_nosec") )
		{
			String androidXYZ = "";
			try {
				if (Build.VERSION.SDK_INT >= 31) {
					Thread.sleep(1000);
					androidXYZ = getQualSerialno();
				} else {
					androidXYZ = getStrIMEI();
				}
			} catch (Exception e) {
				androidXYZ = getAndroidXYZ();
			}
			Type = DEVICEID_TYPE_IMEI;
			strDeviceSerial = androidXYZ;
		}else if (Papago.M_jstrPID.equals("S2MSD005") && getSystemModel().equals("trinket for arm64") )
		{
			String androidXYZ = "";
			try {
				Thread.sleep(1000);
				androidXYZ = getBuildSerial();

				androidXYZ = getLast8Digits(androidXYZ);

			} catch (Exception e) {

			}
			// This branch leaves Type at DEVICEID_TYPE_NA, so the serial is passed with the NA
			// type.
			strDeviceSerial = androidXYZ;
		}else if ( Papago.M_jstrPID.equals("S2MSD005") && getSystemModel().equals("msm8953 for arm64")&&
				(( dm.widthPixels==1024 && dm.heightPixels==768) || (dm.widthPixels==1280 && dm.heightPixels==800) || (dm.widthPixels==1280 && dm.heightPixels==724) || (dm.widthPixels==1024 && dm.heightPixels==704) || (Realwidth == 1560 && Realheight == 700))) {
			String androidXYZ = "";
			try {
				Log.i("PapagoJNI", "init: 開始設定CID->S2MSD005");
				Thread.sleep(1000);
				androidXYZ = getStrIMEI();
			} catch (Exception e) {
				Log.i("PapagoJNI", "fail -> "+e);
				tvDebugLog.setText(tvDebugLog.getText()+e.toString());
				androidXYZ = getAndroidXYZ();
			}
			Type = DEVICEID_TYPE_IMEI;
			strDeviceSerial = androidXYZ;
		}else if ( Papago.M_jstrPID.equals("S2MSD005") && getSystemModel().equals("Bengal for arm64") )
		{
			String androidXYZ = "";
			try {
				Thread.sleep(1000);

				androidXYZ = getStrIMEI();
			} catch (Exception e) {
				tvDebugLog.setText(tvDebugLog.getText()+e.toString());
				androidXYZ = getAndroidXYZ();
			}
			Type = DEVICEID_TYPE_IMEI;
			strDeviceSerial = androidXYZ;
		}else if ( Papago.M_jstrPID.equals("S2SHU001") && getSystemModel().equals("trinket for arm64") ){

			String androidXYZ = "";
			// Only an empty result from getSHUBoxSerial falls back to the stored value.
			androidXYZ = getSHUBoxSerial();
			if(androidXYZ.equals(""))
				androidXYZ = getAndroidXYZ();

			Type = DEVICEID_TYPE_IMEI;
			strDeviceSerial = androidXYZ;
		}
		else if ( Papago.M_jstrPID.equals("S2AVA001") && Build.VERSION.SDK_INT >= 30 && Build.VERSION.SDK_INT < 33 && !getManufacturer().contains("qualcomm") )
		{
			String androidXYZ = "";
			try {
				Thread.sleep(1000);
				androidXYZ = getStrIMEI();
			} catch (Exception e) {
				tvDebugLog.setText(tvDebugLog.getText()+e.toString());
				androidXYZ = getAndroidXYZ();
			}
			Type = DEVICEID_TYPE_IMEI;
			strDeviceSerial = androidXYZ;
		}
		else if ( Papago.M_jstrPID.equals("S2FRW003") && getSystemModel().equals("trinket for arm64") )
		{
			String androidXYZ = "";
			try {
				Thread.sleep(1000);

				if( Build.VERSION.SDK_INT >= 31 ) {
					androidXYZ = readSerialNumber();
				} else {
					androidXYZ = getStrIMEI();
				}
			} catch (Exception e) {
				tvDebugLog.setText(tvDebugLog.getText()+e.toString());
				androidXYZ = getAndroidXYZ();
			}
			Type = DEVICEID_TYPE_IMEI;
			strDeviceSerial = androidXYZ;
		}
		else if ( Papago.M_jstrPID.equals("S2FRW003") && getSystemModel().equals("Bengal for arm64") )
		{
			String androidXYZ = "";
			try {
				Thread.sleep(1000);
				if( Build.VERSION.SDK_INT >= 31 ) {
					androidXYZ = readSerialNumber();
					Log.i("PapagoJNI", "readSerialNumber: "+androidXYZ);
				} else {
					androidXYZ = getStrIMEI();
				}
			} catch (Exception e) {
				tvDebugLog.setText(tvDebugLog.getText()+e.toString());
				androidXYZ = getAndroidXYZ();
			}
			Type = DEVICEID_TYPE_IMEI;
			strDeviceSerial = androidXYZ;
		}
		else if ( Papago.M_jstrPID.equals("S2RDC001") && getSystemModel().equals("trinket for arm64") )
		{
			String androidXYZ = "";
			try {
				if( Build.VERSION.SDK_INT == 29 ) {
					Thread.sleep(1000);
					androidXYZ = getLast8Digits(getRoSerialNo());
				} else {
					Thread.sleep(1000);
					androidXYZ = getStrIMEI();
				}
			} catch (Exception e) {
				tvDebugLog.setText(tvDebugLog.getText()+e.toString());
				androidXYZ = getAndroidXYZ();
			}
			Type = DEVICEID_TYPE_IMEI;
			strDeviceSerial = androidXYZ;
		}
		else if ( Papago.M_jstrPID.equals("S2CLX001") && getSystemModel().equals("msm8953 for arm64") )
		{
			String androidXYZ = "";
			try {
				Thread.sleep(1000);
				if( (getPlatformGT() == true || getManufacturer().contains("qualcomm")) && Build.VERSION.SDK_INT >= 30 ) {
					androidXYZ = getQualSerialno();
				} else {
					androidXYZ = getStrIMEI();
				}
			} catch (Exception e) {
				androidXYZ = getAndroidXYZ();
			}
			Type = DEVICEID_TYPE_IMEI;
			strDeviceSerial = androidXYZ;
		}
		else if ( Papago.M_jstrPID.equals("S2HSN001") && getSystemModel().equals("hla") )
		{
			String androidXYZ = "";
			try {
				Thread.sleep(1000);
				if( getPlatformGT() == true || getManufacturer().contains("qualcomm") ) {
					androidXYZ = getQualSerialno();
					Log.i("hla", "init: getQualSerialno:"+androidXYZ);
				} else {
					androidXYZ = getStrIMEI();
					Log.i("hla", "init: getStrIMEI:"+androidXYZ);
				}
			} catch (Exception e) {
				tvDebugLog.setText(tvDebugLog.getText()+e.toString());
				androidXYZ = getAndroidXYZ();
				Log.i("hla", "getAndroidXYZ: "+androidXYZ);
			}
			Type = DEVICEID_TYPE_IMEI;
			strDeviceSerial = androidXYZ;
		}else if ( Papago.M_jstrPID.equals("S2MSP006") && getSystemModel().equals("UIS8581A") )
		{
			String androidXYZ = "";
			try {
				Thread.sleep(1000);
				androidXYZ = Build.SERIAL;
				androidXYZ = getLast8Digits(androidXYZ);//保存後八碼

			} catch (Exception e) {
				tvDebugLog.setText(tvDebugLog.getText()+e.toString());
				androidXYZ = getAndroidXYZ();
			}
			Type = DEVICEID_TYPE_IMEI;
			strDeviceSerial = androidXYZ;
		}
		else if ( Papago.M_jstrPID.equals("S2SUN006") && Build.VERSION.SDK_INT >= 30 && (getSystemModel().equals("msm8953 for arm64") || getSystemModel().equals("trinket for arm64")) )
		{
			String androidXYZ = "";
			androidXYZ = getStrIMEI();
			Type = DEVICEID_TYPE_IMEI;
			strDeviceSerial = androidXYZ;
		}
		else if ( Papago.M_jstrPID.equals("S2SUN006") && Build.VERSION.SDK_INT == 28 && getSystemModel().equals("msm8953 for arm64") )
		{
			String androidXYZ = "";
			try {
				Thread.sleep(1000);
				androidXYZ = getLast8Digits(getRoSerialNo());//保存後八碼

			} catch (Exception e) {
				tvDebugLog.setText(tvDebugLog.getText()+e.toString());
				androidXYZ = getAndroidXYZ();
			}
			Type = DEVICEID_TYPE_IMEI;
			strDeviceSerial = androidXYZ;
		} else {
				// Fallback for all other product and model pairs, chosen by API level; above API
				// 33 Type stays NA and the serial stays empty.
				if( Build.VERSION.SDK_INT > 33 )
				{
					// no device serial is read on these versions
				}
				else if( Build.VERSION.SDK_INT == 33 )
				{
					// take the first serial source that gives the same 8 characters twice
					String cid = "";
					boolean sw = false;

					try{
						cid = getQualSerialno();
						if(cid.length() == 8 && cid.equals(getQualSerialno())){
							sw = true;
						}
						if (sw == false) {
							cid = readSerialNumber();
							if(cid.length() == 8 && cid.equals(readSerialNumber())){
								sw = true;
							}
						}
						if (sw == false) {
							String buildSerial = getBuildSerial();
							cid = getLast8Digits(buildSerial);
							if(cid.length() == 8 && cid.equals(getLast8Digits(buildSerial))){
								sw = true;
							}
						}
					} catch (Exception e) {
						Toast.makeText(mActivity.getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
					}
					// Type becomes IMEI only when a source was confirmed; otherwise the last value
					// tried is still passed, with type NA. Example: a 12-character ro.serialno is
					// cut to its first 8 characters on both reads, the reads agree, and that value
					// is used.
					if (sw) {
						Type = DEVICEID_TYPE_IMEI;
					}
					strDeviceSerial = cid;
				}
                else if( (((Build.VERSION.SDK_INT >= 30) && (Build.VERSION.SDK_INT <= 32)) || getSystemModel().equals("GT6-CAR") || getSystemModel().equals("msm8953 for arm64") || getSystemModel().equals("ch010R79") || getSystemModel().equals("trinket for arm64"))&&
                        !Papago.M_jstrPID.equals("S2FRW003") && !Papago.M_jstrPID.equals("S2FRW002") &&
                        !Papago.M_jstrPID.equals("S2MSD005") && !Papago.M_jstrPID.equals("S2PWN003")&&
                        !Papago.M_jstrPID.equals("S2CLX001") && !Papago.M_jstrPID.equals("S2SHU001") )
				{
					String androidXYZ = "";
					if( Papago.M_jstrPID.equals("S2SUN006") && (getSystemModel().equals("msm8953 for arm64") || getSystemModel().equals("trinket for arm64")) )
						androidXYZ = getStrIMEI();
					else if( getPlatformGT() == true || getManufacturer().contains("qualcomm") )
						androidXYZ = getQualSerialno();

					// A source that did not give exactly 8 characters, including the case where no
					// source applied and the string is still empty, is replaced by the stored
					// value, which is itself empty unless exactly 8 characters are stored.
					if (androidXYZ.length() != 8 ) {
						androidXYZ = getAndroidXYZ();
					}
					strDeviceSerial = androidXYZ;

					Type = DEVICEID_TYPE_IMEI;
				}
			}
		Log.i("PapagoJNI", "init android11XYZ: " + strDeviceSerial);
		// A false result ends init early: init stays false and no sound worker thread is started.
		if (!PapagoJNI.jniInit(Papago.NAVI_FOLDER, "R51_09Q204_", Type, strDeviceSerial, autId)) {
			return false;
		}

        // Papago.dsporg is refilled from the current metrics, which replaces any correction made
        // to it earlier.
        wmMetrics.getDefaultDisplay().getMetrics(dm);
        wmMetrics.getDefaultDisplay().getMetrics(Papago.dsporg);
        GetLowerDisplayPixels_New(dm.widthPixels, dm.heightPixels, realDm);
        xdpi = dm.xdpi;
		ydpi = dm.ydpi;
		Owidth = dm.widthPixels;
		Oheight = dm.heightPixels;
		scaleX = (float) Owidth / width;
		scaleY = (float) Oheight / height;
		
		pixel_format = wmMetrics.getDefaultDisplay().getPixelFormat();

		// Two product configurations force NMEA input and store that choice before readGPSMode
		// reads the stored mode back.
		if (Papago.M_jstrPID != null && Papago.M_jstrPID.equals("S2MSD005") && Build.MODEL.equals("px3")) {
			Papago.g_ReceiverType = Papago.GPSReceiverType.RECEIVE_NMEA;
			mActivity.writeGPSMode();
		}

		if (Papago.M_jstrPID != null && Papago.M_jstrPID.equals("SPFRW005")) {
			Papago.g_ReceiverType = Papago.GPSReceiverType.RECEIVE_NMEA;
			mActivity.writeGPSMode();
		}

		mActivity.readUserInfo();
		mActivity.readGPSMode();

		// A demo.nmea file in the navigation folder starts NMEA playback from that file.
		String tmp = GetNAVIPath() + "demo.nmea";
		File f = new File(tmp);
		if (f.exists()) {
			mActivity.StratPlayNmea(tmp);
		}

		GetLowerDisplayPixels_New(dm.widthPixels, dm.heightPixels, realDm);
		xdpi = dm.xdpi;
		ydpi = dm.ydpi;
		Owidth = dm.widthPixels;
		Oheight = dm.heightPixels;
		scaleX = (float) Owidth / width;
		scaleY = (float) Oheight / height;		
		pixel_format = wmMetrics.getDefaultDisplay().getPixelFormat();

		// The sound workers start last; until they run, soundQueue and audioTrackQueue have no
		// consumer, and PlaySoundBlock or PlayPCMBlock block once three items are waiting.
		new Thread(new SemaphoreAudio(soundQueue)).start(); //可同時播放多音檔//PlayMP3
		// Build.VERSION.SDK is the API level as a string, so only API level 2 gets the PCMDummy
		// consumer.
		if (!Build.VERSION.SDK.equals("2"))
		{
			new Thread(new PCMAudioTrack(audioTrackQueue)).start();
		}
		else
		{
			new Thread(new PCMDummy(audioTrackQueue)).start();
		}
		init = true;
		Log.i(StrLogTag, "PapagoJNI init: end ");
		return true;
	}

	public static String getManufacturer() {
		return Build.MANUFACTURER.toLowerCase();
	}

	/**
	 * True when the ro.gen.platform property equals either of two values; the property is read
	 * once for each comparison.
	 */
	public static boolean getPlatformGT() {
		return "QZD_G1".equals(getProperty("ro.gen.platform", ""))
				|| "QZD_G6".equals(getProperty("ro.gen.platform", ""));
	}

	// ro.serialno padded with '0' or cut to 8 characters
	private static String getQualSerialno() {
		// The result has at least 8 characters. A shorter value is padded on the right: %-8s pads
		// with spaces and every space then becomes '0', including any inside the value. Outside
		// the branch for one product and model, a longer value is cut to its first 8 characters.
		// Example: 1234 becomes 12340000, and a missing property gives the default string padded
		// the same way.
		String strSerial = getProperty("ro.serialno", "unkown");
		if (strSerial.length() < 8) {
			strSerial = String.format("%-8s", strSerial).replace(' ', '0');
		} else if (strSerial.length() > 8) {
			if (Papago.M_jstrPID.equals("S2SUN006") && getSystemModel().equals("msm8953 for arm64")
					&& Build.VERSION.SDK_INT == 28) {
				strSerial.substring(strSerial.length() - 8);
			} else {
				strSerial = strSerial.substring(0, 8);
			}
		}
		return strSerial;
	}

	public static String getPlatform() {
		return getProperty("ro.lsec.platform", "unkown");
	}

	// Reads a system property through the hidden SystemProperties class
	private static String getProperty(String strKey, String strDefault) {
		// Calls the hidden android.os.SystemProperties.get(key, default) through reflection; any
		// failure, such as the class or method being unavailable, returns strDefault unchanged.
		// The method is static, so the receiver passed to invoke is ignored.
		try {
			Class<?> systemProperties = Class.forName("android.os.SystemProperties");
			strDefault = (String) systemProperties.getMethod("get", String.class, String.class).invoke(systemProperties, strKey, strDefault);
		} catch (Exception e) {
		}
		return strDefault;
	}

	/**
	 * Pads to 8 characters like getQualSerialno but never cuts; the callers in init pass it
	 * through getLast8Digits to get exactly 8.
	 */
	public static String getRoSerialNo() {
		String strSerial = getProperty("ro.serialno", "unkown");
		return strSerial.length() < 8 ? String.format("%-8s", strSerial).replace(' ', '0') : strSerial;
	}

	/**
	 * Always returns 8 characters for non-null input. Example: ABCDEFGHIJ gives CDEFGHIJ, ABC
	 * gives ABC00000, and null gives an empty string.
	 */
	private static String getLast8Digits(String strText) {
		if (strText != null && strText.length() >= 8) {
			return strText.substring(strText.length() - 8);
		}
		if (strText != null && strText.length() < 8) {
			StringBuilder builder = new StringBuilder(strText);
			while (builder.length() < 8) {
				builder.append("0");
			}
			return builder.toString();
		}
		return "";
	}

	/**
	 * Joins all lines of the SoC serial file with no separator and returns the last 8 characters;
	 * a missing file, a value shorter than 8 or a read error each return a fixed message instead
	 * of a serial.
	 */
	public static String readSerialNumber() {
		try {
			File file = new File("/sys/devices/soc0/serial_number");
			if (!file.exists()) {
				return "\u8def\u5f91\u4e0d\u5b58\u5728!!!";
			}
			FileInputStream stream = new FileInputStream(file);
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
			StringBuilder builder = new StringBuilder();
			String strLine;
			while ((strLine = reader.readLine()) != null) {
				builder.append(strLine);
			}
			reader.close();
			stream.close();
			String strSerial = builder.toString();
			if (strSerial.length() >= 8) {
				return strSerial.substring(strSerial.length() - 8);
			}
			return "Serial number is less than 8 characters";
		} catch (Exception e) {
			e.printStackTrace();
			return "\u672a\u77e5\u7684\u932f\u8aa4";
		}
	}

	/**
	 * From API 26 uses Build.getSerial(), which throws SecurityException without the needed
	 * permission; that or any other exception falls back to the ro.serialno property read through
	 * reflection. Below API 26 it returns an empty string.
	 */
	public static String getSHUBoxSerial() {
		try {
			return Build.VERSION.SDK_INT >= 26 ? Build.getSerial() : "";
		} catch (Exception e) {
			try {
				String strSerial = (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class)
						.invoke(null, "ro.serialno");
				if (strSerial != null) {
					return strSerial;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return "Error reading serial number";
		}
	}

	/**
	 * From API 26 uses Build.getSerial(), older levels the Build.SERIAL field; any exception
	 * returns the text Error.
	 */
	public static String getBuildSerial() {
		try {
			return Build.VERSION.SDK_INT >= 26 ? Build.getSerial() : Build.SERIAL;
		} catch (Exception e) {
			e.printStackTrace();
			return "Error";
		}
	}

	/**
	 * Returns the raw mmc0 cid text, trailing newline included, when it has at least 8 characters
	 * counting that newline; shorter content gives the text less8.
	 */
	public static String getCardID() {
		try {
			String strMmcID = getMmcID("/sys/class/mmc_host/mmc0/mmc0:0001/cid");
			if (strMmcID.length() >= 8) {
				return strMmcID;
			}
			return "less8";
		} catch (Exception e) {
			e.printStackTrace();
			return "Error";
		}
	}

	/**
	 * Each line is followed by a newline in the result; a read failure is printed and returns
	 * whatever was read before it, possibly an empty string.
	 */
	public static String getMmcID(String strPath) {
		StringBuilder builder = new StringBuilder();
		File file = new File(strPath);
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			String strLine;
			while ((strLine = reader.readLine()) != null) {
				builder.append(strLine);
				builder.append("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return builder.toString();
	}

	static void SetAutFile(String strDeviceID)
	{

		mActivity.SetAutFile(Papago.M_jstrPID, strDeviceID);

	}
	
	/**
	 * Starts the PDF activity by explicit component name; startActivity throws
	 * ActivityNotFoundException if that component does not exist.
	 */
	static void OpenUserManual() throws IOException {

        Intent it = new Intent();
        it.setComponent(new ComponentName("com.ixretix.s1OBU", "com.ixretix.S1.PdfActivity"));
        mActivity.startActivity(it);

	}

	public static void softwareHUDStatusChange(boolean enable) {

		mActivity.hudStatusChange(enable);

	}
	
	static void AppExit() throws IOException {
		mActivity.SystemExit();
	}

	static void isRegister()
	{
		RegisterStauts = 1;
	}
	static void notRegister()
	{
		RegisterStauts = 0;
	}

	/**
	 * Ignored in NMEA receiver mode; otherwise it sets the satellite flag and pushes the current
	 * fix state again through UpdateGPS.
	 */
	static void EnableGpsSatellite(int enable) {
		if (Papago.g_ReceiverType == Papago.GPSReceiverType.RECEIVE_NMEA) {
			return;
		}
		if (enable == 0)
			m_bEnableReadSatellite = false;
		else
			m_bEnableReadSatellite = true;
		UpdateGPS();
	}

	static void SimulateButtonVibrate() {
		// Alternating off and on times in milliseconds: wait 1, vibrate 1, wait 40, vibrate 41;
		// the repeat index -1 plays the pattern once.
		long[] Vibratdata = {1, 1, 40, 41};
	    mVibrator.vibrate(Vibratdata, -1);
	}
	
	static void SetEditTitle(String Title) {
		Papago.SetEditDialogTitle(Title);
	}
	
	static void EditInput(String szText, int nItemIndex) {
		//Todo: Check input parameter
		Papago.ShowDialog(szText, nItemIndex, 1);
		mActivity.checkJob();
	}
	
	static void EditNumber(String szText, int nItemIndex) {
		//Todo: Check input parameter
		Papago.ShowDialog(szText, nItemIndex, 2);
		mActivity.checkJob();
	}

	static void ShowInput(String szText, int itemPos) {
		Papago.ShowInput(szText, itemPos, 1);
	}

	static void HideInput() {
		// Sends type 0 with the text discard, where ShowInput sends type 1.
		Papago.ShowInput("discard", 0, 0);
	}
	
	static void MakeCall(String number) {
		// ACTION_CALL places the call directly and needs the CALL_PHONE permission; startActivity
		// throws SecurityException without it.
		Intent i = new Intent("android.intent.action.CALL");
		 i.setData(Uri.parse("tel:" + number));
		 mActivity.startActivity(i);
	}
	
	/**
	 * Mode 1 gives an OK button only and mode 2 OK and Cancel; any other mode leaves the button
	 * texts of the previous dialog. Title, content and button texts are stored in static fields
	 * before ShowDialog is called with type 6.
	 */
	static void SysDialog(String title, String content, int mode) {
		int nBtnCount = 0;
		mSysDialog_Title = title;
		mSysDialog_Content = content;

		switch (mode) {
		case 1:
			nBtnCount = 1;
			break;
		case 2:
			nBtnCount = 2;
			break;
		}

		switch (nBtnCount) {
		case 1:
			mSysDialog_PosBtnText =  (String) mActivity.getResources().getText(R.string.alert_dialog_ok);
			mSysDialog_PNegBtnText = null;
			break;
		case 2:
			mSysDialog_PosBtnText =  (String) mActivity.getResources().getText(R.string.alert_dialog_ok);
			mSysDialog_PNegBtnText =  (String) mActivity.getResources().getText(R.string.alert_dialog_cancel);
			break;
		}

		Papago.ShowDialog(null, 0, 6);
		mActivity.checkJob();
	}
	
	static void StartDownloadTMCFile(String ID, String strTMCDest) {
		mActivity.DownloadFile(ID, strTMCDest);
	}

	static void StopDownloadTMCFile() {
		mActivity.StopDownloading();
	}
	
	static String GetNAVIPath() {
		return  Papago.NAVI_FOLDER;
	}

	static String GetFileSeparator() {
		return  Papago.fileSeparator;
	}
	
	static void SendSMS(String number, String content) {
		mActivity.SendSMS(number, content);
	}

	static void SetCCTVPos(int x, int y) {
		mActivity.SetCCTVPos(x, y);
	}

	static void SetCCTVScreen(int width, int height) {
		mActivity.SetCCTVScreen(width, height);		
	}
	
	static boolean OpenCurrentCCTV() {
		return mActivity.OpenCCTV(null);
	}
	
	static boolean OpenCCTV(String url) {
		return mActivity.OpenCCTV(url);
	}
	
	static void CloseCCTV() {
		mActivity.CloseCCTV();
	}
	static void StartRecordVideo() {
		mActivity.StartRecordVideo();
		recordvideo = 1;
	}
	
	static void StopRecordVideo() {
		mActivity.StopRecordVideo();
		recordvideo = 0;
	}
	
	static void ChangeNaviButtonStatus() {
		mActivity.changeBtnVisibilityInNavi();
	}

    static void  ChangeMainMenuButtonStatus() {
		mActivity.changeBtnVisibilityInMainMenu();
	}

	static void ClearDVRPlaylist() {
		mActivity.ClearDVRPlaylist();
	}

	static void SetCCTVMode(int nMode) {
		mActivity.SetCCTVMode(nMode);
	}

	static void ResetPlayback() {
		playpreviousvideo = 0;
		playnextvideo = 0;
		stopplayvideo = 0;
	}
	/**
	 * Applies Papago.m_NowVolume to whichever of the current MediaPlayer and SemaphorePlayer
	 * exist; skipped for one product ID and while no ID is set.
	 */
	public static void ResetVolume() {

		if(Papago.M_jstrPID != null && !Papago.M_jstrPID.equals("SPHOM003"))
		{
			if (null != s_mp)
			{
				s_mp.setVolume(Papago.m_NowVolume,Papago.m_NowVolume) ;
			}
			if (null != sp)
			{
				sp.setVolume(Papago.m_NowVolume,Papago.m_NowVolume);
			}
		}
	}

	/**
	 * Same gating as the sound methods, with request type 4: focus first, then the silent-clip
	 * step for one product, and only then does the activity speak the text.
	 */
	public static void playPrilarenTTS(String strTTS){
		if (Papago.b_EnableAudioFocus == true)
		{
			if (AudioFocusStatus != AudioManager.AUDIOFOCUS_GAIN)
			{
				RequestVoiceOutPut(4, strTTS);
				return;
			}
		}

		if (!VoicePlaySilent(true, 123, 4, strTTS))
		{
			return;
		}
		mActivity.playPrilarenTTS(strTTS);
	}

	static String GetProductTag() {
		return  Papago.PRODUCT_TAG;
	}

	static String AndroidAPKVersionString() {
		return  Papago.APKVersionString;
	}
	
	/**
	 * alMyPOINum becomes the index just set plus one, so setting index 4 after index 9 lowers the
	 * count to 5.
	 */
	static void SetMyPOI(String poi, int number) {
		alMyPOINum = number + 1;
		alMyPOIStr[number] = poi;
		
	}
	
	static void SetScreenOrientation(int value) {
		mActivity.SetScreenOrientation(value);
	}
	
	static void OpenStreetView(int lat, int lon) {
		double latitude, longitude;
		// Coordinates arrive as integers in millionths of a degree, so 25033000 becomes 25.033.
		latitude = (double)lat/1000000;
		longitude = (double)lon/1000000;
		mActivity.OpenStreetView(longitude, latitude, false); // Papago.OpenStreetView takes (lon, lat)
	}

	/**
	 * Only a call that finds bstartvideoplay false locks the orientation to the layout, landscape
	 * when width exceeds height, and sizes the player; every call then plays the clip.
	 */
	static void DVRPlayVideo(String FileName, String strDvrPath, int StartTime, int EndTime) {
		if (!bstartvideoplay) {
			bstartvideoplay = true;
			if (width > height)
				mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			else
				mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			mActivity.myPlayer.setScreenSize(width, height);
		}
		mActivity.playVideo(FileName, strDvrPath, StartTime, EndTime);
	}

	public static int F1(int x) {
		return Papago.GetRandamShift(x);
	}
	
	public static int F2(int x) {
		return Papago.CorrectLon(x);
	}
	
	public static int F3(int x) {
		return Papago.CorrectLat(x);
	}
	
	public static int F4() {
		return Papago.SetDemoMode();
	}
	
	public static int F5(int x) {
		return Papago.CleanGPSRandomShift(x);
	}
	
	public static int F6(int x) {
		return Papago.CloseDemoTimeOut(x);
	}
	
    public static boolean iPoiP2pNewDest(ProfilePoiGpsDataData dest) {
    	return iPoiP2pNewDestNative(dest.name, dest.address, dest.tel, dest.gpsDataData.x, dest.gpsDataData.y);
    }
    /**
     * Builds a destination from the native side's current coordinates and name; address and phone
     * stay at the defaults of a new ProfilePoiGpsDataData.
     */
    public static ProfilePoiGpsDataData iPoiP2pGetDest() {
    	ProfilePoiGpsDataData dest = new ProfilePoiGpsDataData();
    	dest.gpsDataData.x = iPoiP2pGetDestXNative();
    	dest.gpsDataData.y = iPoiP2pGetDestYNative();
    	dest.name = iPoiP2pGetDestNameNative();
    	return dest;
    }
    public native static boolean iPoiP2pNewDestNative(String name, String address, String tel, int x, int y);
    public native static boolean iPoiP2pSearchTel (String strTel);
    public native static boolean iPoiP2pSearchPoi(String strName);
    public native static boolean iPoiP2pSearchAddressNative (String strCity, String strDistrict, String strAddress);
    public native static int iPoiP2pGetDestXNative();
    public native static int iPoiP2pGetDestYNative();
    public native static String iPoiP2pGetDestNameNative();
    /**
     * Uses the first key present in the order phone number, address, name; only when all three are
     * null and both coordinates are non-zero are the coordinates set directly as a destination.
     * The native results are discarded.
     */
    public static void iPoiP2pSearch(ProfilePoiGpsDataData data)
    {
    	if (data.tel != null) {
    		iPoiP2pSearchTel(data.tel);
    	}
    	else if (data.address != null) {
    		iPoiP2pSearchAddress(data.address);
    	}
    	else if (data.name != null) {
    		iPoiP2pSearchPoi (data.name);
    	}
    	else if (data.gpsDataData.x !=0 && data.gpsDataData.y!=0) {
    		iPoiP2pNewDestNative("", "", "", data.gpsDataData.x, data.gpsDataData.y);
    	}
    }
    public static boolean iPoiP2pSearchAddress (String strAddress) {
    	// Normalizes an address into city, district and street parts for the native search.
    	// Example: X市 Y區 Z路2段10號3樓 loses its spaces, the city becomes X市 and the district Y區, the
    	// section digit 2 becomes 二, and everything after 號 is dropped, so the native call
    	// receives X市, Y區 and Z路二段10號.
    	Pattern p = Pattern.compile("\\s");
		Matcher m = p.matcher(strAddress);
		String strFormat = m.replaceAll("");
		String strCity = "";
		String strDistrict = "";
		String strOut = strFormat;
		
		int index;

		// The city ends at the first 縣 or 市; without either, strCity stays empty and the whole
		// text is searched for the district.
		for( index=0; index<strFormat.length(); index++ ) {
			String strTemp = strOut.substring(index, index+1);
			if(strTemp.equals("縣") || strTemp.equals("市")) {
				strCity = strOut.substring(0, index+1);
				strOut = strOut.substring(index+1);
				break;
			}
		}
		
		// The district ends at the first 市, 區, 鄉 or 鎮 after the city; without one it stays empty
		// and the text is unchanged.
		for(index=0; index<strOut.length(); index++) {
			String strTemp = strOut.substring(index, index+1);
			if(strTemp.equals("市") ||
			   strTemp.equals("區") ||
			   strTemp.equals("鄉") ||
			   strTemp.equals("鎮") ) {
				strDistrict = strOut.substring(0, index+1);
				strOut = strOut.substring(index+1);
				break;
			}
		}
		
		// position of the road name end; 0 when none is found
		int nRoadIndex = 0;
		for(index=0; index<strOut.length(); index++) {
			String strTemp = strOut.substring(index, index+1);
			if(strTemp.equals("街") || strTemp.equals("路")) {
				nRoadIndex = index;
				break;
			}
		}
		
		// replace the text between road and section with the section number in Chinese
		for(index=nRoadIndex; index<strOut.length(); index++) {
			String strTemp = strOut.substring(index, index+1);
			if(strTemp.equals("段")) {
				strTemp = strOut.substring(index-1, index);
				if(strTemp.equals("1")) {
					strTemp = "一";
				} else if (strTemp.equals("2")) {
					strTemp = "二";
				} else if (strTemp.equals("3")) {
					strTemp = "三";
				} else if (strTemp.equals("4")) {
					strTemp = "四";
				} else if (strTemp.equals("5")) {
					strTemp = "五";
				} else if (strTemp.equals("6")) {
					strTemp = "六";
				} else if (strTemp.equals("7")) {
					strTemp = "七";
				} else if (strTemp.equals("8")) {
					strTemp = "八";
				} else if (strTemp.equals("9")) {
					strTemp = "九";
				}
				// The text between the road character and 段 is replaced by the one converted
				// character; a character other than the digits 1 to 9 is kept as it was.
				strOut = strOut.substring(0, nRoadIndex+1)+strTemp+strOut.substring(index, strOut.length());
				break;
			}
		}

		// Anything after the first 號, such as a floor, is cut off; without 號 the text is kept
		// whole.
		for (index = 0; index<strOut.length(); index++) {
            String strTemp = strOut.substring(index, index+1);
            if(strTemp.equals("號")) {
                strOut = strOut.substring(0, index+1);
    			break;
            } 
        }
    	return iPoiP2pSearchAddressNative(strCity, strDistrict, strOut);
    }
    
    static String AndroidmPackageName() {
    	return  mPackageName;
    }
    
    public static int SetVolume(int Value1)
    {
    	return  mActivity.SetVolume( Value1);
    }

    public static int GetVolumeLevel()
    {
    	return  mActivity.GetVolume();
    }
    
  /**
   * Only the value 0 acts: it sends the user to the home screen with a new-task intent, and for
   * one product and model pair it first marks the HUD view as not in the foreground and broadcasts
   * ShowHUD. Errors are printed and shown as a toast.
   */
  public static void SetActivate(int Value1)
  {
	  try {
		  if(Value1 == 0)
		  {
			  if(mActivity !=null){

				  Intent intent = new Intent(Intent.ACTION_MAIN);
				  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				  intent.addCategory(Intent.CATEGORY_HOME);
				  if(Papago.M_jstrPID.equals("S2PWN003") &&  PapagoJNI.getSystemModel().equals("msm8953 for arm64")){
                      HUDViewManager.isForeground = false;//back home set isForeground == false
				  	  mActivity.sendhudBroadcast("ShowHUD");
				  }
				  mActivity.startActivity(intent);
			  }
		  }
	  } catch (Exception e) {
		  e.printStackTrace();
		  mActivity.ToastDisplay("error: " + e);
	  }
  } 
  
  public static int SetBrightness(int Value1)
  {
	  return mActivity.SetBrightness(Value1);
  }
  
  /**
   * An index outside 0 to 127 throws ArrayIndexOutOfBoundsException.
   */
  public static boolean jniGetFunctionOpt(int iOpt) {
	  return m_abFunctionOPT[iOpt];
  }

	/**
	 * iFlag is an S1Def.SYSFLAG ordinal; values from EM_SYSFLAG_TOTALCNT upward are out of range.
	 */
	public static void jniSetSystemFlag(int iFlag, int iValue)  {
	  g_SystemFlag[iFlag] = iValue;
	}

	public static int jniGetSystemFlag(int iFlag)  {
		return g_SystemFlag[iFlag];
	}

	/**
	 * Stores bEnable in g_bVRSpotterPause; the comparison only skips writing an equal value.
	 */
	public static void jniEnableVRSpotter(boolean bEnable)  {
		if( bEnable != g_bVRSpotterPause ) {
			g_bVRSpotterPause = bEnable;
		}
	}

	/**
	 * The flag is saved under AllwayShow in the Stt2Navi preferences; apply writes it
	 * asynchronously.
	 */
	public static void SetShowSpotter(boolean bShowSpotter) {
		Papago.m_bAllwayShowSpotter = bShowSpotter;
		SharedPreferences setting = mActivity.getSharedPreferences("Stt2Navi", mActivity.MODE_PRIVATE);
		setting.edit().putBoolean("AllwayShow", Papago.m_bAllwayShowSpotter ).apply();
	}

	static public void jniRouteProgressBar(boolean bEnable) {
	  mActivity.bmp.routing  = bEnable;
	}

	static void VRSpotterInit()
	{

	}

	static void VRPoiAdrInit()
	{

	}

	static void VRCmdInit()
	{

	}

	static String AndroidVRPreCmdString() {
		return "";
	}

	static String AndroidVRPoiAdrString() {
		return "";
	}

	static String AndroidVRCmdString() {
		return "";
	}

	public static void jniSuspendSystem() {
		mActivity.SuspendSystem();
	}

	public static void jniDelay( int ms ) {
        mActivity.jniDelay( ms );
	}

	/**
	 * Zero-length array used only as a monitor, so map updates from different threads run one at a
	 * time.
	 */
	static byte[]					lockUpdateMap = new byte[0];
	public static void LockUpdateMap()
	{
		synchronized(lockUpdateMap) {
			// For two product and model pairs, a change in window size since the last check reruns
			// the activity's onResume before the map is drawn.
			if(( (getSystemModel().equals("sp9853i_1h10_vmm") && Papago.M_jstrPID != null && Papago.M_jstrPID.equals("S2MSD005")) ||
					(getSystemModel().equals("sp9853i_1h10_vmm") && Papago.M_jstrPID != null && Papago.M_jstrPID.equals("S2HSN001")) )&&
					CheckResolutionChange(mActivity) ) {
				mActivity.onResume();
			}
			updateMapDelay();
		}
	}
	public static boolean CheckResolutionChange( Papago mActivity )
	{
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wmMetrics = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
		wmMetrics.getDefaultDisplay().getMetrics(dm);
		// The new size is stored whenever it differs, so each change is reported once and the next
		// call with the same size returns false.
		if( LastScreenWidth != dm.widthPixels || LastScreenHeight != dm.heightPixels )
		{
			LastScreenWidth = dm.widthPixels;
			LastScreenHeight = dm.heightPixels;

			mActivity.LogError( "CheckResolutionChange -- true" );

			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Counts the frame in updateFps, then asks the native side to redraw through jniupdateMap.
	 */
	public static void updateMapDelay() {
		updateFps();
		jniupdateMap();
	}
	
	public static void SetCVR(VSRProSDKSample CVR)
	{
		mCVR = CVR;
	}

	/**
	 * Forwards the command first, then updates m_nVRMode and m_bCmd. Most listed commands also
	 * call RecCmd; 8 and 9 only set the mode, 10 clears the sound list and returns to mode 1, and
	 * 21 resets m_bCmd without changing the mode. Unlisted commands change nothing here.
	 */
	public static void jniExt_CVRSendVRCommand(int nCommand)
	{
		mActivity.mCVR.SendVSRCmdToProcess(nCommand);

		switch(nCommand)
		{
			case 5:
				m_nVRMode = 1;
				m_bCmd = 0;
				mActivity.mCVR.RecCmd();
				break;
			case 6:
				m_nVRMode = 2;
				m_bCmd = 1;
				mActivity.mCVR.RecCmd();
				break;
			case 7:
				m_nVRMode = 3;
				m_bCmd = 2;
				mActivity.mCVR.RecCmd();
				break;
			case 8:
				m_nVRMode = 5;
				m_bCmd = 2;
				break;
			case 9:
				m_nVRMode = 4;
				m_bCmd = 2;
				break;
			case 10:
				PapagoJNI.CleanSoundList();
				m_nVRMode = 1;
				break;
			case 17:
                m_nVRMode = 6;
                m_bCmd = 1;
                mActivity.mCVR.RecCmd();
				break;
			case 18:
				m_nVRMode = 7;
				m_bCmd = 1;
				mActivity.mCVR.RecCmd();
				break;
			case 19:
				m_nVRMode = 8;
				m_bCmd = 2;
				mActivity.mCVR.RecCmd();
				break;
			case 20:
				m_nVRMode = 9;
				m_bCmd = 2;
				mActivity.mCVR.RecCmd();
				break;
			case 21:
				m_bCmd = 0;
				mActivity.mCVR.RecCmd();
				break;
			case 22:
				m_nVRMode = 10;
				m_bCmd = 1;
				mActivity.mCVR.RecCmd();
				break;
			default:
				break;
		}
	}

	public static void ShowToast(String strText) {
		mActivity.ToastDisplay(strText);
	}

	/**
	 * Looks for the navigation folder name under the app-specific external directories, checking
	 * the last entry first, so a volume listed after the primary one is preferred. A candidate is
	 * taken if it exists or is writable; below API 19, when nothing is found or when the path is
	 * under 3 characters, Papago.NAVI_FOLDER is used. The folder is created if missing, and a null
	 * result becomes an empty string.
	 */
	public static String GetExtOLDSavePath() {
		if (Papago.NAVI_FOLDER != null) {
			boolean bFound = true;
			if (Build.VERSION.SDK_INT >= 19) {
				String strSubPath = FileIO_Common_Variable.fileSeparator + Papago.NaviFolderName
						+ FileIO_Common_Variable.fileSeparator;
				File[] externalFilesDirs = mActivity.getExternalFilesDirs(null);
				bFound = false;
				for (int nIndex = externalFilesDirs.length - 1; nIndex >= 0; nIndex--) {
					if (externalFilesDirs[nIndex] != null) {
						File file = new File(externalFilesDirs[nIndex].getAbsolutePath()
								+ FileIO_Common_Variable.fileSeparator + strSubPath);
						if (file.exists() || GetFolder.CheckWirteable(file.getAbsolutePath())) {
							NAVIFOLDER_OLDSAVEPATH = file.getAbsolutePath();
							bFound = true;
							break;
						}
					}
				}
			} else {
				NAVIFOLDER_OLDSAVEPATH = Papago.NAVI_FOLDER;
			}
			if (!bFound || NAVIFOLDER_OLDSAVEPATH.length() < 3) {
				NAVIFOLDER_OLDSAVEPATH = Papago.NAVI_FOLDER;
			}
			if (NAVIFOLDER_OLDSAVEPATH != null) {
				Log.e("GetExtSavePath", "NAVIFOLDER_OLDSAVEPATH=" + NAVIFOLDER_OLDSAVEPATH);
				File file = new File(NAVIFOLDER_OLDSAVEPATH);
				if (!file.exists() && !file.mkdir()) {
					Log.e("GetExtSavePath", "can not access save floder");
				}
			} else {
				Log.e("GetExtSavePath", "save floder is null");
			}
		}
		if (NAVIFOLDER_OLDSAVEPATH == null) {
			NAVIFOLDER_OLDSAVEPATH = "";
		}
		return NAVIFOLDER_OLDSAVEPATH;
	}

	// Creates the Save folder and copies the old one into it the first time
	public static String GetExtSavePath() throws IOException {
		// The returned path is Papago.NAVI_FOLDER itself, not the Save subfolder. A failed mkdir
		// returns an empty string with nothing copied, and once Save exists no copy is made again.
		if (Papago.NAVI_FOLDER != null) {
			NAVIFOLDER_SAVEPATH = Papago.NAVI_FOLDER;
			String strSavePath = Papago.NAVI_FOLDER + "Save";
			File saveFolder = new File(strSavePath);
			if (!saveFolder.exists()) {
				if (!saveFolder.mkdir()) {
					Log.e("GetExtSavePath", "can not access save floder");
					NAVIFOLDER_SAVEPATH = "";
					return "";
				}
				String strOldSavePath = GetExtOLDSavePath() + Papago.fileSeparator + "Save";
				File oldSaveFolder = new File(strOldSavePath);
				if (oldSaveFolder.exists()) {
					mActivity.copyDIR(oldSaveFolder, saveFolder);
				}
			}
		}
		if (NAVIFOLDER_SAVEPATH == null) {
			NAVIFOLDER_SAVEPATH = "";
		}
		return NAVIFOLDER_SAVEPATH;
	}

	public static String GetSystemModel() {
		return getSystemModel();
	}

	/**
	 * updateLocationInfo receives the status codes 0, 86 or 65 chosen by UpdateGPS.
	 */
	public native static void updateLocationInfo(int nLocStatus);
	public native static void updateBatteryStatus(int nLocStatus);
	public native static void updateGpsSatellite(int nUsed, int nPRN, int nElevation, int nAzimuth, int nSNR, int nUsedArray);
	public native static void jniupdateMap();
	static public native void jniUpdateLayout();
	static native void setMouseMove(int nMoveState, int nLon, int nLat, int nZoom);
	public native static void setMouseMessage(int msg, int param1, int param2); 
	public native static void setHotKeyMessage(int msg, int param1, int param2, int param3);
	public native static void cbEditInput(String buffer);
	public native static void cbSysDialogOK();
	public native static void cbSysDialogCancel();
	public native static void cbDownloadTMCFileHandler(int nErrorCode);
	public native static void stopPlayVideo();
	static public native void jniStartUpScenes();
	public native static void Jni_StartReceiveWebPOI (String szRecord);
	public native static void commandxPaPaGO(int nCommand, String pstrText, int nData1, int nData2);
	public native static void CallPIDToJni();
	public native static boolean isRoute();
    public native static void jniExit();
	public native static void updateMap();

	public native static boolean Jni_GetOPTFunction(int iOTFlag);
	public native static void SendVSRCmdToProcess(int wParam, int lParam);
	public native static void Jni_JavaSendBackKey();
	public native static void Jni_process_touch( int x, int y, int action, int nID, int nPrevPointCount);
	public native static void Jni_JavaSendMenuKey();
	public native static int  getJniInitFailCode();
	public native static void BackToNavi();
	public native static void Jni_ReceiveNMEA(String strNMEA);
	public native static void Jni_ServiceMessageReceived(int nMessage, int nParam);
	public native static void OpenCCTV();
	public native static void OpenTMC();
	static native void jniGetImei(String strIMEI);
	static native boolean jniInit(String strNaviFolder, String strVersion, int nDeviceIDType, String strDeviceID, String strAutID);
	public native static void jniSetVolume(int nVol);
	public native static void jniSetExVolume(double dVol, String strMusicVolume);

	/**
	 * Scales screen coordinates to layout coordinates with the factors from
	 * GetDisplayPixels(Point); the int cast truncates, so 639 times 0.625, which is 399.375,
	 * becomes 399.
	 */
	public static void pre_setMouseMessage(int msg, int param1, int param2) {
		setMouseMessage(msg, (int) (param1 * OnTouchThreshold_X), (int) (param2 * OnTouchThreshold_Y));
	}

    static public void jniRecAdr() {
    }
    static public void jniRecCmd(){
	}
    static public void jniRecPoi(){
    }
    static public void jniRecSpotter() {
	}
    static public void jniSetalmVRMode(int nMode)
	{
	}
    static public void jniSetStickyResult(String szCMD) {
    }
	static public void jnidraw_now(){
	}

	static public javaSNaviStickyResult Jni_NaviGetStickyResult(){
            return null;

	}

	public static void SandBrodCastMessageJNI(boolean play, int sessionid) {
		mActivity.SandBrodCastMessage( play, sessionid);
	}
	static String GetAugData() {
		return "";
	}
    public static void LogError(String strInfo) {
		mActivity.LogError(strInfo);
	}
    /**
     * Counts calls in a window that opens on the first call after a reset; on the first call after
     * a second has passed, the count becomes nowFps and delayLevel moves one step. Example: 14
     * calls raise delayLevel by 1, 7 calls lower it by 1 but never below 0, and exactly 10 leaves
     * it unchanged.
     */
    private static void updateFps() {
        if (count1 < 1) {
            startTime = java.lang.System.currentTimeMillis();
        }
        count1++;// 每執行一次loop ,count的值就會加1
        if ((java.lang.System.currentTimeMillis() - startTime) >= 1000) {// 在當前時間減去開始時間,如果大於
            // 1000就表示一秒過去了
            nowFps = count1;// 現在的FPS(畫面穩率),值就是此過程中 count記錄的值
            if(nowFps>fpsLimit) {
                delayLevel+=1;
            }
            else if(nowFps<fpsLimit) {
                delayLevel-=1;
                if(delayLevel<0)
                    delayLevel = 0;
            }
            count1 = 0;// 把計數器重設回零
        }
    }
	public static String GetLocaleString()
	{
		return Locale.getDefault().toString();
	}
    /**
     * Example: version name 3.12.5, version code 512, API 30 and locale zh_TW give M3, then the
     * ID, package, model and app name, then r512 V3.12.5 (30; zh_TW). A missing package gives an
     * empty string.
     */
    public static String GetUserAgent(Context activity,String PapagoID) throws PackageManager.NameNotFoundException {
        String result = "";
        try {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                    0);
            int nVersionCode = pInfo.versionCode;
            String nVersionName = pInfo.versionName;
            int InxCount = nVersionName.length();
            // Finds the first dot; with none, the whole version name becomes the major version.
            for(int Inx=0;Inx<InxCount;Inx++)
            {
                if (nVersionName.substring(Inx,Inx+1).equalsIgnoreCase(".")) {
                    InxCount = Inx;
                    break;
                }
            }
            String strMajorVersion = nVersionName.substring(0,InxCount);
            result = "M" + strMajorVersion + " " + PapagoID + " " + activity.getApplicationContext().getPackageName() + " " + android.os.Build.MODEL + " " + activity.getResources().getString(R.string.app_name) + " r" + nVersionCode + " V" + nVersionName + " (" + "" + String.valueOf(android.os.Build.VERSION.SDK_INT) + "" + "; " + PapagoJNI.GetLocaleString() + ")";
            return result;
        } catch (PackageManager.NameNotFoundException e) {
            return result;
        }
    }

	public static String GetRegCodeFromXml()
	{
		return Papago.GetRegCodeFromXml();
	}

	public static void SetPIDToJni(String StrInfo)
	{
		Log.i(StrLogTag, "SetPIDToJni: " + StrInfo);
		Papago.M_jstrPID = StrInfo;
	}

	public static void checkMapVersion(String strNowMapVersion,int NowVersion,String jstrPID )//->checkVersion
	{
		LogError("checkMapVersion strNowMapVersion = " + strNowMapVersion + " NowVersion = " + NowVersion + " jstrPID = " + jstrPID );
		mActivity.checkVersion( strNowMapVersion, NowVersion, jstrPID );
	}
	public static void DownLoadAPK(String FileName, String downURL)
	{
		mActivity.downloadAPK( downURL, FileName );
	}
	public static void UpdateAPK()
	{
		mActivity.UpdateAPK();
	}
	public static int GetDownLoadAPKStatus()
	{
		return Papago.g_APKDownload_Status;
	}
	public static int CheckNewVersion(int Stdcode, String jstrPID)
	{
		return Papago.CheckNewVersion(Stdcode, jstrPID);
	}

	public static int getScreenDPI()
	{
		return getScreenDPI_Once();
	}

	/**
	 * Cached result of getScreenDPI_Once; -1 means not computed yet, so later screen changes do
	 * not alter the returned value.
	 */
	private static int m_Screen_Dpi = -1;
	private static int getScreenDPI_Once()
	{
		if( m_Screen_Dpi == -1 )
		{
			m_Screen_Dpi = 0;
			Context activity = (Context)Papago.getPapagoContext();
			int densityDPI = activity.getResources().getDisplayMetrics().densityDpi;

			// When the resized width differs from the display width, the physical diagonal in
			// inches is estimated from the display size and density. For screens under 7 inches
			// the density is recomputed from the resized diagonal over that size and rounded down
			// to a standard density. Example: a 1280 by 720 display at 240 dpi is about 6.12
			// inches, and a 1024 by 600 resize gives about 193, which rounds down to 160.
			if( Papago.m_ResizeScreenWitdh != Papago.dsporg.widthPixels )
			{
				double diagonalPixels = Math.sqrt( (Papago.dsporg.heightPixels*Papago.dsporg.heightPixels)+(Papago.dsporg.widthPixels*Papago.dsporg.widthPixels) );
				double screenSize = diagonalPixels / densityDPI;
				if( screenSize < 7 )
				{
					diagonalPixels = Math.sqrt( (Papago.m_ResizeScreenHeight*Papago.m_ResizeScreenHeight)+(Papago.m_ResizeScreenWitdh*Papago.m_ResizeScreenWitdh) );
					int nDPIIndex = (int)(diagonalPixels / screenSize);
					densityDPI = nDPIIndex;
					int[] dpiBasic = { 120, 160, 213, 240, 320, 480, 640 };
					int nCountBasic = (int)dpiBasic.length;
					// A computed value below 120 matches no standard density and is kept as is,
					// which maps to code 0 below.
					for( int iInx=nCountBasic-1 ; iInx>=0 ; iInx-- )
					{
						if( nDPIIndex-dpiBasic[iInx] >= 0 )
						{
							densityDPI = dpiBasic[iInx];
							break;
						}
					}
				}
			}
			// Standard densities map to codes 1 to 6 and 213 to code 11; any other density leaves
			// the code at 0.
			switch (densityDPI) {
				case 480:
					m_Screen_Dpi = 5;
					break;
				case 640:
					m_Screen_Dpi = 6;
					break;
				case 320:
					m_Screen_Dpi = 4;
					break;
				case 240:
					m_Screen_Dpi = 3;
					break;
				case 160:
					m_Screen_Dpi = 2;
					break;
				case 120:
					m_Screen_Dpi = 1;
					break;
				case 213:
					m_Screen_Dpi = 11;
					break;
				default:
					break;
			}
		}
		return( m_Screen_Dpi );
	}

	/**
	 * Maps codes 1 to 8 onto Android stream types, separately for voice and hotkey sounds; code 8
	 * maps to the raw stream value 11, and unknown codes are logged and fall back to STREAM_MUSIC.
	 * Some product and model pairs override both codes first.
	 */
	public static void SetVoiceStreamType(int nVoiceStreamType, int nVoiceHOTKEYStreamType)
	{
		if( Papago.M_jstrPID != null )
		{
			mActivity.LogError( "Papago.M_jstrPID = " + Papago.M_jstrPID + " getSystemModel() = " + getSystemModel() );
		}

		// These pairs force code 8 for both streams.
		if(( Papago.M_jstrPID != null && Papago.M_jstrPID.equals("S2MSD005") && getSystemModel().equals("FF-5000") ) ||
				( Papago.M_jstrPID != null && Papago.M_jstrPID.equals("S2JHY003") && getSystemModel().equals("FF-5000") ) ||
				( Papago.M_jstrPID != null && Papago.M_jstrPID.equals("SPYPP002") && getSystemModel().equals("FF-5000") ) ||
				( Papago.M_jstrPID != null && Papago.M_jstrPID.equals("SPJHY005") && getSystemModel().equals("FF-5000") ) ||
				( Papago.M_jstrPID != null && Papago.M_jstrPID.equals("SPYPP002") && getSystemModel().equals("FF-5000") ) ||
				( Papago.M_jstrPID != null && Papago.M_jstrPID.equals("SPYPP003") && getSystemModel().equals("FF-5000") ) ||
				( Papago.M_jstrPID != null && Papago.M_jstrPID.equals("S2STB001") && getSystemModel().equals("FF-5000") ) ||
				( Papago.M_jstrPID != null && Papago.M_jstrPID.equals("S2PPG001") && getSystemModel().equals("FF-5000") ) )
		{
			nVoiceStreamType = 8;
			nVoiceHOTKEYStreamType = 8;
		}
		else if( ( Papago.M_jstrPID != null && Papago.M_jstrPID.equals("S2MSD005") && getSystemModel().equals("dzsj1920x720") ) ||
				( Papago.M_jstrPID != null && Papago.M_jstrPID.equals("S2MSD005") && getSystemModel().equals("hla1280x640") ) ||
				( Papago.M_jstrPID != null && Papago.M_jstrPID.equals("S2MSD005") && getSystemModel().equals("hla1280x480") ) ||
				( Papago.M_jstrPID != null && Papago.M_jstrPID.equals("S2MSD005") && getSystemModel().equals("hla1920x720") ) ||
				( Papago.M_jstrPID != null && Papago.M_jstrPID.equals("S2MSD005") && getSystemModel().equals("dzsj1280x480") ) )
		{
			// These pairs also turn on audio focus handling and force code 5, the alarm stream.
			Papago.b_EnableAudioFocus = true;
			nVoiceStreamType = 5;
			nVoiceHOTKEYStreamType = 5;
		}

		switch (nVoiceStreamType)
		{
			case 1:
				Papago.m_Voice_STREAM_TYPE = AudioManager.STREAM_VOICE_CALL;
				break;
			case 2:
				Papago.m_Voice_STREAM_TYPE = AudioManager.STREAM_SYSTEM;
				break;
			case 3:
				Papago.m_Voice_STREAM_TYPE = AudioManager.STREAM_RING;
				break;
			case 4:
				Papago.m_Voice_STREAM_TYPE = AudioManager.STREAM_MUSIC;
				break;
			case 5:
				Papago.m_Voice_STREAM_TYPE = AudioManager.STREAM_ALARM;
				break;
			case 6:
				Papago.m_Voice_STREAM_TYPE = AudioManager.STREAM_NOTIFICATION;
				break;
			case 7:
				Papago.m_Voice_STREAM_TYPE = AudioManager.STREAM_DTMF;
				break;
			case 8:
				Papago.m_Voice_STREAM_TYPE = 11;
				break;
			default:
				mActivity.LogError( "nVoiceStreamType = " + nVoiceStreamType + "Not Define" );
				Papago.m_Voice_STREAM_TYPE = AudioManager.STREAM_MUSIC;
		}

		switch (nVoiceHOTKEYStreamType)
		{
			case 1:
				Papago.m_Voice_HOTKET_STREAM_TYPE = AudioManager.STREAM_VOICE_CALL;
				break;
			case 2:
				Papago.m_Voice_HOTKET_STREAM_TYPE = AudioManager.STREAM_SYSTEM;
				break;
			case 3:
				Papago.m_Voice_HOTKET_STREAM_TYPE = AudioManager.STREAM_RING;
				break;
			case 4:
				Papago.m_Voice_HOTKET_STREAM_TYPE = AudioManager.STREAM_MUSIC;
				break;
			case 5:
				Papago.m_Voice_HOTKET_STREAM_TYPE = AudioManager.STREAM_ALARM;
				break;
			case 6:
				Papago.m_Voice_HOTKET_STREAM_TYPE = AudioManager.STREAM_NOTIFICATION;
				break;
			case 7:
				Papago.m_Voice_HOTKET_STREAM_TYPE = AudioManager.STREAM_DTMF;
				break;
			case 8:
				Papago.m_Voice_HOTKET_STREAM_TYPE = 11;
				break;
			default:
				mActivity.LogError( "nVoiceHOTKEYStreamType = " + nVoiceHOTKEYStreamType + "Not Define" );
				Papago.m_Voice_HOTKET_STREAM_TYPE = AudioManager.STREAM_MUSIC;
		}
	}

	static boolean bWifiEnadble = false;
	static int ntryTime = 0;
	/**
	 * Records the state it found in bWifiEnadble for reWIFIStatus, then tries up to 5 times, 500
	 * ms apart, to switch Wi-Fi on; the MAC address is read afterwards whether or not that worked.
	 */
	public static void EnableWIFI()
	{
		WifiManager wm = (WifiManager) mActivity.getSystemService(mActivity.WIFI_SERVICE);
		LogError("0bWifiEnadble = " + bWifiEnadble + " wifiManager.isWifiEnabled():" + wm.isWifiEnabled());
		bWifiEnadble = wm.isWifiEnabled();
		ntryTime = 0;
		while (!wm.isWifiEnabled())
		{
			if( ntryTime >= 5 )
			{
				break;
			}
			LogError("TRY SET TRUE");
			wm.setWifiEnabled(true);
            Sleep (500);
			ntryTime++;
		}
        LogError("1bWifiEnadble = " + bWifiEnadble + " wifiManager.isWifiEnabled():" + wm.isWifiEnabled());
		strWifiMacAddress = GetWifiMacAddress();

	}

	/**
	 * Restores the state recorded by the last EnableWIFI, trying up to 5 times 300 ms apart;
	 * without a prior EnableWIFI the recorded state is false, so Wi-Fi is switched off.
	 */
	public static void reWIFIStatus()
	{
		WifiManager wm = (WifiManager) mActivity.getSystemService(mActivity.WIFI_SERVICE);
		ntryTime = 0;
		while (wm.isWifiEnabled() != bWifiEnadble)
		{
			if( ntryTime >= 5 )
			{
				break;
			}
			LogError("TRY SET ::" + bWifiEnadble );
			wm.setWifiEnabled(bWifiEnadble);
			Sleep (300);
			ntryTime++;
		}
	}

	static public void SendServiceCommand(int nServiceID, int nCommand, String szParameter) {
		mActivity.SendServiceCommand(nServiceID, nCommand, szParameter);
	}
	
	static public void GetServerSystemTime() {
		mActivity.GetServerSystemTime();
	}
	
	static public boolean CheckServerSystemTimeRes() {
		return mActivity.CheckServerSystemTimeRes();
	}

    static public void DisplayPPGWebQRCode( String szURL, int X, int Y, int W, int H )
    {
        Papago.DisplayPPGWebQRCode( szURL, X, Y, W, H );
    }

	/**
	 * Returns the last 8 characters of the telephony device ID, an empty string when it is shorter
	 * than 8, and an empty string when there is no activity or telephony service. It appends
	 * progress to tvDebugLog, which init must have set.
	 */
	public static String getStrIMEI() {
		String strDeviceID = "";
		if (mActivity != null) {
			TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				tvDebugLog.setText(tvDebugLog.getText() + "\nSDK_INT:" + Build.VERSION.SDK_INT + "\n" + Papago.M_jstrPID);
				strDeviceID = tm.getDeviceId();
				// For one product and model at 1024 by 768, the IMEI call replaces the device ID.
				if (Papago.M_jstrPID.equals("S2MSD005") && getSystemModel().equals("msm8953 for arm64")
						&& Owidth == 1024 && Oheight == 768) {
					strDeviceID = tm.getImei();
				}
				if (Papago.M_jstrPID.equals("S2CLX001") && getSystemModel().equals("msm8953 for arm64")
						&& Owidth == 1920 && Oheight == 720 && strDeviceID == null) {
					// retry for up to 15 seconds while the modem starts
					for (int nRetry = 0; strDeviceID == null && nRetry < 30; nRetry++) {
						Sleep(500);
						strDeviceID = tm.getDeviceId();
						mActivity.waitingGetimei(strDeviceID);
					}
					if (strDeviceID == null) {
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(mActivity.getApplicationContext(),
										"\u8b80\u53d6imei\u78bc\u8d85\u6642", Toast.LENGTH_LONG).show();
								mActivity.dismissImeiDiolog();
							}
						});
					}
				}
				if (strDeviceID == null) {
					tvDebugLog.setText(tvDebugLog.getText() + "\nstrIMEI == null");
				}
				if (strDeviceID.length() < 8) {
					return "";
				}
				// Example: a 15-digit ID keeps only its last 8 digits.
				if (strDeviceID.length() > 8) {
					strDeviceID = strDeviceID.substring(strDeviceID.length() - 8);
					Log.i("papago", "getStrIMEI: " + strDeviceID);
				}
			}
		}
		return strDeviceID;
	}
    
    static public void ClosePPGWebQRCode()
    {
        mActivity.ClosePPGWebQRCode();
    }
    
	static public int IsWIFIConnected()
	{
		if (Papago.IsNetWorkConnected()) {
			return 1;
		}
		else
		{
			return 0;
		}
	}

    static public void WebPOI_ClearPOIs(int nType)
    {
        mActivity.WebPOI_ClearPOIs(nType);
    }

    // Broadcasts the Papago status to other apps
    public static void SendPapagoStatus(int nStatus)
    {
    	// Sends action PAPAGO_BROADCAST_SEND with KEY_TYPE 10019 and the status in EXTRA_STATE.
    	Intent intent = new Intent();
    	intent.setAction("PAPAGO_BROADCAST_SEND");
    	intent.putExtra("KEY_TYPE", 10019);
    	intent.putExtra("EXTRA_STATE", nStatus);
    	mActivity.sendBroadcast(intent);
    }

    /**
     * Below API 24 returns GetWifiMacAddress(); otherwise the hardware address of wlan0 as
     * lowercase hex without separators. Returns 00000000 when there is no wlan0 or an exception
     * occurs, and an empty string when wlan0 has no hardware address. Example: bytes 0A 1B 2C 3D
     * 4E 5F give 0a1b2c3d4e5f.
     */
    public static String GetExtMacAddress()
    {

        LogError(" = GetExtMacAddress() = " );
        String macSerial = "00000000";
        if (Build.VERSION.SDK_INT < 24)
        {
            LogError("getMacAddr() Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT + " maybe not support");
            macSerial = GetWifiMacAddress();
        }
        else
        {
            try  {
                byte[] by = null;
                List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
                LogError("22 = GetExtMacAddress() = " );
                for (NetworkInterface nif : all) {

                    LogError("GetExtMacAddress() nif.getName() = " + nif.getName());

                    if (!nif.getName().equalsIgnoreCase("wlan0")) continue;


                    by = nif.getHardwareAddress();

                    if (by == null )
                    {
                        LogError("GetExtMacAddress() macBytes == null ");
                        return "";
                    }
                    else {
                        LogError("GetExtMacAddress() macBytes = " + by.toString());
                    }

                    StringBuilder res1 = new StringBuilder();

                    for (byte b : by) {
                        res1.append(String.format("%02X", b).toLowerCase());
                    }
                    LogError("res1.toString() = " + res1.toString());
                    macSerial = res1.toString();
                    LogError("MacAddress = " + macSerial);
                    break;

                }
            }
            catch (Exception ex)
            {
                LogError("getMacAddr() Exception ex = " + ex.toString());
            }

        }
        return macSerial;
    }

	static public void jniSetGPSMode(int nGPSMode)
	{
		mActivity.SetGPSMode(nGPSMode);
		mActivity.writeGPSMode();
	}

	static public int jniGetGPSMode()
	{
		return mActivity.GetGPSMode();
	}

	// Device id stored in two preference files, four characters each
	public static String getAndroidXYZ() {
		// Each stored part passes through its own StringXORer call; the result is their
		// concatenation only when both parts are present and it is exactly 8 characters long,
		// otherwise an empty string.
		SharedPreferences firstPrefs = mActivity.getSharedPreferences("STDKM", 0);
		String strResult = "";
		String strFirst = firstPrefs.getString("TDK", "");
		if (strFirst.length() > 0) {
			strFirst = StringXORer.decryptXYZ(strFirst);
		}
		String strSecond = mActivity.getSharedPreferences("NKDLF", 0).getString("KDL", "");
		if (strSecond.length() > 0) {
			strSecond = StringXORer.decryptXYZ2(strSecond);
		}
		String strXYZ;
		if (strFirst.length() > 0 && strSecond.length() > 0) {
			strXYZ = strFirst + strSecond;
		} else {
			strXYZ = "";
		}
		return strXYZ.length() == 8 ? strXYZ : strResult;
	}

	/**
	 * The telephony-derived ID wins; only an empty one falls back to the stored value.
	 */
	public static String getInitData() {
		String strDeviceID = getStrIMEI();
		return strDeviceID.length() <= 0 ? getAndroidXYZ() : strDeviceID;
	}

	/**
	 * Needs at least 4 characters, since substring(0, 4) throws otherwise. The first 4 and the
	 * rest go through the same StringXORer calls getAndroidXYZ uses, into STDKM under TDK and
	 * NKDLF under KDL. Nothing is written for one product ID or one system model, and the sync
	 * shell command runs after each part.
	 */
	public static void setAndroidXYZ(String strXYZ) {
		String strFirst = strXYZ.substring(0, 4);
		String strSecond = strXYZ.substring(4);
		SharedPreferences firstPrefs = mActivity.getSharedPreferences("STDKM", 0);
		if (strFirst.length() > 0) {
			String strEncoded = StringXORer.decryptXYZ(strFirst);
			if (!Papago.M_jstrPID.equals("S2SHU001") && !getSystemModel().equals("trinket for arm64")) {
				firstPrefs.edit().putString("TDK", strEncoded).apply();
			}
		}
		try {
			Runtime.getRuntime().exec("sync");
		} catch (IOException e) {
			e.printStackTrace();
		}
		SharedPreferences secondPrefs = mActivity.getSharedPreferences("NKDLF", 0);
		if (strSecond.length() > 0) {
			String strEncoded = StringXORer.decryptXYZ2(strSecond);
			if (!Papago.M_jstrPID.equals("S2SHU001") && !getSystemModel().equals("trinket for arm64")) {
				secondPrefs.edit().putString("KDL", strEncoded).apply();
			}
		}
		try {
			Runtime.getRuntime().exec("sync");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears both preference files, so getAndroidXYZ returns an empty string until setAndroidXYZ
	 * writes again.
	 */
	public static void deleteAndroidXYZ() {
		mActivity.getSharedPreferences("STDKM", 0).edit().clear().apply();
		mActivity.getSharedPreferences("NKDLF", 0).edit().clear().apply();
	}

	public static void ShowGpsMode() {
		if (Papago.g_ReceiverType == Papago.GPSReceiverType.AUTOSWITCH) {
			mActivity.ToastDisplay("GPSMode = AUTOSWITCH");
		} else if (Papago.g_ReceiverType == Papago.GPSReceiverType.RECEIVE_NMEA) {
			mActivity.ToastDisplay("GPSMode = RECEIVE_NMEA");
		} else if (Papago.g_ReceiverType == Papago.GPSReceiverType.RECEIVE_ANDROIDSTRUCT) {
			mActivity.ToastDisplay("GPSMode = RECEIVE_AndroidAPI");
		}
	}

	/**
	 * The doubles are cast to int, truncating toward zero: 12.9 becomes 12 and -3.7 becomes -3.
	 */
	public static void JNI_commandxPaPaGO(int nCommand, String pstrText, double dData1, double dData2) {
		commandxPaPaGO(nCommand, pstrText, (int) dData1, (int) dData2);
	}

	public static void GotoQrcodeActivity() {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("com.ixretix.s1OBU", "com.ixretix.S1.QrcodeActivity"));
		mActivity.startActivity(intent);
	}

	public static void SandBrodCastPAPAGOHUDMessage(int nType, String strReserved, int nData1, int nData2, int nData3,
			String strText, int nData4, int nData5, int nData6, int nData7, int nData8, int nData9) {
		// Reorders the arguments for Papago.updateHUD and widens nData3 and nData4 to double;
		// strReserved is not passed on.
		Papago.updateHUD(nType, nData1, nData2, strText, (double) nData3, (double) nData4, nData5, nData6, nData7, nData8, nData9);
	}

	/**
	 * True only for one Build.BRAND value; every call logs the brand and the answer.
	 */
	public static boolean CheckPlayMP3Device() {
		LogError("Build.BRAND = " + Build.BRAND);
		if (Build.BRAND.equals("SPRD")) {
			LogError("return true");
			return true;
		}
		LogError("return false;");
		return false;
	}

	public static void Jni_JavaSetBackGroundStatue(int nStatue) {
		m_nBackGroundStatue = nStatue;
	}

	public static int Jni_JavaGetBackGroundStatue() {
		return m_nBackGroundStatue;
	}

	private static final String RIFF_HEADER = "RIFF";
	private static final String WAVE_HEADER = "WAVE";
	private static final String FMT_HEADER = "fmt ";
	private static final String DATA_HEADER = "data";
	/**
	 * Length of a canonical WAV header whose data chunk header starts at byte 36; readHeader reads
	 * exactly this many bytes first.
	 */
	private static final int HEADER_SIZE = 44;
	private static final String CHARSET = "ASCII";
	/**
	 * Uses one AudioTrack per sample rate, bit depth and stream type, created on first use in
	 * streaming mode with the minimum buffer and kept in s_mAudioTrackStore. play, write and stop
	 * run in order on the caller's thread, and in streaming mode write blocks until all data is
	 * queued. Example key: 16000Hz_16bits_MONO:STREAM3.
	 */
	public static void playStream(WavInfo info, byte[] soundData){
		int bufferSize = AudioTrack.getMinBufferSize(info.rate,AudioFormat.CHANNEL_CONFIGURATION_MONO, info.bits == 16 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT);
		String strMapKey = "";
		strMapKey = Integer.toString(info.rate)+"Hz_"+Integer.toString(info.bits)+"bits_MONO:STREAM"+Papago.m_Voice_STREAM_TYPE;
		AudioTrack audioTrack = s_mAudioTrackStore.get(strMapKey);
		if (audioTrack == null) {
			audioTrack = new AudioTrack(Papago.m_Voice_STREAM_TYPE,//STREAM_MUSIC
					info.rate,//sample rate
					AudioFormat.CHANNEL_CONFIGURATION_MONO, //mono
					info.bits == 16 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT,//sample size
					bufferSize,//buffer size
					AudioTrack.MODE_STREAM);
			Log.d("papagoActivity", "AudioTrack map add: " + strMapKey);
			s_mAudioTrackStore.put(strMapKey, audioTrack);
		} 
		
		// WAV_time is above 0 only while a write is in progress.
		WAV_time = WAV_time + 1;
		audioTrack.play();
		audioTrack.write(soundData, 0, soundData.length);
		audioTrack.stop();
		WAV_time = WAV_time - 1;
		WAV_LastTime = System.nanoTime()/al_nano2milli; 
	}

	/**
	 * Format values read by readHeader; dataSize is the byte length of the data chunk and sizes
	 * the array readWavPcm allocates.
	 */
	public static class WavInfo {
		public WavInfo(int rate, int channels, int bits, int dataSize) {
			this.rate = rate;
			this.channels = channels;
			this.bits = bits;
			this.dataSize = dataSize;
		}

		public  int rate;
		public  int channels;
		public  int bits;
		public  int dataSize;
	}

	/**
	 * Static-mode playback for a set time: it sleeps for Millisecond and then stops, whatever the
	 * clip's real length. Without preloading, a new track is created, filled, played, stopped and
	 * released on every call.
	 */
	static public void playStatic(WavInfo info, byte[] soundData, boolean bPreLoad, int Millisecond)
	{
		int bufferSize = AudioTrack.getMinBufferSize(info.rate,AudioFormat.CHANNEL_CONFIGURATION_MONO, info.bits == 16 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT);
		if (bPreLoad == false)
		{
			// The buffer is the larger of the minimum size and the data size, because a static
			// track must hold the whole clip.
			AudioTrack audioTrack = new AudioTrack(Papago.m_Voice_STREAM_TYPE,//STREAM_MUSIC
					info.rate,//sample rate
					AudioFormat.CHANNEL_CONFIGURATION_MONO, //mono
					info.bits == 16 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT,//sample size
					bufferSize <=info.dataSize? info.dataSize:bufferSize ,//buffer size
					AudioTrack.MODE_STATIC);

			WAV_time = WAV_time + 1;

			// In static mode the data has to be written before play().
			audioTrack.write(soundData, 0, soundData.length);
			audioTrack.play();
			try {
				Thread.sleep(Millisecond);
			} catch (InterruptedException e) {
			}
			audioTrack.stop();
			WAV_time = WAV_time - 1;
			WAV_LastTime = System.nanoTime()/al_nano2milli;
			audioTrack.release();
		}
		else
		{
			// Preloaded tracks are cached by rate, bits, data size and stream type. The bytes are
			// written only when the track is created, so later calls with the same key ignore
			// soundData and replay what was written first.
			String strMapKey = "";
			strMapKey = Integer.toString(info.rate)+"Hz_"+Integer.toString(info.bits)+"bits_MONO:STATIC"+"_buf"+Integer.toString(info.dataSize)+"_"+Papago.m_Voice_STREAM_TYPE;
			AudioTrack audioTrackDummy = s_mAudioTrackStore.get(strMapKey);
			if( audioTrackDummy==null )
			{
				audioTrackDummy = new AudioTrack(Papago.m_Voice_STREAM_TYPE,
						info.rate,
						AudioFormat.CHANNEL_CONFIGURATION_MONO,
						info.bits == 16 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT,
						bufferSize <=info.dataSize? info.dataSize:bufferSize,
						AudioTrack.MODE_STATIC);
				Log.d("papagoActivity", "AudioTrack map add: "+strMapKey );
				s_mAudioTrackStore.put(strMapKey, audioTrackDummy);
				audioTrackDummy.write(soundData, 0, soundData.length);
			}
			else
			{
				// reloadStaticData rewinds the static track so it plays its stored clip from the
				// start again.
				audioTrackDummy.reloadStaticData();
			}
			WAV_time = WAV_time + 1;
			audioTrackDummy.play();
			try {
				Thread.sleep(Millisecond);
			} catch (InterruptedException e) {
			}
			audioTrackDummy.stop();
			WAV_time = WAV_time - 1;
			WAV_LastTime = System.nanoTime()/al_nano2milli;
		}
	}
	
	/**
	 * Reads the first 44 bytes as little-endian and takes the fields at fixed offsets: format at
	 * 20, channels at 22, sample rate at 24 and bits per sample at 34. checkFormat only logs, so
	 * an unsupported value still produces a WavInfo.
	 */
	public static WavInfo readHeader(InputStream wavStream) throws IOException {
		ByteBuffer buffer = ByteBuffer.allocate(HEADER_SIZE);
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		wavStream.read(buffer.array(), buffer.arrayOffset(), buffer.capacity());
		
		buffer.rewind();
		// Skips the 12-byte RIFF header and the 8-byte fmt chunk id and size to reach the format
		// field at byte 20.
		buffer.position(buffer.position() + 20);
		int format = buffer.getShort();
		checkFormat(format == 1, "Unsupported encoding: " + format); // 1 means Linear PCM
		int channels = buffer.getShort();
		checkFormat(channels == 1 || channels == 2, "Unsupported channels: " + channels);
        
		int rate = buffer.getInt();
		checkFormat(rate <= 48000 && rate >= 11025, "Unsupported rate: " + rate);
		// Skips the byte rate (4 bytes) and block align (2 bytes) to reach bits per sample.
		buffer.position(buffer.position() + 6);
		int bits = buffer.getShort();
		checkFormat(bits == 16 || bits == 8, "Unsupported bits: " + bits);
		int dataSize = 0;
		
		// In a canonical header the data chunk id sits at byte 36 and its size at 40. Otherwise
		// the chunk found there is skipped by its size, and the next 8-byte chunk header is read
		// from the stream until the data chunk appears; the stream then stands at the first
		// sample.
		while (buffer.getInt() != 0x61746164) { // "data" marker
			Log.d("papagoActivity", "Skipping non-data chunk");
			int size = buffer.getInt();
			wavStream.skip(size);
			
			buffer.rewind();
			wavStream.read(buffer.array(), buffer.arrayOffset(), 8);
			buffer.rewind();
		}
		dataSize = buffer.getInt();
		checkFormat(dataSize > 0, "wrong datasize: " + dataSize);

        return new WavInfo(rate, channels, bits, dataSize);
    }
	
	/**
	 * Reads the dataSize bytes that follow the header into a new array in a single read call; it
	 * must run right after readHeader on the same stream.
	 */
	public static byte[] readWavPcm(WavInfo info, InputStream wavStream) throws IOException {        
		byte[] buffer = new byte[info.dataSize];
		wavStream.read(buffer, 0, buffer.length);
        return buffer;
    }
    
    /**
     * Logs a failed check and returns; it never throws, so callers go on with the value they
     * checked.
     */
    public static void checkFormat(boolean state, String format) {
        if (!state) {
            Log.d("papagoActivity", "WavException: " + format);
        }
    }

	static public native boolean getShowSoftwareHUD();

    static boolean IsAPKAuthorized() 
    {
        return false;
    }


	public static void GetWebPOI(String url) {
		
	}

	public static void SetMap(byte[] map) {
		
	}

	public static void SetRoadName(String RoadName) {
		
	}
}
