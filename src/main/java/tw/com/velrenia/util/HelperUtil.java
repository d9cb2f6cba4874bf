/*
 * Static helpers for an Android app. The Log* wrappers write to Logcat only while the
 * _isEnableLogging flag is set. Two converters move coordinates between an integer engine form and
 * dotted decimal text, with AddZero and RemoveDot as the string steps. Other helpers cover dp to
 * pixel sizes, distance labels, installed-package lookup, building AlertDialogs, and an opt-in
 * append-only log file.
 */
package tw.com.velrenia.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;

import tw.com.velrenia.io.FileIO_Common_Variable;

public class HelperUtil {

	/**
	 * Shared switch for LogE, LogW, LogD, LogI and LogV; as a static boolean it starts false, so
	 * nothing is logged until it is set.
	 */
	public static boolean _isEnableLogging;
	private HelperUtil() {}

	public void debugDumpMatches(Matcher m)
	{
		// groupCount excludes group 0, the whole match, so the loop starts at 1; a group that did
		// not participate prints as null.
		final int cnt = m.groupCount();
		for (int i=1; i<=cnt; i++)
			LogD("HelperUtil::debugDumpMatches", "group #" + i + " = " + m.group(i));
	}
	
	/**
	 * Character.isDigit accepts any Unicode decimal digit, not only ASCII 0-9.
	 */
	static public int countDigits(CharSequence str)
	{
		int count = 0;
		for (int i=0; i<str.length(); i++) {
	        final char c = str.charAt(i);
	        if (Character.isDigit(c))
	        	count++;
		}
		
		return count;
	}
	
	static public final void LogE(String tag, String msg)
	{
		if (_isEnableLogging)
			Log.e(tag, msg);
	}

	static public final void LogW(String tag, String msg)
	{
		if (_isEnableLogging)
			Log.w(tag, msg);
	}

	static public final void LogD(String tag, String msg)
	{
		if (_isEnableLogging)
			Log.d(tag, msg);
	}

	static public final void LogI(String tag, String msg)
	{
		if (_isEnableLogging)
			Log.i(tag, msg);
	}

	static public final void LogV(String tag, String msg)
	{
		if (_isEnableLogging)
			Log.v(tag, msg);
	}

	/**
	 * Returns {versionCode, versionName} as strings, or two empty strings if no package matches.
	 * Names are compared case-insensitively, and the loop does not stop early, so the last match
	 * wins.
	 */
	public static String[] getInstalledApps(String PackageName, Context ApplicationContex) {
		String[] TheStatus = { "", "" };
		List<PackageInfo> packInfo = ApplicationContex.getPackageManager()
				.getInstalledPackages(0);
		PackageInfo pkg;
		for (int i = 0; i < packInfo.size(); i++) {
			pkg = packInfo.get(i);
			if (pkg.packageName.equalsIgnoreCase(PackageName)) {
				TheStatus[0] = String.valueOf(pkg.versionCode);
				TheStatus[1] = String.valueOf(pkg.versionName);
			}
		}
		return TheStatus;
	}
	
	public static int convertDpToPixel(float dp, Context context){
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    // Scales by densityDpi/160, the baseline density; for example 10dp at 480dpi gives 10*3 =
	    // 30px, and the cast truncates any fraction.
	    int px = (int) (dp * (metrics.densityDpi / 160f));
	    return px;
	}
	
	//將engine經緯度值轉換成含小數點的字串
	public static String[] EnginePointToString(int X,int Y){

		return EnginePointToString(new Point(X, Y));

	}
	/**
	 * Puts a decimal point after the first three digits of x and the first two of y, for example
	 * (121500000, 25033000) gives "121.500000" and "25.033000". If either value is 0 the result
	 * stays "0","0". A value with too few digits makes substring throw, and the catch resets both
	 * parts to "0".
	 */
	public static String[] EnginePointToString(Point pt){

		String[] str= new String[2];

		str[0]= "0";
		str[1]= "0";

		String s;

		try{

			if( pt.x != 0&& pt.y != 0){

				s= Integer.toString(pt.x);
				str[0]= s.substring(0,3)+"."+s.substring(3,s.length());

				s= Integer.toString(pt.y);
				str[1]= s.substring(0,2)+"."+s.substring(2,s.length());

			}

		}catch(Exception E){

			Log.d("HelperUtil", E.toString());

			str[0]= "0";
			str[1]= "0";

		}

		return str;
	}
	
	/**
	 * Pads with trailing zeros or cuts characters from the right until the length equals Len, for
	 * example "1215" with Len 9 gives "121500000" and "25.0330001" with Len 8 gives "25.03300".
	 */
	static public String AddZero(String Data, int Len){

	    while(Data.length() != Len){

	        if(Data.length() < Len){

	            Data += "0";

	        }else {

	            Data= Data.substring(0, Data.length()-1);

	        }

	    }

	    return Data;

	}

