/*
 * Exercises the ways other apps and the system drive the running map screen: PAPAGO_BROADCAST_RECV
 * broadcasts, intents delivered to the running activity, status broadcasts sent back, and the
 * floating ball overlay with its services and settings. Each test starts the app through
 * AppHarness and checks what reached the engine by matching exact call lines in the engine log.
 * Static fields of Papago, PapagoJNI, ViewManager and BootCompleteReceiver carry state between
 * steps, so the tests set and clear them by hand.
 */
package com.ixretix.S1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import com.pelnevan.M7.FloatingView;
import com.pelnevan.M7.PapagoJNI;
import com.pelnevan.M7.ViewManager;

@RunWith(RobolectricTestRunner.class)
public class ExternalControlTest {
	static Intent txz(int type) {
		// The action plus a KEY_TYPE int form the broadcast the app listens for; the other extras
		// depend on the type.
		return new Intent("PAPAGO_BROADCAST_RECV").putExtra("KEY_TYPE", type);
	}

	/** Delivers an intent to the running map screen as Android does for a singleTask activity. */
	static void newIntent(Activity app, Intent i) {
		Instrumentation in = InstrumentationRegistry.getInstrumentation();
		// The activity is paused first because Android only hands a new intent to a paused
		// activity, and it is resumed afterwards so it ends up in the same state.
		in.callActivityOnPause(app);
		in.callActivityOnNewIntent(app, i);
		in.callActivityOnResume(app);
	}

