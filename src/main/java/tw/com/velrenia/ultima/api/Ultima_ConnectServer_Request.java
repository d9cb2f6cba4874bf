/*
 * Runs Ultima server calls on threads through three independent FIFO queues: location updates, map
 * pan-mode lookups, and a general queue for user, event, comment, notification, friend and
 * together calls. A request method appends a JSONObject of parameters, plus a Handler for two
 * queues, and doExecuteQueue_* starts one low-priority thread only when that queue is idle. The
 * worker reads entry 0, makes one HTTP call on the queue's own AnyRestClient, and in finally calls
 * ConnectionEnd_*, which drops entry 0, clears the busy flag and starts the next. Replies go to
 * the Handler at index 0 or into static PapagoJNI fields.
 */
package tw.com.velrenia.ultima.api;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelnevan.M7.PapagoJNI;
import com.ixretix.S1.Papago;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.velrenia.nativeui.ppgclass.javaRouteResultData;
import tw.com.velrenia.nativeui.ppgclass.javaSNaviStickyResult;
import tw.com.velrenia.nativeui.ppgclass.javaSOption;
import tw.com.velrenia.net.AnyRestClient;
import tw.com.velrenia.ultima.jclass.PAEVENTS;
import tw.com.velrenia.ultima.jclass.v20131201.NaviSession;
import tw.com.velrenia.ultima.jclass.v20131201.PAUSERS;
import tw.com.quaravel.provider.IAccountContract;

/**
 * Each instance owns its own three queues, busy flags and REST clients, so requests made through
 * two instances are queued separately. Message replies use what to name the call and arg1 for the
 * outcome: 1 for a 200 reply whose parsed result, if any, is in obj, 2 for any other HTTP status,
 * and 5 when an exception was thrown while building, sending or parsing.
 */
public class Ultima_ConnectServer_Request {

	/**
	 * Path prefixes for the server API. Each worker formats one of them into its URL, so the calls
	 * in this class target four API versions side by side, and changing one constant moves every
	 * endpoint that uses it.
	 */
	final private String m_API_Version_1dot0 = "v20130719";
	final private String m_API_Version_2dot0 = "v20131028";
	final private String m_API_Version_2dot1 = "v20131201";
	final private String m_API_Version_2dot2 = "v20140310";
	
	/**
	 * Pending location-update parameters; index 0 is the entry the running worker reads. There is
	 * no handler list for this queue because request_forLocationUpdate does not store its handler
	 * and the location worker posts no Message.
	 */
	private ArrayList<JSONObject> m_parameter_queue_forLocationUpdate = new ArrayList<JSONObject>();
	
	/**
	 * The pan-mode parameter and handler lists are kept index-aligned. Both are trimmed and
	 * appended together.
	 */
	private ArrayList<JSONObject> m_parameter_queue_forMapPanMode = new ArrayList<JSONObject>();
	/**
	 * Handlers for pan-mode replies. An entry may be null, in which case the worker's Message is
	 * simply not sent.
	 */
	private ArrayList<Handler> m_handler_queue_forMapPanMode = new ArrayList<Handler>();
	
	/**
	 * General-queue parameters. Each entry must carry an integer "state" that doExecuteQueue_Base
	 * maps to a worker, plus whatever keys that worker reads, such as token, gid or pid. Index 0
	 * belongs to the running worker until ConnectionEnd_Base removes it.
	 */
	private ArrayList<JSONObject> m_parameter_queue_Base = new ArrayList<JSONObject>();
	/**
	 * Handlers for the general queue, index-aligned with the parameter list. Every access locks
	 * this list itself, because Remove_Handler edits it without holding the object's monitor while
	 * workers post to index 0 from their own threads.
	 */
	private ArrayList<Handler> m_handler_queue_Base = new ArrayList<Handler>();
	
	/**
	 * Busy flags, one per queue. A flag is true from the moment a worker thread is started until
	 * the matching ConnectionEnd_* clears it, and that is what keeps each queue to one request in
	 * flight.
	 */
	private boolean m_isConnecton_forLocationUpdate_Still_in_Prograss = false;
	private boolean m_isConnecton_forMapPanMode_Still_in_Prograss = false;
	private boolean m_isConnecton_Base_Still_in_Prograss = false;
	
	/**
	 * Enables debug-level output in loganything; error-level messages are written whatever this
	 * holds.
	 */
	private boolean logsomething = false;
	
	/**
	 * One client per queue because each client keeps the status code and body of its last call,
	 * read back with getHttpStatusCode and getBody after the request returns. The three queues run
	 * concurrently, so a shared client could hand one worker another worker's reply.
	 */
	private AnyRestClient anyRestClient_forLocationUpdate;
	private AnyRestClient anyRestClient_forMapPanMode;
	private AnyRestClient anyRestClient_Base;
	
