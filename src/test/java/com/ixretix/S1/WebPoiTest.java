/*
 * Tests the web-POI path end to end. The engine asks for server time and for a QR code. A phone's
 * form post to the page the code names is then fetched by CGIRequestService and handed to the
 * engine as POI command 201. Traffic-section pages are saved as files the engine is told about.
 * Robolectric only records started services, so runServices builds and runs each CGIRequestService
 * intent itself and then idles the looper. jni calls PapagoJNI methods by name and argument count
 * through reflection. CgiServer answers the http and https hosts used, and is started once for the
 * class.
 */
package com.ixretix.S1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

import com.ixretix.s1OBU.R;
import com.pelnevan.M7.PapagoJNI;
import com.pelnevan.M7.S1Def;
import com.pelnevan.gswebsite.CGIRequestService;

import stubserver.CgiServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// The JDK's own TLS for the https stand-ins: with Conscrypt first, the JDK TLS server fails to start its handshake.
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WebPoiTest {
	@BeforeClass
	public static void servers() throws Exception {
		CgiServer.start();
	}

	/** Calls a static PapagoJNI method as the engine does. */
	static Object jni(String name, Object... args) throws Exception {
		// The first declared method with a matching name and parameter count is used, in
		// reflection's order. Private ones can be reached because setAccessible is set, and the
		// null receiver works only for static methods. Arguments are boxed, so an int passed here
		// fills an int parameter.
		for (Method m : PapagoJNI.class.getDeclaredMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(null, args);
			}
		throw new NoSuchMethodException(name);
	}

	/** Runs the CGIRequestService intents the app started, as Android does, and delivers the answers. */
	static void runServices() throws Exception {
		Intent i;
		// Takes every started service in turn, handles only CGIRequestService, and runs
		// onHandleIntent on this thread through handleIntent.
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
			if (i.getComponent().getClassName().equals(CGIRequestService.class.getName()))
				Robolectric.buildIntentService(CGIRequestService.class, new Intent(i)).create().handleIntent();
		// The 100 ms idle delivers the broadcasts and callbacks that the services posted.
		AppHarness.idle(100);
	}

	/** Sends body to url as the phone (a form: POST) or the traffic centre (a page: PUT) would; gives the status. */
	static int post(String url, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(body.startsWith("<") ? "PUT" : "POST");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		return c.getResponseCode();
	}

	static String get(String url) throws Exception {
		// Reads the whole response body as UTF-8 text.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void qrCodeOnTheMapAndWebPoiFromThePhoneReachTheEngine() throws Exception {
		Activity app = AppHarness.start(true, 4000);
		// GetServerSystemTime only starts a service, so runServices must run it before
		// CheckServerSystemTimeRes can report success.
		jni("GetServerSystemTime");
		runServices();
		assertTrue((Boolean) jni("CheckServerSystemTimeRes"));
		List<Intent> answers = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals(0, answers.get(answers.size() - 1).getIntExtra(CGIRequestService.CAMMAND_OUT, -1)); // its param: done
		// ServerYear is filled from the server's answer and must match the local current year.
		assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), CGIRequestService.ServerYear);

		// An empty id, then x 100, y 50, width 200 and height 200: the same area that blackPixels
		// counts.
		jni("DisplayPPGWebQRCode", "", 100, 50, 200, 200);
		AppHarness.idle(200);
		Bitmap shot = AppHarness.screenshot(app, new File("target/webpoi-qr.png"));
		// More than 4000 of the area's 40000 pixels must be black for the code to count as drawn.
		assertTrue(blackPixels(shot) > 4000);
		jni("ClosePPGWebQRCode");
		AppHarness.idle(200);
		// Closing drops the QR bitmap, and the next frame has no black pixel left in that area.
		assertNull(Papago.m_QRCodBmp);
		assertEquals(0, blackPixels(AppHarness.screenshot(app, new File("target/webpoi-noqr.png"))));

		jni("GotoQrcodeActivity");
		Intent started = shadowOf(app).getNextStartedActivity();
		QrcodeActivity qr = Robolectric.buildActivity(QrcodeActivity.class, started).setup().get();
		// the phone scans the code shown and sends a place to the page it names
		Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_QRcode)).getDrawable()).getBitmap();
		int[] px = new int[code.getWidth() * code.getHeight()];
		code.getPixels(px, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		String url = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(code.getWidth(), code.getHeight(), px)))).getText();
		// The code must name the web page for this device's own web id.
		assertEquals("https://web.qrlink.example/navi/index.asp?id=" + Papago.GetWebUID(), url);
		// The poi field is the URL-encoded UTF-8 name the engine later receives, and latlng gives
		// latitude first.
		assertEquals(200, post(url, "poi=%E5%8F%B0%E5%8C%97%E8%BB%8A%E7%AB%99&latlng=25.047924,121.517081"));
		runServices();
		AppHarness.idle(600);
		// Only the name and the leading digits of the longitude are matched in the command.
		assertTrue(AppHarness.engineCalls(), AppHarness.engineCalls().contains("commandxPaPaGO(201, \"台北車站\", 12151708"));
		// After a POI has been received, the web-POI connect-status flag must read 3.
		assertEquals(3, PapagoJNI.jniGetSystemFlag(S1Def.SYSFLAG.EM_SYSFLAG_WEBPOI_CONNECTSTATUS.ordinal()));
		// The QR screen closes itself once the POI has arrived.
		assertTrue(qr.isFinishing());
	}

	@Test
	public void cgiServiceSavesTrafficSectionAndQrCodeIdReachesTheEngine() throws Exception {
		Activity app = AppHarness.start(true, 4000);
		String page = "<table><tbody><tr><td class=\"sec_name\">A-B</td><td class=\"speed speedLeft\">88</td></tr></tbody></table>";
		// The traffic server stores the page under section N3A_0 and answers 201.
		assertEquals(201, post("http://traffic.speedsync.example/section/N3A_0", page));
		File dir = new File(AppHarness.naviFolder(), "TMC");
		dir.mkdirs();
		// Command 0 with id 10031 and a target folder. The service must save the fetched page as
		// 10031.txt there, and the engine hears message 2001 with that id.
		jni("SendServiceCommand", 0, 10031, dir.getPath());
		runServices();
		assertEquals(page, Files.readString(new File(dir, "10031.txt").toPath()));
		assertTrue(AppHarness.engineCalls().contains("Jni_ServiceMessageReceived(2001, 10031)"));

		// The QR id travels in a bundle nested inside the intent. Pause, new intent, resume is the
		// order Android uses for a running activity, and the engine must then be told to receive
		// for that id.
		Bundle b = new Bundle();
		b.putString("QRCodeID", "webid123");
		Instrumentation in = InstrumentationRegistry.getInstrumentation();
		in.callActivityOnPause(app);
		in.callActivityOnNewIntent(app, new Intent("com.maction.WEBPOIID").putExtra("QRCodeIDBundle", b));
		in.callActivityOnResume(app);
		assertTrue(AppHarness.engineCalls().contains("Jni_StartReceiveWebPOI(\"webid123\")"));

		assertEquals(200, post("https://web.qrlink.example/navi/index.asp?id=webid123", "poi=A&latlng=25.0,121.5"));
		// Clearing with 1 must empty the list on the sync server. The clear finishes on its own
		// schedule, so the list is read up to 50 times, 100 ms apart.
		jni("WebPOI_ClearPOIs", 1);
		String left = "";
		for (int i = 0; i < 50 && !left.equals("{\"pois\":[]}"); i++, Thread.sleep(100))
			left = get("http://map.navisync.example/navi/NaviSync.aspx?id=webid123");
		assertEquals("{\"pois\":[]}", left);
	}

	@Test
	public void missingSectionFailsAndARepeatedOrMissingWebPoiIsNotSentAgain() throws Exception {
		Activity app = AppHarness.start(true, 4000);
		File dir = new File(AppHarness.naviFolder(), "TMC");
		// Section 10010 is one the traffic server does not have, so the engine hears -1 and no
		// file is written.
		jni("SendServiceCommand", 2001, 10010, dir.getPath());
		runServices();
		assertTrue(AppHarness.engineCalls().contains("Jni_ServiceMessageReceived(2001, -1)"));
		assertFalse(new File(dir, "10010.txt").exists());

		int status = S1Def.SYSFLAG.EM_SYSFLAG_WEBPOI_CONNECTSTATUS.ordinal();
		// The web id is set directly, so GetWebPOI polls this id.
		Papago.m_WebID = "webid9";
		assertEquals(200, post("https://web.qrlink.example/navi/index.asp?id=webid9", "poi=B&latlng=24.1,120.6"));
		// The same stored POI is fetched twice. The first fetch leaves the flag at 3 and sends the
		// POI, and the second leaves it at 2.
		for (int i = 0; i < 2; i++) {
			Papago.GetWebPOI("", app);
			runServices();
			assertEquals(3 - i, PapagoJNI.jniGetSystemFlag(status));
		}
		// Splitting on the command text gives one more piece than there are matches, so length - 1
		// counts how often POI B reached the engine: once.
		assertEquals(1, AppHarness.engineCalls().split("commandxPaPaGO\\(201, \"B\"").length - 1);
		// Clearing with 0 leaves the server's list alone, so B is still listed 300 ms later.
		jni("WebPOI_ClearPOIs", 0);
		Thread.sleep(300);
		assertTrue(get("http://map.navisync.example/navi/NaviSync.aspx?id=webid9").contains("\"B\""));

		// An id with no POIs on the server, with the flag reset to 0, also ends at 2.
		Papago.m_WebID = "nobody";
		PapagoJNI.jniSetSystemFlag(status, 0);
		Papago.GetWebPOI("", app);
		runServices();
		assertEquals(2, PapagoJNI.jniGetSystemFlag(status));

		QrcodeActivity qr = Robolectric.buildActivity(QrcodeActivity.class).setup().get();
		// The Go-navi button finishes the QR screen and returns the engine to navigation through
		// BackToNavi.
		qr.findViewById(R.id.iv_GoNavi).performClick();
		assertTrue(qr.isFinishing());
		assertTrue(AppHarness.engineCalls().contains("BackToNavi()"));
	}

	/** Black pixels where the engine asked for the QR code (100,50 200x200). */
	static int blackPixels(Bitmap shot) {
		// Scans x 100 to 299 and y 50 to 249 (40000 pixels) and counts only exact opaque black.
		int n = 0;
		for (int y = 50; y < 250; y++)
			for (int x = 100; x < 300; x++)
				n += shot.getPixel(x, y) == Color.BLACK ? 1 : 0;
		return n;
	}
}
