/*
 * Runs network requests as an IntentService and reports each outcome by broadcast. onHandleIntent
 * picks one of three command codes from the intent. The speed and server-time commands fetch their
 * URL into memory through cgi or cgi_New. cgi_Success then sends the bytes to the handler for that
 * command: the speed page is written to the file path held in mszSavePath, and the time XML is
 * split into the static Server* fields. The POI command goes through fwsyncJSONParser and leaves
 * its result in the static mResult_POI. Every handled intent ends with an ACTION_RECV_MSG
 * broadcast that carries the command and its result code.
 */
package com.pelnevan.gswebsite;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.pelnevan.M7.OnLineRegHandler;
import com.pelnevan.M7.PapagoJNI;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONObject;
import org.xml.sax.SAXException;

public class CGIRequestService extends IntentService {
    private static final String Tag = "---CGIRequestService";
    /**
     * Becomes true once getServerSystemTimePaser has filled the Server* fields, and no code shown
     * here sets it back to false.
     */
    public static Boolean b_Serverres = false;
    /**
     * Read timeout of 30 s and connect timeout of 3 s, used only by cgi_New.
     */
    private static final int WAIT_TIMEOUT = 1000 * 30;
    private static final int REGISTRATION_TIMEOUT = 1000 * 3;

    public final static String URL_GETSERVERSYSTEMTIME = "https://www.timesync.example/navi/sysdt.aspx";
    public final static String URL_NAVI = "http://map.navisync.example/navi/NaviSync.aspx";

    private fwsyncJSONParser jsonPharser = new fwsyncJSONParser();
    /**
     * Holds the last POI lookup and is set to null when that lookup gets no JSON, so readers never
     * see an older result after a failed request.
     */
    public static fwsyncResult mResult_POI;
    public static SAXParser saxParser;
    private String mszSavePath = null;

    // broadcast receiver
    public static final String ACTION_RECV_MSG = "action.CGIRequestService.RECEIVE_MESSAGE";

    public static final String CAMMAND_IN = "cgi_cammnd";
    public static final String CAMMAND_OUT = "cgi_result";

    public static final String CAMMAND_PARAM = "cgi_param";
    public static final String CAMMAND_StrPARAM = "cgi_strParam";


    public static final int CAMMAND_CGI_DL1968 = 2001;
    public static final int CAMMAND_CGI_PPGWEBPOI = 2002;
    public static final int CAMMAND_CGI_GETSERVERSYSTEMTIME = 2003;

    /**
     * Filled by getServerSystemTimePaser. Month, day, hour and minute are padded to two digits and
     * the year is kept as received.
     */
    public static String ServerYear;
    public static String ServerMonth;
    public static String ServerDay;
    public static String ServerHour;
    public static String ServerMin;

