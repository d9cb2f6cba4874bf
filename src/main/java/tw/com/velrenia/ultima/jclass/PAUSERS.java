/*
 * Serializable user record that converts to and from the all-string UPAUSERS form: the UPAUSERS
 * constructor parses text into ints, longs, Dates and a boolean, and ToUPAUSERS turns them back
 * into text. Timestamps go through the shared PapagoJNI.sdf_timezone_utc formatter both ways, and
 * visible maps to "1" or "0". clone gives a field-by-field copy.
 */
package tw.com.velrenia.ultima.jclass;

import com.pelnevan.M7.PapagoJNI;

import java.io.Serializable;
import java.util.Date;

import tw.com.velrenia.data.ultima.UPAUSERS;

public class PAUSERS implements Serializable {
	private static final long serialVersionUID = -8736308567720978217L;
	
	public String gid = "";
	public String name = "";
	public String profile_icon_id = "";
	public int thankscount = 0;
	public int getthankscount = 0;
	public int speed = 0;
	public Date createtime = new Date();
	public Date lastupdatetime = new Date();
	public boolean visible = true;
	public String motd = "";
	public long lx = 0;
	public long ly = 0;
	public long snaplx = 0;
	public long snaply = 0;
	
	/**
	 * Copies every field; createtime and lastupdatetime are the same Date objects in both
	 * instances, so calling setTime on one shows up in the other.
	 */
	@Override
	public PAUSERS clone() {
		PAUSERS clone = new PAUSERS();

		clone.gid = this.gid;
		clone.name = this.name;
		clone.profile_icon_id = this.profile_icon_id;
		clone.thankscount = this.thankscount;
		clone.getthankscount = this.getthankscount;
		clone.speed = this.speed;
		clone.createtime = this.createtime;
		clone.lastupdatetime = this.lastupdatetime;
		clone.visible = this.visible;
		clone.motd = this.motd;
		clone.lx = this.lx;
		clone.ly = this.ly;
		clone.snaplx = this.snaplx;
		clone.snaply = this.snaply;
		
		return clone;
	}
	
	/**
	 * The numeric parses stand outside any try, so a count, speed or coordinate that is not an
	 * integer, such as "", makes Integer.valueOf or Long.valueOf throw out of the constructor.
	 */
	public PAUSERS(UPAUSERS user) {
		this.gid = user.gid;
		this.name = user.name;
		this.profile_icon_id = user.profile_icon_id;
		// Integer.valueOf returns an Integer that is unboxed into the int field.
		this.thankscount = Integer.valueOf(user.thankscount);
		this.getthankscount = Integer.valueOf(user.getthankscount);
		this.speed = Integer.valueOf(user.speed);
		
		// If either timestamp fails to parse, both are reset to the current time, even when
		// createtime had already parsed.
		try {
			this.createtime = PapagoJNI.sdf_timezone_utc.parse(user.createtime);
			this.lastupdatetime = PapagoJNI.sdf_timezone_utc.parse(user.lastupdatetime);
		} catch (Exception e) {
			this.createtime = new Date();
			this.lastupdatetime = new Date();
		}
		
		// Only "1" in any case gives true; "0", "true" or "" all give false, and a null visible
		// throws before this returns.
		this.visible = user.visible.equalsIgnoreCase("1") ? true : false;
		this.motd = user.motd;
		this.lx = Long.valueOf(user.lx);
		this.ly = Long.valueOf(user.ly);
		this.snaplx = Long.valueOf(user.snaplx);
		this.snaply = Long.valueOf(user.snaply);
	}
	
	/**
	 * Sets the same defaults as the field initializers, so a fresh instance has empty strings,
	 * zero numbers, current-time dates and visible true.
	 */
	public PAUSERS() {
		this.gid = "";
		this.name = "";
		this.profile_icon_id = "";
		this.thankscount = 0;
		this.getthankscount = 0;
		this.speed = 0;
		this.createtime = new Date();
		this.lastupdatetime = new Date();
		this.visible = true;
		this.motd = "";
		this.lx = 0;
		this.ly = 0;
		this.snaplx = 0;
		this.snaply = 0;
	}
	
	/**
	 * Builds the string form, with numbers written by String.valueOf; for example, speed 42
	 * becomes "42" and visible false becomes "0".
	 */
	public UPAUSERS ToUPAUSERS() {
		UPAUSERS user = new UPAUSERS();
		
		user.gid = this.gid;
		user.name = this.name;
		user.profile_icon_id = this.profile_icon_id;
		user.thankscount = String.valueOf(this.thankscount);
		user.getthankscount = String.valueOf(this.getthankscount);
		user.speed = String.valueOf(this.speed);
		
		// If formatting throws, for example on a null Date, both timestamps are written as the
		// current time instead.
		try {
			user.createtime = PapagoJNI.sdf_timezone_utc.format(this.createtime);
			user.lastupdatetime = PapagoJNI.sdf_timezone_utc.format(this.lastupdatetime);
		} catch (Exception e) {
			user.createtime = PapagoJNI.sdf_timezone_utc.format(new Date());
			user.lastupdatetime = PapagoJNI.sdf_timezone_utc.format(new Date());
		}
		
		user.visible = (this.visible ? "1" : "0");
		user.motd = this.motd;
		user.lx = String.valueOf(this.lx);
		user.ly = String.valueOf(this.ly);
		user.snaplx = String.valueOf(this.snaplx);
		user.snaply = String.valueOf(this.snaply);
		
		return user;
	}
	
}
