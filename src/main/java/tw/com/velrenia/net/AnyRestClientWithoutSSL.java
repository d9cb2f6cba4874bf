/*
 * Sends HTTP requests to paths under a base URL and reads their responses, one connection at a
 * time. The base comes from initialize; each request method then opens a fresh connection, applies
 * the User-Agent, the optional timeout and the stored extra headers, and writes its body. The
 * response readers all act on that last connection, so a caller must send a request first, then
 * read, then disconnect. When the normal input stream throws, the readers fall back to the error
 * stream. DownloadFile opens its own connection and does not use the base URL or the stored
 * headers.
 */
package tw.com.velrenia.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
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
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

import tw.com.velrenia.util.HelperUtil;

public class AnyRestClientWithoutSSL {
	public static final int BODY_MESSAGE_MAX_LEN = 1024;

	private final String _LOG_TAG = "AnyRestClient";
	private HttpURLConnection clientConn;
	/**
	 * Static, so every instance shares one parser, and each constructor replaces it with a new
	 * SafeConstructor-based one.
	 */
	private static Yaml _yaml;
	private URL _restServer;
	/**
	 * Headers added here are applied to every later connection; adding the same name again
	 * overwrites the earlier value.
	 */
	private Map<String, String> _headers;
	/**
	 * Multipart framing pieces; boundary must stay equal to the one named in postFile's
	 * Content-Type.
	 */
	private final String lineEnd = "\r\n";
	private final String twoHyphens = "--";
	private final String boundary = "*****";
	/**
	 * Caps the size of each read chunk in _writeRequestFile, not the total file size.
	 */
	private final int FileSizeLimit = 10 * 1024 * 1024; // 10MB
	/**
	 * Held in milliseconds once SetTimeout runs; -1 leaves the connection's default timeouts
	 * untouched.
	 */
	private int TimeOutSec = -1;
	
	private Context mContext;

	public AnyRestClientWithoutSSL(Context context)
										throws NoSuchAlgorithmException, KeyManagementException {
		_yaml = new Yaml(new SafeConstructor());
		_headers = new HashMap<String, String>();
		TimeOutSec = -1;
		mContext = context;
	}

	/**
	 * The timeout is stored before the URL is parsed, so it is kept even if the URL is malformed.
	 */
	public void initialize(String restServer, int TimeoutSec) throws MalformedURLException {
		SetTimeout(TimeoutSec);
		initialize(restServer);
	}

	public void initialize(String restServer) throws MalformedURLException {
		// Must run before any request method, since _openClientConn dereferences _restServer.
		_restServer = new URL(restServer);
	}
	
	public void SetTimeout(int TimeoutSec) {
		// Converts seconds to milliseconds, e.g. 15 becomes 15000.
		TimeOutSec = TimeoutSec * 1000;
	}
	
	private void _openClientConn(String urlPath) throws IOException {
		clientConn = null;
		clientConn = (HttpURLConnection) new URL(_restServer.toString() + "/"+ urlPath).openConnection();

		String UA = null;
		try {
			UA = GetUserAgent(mContext);
		} catch (NameNotFoundException e) {
			UA = "";
			e.printStackTrace();
		}
		
		clientConn.setRequestProperty("User-Agent", UA);
		if (TimeOutSec != -1) {
			clientConn.setReadTimeout(TimeOutSec);
			clientConn.setConnectTimeout(TimeOutSec);
		}

		// Added after User-Agent with addRequestProperty, so a stored "User-Agent" entry adds a
		// second value rather than replacing it.
		for (Map.Entry<String, String> entry : _headers.entrySet()) {
			clientConn.addRequestProperty(entry.getKey(), entry.getValue());
		}

		// Redirects are not followed, so callers see the 3xx status and must handle Location
		// themselves.
		clientConn.setInstanceFollowRedirects(false);
	}

	/**
	 * Strings go out as UTF-8; any other object is dumped as YAML and encoded with the platform
	 * default charset. The stream is left open, and the request completes when a response getter
	 * is called.
	 */
	private void _writeRequestBody(Object body) throws IOException {
		if (body instanceof String) {
			DataOutputStream wr = new DataOutputStream(clientConn.getOutputStream());
			wr.write(((String)body).getBytes("UTF-8"));
			wr.flush();
		} else {
			clientConn.getOutputStream().write(_yaml.dump(body).getBytes());
		}
	}
	
	/**
	 * Uses the object's toString, so a null body throws NullPointerException.
	 */
	private void _writeRequestBodyUTF8(Object body) throws IOException {
		clientConn.getOutputStream().write(body.toString().getBytes("UTF-8"));
	}
	
	private void _writeRequestBodyPure(Object body) throws IOException {
		clientConn.getOutputStream().write(body.toString().getBytes("UTF-8"));
	}
	
