package tw.com.velrenia.data.ultima;

/**
 * A traffic-sharing user as the server sends it: every field as a string (numbers in decimal,
 * times in UTC, visible "1" or "0"). jclass.PAUSERS converts to and from it.
 */
public class UPAUSERS {
	public String gid;
	public String name;
	public String profile_icon_id;
	public String thankscount;
	public String getthankscount;
	public String speed;
	public String createtime;
	public String lastupdatetime;
	public String visible;
	public String motd;
	public String lx;
	public String ly;
	public String snaplx;
	public String snaply;
}
