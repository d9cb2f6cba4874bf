/*
 * Serializable record of one search result; strings start empty and numbers start at zero, so a
 * fresh instance has no null fields.
 */
package tw.com.velrenia.ultima.jclass;

import java.io.Serializable;

public class FindRsult_Detail implements Serializable {
	private static final long serialVersionUID = 7318780583376414532L;
	
	public String name = "";
	public String address = "";
	public String tel = "";
	public int lx = 0;
	public int ly = 0;
	public double dist = 0;
}