	/**
	 * Writes a single multipart part named "file" whose filename is the text after the last
	 * separator; with no separator, lastIndexOf gives -1, so the whole path is used.
	 */
	private void _writeRequestFile(String szFilePath) throws IOException {
		FileInputStream fstReadFile = new FileInputStream(new File(szFilePath));
		DataOutputStream dosSend = new DataOutputStream(clientConn.getOutputStream());
		dosSend.writeBytes(twoHyphens + boundary + lineEnd);
		dosSend.writeBytes("Content-Disposition: form-data; name=\"" + "file" + "\";filename=\""
				+ szFilePath.substring(szFilePath.lastIndexOf(System.getProperty("file.separator")) + 1, szFilePath.length()) + "\"" + lineEnd);
		dosSend.writeBytes(lineEnd);
		// Read sizes follow available(); once it reports 0, the read asks for 0 bytes and returns
		// 0, which ends the loop.
		int bytesAvailable = fstReadFile.available();
		int bufferSize = Math.min(bytesAvailable, FileSizeLimit);
		byte[] buffer = new byte[bufferSize];
		int bytesRead = fstReadFile.read(buffer, 0, bufferSize);
		while (bytesRead > 0) {
			dosSend.write(buffer, 0, bytesRead);
			bytesAvailable = fstReadFile.available();
			bufferSize = Math.min(bytesAvailable, FileSizeLimit);
			bytesRead = fstReadFile.read(buffer, 0, bufferSize);
		}
		dosSend.writeBytes(lineEnd);
		// The closing delimiter is the boundary followed by two hyphens, marking the end of the
		// multipart body.
		dosSend.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
		Log.e("Debug", "File is written");
		fstReadFile.close();
		dosSend.flush();
		dosSend.close();
	}

	/**
	 * Nothing is sent here; HttpURLConnection connects when a response getter such as
	 * getHttpStatusCode is called.
	 */
	public void get(String urlPath) throws IOException {
		_openClientConn(urlPath);
		clientConn.setDoOutput(false);
		clientConn.setRequestMethod("GET");
	}

	/**
	 * Unlike delete(urlPath, body), this sends no body.
	 */
	public void Delete(String urlPath) throws IOException {
		_openClientConn(urlPath);
		clientConn.setDoOutput(false);
		clientConn.setRequestMethod("DELETE");
	}
	
	public void post(String urlPath, Object body) throws IOException {
		_openClientConn(urlPath);			
		clientConn.setDoOutput(true);
		clientConn.setRequestMethod("POST");
		_writeRequestBody(body);
	}
	
	/**
	 * Declares UTF-8 in Content-Type; putJSON sends the same encoding without a charset parameter.
	 */
	public void postJSON(String urlPath, Object body) throws IOException {	
		_openClientConn(urlPath);			
		clientConn.setDoOutput(true);
		clientConn.setRequestMethod("POST");
		clientConn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		_writeRequestBodyUTF8(body);
				
	}
	
	/**
	 * Sets no Content-Type, leaving the connection's default.
	 */
	public void postPure(String urlPath, Object body) throws IOException {
		_openClientConn(urlPath);			
		clientConn.setDoOutput(true);
		clientConn.setRequestMethod("POST");
		_writeRequestBodyPure(body);
	}
	
	/**
	 * All properties must be set before _writeRequestFile opens the output stream, because
	 * HttpURLConnection rejects property changes once connected.
	 */
	public void postFile(String urlPath, String FilePath) throws IOException {
		_openClientConn(urlPath);
		clientConn.setDoOutput(true);
		clientConn.setDoInput(true);
		clientConn.setUseCaches(false);
		clientConn.setRequestMethod("POST");
		clientConn.setRequestProperty("Connection", "Keep-Alive");
		clientConn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
		_writeRequestFile(FilePath);
	}

	public void put(String urlPath, Object body) throws IOException {
		_openClientConn(urlPath);
		clientConn.setDoOutput(true);
		clientConn.setRequestMethod("PUT");
		_writeRequestBody(body);
	}

	public void putJSON(String urlPath, Object body) throws IOException {
		_openClientConn(urlPath);
		clientConn.setDoOutput(true);
		clientConn.setRequestMethod("PUT");
		clientConn.setRequestProperty("Content-Type", "application/json");
		_writeRequestBodyUTF8(body);
	}

	public void delete(String urlPath, Object body) throws IOException {
		_openClientConn(urlPath);
		clientConn.setDoOutput(true);
		clientConn.setRequestMethod("DELETE");
		_writeRequestBody(body);
	}
	
	/**
	 * These getters use the last opened connection and throw NullPointerException before any
	 * request has been made.
	 */
	public Map<String, List<String>> getHeaderFields() {
		return clientConn.getHeaderFields();
	}
	
	public int getHttpStatusCode() throws IOException {
		return clientConn.getResponseCode();
	}
	
	public String getContentType() {
		return clientConn.getContentType();
	}
	