    public CGIRequestService() {
        super("CGIRequestService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Returns before the broadcast at the end, so when PapagoJNI.init is false the sender gets
        // no reply of any kind.
        if (!PapagoJNI.init)
            return;

        int nCammand = intent.getIntExtra(CAMMAND_IN, 0);
        int nParam = intent.getIntExtra(CAMMAND_PARAM, 0);
		String szURL = "";
        String szPostData = intent.getStringExtra(CAMMAND_StrPARAM);
        // Stays -1 for a failed request and for any unknown command code, and that is the value
        // broadcast.
        int nCGIout = -1;//FAIL

        switch (nCammand) {

            case CAMMAND_CGI_DL1968: {
                // nParam is a speed UID that getURL_speed maps to a page URL, and the string extra
                // is the destination file. It must be stored in mszSavePath before the request
                // because get168_webpage_tcserver reads it when saving.
                szURL = ReadXMLi168.getURL_speed(nParam);
                this.mszSavePath = szPostData;
                // API levels above 22 go through cgi_New, which sets timeouts; older levels use
                // cgi. On success the UID itself is reported back, not the command code.
                if (Build.VERSION.SDK_INT > 22) {
                    if (CAMMAND_CGI_DL1968 == cgi_New(CAMMAND_CGI_DL1968, szURL))
                        nCGIout = nParam;
                } else {
                    if (CAMMAND_CGI_DL1968 == cgi(CAMMAND_CGI_DL1968, szURL))
                        nCGIout = nParam;
                }
            }
            break;

            case CAMMAND_CGI_PPGWEBPOI:
            {
                String query = "";
                    // A missing string extra gives "?id=null", because Java string concatenation
                    // turns null into that text.
                    query += "?id=" + szPostData;
                JSONObject json;
                json = jsonPharser.getJSONFromUrl(URL_NAVI + query);
                if (json != null) {
                    mResult_POI = jsonPharser.readJason_fwsync(json);
                    // Unlike the other two commands, success here reports the command code 2002
                    // rather than nParam.
                    nCGIout = CAMMAND_CGI_PPGWEBPOI;
                }else
                    mResult_POI = null;
            }
            break;

            case CAMMAND_CGI_GETSERVERSYSTEMTIME:

                if (Build.VERSION.SDK_INT > 22) {
                    // On success the broadcast result is nParam, so a sender that left out
                    // CAMMAND_PARAM gets 0 back.
                    if (CAMMAND_CGI_GETSERVERSYSTEMTIME == cgi_New(CAMMAND_CGI_GETSERVERSYSTEMTIME, URL_GETSERVERSYSTEMTIME))
                        nCGIout = nParam;
                } else {
                    if (CAMMAND_CGI_GETSERVERSYSTEMTIME == cgi(CAMMAND_CGI_GETSERVERSYSTEMTIME, URL_GETSERVERSYSTEMTIME))
                        nCGIout = nParam;
                }

                break;

            default:
                break;
        }

        Intent intent_res = new Intent();
        intent_res.setAction(ACTION_RECV_MSG);
        // The DEFAULT category is added so that receivers whose intent filters declare it can
        // match this intent.
        intent_res.addCategory("android.intent.category.DEFAULT");
        intent_res.putExtra(CAMMAND_IN, nCammand);
        intent_res.putExtra(CAMMAND_OUT, nCGIout);
        sendBroadcast(intent_res);
    }

    public void LogError(String szLog) {
    }

    /**
     * The parser is built once and then shared through a static field. If building it throws, the
     * error is printed and null is returned, and the next call tries again.
     */
    public static SAXParser getSAXParser() {
        if (saxParser == null) {
            try {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                factory.setNamespaceAware(true); // OnLineRegHandler matches the elements' localName
                // keep external entities out of the parsed server responses
                try {
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (Exception e) {
                    // A factory that rejects either feature still produces a parser; the failure
                    // is only printed.
                    e.printStackTrace();
                }

                saxParser = factory.newSAXParser();
            } catch (ParserConfigurationException pce) {
                pce.printStackTrace();
            } catch (SAXException se) {
                se.printStackTrace();
            } catch (FactoryConfigurationError e) {
                e.printStackTrace();
            }
        }
        return saxParser;
    }

    boolean getServerSystemTimePaser(byte[] buffer) {

        boolean bres = false;
        try {
            InputStream is = new ByteArrayInputStream(buffer);

            Hashtable<String, Object> tmpXmlData = new Hashtable<>();
            OnLineRegHandler handler = new OnLineRegHandler();

            handler.setHashtable(tmpXmlData);
            getSAXParser().parse(is, handler);
            // The handler fills tmpXmlData with element values, and the time is read from the
            // "systemdatetime" key.
            String szTime = (String) handler.getHashtable().get("systemdatetime");
            if (!szTime.isEmpty()) {

                // The time string is split at the space, then the date part at "/" and the time
                // part at ":". A single-digit field such as "7" becomes "07", and the seconds are
                // ignored.
                String[] stime = szTime.split(" ");
                String[] syeardmy = stime[0].split("/");
                String[] stimehsec = stime[1].split(":");
                ServerYear = syeardmy[0];
                ServerMonth = syeardmy[1];
                if (ServerMonth.length() < 2)
                    ServerMonth = "0" + ServerMonth;
                ServerDay = syeardmy[2];
                if (ServerDay.length() < 2)
                    ServerDay = "0" + ServerDay;
                ServerHour = stimehsec[0];
                if (ServerHour.length() < 2)
                    ServerHour = "0" + ServerHour;
                ServerMin = stimehsec[1];
                if (ServerMin.length() < 2)
                    ServerMin = "0" + ServerMin;
                b_Serverres = true;
                bres = true;
            }
        } catch (IOException | SAXException e) {
            // unparsable response: server time stays unset
        }
        return bres;
    }

    boolean get168_webpage(byte[] buffer)
    {

        boolean bSuccess=false;
        i168Result res = ReadXMLi168.xPathParse_GetSpeedResult(buffer);
        if(res != null) {
            //save res in file
            File file = new File(mszSavePath);
            file.delete();
            String szFileName = file.getName();
            String szPath = file.getParent();
            File dir = new File(szPath);
            if(!dir.isDirectory()) {
                dir.mkdir();
            }
            try {
                if(dir.isDirectory()) {
                    File xmlfile = new File(szPath, szFileName);
                    BufferedWriter out;
                    out =  new BufferedWriter(new FileWriter(xmlfile));
                    for (i168Result.SpeedResult obj : res.list) {
                        // Each row is written as speedL,name,speedR and ends with CRLF.
                        out.write( obj.speedL + "," + obj.name + ","+ obj.speedR + "\r\n");
                    }
                    out.close();
                }else
                    throw new IOException("Unable to create directory "+szPath);
            }catch(IOException e)
            {
                Log.w("CGIRequestService",e.getMessage(), e);
            }
            bSuccess=true;
        }
        return bSuccess;
    }

    boolean get168_webpage_tcserver(String res)
    {
        boolean bres = false;
        // An empty response returns false and leaves the existing file untouched.
        if(!res.isEmpty()) {
            //save res in file
            File file = new File(mszSavePath);
            // The old file is deleted before the write, so a failed write leaves no earlier copy
            // behind.
            file.delete();
            String szFileName = file.getName();
            String szPath = file.getParent();
            File dir = new File(szPath);
            if(!dir.isDirectory()) {
                dir.mkdir();
            }
            try {
                if(dir.isDirectory()) {
                    File xmlfile = new File(szPath, szFileName);

                    BufferedWriter bw = new BufferedWriter(new FileWriter(xmlfile));
                    try {
                        bw.write(res);
                        bw.flush();
                    } finally {
                        bw.close();
                    }
                } else
                    throw new IOException("Unable to create directory " + szPath);
            } catch (IOException e) {
                Log.w("CGIRequestService", e.getMessage(), e);
                // A write failure is logged and reported as false, and bres is not set.
                return false;
            }
            bres = true;
        }

        return bres;
    }
    int cgi_Success(int cammand, ByteArrayOutputStream fileOutStream)
    {
        boolean bres = false;
        // Only the time and speed commands have handlers here. Any other code, including the POI
        // command, falls to default and comes back as -1.
        switch (cammand) {
            case CAMMAND_CGI_GETSERVERSYSTEMTIME:
                bres = getServerSystemTimePaser(fileOutStream.toByteArray());
                break;
            case CAMMAND_CGI_DL1968:
                bres = get168_webpage_tcserver(fileOutStream.toString());
                break;

            default:
                break;
        }
        // The command code is returned on success and -1 on failure, which is the convention the
        // callers in onHandleIntent compare against.
        if(bres != true)
            cammand = -1;

        return cammand;
    }

    int cgi(int cammand, String szCGIURL)
    {
        int retVal = -1;//fail
        try {
            URL url = new URL(szCGIURL);

            // Makes a plain GET request with no timeouts set, so a stalled server can block the
            // worker thread.
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            try {
            con.setRequestMethod("GET");
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream in = con.getInputStream();
                    try {

                    ByteArrayOutputStream fileOutStream = new ByteArrayOutputStream();

                    int len = 0;
                    byte[] buf = new byte[1024];
                    // The body is copied into memory in 1 KB chunks until read returns a value of
                    // 0 or less.
                    while ((len = in.read(buf)) > 0) {
                        fileOutStream.write(buf, 0, len);
                    }

                    // Returning from inside the try still runs both finally blocks, so the stream
                    // is closed and the connection disconnected.
                    return cgi_Success(cammand, fileOutStream);
                    } finally {
                        try {
                            in.close();
                        } catch (IOException e) {
                            Log.w("HTTP3:", e);
                        }
                    }

            }
            con.disconnect();
            } finally {
                con.disconnect();
            }
        } catch (IOException exc) {
            Log.w("HTTP3:", exc);
        } catch (Exception exc) {
            // Any other exception, including a malformed URL, is logged and leaves retVal at -1.
            Log.w("HTTP4:", exc);
        }

        return retVal;
    }

    int cgi_New(int cammand, String szCGIURL)
    {
        int retVal = -1;//fail
        InputStream in = null;
        ByteArrayOutputStream fileOutStream =null ;
        try {
            // 建立連線
            URL url = new URL(szCGIURL);
            // The connection gets a 3 s connect timeout and a 30 s read timeout. A non-200
            // response or any exception leaves retVal at -1, and both streams are closed in the
            // finally block.
            HttpURLConnection conn =
                    (HttpURLConnection) url.openConnection();
            // 設定連線逾時
            conn.setReadTimeout(WAIT_TIMEOUT /* milliseconds */);
            conn.setConnectTimeout(REGISTRATION_TIMEOUT /* milliseconds */);
            // 設定要求方式
            conn.setRequestMethod("GET");
            // 設定連線狀態
            conn.setDoInput(true);
            conn.setDoOutput(false);
            // 開始連線
            conn.connect();
            // 得到回應
            int response = conn.getResponseCode();
            if (response == HttpURLConnection.HTTP_OK) {

                    in = conn.getInputStream();
                    fileOutStream = new ByteArrayOutputStream();

                    int len = 0;
                    byte[] buf = new byte[1024];
                    while ((len = in.read(buf)) > 0) {
                        fileOutStream.write(buf, 0, len);
                    }

                    retVal = cgi_Success(cammand, fileOutStream);
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }finally{
            if(fileOutStream !=null){
                try {
                    fileOutStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if(in !=null){
                try {
                    // 關閉回應流
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return retVal;
    }

}
