/*
 * Integer codes for account actions and their outcomes, numbered consecutively from 5479 to 5485,
 * so each value is unique within the class.
 */
package tw.com.velrenia.ultima.jclass;

public class E_REQUEST_FACEBOOK_ACTION {
	public final static int RESULT_OK = 5479;
	public final static int RESULT_FAILED = 5480;
	
	public final static int GET_FACEBOOK_ID_AND_TOKEN = 5481;
	public final static int GET_FRIENDLIST = 5482;
	
	public final static int PUBLISH_TO_FEED = 5483;
	
	public final static int LOGOUT = 5484;
	
	public final static int RESULT_USER_CANCEL = 5485;
}
