package tw.com.velrenia.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import stubserver.StubServer;
import tw.com.velrenia.data.PpgmAccountInfoData;

@RunWith(RobolectricTestRunner.class)
public class AnyRestClientTest {
	@Test
	public void talksJsonAndYamlWithItsUserAgent() throws Exception {
		// a local server that answers each request with what it got, or with the body or status the path names
		StubServer.register("apiapi.service.example", ex -> {
			String path = ex.getRequestURI().getPath();
			String got = ex.getRequestMethod() + "|" + ex.getRequestHeaders().getFirst("User-Agent") + "|"
					+ ex.getRequestHeaders().getFirst("X-Test") + "|" + ex.getRequestHeaders().getFirst("Content-Type") + "|"
					+ new String(StubServer.body(ex), StandardCharsets.UTF_8);
			String body = path.equals("/yaml") ? "ver: '7'\nitems: 2\n"
					: path.equals("/json") ? "{\"imei\":\"3579\",\"deviceName\":\"car\",\"socialNetwork\":{\"a\":1}}" : got;
			StubServer.send(ex, path.equals("/gone") ? 404 : 200, "text/plain", body.getBytes(StandardCharsets.UTF_8));
		});
		AnyRestClient c = new AnyRestClient(RuntimeEnvironment.getApplication());
		c.initialize("https://apiapi.service.example", 5);
		c.addHeader("X-Test", "yes");

		c.postJSON("echo", "{\"a\":\"\u00e9\"}");
		String[] got = c.getBody().split("\\|");
		assertEquals("POST", got[0]);
		assertTrue(got[1], got[1].startsWith("Android Login com.ixretix.GoPad ") && got[1].contains(" PAPAGO! r"));
		assertEquals("yes application/json; charset=utf-8 {\"a\":\"\u00e9\"}", got[2] + " " + got[3] + " " + got[4]);

		c.post("echo", "caf\u00e9");
		assertTrue(c.getBody().endsWith("|caf\u00e9"));

		PpgmAccountInfoData info = new PpgmAccountInfoData();
		info.imei = "3579";
		c.post("echo", info);
		assertTrue(c.getBody().contains("!!tw.com.velrenia.data.PpgmAccountInfoData"));

		c.get("yaml");
		assertEquals(200, c.getHttpStatusCode());
		assertEquals("7", ((Map<?, ?>) c.getDeserializedObject()).get("ver"));
		c.get("json");
		PpgmAccountInfoData back = (PpgmAccountInfoData) c.getDeserializedObject(PpgmAccountInfoData.class);
		assertEquals("3579 car", back.imei + " " + back.deviceName);

		c.Delete("gone");
		assertEquals(404, c.getHttpStatusCode());
		assertTrue(c.getBody().startsWith("DELETE|"));
	}
}
