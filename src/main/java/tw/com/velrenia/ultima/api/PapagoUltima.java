/*
 * Client wrapper for the Ultima online service. Each request method packs its arguments into a
 * JSONObject whose numeric "state" field selects the operation, then hands it, together with the
 * Handler given to the constructor, to a PapagoJNI.UCR request method. Location reporting shares
 * static state on PapagoJNI: locationSetGPS appends points to Ultima_track and calls
 * locationForceUpdate once 20 are stored, and addbreadcrumbs fills Ultima_breadcrumbs.
 * locationStartNaviSession and locationEndNaviSession set and clear Ultima_navisession, and the
 * getters return result objects held in PapagoJNI static fields. A JSONException while building a
 * request only prints a stack trace, and nothing is sent.
 */
package tw.com.velrenia.ultima.api;

import android.graphics.Point;
import android.os.Handler;
import android.util.Log;

import com.pelnevan.M7.PapagoJNI;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.velrenia.ultima.jclass.PAEVENTS;
import tw.com.velrenia.ultima.jclass.PALOCATION;
import tw.com.velrenia.ultima.jclass.RecentlyPAEvents;
import tw.com.velrenia.ultima.jclass.v20131201.Breadcrumb;
import tw.com.velrenia.ultima.jclass.v20131201.NaviSession;

public class PapagoUltima implements Serializable {
	
	private static final long serialVersionUID = 8465980864082201110L;
	
	/**
	 * The same handler is passed with every request this instance sends.
	 */
	private Handler m_ULTIMA_Handler;
	
	/**
	 * Sent only by locationForceUpdate; it starts at 10 and changes only through
	 * locationSetRaduis.
	 */
	private int radius;
	
	/**
	 * Sent only by locationForceUpdate; it starts at 100. RetrieveRecentlyPAEvents and
	 * GetPALocationOnPanMode take their own count parameter, which hides this field.
	 */
	private int count;
	
	/**
	 * Starts false, so loganything writes nothing until SetEnableLog(true) is called.
	 */
	private boolean logsomething;
	
	public PapagoUltima(Handler m_Handler)
	{
		m_ULTIMA_Handler = m_Handler;
		radius = 10;
		count = 100;
		logsomething = false;
	}
	
	public void SetEnableLog(boolean isLog)
	{
		logsomething = isLog;
	}
	
	/**
	 * isError selects Log.e and otherwise Log.d, both under the tag "UltimaAPI". The message
	 * string is still built by the caller when logging is off.
	 */
	void loganything(String msg, boolean isError)
	{
		if( logsomething )
		{
			if( isError )
			{
				Log.e("UltimaAPI", msg);
			}
			else
			{
				Log.d("UltimaAPI", msg);
			}
		}
	}
	
	//the general
	public void getPAUserInfo(String gid, String token)
	{
		// State 1. Every method below that uses a fixed state has its own distinct value; only
		// RetrieveRecentlyPAEvents takes its state from the caller.
		try
		{
			JSONObject jobj   = new JSONObject();
			jobj.put("state", 1);
			jobj.put("gid", gid);
			jobj.put("token", token);
			
			PapagoJNI.UCR.request_Base(jobj,m_ULTIMA_Handler);		
		}
		catch(JSONException jex)
		{
			jex.printStackTrace();
		}
	}
	
	public void updatePAUserInfo(String gid, String token, String profile_icon_id, String visible, String motd)
	{
		try
		{
			JSONObject jobj   = new JSONObject();
			jobj.put("state", 2);
			jobj.put("gid", gid);
			jobj.put("token", token);
			jobj.put("profile_icon_id", profile_icon_id);
			jobj.put("visible", visible);
			jobj.put("motd", motd);
			
			PapagoJNI.UCR.request_Base(jobj,m_ULTIMA_Handler);			
		}
		catch(JSONException jex)
		{
			jex.printStackTrace();
		}
	}
	
	public void getUserPAEvents(String gid, String token)
	{
		try
		{
			JSONObject jobj   = new JSONObject();
			jobj.put("state", 3);
			jobj.put("gid", gid);
			jobj.put("token", token);
			
			PapagoJNI.UCR.request_Base(jobj,m_ULTIMA_Handler);
	
		}
		catch(JSONException jex)
		{
			jex.printStackTrace();
		}
	}
	
