/*
 * Sends one HTTPS request at a time to a base URL and reads back its response. A request method
 * (get, post, put, delete and their variants) opens the connection through _openClientConn, sets
 * the verb and writes any body. The caller then reads status, headers or body through the getters
 * and ends with disconnect. The open connection is held in clientConn, which each new request
 * replaces, so every getter reads the most recent request. Bodies go out as UTF-8 text, as a YAML
 * dump or as a multipart file, and responses come back as text or as objects loaded through YAML
 * whose tags are limited by DataConstructor.
 */
package tw.com.velrenia.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.Constructor;

import tw.com.velrenia.util.HelperUtil;

public class AnyRestClient {
    private final String _LOG_TAG = "AnyRestClient";

    /**
     * Static, so every instance shares them, and each constructor call rebuilds them and replaces
     * what earlier instances installed.
     */
    private static X509TrustManager _bypassTrustManager;
    private static HostnameVerifier _bypassHostnameVerifier;
    private static SSLSocketFactory _sslSocketFactory;

    /**
     * Shared loader and dumper used by _writeRequestBody and the no-argument
     * getDeserializedObject; the constructor rebuilds it on every call.
     */
    private static Yaml _yaml;

    private URL _restServer;
    /**
     * Extra request headers set through addHeader; they stay in place for every later request from
     * this instance.
     */
    private Map<String, String> _headers;
    /**
     * Holds milliseconds, not seconds: SetTimeout(30) stores 30000. The value -1 means the
     * connection keeps its own default timeouts.
     */
    private int TimeOutSec = -1;
    private Context mContext;

    public static final int BODY_MESSAGE_MAX_LEN = 1024;

    /**
     * Builds the shared TLS pieces and the YAML instance before any request can use them. It
     * throws if the platform offers no X509 trust manager.
     */
    public AnyRestClient(Context context) throws NoSuchAlgorithmException, KeyManagementException {
        // Create a trust manager that validates certificate chains with the platform defaults.
        final X509TrustManager defaultTrustManager = _defaultTrustManager();
        // Passes each check to the platform default trust manager, so it accepts and rejects
        // certificate chains exactly as that manager does.
        _bypassTrustManager = new X509TrustManager() {
            public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                return defaultTrustManager.getAcceptedIssuers();
            }

            public void checkClientTrusted(X509Certificate[] certs, String authType)
                    throws CertificateException {
                defaultTrustManager.checkClientTrusted(certs, authType);
            }

            public void checkServerTrusted(X509Certificate[] certs, String authType)
                    throws CertificateException {
                defaultTrustManager.checkServerTrusted(certs, authType);
            }
        };

        // Install the validating trust manager
        SSLContext sc = SSLContext.getInstance("TLS");

        // Null key managers mean no client certificate is presented, and a null random source
        // makes the context use its default one.
        sc.init(null, new TrustManager[] {
            _bypassTrustManager
        }, null);

        _sslSocketFactory = sc.getSocketFactory();

        // Captured once here, so the wrapper calls the verifier that was the default when this
        // constructor ran.
        final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        _bypassHostnameVerifier = new HostnameVerifier() {
            public boolean verify(String hostname, SSLSession session) {
                return defaultVerifier.verify(hostname, session);
            }
        };

        _yaml = new Yaml(new DataConstructor());

