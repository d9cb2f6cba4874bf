/*
 * Copies each platform location fix into static PapagoJNI fields and then pushes
 * PapagoJNI.loc_status through UpdateGPSStatus; provider status changes are forwarded as the raw
 * status. Both callbacks return early when Papago.g_ReceiverType is RECEIVE_NMEA or READ_NMEAFILE.
 */
package com.pelnevan.M7;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.ixretix.S1.Papago;

public class GPSListener  implements LocationListener  
{
	String TAG="GPSListener";
    GPSListener()
    {    	
    }
    
    @Override	
	public void onLocationChanged(Location location) 
    {
	    if ( Papago.g_ReceiverType == Papago.GPSReceiverType.RECEIVE_NMEA )			
	    	return; 
        if ( Papago.g_ReceiverType ==  Papago.GPSReceiverType.READ_NMEAFILE )
  		    return; 
    	 	PapagoJNI.location = location ;

    		// Degrees are scaled by one million and truncated toward zero, e.g. 25.0339639 becomes
    		// 25033963.
    		PapagoJNI.latitude = (int)(location.getLatitude() *1000000);
    		PapagoJNI.longitude = (int)(location.getLongitude() *1000000);    
        	PapagoJNI.utctime = location.getTime();
           	// Optional values are written only when present, so a fix that lacks one keeps the
           	// previous value.
           	if ( location.hasBearing() )
            		PapagoJNI.angle = (int)location.getBearing();
            	if ( location.hasAltitude() )
                		PapagoJNI.altitude = (int)location.getAltitude();
            	// getSpeed is in metres per second; times 3.6 gives km/h, e.g. 10 m/s becomes 36.
            	if ( location.hasSpeed() )
                		PapagoJNI.speedkm = (int)(location.getSpeed() * 3.6 );
            	if ( location.hasAccuracy() )           
                		PapagoJNI.accuracy = (int)location.getAccuracy();                           	
        	      // Sends the stored loc_status rather than a value derived from this fix;
        	      // GPSStatusListener maintains that field.
        	      PapagoJNI.UpdateGPSStatus( PapagoJNI.loc_status );
	}
    	
    @Override	
	public void onProviderDisabled(String provider) 
    {
    }
    	
    @Override	
	public void onProviderEnabled(String provider) 
    {
    }
    	
    @Override	
	public void onStatusChanged(String provider, int status, Bundle extras) 
    {
	    	if ( Papago.g_ReceiverType == Papago.GPSReceiverType.RECEIVE_NMEA )			
	    		return; 
	        if ( Papago.g_ReceiverType ==  Papago.GPSReceiverType.READ_NMEAFILE )
	  		    return;   
    	
    	 PapagoJNI.UpdateGPSStatus( status );
	}
    	
}
