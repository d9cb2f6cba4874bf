/*
 * Replays a text file line by line in an Android AsyncTask, passing each line with CRLF added to a
 * callback about every 30 ms and starting again from the top at end of file. The loop stops only
 * when the static bStopRead flag is set or an exception occurs. doInBackground calls doPostNMEA
 * directly, so the callback's doPostNMEA runs on the worker thread, not the UI thread.
 */
package tw.com.velrenia.net;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class NmeaPlayer extends AsyncTask<String, Integer, String>
{
	/**
	 * Static, so one assignment stops every player; it stays set until reset, and a task started
	 * while it is true ends at once.
	 */
	public static volatile boolean bStopRead;
	NmeaPlayerCallback NmeaPlayerCallBack;
	
	
	public interface NmeaPlayerCallback
	{
		public void doInNMEABackground(int i,int a,int b );
		public void  doPostNMEA( String s );
		public void doPostNMEAExecute(String s);
		
	}
	
	@Override
	protected String doInBackground(String... params) {
		
		String strPath=params[0];
		File file =new File(strPath);
		BufferedReader br =null;
	    // A missing file returns without any callback.
	    if ( !file.exists()) 
	    	return null;
	    
		try
		{	
			String strTemp;
			br =new BufferedReader( new FileReader( strPath ));
			// Each pass reads one line or reopens the file, then sleeps 30 ms.
			while( !bStopRead )
			{
				if(( strTemp =br.readLine() )!=null)
					doPostNMEA(strTemp+"\r\n");
				else
				{
					// end of file reached, reopen and replay from the start
					br.close();
					br =new BufferedReader( new FileReader( strPath ));	
					
				}

				try {
					Thread.sleep(30L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
			br.close();

		}catch( Exception err)
		{
			// Any error ends the replay silently; finally closes the reader.
			;
		}
		finally
		{
			if( br!=null )
				try { br.close(); } catch( Exception e ) { }
		}

		return null;
	}
	
	public NmeaPlayer( NmeaPlayerCallback NmeaPlayerCallBack )
	{
		this.NmeaPlayerCallBack=NmeaPlayerCallBack;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
           // Runs on the UI thread and needs at least three values.
           NmeaPlayerCallBack.doInNMEABackground(values[0],values[1],values[2] );
	}

    @Override
    protected void onPostExecute(String result) {
         super.onPostExecute(result);

    }
	
	protected void doPostNMEA( String s )
	{
		NmeaPlayerCallBack.doPostNMEA(s);
	}
	
}
