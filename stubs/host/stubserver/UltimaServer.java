/*
 * Stand-in for the traffic-sharing community server (https://apiapi.service.example), which is not rebuilt. It keeps
 * what it is sent: the users' positions and navi sessions (POST /v20140310/pausers/<gid>/locations) and the events
 * they report (POST /v20130719/paevents), and answers from them: the nearby users and events within the radius
 * (metres) of a position in micro-degrees (GET /v20140310/pausers/locations, the track POST, and GET
 * /v20131201/nearbydata for a point of the map) and the latest events
 * (GET .../paevents/recently). A user has one session: the latest token its gid posted a track with. A request
 * with a token that user had before finds nothing (404), as after a sign-in elsewhere.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UltimaServer {
	private static final String[] CLASSES = { "jam", "accident", "hazard", "police", "camera", "restaurant", "chat" };
	private static final Map<String, JSONObject> USERS = new HashMap<>();
	private static final Map<String, String> GID_OF_TOKEN = new HashMap<>();
	private static final Map<String, String> TOKEN_OF_GID = new HashMap<>();
	private static final List<JSONObject> EVENTS = new ArrayList<>();

	private UltimaServer() {
	}

	public static void start() throws IOException {
		StubServer.register("apiapi.service.example", UltimaServer::handle);
	}

	private static synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		String token = q.get("token");
		String[] p = path.split("/");
		try {
			JSONObject answer;
			if (GID_OF_TOKEN.containsKey(token) && !token.equals(TOKEN_OF_GID.get(GID_OF_TOKEN.get(token))))
				answer = null;
			else if (path.matches("/v\\d+/pausers/locations") && q.containsKey("lx"))
				answer = nearby(null, Long.parseLong(q.get("lx")), Long.parseLong(q.get("ly")),
						Integer.parseInt(q.get("radius")), Integer.parseInt(q.get("count")));
			else if (path.matches("/v\\d+/nearbydata"))
				answer = nearby(GID_OF_TOKEN.getOrDefault(token, ""), Long.parseLong(q.get("lx")), Long.parseLong(q.get("ly")),
						Integer.parseInt(q.get("radius")), Integer.parseInt(q.get("count")));
			else if (path.matches("/v\\d+/pausers/[^/]+/locations") && "POST".equals(ex.getRequestMethod()))
				answer = track(p[3], token, new JSONObject(new String(StubServer.body(ex), StandardCharsets.UTF_8)));
			else if (path.matches("/v\\d+/paevents") && "POST".equals(ex.getRequestMethod()))
				answer = report(GID_OF_TOKEN.getOrDefault(token, ""), new JSONObject(new String(StubServer.body(ex),
						StandardCharsets.UTF_8)));
			else if (path.matches("/v\\d+/paevents/recently"))
				answer = recently(Integer.parseInt(q.get("count")));
			else
				answer = null;
			if (answer == null)
				StubServer.send(ex, 404, "text/plain", new byte[0]);
			else
				StubServer.send(ex, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
		} catch (JSONException | RuntimeException e) {
			StubServer.send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Keeps the user's last track point and navi session; answers the others and the events near it. */
	private static JSONObject track(String gid, String token, JSONObject body) throws JSONException {
		JSONArray track = body.getJSONArray("track");
		JSONObject last = track.getJSONObject(track.length() - 1);
		JSONObject user = USERS.get(gid);
		if (user == null) {
			user = new JSONObject().put("gid", gid).put("name", gid).put("profile_icon_id", "").put("thankscount", 0)
					.put("getthankscount", 0).put("createtime", now()).put("visible", "true").put("motd", "")
					.put("mileage", "0").put("fbid", "");
			USERS.put(gid, user);
		}
		GID_OF_TOKEN.put(token, gid);
		TOKEN_OF_GID.put(gid, token);
		for (String k : new String[] { "lx", "ly", "snaplx", "snaply", "speed" })
			user.put(k, Long.parseLong(last.getString(k)));
		user.put("lastupdatetime", now());
		Object session = body.opt("navisession");
		user.put("naviStatus", session instanceof JSONObject
				? new JSONObject().put("togetherCode", "").put("shareDest", ((JSONObject) session).get("shareDest"))
				: "");
		return nearby(gid, user.getLong("lx"), user.getLong("ly"), Integer.parseInt(body.getString("radius")),
				Integer.parseInt(body.getString("count")));
	}

	private static JSONObject nearby(String gid, long lx, long ly, int radius, int count) throws JSONException {
		JSONObject a = new JSONObject().put("togetherCount", "0").put("togetherCode", "");
		JSONArray users = new JSONArray();
		if (gid != null) {
			for (JSONObject u : USERS.values())
				if (!u.getString("gid").equals(gid) && users.length() < count && near(u, lx, ly, radius))
					users.put(u);
			a.put("pausers", users).put("fbfriendsstatus", new JSONArray());
		}
		JSONArray events = new JSONArray();
		for (JSONObject e : EVENTS)
			if (events.length() < count && near(e, lx, ly, radius))
				events.put(e);
		return a.put("paevents", events);
	}

	private static boolean near(JSONObject o, long lx, long ly, int radius) throws JSONException {
		double m = 0.1113195; // metres per micro-degree of latitude
		double dx = (o.getLong("lx") - lx) * m * Math.cos(Math.toRadians(ly / 1e6));
		double dy = (o.getLong("ly") - ly) * m;
		return Math.hypot(dx, dy) <= radius;
	}

	private static JSONObject report(String gid, JSONObject b) throws JSONException {
		JSONObject e = new JSONObject().put("paeventid", String.valueOf(EVENTS.size() + 1)).put("photo_url", "")
				.put("getthankscount", "0").put("reporterid", gid).put("reportername", gid).put("createtime", now())
				.put("commentscount", "0");
		for (String k : new String[] { "lx", "ly", "snaplx", "snaply" })
			e.put(k, Long.parseLong(b.getString(k)));
		for (String k : new String[] { "type", "city", "town", "address", "pathid", "direction", "heading", "message" })
			e.put(k, b.getString(k));
		EVENTS.add(e);
		return new JSONObject().put("paeventid", e.getString("paeventid"));
	}

	/** The latest count events, by their type's class. */
	private static JSONObject recently(int count) throws JSONException {
		JSONObject classes = new JSONObject();
		for (String c : CLASSES)
			classes.put(c, new JSONArray());
		int n = 0;
		for (int i = EVENTS.size() - 1; i >= 0 && n < count; i--)
			if (classes.has(EVENTS.get(i).getString("type"))) {
				classes.getJSONArray(EVENTS.get(i).getString("type")).put(EVENTS.get(i));
				n++;
			}
		return new JSONObject().put("totalcount", n).put("classdata", classes);
	}

	private static String now() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date());
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null)
			for (String kv : raw.split("&"))
				if (kv.indexOf('=') > 0)
					q.put(kv.substring(0, kv.indexOf('=')),
							URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), StandardCharsets.UTF_8));
		return q;
	}
}