	/**
	 * The state value is the caller's panthandler, so the operation is chosen by the argument
	 * rather than fixed here. The count parameter hides the count field.
	 */
	public void RetrieveRecentlyPAEvents(String token, int count, Point pntCenter, int panthandler)
	{
		try
		{
			JSONObject jobj   = new JSONObject();
			jobj.put("state", panthandler);
			jobj.put("token", token);
			jobj.put("count", count);
			jobj.put("pntx", pntCenter.x);
			jobj.put("pnty", pntCenter.y);
			
			PapagoJNI.UCR.request_Base(jobj,m_ULTIMA_Handler);
		}
		catch(JSONException jex)
		{
			jex.printStackTrace();
		}
	}

	/**
	 * The five text arguments map in order to address, direction, city, town and pathid.
	 * Coordinates and heading go in as numbers here, whereas locationSetGPS stores them as
	 * strings.
	 */
	public void postPAEvents(String token, Point pntPaEvent, Point pntSnap, String type, String text1,
			String text2, String text3, String text4, String text5, int head, String text)
	{
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("state", 5);
			jobj.put("token", token);// token

			jobj.put("pntx", pntPaEvent.x);
			jobj.put("pnty", pntPaEvent.y);
			jobj.put("snappntx", pntSnap.x);
			jobj.put("snappnty", pntSnap.y);

			jobj.put("type", type);

			jobj.put("address", text1);
			jobj.put("direction", text2);
			jobj.put("city", text3);
			jobj.put("town", text4);
			jobj.put("pathid", text5);

			jobj.put("heading", head);
			jobj.put("message", text);

			PapagoJNI.UCR.request_Base(jobj, m_ULTIMA_Handler);

		} catch (JSONException jex) {
			jex.printStackTrace();
		}
	}

	public void uploadPAEventPhoto(String token, String paeventid, String selfilePath)
	{
		try
		{
			JSONObject jobj   = new JSONObject();
			jobj.put("state", 6);
			jobj.put("token", token);//token
			jobj.put("eventID", paeventid);
			jobj.put("filePath", selfilePath);
			
			PapagoJNI.UCR.request_Base(jobj,m_ULTIMA_Handler);			
		}
		catch(JSONException jex)
		{
			jex.printStackTrace();
		}
	}
	
	
	public void updatePAEvent(String token, String paeventid, String staction)
	{
		try
		{
			JSONObject jobj   = new JSONObject();
			jobj.put("state", 7);
			jobj.put("token", token);//token
			jobj.put("eventID", paeventid);
			jobj.put("action", staction);
			
			PapagoJNI.UCR.request_Base(jobj,m_ULTIMA_Handler);
		}
		catch(JSONException jex)
		{
			jex.printStackTrace();
		}
	}
	
	/**
	 * radius and count here are parameters that hide the fields, so pan mode sends the caller's
	 * values. This method uses request_forMapPanMode, not request_Base.
	 */
	public void GetPALocationOnPanMode(String strToken, Point pntCenter, int radius, int count)
	{
		try
		{
			JSONObject jobj   = new JSONObject();
			jobj.put("state", 8);
			jobj.put("token", strToken);//token
			jobj.put("pntx", pntCenter.x);
			jobj.put("pnty", pntCenter.y);
			jobj.put("radius", radius);
			jobj.put("count", count);
			
			PapagoJNI.UCR.request_forMapPanMode(jobj,m_ULTIMA_Handler);
		}
		catch(JSONException jex)
		{
			jex.printStackTrace();
		}
	}
	
	/**
	 * Sends state 24 when either Ultima_gid or Ultima_token is empty, and state 9 otherwise.
	 * Neither payload carries gid, token or track points, only state, radius and count; with the
	 * defaults and a stored login it is {"state":9,"radius":10,"count":100}.
	 */
	public void locationForceUpdate()
	{
		try
		{
			if( PapagoJNI.Ultima_gid.length() ==0 || PapagoJNI.Ultima_token.length() == 0)
			{
				JSONObject jobj   = new JSONObject();
				jobj.put("state", 24);
				jobj.put("radius", radius);
				jobj.put("count", count);
				
				PapagoJNI.UCR.request_forLocationUpdate(jobj,m_ULTIMA_Handler);
			}
			else
			{
				JSONObject jobj   = new JSONObject();
				jobj.put("state", 9);
			
				jobj.put("radius", radius);
				jobj.put("count", count);
				
				PapagoJNI.UCR.request_forLocationUpdate(jobj,m_ULTIMA_Handler);
			}
		}
		catch(JSONException jex)
		{
			jex.printStackTrace();
		}
	}
	
	/**
	 * Any int is accepted, including zero or a negative value, and takes effect at the next
	 * locationForceUpdate.
	 */
	public void locationSetRaduis(int radius)
	{
		loganything("Set radius: " + String.valueOf(radius), false);
		this.radius = radius;
	}
	
	public void locationSetResultCount(int count)
	{
		loganything("Set Count: " + String.valueOf(count), false);
		this.count = count;
	}
	
	public int locationGetRaduis()
	{
		loganything("Get radius: " + String.valueOf(radius), false);
		return radius;
	}
	
	public int locationGetResultCount()
	{
		loganything("Get Count: " + String.valueOf(count), false);
		return count;
	}
	
	/**
	 * Appends to the shared Ultima_breadcrumbs array without sending anything. A JSONException
	 * drops the breadcrumb silently.
	 */
	public void addbreadcrumbs(Breadcrumb breadcrumb)
	{
		try
		{
			JSONObject jobj = new JSONObject();
			jobj.put("type", breadcrumb.type);
			jobj.put("userbehavior", breadcrumb.userbehavior);
			jobj.put("timestamp", breadcrumb.timestamp);
	
			PapagoJNI.Ultima_breadcrumbs.put(jobj);
		}
		catch(JSONException jex)
		{
		
		}
	}
	
	public void locationSetGPS(Point currlocation , Point snapPoint , boolean ob, int speed, int heading)
	{
		loganything("Add Gps Track Start", false);
		
		// flush the collected track once it reaches 20 points
		if( PapagoJNI.Ultima_track.length() >= 20)
		{
			loganything("Add Gps Track Reach Limit", false);
			locationForceUpdate();
		}
		
		try
		{
			// Every value is stored as a string; for example ob becomes "true" or "false" and
			// speed 60 becomes "60".
			JSONObject jobj = new JSONObject();
			jobj.put("lx", String.valueOf(currlocation.x));
			jobj.put("ly", String.valueOf(currlocation.y));
			jobj.put("snaplx", String.valueOf(snapPoint.x));
			jobj.put("snaply", String.valueOf(snapPoint.y));
			jobj.put("ob", String.valueOf(ob));
			jobj.put("speed", String.valueOf(speed));
			jobj.put("heading", String.valueOf(heading));
			
			loganything("Add Gps Track Put to ArrayList", false);
			PapagoJNI.Ultima_track.put(jobj);
		}
		catch(Exception approx)
		{
			loganything("Add Gps Track Exception : " + approx.toString(), true);
		}
	}
	
	public void locationStartNaviSession(NaviSession session)
	{
		// session.toString() is evaluated before the try block, so a null session throws
		// NullPointerException to the caller.
		loganything("Set NaviSession: " + session.toString(), false);
		
		try
		{
			// Replaces any session already stored, so starting a new session overwrites the
			// previous one instead of merging with it.
			PapagoJNI.Ultima_navisession = new JSONObject();
			//id
			PapagoJNI.Ultima_navisession.put("id", session.id);
			//source
			JSONObject sourceObj = new JSONObject();
			sourceObj.put("lx", session.source.lx);
			sourceObj.put("ly", session.source.ly);
			sourceObj.put("name", session.source.name);
			sourceObj.put("address", session.source.address);
			PapagoJNI.Ultima_navisession.put("source", sourceObj);
			//dest
			JSONObject dstObj = new JSONObject();
			dstObj.put("lx", session.destination.lx);
			dstObj.put("ly", session.destination.ly);
			dstObj.put("name", session.destination.name);
			dstObj.put("address", session.destination.address);
			PapagoJNI.Ultima_navisession.put("destination", dstObj);
			//navi setting
			PapagoJNI.Ultima_navisession.put("setting", session.setting);
			//share
			JSONObject shareObj = new JSONObject();
						
			// A share destination named "NoShareDest", in any letter case, marks that nothing is
			// shared, and "shareDest" is stored as an empty string. Otherwise a nested object
			// holding the destination and eta is stored.
			if( session.shareDest.dest.name.equalsIgnoreCase("NoShareDest"))
			{
				PapagoJNI.Ultima_navisession.put("shareDest", "");
			}
			else
			{
				JSONObject destObj = new JSONObject();
				destObj.put("name", session.shareDest.dest.name);
				destObj.put("lx", session.shareDest.dest.lx);
				destObj.put("ly", session.shareDest.dest.ly);
				destObj.put("address", session.shareDest.dest.address);
			
				shareObj.put("destination", destObj);
				shareObj.put("eta", session.shareDest.eta);
				PapagoJNI.Ultima_navisession.put("shareDest", shareObj);
				
			}
		}
		catch(JSONException appiox)
		{
			// Clearing the field on failure keeps a partly built session from remaining in shared
			// state.
			PapagoJNI.Ultima_navisession = null;
		}
	}
	
	public void locationEndNaviSession()
	{
		loganything("NaviSession End", false);
		PapagoJNI.Ultima_navisession = null;
	}
	
	/**
	 * Returns the object referenced by the static field itself, so callers see whatever PapagoJNI
	 * currently holds there.
	 */
	public PALOCATION locationGetInfo()
	{
		return PapagoJNI.Ultima_PALocation;
	}

	public PALOCATION PanMdoe_GetInfo() {
		return PapagoJNI.Ultima_PANMODE_PALocation;
	}
	
	public RecentlyPAEvents GetRecentPAEvents()
	{	
		return PapagoJNI.Ultima_RecentlyPAEvents_Info;
	}
	
	//All == 0
	//Jam == 0x100
	//Accident == 0x200
	//Hazard == 0x300
	//Police == 0x400
	//Camera == 0x500
	//Restaurant == 0x600
	//Chat == 0x700
	public void GerSpecificRRPAEventArray(ArrayList<PAEVENTS> pevents, int eventtype)
	{
		switch(eventtype)
		{
			case 0:
				pevents.addAll(PapagoJNI.Ultima_RecentlyPAEvents_Info.jam);
				pevents.addAll(PapagoJNI.Ultima_RecentlyPAEvents_Info.accident);
				pevents.addAll(PapagoJNI.Ultima_RecentlyPAEvents_Info.hazard);
				pevents.addAll(PapagoJNI.Ultima_RecentlyPAEvents_Info.police);
				pevents.addAll(PapagoJNI.Ultima_RecentlyPAEvents_Info.camera);
				pevents.addAll(PapagoJNI.Ultima_RecentlyPAEvents_Info.restaurant);
				pevents.addAll(PapagoJNI.Ultima_RecentlyPAEvents_Info.chat);
				break;
			case 0x100://jam
				pevents.addAll(PapagoJNI.Ultima_RecentlyPAEvents_Info.jam);
				break;
			case 0x200://Accident
				pevents.addAll(PapagoJNI.Ultima_RecentlyPAEvents_Info.accident);
				break;
			case 0x300://hazard
				pevents.addAll(PapagoJNI.Ultima_RecentlyPAEvents_Info.hazard);
				break;			
			case 0x400:
				pevents.addAll(PapagoJNI.Ultima_RecentlyPAEvents_Info.police);
				break;	
			case 0x500:
				pevents.addAll(PapagoJNI.Ultima_RecentlyPAEvents_Info.camera);
				break;	
			case 0x600:
				pevents.addAll(PapagoJNI.Ultima_RecentlyPAEvents_Info.restaurant);
				break;	
			case 0x700:
				pevents.addAll(PapagoJNI.Ultima_RecentlyPAEvents_Info.chat);
				break;	
			default:
				break;
				
		}
	}

	public void RetrieveWelcomeMSG(String token)
	{
		try
		{
			JSONObject jobj   = new JSONObject();
			jobj.put("state", 10);
			jobj.put("token", token);//token

			PapagoJNI.UCR.request_Base(jobj,m_ULTIMA_Handler);
		}
		catch(JSONException jex)
		{
			jex.printStackTrace();
		}
	}
	
	/**
	 * start and count are sent as strings under "start" and "rows"; for example, start 0 and count
	 * 20 give "start":"0","rows":"20".
	 */
	public void RetrievePAEventComments(String paeventid, String token, int start, int count)
	{
		try
		{
			JSONObject jobj   = new JSONObject();
			jobj.put("state", 11);
			jobj.put("pid", paeventid);
			jobj.put("token", token);
			jobj.put("rows", String.valueOf(count));
			jobj.put("start", String.valueOf(start));
			PapagoJNI.UCR.request_Base(jobj,m_ULTIMA_Handler);
		}
		catch(JSONException jex)
		{
			jex.printStackTrace();
		}
	}

	public void PostCommentsToPAEvens(String paeventid, String token, String comments)
	{
		try
		{
			JSONObject jobj   = new JSONObject();
			jobj.put("state", 12);
			jobj.put("pid", paeventid);
			jobj.put("token", token);
			jobj.put("comments", comments);
			PapagoJNI.UCR.request_Base(jobj,m_ULTIMA_Handler);
		}
		catch(JSONException jex)
		{
			jex.printStackTrace();
		}
	}
	
	public void DeleteCommentsFromPAEvens(String paeventid, String commentsid, String token)
	{
		try
		{
			JSONObject jobj   = new JSONObject();
			jobj.put("state", 13);
			jobj.put("pid", paeventid);
			jobj.put("pcid", commentsid);
			jobj.put("token", token);
			PapagoJNI.UCR.request_Base(jobj,m_ULTIMA_Handler);
		}
		catch(JSONException jex)
		{
			jex.printStackTrace();
		}
	}
	
	public void GetPAUserNotification(String gid, String token)
	{
		try
		{
			JSONObject jobj   = new JSONObject();
			jobj.put("state", 14);
			jobj.put("gid", gid);
			jobj.put("token", token);
			PapagoJNI.UCR.request_Base(jobj,m_ULTIMA_Handler);
		}
		catch(JSONException jex)
		{
			jex.printStackTrace();
		}
	}

	public void CheckPAUserNotification(String gid, String token)
	{
		try
		{
			JSONObject jobj   = new JSONObject();
			jobj.put("state", 15);
			jobj.put("gid", gid);
			jobj.put("token", token);
	
			PapagoJNI.UCR.request_Base(jobj,m_ULTIMA_Handler);
		}
		catch(JSONException jex)
		{
			jex.printStackTrace();
		}
	}
	
	/**
	 * The center and radius go out as strings under lx/ly/radius, unlike the numeric pntx/pnty
	 * used by other requests.
	 */
	public void RetrieveNearbyRestaurants(String token, Point pntCenter, int radius)
	{
		try
		{
			JSONObject jobj   = new JSONObject();
			jobj.put("state", 16);
			jobj.put("token", token);
			jobj.put("lx", String.valueOf(pntCenter.x));
			jobj.put("ly", String.valueOf(pntCenter.y));
			jobj.put("radius", String.valueOf(radius));
	
			PapagoJNI.UCR.request_Base(jobj,m_ULTIMA_Handler);
		}
		catch(JSONException jex)
		{
			jex.printStackTrace();
		}
	}
	
	public void Get_PAEvent_by_paeventid(String paeventid, String token)
	{
		try
		{
			JSONObject jobj   = new JSONObject();
			jobj.put("state", 17);
			jobj.put("token", token);
			jobj.put("pid", paeventid);
			PapagoJNI.UCR.request_Base(jobj,m_ULTIMA_Handler);
		}
		catch(JSONException jex)
		{
			jex.printStackTrace();
		}
	}
	
	/**
	 * The caller's object is nested whole under the key "jobj".
	 */
	public void Update_PAUser_Facebook_FriendsList(String gid, String token, JSONObject fbjobject)
	{
		try
		{
			JSONObject jobj   = new JSONObject();
			jobj.put("state", 18);
			jobj.put("gid", gid);
			jobj.put("token", token);
			jobj.put("jobj", fbjobject);
			PapagoJNI.UCR.request_Base(jobj,m_ULTIMA_Handler);
		}
		catch(JSONException jex)
		{
			jex.printStackTrace();
		}
	}

	/**
	 * Note the ordering: this online variant uses state 20, while
	 * Get_PAUser_FriendsList_With_Facebook below uses 19.
	 */
	public void Get_PAUser_FriendsList_With_Facebook_Online(String gid, String token)
	{
		try
		{
			JSONObject jobj   = new JSONObject();
			jobj.put("state", 20);
			jobj.put("gid", gid);
			jobj.put("token", token);
			PapagoJNI.UCR.request_Base(jobj,m_ULTIMA_Handler);
		}
		catch(JSONException jex)
		{
			jex.printStackTrace();
		}
	}
	
	public void Get_PAUser_FriendsList_With_Facebook(String gid, String token)
	{
		try
		{
			JSONObject jobj   = new JSONObject();
			jobj.put("state", 19);
			jobj.put("gid", gid);
			jobj.put("token", token);
			PapagoJNI.UCR.request_Base(jobj,m_ULTIMA_Handler);
		}
		catch(JSONException jex)
		{
			jex.printStackTrace();
		}
	}
	
	/**
	 * The other user's id goes under "withGID"; state 22 in Be_Alone takes only the token.
	 */
	public void Be_Together_with_Someone(String withgid, String token)
	{
		try
		{
			JSONObject jobj   = new JSONObject();
			jobj.put("state", 21);
			jobj.put("withGID", withgid);
			jobj.put("token", token);
			PapagoJNI.UCR.request_Base(jobj,m_ULTIMA_Handler);
		}
		catch(JSONException jex)
		{
			jex.printStackTrace();
		}
	}
	
	public void Be_Alone(String Token)
	{
		try
		{
			JSONObject jobj   = new JSONObject();
			jobj.put("state", 22);
			jobj.put("token", Token);
			PapagoJNI.UCR.request_Base(jobj,m_ULTIMA_Handler);
		}
		catch(JSONException jex)
		{
			jex.printStackTrace();
		}
	}
}
