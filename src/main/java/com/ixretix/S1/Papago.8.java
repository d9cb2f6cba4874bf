package com.ixretix.S1;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.SensorListener;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputFilter;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;
import com.pelnevan.FileIOLib.FileUtility;
import com.pelnevan.M7.BitmapView;
import com.pelnevan.M7.DVR;
import com.pelnevan.M7.DVRToNaviBtnHandler;
import com.pelnevan.M7.DVRToPreviewBtnHandler;
import com.pelnevan.M7.MyAbsoluteLayout;
import com.pelnevan.M7.PapagoJNI;
import com.pelnevan.M7.VideoPlayer;
import com.ixretix.s1OBU.R;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import tw.com.velrenia.io.FileIO_Common_Variable;
import tw.com.velrenia.net.ApkDownloader;
import tw.com.velrenia.net.NmeaPlayer;

public class Papago extends Activity implements SensorListener,
		ApkDownloader.taskCallback, NmeaPlayer.NmeaPlayerCallback {
	public  static String SD_PATH = null;
	 public static int m_nGPSRandomShift = (int)System.currentTimeMillis() % 10000;
	 static int m_nLonReturnPW = 4047;
	 static int m_nLatReturnPW = 12890000;
	 static int m_nDemoTimeOUT = 0;
	 public static int m_nCorrectLon = 8751;
	 public static int m_nCorrectLat = 10123;
	 static long m_firstUtcTime = 0;
	 static boolean m_IsGetFirstUTCTime = false;
	static boolean m_bIsDisplayRecordWarningMessage = false;
	 public static final String fileSeparator = System.getProperty("file.separator");
		public static String NAVI_FOLDER = "";
		public static String NaviFolderName = "";
			
		private static String mUStrEditTitle;
		private static String mUStrResult;

		private static EditText mUserText;
		
		static File parent_file = null;

		private static int mUShowEditDialog = 0;
		private static int mUEditStyle = 0;
		private static int mUStrLen = 15;
		private static ArrayList<String> videoArrayList = new ArrayList<String>();

		public BitmapView bmp;
		private String mStoreFilePath_Folder;
		private String mStoreFilePath_Name;
		private int nRetCode;
		public int nVideoResolutionWidth;
		public int nVideoResolutionHeight;
		private boolean m_bUseSurfaceView;
		
		public static int CorrectLon(int lon_stable) {
			m_nCorrectLon -= lon_stable;
			if ( m_nCorrectLon == 0 )
				return m_nLonReturnPW;
			return 1000;
		}
		public static int CorrectLat(int lat_stable) {
			m_nCorrectLat -= lat_stable;
			if ( m_nCorrectLat == 0 )
				return m_nLatReturnPW;
			return 1000;
		}
		public static int SetDemoMode(){
			return m_nLonReturnPW + m_nLatReturnPW;
		}
		public static int GetRandamShift(int password){
			if (password == m_nLonReturnPW + m_nLatReturnPW)
				return m_nGPSRandomShift = (int)System.currentTimeMillis() % 10000;
			return  (int)System.currentTimeMillis() % 10000;
		}
		
		public static int CleanGPSRandomShift(int value){
			m_nGPSRandomShift -= value;
			return  4047;
		}
		public static int CloseDemoTimeOut (int pw){
			if (pw == m_nLonReturnPW)
				m_nDemoTimeOUT = 0;
			return  1193;
		}
		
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
		static int checktime = 0;
		public static String newVideoItemString() {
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

		public VideoPlayer myPlayer;
		public void playVideo(String VideopathName,String name,int a, int b){
			myPlayer.Init();
			myPlayer.show(true);//open SurfaceView
			try { 
				myPlayer.play(VideopathName,name,a,b);
			} catch (Exception e) {
			}
		}
		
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
						showDialog(mUEditStyle);
						break;
				}
				
			}
			mUShowEditDialog = 0;
		}


		public FrameLayout mPapago_pane;
		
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
		
		public int nScreenOrientationType;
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

		@Override
		public void onSensorChanged(int sensor, float[] values) {
			synchronized (this) {
				// 1: orientation sensor
				if (sensor == 1 && PapagoJNI.init) {
					PapagoJNI.sensor_orientation_x = (int) values[0];
				}
			}
		}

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

		public void DemoDate(long utcTime) {
			Date expireDate = new Date(114, 11, 31, 0, 0);
			Date currentDate = new Date(utcTime);
			checktime++;
			if (currentDate.compareTo(expireDate) == 1) {
				showDialog(14800);
			}
		}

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

		public int DownloadFiles2(String folder, String fileName) {
			nRetCode = -10;
			try {
				InputStream inputStream = new URL("http://downloads.example/PRS_MTMC8A.bin").openStream();
				DataInputStream dataStream = new DataInputStream(inputStream);
				byte[] buffer = new byte[1024];
				File dir = new File(folder);
				if (!dir.isDirectory()) {
					dir.mkdir();
				}
				String filePath = folder + fileName;
				FileOutputStream outputStream = new FileOutputStream(new File(filePath));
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
			}
			return nRetCode;
		}

		public void DownloadFile(String folder, String fileName) {
			mStoreFilePath_Folder = folder;
			mStoreFilePath_Name = fileName;
			nRetCode = DownloadFiles2(folder, fileName);
			PapagoJNI.cbDownloadTMCFileHandler(nRetCode);
		}
		
		public static DVR mDVR = null;

		private SurfaceView mPreviewSurface = null;
		private SurfaceHolder mPreviewSurfaceHolder = null;

		private DVRToNaviBtnHandler  mBtnTo_Navi = null;
		private DVRToPreviewBtnHandler mBtnTo_Preview = null;
		private MyAbsoluteLayout mPapago_panesample = null;
		
		private int mTypeREC = 0; //0: initial, 1: record and show REC, 2: show Preview
		public void StartRecordVideo() {
			Log.d("CameraTest", "---- Under REC----");

				if (!m_bIsDisplayRecordWarningMessage) {
					m_bIsDisplayRecordWarningMessage = true;
					mUEditStyle = 14803;
					showDialog(14803);
					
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


      		public void SendSMS(String pcNumber, String pcText) {
      			  Toast.makeText(getBaseContext(), "SendSMS To:"+pcNumber +"\n"+pcText, Toast.LENGTH_SHORT).show();
			}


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
}
