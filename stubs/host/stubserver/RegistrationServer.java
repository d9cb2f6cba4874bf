/*
 * Stand-in for the online registration (licence) server at http://reg.qrlink.example, which is not rebuilt.
 * POST /api/pad/registration?approval_code=<code>&pid=<pid>&cid=<cid> checks the approval code against the
 * codes it issued. It has issued none, so it refuses every request: ReturnCode 1 (unknown approval code) with
 * no RegCode, or 400 when a parameter is missing. Every request line is kept in REQUESTS.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class RegistrationServer {
	public static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<>());

	private RegistrationServer() {
	}

	public static void start() throws IOException {
		StubServer.register("reg.qrlink.example", RegistrationServer::handle);
	}

	private static void handle(HttpExchange ex) throws IOException {
		String query = String.valueOf(ex.getRequestURI().getQuery());
		REQUESTS.add(ex.getRequestMethod() + " " + ex.getRequestURI());
		int params = 0;
		for (String kv : query.split("&"))
			if (kv.matches("(approval_code|pid|cid)=.+"))
				params++;
		if (!"POST".equals(ex.getRequestMethod()) || !ex.getRequestURI().getPath().equals("/api/pad/registration")
				|| params < 3) {
			StubServer.send(ex, 400, "text/plain", new byte[0]);
			return;
		}
		// No approval code is one it issued: refused as unknown.
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><WebService><ReturnCode>1</ReturnCode></WebService>";
		StubServer.send(ex, 200, "text/xml", xml.getBytes(StandardCharsets.UTF_8));
	}
}
