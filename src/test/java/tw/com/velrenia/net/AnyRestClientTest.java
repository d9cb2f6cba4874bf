/*
 * Drives both REST clients against a stub host. The host echoes each request as
 * method|User-Agent|X-Test|Content-Type|body, or answers fixed YAML or JSON, or a 404, depending
 * on the path. The tests check what the clients send: headers, UTF-8 bodies and YAML with a type
 * tag. They also check how replies come back: as a map, as a named class, as a saved file, or as
 * an IOException when no server answers.
 */
package tw.com.velrenia.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import stubserver.StubServer;
import tw.com.velrenia.data.PpgmAccountInfoData;

@RunWith(RobolectricTestRunner.class)
public class AnyRestClientTest {
	/**
	 * This YAML has no type tag, so it only becomes a PpgmAccountInfoData when the caller names
	 * the class.
	 */
	static final String BLOCK = "imei: '3579'\ndeviceName: car\n";

	@Test
	public void talksJsonAndYamlWithItsUserAgent() throws Exception {
		// a local server that answers each request with what it got, or with the body or status the path names
		StubServer.register("apiapi.service.example", ex -> {
			String path = ex.getRequestURI().getPath();
			String got = ex.getRequestMethod() + "|" + ex.getRequestHeaders().getFirst("User-Agent") + "|"
					+ ex.getRequestHeaders().getFirst("X-Test") + "|" + ex.getRequestHeaders().getFirst("Content-Type") + "|"
					+ new String(StubServer.body(ex), StandardCharsets.UTF_8);
			String body = path.equals("/yaml") ? "ver: '7'\nitems: 2\n" : path.equals("/block") ? BLOCK
					: path.equals("/json") ? "{\"imei\":\"3579\",\"deviceName\":\"car\",\"socialNetwork\":{\"a\":1}}" : got;
			StubServer.send(ex, path.equals("/gone") ? 404 : 200, "text/plain", body.getBytes(StandardCharsets.UTF_8));
		});
		AnyRestClient c = new AnyRestClient(RuntimeEnvironment.getApplication());
		c.initialize("https://apiapi.service.example", 5);
		c.addHeader("X-Test", "yes");

		c.postJSON("echo", "{\"a\":\"\u00e9\"}");
		// Splitting on | recovers the echoed fields in the order the stub joined them.
		String[] got = c.getBody().split("\\|");
		assertEquals("POST", got[0]);
		// The User-Agent the client sets is checked by its fixed prefix and an inner marker, and
		// the rest is left free.
		assertTrue(got[1], got[1].startsWith("Android Login com.ixretix.GoPad ") && got[1].contains(" PAPAGO! r"));
		// postJSON sends the JSON content type with a UTF-8 charset, and é arrives intact.
		assertEquals("yes application/json; charset=utf-8 {\"a\":\"\u00e9\"}", got[2] + " " + got[3] + " " + got[4]);

		c.post("echo", "caf\u00e9");
		assertTrue(c.getBody().endsWith("|caf\u00e9"));

		PpgmAccountInfoData info = new PpgmAccountInfoData();
		info.imei = "3579";
		c.post("echo", info);
		// Posting an object sends it as YAML tagged with the class's full name.
		assertTrue(c.getBody().contains("!!tw.com.velrenia.data.PpgmAccountInfoData"));

		c.get("yaml");
		assertEquals(200, c.getHttpStatusCode());
		// Without a class, YAML comes back as a Map, and the quoted '7' stays a string.
		assertEquals("7", ((Map<?, ?>) c.getDeserializedObject()).get("ver"));
		c.get("json");
		// Reading JSON into a named class also works when the reply carries an extra socialNetwork
		// object.
		PpgmAccountInfoData back = (PpgmAccountInfoData) c.getDeserializedObject(PpgmAccountInfoData.class);
		assertEquals("3579 car", back.imei + " " + back.deviceName);
		c.get("block");
		back = (PpgmAccountInfoData) c.getDeserializedObject(PpgmAccountInfoData.class);
		assertEquals("3579 car", back.imei + " " + back.deviceName);

		c.Delete("gone");
		// A 404 is reported by getHttpStatusCode, and its body can still be read.
		assertEquals(404, c.getHttpStatusCode());
		assertTrue(c.getBody().startsWith("DELETE|"));
	}

	@Test
	public void plainClientPostsUtf8ReadsBlockYamlDownloadsAndReportsNoConnection() throws Exception {
		StubServer.register("apiapi.service.example", ex -> StubServer.send(ex, 200, "text/plain",
				ex.getRequestURI().getPath().equals("/block") ? BLOCK.getBytes(StandardCharsets.UTF_8) : StubServer.body(ex)));
		AnyRestClientWithoutSSL c = new AnyRestClientWithoutSSL(RuntimeEnvironment.getApplication());
		c.initialize("http://apiapi.service.example");
		c.post("echo", "caf\u00e9");
		assertEquals("caf\u00e9", c.getBody());
		c.get("block");
		PpgmAccountInfoData back = (PpgmAccountInfoData) c.getDeserializedObject(PpgmAccountInfoData.class);
		assertEquals("3579 car", back.imei + " " + back.deviceName);
		// no timeout set
		File saved = File.createTempFile("block", ".yaml");
		// DownloadFile writes the body to the target path byte for byte.
		c.DownloadFile("http://apiapi.service.example/block", "", null, saved.getPath());
		assertEquals(BLOCK, Files.readString(saved.toPath()));

		c.initialize("http://apiapi.service.example:1"); // nothing listens there
		// get itself does not throw when nothing listens, and the failure comes out of getBody.
		c.get("echo");
		try {
			c.getBody();
			fail();
		} catch (IOException e) {
			// the failed connection, not a missing error stream
		}
	}
}