        _headers = new HashMap<String, String>();
        TimeOutSec = -1;
        mContext = context;
    }

    /** A YAML constructor that builds from a server's tags only the app's own data classes. */
    static class DataConstructor extends Constructor {
        /**
         * Used by the shared loader, so documents are built only from their own tags and those
         * tags must pass the package check below.
         */
        DataConstructor() {
        }

        /**
         * The root class maps an untagged top-level document onto the given bean, as
         * getDeserializedObject(Class) needs.
         */
        DataConstructor(Class<?> root) {
            super(root);
        }

        /**
         * Any tag naming a class outside the data package throws here, so that load stops instead
         * of creating the class.
         */
        @Override
        protected Class<?> getClassForName(String name) throws ClassNotFoundException {
            if (!name.startsWith("tw.com.velrenia.data.")) {
                throw new ClassNotFoundException("YAML tag not allowed: " + name);
            }
            return super.getClassForName(name);
        }
    }

    /**
     * A null KeyStore initialises the factory with the platform's default CA store, and the method
     * returns the first X509 manager it finds. KeyStoreException is wrapped so callers deal with a
     * single exception type.
     */
    private static X509TrustManager _defaultTrustManager() throws NoSuchAlgorithmException, KeyManagementException {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (KeyStoreException e) {
            throw new KeyManagementException(e);
        }
        throw new KeyManagementException("No X509TrustManager available");
    }

    /**
     * The timeout is set before the URL is parsed, so a malformed URL still leaves the new timeout
     * in place.
     */
    public void initialize(String serverUrl, int Timeout) throws MalformedURLException {
        SetTimeout(Timeout);
        _restServer = new URL(serverUrl);
    }

    /**
     * Keeps whatever timeout was set before.
     */
    public void initialize(String serverUrl) throws MalformedURLException {
        _restServer = new URL(serverUrl);
    }

    /**
     * Sets the connect and read timeout, in seconds.
     */
    public void SetTimeout(int Timeout) {
        TimeOutSec = Timeout * 1000;
    }

    /**
     * The current request; before the first request method runs it is null, so the getters need a
     * request opened first.
     */
    private HttpsURLConnection clientConn;

    private void _openClientConn(String appendUrl) throws IOException {
        String cs = "";
        clientConn = null;

        URL attachUrl = new URL(_restServer.toString() + "/" + appendUrl);
        clientConn = (HttpsURLConnection) attachUrl.openConnection();

        try {
            cs = GetUserAgent(mContext);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        clientConn.setRequestProperty("User-Agent", cs);
        if (TimeOutSec != -1) {
            clientConn.setReadTimeout(TimeOutSec);
            clientConn.setConnectTimeout(TimeOutSec);
        }

        // addRequestProperty appends, so a User-Agent given through addHeader is added next to the
        // built one rather than replacing it.
        for (Map.Entry<String, String> kv : _headers.entrySet()) {
            clientConn.addRequestProperty(kv.getKey(), kv.getValue());
        }

        clientConn.setSSLSocketFactory(_sslSocketFactory);
        clientConn.setHostnameVerifier(_bypassHostnameVerifier);
        // Redirects are not followed, so a 3xx status and its Location header reach the caller.
        clientConn.setInstanceFollowRedirects(false);

    }

    /**
     * Strings are sent as UTF-8. Any other object is dumped as YAML and encoded with the platform
     * default charset. The stream stays open here.
     */
    private void _writeRequestBody(Object source) throws IOException {
        if (source instanceof String) {
            DataOutputStream writer = new DataOutputStream(clientConn.getOutputStream());
            writer.write(((String) source).getBytes("UTF-8"));
            writer.flush();
        } else {
            byte[] bs = _yaml.dump(source).getBytes();
            clientConn.getOutputStream().write(bs);
        }
    }

    /**
     * Null input throws when toString is called; any other object is sent as its toString text in
     * UTF-8.
     */
    private void _writeRequestBodyUTF8(Object source) throws IOException {
        byte[] bs = null;
        bs = source.toString().getBytes("UTF-8");
        clientConn.getOutputStream().write(bs);
    }

    /**
     * Writes the toString text as UTF-8, with no content type added by the caller postPure.
     */
    private void _writeRequestBodyPure(Object source) throws IOException {
        byte[] bs = source.toString().getBytes("UTF-8");
        clientConn.getOutputStream().write(bs);
    }

    private final String lineEnd = "\r\n";
    private final String twoHyphens = "--";
    /**
     * Must match the boundary postFile puts in the Content-Type header, or the server cannot split
     * the parts.
     */
    private final String boundary = "*****";
    private final int FileSizeLimit = 1024 * 1024 * 10;
    /**
     * Writes one multipart part named "file", then the closing boundary, and closes the output
     * stream, which ends the body. The buffer size comes from available() at the start, capped at
     * 10 MiB. For a 3 MB file the first read takes all of it; then available() returns 0, the
     * zero-length read returns 0, and the loop stops.
     */
    private void _writeRequestFile(String srcPath) throws IOException {
        String filename = "";
        
        FileInputStream fis = new FileInputStream(new File(srcPath));
        
        DataOutputStream outputStream = null;
        try {
            outputStream = new DataOutputStream(clientConn.getOutputStream());

            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            
            // With no separator in the path, lastIndexOf gives -1, so the whole path becomes the
            // filename.
            filename = srcPath.substring(srcPath.lastIndexOf(System.getProperty("file.separator")) + 1, srcPath.length());
            outputStream.writeBytes("Content-Disposition: form-data; name=\"file\";filename=\"" + filename + "\"" + lineEnd);
            outputStream.writeBytes(lineEnd);
            
            
            int iMaxAvailable = Math.min(fis.available(), FileSizeLimit);

            byte[] bSendData = new byte[iMaxAvailable];

            int iRead = fis.read(bSendData, 0, iMaxAvailable);
            while (iRead > 0) {

                outputStream.write(bSendData, 0, iRead);

                iMaxAvailable = Math.min(fis.available(), FileSizeLimit);

                iRead = fis.read(bSendData, 0, iMaxAvailable);
            }
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

            Log.e("Debug", "File is written");
            outputStream.flush();
        } finally {
            try {
                fis.close();
            } finally {
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        }
    }
    
    /**
     * Only prepares the request; it is sent when a getter such as getHttpStatusCode reads the
     * response.
     */
    public void get(String url) throws IOException {
        _openClientConn(url);
        clientConn.setDoOutput(false);
        clientConn.setRequestMethod("GET");
        
    }
    
    /**
     * Sends no body; the lowercase delete below writes one.
     */
    public void Delete(String url) throws IOException {
        _openClientConn(url);
        clientConn.setDoOutput(false);
        clientConn.setRequestMethod("DELETE");
    }

    /**
     * Because the body is written here, the request is already under way when this returns.
     */
    public void post(String url, Object body) throws IOException {
        _openClientConn(url);
        clientConn.setDoOutput(true);
        clientConn.setRequestMethod("POST");
        _writeRequestBody(body);
    }

    /**
     * The body's toString text is sent as UTF-8 and labelled JSON, so the caller passes JSON text
     * or a JSONObject.
     */
    public void postJSON(String url, Object body) throws IOException {
        _openClientConn(url);
        clientConn.setDoOutput(true);
        clientConn.setRequestMethod("POST");
        clientConn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        _writeRequestBodyUTF8(body);
    }

    public void postPure(String url, Object body) throws IOException {
        _openClientConn(url);
        clientConn.setDoOutput(true);
        clientConn.setRequestMethod("POST");
        _writeRequestBodyPure(body);
    }
    
    /**
     * Caching is off and the multipart boundary is declared before _writeRequestFile streams the
     * file.
     */
    public void postFile(String url, String filePath) throws IOException {
        _openClientConn(url);
        clientConn.setDoOutput(true);
        clientConn.setDoInput(true);
        clientConn.setUseCaches(false);
        clientConn.setRequestMethod("POST");
        clientConn.setRequestProperty("Connection", "Keep-Alive");
        clientConn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
        _writeRequestFile(filePath);
    }
    public void put(String url, Object body) throws IOException {
        _openClientConn(url);
        clientConn.setDoOutput(true);
        clientConn.setRequestMethod("PUT");
        _writeRequestBody(body);
    }
    
    /**
     * Same as postJSON but with PUT and no charset in the Content-Type.
     */
    public void putJSON(String url, Object body) throws IOException {
        _openClientConn(url);
        clientConn.setDoOutput(true);
        clientConn.setRequestMethod("PUT");
        clientConn.setRequestProperty("Content-Type", "application/json");
        _writeRequestBodyUTF8(body);
    }

    public void delete(String url, Object body) throws IOException {
        _openClientConn(url);
        clientConn.setDoOutput(true);
        clientConn.setRequestMethod("DELETE");
        _writeRequestBody(body);
    }

    public Map<String, List<String>> getHeaderFields(){
        return clientConn.getHeaderFields();
    }
    
    /**
     * Sends the request if it is still pending and waits for the status line.
     */
    public int getHttpStatusCode() throws IOException {
        int code = clientConn.getResponseCode();
        return code;
    }
    
    public String getContentType(){
        return clientConn.getContentType();
    }

    // Reads the response body, falling back to the error stream on failure.
    public String getBody() throws IOException {
        // Reads the success stream, or the error stream when that read throws, as it does for 4xx
        // and 5xx responses. If there is no error stream either, the first exception is rethrown.
        // Characters are decoded with the platform default charset in 1024-char chunks until read
        // returns -1.
        int bufSize = 1024;
        char[] buf = new char[bufSize];
        InputStreamReader reader = null;
        String body;
        try {
            try {
                reader = new InputStreamReader(clientConn.getInputStream());
            } catch (IOException e) {
                HelperUtil.LogD(_LOG_TAG, "getBody()- e = " + e);

                InputStream errStream = clientConn.getErrorStream();
                if (errStream == null) {
                    throw e;
                }
                reader = new InputStreamReader(errStream);
            }

            StringBuffer sb = new StringBuffer();
            int read_sz;
            while ((read_sz = reader.read(buf)) > 0) {
                String str = new String(buf, 0, read_sz);
                sb.append(str);
            }
            body = sb.toString();
        } finally {
            if (reader != null)
                reader.close();
        }
        return body;
    }
    
    /**
     * Uses its own HttpURLConnection, not clientConn, so the stored headers and the TLS settings
     * above do not apply here. The whole body is held in memory first, so the file is only created
     * after the download finishes.
     */
    public void DownloadFile(String strUrl, String session,String strUserAgent,String strPath) throws IOException {
        URL url  = new URL(strUrl);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        if (TimeOutSec != -1) {
            connection.setReadTimeout(TimeOutSec);
            connection.setConnectTimeout(TimeOutSec);
        }
        connection.setDoInput(true);// Allow input
        connection.setUseCaches(false);
        connection.setRequestMethod("GET");
        connection.setRequestProperty("Connection", "Keep-Alive");
        if(strUserAgent != null){
            connection.setRequestProperty("User-Agent", strUserAgent);            
        }
        connection.setRequestProperty("Cookie", session);
        InputStream input = null;
        FileOutputStream fos = null;
        try {
            input = connection.getInputStream();
            
            ByteArrayOutputStream bos=new ByteArrayOutputStream(); 
            byte [] buffer=new byte[1024]; 
            int c=-1; 
            while((c=input.read(buffer))!=-1){ //將InputStream中資料寫入ByteArrayOutputStream 
                bos.write(buffer,0,c); 
            } 
 
            fos=new FileOutputStream(strPath); 
            fos.write(bos.toByteArray()); 
 
            bos.close(); 
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } finally {
                    connection.disconnect();
                }
            }
        }
    }

    /**
     * Raw access for callers that parse the response themselves; the caller closes the stream.
     */
    public InputStream getInputStream() throws IOException {
        return clientConn.getInputStream();
    }

    public InputStream getErrorStream() throws IOException {
        return clientConn.getErrorStream();
    }

    /**
     * Loads the response with the shared loader, so typed objects come only from allowed tags. An
     * error response is loaded the same way, and both streams are closed afterwards.
     */
    public Object getDeserializedObject() throws IOException {
        InputStream resp = null;
        InputStream err = null;
        Object result;

        try {
            resp = clientConn.getInputStream();
            result = _yaml.load(resp);
        } catch (IOException e) {
            err = clientConn.getErrorStream();
            if (err == null) {
                throw e;
            }
            result = _yaml.load(err);
        } finally {
            if (resp != null) {
                resp.close();
            }
            if (err != null) {
                err.close();
            }
        }
        return result;
    }

    /**
     * Builds a loader rooted at bean for this call only. The success body is read as text, and if
     * it is a JSON object with a socialNetwork key, that key is removed and the object is
     * re-serialised. Text that is not JSON is logged and loaded unchanged. Error bodies skip the
     * JSON step.
     */
    public Object getDeserializedObject(Class<?> bean) throws IOException {
        Yaml yaml = new Yaml(new DataConstructor(bean));
        InputStream resp = null;
        InputStream err = null;
        Object result;

        try {
            resp = clientConn.getInputStream();
            String strResp = convertStreamToString(resp);
            // Drop the socialNetwork field before mapping the response onto the bean
            try {
                JSONObject jsonResp = new JSONObject(strResp);

                if (jsonResp.has("socialNetwork")) {
                    jsonResp.remove("socialNetwork");
                    strResp = jsonResp.toString();
                    strResp = strResp.replaceAll("\\\\/", "/");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            result = yaml.load(strResp);
        } catch (IOException e) {
            err = clientConn.getErrorStream();
            if (err == null) {
                throw e;
            }

            result = yaml.load(convertStreamToString(err));
        } finally {
            if (resp != null) {
                resp.close();
            }
            if (err != null) {
                err.close();
            }
        }
        return result;
    }
    
    /**
     * Every line, the last one too, ends with '\n', so CRLF endings become LF. The stream is not
     * closed here.
     */
    public static String convertStreamToString(InputStream is)  
            throws IOException {  
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));  
        StringBuilder sb = new StringBuilder();  
        String line = null;  
        while ((line = reader.readLine()) != null) {  
          sb.append(line).append('\n');  
        }  

    return sb.toString();  
    }
    
    /**
     * A repeated key overwrites the earlier value.
     */
    public void addHeader(String key, String value) {
        _headers.put(key, value);
    }

    /**
     * Does nothing when no request has been opened yet.
     */
    public void disconnect() {
        if (null != clientConn)
        {
            clientConn.disconnect();
        }
    }

    /**
     * Builds a string from a fixed prefix, the device model, the version code and name, the SDK
     * level and the default locale. For example, version code 12, name "1.2", SDK 30 and locale
     * en_US end in "r12 V1.2 (30; en_US)". If the package lookup fails, the exception is caught
     * inside and the empty string is returned.
     */
    private String GetUserAgent(Context context) throws PackageManager.NameNotFoundException
    {
        String str = "";

        try
        {
            String packageName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            int versionCode = packageInfo.versionCode;
            String versionName = packageInfo.versionName;
            int length = versionName.length();

            for (int i = 0; i < length; i++) {
                if (versionName.substring(i, i + 1).equalsIgnoreCase(".")) {
                    break;
                }

            }

            Resources localResources = context.getResources();
            localResources.getText(localResources.getIdentifier("app_name", "string", context.getPackageName()));
            int sdk = Build.VERSION.SDK_INT;
            String langeuage = Locale.getDefault().toString();

            str = "Android Login com.ixretix.GoPad " + Build.MODEL + " PAPAGO! r" + versionCode + " V" + versionName + " (" + String.valueOf(sdk) + "; " + langeuage + ")";
        }
        catch (PackageManager.NameNotFoundException localNameNotFoundException)
        {
        }
        return str;
    }
}
