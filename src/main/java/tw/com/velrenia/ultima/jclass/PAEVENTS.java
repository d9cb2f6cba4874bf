/*
 * Serializable record of one reported event; counts stay as strings, coordinates come as long
 * pairs, and clone gives a field-by-field copy.
 */
package tw.com.velrenia.ultima.jclass;

import java.io.Serializable;
import java.util.Date;

public class PAEVENTS implements Serializable {
	private static final long serialVersionUID = -5962304411740124043L;
	
	public String paeventid = "";
	/**
	 * type, getthankscount and commentscount hold text, not numbers, and start empty, so a numeric
	 * parse of a fresh instance's count fails.
	 */
	public String type = ""; 
	public long lx = 0;
	public long ly = 0;
	/**
	 * Second coordinate pair kept beside lx and ly; clone copies both pairs.
	 */
	public long snaplx = 0;
	public long snaply = 0;
	public String photo_url = "";
	public String city = "";
	public String town = "";
	public String address = "";
	public String pathid =  "";
	public String direction = "";
	public String heading = "";
	public String getthankscount = "";
	public String message = "";
	public String reporterid = "";
	public String reportername = "";
	public Date createtime = new Date();
	public String commentscount = "";
	
	/**
	 * Copies every field into a new instance; the Strings cannot change, but createtime is the
	 * same Date object in both, so calling setTime on one shows up in the other.
	 */
	@Override
	public PAEVENTS clone() {
		PAEVENTS clone = new PAEVENTS();
		
		clone.paeventid = this.paeventid;
		clone.type = this.type;
		clone.lx = this.lx;
		clone.ly = this.ly;
		clone.snaplx = this.snaplx;
		clone.snaply = this.snaply;
		clone.photo_url = this.photo_url;
		clone.city = this.city;
		clone.town = this.town;
		clone.address = this.address;
		clone.pathid = this.pathid;
		clone.direction = this.direction;
		clone.heading = this.heading;
		clone.getthankscount = this.getthankscount;
		clone.message = this.message;
		clone.reporterid = this.reporterid;
		clone.reportername = this.reportername;
		clone.createtime = this.createtime;
		clone.commentscount = this.commentscount;
		
		return clone;
	}
}
