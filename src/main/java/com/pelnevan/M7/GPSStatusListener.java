/*
 * Mirrors GPS engine events into PapagoJNI unless the receiver type is RECEIVE_NMEA or
 * READ_NMEAFILE. A stop event sets loc_status to 0 and reports it. Each satellite-status event
 * streams the current satellites to updateGpsSatellite between a begin marker and an end marker,
 * flagging each entry 1 if it is used in the fix and 0 otherwise. The count of satellites used in
 * the fix then decides loc_status.
 */
package com.pelnevan.M7;

import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.util.Log;

import com.ixretix.S1.Papago;

class GPSStatusListener  implements GpsStatus.Listener  
{
	private String TAG="GPSStatusListener";
	private GpsStatus gpsStatus;
	GPSStatusListener()
    {
    	
    }
    
    @Override	
	public void onGpsStatusChanged(int event) 
    {
    	if ( Papago.g_ReceiverType == Papago.GPSReceiverType.RECEIVE_NMEA )			
    		return; 
        if ( Papago.g_ReceiverType ==  Papago.GPSReceiverType.READ_NMEAFILE )
  		    return;   
    	switch (event) {  
	       case GpsStatus.GPS_EVENT_STARTED:  
	    		Log.d(TAG, "GpsStatus.GPS_EVENT_STARTED");    	    
	            break;  
   
	       case GpsStatus.GPS_EVENT_STOPPED:  
	    	   		Log.d(TAG, "GpsStatus.GPS_EVENT_STOPPED");
				PapagoJNI.loc_status = 0 ;
	    		PapagoJNI.UpdateGPSStatus( PapagoJNI.loc_status );
				
	            break;  
   
	       case GpsStatus.GPS_EVENT_SATELLITE_STATUS:  
		        	// Wraps the counter so that after the increment it stays within 1 to 10000.
		        	if ( PapagoJNI.gps_event_satellite_status_update_count >=10000 ) 
		            		PapagoJNI.gps_event_satellite_status_update_count = 0;	
		        	PapagoJNI.gps_event_satellite_status_update_count++;
				// Reset before the loop, which counts only satellites used in the fix.
				PapagoJNI.al_gps_snr_num = 0 ;
			// 0: begin list, 1: satellite entry, 2: end list
			PapagoJNI.updateGpsSatellite( 0 , 0,0,0,0,0) ;
		        	gpsStatus = PapagoJNI.locationManager.getGpsStatus(null);
		        	for(GpsSatellite sat : gpsStatus.getSatellites()) {
											if( sat.usedInFix() ==true ) {
												PapagoJNI.updateGpsSatellite( 1 , 1,sat.getPrn(),(int)sat.getElevation(),(int) sat.getAzimuth(),(int) sat.getSnr()) ;
												PapagoJNI.al_gps_snr_num += 1;
											}
											else 
												PapagoJNI.updateGpsSatellite( 1 , 0,sat.getPrn(),(int)sat.getElevation(),(int) sat.getAzimuth(),(int) sat.getSnr()) ;

		        	}                                                		                                                
				 PapagoJNI.updateGpsSatellite( 2 , 0,0,0,0,0) ;

				// Status 2 needs al_locsame_num below al_locsame_max and at least
				// al_gps_simulate_max satellites in the fix; it is only stored here, while status
				// 1 is also reported through UpdateGPSStatus at once.
				if ( (PapagoJNI.al_locsame_num < PapagoJNI.al_locsame_max) && (PapagoJNI.al_gps_snr_num >= PapagoJNI.al_gps_simulate_max) ) {
						PapagoJNI.loc_status  = 2 ; 
				}
				else {
					PapagoJNI.loc_status  = 1 ; 
					PapagoJNI.UpdateGPSStatus( PapagoJNI.loc_status );					
				}
		            break;  
	   }  
    }
}
