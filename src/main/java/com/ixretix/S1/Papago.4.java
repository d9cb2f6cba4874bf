package com.ixretix.S1;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import androidx.core.content.FileProvider;
import com.pelnevan.HUD.HUDData;
import com.pelnevan.HUD.HUDService;
import com.pelnevan.HUD.HUDViewManager;
import com.pelnevan.M7.PapagoJNI;
import com.pelnevan.M7.S1Def;
import com.pelnevan.M7.ViewManager;
import com.pelnevan.cvr.VSRProSDKSample;
import com.pelnevan.gswebsite.CGIRequestService;
import com.ixretix.S1.common.ReplaceR;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import org.yaml.snakeyaml.Yaml;
import tw.com.velrenia.data.ProfileSummaryData;
import tw.com.velrenia.io.GetFreeSpace;
import tw.com.velrenia.nativeui.HomeKeyWatch;
import tw.com.velrenia.net.ApkDownloader;
import tw.com.velrenia.net.NmeaPlayer;
import tw.com.velrenia.papago.EngineeringModeFunctions;
import tw.com.velrenia.util.HelperUtil;
import tw.com.quaravel.provider.IAccountContract;

public class Papago extends Activity implements SensorListener,
		ApkDownloader.taskCallback ,NmeaPlayer.NmeaPlayerCallback {
	static Context  context;
	public static Context cnx;
	public VSRProSDKSample mCVR;
	public static String NaviFolderName = "";
	public static String NAVI_FOLDER = "";
	public static int m_Voice_STREAM_TYPE = AudioManager.STREAM_NOTIFICATION;
	static int px_format = 0;
	static float refresh_rate = 0;
	static boolean gb_systemRun = false;
	private SensorManager mSensorManager;
    public static Papago mPapagoActivity;
   	private HomeKeyWatch mHomeWatcher;
	public static EngineeringModeFunctions engineeringModeFunctions ;
	public static String M_jstrPID = "";
	private static PapagoStatus _papagoStatus = null;
	private static AccountManager _accountManager;
	private static Intent mRequestService;
	private Intent intent;
    final private class ActivityHandler extends Handler {
    	@Override
    	public void handleMessage(Message msg) {
    	}
    }
    enum DebugType {
    	LogFile,
    	PrintInLogCat,
    	DoNothing,
    	ShowBubbleMessage
    }
    private ActivityHandler mHandler;
	private CGIMessageReceiver mReceiverCGI;
	IntentFilter cgiIntentFilter ;
	Intent hudService;
	Intent notifyService;
	BroadcastReceiver mBroadcastReceiverTXZ;
		
	private static boolean _isIMapInited = false;
	private boolean isNeedInstallGoLifeService;
	private boolean isNeedInstallSTT2Navi;
	private String m_filePath; 
	private boolean m_bIsUseBGThread = false;
	private BGUpdateMapThread bgthread;
	public boolean papagoInit = false;
	private boolean isUnzip = false;
	private int ShowSoftwareHUDTime;
	DebugType iDebugType;
	private Runnable m_LoginUltima;
	AccountManagerCallback<Bundle> GetCookieCallBack;
	private Runnable mADD_ACCOUNT;
	final Handler _handler;
	private BroadcastReceiver hudViewBroadcastReceiver;
	
	public class BGUpdateMapThread extends Thread
	{
		boolean bRunning = false;
		private int m_nWidth = 0;
		private int m_nHeight = 0;
		private Context mContext;
		
		public BGUpdateMapThread(Context context)
		{
			mContext = context;
			m_nWidth = dsporg.widthPixels;
			m_nHeight = dsporg.heightPixels;
		}
		public void setRunning(boolean flag)
		{
			bRunning = flag;
		}
		public void doStart()
		{
			setRunning(true);
		}
		public void pause()
		{
			setRunning(false);
		}

		@Override
		public void run() {
			long fps_time = (long)(PapagoJNI.nowFps * PapagoJNI.delayLevel);
			if ((!HUDViewManager.isForeground || bRunning) && PapagoJNI.init)
			{
				PapagoJNI.LockUpdateMap();
			}
			mHandler.postDelayed(this, fps_time);			 
		}
		
	}
	public void papagoInit() {
		
		notifyService = new Intent(this, NotifyService.class);
		startService(notifyService);
	
		context = getApplicationContext();
		cnx=this;
		mPapagoActivity = this;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_SHARED))
			SystemExit();
		
		engineeringModeFunctions = new EngineeringModeFunctions(this);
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
			showDialog(14830);
		}
		mHomeWatcher.startWatch();
		gb_systemRun = true;
		if(!hasSDCard())
		{
			gb_systemRun = false;
		}
		checkMapzipIsAlive();
		if(!isUnzip)
		checkMapzipIsExists();
		mHandler = new ActivityHandler();
		LogError("NAVI_FOLDER:" + NAVI_FOLDER);
		LogError("NaviFolderName:" + NaviFolderName);
		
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
		
		if(PapagoJNI.getSystemModel().equals("MT2712") == false &&
				ReplaceR.SupportStt2Navi == true)
			ViewManager.getInstance(this).showFloatBall();

		LogError("--onCreate(Bundle savedInstanceState)");
		registerReceiver(hudViewBroadcastReceiver, new IntentFilter("com.ixretix.restarthud"));
		if(M_jstrPID.equals("S2CLX001") && PapagoJNI.getSystemModel().equals("msm8953 for arm64")){
			if(metrics.widthPixels == 1920 && metrics.heightPixels == 720){
				ShowSoftwareHUDTime = 20000;
			}
		}
        else if(M_jstrPID.equals("S2MSD005") && PapagoJNI.getSystemModel().equals("QUAD-CORE T3 p1")){
            ShowSoftwareHUDTime = 10000;
        }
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
	public void hudStatusChange(boolean isOpen) {
		Log.i("Papago", "hudStatusChange: "+isOpen);
		if(isOpen)
			startHUDService(false);
		else
			stopHUDService();
    }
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
	
	public static boolean IsNetWorkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() != null) return cm.getActiveNetworkInfo().isAvailable();
        return false;
    }	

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
	}	Bundle accountOptions;
	public void StartApp() {
		Log.i("papago", "StartApp: ");
		Papago_init();
		checkBackgroundLocation();
		onResume();
	}
	public void CheckServicePackageandInitPapago() {

		if (!isServicePackageOK()) {
			isNeedInstallGoLifeService = true;
			showDialog(14826);
		} else {
			if (isServicePackNeedUpdate() ) {
                showDialog(14825);
			}
			else {
				StartApp();
			}
		}
	}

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
				showDialog(14822);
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
				showDialog(14822);
			}
		}
    }
	private void installServicePack(String filepath) {
		
		Intent mIntent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file://" + filepath),"application/vnd.android.package-archive");
		if(isNeedInstallGoLifeService)
			startActivityForResult(mIntent,5);
		else
			startActivityForResult(mIntent,4);

	}

	public String GetExternal_Path() {
		return GetFreeSpace.getPath_with_EnoughSpace(1024*1024*1024, this);

	}


}