	/**
	 * All three clients get the same server URL, timeout and User-Agent header, fetched once from
	 * the shared Papago context and applied to each in turn.
	 */
	public Ultima_ConnectServer_Request(boolean logsomething)
	{
		super();
		try
		{
			this.logsomething = logsomething;
			// The User-Agent comes from the native layer and the base URL from the account
			// provider; both are read once here and reused for the three clients below.
			String SyncUA = PapagoJNI.GetUserAgent(Papago.getPapagoContext(),"Ultima");
			String ultimaAPIServer = IAccountContract.getUltimaServerUrl(Papago.getPapagoContext());
			
			// Location-update client; only Runnable_locationForceUpdate uses it.
			anyRestClient_forLocationUpdate = new AnyRestClient(Papago.getPapagoContext());
			anyRestClient_forLocationUpdate.initialize(ultimaAPIServer);
			//------- setup API Timeout ---------------------
			anyRestClient_forLocationUpdate.SetTimeout(35);
			anyRestClient_forLocationUpdate.addHeader("User-Agent",SyncUA); 
			
			
			// Pan-mode client; only Runnable_GetPALocationOnPanMode uses it.
			anyRestClient_forMapPanMode = new AnyRestClient(Papago.getPapagoContext());
			anyRestClient_forMapPanMode.initialize(ultimaAPIServer);	
			//------- setup API Timeout ---------------------
			anyRestClient_forMapPanMode.SetTimeout(35);
			anyRestClient_forMapPanMode.addHeader("User-Agent",SyncUA);
			
			// General client shared by every Base worker; because the Base queue runs one worker
			// at a time, their status codes and bodies never overlap on it.
			anyRestClient_Base = new AnyRestClient(Papago.getPapagoContext());
			anyRestClient_Base.initialize(ultimaAPIServer);
			//------- setup API Timeout ---------------------
			anyRestClient_Base.SetTimeout(35);
			anyRestClient_Base.addHeader("User-Agent",SyncUA);
		}
		catch(Exception ex)
		{
			// Setup failure is only logged; the constructor still returns an object.
			loganything("Ultima_ConnectServer_Request Exception : " + ex.toString(),true);
		}
	}
	
//////////////////////////////////////////////////////////////////////////////////////////////
	public void Remove_Handler(String HandlerName)
	{
		// Holding the list lock here means a worker, which posts under the same lock, either sends
		// before the entry is cleared or finds null afterwards and sends nothing.
		synchronized(m_handler_queue_Base)
		{
			for(int i = 0;i<m_handler_queue_Base.size();i++)
			{
				// Matching uses Handler.toString(), so HandlerName must equal that exact text;
				// every queued entry with that text is cleared, not only the first one found.
				if(m_handler_queue_Base.size() > 0 && m_handler_queue_Base.get(i) != null && m_handler_queue_Base.get(i).toString().equals(HandlerName))
				{ 
					// The entry is set to null rather than removed: the parameter list is
					// untouched here, so a removal would shift handlers against their requests and
					// ConnectionEnd_Base would later drop the wrong one. Workers check for null
					// before sending.
					m_handler_queue_Base.set(i, null);
				}
			}
		}
	}
/////////////////////////////////////////////////////////////////////////////////////////////
	private void loganything(String text, boolean loge)
	{
		// loge picks Log.e, which is always written; otherwise Log.d is written only when
		// logsomething was set in the constructor.
		if (loge)
			Log.e("UltimaAPI_ServerConnection",text);
		else
		{
			if (logsomething)
				Log.d("UltimaAPI_ServerConnection",text);
		}
	}
/////////////////////////////////////////////////////////////////////////////////////////////
	public synchronized void request_forLocationUpdate(JSONObject jsonObject,Handler handler)
	{
		// The handler argument is ignored on this queue. Example of the bound: with 21 entries
		// queued, a new call removes index 1, the oldest waiting entry, and then appends, so the
		// queue stays at 21 and the running entry is never dropped.
		if(m_parameter_queue_forLocationUpdate.size() > 20) //bound the queue; index 0 is the request in progress
			m_parameter_queue_forLocationUpdate.remove(1);
		
		// Appended after the trim, so the newest request is always kept.
		m_parameter_queue_forLocationUpdate.add(jsonObject);
		
		// Starts a worker only if none is running; otherwise ConnectionEnd_forLocationUpdate
		// reaches this entry later.
		doExecuteQueue_forLocationUpdate();
	}	
///////////////////////////////////////////////////////////////////////////////////////////
	public synchronized void request_forMapPanMode(JSONObject jsonObject,Handler handler)
	{
		// Only the newest pan-mode request is kept. Any earlier pending parameters and handlers
		// are discarded before the new pair is added; a request in progress keeps index 0 until
		// its worker ends.
		int inProgress = m_isConnecton_forMapPanMode_Still_in_Prograss ? 1 : 0;
		// Example: worker busy and lists holding [A, B]; inProgress is 1, so subList(1, 2) is
		// cleared to [A], then C is added, giving [A, C]. When idle, inProgress is 0 and both
		// lists are emptied before C is added and started.
		m_parameter_queue_forMapPanMode.subList(inProgress, m_parameter_queue_forMapPanMode.size()).clear();
		m_handler_queue_forMapPanMode.subList(inProgress, m_handler_queue_forMapPanMode.size()).clear();
		
		m_parameter_queue_forMapPanMode.add(jsonObject);
		// Added together with the parameters so both lists stay the same length;
		// ConnectionEnd_forMapPanMode later removes index 0 from each.
		m_handler_queue_forMapPanMode.add(handler);
		
		doExecuteQueue_forMapPanMode();
	}
/////////////////////////////////////////////////////////////////////////////////////////
	public synchronized void request_Base(JSONObject jsonObject,Handler handler)
	{
		// The parameter is appended under this object's monitor and the handler additionally under
		// its list's lock, so both lists grow together for the worker and for ConnectionEnd_Base.
		m_parameter_queue_Base.add(jsonObject);
		synchronized(m_handler_queue_Base)
		{
			m_handler_queue_Base.add(handler);
		}
		
		// The general queue is never trimmed: every request waits its turn in arrival order.
		doExecuteQueue_Base();
	}
/////////////////////////////////////////////////////////////////////////////////////////	
	private void doExecuteQueue_forLocationUpdate()
	{
		// Only called from synchronized methods, so the test and the flag set act as one step and
		// at most one location worker runs at a time.
		if(m_isConnecton_forLocationUpdate_Still_in_Prograss == false)
		{
			// Set before the thread starts so a request arriving meanwhile does not start a second
			// worker.
			m_isConnecton_forLocationUpdate_Still_in_Prograss = true;
			
			Thread thread = new Thread(Runnable_locationForceUpdate);
			// Minimum priority is used for every worker thread started in this class.
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();
			
		}
	}
//////////////////////////////////////////////////////////////////////////////////////////
	private synchronized void ConnectionEnd_forLocationUpdate()
	{  
		// Removes the finished entry, always index 0 since the trim in request_forLocationUpdate
		// never touches index 0; entries appended meanwhile stay queued.
		m_parameter_queue_forLocationUpdate.remove(0);
		
		// Cleared before the call below, which starts a thread only when this flag is false.
		m_isConnecton_forLocationUpdate_Still_in_Prograss = false;
		
		if(m_parameter_queue_forLocationUpdate.size() != 0)
		{
			doExecuteQueue_forLocationUpdate();
		}
	}
//////////////////////////////////////////////////////////////////////////////////////////
	private void doExecuteQueue_forMapPanMode()
	{
		// Same idle test as the location queue; callers are synchronized, so only one pan-mode
		// worker runs at a time.
		if(m_isConnecton_forMapPanMode_Still_in_Prograss == false)
		{
			m_isConnecton_forMapPanMode_Still_in_Prograss = true;
			
			Thread thread = new Thread(Runnable_GetPALocationOnPanMode);
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();
			
		}
	}
//////////////////////////////////////////////////////////////////////////////////////////
	private synchronized void ConnectionEnd_forMapPanMode()
	{
		// Both lists drop index 0 together. request_forMapPanMode never removes index 0 while the
		// flag is set, so this is the request the worker just served.
		m_parameter_queue_forMapPanMode.remove(0);
		m_handler_queue_forMapPanMode.remove(0);
		
		m_isConnecton_forMapPanMode_Still_in_Prograss = false;
		
		// Normally at most one entry is left, the newest pan request made while the worker ran.
		if(m_parameter_queue_forMapPanMode.size() != 0)
		{
			doExecuteQueue_forMapPanMode();
		}
	}
//////////////////////////////////////////////////////////////////////////////////////////
private void doExecuteQueue_Base()
	{
		// Only one Base worker runs at a time; the flag stays set until ConnectionEnd_Base clears
		// it.
		if(m_isConnecton_Base_Still_in_Prograss == false)
		{
			m_isConnecton_Base_Still_in_Prograss = true;
			Thread thread = null;
			try
			{
				// Maps the state of entry 0 to a worker: 1 user info, 2 profile update, 3 own
				// events, 4 and 23 recent events, 5 post event, 6 photo upload, 7 event update, 10
				// welcome message, 11 to 13 comments, 14 and 15 notifications, 16 restaurants, 17
				// event by id, 18 to 20 friend lists, 21 and 22 together status.
				switch(m_parameter_queue_Base.get(0).getInt("state"))
				{
					case 1:
						{
							thread = new Thread(Runnable_getPAUserInfo);
						}
						break;
					case 2:
						{
							thread = new Thread(Runnable_updatePAUserInfo);
						}
						break;
					case 3:
						{
							thread = new Thread(Runnable_getMyPAEvents);
						}
						break;
					case 4:
						{
							thread = new Thread(Runnable_RetrieveRecentlyPAEvents);
						}
						break;
					case 5:
						{
							thread = new Thread(Runnable_postPAEvents);
						}
						break;
					case 6:
						{
							thread = new Thread(Runnable_uploadPAEventPhoto);
						}
						break;
					case 7:
						{
							thread = new Thread(Runnable_updatePAEvent);
						}
						break;
					case 10:
						{
							thread = new Thread(Runnable_getWelcomeMSG);
						}
						break;
					case 11:
						{
							thread = new Thread(Runnable_getPAEvent_Comments);
						}
						break;
					case 12:
						{
							thread = new Thread(Runnable_Post_Comments);
						}
						break;
					case 13:
						{
							thread = new Thread(Runnable_Delete_Comments);
						}
						break;
					case 14:
						{
							thread = new Thread(Runnable_GetPAUsser_Notification);
						}
						break;
					case 15:
						{
							thread = new Thread(Runnable_CheckPAUsser_Notification);
						}
						break;
					case 16:
						{
							thread = new Thread(Runnable_RetrieveNearbyRestaurants);
						}
						break;
					case 17:
						{
							thread = new Thread(Runnable_GetPAEventbypaeventid);
						}
						break;
					case 18:
						{
							thread = new Thread(Runnable_UpdatePAUsersFacebookFriendsList);
						}
						break;
					case 19:
						{
							thread = new Thread(Runnable_GetPAUsersFriendsLoginWithFacebook);
						}
						break;
					case 20:
						{
							thread = new Thread(Runnable_GetPAUsersFriendsLoginWithFacebookNow);
						}
						break;
					case 21:
						{
							thread = new Thread(Runnable_BeTogetherwithSomeone);
						}
						break;
					case 22:
						{
							thread = new Thread(Runnable_BeAlone);
						}
						break;
					// State 23 runs the same worker as state 4; that worker branches on state to
					// choose the API prefix and whether the token is sent.
					case 23:
						{
							thread = new Thread(Runnable_RetrieveRecentlyPAEvents);
						}
						break;
					// Any other state leaves thread null, so no worker is started here.
					default:
						break;
				}
				
				// The thread is started only after the switch, so a known state always gets
				// exactly one worker.
				if( thread != null )
				{
					thread.setPriority(Thread.MIN_PRIORITY);
					thread.start();
				}
			}
			catch(Exception ex)
			{
				// Reached when entry 0 has no integer "state": getInt throws JSONException and no
				// worker is started.
				loganything("doExecuteQueue_Base Exception : " + ex.toString(),true);
			}
		}
	}
//////////////////////////////////////////////////////////////////////////////////////////
	private synchronized void ConnectionEnd_Base()
	{  
		// Removes the finished request; only this method removes from the parameter list, so it is
		// always index 0.
		m_parameter_queue_Base.remove(0);
		
		synchronized(m_handler_queue_Base)
		{
			// Drops the handler paired with the finished request, even for workers that posted no
			// Message, so the next request meets its own handler at index 0.
			if(m_handler_queue_Base.size() >0)
				m_handler_queue_Base.remove(0);
		}
		
		m_isConnecton_Base_Still_in_Prograss = false;
		
		// Requests added while the worker ran are started here, one after another.
		if(m_parameter_queue_Base.size() != 0)
		{
			doExecuteQueue_Base();
		}
	}
/////////////////////////////////////////////////////////////////////////////////////////////////////////
	private void DoPAEventsArrayCopy(JSONArray srcPAEvents,ArrayList<PAEVENTS> desPAEvents)
	{
		// Replaces the contents of desPAEvents with one PAEVENTS per element of srcPAEvents. Every
		// key except commentscount is required: getString or getLong throws on a missing key, the
		// exception is only logged, and desPAEvents then holds just the events copied before the
		// failing element. createtime is parsed with the shared UTC date format. An empty array
		// leaves the list empty.
		try
		{
			// Cleared first, so callers see only this reply's events and never a merge with the
			// previous reply.
			desPAEvents.clear();
			for(int i=0;i<srcPAEvents.length();i++ )
			{
				PAEVENTS newPAEvents = new PAEVENTS();
				newPAEvents.paeventid = srcPAEvents.getJSONObject(i).getString("paeventid");
				newPAEvents.type = srcPAEvents.getJSONObject(i).getString("type");
				newPAEvents.lx = srcPAEvents.getJSONObject(i).getLong("lx");
				newPAEvents.ly = srcPAEvents.getJSONObject(i).getLong("ly");
				newPAEvents.snaplx = srcPAEvents.getJSONObject(i).getLong("snaplx");
				newPAEvents.snaply = srcPAEvents.getJSONObject(i).getLong("snaply");
				newPAEvents.photo_url = srcPAEvents.getJSONObject(i).getString("photo_url");
				newPAEvents.city = srcPAEvents.getJSONObject(i).getString("city");
				newPAEvents.town = srcPAEvents.getJSONObject(i).getString("town");
				newPAEvents.address = srcPAEvents.getJSONObject(i).getString("address");
				newPAEvents.pathid = srcPAEvents.getJSONObject(i).getString("pathid");		    
				newPAEvents.direction = srcPAEvents.getJSONObject(i).getString("direction");
				newPAEvents.heading = srcPAEvents.getJSONObject(i).getString("heading");
				newPAEvents.getthankscount = srcPAEvents.getJSONObject(i).getString("getthankscount");
				newPAEvents.message = srcPAEvents.getJSONObject(i).getString("message");
				newPAEvents.reporterid = srcPAEvents.getJSONObject(i).getString("reporterid");
				newPAEvents.reportername = srcPAEvents.getJSONObject(i).getString("reportername");
				newPAEvents.createtime = PapagoJNI.sdf_timezone_utc.parse(srcPAEvents.getJSONObject(i).getString("createtime"));
				// optString returns an empty string when the key is absent, which makes
				// commentscount the one optional field.
				newPAEvents.commentscount = srcPAEvents.getJSONObject(i).optString("commentscount");
			    desPAEvents.add(newPAEvents); 
			}
		}
		catch(Exception ex)
		{
			loganything("DoPAEventsArrayCopy Exception : " + ex.toString(),true);
		}
	}
/////////////////////////////////////////////////////////////////////////////////////////
	private Runnable Runnable_getPAUserInfo = new Runnable()
	{	
		// State 1 worker. Fetches the user named by gid with the entry's token and replies with
		// what 1 and a filled PAUSERS in obj.
		@SuppressWarnings("deprecation")
		public void run()
		{		
			// The Message is created before the try so the finally block can always send it,
			// carrying whichever arg1 the path that ran set.
			Message msg = new Message();
			msg.what = 1;
			try
			{    
		        loganything("getPAUserInfo " + "Start",false);  
		        
				// gid and token are required keys of the entry; a missing one throws before any
				// request is made and the reply carries arg1 5.
				anyRestClient_Base.get(String.format("%s/pausers/%s?token=%s&appid=%s",m_API_Version_2dot1,m_parameter_queue_Base.get(0).getString("gid"),m_parameter_queue_Base.get(0).getString("token"),PapagoJNI.appauth));
				
				if(anyRestClient_Base.getHttpStatusCode() == 200)
				{
				    loganything("getPAUserInfo " + "Server Return Code : 200",false);
				    // Every listed user field is required; the first missing key throws and the
				    // reply carries arg1 5 with no obj.
				    JSONObject jsonObject = new JSONObject(anyRestClient_Base.getBody());
				    PAUSERS mypausers = new PAUSERS();
				    mypausers.gid = jsonObject.getString("gid");
				    mypausers.name = jsonObject.getString("name");
				    mypausers.profile_icon_id = jsonObject.getString("profile_icon_id");
				    mypausers.thankscount = jsonObject.getInt("thankscount");
				    mypausers.getthankscount = jsonObject.getInt("getthankscount");
				    mypausers.speed = jsonObject.getInt("speed");
				    mypausers.createtime = PapagoJNI.sdf_timezone_utc.parse(jsonObject.getString("createtime"));
				    mypausers.lastupdatetime = PapagoJNI.sdf_timezone_utc.parse(jsonObject.getString("lastupdatetime"));
				    mypausers.visible = jsonObject.getString("visible");
				    mypausers.motd = jsonObject.getString("motd");
				    mypausers.lx = jsonObject.getLong("lx");
				    mypausers.ly = jsonObject.getLong("ly");
				    mypausers.snaplx = jsonObject.getLong("snaplx");
				    mypausers.snaply = jsonObject.getLong("snaply");
				    mypausers.mileage = jsonObject.getString("mileage");
				    mypausers.fbid = jsonObject.getString("fbid"); 
				    // On Android, getString coerces an object value to its JSON text, so
				    // naviStatus is read as nested data only when the server sent something
				    // non-empty; an empty string leaves the PAUSERS defaults in place.
				    if( jsonObject.getString("naviStatus").length() !=0 )
				    {
				    	mypausers.naviStatus.togetherCode = jsonObject.getJSONObject("naviStatus").getString("togetherCode");
    					// The same empty-string test guards shareDest. Destination lx and ly are
    					// kept as strings, while the user's own lx and ly above are longs.
    					if( jsonObject.getJSONObject("naviStatus").getString("shareDest").length() != 0 )
    					{
    						mypausers.naviStatus.shareDest.dest.name = jsonObject.getJSONObject("naviStatus").getJSONObject("shareDest").getJSONObject("destination").getString("name"); 
    						mypausers.naviStatus.shareDest.dest.lx =  jsonObject.getJSONObject("naviStatus").getJSONObject("shareDest").getJSONObject("destination").getString("lx");
    						mypausers.naviStatus.shareDest.dest.ly = jsonObject.getJSONObject("naviStatus").getJSONObject("shareDest").getJSONObject("destination").getString("ly");
    						mypausers.naviStatus.shareDest.dest.address = jsonObject.getJSONObject("naviStatus").getJSONObject("shareDest").getJSONObject("destination").getString("address");
    						mypausers.naviStatus.shareDest.eta = jsonObject.getJSONObject("naviStatus").getJSONObject("shareDest").getString("eta");
    					}
				    }
				    
				    // arg1 1 marks success with the parsed user in obj.
				    msg.arg1 = 1;
				    msg.obj = mypausers;  
				}
				else
				{
			    	loganything("getPAUserInfo " + "Server Return Code : " + String.valueOf(anyRestClient_Base.getHttpStatusCode()),true);
			    	// Any non-200 status gives arg1 2 and no obj; the status itself is only
			    	// logged.
			    	msg.arg1 = 2;
				}
			}
			catch (Exception ex) 
			{
				loganything("getPAUserInfo " + "Exception : " + ex.toString(),true);
				msg.arg1 = 5;
			}
			finally
			{
				// Posting under the handler list lock means a concurrent Remove_Handler either
				// runs first, leaving null and no post, or after the Message is already queued.
				synchronized(m_handler_queue_Base)
				{
					if(m_handler_queue_Base.size() >0 && m_handler_queue_Base.get(0) != null)
						m_handler_queue_Base.get(0).sendMessage(msg);
				}
				// Called after posting so index 0 is still this request's handler when the Message
				// is sent; calling it first would let the next request's handler receive this
				// reply.
				ConnectionEnd_Base();
			} 
		}
	};
//////////////////////////////////////////////////////////////////////////////////
	private Runnable Runnable_updatePAUserInfo = new Runnable()
	{	
		// State 2 worker. PUTs profile_icon_id, visible and motd for gid. The outcome is only
		// logged and no Message is sent, though ConnectionEnd_Base still drops the paired handler.
		@SuppressWarnings("deprecation")
		public void run()
		{			
			try
			{		
    			loganything("updatePAUserInfo" + "Start",false);
    			
    			JSONObject sendJSON = new JSONObject();
    			
    			sendJSON.put("profile_icon_id", m_parameter_queue_Base.get(0).getString("profile_icon_id"));
    			sendJSON.put("visible", m_parameter_queue_Base.get(0).getString("visible"));
    			sendJSON.put("motd", m_parameter_queue_Base.get(0).getString("motd"));
    			
    			// Uses m_API_Version_1dot0, unlike the state 1 read, which uses
    			// m_API_Version_2dot1.
    			anyRestClient_Base.putJSON(String.format("%s/pausers/%s?appid=%s&token=%s",m_API_Version_1dot0,m_parameter_queue_Base.get(0).getString("gid"),PapagoJNI.appauth,m_parameter_queue_Base.get(0).getString("token")),sendJSON.toString());
    			
    			if( anyRestClient_Base.getHttpStatusCode()==200 )
    			{
    				loganything("updatePAUserInfo"+ "Server Return Code : 200",false);
    			}
    			else
    			{
    				loganything("updatePAUserInfoServer Return Code : " + String.valueOf(anyRestClient_Base.getHttpStatusCode()),true);
    			}
			}
			catch (Exception ex) 
			{
				loganything("updatePAUserInfo" + "Exception : " + ex.toString(),true);
			}
			finally
			{
				ConnectionEnd_Base();
			} 
		}
	};
//////////////////////////////////////////////////////////////////////////////////
	private Runnable Runnable_getMyPAEvents = new Runnable()
	{	
		// State 3 worker. Lists the events of gid and replies with what 2 and a new ArrayList of
		// PAEVENTS.
		public void run()
		{			
			Message msg = new Message();
			msg.what = 2;
			try
			{    
				loganything("getMyPAEvents" + "Start",false);
				
			    anyRestClient_Base.get(String.format("%s/pausers/%s/paevents?token=%s&appid=%s",m_API_Version_1dot0,m_parameter_queue_Base.get(0).getString("gid"),m_parameter_queue_Base.get(0).getString("token"),PapagoJNI.appauth));
		    	
				if( anyRestClient_Base.getHttpStatusCode()==200  )
				{
				    loganything("getMyPAEvents " + "Server Return Code : 200",false);
			    
				    JSONObject jsonObject = new JSONObject(anyRestClient_Base.getBody());
				    // A fresh list per reply, so the handler owns obj and later calls do not
				    // change it.
				    ArrayList<PAEVENTS> myPAEvents = new ArrayList<PAEVENTS>();
				    JSONArray paeventsjsonArray = jsonObject.getJSONArray("paevents");
				    for(int i=0;i<paeventsjsonArray.length();i++)
				    {
				    	PAEVENTS newPAEvents = new PAEVENTS();
				    	
				    	// This endpoint names the id "id" and the time "createdAt", unlike the
				    	// "paeventid" and "createtime" keys DoPAEventsArrayCopy reads, so that
				    	// helper is not used here.
				    	newPAEvents.paeventid = paeventsjsonArray.getJSONObject(i).getString("id");
				    	newPAEvents.type = paeventsjsonArray.getJSONObject(i).getString("type");
					    newPAEvents.lx = paeventsjsonArray.getJSONObject(i).getLong("lx");
					    newPAEvents.ly = paeventsjsonArray.getJSONObject(i).getLong("ly");
					    newPAEvents.snaplx = paeventsjsonArray.getJSONObject(i).getLong("snaplx");
						newPAEvents.snaply = paeventsjsonArray.getJSONObject(i).getLong("snaply");
						newPAEvents.photo_url = paeventsjsonArray.getJSONObject(i).getString("photo_url");
						newPAEvents.city = paeventsjsonArray.getJSONObject(i).getString("city");
						newPAEvents.town = paeventsjsonArray.getJSONObject(i).getString("town");
						newPAEvents.address = paeventsjsonArray.getJSONObject(i).getString("address");
						newPAEvents.pathid = paeventsjsonArray.getJSONObject(i).getString("pathid");
						newPAEvents.direction = paeventsjsonArray.getJSONObject(i).getString("direction");
						newPAEvents.heading = paeventsjsonArray.getJSONObject(i).getString("heading");
						newPAEvents.getthankscount = paeventsjsonArray.getJSONObject(i).getString("getthankscount");
						newPAEvents.message =paeventsjsonArray.getJSONObject(i).getString("message");
						newPAEvents.reporterid =paeventsjsonArray.getJSONObject(i).getString("reporterid");
						newPAEvents.reportername =paeventsjsonArray.getJSONObject(i).getString("reportername");  
						newPAEvents.createtime = PapagoJNI.sdf_timezone_utc.parse( paeventsjsonArray.getJSONObject(i).getString("createdAt"));  
						newPAEvents.commentscount =paeventsjsonArray.getJSONObject(i).optString("commentscount");    
						
				    	myPAEvents.add(newPAEvents);
				    }
				    
				    // The whole reply is logged at debug level, only when logsomething is set.
				    loganything("getMyPAEvents" + "Get Info : " + jsonObject.toString(),false);
				    msg.arg1 = 1;
				    msg.obj = myPAEvents;   
				}
				else
				{
					loganything("getMyPAEvents" + "Server Return Code : " + String.valueOf(anyRestClient_Base.getHttpStatusCode()),true);
					msg.arg1 = 2;
				}
			}
			catch (Exception ex) 
			{
				loganything("getMyPAEvents"+ "Exception : " + ex.toString(),true);
				msg.arg1 = 5;
			}
			finally
			{
				synchronized(m_handler_queue_Base)
				{
					if(m_handler_queue_Base.size() >0 && m_handler_queue_Base.get(0) != null)
						m_handler_queue_Base.get(0).sendMessage(msg);
				}
				ConnectionEnd_Base();
			} 
		}
	};
//////////////////////////////////////////////////////////////////////////////////
	private Runnable Runnable_RetrieveRecentlyPAEvents = new Runnable()
	{	
		// Runs for states 4 and 23, replies with what 4, and refreshes the shared
		// PapagoJNI.Ultima_RecentlyPAEvents_Info in place. obj is that shared object, not a copy
		// made here, so the handler sees later refreshes through the same reference.
		public void run()
		{			
			Message msg = new Message();
			msg.what = 4;
			try
			{    
				loganything("RetrieveRecentlyPAEvents" + "Start",false);
				
				// State 4 uses m_API_Version_2dot0 and sends the token; state 23 uses
				// m_API_Version_2dot2 and sends none. count, pntx and pnty go through %d, so they
				// must be integers in the entry.
				if(m_parameter_queue_Base.get(0).getInt("state") == 4)
			    {
					anyRestClient_Base.get(String.format("%s/paevents/recently?token=%s&count=%d&appid=%s&lx=%d&ly=%d",m_API_Version_2dot0,
																															m_parameter_queue_Base.get(0).getString("token"),
																															m_parameter_queue_Base.get(0).getInt("count"),
																															PapagoJNI.appauth,
																															m_parameter_queue_Base.get(0).getInt("pntx"),
																															m_parameter_queue_Base.get(0).getInt("pnty")));
				}
				else
				if(m_parameter_queue_Base.get(0).getInt("state") == 23)
				{
					anyRestClient_Base.get(String.format("%s/paevents/recently?count=%d&appid=%s&lx=%d&ly=%d",m_API_Version_2dot2,
																															m_parameter_queue_Base.get(0).getInt("count"),
																															PapagoJNI.appauth,
																															m_parameter_queue_Base.get(0).getInt("pntx"),
																															m_parameter_queue_Base.get(0).getInt("pnty")));
				}
				
				if( anyRestClient_Base.getHttpStatusCode()==200  )
				{
				    loganything("RetrieveRecentlyPAEvents" + "Server Return Code : 200",false);
			    
				    JSONObject jsonObject = new JSONObject(anyRestClient_Base.getBody());

				    // totalcount is taken from the reply as sent; the per-category counts below
				    // are derived from list sizes instead.
				    PapagoJNI.Ultima_RecentlyPAEvents_Info.totalCount = jsonObject.getInt("totalcount");
				    
				    JSONObject classdata = jsonObject.getJSONObject("classdata");
				    JSONArray getArray;

				    // Each category must be present: getJSONArray throws when a key is absent,
				    // ending in arg1 5 with the earlier categories already replaced and the counts
				    // not updated.
				    getArray = classdata.getJSONArray("jam");
			    	if (getArray != null) 
			    		DoPAEventsArrayCopy(getArray,PapagoJNI.Ultima_RecentlyPAEvents_Info.jam);
			    	
			    	getArray = classdata.getJSONArray("accident");
			    	if (getArray != null) 
			    		DoPAEventsArrayCopy(getArray,PapagoJNI.Ultima_RecentlyPAEvents_Info.accident);
			    	
			    	getArray = classdata.getJSONArray("hazard");
			    	if (getArray != null) 
			    		DoPAEventsArrayCopy(getArray,PapagoJNI.Ultima_RecentlyPAEvents_Info.hazard);
			    	
			    	getArray = classdata.getJSONArray("police");
			    	if (getArray != null) 
			    		DoPAEventsArrayCopy(getArray,PapagoJNI.Ultima_RecentlyPAEvents_Info.police);
			    	
			    	getArray = classdata.getJSONArray("camera");
			    	if (getArray != null) 
			    		DoPAEventsArrayCopy(getArray,PapagoJNI.Ultima_RecentlyPAEvents_Info.camera);
			    	
			    	getArray = classdata.getJSONArray("restaurant");
			    	if (getArray != null) 
			    		DoPAEventsArrayCopy(getArray,PapagoJNI.Ultima_RecentlyPAEvents_Info.restaurant);
			    	
			    	getArray = classdata.getJSONArray("chat");
			    	if (getArray != null) 
			    		DoPAEventsArrayCopy(getArray,PapagoJNI.Ultima_RecentlyPAEvents_Info.chat);

				    // Counts are set after all copies, so each equals the size of its list; a
				    // reply with three jam entries leaves jam_count at 3.
				    PapagoJNI.Ultima_RecentlyPAEvents_Info.jam_count = PapagoJNI.Ultima_RecentlyPAEvents_Info.jam.size();
				    PapagoJNI.Ultima_RecentlyPAEvents_Info.accident_count = PapagoJNI.Ultima_RecentlyPAEvents_Info.accident.size();
				    PapagoJNI.Ultima_RecentlyPAEvents_Info.hazard_count = PapagoJNI.Ultima_RecentlyPAEvents_Info.hazard.size();
				    PapagoJNI.Ultima_RecentlyPAEvents_Info.police_count = PapagoJNI.Ultima_RecentlyPAEvents_Info.police.size();
				    PapagoJNI.Ultima_RecentlyPAEvents_Info.camera_count = PapagoJNI.Ultima_RecentlyPAEvents_Info.camera.size();
				    PapagoJNI.Ultima_RecentlyPAEvents_Info.restaurant_count = PapagoJNI.Ultima_RecentlyPAEvents_Info.restaurant.size();
				    PapagoJNI.Ultima_RecentlyPAEvents_Info.chat_count = PapagoJNI.Ultima_RecentlyPAEvents_Info.chat.size();
				    
				    loganything("RetrieveRecentlyPAEvents" + "Get Info : " + jsonObject.toString(),false);
				    msg.arg1 = 1;
				    msg.obj = PapagoJNI.Ultima_RecentlyPAEvents_Info;   
				}
				else
				{
					loganything("RetrieveRecentlyPAEvents" + "Server Return Code : " + String.valueOf(anyRestClient_Base.getHttpStatusCode()),true);
					msg.arg1 = 2;
				}
			}
			catch (Exception ex) 
			{
				loganything("RetrieveRecentlyPAEvents"+ "Exception : " + ex.toString(),true);
				msg.arg1 = 5;
			}
			finally
			{
				synchronized(m_handler_queue_Base)
				{
					if(m_handler_queue_Base.size() >0 && m_handler_queue_Base.get(0) != null)
						m_handler_queue_Base.get(0).sendMessage(msg);
				}
				ConnectionEnd_Base();
			} 
		}
	};
//////////////////////////////////////////////////////////////////////////////////
	private Runnable Runnable_postPAEvents = new Runnable()
	{	
		// State 5 worker. POSTs a new event built from the entry and replies with what 3 and the
		// new event id string in obj.
		public void run()
		{			
			Message msg = new Message();
			msg.what = 3;
			try
			{      
    			loganything("postPAEvents" + "Start",false);
    			
    			JSONObject sendJSON = new JSONObject();
    			
    			// Integer parameters are sent as strings: pntx and pnty become lx and ly, snappntx
    			// and snappnty become snaplx and snaply, and heading is converted to text. Every
    			// listed key must be present or nothing is sent.
    			sendJSON.put("lx", String.valueOf(m_parameter_queue_Base.get(0).getInt("pntx")));
    			sendJSON.put("ly", String.valueOf(m_parameter_queue_Base.get(0).getInt("pnty")));
    			sendJSON.put("snaplx", String.valueOf(m_parameter_queue_Base.get(0).getInt("snappntx")));
    			sendJSON.put("snaply", String.valueOf(m_parameter_queue_Base.get(0).getInt("snappnty")));
    			sendJSON.put("type", m_parameter_queue_Base.get(0).getString("type"));
    			sendJSON.put("address", m_parameter_queue_Base.get(0).getString("address"));
    			sendJSON.put("direction", m_parameter_queue_Base.get(0).getString("direction"));
    			sendJSON.put("city", m_parameter_queue_Base.get(0).getString("city"));
    			sendJSON.put("town", m_parameter_queue_Base.get(0).getString("town"));
    			sendJSON.put("pathid", m_parameter_queue_Base.get(0).getString("pathid"));
    			sendJSON.put("heading", String.valueOf(m_parameter_queue_Base.get(0).getInt("heading")));
    			sendJSON.put("message", m_parameter_queue_Base.get(0).getString("message"));
    			
    			
    			anyRestClient_Base.postJSON(String.format("%s/paevents?token=%s&appid=%s",m_API_Version_1dot0,m_parameter_queue_Base.get(0).getString("token"),PapagoJNI.appauth), sendJSON.toString());
    			
    			if( anyRestClient_Base.getHttpStatusCode()==200 )
    			{
    				loganything("postPAEvents"+ "Server Return Code : 200",false);
    				JSONObject jsonObject = new JSONObject(anyRestClient_Base.getBody());
    				
    				msg.arg1 = 1;
    				// Only paeventid is read from the reply; a 200 reply without it throws and the
    				// reply carries arg1 5.
    				msg.obj = jsonObject.getString("paeventid");
    			}
    			else
    			{
    				loganything("postPAEvents" + "Server Return Code : " + String.valueOf(anyRestClient_Base.getHttpStatusCode()),true);
    				msg.arg1 = 2;
    			}
			}
			catch (Exception ex) 
			{
				loganything("postPAEvents"+ "Exception : " + ex.toString(),true);
				msg.arg1 = 5;
			}
			finally
			{
				synchronized(m_handler_queue_Base)
				{
					if(m_handler_queue_Base.size() >0 && m_handler_queue_Base.get(0) != null)
						m_handler_queue_Base.get(0).sendMessage(msg);
				}
				ConnectionEnd_Base();
			} 
		}
	};
//////////////////////////////////////////////////////////////////////////////////
	private Runnable Runnable_uploadPAEventPhoto = new Runnable()
	{	
		// State 6 worker. Uploads the file at filePath as the photo of eventID. The result is only
		// logged and no Message is sent.
		@SuppressWarnings("deprecation")
		public void run()
		{					
			try
			{
				loganything("uploadPAEventPhoto" + "Start",false);
			     
			    anyRestClient_Base.postFile(String.format("%s/paevents/%s/photo?token=%s&appid=%s",m_API_Version_1dot0,m_parameter_queue_Base.get(0).getString("eventID"),m_parameter_queue_Base.get(0).getString("token"),PapagoJNI.appauth), m_parameter_queue_Base.get(0).getString("filePath"));
				
			    
			    if(anyRestClient_Base.getHttpStatusCode() == 200)
		    	{
		    		loganything("uploadPAEventPhoto" + "Server Return Code : 200",false);
		    	}
		    	else
		    	{
		    		loganything("uploadPAEventPhotoServer Return Code : " + String.valueOf(anyRestClient_Base.getHttpStatusCode()),true);	
		    	}
			}
			catch (Exception ex) 
			{
				loganything("uploadPAEventPhoto "+ "Exception : " + ex.toString(),true);
			}
			finally
			{
				ConnectionEnd_Base();
			} 
		}
	};
//////////////////////////////////////////////////////////////////////////////////
	private Runnable Runnable_updatePAEvent = new Runnable()
	{	
		// State 7 worker. PUTs the entry's action for eventID; no Message is sent.
		@SuppressWarnings("deprecation")
		public void run()
		{					
			try
			{
				loganything("updatePAEvent" + "Start",false);
     
    			JSONObject sendJSON = new JSONObject();
    			
    			sendJSON.put("action", m_parameter_queue_Base.get(0).getString("action"));
    			
    			anyRestClient_Base.putJSON(String.format("%s/paevents/%s?token=%s&appid=%s",m_API_Version_1dot0,m_parameter_queue_Base.get(0).getString("eventID"),m_parameter_queue_Base.get(0).getString("token"),PapagoJNI.appauth),sendJSON.toString());
    			
    			if( anyRestClient_Base.getHttpStatusCode()!=200 )
    			{
    				 // 404 asks the main activity to log in to Ultima again; other non-200 codes
    				 // are only logged.
    				 if( anyRestClient_Base.getHttpStatusCode() == 404 )
 			    		PapagoJNI.mActivity.ReLoginUltima();
 			    	else
 			    		loganything("updatePAEventServer Return Code : " + String.valueOf(anyRestClient_Base.getHttpStatusCode()),true);
    			}
    			else
    			{
    				loganything("updatePAEvent" + "Server Return Code : 200",false); 
    			}
			}
			catch (Exception ex) 
			{
				loganything("updatePAEvent" + "Exception : " + ex.toString(),true);
			}
			finally
			{
				ConnectionEnd_Base();
			} 
		}
	};
//////////////////////////////////////////////////////////////////////////////////
    private Runnable Runnable_GetPALocationOnPanMode = new Runnable()
	{	
		// Pan-mode worker. It refreshes PapagoJNI.Ultima_PANMODE_PALocation from nearbydata and
		// sends what 5 to the request's handler, with arg1 as the Base workers set it.
		// radius, count, pntx and pnty are formatted with %d, so they must be integers in the
		// request.
		public void run()
		{			
			Message msg = new Message();
			msg.what = 5;
			try
			{    
				loganything("GetPALocationOnPanMode" + "Start",false);
				
			    // Uses the pan-mode client, so this call can run while a Base or location request
			    // is in progress.
			    anyRestClient_forMapPanMode.get(String.format("%s/nearbydata?token=%s&appid=%s&radius=%d&count=%d&lx=%d&ly=%d",m_API_Version_2dot1,
				        m_parameter_queue_forMapPanMode.get(0).getString("token"),
				        PapagoJNI.appauth,
				        m_parameter_queue_forMapPanMode.get(0).getInt("radius"),
				        m_parameter_queue_forMapPanMode.get(0).getInt("count"),
				        m_parameter_queue_forMapPanMode.get(0).getInt("pntx"),
						m_parameter_queue_forMapPanMode.get(0).getInt("pnty")));
				
				if( anyRestClient_forMapPanMode.getHttpStatusCode()==200  )
				{
				    loganything("GetPALocationOnPanMode" + "Server Return Code : 200",false);
			    
				    JSONObject jsonObject = new JSONObject(anyRestClient_forMapPanMode.getBody());
				    //取出
				    JSONArray pausersjsonArray = jsonObject.getJSONArray("pausers");
				    // Both arrays are read before either shared list is cleared, so a reply
				    // missing one leaves the previous pan-mode data intact.
				    JSONArray paeventsjsonArray = jsonObject.getJSONArray("paevents");
				    //更新 pausers
				    loganything("GetPALocationOnPanMode" + "Update paUserStart",false);
				    // Cleared and refilled element by element; a parse failure part way leaves
				    // only the users read so far, and the events list is then left unchanged.
				    PapagoJNI.Ultima_PANMODE_PALocation.paUsers.clear();
				    for(int i=0;i<pausersjsonArray.length();i++)
				    {
					    PAUSERS newPAUsers = new PAUSERS();
					    newPAUsers.gid = pausersjsonArray.getJSONObject(i).getString("gid");
					    newPAUsers.name =pausersjsonArray.getJSONObject(i).getString("name");
					    newPAUsers.profile_icon_id = pausersjsonArray.getJSONObject(i).getString("profile_icon_id");
					    newPAUsers.thankscount = pausersjsonArray.getJSONObject(i).getInt("thankscount");
					    newPAUsers.getthankscount = pausersjsonArray.getJSONObject(i).getInt("getthankscount");
					    newPAUsers.speed = pausersjsonArray.getJSONObject(i).getInt("speed");
					    newPAUsers.createtime = PapagoJNI.sdf_timezone_utc.parse(pausersjsonArray.getJSONObject(i).getString("createtime"));
					    newPAUsers.lastupdatetime = PapagoJNI.sdf_timezone_utc.parse(pausersjsonArray.getJSONObject(i).getString("lastupdatetime"));
					    newPAUsers.visible = pausersjsonArray.getJSONObject(i).getString("visible");
					    newPAUsers.motd = pausersjsonArray.getJSONObject(i).getString("motd");
					    newPAUsers.lx = pausersjsonArray.getJSONObject(i).getLong("lx");
					    newPAUsers.ly = pausersjsonArray.getJSONObject(i).getLong("ly");
					    newPAUsers.snaplx = pausersjsonArray.getJSONObject(i).getLong("snaplx");
					    newPAUsers.snaply = pausersjsonArray.getJSONObject(i).getLong("snaply");
					    newPAUsers.mileage = pausersjsonArray.getJSONObject(i).getString("mileage");
						newPAUsers.fbid = pausersjsonArray.getJSONObject(i).getString("fbid");
					    // Same naviStatus and shareDest empty-string tests as in the user info
					    // worker.
					    if( pausersjsonArray.getJSONObject(i).getString("naviStatus").length() !=0 )
					    {
					    	newPAUsers.naviStatus.togetherCode = pausersjsonArray.getJSONObject(i).getJSONObject("naviStatus").getString("togetherCode");
					    	if( pausersjsonArray.getJSONObject(i).getJSONObject("naviStatus").getString("shareDest").length() != 0 )
					    	{
					    		newPAUsers.naviStatus.shareDest.dest.name = pausersjsonArray.getJSONObject(i).getJSONObject("naviStatus").getJSONObject("shareDest").getJSONObject("destination").getString("name"); 
					    		newPAUsers.naviStatus.shareDest.dest.lx = pausersjsonArray.getJSONObject(i).getJSONObject("naviStatus").getJSONObject("shareDest").getJSONObject("destination").getString("lx");
					    		newPAUsers.naviStatus.shareDest.dest.ly = pausersjsonArray.getJSONObject(i).getJSONObject("naviStatus").getJSONObject("shareDest").getJSONObject("destination").getString("ly");
					    		newPAUsers.naviStatus.shareDest.dest.address = pausersjsonArray.getJSONObject(i).getJSONObject("naviStatus").getJSONObject("shareDest").getJSONObject("destination").getString("address");
					    		newPAUsers.naviStatus.shareDest.eta = pausersjsonArray.getJSONObject(i).getJSONObject("naviStatus").getJSONObject("shareDest").getString("eta");
					    	}
					    }
					    PapagoJNI.Ultima_PANMODE_PALocation.paUsers.add(newPAUsers);
				    }
				    //更新 paevents
				    loganything("GetPALocationOnPanMode" + "Update paUserEnd and paEventsStart",false);
				    // Events are replaced only after all users parsed, so the two lists always
				    // come from the same reply on success.
				    PapagoJNI.Ultima_PANMODE_PALocation.paEvents.clear();
				    for(int i=0;i<paeventsjsonArray.length();i++)
				    {
				    	PAEVENTS newPAEvents = new PAEVENTS();
				    	newPAEvents.paeventid = paeventsjsonArray.getJSONObject(i).getString("paeventid");
				    	newPAEvents.type = paeventsjsonArray.getJSONObject(i).getString("type");
					    newPAEvents.lx = paeventsjsonArray.getJSONObject(i).getLong("lx");
					    newPAEvents.ly = paeventsjsonArray.getJSONObject(i).getLong("ly");
					    newPAEvents.snaplx = paeventsjsonArray.getJSONObject(i).getLong("snaplx");
						newPAEvents.snaply = paeventsjsonArray.getJSONObject(i).getLong("snaply");
						newPAEvents.photo_url = paeventsjsonArray.getJSONObject(i).getString("photo_url");
						newPAEvents.city = paeventsjsonArray.getJSONObject(i).getString("city");
						newPAEvents.town = paeventsjsonArray.getJSONObject(i).getString("town");
						newPAEvents.address = paeventsjsonArray.getJSONObject(i).getString("address");
						newPAEvents.pathid = paeventsjsonArray.getJSONObject(i).getString("pathid");
						newPAEvents.direction = paeventsjsonArray.getJSONObject(i).getString("direction");
						newPAEvents.heading = paeventsjsonArray.getJSONObject(i).getString("heading");
						newPAEvents.getthankscount = paeventsjsonArray.getJSONObject(i).getString("getthankscount");
						newPAEvents.message =paeventsjsonArray.getJSONObject(i).getString("message");
						newPAEvents.reporterid =paeventsjsonArray.getJSONObject(i).getString("reporterid");
						newPAEvents.reportername =paeventsjsonArray.getJSONObject(i).getString("reportername");
						// Pan-mode events use "paeventid" and "createtime", the same keys
						// DoPAEventsArrayCopy reads.
						newPAEvents.createtime = PapagoJNI.sdf_timezone_utc.parse(paeventsjsonArray.getJSONObject(i).getString("createtime"));
						newPAEvents.commentscount =paeventsjsonArray.getJSONObject(i).optString("commentscount");  
				    	PapagoJNI.Ultima_PANMODE_PALocation.paEvents.add(newPAEvents);
				    }
				    
				    loganything("GetPALocationOnPanMode" + "Update paEventsEnd",false);
				    
				    loganything("GetPALocationOnPanMode" + "Get Data Result : " +  jsonObject.toString(),false);
				    loganything("GetPALocationOnPanMode" + "Get Info : " + jsonObject.toString(),false);
				    // obj stays null; callers read the results from
				    // PapagoJNI.Ultima_PANMODE_PALocation.
				    msg.arg1 = 1;
				}
				else
				{
					loganything("GetPALocationOnPanMode" + "Server Return Code : " + String.valueOf(anyRestClient_forMapPanMode.getHttpStatusCode()),true);
					msg.arg1 = 2;
				}
			}
			catch (Exception ex) 
			{
				loganything("GetPALocationOnPanMode"+ "Exception : " + ex.toString(),true);
				msg.arg1 = 5;
			}
			finally
			{
				// Read without a lock: request_forMapPanMode runs under this object's monitor and
				// never removes index 0 while the busy flag is set, so this handler still belongs
				// to the request just served.
				if(m_handler_queue_forMapPanMode.size() >0 && m_handler_queue_forMapPanMode.get(0) != null)
					m_handler_queue_forMapPanMode.get(0).sendMessage(msg);
				ConnectionEnd_forMapPanMode();
			} 
		}
	};
//////////////////////////////////////////////////////////////////////////////////
	private Runnable Runnable_locationForceUpdate = new Runnable()
	{	
		// Location worker for states 9 and 24. It builds a report from the longitude, latitude,
		// speed and heading fields of PapagoJNI, the track and breadcrumb buffers and
		// navigation-session state, sends or queries it, and writes users, friends, events and
		// together status back into PapagoJNI. No Message is sent.
		@SuppressWarnings("deprecation")
		public void run()
		{			
		    try
		    {
		    	// Restarts the periodic update timer so it next fires 20 s after this forced
		    	// update began; removeCallbacks first keeps only one pending post.
		    	PapagoJNI.ultimaupdate_handler.removeCallbacks(PapagoJNI.ultimaupdate_Timer);
		    	PapagoJNI.ultimaupdate_handler.postDelayed(PapagoJNI.ultimaupdate_Timer, 20000L);
				
				loganything("locationForceUpdate" + "Start",false);
     
    			JSONObject sendJSON = new JSONObject();
    			
    			// radius and count are required integer keys of the entry and are sent as strings.
    			sendJSON.put("radius", String.valueOf(m_parameter_queue_forLocationUpdate.get(0).getInt("radius")));
    			sendJSON.put("count", String.valueOf(m_parameter_queue_forLocationUpdate.get(0).getInt("count")));
    			
    			JSONObject trackJson = new JSONObject();
    			//----- track -----------------------------------------------------------------
    			if( PapagoJNI.Ultima_track.length() == 0 )
    			{
    				// Only a point appended to an empty track gets a timestamp here, in seconds:
    				// getTime() counts milliseconds, so 7,250 ms becomes 7.
    				trackJson.put("timestamp",  String.valueOf(new Date().getTime()/1000));
    			}
    			
    			// The snapped position comes from the native navigation engine; without a sticky
    			// result snaplx and snaply are sent as "0". ob is always "false".
    			javaSNaviStickyResult snaviStickyResult =  PapagoJNI.Jni_NaviGetStickyResult();
    			
    			trackJson.put("lx", String.valueOf(PapagoJNI.longitude));
    			trackJson.put("ly", String.valueOf(PapagoJNI.latitude));
    			if( snaviStickyResult != null )
    			{
    				trackJson.put("snaplx", String.valueOf(snaviStickyResult.nPntfixGis_X));
    				trackJson.put("snaply", String.valueOf(snaviStickyResult.nPntfixGis_Y));
    			}
    			else
    			{
    				trackJson.put("snaplx", "0");
    				trackJson.put("snaply", "0");
    			}
    			trackJson.put("ob",  "false");
    			trackJson.put("speed",  String.valueOf(PapagoJNI.speedkm));
    			trackJson.put("heading",  String.valueOf(PapagoJNI.angle));
    			
    			loganything("Add Now Track Put to ArrayList",false);
				// The new point is appended to the shared track buffer, which grows until the
				// finally block replaces it with an empty array.
				PapagoJNI.Ultima_track.put(trackJson);
				
				JSONObject getTrackJSONObject = new JSONObject();
				getTrackJSONObject = PapagoJNI.Ultima_track.getJSONObject(0);
				// Covers a track whose first point has no timestamp, since the check above only
				// stamps a point added to an empty track; that first point then gets the current
				// time.
				if( getTrackJSONObject.opt("timestamp") == null )
				{
					getTrackJSONObject.put("timestamp",  String.valueOf(new Date().getTime()/1000));
					PapagoJNI.Ultima_track.put(0, getTrackJSONObject);
				}
							
				sendJSON.put("track", PapagoJNI.Ultima_track);
				
				// Starts a navigation session when a route is active, route results exist and no
				// session is held. Its id joins year, month, day, hour, minute and second without
				// separators or zero padding, using the deprecated Date getters.
				if(PapagoJNI.Ultima_navisession == null && PapagoJNI.isRoute() && PapagoJNI.RouteResultItems.size() != 0)
				{
					NaviSession naviSession = new NaviSession();
					javaRouteResultData javaRouteResultData = null;
					javaSOption jsOption = null; 
					Date mDate = new Date();
					SharedPreferences setting = null;
					
					naviSession.id = String.format("%s%s%s%s%s%s",mDate.getYear()+1900,mDate.getMonth()+1,mDate.getDate(),mDate.getHours(),mDate.getMinutes(),mDate.getSeconds());
					naviSession.source.lx = PapagoJNI.longitude;
					naviSession.source.ly = PapagoJNI.latitude;
					// The destination is the last entry of RouteResultItems; the size check above
					// guarantees it exists.
					javaRouteResultData = PapagoJNI.RouteResultItems.get(PapagoJNI.RouteResultItems.size()-1);
					naviSession.destination.lx = javaRouteResultData.pntPnt_X;
					naviSession.destination.ly = javaRouteResultData.pntPnt_Y;
					naviSession.destination.name = javaRouteResultData.wszName;
					// nTransportation picks the vehicle and nRoutePrefer the variant; an unmatched
					// pair gives an empty setting, and the selector is -1 when jsOption is null.
					switch(jsOption == null ? -1 : jsOption.nTransportation)
					{
					
						case 0: //Car
							{
								if (jsOption.nRoutePrefer == 0)  
									naviSession.setting = "car_optimal";
								else if (jsOption.nRoutePrefer == 1) 
									naviSession.setting = "car_shortestpath";
								else if (jsOption.nRoutePrefer == 2) 
									naviSession.setting = "car_highway_preferpath1";
								else if (jsOption.nRoutePrefer == 3) 
									naviSession.setting = "car_highway_preferpath2"; 
								else if (jsOption.nRoutePrefer == 4) 
									naviSession.setting = "car_highway_avoid"; 
								else
									naviSession.setting = "";
							}
							break;
						case 3: //Motorcycle
							{
								if (jsOption.nRoutePrefer == 0)  
									naviSession.setting = "motorcycle_optimal";
								else if (jsOption.nRoutePrefer == 1) 
									naviSession.setting = "motorcycle_shortestpath";
								else
									naviSession.setting = "";
							}
							break;
						case 4: //Scooter
							{
								if (jsOption.nRoutePrefer == 0) 
									naviSession.setting = "scooter_optimal";
								else if (jsOption.nRoutePrefer == 1) 
									naviSession.setting = "scooter_shortestpath";
								else
									naviSession.setting = "";
							}
							break;
						case 5: //bike
							{
								if (jsOption.nRoutePrefer == 0) 
									naviSession.setting = "bike_optimal";
								else if (jsOption.nRoutePrefer == 1) 
									naviSession.setting = "bike_shortestpath";
								else
									naviSession.setting = "";
							}
							break;
						case 6: //foot
							{
								if (jsOption.nRoutePrefer == 0)  
									naviSession.setting = "pedestrian_optimal";
								else if (jsOption.nRoutePrefer == 1) 
									naviSession.setting = "pedestrian_shortestpath";
								else
									naviSession.setting = "";
							}
							break;
						default:
							naviSession.setting = "";
							break;
					}
					
					// bShareDest, default false, decides whether the destination is shared; when
					// it is off the name "NoShareDest" is set instead.
					setting = PapagoJNI.mActivity.getSharedPreferences("com.ixretix.GoPad_preferences", Activity.MODE_PRIVATE);
					if(setting.getBoolean("bShareDest", false) && javaRouteResultData != null)
					{
						naviSession.shareDest.dest.name = javaRouteResultData.wszName;
						naviSession.shareDest.dest.lx = String.valueOf(javaRouteResultData.pntPnt_X);
						naviSession.shareDest.dest.ly = String.valueOf(javaRouteResultData.pntPnt_Y);
					}
					else
						naviSession.shareDest.dest.name = "NoShareDest";
					// The session goes to Ultima_OOM_API; this method only reads
					// Ultima_navisession afterwards.
					PapagoJNI.Ultima_OOM_API.locationStartNaviSession(naviSession);
				}
				
				SharedPreferences setting = PapagoJNI.mActivity.getSharedPreferences("com.ixretix.GoPad_preferences", Activity.MODE_PRIVATE);
				if(setting.getBoolean("bShareDest", false) && PapagoJNI.Ultima_navisession != null && PapagoJNI.isRoute())
				{ 

				}
				
				// While routing, the current session or an empty string is sent; with no active
				// route any open session is ended first and an empty navisession is sent.
				if(PapagoJNI.isRoute())
				{	
					if(PapagoJNI.Ultima_navisession == null)
						sendJSON.put("navisession", "");
					else
						sendJSON.put("navisession", PapagoJNI.Ultima_navisession);
				}
			    else
			    {
			        if(PapagoJNI.Ultima_navisession != null)
			        	PapagoJNI.Ultima_OOM_API.locationEndNaviSession();
			        sendJSON.put("navisession", "");
			    }
			    // Breadcrumbs are sent as gathered in PapagoJNI and replaced in the finally block.
			    sendJSON.put("breadcrumbs", PapagoJNI.Ultima_breadcrumbs);
			    
			    // State 9 POSTs the report for the logged-in user; state 24 only GETs nearby
			    // users, so the report built above is not sent. In the GET, %d requires
			    // PapagoJNI.longitude and latitude to be integral values.
			    if( m_parameter_queue_forLocationUpdate.get(0).getInt("state") == 9 )
			    	anyRestClient_forLocationUpdate.postJSON(String.format("%s/pausers/%s/locations?token=%s&appid=%s",m_API_Version_2dot2,PapagoJNI.Ultima_gid,PapagoJNI.Ultima_token,PapagoJNI.appauth),sendJSON.toString());
			    else if(m_parameter_queue_forLocationUpdate.get(0).getInt("state") == 24)
			    	anyRestClient_forLocationUpdate.get(String.format("%s/pausers/locations?appid=%s&radius=%d&count=%d&lx=%d&ly=%d",m_API_Version_2dot2,PapagoJNI.appauth,m_parameter_queue_forLocationUpdate.get(0).getInt("radius"),m_parameter_queue_forLocationUpdate.get(0).getInt("count"),PapagoJNI.longitude,PapagoJNI.latitude));
			    
			    if( anyRestClient_forLocationUpdate.getHttpStatusCode()==200 )
			    	{
			    		loganything("locationForceUpdate" + "Server Return Code : 200",false);
			    		// The reply body is parsed only on 200; every array read below is
			    		// required.
			    		JSONObject jsonObject = new JSONObject(anyRestClient_forLocationUpdate.getBody());  
			    		
					    JSONObject lastnotificationjs = null;
					    loganything("locationForceUpdate" + "Update paUserStart",false);
					    // Both lists are cleared for either state; state 24 refills neither, so
					    // after its reply paUsers and fbFriends are empty and only events and
					    // together status are filled.
					    PapagoJNI.Ultima_PALocation.paUsers.clear();
					    PapagoJNI.Ultima_PALocation.fbFriends.clear();
					    if(m_parameter_queue_forLocationUpdate.get(0).getInt("state") == 9)
					    {
						    //取出
						    JSONArray pausersjsonArray = jsonObject.getJSONArray("pausers");
						    
				    	    for(int i=0;i<pausersjsonArray.length();i++)
						    {
							    PAUSERS newPAUsers = new PAUSERS();
							    newPAUsers.gid = pausersjsonArray.getJSONObject(i).getString("gid");
							    newPAUsers.name =pausersjsonArray.getJSONObject(i).getString("name");
							    newPAUsers.profile_icon_id = pausersjsonArray.getJSONObject(i).getString("profile_icon_id");
							    newPAUsers.thankscount = pausersjsonArray.getJSONObject(i).getInt("thankscount");
							    newPAUsers.getthankscount = pausersjsonArray.getJSONObject(i).getInt("getthankscount");
							    newPAUsers.speed = pausersjsonArray.getJSONObject(i).getInt("speed");
							    newPAUsers.createtime = PapagoJNI.sdf_timezone_utc.parse(pausersjsonArray.getJSONObject(i).getString("createtime"));
							    newPAUsers.lastupdatetime = PapagoJNI.sdf_timezone_utc.parse(pausersjsonArray.getJSONObject(i).getString("lastupdatetime"));
							    newPAUsers.visible = pausersjsonArray.getJSONObject(i).getString("visible");
							    newPAUsers.motd = pausersjsonArray.getJSONObject(i).getString("motd");
							    newPAUsers.lx = pausersjsonArray.getJSONObject(i).getLong("lx");
							    newPAUsers.ly = pausersjsonArray.getJSONObject(i).getLong("ly");
							    newPAUsers.snaplx = pausersjsonArray.getJSONObject(i).getLong("snaplx");
							    newPAUsers.snaply = pausersjsonArray.getJSONObject(i).getLong("snaply");
							    newPAUsers.mileage = pausersjsonArray.getJSONObject(i).getString("mileage");
								newPAUsers.fbid = pausersjsonArray.getJSONObject(i).getString("fbid");
							    if( pausersjsonArray.getJSONObject(i).getString("naviStatus").length() !=0 )
							    {
							    	newPAUsers.naviStatus.togetherCode = pausersjsonArray.getJSONObject(i).getJSONObject("naviStatus").getString("togetherCode");
							    	if( pausersjsonArray.getJSONObject(i).getJSONObject("naviStatus").getString("shareDest").length() != 0 )
							    	{
							    		newPAUsers.naviStatus.shareDest.dest.name = pausersjsonArray.getJSONObject(i).getJSONObject("naviStatus").getJSONObject("shareDest").getJSONObject("destination").getString("name"); 
							    		newPAUsers.naviStatus.shareDest.dest.lx = pausersjsonArray.getJSONObject(i).getJSONObject("naviStatus").getJSONObject("shareDest").getJSONObject("destination").getString("lx");
							    		newPAUsers.naviStatus.shareDest.dest.ly = pausersjsonArray.getJSONObject(i).getJSONObject("naviStatus").getJSONObject("shareDest").getJSONObject("destination").getString("ly");
							    		newPAUsers.naviStatus.shareDest.dest.address = pausersjsonArray.getJSONObject(i).getJSONObject("naviStatus").getJSONObject("shareDest").getJSONObject("destination").getString("address");
							    		newPAUsers.naviStatus.shareDest.eta = pausersjsonArray.getJSONObject(i).getJSONObject("naviStatus").getJSONObject("shareDest").getString("eta");
							    	}
							    }
							    PapagoJNI.Ultima_PALocation.paUsers.add(newPAUsers);
						    }
				    	    
				    	    loganything("locationForceUpdate" + "Update paUserEnd and getDataStart",false);
				    	    //Last Notification
				    	    lastnotificationjs = jsonObject.optJSONObject("lastnotification");
				    	    if(lastnotificationjs != null)
				    	    {
				    	    	PapagoJNI.Ultima_PALocation.lastNotification.paeventid =lastnotificationjs.optString("paeventid");
				    	    	PapagoJNI.Ultima_PALocation.lastNotification.msgstring = lastnotificationjs.optString("msgstring");
				    	    }
				    	    //togetherstatus
				    	    if(jsonObject.getString("togetherCount").equalsIgnoreCase("0") && jsonObject.getString("togetherCode").length() != 0)
				    	    {

				    	    }
				    	    
				    	    // fbfriendsstatus is required for state 9; a missing array throws into
				    	    // the catch below, which also ends any open navigation session.
				    	    JSONArray fbfriendsstatusjsonArray = jsonObject.getJSONArray("fbfriendsstatus");
					    	   for(int i=0;i<fbfriendsstatusjsonArray.length();i++)
							    {
								    PAUSERS newPAUsers = new PAUSERS();
								    newPAUsers.gid = fbfriendsstatusjsonArray.getJSONObject(i).getString("gid");
								    newPAUsers.name =fbfriendsstatusjsonArray.getJSONObject(i).getString("name");
								    newPAUsers.profile_icon_id = fbfriendsstatusjsonArray.getJSONObject(i).getString("profile_icon_id");
								    newPAUsers.thankscount = fbfriendsstatusjsonArray.getJSONObject(i).getInt("thankscount");
								    newPAUsers.getthankscount = fbfriendsstatusjsonArray.getJSONObject(i).getInt("getthankscount");
								    newPAUsers.speed = fbfriendsstatusjsonArray.getJSONObject(i).getInt("speed");
								    newPAUsers.createtime = PapagoJNI.sdf_timezone_utc.parse(fbfriendsstatusjsonArray.getJSONObject(i).getString("createtime"));
								    newPAUsers.lastupdatetime = PapagoJNI.sdf_timezone_utc.parse(fbfriendsstatusjsonArray.getJSONObject(i).getString("lastupdatetime"));
								    newPAUsers.visible = fbfriendsstatusjsonArray.getJSONObject(i).getString("visible");
								    newPAUsers.motd = fbfriendsstatusjsonArray.getJSONObject(i).getString("motd");
								    newPAUsers.lx = fbfriendsstatusjsonArray.getJSONObject(i).getLong("lx");
								    newPAUsers.ly = fbfriendsstatusjsonArray.getJSONObject(i).getLong("ly");
								    newPAUsers.snaplx = fbfriendsstatusjsonArray.getJSONObject(i).getLong("snaplx");
								    newPAUsers.snaply = fbfriendsstatusjsonArray.getJSONObject(i).getLong("snaply");
								    newPAUsers.mileage = fbfriendsstatusjsonArray.getJSONObject(i).getString("mileage");
									newPAUsers.fbid = fbfriendsstatusjsonArray.getJSONObject(i).getString("fbid");
								    if( fbfriendsstatusjsonArray.getJSONObject(i).getString("naviStatus").length() !=0 )
								    {
								    	newPAUsers.naviStatus.togetherCode = fbfriendsstatusjsonArray.getJSONObject(i).getJSONObject("naviStatus").getString("togetherCode");
								    	if( fbfriendsstatusjsonArray.getJSONObject(i).getJSONObject("naviStatus").getString("shareDest").length() != 0 )
								    	{
								    		newPAUsers.naviStatus.shareDest.dest.name = fbfriendsstatusjsonArray.getJSONObject(i).getJSONObject("naviStatus").getJSONObject("shareDest").getJSONObject("destination").getString("name"); 
								    		newPAUsers.naviStatus.shareDest.dest.lx = fbfriendsstatusjsonArray.getJSONObject(i).getJSONObject("naviStatus").getJSONObject("shareDest").getJSONObject("destination").getString("lx");
								    		newPAUsers.naviStatus.shareDest.dest.ly = fbfriendsstatusjsonArray.getJSONObject(i).getJSONObject("naviStatus").getJSONObject("shareDest").getJSONObject("destination").getString("ly");
								    		newPAUsers.naviStatus.shareDest.dest.address = fbfriendsstatusjsonArray.getJSONObject(i).getJSONObject("naviStatus").getJSONObject("shareDest").getJSONObject("destination").getString("address");
								    		newPAUsers.naviStatus.shareDest.eta = fbfriendsstatusjsonArray.getJSONObject(i).getJSONObject("naviStatus").getJSONObject("shareDest").getString("eta");
								    	}
								    }
								    PapagoJNI.Ultima_PALocation.fbFriends.add(newPAUsers);
							    }
					    }
					    //更新 paevents
				    	loganything("locationForceUpdate" + "Update getDataEnd and paEventsStart",false);
					    PapagoJNI.Ultima_PALocation.paEvents.clear();
					    
					    // paevents is required for both states and uses the same keys as
					    // DoPAEventsArrayCopy.
					    JSONArray paeventsjsonArray = jsonObject.getJSONArray("paevents");
					    for(int i=0;i<paeventsjsonArray.length();i++)
					    {
					    	PAEVENTS newPAEvents = new PAEVENTS();
					    	newPAEvents.paeventid = paeventsjsonArray.getJSONObject(i).getString("paeventid");
					    	newPAEvents.type = paeventsjsonArray.getJSONObject(i).getString("type");
						    newPAEvents.lx = paeventsjsonArray.getJSONObject(i).getLong("lx");
						    newPAEvents.ly = paeventsjsonArray.getJSONObject(i).getLong("ly");
						    newPAEvents.snaplx = paeventsjsonArray.getJSONObject(i).getLong("snaplx");
							newPAEvents.snaply = paeventsjsonArray.getJSONObject(i).getLong("snaply");
							newPAEvents.photo_url = paeventsjsonArray.getJSONObject(i).getString("photo_url");
							newPAEvents.city = paeventsjsonArray.getJSONObject(i).getString("city");
							newPAEvents.town = paeventsjsonArray.getJSONObject(i).getString("town");
							newPAEvents.address = paeventsjsonArray.getJSONObject(i).getString("address");
							newPAEvents.pathid = paeventsjsonArray.getJSONObject(i).getString("pathid");
							newPAEvents.direction = paeventsjsonArray.getJSONObject(i).getString("direction");
							newPAEvents.heading = paeventsjsonArray.getJSONObject(i).getString("heading");
							newPAEvents.getthankscount = paeventsjsonArray.getJSONObject(i).getString("getthankscount");
							newPAEvents.message =paeventsjsonArray.getJSONObject(i).getString("message");
							newPAEvents.reporterid =paeventsjsonArray.getJSONObject(i).getString("reporterid");
							newPAEvents.reportername =paeventsjsonArray.getJSONObject(i).getString("reportername");
							newPAEvents.createtime = PapagoJNI.sdf_timezone_utc.parse(paeventsjsonArray.getJSONObject(i).getString("createtime"));
							newPAEvents.commentscount =paeventsjsonArray.getJSONObject(i).optString("commentscount");  
					    	PapagoJNI.Ultima_PALocation.paEvents.add(newPAEvents);
					    }
					    loganything("locationForceUpdate" + "Update paEventsEnd",false);
					    //Last Notification
					    lastnotificationjs = jsonObject.optJSONObject("lastnotification");
					    if(lastnotificationjs != null)
					    {
					    	PapagoJNI.Ultima_PALocation.lastNotification.paeventid =lastnotificationjs.optString("paeventid");
					    	PapagoJNI.Ultima_PALocation.lastNotification.msgstring = lastnotificationjs.optString("msgstring");
					    }
					    //togetherstatus
					    if(jsonObject.getString("togetherCount").equalsIgnoreCase("0") && jsonObject.getString("togetherCode").length() != 0)
					    {

					    }
                         
					    // togetherCount and togetherCode are required strings; a missing one
					    // throws after the lists were already refreshed.
					    PapagoJNI.ULTIMA_togetherCount = jsonObject.getString("togetherCount");
			    		PapagoJNI.ULTIMA_togetherCode = jsonObject.getString("togetherCode");
					    loganything("locationForceUpdate" + "Get Data Result : " +  jsonObject.toString(),false);
			    	}
			    	else if( anyRestClient_forLocationUpdate.getHttpStatusCode()==404 )
			    	{
			    		// 404 asks the main activity to log in to Ultima again.
			    		PapagoJNI.mActivity.ReLoginUltima();
			    	}
			    	else
			    	{
			    		loganything("locationForceUpdateServer Return Code : " + String.valueOf(anyRestClient_forLocationUpdate.getHttpStatusCode()) + "GG : " + anyRestClient_forLocationUpdate.getBody(),true);
			    	}
		    }
			catch (Exception ex) 
			{
				loganything("locationForceUpdate" + "Exception : " + ex.toString(),true);
				// Any failure, including a parse error in a 200 reply, ends an open navigation
				// session.
				if( PapagoJNI.Ultima_navisession != null )
					PapagoJNI.Ultima_OOM_API.locationEndNaviSession();
			}
			finally
			{
				// Buffers are replaced in every outcome, so each track point and breadcrumb is
				// sent at most once and points gathered for a failed call are dropped.
				PapagoJNI.Ultima_breadcrumbs = new JSONArray();
			    PapagoJNI.Ultima_track = new JSONArray();
				
				// Called last so the next queued location entry starts only after the buffers were
				// reset.
				ConnectionEnd_forLocationUpdate();
			} 
		}
	};
//////////////////////////////////////////////////////////////////////////////////
	private Runnable Runnable_getWelcomeMSG = new Runnable()
	{	
		// State 10 worker. Fetches the welcome message and replies with what 6 and the whole
		// parsed reply in obj.
		public void run()
		{			
			Message msg = new Message();
			msg.what = 6;
			try
			{    
				loganything("getWelcomeMSG" + "Start",false);
				
			    anyRestClient_Base.get(String.format("%s/welcomeMessage?token=%s&appid=%s",m_API_Version_2dot0,m_parameter_queue_Base.get(0).getString("token"),PapagoJNI.appauth));
				
				if( anyRestClient_Base.getHttpStatusCode()==200  )
				{
				    loganything("getWelcomeMSG" + "Server Return Code : 200",false);
				    JSONObject jsonObject = new JSONObject(anyRestClient_Base.getBody()) ;
				    msg.arg1 = 1;
				    msg.obj = jsonObject;
				}
				else
				{
				    loganything("getWelcomeMSG" + "Server Return Code : " + String.valueOf(anyRestClient_Base.getHttpStatusCode()),true);
				    msg.arg1 = 2;
				}
			}
			catch (Exception ex) 
			{
				loganything("getWelcomeMSG" + "Exception : " + ex.toString(),true);
				msg.arg1 = 5;
			}
			finally
			{
				synchronized(m_handler_queue_Base)
				{
					if(m_handler_queue_Base.size() >0 && m_handler_queue_Base.get(0) != null)
						m_handler_queue_Base.get(0).sendMessage(msg);
				}
				ConnectionEnd_Base();
			} 
		}
	};
	///////////////////////////////////////////////////////////////////////////////////
		private Runnable Runnable_getPAEvent_Comments = new Runnable()
		{	
			// State 11 worker. Fetches one page of comments for event pid, beginning at start with
			// rows items, both taken and sent as strings; replies with what 7 and the parsed
			// reply.
			public void run()
			{			
				Message msg = new Message();
				msg.what = 7;
				try
				{    
					loganything("getPAEvent_Comments" + "Start",false);
					
				    anyRestClient_Base.get(String.format("%s/paevents/%s/comments?token=%s&appid=%s&start=%s&rows=%s",m_API_Version_2dot0,m_parameter_queue_Base.get(0).getString("pid"),m_parameter_queue_Base.get(0).getString("token"),PapagoJNI.appauth,m_parameter_queue_Base.get(0).getString("start"),m_parameter_queue_Base.get(0).getString("rows")));
					
					if( anyRestClient_Base.getHttpStatusCode()==200  )
					{
					    loganything("getPAEvent_Comments" + "Server Return Code : 200",false);
					    JSONObject jsonObject = new JSONObject(anyRestClient_Base.getBody());
					    msg.arg1 = 1;
					    msg.obj = jsonObject;
					}
					else  
					{
					    loganything("getPAEvent_Comments" + "Server Return Code : " + String.valueOf(anyRestClient_Base.getHttpStatusCode()),true);
					    msg.arg1 = 2;
					}
				}
				catch (Exception ex) 
				{
					loganything("getPAEvent_Comments" + "Exception : " + ex.toString(),true);
					msg.arg1 = 5;
				}
				finally
				{
					synchronized(m_handler_queue_Base)
					{
						if(m_handler_queue_Base.size() >0 && m_handler_queue_Base.get(0) != null)
							m_handler_queue_Base.get(0).sendMessage(msg);
					}
					ConnectionEnd_Base();
				} 
			}
		};
	///////////////////////////////////////////////////////////////////////////////////
		private Runnable Runnable_Post_Comments = new Runnable()
		{	
			// State 12 worker. POSTs the entry's comments text as content on event pid; replies
			// with what 8 and the parsed reply.
			public void run()
			{			
				Message msg = new Message();
				msg.what = 8;
				try
				{    
					loganything("Post_Comments" + "Start",false);
					
					JSONObject sendJSON = new JSONObject();  
					
					sendJSON.put("content", m_parameter_queue_Base.get(0).getString("comments"));
					
					
					anyRestClient_Base.postJSON(String.format("%s/paevents/%s/comments?token=%s&appid=%s",m_API_Version_2dot0,m_parameter_queue_Base.get(0).getString("pid"),m_parameter_queue_Base.get(0).getString("token"),PapagoJNI.appauth),sendJSON.toString());
					
					if( anyRestClient_Base.getHttpStatusCode()==200  )
					{
					    loganything("Post_Comments" + "Server Return Code : 200",false);
					    JSONObject jsonObject = new JSONObject(anyRestClient_Base.getBody());
					    msg.arg1 = 1;
					    msg.obj = jsonObject;
					}
					else
					{
					    loganything("Post_Comments" + "Server Return Code : " + String.valueOf(anyRestClient_Base.getHttpStatusCode()),true);
					    msg.arg1 = 2;
					}
				}
				catch (Exception ex) 
				{
					loganything("Post_Comments" + "Exception : " + ex.toString(),true);
					msg.arg1 = 5;
				}
				finally
				{
					synchronized(m_handler_queue_Base)
					{
						if(m_handler_queue_Base.size() >0 && m_handler_queue_Base.get(0) != null)
							m_handler_queue_Base.get(0).sendMessage(msg);
					}
				    ConnectionEnd_Base();
				} 
			}
		};
     ///////////////////////////////////////////////////////////////////////////////////
		private Runnable Runnable_Delete_Comments = new Runnable()
		{	
			// State 13 worker. Deletes comment pcid of event pid; replies with what 9 and the
			// parsed reply, so a 200 reply without a JSON body ends as arg1 5.
			public void run()
			{			
				Message msg = new Message();
				msg.what = 9;
				try
				{    
					loganything("Delete_Comments" + "Start",false);
					
					// The prefix is joined by concatenation, then the rest of the path is
					// formatted.
					anyRestClient_Base.Delete(m_API_Version_2dot0 + String.format("/paevents/%s/comments/%s?token=%s&appid=%s",m_parameter_queue_Base.get(0).getString("pid"),m_parameter_queue_Base.get(0).getString("pcid"),m_parameter_queue_Base.get(0).getString("token"),PapagoJNI.appauth));
					
					if( anyRestClient_Base.getHttpStatusCode()==200  )
					{
					    loganything("Delete_Comments" + "Server Return Code : 200",false);
					    JSONObject jsonObject = new JSONObject(anyRestClient_Base.getBody());
					    msg.arg1 = 1;
					    msg.obj = jsonObject;
					}
					else
					{
					    loganything("Delete_Comments" + "Server Return Code : " + String.valueOf(anyRestClient_Base.getHttpStatusCode()),true);
					    msg.arg1 = 2;
					}
				}
				catch (Exception ex) 
				{
					loganything("Delete_Comments" + "Exception : " + ex.toString(),true);
					msg.arg1 = 5;
				}
				finally
				{
					synchronized(m_handler_queue_Base)
					{
						if(m_handler_queue_Base.size() >0 && m_handler_queue_Base.get(0) != null)
							m_handler_queue_Base.get(0).sendMessage(msg);
					}
					ConnectionEnd_Base();
				} 
			}
		};
////////////////////////////////////////////////////////////////////////////////////////////////////
		private Runnable Runnable_GetPAUsser_Notification = new Runnable()
			{	
				// State 14 worker. Fetches the notifications of gid and replies with what 10 and
				// the parsed reply.
				public void run()
				{			
					Message msg = new Message();
					msg.what = 10;
					try
					{    
						loganything("GetPAUsser_Notification" + "Start",false);
						
						anyRestClient_Base.get(String.format("%s/pausers/%s/notifications?token=%s&appid=%s",m_API_Version_2dot0,
																											m_parameter_queue_Base.get(0).getString("gid"),
																											m_parameter_queue_Base.get(0).getString("token"),
																											PapagoJNI.appauth));
						
						if( anyRestClient_Base.getHttpStatusCode()==200  )
						{
						    loganything("GetPAUsser_Notification" + "Server Return Code : 200",false);
						    JSONObject jsonObject = new JSONObject(anyRestClient_Base.getBody());
						    msg.arg1 = 1;
						    msg.obj = jsonObject;
						}
						else
						{
						    loganything("GetPAUsser_Notification" + "Server Return Code : " + String.valueOf(anyRestClient_Base.getHttpStatusCode()),true);
						    msg.arg1 = 2;
						}
					}
					catch (Exception ex) 
					{
						loganything("GetPAUsser_Notification" + "Exception : " + ex.toString(),true);
						msg.arg1 = 5;
					}
					finally
					{
						synchronized(m_handler_queue_Base)
						{
							if(m_handler_queue_Base.size() >0 && m_handler_queue_Base.get(0) != null)
								m_handler_queue_Base.get(0).sendMessage(msg);
						}
						ConnectionEnd_Base();
					} 
				}
			}; 
      /////////////////////////////////////////////////////////////////////////////////////////////
			private Runnable Runnable_CheckPAUsser_Notification = new Runnable()
			{	
				// State 15 worker. Calls checkNewNotification for gid and replies with what 11 and
				// the parsed reply.
				public void run()
				{			
					Message msg = new Message();
					msg.what = 11;
					try
					{    
						loganything("CheckPAUsser_Notification" + "Start",false);
						
						anyRestClient_Base.get(String.format("%s/pausers/%s/checkNewNotification?token=%s&appid=%s",m_API_Version_2dot0,
																											m_parameter_queue_Base.get(0).getString("gid"),
																											m_parameter_queue_Base.get(0).getString("token"),
																											PapagoJNI.appauth));
						
						if( anyRestClient_Base.getHttpStatusCode()==200  )
						{
						    loganything("GetPAUsser_Notification " + "Server Return Code : 200",false);
						    JSONObject jsonObject = new JSONObject(anyRestClient_Base.getBody());
						    msg.arg1 = 1;
						    msg.obj = jsonObject;
						}
						else
						{
						    loganything("CheckPAUsser_Notification" + "Server Return Code : " + String.valueOf(anyRestClient_Base.getHttpStatusCode()),true);
						    msg.arg1 = 2;
						}
					}
					catch (Exception ex) 
					{
						loganything("CheckPAUsser_Notification" + "Exception : " + ex.toString(),true);
						msg.arg1 = 5;
					}
					finally
					{
						synchronized(m_handler_queue_Base)
						{
							if(m_handler_queue_Base.size() >0 && m_handler_queue_Base.get(0) != null)
								m_handler_queue_Base.get(0).sendMessage(msg);
						}
						ConnectionEnd_Base();
					} 
				}
			};
			
//////////////////////////////////////////////////////////////////////////////
			private Runnable Runnable_RetrieveNearbyRestaurants = new Runnable()
			{	
				// State 16 worker. Searches restaurants with the entry's lx, ly and radius, sent
				// as d and all read as strings; the first 20 results are always requested. Replies
				// with what 12.
				public void run()
				{			
					Message msg = new Message();
					msg.what = 12;
					try
					{    
						loganything("RetrieveNearbyRestaurants" + "Start",false);
						
						anyRestClient_Base.get(String.format("%s/ultra/search/nearBy/restaurants?lx=%s&ly=%s&d=%s&&appid=%s&token=%s&start=0&rows=20",m_API_Version_2dot0,
																																						m_parameter_queue_Base.get(0).getString("lx"),
																																						m_parameter_queue_Base.get(0).getString("ly"),
																																						m_parameter_queue_Base.get(0).getString("radius"),
																																						PapagoJNI.appauth,
																																						m_parameter_queue_Base.get(0).getString("token")));
						if( anyRestClient_Base.getHttpStatusCode()==200  )
						{
						    loganything("RetrieveNearbyRestaurants" + "Server Return Code : 200",false);
						    JSONObject jsonObject = new JSONObject(anyRestClient_Base.getBody());
						    msg.arg1 = 1;
						    msg.obj = jsonObject;
						}
						else  
						{
						    loganything("RetrieveNearbyRestaurants" + "Server Return Code : " + String.valueOf(anyRestClient_Base.getHttpStatusCode()),true);
						    msg.arg1 = 2;
						}
					}
					catch (Exception ex) 
					{
						loganything("RetrieveNearbyRestaurants" + "Exception : " + ex.toString(),true);
						msg.arg1 = 5;
					}
					finally
					{
						synchronized(m_handler_queue_Base)
						{
							if(m_handler_queue_Base.size() >0 && m_handler_queue_Base.get(0) != null)
								m_handler_queue_Base.get(0).sendMessage(msg);
						}
						ConnectionEnd_Base();
					} 
				}
			};
	/////////////////////////////////////////////////////////////////////////////////////////////
			private Runnable Runnable_GetPAEventbypaeventid = new Runnable()
			{	
				// State 17 worker. Fetches event pid; the reply nests it under data and uses id
				// and createdAt keys, as in getMyPAEvents. Replies with what 13 and a PAEVENTS.
				public void run()
				{			
					Message msg = new Message();
					msg.what = 13;
					try
					{    
						loganything("GetPAEventbypaeventid" + "Start",false);
						
						anyRestClient_Base.get(String.format("%s/paevents/%s?token=%s&appid=%s",m_API_Version_2dot0,m_parameter_queue_Base.get(0).getString("pid"),m_parameter_queue_Base.get(0).getString("token"),PapagoJNI.appauth));
						if( anyRestClient_Base.getHttpStatusCode()==200  )
						{
						    loganything("GetPAEventbypaeventid" + "Server Return Code : 200",false);
						    JSONObject jsonObject = new JSONObject(anyRestClient_Base.getBody());
						    // The outer reply is replaced by its data object; a reply without data
						    // throws and gives arg1 5.
						    jsonObject = jsonObject.getJSONObject("data");
						    
						    PAEVENTS newPAEvents = new PAEVENTS();
					    	newPAEvents.paeventid = jsonObject.getString("id");
					    	newPAEvents.type = jsonObject.getString("type");
						    newPAEvents.lx = jsonObject.getLong("lx");
						    newPAEvents.ly = jsonObject.getLong("ly");
						    newPAEvents.snaplx = jsonObject.getLong("snaplx");
							newPAEvents.snaply = jsonObject.getLong("snaply");
							newPAEvents.photo_url = jsonObject.getString("photo_url");
							newPAEvents.city = jsonObject.getString("city");
							newPAEvents.town = jsonObject.getString("town");
							newPAEvents.address = jsonObject.getString("address");
							newPAEvents.pathid = jsonObject.getString("pathid");
							newPAEvents.direction = jsonObject.getString("direction");
							newPAEvents.heading = jsonObject.getString("heading");
							newPAEvents.getthankscount = jsonObject.getString("getthankscount");
							newPAEvents.message =jsonObject.getString("message");
							newPAEvents.reporterid =jsonObject.getString("reporterid");
							newPAEvents.reportername =jsonObject.getString("reportername");
							newPAEvents.createtime = PapagoJNI.sdf_timezone_utc.parse(jsonObject.getString("createdAt"));
							newPAEvents.commentscount =jsonObject.optString("commentscount");    
							
						    msg.arg1 = 1;
						    msg.obj = newPAEvents;   
						}
						else
						{
						    loganything("GetPAEventbypaeventid" + "Server Return Code : " + String.valueOf(anyRestClient_Base.getHttpStatusCode()),true);
						    msg.arg1 = 2;
						}
					}
					catch (Exception ex) 
					{
						loganything("GetPAEventbypaeventid" + "Exception : " + ex.toString(),true);
						msg.arg1 = 5;
					}
					finally
					{
						synchronized(m_handler_queue_Base)
						{
							if(m_handler_queue_Base.size() >0 && m_handler_queue_Base.get(0) != null)
									m_handler_queue_Base.get(0).sendMessage(msg);
						}
					    ConnectionEnd_Base();
					} 
				}
			};
	//////////////////////////////////////////////////////////////////////////////////
			private Runnable Runnable_UpdatePAUsersFacebookFriendsList = new Runnable()
			{	
				// State 18 worker. PUTs the entry's jobj object as the fbfriends list of gid; the
				// outcome is only logged and no Message is sent.
				@SuppressWarnings("deprecation")
				public void run()
				{			
					try
					{
	     
		    			loganything("UpdatePAUsersFacebookFriendsList" + "Start",false);
		    			
		    			anyRestClient_Base.putJSON(String.format("%s/pausers/%s/fbfriends?appid=%s&token=%s",m_API_Version_2dot1,m_parameter_queue_Base.get(0).getString("gid"),PapagoJNI.appauth,m_parameter_queue_Base.get(0).getString("token")),m_parameter_queue_Base.get(0).getJSONObject("jobj").toString());
		    			
		    			if( anyRestClient_Base.getHttpStatusCode()!=200 )
		    			{
		    				loganything("UpdatePAUsersFacebookFriendsListServer Return Code : " + String.valueOf(anyRestClient_Base.getHttpStatusCode()),true);
		    			}
		    			else
		    			{
		    				loganything("UpdatePAUsersFacebookFriendsList" + "Server Return Code : 200",false); 
		    			}
					}
					catch (Exception ex) 
					{
						loganything("UpdatePAUsersFacebookFriendsList" + "Exception : " + ex.toString(),true);
					}
					finally
					{
						ConnectionEnd_Base();
					} 
				}
			};
//////////////////////////////////////////////////////////////////////////////////
			private Runnable Runnable_GetPAUsersFriendsLoginWithFacebookNow = new Runnable()
			{	
				// State 20 worker. Fetches the fbfriends/online list of gid and replies with what
				// 15 and a new list of PAUSERS, parsed with the same required keys as the location
				// worker's friend list.
				public void run()
				{			
					Message msg = new Message();
					msg.what = 15;
					try
					{    
						loganything("GetPAUsersFriendsLoginWithFacebookNow" + "Start",false);
						
						anyRestClient_Base.get(String.format("%s/pausers/%s/fbfriends/online?&appid=%s&token=%s",m_API_Version_2dot1,
																											m_parameter_queue_Base.get(0).getString("gid"),
																											PapagoJNI.appauth,
																											m_parameter_queue_Base.get(0).getString("token")));
						
						if( anyRestClient_Base.getHttpStatusCode()==200  )
						{
						    loganything("GetPAUsersFriendsLoginWithFacebookNow" + "Server Return Code : 200",false);
						    JSONObject jsonObject = new JSONObject(anyRestClient_Base.getBody());
						    JSONArray fbfriendsstatusjsonArray = jsonObject.getJSONArray("fbfriendsstatus");
						    ArrayList<PAUSERS> fbFriends = new ArrayList<PAUSERS>();
					    	   for(int i=0;i<fbfriendsstatusjsonArray.length();i++)
							    {
								    PAUSERS newPAUsers = new PAUSERS();
								    newPAUsers.gid = fbfriendsstatusjsonArray.getJSONObject(i).getString("gid");
								    newPAUsers.name =fbfriendsstatusjsonArray.getJSONObject(i).getString("name");
								    newPAUsers.profile_icon_id = fbfriendsstatusjsonArray.getJSONObject(i).getString("profile_icon_id");
								    newPAUsers.thankscount = fbfriendsstatusjsonArray.getJSONObject(i).getInt("thankscount");
								    newPAUsers.getthankscount = fbfriendsstatusjsonArray.getJSONObject(i).getInt("getthankscount");
								    newPAUsers.speed = fbfriendsstatusjsonArray.getJSONObject(i).getInt("speed");
								    newPAUsers.createtime = PapagoJNI.sdf_timezone_utc.parse(fbfriendsstatusjsonArray.getJSONObject(i).getString("createtime"));
								    newPAUsers.lastupdatetime = PapagoJNI.sdf_timezone_utc.parse(fbfriendsstatusjsonArray.getJSONObject(i).getString("lastupdatetime"));
								    newPAUsers.visible = fbfriendsstatusjsonArray.getJSONObject(i).getString("visible");
								    newPAUsers.motd = fbfriendsstatusjsonArray.getJSONObject(i).getString("motd");
								    newPAUsers.lx = fbfriendsstatusjsonArray.getJSONObject(i).getLong("lx");
								    newPAUsers.ly = fbfriendsstatusjsonArray.getJSONObject(i).getLong("ly");
								    newPAUsers.snaplx = fbfriendsstatusjsonArray.getJSONObject(i).getLong("snaplx");
								    newPAUsers.snaply = fbfriendsstatusjsonArray.getJSONObject(i).getLong("snaply");
								    newPAUsers.mileage = fbfriendsstatusjsonArray.getJSONObject(i).getString("mileage");
									newPAUsers.fbid = fbfriendsstatusjsonArray.getJSONObject(i).getString("fbid");
								    if( fbfriendsstatusjsonArray.getJSONObject(i).getString("naviStatus").length() !=0 )
								    {
								    	newPAUsers.naviStatus.togetherCode = fbfriendsstatusjsonArray.getJSONObject(i).getJSONObject("naviStatus").getString("togetherCode");
								    	if( fbfriendsstatusjsonArray.getJSONObject(i).getJSONObject("naviStatus").getString("shareDest").length() != 0 )
								    	{
								    		newPAUsers.naviStatus.shareDest.dest.name = fbfriendsstatusjsonArray.getJSONObject(i).getJSONObject("naviStatus").getJSONObject("shareDest").getJSONObject("destination").getString("name"); 
								    		newPAUsers.naviStatus.shareDest.dest.lx = fbfriendsstatusjsonArray.getJSONObject(i).getJSONObject("naviStatus").getJSONObject("shareDest").getJSONObject("destination").getString("lx");
								    		newPAUsers.naviStatus.shareDest.dest.ly = fbfriendsstatusjsonArray.getJSONObject(i).getJSONObject("naviStatus").getJSONObject("shareDest").getJSONObject("destination").getString("ly");
								    		newPAUsers.naviStatus.shareDest.dest.address = fbfriendsstatusjsonArray.getJSONObject(i).getJSONObject("naviStatus").getJSONObject("shareDest").getJSONObject("destination").getString("address");
								    		newPAUsers.naviStatus.shareDest.eta = fbfriendsstatusjsonArray.getJSONObject(i).getJSONObject("naviStatus").getJSONObject("shareDest").getString("eta");
								    	}
								    }
								    fbFriends.add(newPAUsers);
							    }
						    msg.arg1 = 1;
						    msg.obj = fbFriends;   
						}
						else
						{
						    loganything("GetPAUsersFriendsLoginWithFacebookNow" + "Server Return Code : " + String.valueOf(anyRestClient_Base.getHttpStatusCode()),true);
						    msg.arg1 = 2;
						}
					}
					catch (Exception ex) 
					{
						loganything("GetPAUsersFriendsLoginWithFacebookNow" + "Exception : " + ex.toString(),true);
						msg.arg1 = 5;
					}
					finally
					{
						synchronized(m_handler_queue_Base)
						{
							if(m_handler_queue_Base.size() >0 && m_handler_queue_Base.get(0) != null)
								m_handler_queue_Base.get(0).sendMessage(msg);
						}
						ConnectionEnd_Base();
					} 
				}
			};
//////////////////////////////////////////////////////////////////////////////////
			private Runnable Runnable_GetPAUsersFriendsLoginWithFacebook = new Runnable()
			{	
				// State 19 worker. Same parsing as state 20 on the full fbfriends list; replies
				// with what 14.
				public void run()
				{			
					Message msg = new Message();
					msg.what = 14;
					try
					{    
						loganything("GetPAUsersFriendsLoginWithFacebook" + "Start",false);
						
						anyRestClient_Base.get(String.format("%s/pausers/%s/fbfriends?&appid=%s&token=%s",m_API_Version_2dot1,
																											m_parameter_queue_Base.get(0).getString("gid"),
																											PapagoJNI.appauth,
																											m_parameter_queue_Base.get(0).getString("token")));
						
						if( anyRestClient_Base.getHttpStatusCode()==200  )
						{
						    loganything("GetPAUsersFriendsLoginWithFacebook" + "Server Return Code : 200",false);
						    JSONObject jsonObject = new JSONObject(anyRestClient_Base.getBody());
						    JSONArray fbfriendsstatusjsonArray = jsonObject.getJSONArray("fbfriendsstatus");
						    ArrayList<PAUSERS> fbFriends = new ArrayList<PAUSERS>();
					    	   for(int i=0;i<fbfriendsstatusjsonArray.length();i++)
							    {
								    PAUSERS newPAUsers = new PAUSERS();
								    newPAUsers.gid = fbfriendsstatusjsonArray.getJSONObject(i).getString("gid");
								    newPAUsers.name =fbfriendsstatusjsonArray.getJSONObject(i).getString("name");
								    newPAUsers.profile_icon_id = fbfriendsstatusjsonArray.getJSONObject(i).getString("profile_icon_id");
								    newPAUsers.thankscount = fbfriendsstatusjsonArray.getJSONObject(i).getInt("thankscount");
								    newPAUsers.getthankscount = fbfriendsstatusjsonArray.getJSONObject(i).getInt("getthankscount");
								    newPAUsers.speed = fbfriendsstatusjsonArray.getJSONObject(i).getInt("speed");
								    newPAUsers.createtime = PapagoJNI.sdf_timezone_utc.parse(fbfriendsstatusjsonArray.getJSONObject(i).getString("createtime"));
								    newPAUsers.lastupdatetime = PapagoJNI.sdf_timezone_utc.parse(fbfriendsstatusjsonArray.getJSONObject(i).getString("lastupdatetime"));
								    newPAUsers.visible = fbfriendsstatusjsonArray.getJSONObject(i).getString("visible");
								    newPAUsers.motd = fbfriendsstatusjsonArray.getJSONObject(i).getString("motd");
								    newPAUsers.lx = fbfriendsstatusjsonArray.getJSONObject(i).getLong("lx");
								    newPAUsers.ly = fbfriendsstatusjsonArray.getJSONObject(i).getLong("ly");
								    newPAUsers.snaplx = fbfriendsstatusjsonArray.getJSONObject(i).getLong("snaplx");
								    newPAUsers.snaply = fbfriendsstatusjsonArray.getJSONObject(i).getLong("snaply");
								    newPAUsers.mileage = fbfriendsstatusjsonArray.getJSONObject(i).getString("mileage");
									newPAUsers.fbid = fbfriendsstatusjsonArray.getJSONObject(i).getString("fbid");
								    if( fbfriendsstatusjsonArray.getJSONObject(i).getString("naviStatus").length() !=0 )
								    {
								    	newPAUsers.naviStatus.togetherCode = fbfriendsstatusjsonArray.getJSONObject(i).getJSONObject("naviStatus").getString("togetherCode");
								    	if( fbfriendsstatusjsonArray.getJSONObject(i).getJSONObject("naviStatus").getString("shareDest").length() != 0 )
								    	{
								    		newPAUsers.naviStatus.shareDest.dest.name = fbfriendsstatusjsonArray.getJSONObject(i).getJSONObject("naviStatus").getJSONObject("shareDest").getJSONObject("destination").getString("name"); 
								    		newPAUsers.naviStatus.shareDest.dest.lx = fbfriendsstatusjsonArray.getJSONObject(i).getJSONObject("naviStatus").getJSONObject("shareDest").getJSONObject("destination").getString("lx");
								    		newPAUsers.naviStatus.shareDest.dest.ly = fbfriendsstatusjsonArray.getJSONObject(i).getJSONObject("naviStatus").getJSONObject("shareDest").getJSONObject("destination").getString("ly");
								    		newPAUsers.naviStatus.shareDest.dest.address = fbfriendsstatusjsonArray.getJSONObject(i).getJSONObject("naviStatus").getJSONObject("shareDest").getJSONObject("destination").getString("address");
								    		newPAUsers.naviStatus.shareDest.eta = fbfriendsstatusjsonArray.getJSONObject(i).getJSONObject("naviStatus").getJSONObject("shareDest").getString("eta");
								    	}
								    }
								    fbFriends.add(newPAUsers);
							    }
						    msg.arg1 = 1;
						    msg.obj = fbFriends;   
						}
						else
						{
						    loganything("GetPAUsersFriendsLoginWithFacebook" + "Server Return Code : " + String.valueOf(anyRestClient_Base.getHttpStatusCode()),true);
						    msg.arg1 = 2;
						}
					}
					catch (Exception ex) 
					{
						loganything("GetPAUsersFriendsLoginWithFacebook" + "Exception : " + ex.toString(),true);
						msg.arg1 = 5;
					}
					finally
					{
						synchronized(m_handler_queue_Base)
						{
							if(m_handler_queue_Base.size() >0 && m_handler_queue_Base.get(0) != null)
								m_handler_queue_Base.get(0).sendMessage(msg);
						}
						ConnectionEnd_Base();
					} 
				}
			};
	//////////////////////////////////////////////////////////////////////////////////
			private Runnable Runnable_BeTogetherwithSomeone = new Runnable()
			{	
				// State 21 worker. POSTs with no body to join withGID and replies with what 16 and
				// the togetherCode string.
				public void run()
				{			
					Message msg = new Message();
					msg.what = 16;
					try
					{    
						loganything("BeTogetherwithSomeone" + "Start",false);
						
						anyRestClient_Base.post(String.format("%s/together/withGID/%s?token=%s&appid=%s",m_API_Version_2dot1,
																													m_parameter_queue_Base.get(0).getString("withGID"),
																													m_parameter_queue_Base.get(0).getString("token"),
																													PapagoJNI.appauth),null);
						
						if( anyRestClient_Base.getHttpStatusCode()==200  )
						{
							// The together flag is set before the body is parsed, so an unreadable
							// body still leaves it true while the reply carries arg1 5.
							PapagoJNI.Ulitma_isTogether = true;
							loganything("BeTogetherwithSomeone" + "Server Return Code : 200",false);
						    JSONObject jsonObject = new JSONObject(anyRestClient_Base.getBody());
						    msg.arg1 = 1;
						    msg.obj = jsonObject.getString("togetherCode");  
						}
						else
						{
						    loganything("BeTogetherwithSomeone" + "Server Return Code : " + String.valueOf(anyRestClient_Base.getHttpStatusCode()),true);
						    msg.arg1 = 2;
						}
					}
					catch (Exception ex) 
					{
						loganything("BeTogetherwithSomeone" + "Exception : " + ex.toString(),true);
						msg.arg1 = 5;
					}
					finally
					{
						synchronized(m_handler_queue_Base)
						{
							if(m_handler_queue_Base.size() >0 && m_handler_queue_Base.get(0) != null)
								m_handler_queue_Base.get(0).sendMessage(msg);
						}
						ConnectionEnd_Base();
					} 
				}
			};
	//////////////////////////////////////////////////////////////////////////////////
			private Runnable Runnable_BeAlone = new Runnable()
			{	
				// State 22 worker. DELETEs the together link; only a 200 clears the together flag,
				// and no Message is sent.
				public void run()
				{			
					try
					{     
						loganything("BeAlone" + "Start",false);
						
						anyRestClient_Base.Delete(String.format("%s/together?token=%s&appid=%s",m_API_Version_2dot1,
																										  m_parameter_queue_Base.get(0).getString("token"),
																										  PapagoJNI.appauth));
						
						if( anyRestClient_Base.getHttpStatusCode()==200  )
						{
							PapagoJNI.Ulitma_isTogether = false;
						    loganything("BeAlone" + "Server Return Code : 200",false);
						}
						else
						{
						    loganything("BeAlone" + "Server Return Code : " + String.valueOf(anyRestClient_Base.getHttpStatusCode()),true);
						}
					}
					catch (Exception ex) 
					{
						loganything("BeAlone" + "Exception : " + ex.toString(),true);
					}
					finally
					{
						ConnectionEnd_Base();
					} 
				}
			};
			
}