	static int count(String s, String part) {
		// Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is the
		// number of occurrences: "a1a1" split on "1" gives 3 pieces and 2 occurrences.
		// Pattern.quote is needed because the call lines contain parentheses.
		return s.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	@Test
	public void otherAppsDriveTheEngineByBroadcastAndIntent() throws Exception {
		Activity app = AppHarness.start(true, 4000);
		// Latitude and longitude arrive as doubles and reach the engine multiplied by a million,
		// longitude first: 121.517081 becomes 121517081.
		app.sendBroadcast(txz(10038).putExtra("POINAME", "Station").putExtra("LAT", 25.047924).putExtra("LON", 121.517081));
		for (int type : new int[] { 10010, 10039, 10040, 10041, 10042, 10043, 10044, 10045, 10046, 10048 })
			app.sendBroadcast(txz(type));
		app.sendBroadcast(txz(10047).putExtra("POINAME", "Museum"));
		app.sendBroadcast(txz(13632).putExtra("OnLineRegisterCode", "R123"));
		AppHarness.idle(100);
		String calls = AppHarness.engineCalls();
		assertTrue(calls, calls.contains("commandxPaPaGO(202, \"Station\", 121517081, 25047924)"));
		assertTrue(calls.contains("commandxPaPaGO(107, \"null\", 0, 0)"));
		for (int cmd = 203; cmd <= 210; cmd++)
			assertTrue(calls.contains("commandxPaPaGO(" + cmd + ", \"null\", 0, 0)"));
		assertTrue(calls.contains("commandxPaPaGO(211, \"Museum\", 0, 0)"));
		assertTrue(calls.contains("commandxPaPaGO(212, \" \", 0, 0)"));
		// The OnLineRegisterCode of type 13632 is passed as the name of command 909.
		assertTrue(calls.contains("commandxPaPaGO(909, \"R123\", 0, 0)"));
		// before the engine has started, a destination waits for it; one without a position is dropped
		PapagoJNI.init = false;
		app.sendBroadcast(txz(10038).putExtra("LAT", 22.62).putExtra("LON", 120.27));
		app.sendBroadcast(txz(10038).putExtra("POINAME", "Nowhere").putExtra("LAT", 10.0).putExtra("LON", 0.0));
		// idle(0) skips the timed loop and only runs what is already queued on the main looper.
		AppHarness.idle(0);
		PapagoJNI.init = true;
		// The nameless broadcast is the one kept: its name becomes "none", and 22.62 and 120.27
		// become 22620000 and 120270000; the "Nowhere" one, with LON 0.0, leaves no trace.
		assertTrue(Papago.bTXZdatain);
		assertEquals("none", Papago.NaviTo_name);
		assertEquals(120270000, Papago.NaviTo_lon);
		assertEquals(22620000, Papago.NaviTo_lat);
		// This is static state, so it is cleared to leave no pending destination behind.
		Papago.bTXZdatain = false;

		// The status is read from the last broadcast the application sent, so this call must be
		// the most recent sender.
		PapagoJNI.SendPapagoStatus(2);
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent status = sent.get(sent.size() - 1);
		assertEquals("PAPAGO_BROADCAST_SEND", status.getAction());
		assertEquals(10019, status.getIntExtra("KEY_TYPE", 0));
		assertEquals(2, status.getIntExtra("EXTRA_STATE", 0));

		// This intent has no action, only name, lat and lon as already scaled longs, and it
		// reaches the engine unchanged as command 201, longitude first.
		newIntent(app, new Intent().putExtra("name", "Harbour").putExtra("lat", 22620000L).putExtra("lon", 120270000L));
		Bundle b = new Bundle();
		b.putString("Command", "UpdatePapago");
		newIntent(app, new Intent("com.maction.PPGMessage").putExtra("PapagoBundle", b));
		calls = AppHarness.engineCalls();
		assertTrue(calls.contains("commandxPaPaGO(201, \"Harbour\", 120270000, 22620000)"));
		// The command is counted rather than just found, so that the later pause and resume prove
		// the same UpdatePapago command is not handed to the engine a second time.
		assertEquals(1, count(calls, "commandxPaPaGO(106, \"UpdatePapago\", 0, 0)"));
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(app);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(app);
		assertEquals(1, count(AppHarness.engineCalls(), "commandxPaPaGO(106, \"UpdatePapago\", 0, 0)"));
	}

	static List<View> overlays() {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
	}

	static View ball() {
		for (View v : overlays())
			if (v instanceof FloatingView)
				return v;
		return null;
	}

	@Test
	public void floatBallShowsOnceOverlaysAreAllowedAndFollowsItsSettings() throws Exception {
		ReflectionHelpers.setStaticField(ViewManager.class, "manager", null); // the singleton of an earlier test's app
		Activity app = AppHarness.start(true, 4000);
		assertNull(ball());
		// the app asked for the overlay permission; the user allows it and comes back to the map
		assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
				shadowOf(app).getNextStartedActivityForResult().intent.getAction());
		ShadowSettings.setCanDrawOverlays(true);
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(app);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(app);
		AppHarness.idle(100);
		View ball = ball();
		// A non-null parent shows the ball was attached through the window manager, not only
		// created.
		assertTrue(ball != null && ball.getParent() != null);
		// The started services are taken in order, NotifyService first and then ViewMangerService;
		// each is built by hand because Robolectric only records the start.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(NotifyService.class.getName(), service.getComponent().getClassName());
		NotifyService notify = Robolectric.buildService(NotifyService.class, service).create().get();
		assertEquals("PAPAGO S2", shadowOf(notify).getLastForegroundNotification().extras.getString("android.title"));
		service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ViewMangerService.class.getName(), service.getComponent().getClassName());
		ViewMangerService vms = Robolectric.buildService(ViewMangerService.class, service).create().get();
		assertTrue(ViewMangerService.ServiceInit);
		assertEquals(2, shadowOf(vms).getLastForegroundNotificationId());

		app.sendBroadcast(new Intent("com.ixretix.stt2navi").putExtra("SaveBallSize", 2));
		AppHarness.idle(100);
		// A new ball size makes the app replace the view, so a different instance is expected
		// rather than the same one resized.
		assertNotSame(ball, ball());

		// the spotter setting off: a device boot leaves the ball hidden; a PID that does not start it leaves it alone
		PapagoJNI.SetShowSpotter(false);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		AppHarness.idle(100);
		assertNull(ball());
		// The receiver is expected to reduce the PID line S2SHU001X to S2SHU001.
		Files.writeString(new File(AppHarness.naviFolder(), "AutID.txt").toPath(), "PID:S2SHU001X\nCID:1\n");
		// Cleared first, so the assertion below proves that the broadcast read the file.
		BootCompleteReceiver.m_strPID = "";
		app.sendBroadcast(new Intent("android.ppg.action.BOOT_COMPLETED"));
		AppHarness.idle(100);
		assertEquals("S2SHU001", BootCompleteReceiver.m_strPID);
		assertNull(ball());
		// Cleared again, and a second boot broadcast is sent with no checks after it.
		BootCompleteReceiver.m_strPID = "";
		app.sendBroadcast(new Intent("android.ppg.action.BOOT_COMPLETED"));
	}
}
