/*
 * Exercises the app's community location service against local UltimaServer and MapUpdateServer
 * instances. It covers sharing position while signed out and while signed in, signing in through
 * the account manager, and recovering when the held session token is replaced. It also covers the
 * navi-session JSON kept in PapagoJNI.Ultima_navisession and two map-pan requests that overlap.
 * Periodic updates are fired by advancing the main looper by 20 s of fake time. Their network
 * calls finish on other threads in real time, so each result is awaited with until, which sleeps
 * and drains the looper in turn. Tokens, the track and the lists of nearby users and events are
 * PapagoJNI statics, which the assertions read directly.
 */
package com.ixretix.S1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelnevan.M7.PapagoJNI;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import stubdevice.SignInAccountManager;
import stubserver.MapUpdateServer;
import stubserver.UltimaServer;
import tw.com.velrenia.ultima.api.Ultima_ConnectServer_Request;
import tw.com.velrenia.ultima.jclass.PAEVENTS;
import tw.com.velrenia.ultima.jclass.v20131201.NaviSession;
import tw.com.velrenia.ultima.jclass.v20131201.PAUSERS;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SignInAccountManager.class)
public class UltimaTest {
	/**
	 * The same name is used for the server sign-up and for the device account, so the token the
	 * device issues belongs to a known user.
	 */
	private static final String MAIL = "driver@mail.example";

	static {
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Taipei")); // a device in Taiwan; the server's times are UTC
	}

