package com.ixretix.S1;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.hardware.SensorListener;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import com.pelnevan.M7.PapagoJNI;
import com.pelnevan.M7.S1Def;
import com.pelnevan.gswebsite.CGIRequestService;
import com.pelnevan.objs.VersionData;
import com.pelnevan.util.FileDownloader;
import com.ixretix.s1OBU.R;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import tw.com.velrenia.net.ApkDownloader;
import tw.com.velrenia.net.NmeaPlayer;
import tw.com.velrenia.util.Unzipper;

public class Papago extends Activity implements SensorListener, ApkDownloader.taskCallback, NmeaPlayer.NmeaPlayerCallback {

	public static String NaviFolderName = "";
	
	static Context context;

	static boolean gb_systemRun = false;
	private SharedPreferences sharedPreferences;
	private boolean isUnzip;
	private boolean isZipFull;

	private Intent intent;
	
	
	public VersionData serverVersionData;

	ProgressDialog progressDialog_Downloadmap;					/* for 更新地圖 */
	ProgressDialog progressDialog_WaitingGetimei;
	
	private boolean isWifiEnabled() {
	    WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
	    return wifiManager.isWifiEnabled();
	}
	
	/**
	 * Always reports 1, whatever type and server_url are passed.
	 */
	public static int CheckNewVersion(int type, String server_url) {
		return 1;
	}
	
	public void RecCSP() {
		
	}
	
	public void RecFind() {
	
	}
	
	/**
	 * apk_version 2 fetches the update archive and unzips it into NaviFolderName; 1 fetches the
	 * full map and unzips it into the parent of the external files directory. Any other value
	 * leaves the URL empty and savePath null.
	 */
	public void mapUpdate(int apk_version) {
		Log.i("Papago", "mapUpdate: ");
		VersionManager versionManager = new VersionManager(PapagoJNI.mActivity);
		// A one-element array so the size thread can hand its result back; it stays 0 if the
		// request throws, and getContentLength gives -1 when the server sends no length.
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
					file_size[0] = connection.getContentLength();
					Log.i("Papago", "file_size = " + file_size[0]);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});

		sizeThread.start();

		try {
			// Blocks the caller until the size is known, because the size check and the saved SIZE
			// below depend on it.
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
			// Notify the observer every 1 MiB (1048576 bytes) of unzipped data.
			unzipper.setSizeEveryNotify(1048576);
			// Runs on the unzip thread, so the finishing steps are posted to the UI thread.
			// Progress is measured against the zip file's length and capped at it.
			unzipper.addObserver((o, arg) -> {
				long currentSize = unzipper.getCurrentSize();

				if (progressDialog_Downloadmap != null) {
					if (currentSize >= chooseFile.length()) {
						currentSize = chooseFile.length();
					}
					progressDialog_Downloadmap.setMax((int) chooseFile.length());
					progressDialog_Downloadmap.setProgress((int) currentSize);
					// Finishing needs both the size reaching the zip length and the unzipper
					// reporting done.
					if (currentSize >= chooseFile.length() && unzipper.isFinish()) {
						Log.i("Papago", "解壓完畢");

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (Papago.this.progressDialog_Downloadmap != null) {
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

			// A complete archive already on disk (same length as the server reports) skips the
			// download and is unzipped directly.
			if (chooseFile.exists() && chooseFile.length() == file_size[0]) {
				Log.i("Papago", "doPostExecute: unzip start");
				showDialog(14836);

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
				// The flag is static, so it is set to true before every new download.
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
						// Stops the task and closes the progress dialog, then shows dialog 14811
						// on the UI thread.
						FileDownloader.stopDownloadTask();
						progressDialog_Downloadmap.dismiss();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showDialog(14811);
							}
						});
					}
				});
				showDialog(14836);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Resumes an archive recorded by mapUpdate. Nothing happens if no name or a zero size was
	 * stored, or if the file is still shorter than the stored size. A stored size of -1 lets any
	 * file through.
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
		savePath = NaviFolderName;
		
		File file = new File(path + "/" + zipName);
		// Size in GiB, e.g. 1073741824 bytes gives 1.0; archives under 1 GiB are not unzipped
		// here.
		double zipSize = (double)file.length() / (1024 * 1024 * 1024);
		
		// Also requires isZipFull to be true.
		if(file.exists() && isZipFull == true && zipSize >= 1){
			isUnzip = true;
			unzipMaps(file, savePath);
		}
		
	}
	
	private void unzipMaps(File file, String path){
		Unzipper unzipper = new Unzipper(file.getPath(), path);
		unzipper.setSizeEveryNotify(1024 * 1024);
		unzipper.addObserver((_observable, _data) -> {
			long currentSize = unzipper.getCurrentSize();

			if (progressDialog_Downloadmap != null) {
				if (currentSize >= file.length()) currentSize = file.length();
				progressDialog_Downloadmap.setMax((int) file.length());
				progressDialog_Downloadmap.setProgress((int) currentSize);
				
				if (currentSize >= file.length() && unzipper.isFinish()) {
					Log.i("Papago", "解壓完畢");
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							switchActivity(1);//切回預設值
						}
					});
				}
			}
		});
		
		if(file.exists()){
			Log.i("Papago", "doPostExecute: unzip start");
			// Cleared before the unzip starts.
			gb_systemRun = false;
			showDialog(14836);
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
	 * Returns the first ".zip" name in listing order, or null if there is none or the folder
	 * cannot be read.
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
					    // Latitude and longitude are scaled by 1e6 to ints, e.g. 25.033 becomes
					    // 25033000.
					    int Value_X = (int)(1000000f*CGIRequestService.mResult_POI.list.get(0).lat);
					    int Value_Y = (int)(1000000f*CGIRequestService.mResult_POI.list.get(0).lng);
						
						String date = CGIRequestService.mResult_POI.list.get(0).date;
						
						// Results are ignored until PapagoJNI.init is set.
						if (PapagoJNI.init) {
							// same date and position as the last result: skip it
							if(date.equals(ReceiveDataDate) &&
							   (nReceiveData_X == Value_X || nReceiveData_Y == Value_Y ))
							{
								PapagoJNI.jniSetSystemFlag(S1Def.SYSFLAG.EM_SYSFLAG_WEBPOI_CONNECTSTATUS.ordinal(), 2);
								Log.i("QrcodeActivity","mResult_POI3: "+ CGIRequestService.mResult_POI);
							}
							else
							{
								// A new result is remembered, sent as command 201, the status set
								// to 3, and the QR code screen told to finish.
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
						// An empty list or a null result both set the status to 2.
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
	
	private final class ActivityHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
		}
	}

	public void waitingGetimei(String imei){
		// Shows dialog 14839 only if this dialog has not been created yet; a non-null imei then
		// dismisses it.
		if(progressDialog_WaitingGetimei == null){
			showDialog(14839);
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
	 * A latitude or longitude of exactly 0 counts as positive: N/E is 1, S/E is 2, S/W is 3, N/W
	 * is 4.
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
}
