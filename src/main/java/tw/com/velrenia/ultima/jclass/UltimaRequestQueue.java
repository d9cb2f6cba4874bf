/*
 * Mutable request parameters that clear resets to their empty or zero defaults.
 */
package tw.com.velrenia.ultima.jclass;

import android.graphics.Point;

public class UltimaRequestQueue {
	public String token = "";
	public int radius = 0;
	public int count = 0;
	public Point pnt = new Point();
	
	/**
	 * Gives pnt a new Point rather than zeroing the old one, so anyone holding the old Point keeps
	 * its coordinates.
	 */
	public void clear() {
		token = "";
		radius = 0;
		count = 0;
		pnt = new Point();
	}
}
