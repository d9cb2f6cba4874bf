/*
 * Serializable holder of nearby users, friends, events and the latest notification; every field
 * starts non-null, so callers can add to lists straight away.
 */
package tw.com.velrenia.ultima.jclass;

import java.io.Serializable;
import java.util.ArrayList;

public class PALOCATION implements Serializable {
	private static final long serialVersionUID = 7172402470282623454L;
	
	/**
	 * Both user lists hold the PAUSERS type from the v20131201 package, not the PAUSERS class in
	 * this package.
	 */
	public ArrayList<tw.com.velrenia.ultima.jclass.v20131201.PAUSERS> paUsers = new ArrayList<tw.com.velrenia.ultima.jclass.v20131201.PAUSERS>();
	public ArrayList<tw.com.velrenia.ultima.jclass.v20131201.PAUSERS> fbFriends = new ArrayList<tw.com.velrenia.ultima.jclass.v20131201.PAUSERS>();
	public ArrayList<PAEVENTS> paEvents = new ArrayList<PAEVENTS>();
	
	public LocationUpdateNotification lastNotification = new LocationUpdateNotification();
}
