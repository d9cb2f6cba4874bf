/*
 * Stand-in for the servers of CGIRequestService and the web POI (QR code) service:
 * - www.timesync.example/navi/sysdt.aspx: the server time from this machine's clock (XML systemdatetime);
 * - web.qrlink.example/navi/index.asp?id=<web id>: the page the QR code opens; a POST of poi=<name>&latlng=<lat,lng>
 *   keeps that POI under the web id, dated now;
 * - map.navisync.example/navi/NaviSync.aspx?id=<web id>: the POIs kept under the id as JSON {"pois":[...]};
 * - poi.navivendor.example/navi/NaviDel.aspx?mid=<web id>: deletes the POIs kept under the id;
 * - traffic.speedsync.example/section/<section>: a PUT keeps the section's page, a GET answers it (404 if none).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public final class CgiServer {
	private static final Map<String, JsonArray> POIS = new ConcurrentHashMap<>();
	private static final Map<String, byte[]> SECTIONS = new ConcurrentHashMap<>();

	private CgiServer() {
	}

	public static void start() throws IOException {
		StubServer.register("www.timesync.example", ex -> xml(ex, "<WebService><systemdatetime>"
				+ new SimpleDateFormat("yyyy/M/d H:mm:ss").format(new Date()) + "</systemdatetime></WebService>"));
		StubServer.register("web.qrlink.example", CgiServer::sendPoi);
		StubServer.register("map.navisync.example", ex -> {
			JsonObject json = new JsonObject();
			json.add("pois", POIS.getOrDefault(String.valueOf(query(ex.getRequestURI().getRawQuery()).get("id")),
					new JsonArray()));
			StubServer.send(ex, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
		});
		StubServer.register("poi.navivendor.example", ex -> {
			boolean had = POIS.remove(String.valueOf(query(ex.getRequestURI().getRawQuery()).get("mid"))) != null;
			StubServer.send(ex, had ? 200 : 404, null, new byte[0]);
		});
		StubServer.register("traffic.speedsync.example", ex -> {
			String section = ex.getRequestURI().getPath();
			if (ex.getRequestMethod().equals("PUT")) {
				SECTIONS.put(section, StubServer.body(ex));
				StubServer.send(ex, 201, null, new byte[0]);
				return;
			}
			byte[] page = SECTIONS.get(section);
			StubServer.send(ex, page == null ? 404 : 200, "text/html; charset=utf-8", page == null ? new byte[0] : page);
		});
	}

	private static void sendPoi(HttpExchange ex) throws IOException {
		String id = query(ex.getRequestURI().getRawQuery()).get("id");
		Map<String, String> form = query(new String(StubServer.body(ex), StandardCharsets.UTF_8));
		if (!ex.getRequestMethod().equals("POST") || id == null || form.get("poi") == null || form.get("latlng") == null) {
			StubServer.send(ex, 400, null, new byte[0]);
			return;
		}
		JsonObject poi = new JsonObject();
		poi.addProperty("poi", form.get("poi"));
		poi.addProperty("latlng", form.get("latlng"));
		poi.addProperty("date", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
		JsonArray list = new JsonArray();
		list.add(poi);
		list.addAll(POIS.getOrDefault(id, new JsonArray()));
		POIS.put(id, list);
		StubServer.send(ex, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
	}

	private static void xml(HttpExchange ex, String body) throws IOException {
		StubServer.send(ex, 200, "text/xml; charset=utf-8",
				("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + body).getBytes(StandardCharsets.UTF_8));
	}

	private static Map<String, String> query(String q) {
		Map<String, String> m = new HashMap<>();
		if (q != null)
			for (String kv : q.split("&"))
				if (kv.indexOf('=') > 0)
					m.put(URLDecoder.decode(kv.substring(0, kv.indexOf('=')), StandardCharsets.UTF_8),
							URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), StandardCharsets.UTF_8));
		return m;
	}
}
