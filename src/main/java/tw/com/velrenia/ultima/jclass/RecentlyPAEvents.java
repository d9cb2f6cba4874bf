/*
 * Serializable summary of recent events grouped by kind, holding a count and a list for each of
 * seven groups, plus totalCount. Nothing here keeps a count equal to its list's size, or
 * totalCount equal to the sum of the counts; whoever fills the object sets them.
 */
package tw.com.velrenia.ultima.jclass;

import java.io.Serializable;
import java.util.ArrayList;

public class RecentlyPAEvents implements Serializable {
	private static final long serialVersionUID = -3302270793240398178L;
	
	public int totalCount = 0;
	public int jam_count = 0;
	public int accident_count = 0;
	public int hazard_count = 0;
	public int police_count = 0;
	public int camera_count = 0;
	public int restaurant_count = 0;
	public int chat_count = 0;
	
	public ArrayList<PAEVENTS> jam = new ArrayList<PAEVENTS>();
	public ArrayList<PAEVENTS> accident = new ArrayList<PAEVENTS>();
	public ArrayList<PAEVENTS> hazard = new ArrayList<PAEVENTS>();
	public ArrayList<PAEVENTS> police = new ArrayList<PAEVENTS>();
	public ArrayList<PAEVENTS> camera = new ArrayList<PAEVENTS>();
	public ArrayList<PAEVENTS> restaurant = new ArrayList<PAEVENTS>();
	
	public ArrayList<PAEVENTS> chat = new ArrayList<PAEVENTS>();
}