	/**
	 * Decodes with the platform default charset. A 4xx or 5xx response makes getInputStream throw,
	 * so the error body is returned instead; the original exception is rethrown only when no error
	 * stream exists.
	 */
	public String getBody() throws IOException {
		InputStreamReader isr = null;
		try {
			try {
				isr = new InputStreamReader(clientConn.getInputStream());
			} catch (IOException e) {
				
				HelperUtil.LogD(_LOG_TAG, "getBody()- e = " + e);
				InputStream errStream = clientConn.getErrorStream();
				if (errStream == null)
					throw e;
				isr = new InputStreamReader(errStream);
			}
			char[] buff = new char[1024];
			StringBuffer sb = new StringBuffer();
			int len;
			while ((len = isr.read(buff)) > 0) {
				 sb.append(new String(buff, 0, len));
			}
			return sb.toString();
		} finally {
			if(isr != null)
				isr.close();
		}
	}

	/**
	 * Buffers the whole response in memory before writing savePath, so memory use grows with the
	 * file size. The cookie string is sent exactly as given.
	 */
	public void DownloadFile(String urlString, String cookieString, String userAgentString, String savePath) throws IOException {

		URL url = new URL(urlString);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		if (TimeOutSec != -1) {
			conn.setReadTimeout(TimeOutSec);
			conn.setConnectTimeout(TimeOutSec);
		}
		conn.setDoInput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("GET");
		conn.setRequestProperty("Connection", "Keep-Alive");

		if (userAgentString != null) {
			conn.setRequestProperty("User-Agent", userAgentString);
		}
		
		conn.setRequestProperty("Cookie", cookieString);

		InputStream input = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];

		while (true) {
			int read = input.read(buffer);

			if (read == -1) {
				// 已经结束
				break;
			}

			out.write(buffer, 0, read);
		}

		FileOutputStream fos = new FileOutputStream(savePath);
		fos.write(out.toByteArray());
		input.close();
		out.close();
		fos.close();

		conn.disconnect();
	}
	
	public InputStream getInputStream() throws IOException {
		return clientConn.getInputStream();
	}
	
	public InputStream getErrorStream() throws IOException {
		return clientConn.getErrorStream();
	}
	
	/**
	 * Parses the response as YAML into generic maps, lists and scalars, falling back to the error
	 * stream as getBody does.
	 */
	public Object getDeserializedObject() throws IOException {
		InputStream is = null;
		try {
			is = clientConn.getInputStream();
			return _yaml.load(is);
		} catch (IOException e) {
			is = clientConn.getErrorStream();
			if (is == null)
				throw e;
			return _yaml.load(is);
		} finally {
			if (is != null) {
				is.close();
			}
		}
	}
	
	/**
	 * Builds a new parser per call with a DataConstructor for the requested type, so the shared
	 * _yaml is left unchanged.
	 */
	public Object getDeserializedObject(Class<?> type) throws IOException {
		Yaml yaml = new Yaml(new AnyRestClient.DataConstructor(type));
		InputStream is = null;
		try {
			is = clientConn.getInputStream();
			return yaml.load(convertStreamToString(is));
		} catch (IOException e) {
			is = clientConn.getErrorStream();
			if (is == null)
				throw e;
			return yaml.load(convertStreamToString(is));
		} finally {
			if (is != null) {
				is.close();
			}
		}
	}
	
	/**
	 * Rebuilds the text line by line with '\n', so "\r\n" endings become "\n" and a trailing
	 * newline is always added.
	 */
	public static String convertStreamToString(InputStream is) throws IOException {
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    StringBuilder sb = new StringBuilder();
	    String line = null;
	    while ((line = reader.readLine()) != null) {
	      sb.append(line).append('\n');
	    }
	    return sb.toString();
	}

	public void addHeader(String name, String value) {
		_headers.put(name, value);
	}

	/**
	 * Does nothing before the first request.
	 */
	public void disconnect() {
		if (clientConn != null)
			clientConn.disconnect();
	}
	
	/**
	 * Produces "Android Login <package> <model> <app_name> r<versionCode> V<versionName> (<sdk>;
	 * <locale>)", or an empty string if the package lookup fails.
	 */
	private String GetUserAgent(Context context) throws NameNotFoundException {
		String Version = "";
		PackageManager manager = null;
		PackageInfo info = null;
		Resources resources = null;
		int id = 0;

		try {
			manager = context.getPackageManager();
			info = manager.getPackageInfo(context.getPackageName(), 0);
			
			int BuildNumber = info.versionCode;
			String VersionNumber = info.versionName;
			int length = VersionNumber.length();
			int last;
			for (last = 0; last < length; last++) {
				if (String.valueOf(VersionNumber.substring(last, last + 1)).equalsIgnoreCase("."))
					break;
			}
			
			resources = context.getResources();
			// Looks up the "app_name" string resource by name in the app's own package.
			id = resources.getIdentifier("app_name", "string", context.getPackageName());
			CharSequence AppName = resources.getText(id);
			Version = "Android Login " + context.getApplicationContext().getPackageName() + " " + Build.MODEL + " " + AppName  + 
						" r" + BuildNumber + " V" + VersionNumber + 
							" (" + String.valueOf(Build.VERSION.SDK_INT) + "; " + Locale.getDefault().toString() + ")";
		} catch (NameNotFoundException e1) {
		}
		return Version;
	}
}
