package com.ixretix.S1;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.SensorListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.pelnevan.M7.OnLineRegHandler;
import com.pelnevan.M7.PapagoJNI;
import com.pelnevan.M7.SignHandler;
import com.pelnevan.gswebsite.CGIRequestService;
import com.pelnevan.util.QRCodeUtil;
import com.ixretix.S1.common.ReplaceR;
import com.ixretix.s1OBU.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Hashtable;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;
import tw.com.velrenia.io.AnyFileUtils;
import tw.com.velrenia.io.GetFolder;
import tw.com.velrenia.net.ApkDownloader;
import tw.com.velrenia.net.NmeaPlayer;

public class Papago extends Activity implements SensorListener, ApkDownloader.taskCallback,
		NmeaPlayer.NmeaPlayerCallback {

	public static int nQRCode_posX = 100;
	public static int nQRCode_posY = 50;
	public static boolean bAlreadySandMessage = false;
	public static int iLastAudioSessionId = 0;
	public static final String fileSeparator = System.getProperty("file.separator");
	public static String NaviFolderName = "";
	public static String NAVI_FOLDER = "";
	static String m_WebID = "";
	public static String M_jstrAPKName = "";
	public static String M_jstrURL = "";
	public static String M_jstrPID = "";

	public static Bitmap m_QRCodBmp = null;

	private static Intent mRequestService;

	public static SAXParser saxParser;

	public static String M_jstrRegCodeFromXml = "123456";

	public static SAXParser getSAXParser() {
		if (saxParser == null) {
			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();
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

	private Intent intent;

	public enum GPSReceiverType {
		AUTOSWITCH, RECEIVE_NMEA, RECEIVE_ANDROIDSTRUCT, READ_NMEAFILE
	}

	public static GPSReceiverType g_ReceiverType = GPSReceiverType.RECEIVE_ANDROIDSTRUCT;

	private static int RegErrorCode = 0;
	private static boolean bRegSet = false;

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

	public void GetServerSystemTime() {
		CGIRequestService.b_Serverres = false;
		mRequestService.putExtra("cgi_cammnd", 2003);
		startService(mRequestService);
		Log.i("Papago", "GetServerSystemTime: 測試");
	}

	public boolean CheckServerSystemTimeRes() {
		return CGIRequestService.b_Serverres;
	}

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

	public void SendServiceCommand(int cgi, int category, String path) {
		if (cgi == 0) {
			cgi = 2001;
		}
		mRequestService.putExtra("cgi_cammnd", cgi);
		mRequestService.putExtra("cgi_param", category);
		mRequestService.putExtra("cgi_strParam", path + "/" + category + ".txt");
		startService(mRequestService);
	}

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
	private JSONObject m_jsonUserInfo;

	public void userInfoInit() {
		m_jsonUserInfo = new JSONObject();
		try {
			m_jsonUserInfo.put("gpsmode", 0);
			writeUserInfo();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void readUserInfo() {
		String tempString = new String();
		try {
			FileReader fr = null;
			fr = new FileReader(NAVI_FOLDER + "save/userinfo.json");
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

	public void writeUserInfo() {
		File file = new File(NAVI_FOLDER + "save/userinfo.json");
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
		Intent intent = new Intent(msg);
		sendBroadcast(intent);
	}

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
}
