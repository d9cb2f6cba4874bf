/*
 * Downloads one file in the background and reports progress and the outcome through a callback.
 * Parameters are the URL, the target directory, the file name and an optional cookie. Progress
 * goes through publishProgress to the callback's doInBackground as percent, bytes so far and
 * total. A null result means success, and any other result is error text; onPostExecute then
 * reports the message followed by a finish or fail status.
 */
package tw.com.velrenia.net;

import android.os.AsyncTask;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import tw.com.quaravel.provider.IAccountContract.emDownloadStatus;

public class ApkDownloader extends AsyncTask<String, Integer, String> {
	public interface taskCallback {
		abstract void doInBackground(int percentage, int current, int total);
		abstract void doPostExecute(String success);
		abstract void doPostStatus(emDownloadStatus emStatus);
	}

	taskCallback taskCallBack;
	
	/**
	 * Written on the background thread and read in onPostExecute to choose the final status.
	 */
	emDownloadStatus downloadStatus;
	
	public ApkDownloader(taskCallback callback) {
		super();
		taskCallBack = callback;
		downloadStatus = emDownloadStatus.none;
	}
	
	@Override
	protected String doInBackground(String... arg0) {
		URL url = null;
		HttpURLConnection connection = null;
		InputStream input = null;
		OutputStream out = null;

		try {
			url = new URL(arg0[0]);
			connection = (HttpURLConnection) url.openConnection();

			// set cookie
			try {
				// A missing fourth parameter throws ArrayIndexOutOfBoundsException, which is
				// swallowed, so the cookie stays optional.
				if (arg0[3] != null && arg0[3].length() != 0)
				{
					connection.setRequestProperty("Cookie", arg0[3]);
				}
			} catch (Exception ignored) {
			}

			connection.connect();

			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				downloadStatus = emDownloadStatus.fail;
				return "Server returned HTTP " + connection.getResponseCode()
						+ " " + connection.getResponseMessage();
			}

			int fileLength = connection.getContentLength();

			// Downloads of unknown length are refused, so a percentage can always be computed.
			if (fileLength == -1) {
				downloadStatus = emDownloadStatus.fail;
				return "Server returned ContentLength " + fileLength;
			}

			input = connection.getInputStream();
			out = new FileOutputStream(arg0[1] + System.getProperty("file.separator") + arg0[2]);

			byte[] data = new byte[1024];
			int FileLength = 0;
			int count;

			while ((count = input.read(data)) != -1) {
				// Returning after cancellation means AsyncTask calls onCancelled, not
				// onPostExecute, so the callback gets no final status.
				if (isCancelled()) {
					input.close();
					return null;
				}
				FileLength += count;
				// 傳遞進度
				if (fileLength > 0)
					publishProgress((int) ((long) FileLength * 100 / fileLength), FileLength, fileLength);
				out.write(data, 0, count);
			}

			downloadStatus = emDownloadStatus.finish;

		} catch (Exception e) {
			downloadStatus = emDownloadStatus.fail;
			return e.toString();
		} finally {
			try {
				if (out != null)
					out.close();
				if (input != null)
					input.close();
			} catch (IOException ignored) {
				// A close failure sets the status to fail even after finish, while the returned
				// result stays null.
				downloadStatus = emDownloadStatus.fail;
			}

			if (connection != null)
				connection.disconnect();
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		taskCallBack.doInBackground(values[0], values[1], values[2]);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// A null result is reported as the fixed success message.
		taskCallBack.doPostExecute(result != null ? result : "Download APK Finish");
		
		if(downloadStatus == emDownloadStatus.finish) {
			doPostStatus(emDownloadStatus.finish);
		} else {
			doPostStatus(emDownloadStatus.fail);
		}
	}
	
	protected void doPostStatus(emDownloadStatus emStatus) {
		taskCallBack.doPostStatus(emStatus);
	}

}