	@Test
	public void sharesPositionAndGetsNearbyUsersAndEvents() throws Exception {
		UltimaServer.start();
		MapUpdateServer.start(Files.createTempDirectory("zips").toFile());
		// The password "secret" is also set on the device account later, so both sides agree.
		MapUpdateServer.signUp(MAIL, "secret", true);
		// another user of the community, near the spot where the driver will be, reports a jam there
		String rider = "{\"radius\":\"250\",\"count\":\"100\",\"navisession\":\"\",\"breadcrumbs\":[],\"track\":"
				+ "[{\"lx\":\"121500000\",\"ly\":\"25000000\",\"snaplx\":\"0\",\"snaply\":\"0\",\"speed\":\"30\"}]}";
		// The rider reports a one-point track under their own token, so the server knows a user
		// near where the driver will be.
		assertEquals(200, send("/v20140310/pausers/rider@mail.example/locations?token=r1&appid=9", rider));
		// The jam is reported 200 lx and 100 ly from the rider, next to the driver's later fix of
		// 121.5001, 25.0001.
		assertEquals(200, send("/v20130719/paevents?token=r1&appid=9", "{\"lx\":\"121500200\",\"ly\":\"25000100\","
				+ "\"snaplx\":\"0\",\"snaply\":\"0\",\"type\":\"jam\",\"address\":\"Main road\",\"direction\":\"N\","
				+ "\"city\":\"\",\"town\":\"\",\"pathid\":\"\",\"heading\":\"90\",\"message\":\"slow\"}"));
		Papago app = (Papago) AppHarness.start(true, 2000);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(121.5001);
		fix.setLatitude(25.0001);
		PapagoJNI.gpsListener.onStatusChanged(LocationManager.GPS_PROVIDER, 2, null); // available
		// This fix is the position the location updates will report.
		PapagoJNI.gpsListener.onLocationChanged(fix);

		// signed out: the engine turns the updates on; the first, 20 s later, asks for what is near
		PapagoJNI.EnableUltimaLocationUpdate(true);
		// Advancing fake time by 20 s fires the first scheduled update; the request it makes then
		// completes in real time, hence the polling.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		until(() -> PapagoJNI.Ultima_PALocation.paEvents.size() == 1);
		PAEVENTS jam = PapagoJNI.Ultima_PALocation.paEvents.get(0);
		assertEquals("jam slow rider@mail.example", jam.type + " " + jam.message + " " + jam.reporterid);
		// While signed out only events come back; the rider is not listed among nearby users.
		assertEquals(0, PapagoJNI.Ultima_PALocation.paUsers.size());
		// GetPassTimeFromat takes the current time first and the past time second. The event was
		// just created, so the text is either "Just now" or a number of seconds.
		String ago = app.GetPassTimeFromat(new Date(), jam.createtime);
		assertTrue(ago, ago.equals("Just now") || ago.endsWith("seconds ago"));
		// From a fixed instant, each case sits one step below the next unit: 59 s, 3599 s, 86399 s
		// and 172800 s. These give 59 seconds, 59 minutes, 23 hours and 2 days, so the counts are
		// cut down, not rounded up.
		long t = 1_700_000_000_000L;
		assertEquals("59 seconds ago|59 minutes ago|23 hours ago|2 days ago", String.join("|",
				app.GetPassTimeFromat(new Date(t + 59_000), new Date(t)),
				app.GetPassTimeFromat(new Date(t + 3_599_000), new Date(t)),
				app.GetPassTimeFromat(new Date(t + 86_399_000), new Date(t)),
				app.GetPassTimeFromat(new Date(t + 2 * 86_400_000), new Date(t))));

		// the user adds the account in the account app, which answers 7789: signed in
		AccountManager am = AccountManager.get(app);
		// Registers an authenticator for the account type, so the account manager accepts accounts
		// of that type.
		shadowOf(am).addAuthenticator("com.quaravel.wsfms");
		// Drains every for-result request start-up made, so the next one taken is the sign-in's
		// own.
		while (shadowOf(app).getNextStartedActivityForResult() != null)
			; // what the start asked for (101)
		app.LoginService();
		// LoginService starts an activity for result in the background; the request code it uses
		// must come back with the answer.
		until(() -> shadowOf(app).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult asked = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(7789, asked.requestCode);
		Account account = new Account(MAIL, "com.quaravel.wsfms");
		shadowOf(am).addAccount(account);
		am.setPassword(account, "secret");
		// The account and its password exist before the result arrives, so the app can fetch a
		// token for it.
		shadowOf(app).receiveResult(asked.intent, Activity.RESULT_OK, null);
		// The token comes from a background call. Once it is set, Ultima_gid must be the account
		// name and the service switch must be saved as on in the app's preferences.
		until(() -> PapagoJNI.Ultima_token.length() > 0);
		assertEquals(MAIL, PapagoJNI.Ultima_gid);
		assertTrue(app.getSharedPreferences("com.ixretix.GoPad_preferences", 0).getBoolean("setting_ultima_service_onoff", false));

		// signed in: the next update posts the track and gets the users near it; with no route (the engine's
		// isRoute) a navi session still open is ended
		PapagoJNI.Ultima_OOM_API.locationStartNaviSession(new NaviSession());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		until(() -> PapagoJNI.Ultima_PALocation.paUsers.size() == 1);
		assertNull(PapagoJNI.Ultima_navisession);
		PAUSERS near = PapagoJNI.Ultima_PALocation.paUsers.get(0);
		assertEquals("rider@mail.example 121500000 30", near.gid + " " + near.lx + " " + near.speed);
		assertEquals(1, PapagoJNI.Ultima_PALocation.paEvents.size());
		// A successful post empties the pending track buffer.
		assertEquals(0, PapagoJNI.Ultima_track.length());
		// the latest events by class
		PapagoJNI.Ultima_OOM_API.RetrieveRecentlyPAEvents("", 10, new Point(121500100, 25000100), 23);
		// The one jam on the server is counted under jam_count and nothing under police_count.
		until(() -> PapagoJNI.Ultima_RecentlyPAEvents_Info.jam_count == 1);
		assertEquals(0, PapagoJNI.Ultima_RecentlyPAEvents_Info.police_count);

		// signed in elsewhere, the session the app holds is gone: 404, and the app signs in again
		String old = PapagoJNI.Ultima_token;
		// Invalidating the cached token makes blockingGetAuthToken issue a new one. That token has
		// the form key=value, and split("=")[1] keeps the value.
		am.invalidateAuthToken("com.quaravel.wsfms", am.peekAuthToken(account, ""));
		String other = am.blockingGetAuthToken(account, "", false).split("=")[1];
		// Posting under the driver's name with the new token replaces the session on the server,
		// so the token the app holds now gets 404.
		assertEquals(200, send("/v20140310/pausers/" + MAIL + "/locations?token=" + other + "&appid=9", rider));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		// On its next update the app must notice the 404 and sign in again, ending with a
		// different, non-empty token.
		until(() -> !PapagoJNI.Ultima_token.equals(old) && PapagoJNI.Ultima_token.length() > 0);
	}

	@Test
	public void naviSessionSharesTheDestinationOnlyWhenNamed() throws Exception {
		NaviSession session = new NaviSession();
		session.id = "2026121722";
		session.destination.name = "Harbour";
		// A shareDest named "noSharedest" is stored as an empty string, while the destination is
		// kept as an object.
		session.shareDest.dest.name = "noSharedest";
		PapagoJNI.Ultima_OOM_API.locationStartNaviSession(session);
		assertEquals("", PapagoJNI.Ultima_navisession.get("shareDest"));
		assertEquals("Harbour", PapagoJNI.Ultima_navisession.getJSONObject("destination").getString("name"));
		session.shareDest.dest.name = "Harbour";
		session.shareDest.dest.lx = "121500000";
		session.shareDest.eta = "15";
		// Once shareDest carries a real name, it is stored as an object with its destination and
		// eta.
		PapagoJNI.Ultima_OOM_API.locationStartNaviSession(session);
		JSONObject shared = PapagoJNI.Ultima_navisession.getJSONObject("shareDest");
		assertEquals("Harbour 121500000 15", shared.getJSONObject("destination").getString("name") + " "
				+ shared.getJSONObject("destination").getString("lx") + " " + shared.getString("eta"));
		// Ending the session sets the stored JSON back to null.
		PapagoJNI.Ultima_OOM_API.locationEndNaviSession();
		assertNull(PapagoJNI.Ultima_navisession);
	}

	@Test
	public void panModeAnswersEachCallerWithThePointItAskedFor() throws Exception {
		UltimaServer.start();
		AppHarness.start(true, 2000);
		// Two events at distinct points, so each pan's answer can be told apart.
		for (String at : new String[] { "\"lx\":\"121600000\",\"ly\":\"25100000\",\"type\":\"police\"",
				"\"lx\":\"121700000\",\"ly\":\"25200000\",\"type\":\"camera\"" })
			assertEquals(200, send("/v20130719/paevents?token=p1&appid=9", "{" + at + ",\"snaplx\":\"0\",\"snaply\":\"0\","
					+ "\"address\":\"\",\"direction\":\"N\",\"city\":\"\",\"town\":\"\",\"pathid\":\"\",\"heading\":\"0\",\"message\":\"\"}"));
		List<String> got = new ArrayList<>();
		// One request object serves both pans. The second pan starts before the first answers, and
		// each Handler must still get its own reply.
		Ultima_ConnectServer_Request ucr = new Ultima_ConnectServer_Request(false);
		// the map is panned to one point and, while that request is out, to another
		for (String p : new String[] { "121600000,25100000", "121700000,25200000" })
			ucr.request_forMapPanMode(new JSONObject("{\"state\":8,\"token\":\"pan\",\"radius\":100,\"count\":10,\"pntx\":"
					+ p.replace(",", ",\"pnty\":") + "}"), new Handler(Looper.getMainLooper()) {
						public void handleMessage(Message m) {
							// Records which point this handler asked for, together with the
							// message's what and arg1.
							got.add(p + " " + m.what + "/" + m.arg1);
						}
					});
		until(() -> got.size() == 2);
		// Both handlers got an answer with what 5 and arg1 1, in the order the pans were made.
		assertEquals("[121600000,25100000 5/1, 121700000,25200000 5/1]", got.toString());
		// The shared pan-mode result starts with the camera event, which belongs to the second
		// point.
		assertEquals("camera", PapagoJNI.Ultima_PANMODE_PALocation.paEvents.get(0).type);
	}

	/**
	 * Enabling output makes HttpURLConnection send a POST. The connection opens when the body
	 * stream is taken, and the status is read after the body is written.
	 */
	private static int send(String path, String json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("https://apiapi.service.example" + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(json.getBytes(StandardCharsets.UTF_8));
		}
		return c.getResponseCode();
	}

	/**
	 * Polls up to 200 times, 50 ms apart (about 10 s in all). After each sleep it drains the main
	 * looper, so answers posted back from background threads get handled. It fails through the
	 * assertion if the condition never holds.
	 */
	private static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}
}
