/*
 * Serializable pair of an event id and a message string, both empty by default.
 */
package tw.com.velrenia.ultima.jclass;

import java.io.Serializable;

public class LocationUpdateNotification implements Serializable {
	private static final long serialVersionUID = -8565942100279646459L;
	
	public String paeventid = "";
	public String msgstring = "";
	
	/**
	 * Builds a new instance with both fields copied; Strings are immutable, so the copy cannot be
	 * changed through the original.
	 */
	@Override
	public LocationUpdateNotification clone() {
		LocationUpdateNotification notification = new LocationUpdateNotification();
		
		notification.paeventid = paeventid;
		notification.msgstring = msgstring;
		
		return notification;
	}
}