	/**
	 * Inverse of EnginePointToString: the dot is removed, then x is fixed to 9 digits and y to 8
	 * before parsing, so "121.5","25.033" gives 121500000, 25033000. Empty input leaves 0,0. Null
	 * input or unparsable text is caught and also gives 0,0.
	 */
	public static int[] iPOIPointToEnginePointString(String x, String y){

		int[] i= new int[2];

	    i[0]= 0;
	    i[1]= 0;

	    try {

	    	if( x.length() > 0 && y.length() > 0 ){

	        	i[0]= Integer.parseInt(AddZero(RemoveDot(x), 9));
	        	i[1]= Integer.parseInt(AddZero(RemoveDot(y), 8));

	        }

		} catch (Exception e) {

			Log.d("HelperUtil", e.toString());

			i[0]= 0;
			i[1]= 0;

		}

		return i;
	}
	
	static public String RemoveDot(String TheDataString){

		// Works on the default-charset bytes: each '.' becomes 'Z', then every 'Z' is deleted, so
		// any 'Z' already present is removed as well, for example "121.5" gives "1215".
		byte[] Temp= TheDataString.getBytes();

	    for( int i=0;i<Temp.length;i++){ 

	        if (Temp[i] == (byte)( '.' )) { Temp[i] = (byte)( 'Z' ); }

	   }

	   return new String(Temp).replaceAll("Z", "");

	}

	public static String GetDistanceString(int Distance){

		// Only values strictly over 1000 switch to km with one decimal, so 1000 gives "1000m" and
		// 1500 gives "1.5km". String.format uses the default locale, which can change the decimal
		// separator.
		if( Distance > 1000 ){

			return String.format("%.1fkm", Distance/1000.0);

		}

		return String.format("%dm", Distance);

	}
	

    /**
     * Builds but does not show the dialog. Title and message are set only when non-null. Each
     * button is added only when it has a listener. The dialog can be cancelled by back or outside
     * touch only when cancel_listener is given.
     */
    static public AlertDialog ShowCustomizeDialog(
    		Context context,
    		String title,
    		String message,
    		String ok_button_text,
    		String no_button_text,
    		DialogInterface.OnClickListener ok_button_listener,
    		DialogInterface.OnClickListener no_button_listener,
    		DialogInterface.OnCancelListener cancel_listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        if( title != null ){

        	builder.setTitle(title);

        }

        if( message != null ){

        	builder.setMessage(message);

        }

        if( cancel_listener != null ){

        	builder.setOnCancelListener(cancel_listener);
        	builder.setCancelable(true);

        }else {

        	builder.setCancelable(false);
        	
        }

        if (ok_button_listener != null)
            builder.setPositiveButton(ok_button_text, ok_button_listener);

        if (no_button_listener != null)
            builder.setNegativeButton(no_button_text, no_button_listener);

        return builder.create();

	}
    
    static public void AddLog(String DirPath, String Msg){

    	try {

    		// Logging to file is opt-in: nothing is written unless a file or directory named
    		// "logme" exists in DirPath.
    		if( ! (new java.io.File(DirPath+FileIO_Common_Variable.fileSeparator+"logme")).exists() ){
    			
    			return;
    			
    		}

    		if( ! (new java.io.File(DirPath+FileIO_Common_Variable.fileSeparator+"log")).exists() ){
    			
    			(new java.io.File(DirPath+FileIO_Common_Variable.fileSeparator+"log")).mkdir();
    			
    		}

    		// The mkdir result above is not checked; if the directory still does not exist, the
    		// FileWriter below throws an IOException, which the outer catch prints.
    		File log= new File(DirPath+FileIO_Common_Variable.fileSeparator+"log","mylog");

    		// Locking on the class object serialises appends from all threads in this process, so
    		// lines from concurrent callers do not interleave.
    		synchronized(HelperUtil.class){

    			BufferedWriter writer = new BufferedWriter(new FileWriter(log,true));

    			try {

    			Date CurSysDate = new Date();

    			// The deprecated Date getters give local time. Year needs +1900 and month +1.
    			// Month and day are not zero-padded, for example "2024/3/5 09:07:01 -> msg".
    			String year = String.valueOf(CurSysDate.getYear()+1900);
    			String month= String.valueOf(CurSysDate.getMonth()+1);
    			String day  = String.valueOf(CurSysDate.getDate());

    			String time= String.format("%02d:%02d:%02d", CurSysDate.getHours(), CurSysDate.getMinutes(), CurSysDate.getSeconds());

    			writer.write(year+"/"+month+"/"+day+" "+time+" -> "+Msg+"\n");
    			} finally {
    				writer.close();
    			}

    		}
    		
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    	
    }
}
