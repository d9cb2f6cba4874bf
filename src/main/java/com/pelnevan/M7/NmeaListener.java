/*
 * Handles raw NMEA sentences from the GPS by the global receiver type: in AUTOSWITCH mode it only
 * tracks how steadily RMC sentences arrive, and in RECEIVE_NMEA mode it forwards selected
 * sentences to native code. The counter and timestamp are static, so all instances share them.
 */
package com.pelnevan.M7;

import android.location.GpsStatus;

import com.ixretix.S1.Papago;

class NmeaListener implements GpsStatus.NmeaListener
{
	
	/**
	 * Milliseconds of the last RMC sentence, 0 before the first one.
	 */
	static double nNmeaLastTickTime; 
	static int nNmeaCount;
	private GpsStatus gpsStatus;
	
	
	
	
	public void onNmeaReceived(long timestamp, String nmea)
	{
		
		if(Papago.g_ReceiverType == Papago.GPSReceiverType.AUTOSWITCH)
		{
			// Matches RMC anywhere in the string and in either case, unlike the prefix checks
			// below.
			int nPos = nmea.indexOf("$gprmc");
			int nPos2 = nmea.indexOf("$GPRMC"); 
			int nPos3 = nmea.indexOf("$GNRMC");
			int nPos4 = nmea.indexOf("$gnrmc");
			if(nPos != -1 || nPos2 != -1 || nPos3 != -1 || nPos4 != -1)
			{
				double nNow = System.currentTimeMillis();

				// count consecutive RMC sentences arriving within 3 seconds of each other
				if(nNmeaLastTickTime > 0 && (nNow - nNmeaLastTickTime) < 3000)
				{
					nNmeaCount += 1;
				}
				else
				{
					// The first sentence, or a gap of 3000 ms or more, resets the count; ticks at
					// 0, 1000, 2000 and 6000 ms give 0, 1, 2, 0.
					nNmeaCount = 0;
				}
				nNmeaLastTickTime = nNow;
			}
		}
		else if(Papago.g_ReceiverType == Papago.GPSReceiverType.RECEIVE_NMEA)
		{
			// Only these uppercase GP or GN prefixes reach native code; GSV passes only with GP.
			if (nmea.startsWith("$GPRMC") || nmea.startsWith("$GNRMC") || nmea.startsWith("$GPGSV") || nmea.startsWith("$GPGGA") || nmea.startsWith("$GNGGA") || nmea.startsWith("$GPGSA") || nmea.startsWith("$GNGSA") || nmea.startsWith("$GPVTG") || nmea.startsWith("$GNVTG") ) 
			{
				PapagoJNI.Jni_ReceiveNMEA(nmea);
			}
		}
		
		return;
	}



	
	
}
