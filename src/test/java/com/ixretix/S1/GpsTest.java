/*
 * Tests how location data reaches the native engine and how the app reacts to it, each through
 * PapagoJNI's static state and the text log that AppHarness.engineCalls() builds from engine
 * calls. Each test first starts the app through start(), then notes the log length as a mark and
 * reads only what was logged after it with since(). Satellites and fixes come in through
 * Robolectric's location manager shadow, or by calling PapagoJNI.gpsListener directly. The GPS
 * mode chosen with jniSetGPSMode is saved to Save/userinfo.json under the navi folder and read
 * back on the next start. Some tests change static fields of Papago and NmeaPlayer and restore or
 * reset them, because those fields outlive a single test.
 */
package com.ixretix.S1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import com.pelnevan.M7.PapagoJNI;
import tw.com.velrenia.net.NmeaPlayer;

/** J4: GPS fixes, satellites and NMEA to the engine, the GPS mode, NMEA file playback and the demo handshake. */
@RunWith(RobolectricTestRunner.class)
public class GpsTest {
	/**
	 * An RMC sentence with status A, used as a device NMEA message and as the first line of the
	 * demo file; tests match it in the log character for character.
	 */
	private static final String RMC = "$GPRMC,083559.00,A,2501.0378,N,12133.8681,E,0.004,77.52,091202,,,A*57";

	@Test
	public void fixesAndSatellitesFromTheDeviceReachTheEngine_andTheWatchdogListensAgain() throws Exception {
		start();
		// PapagoJNI keeps the LocationManager it registered with, so the shadow of that instance
		// holds the app's listeners.
		ShadowLocationManager device = shadowOf(PapagoJNI.locationManager);
		// The log only grows during a test, so this length marks where the lines caused by the
		// following steps begin.
		int mark = AppHarness.engineCalls().length();
		satellites(device, 3);
		// The log joins calls with a newline and a "libpapago: " prefix, so every call after the
		// first in this expected block carries that prefix.
		String got = since(mark);
		// One call with first argument 0, then one call per reported satellite, then one with 2.
		// Here 3 of the 4 are used in the fix, so the satellites with ids 5 to 7 carry a 1 and the
		// one with id 8 carries a 0.
		assertTrue(got, got.contains("updateGpsSatellite(0, 0, 0, 0, 0, 0)\n"
				+ "libpapago: updateGpsSatellite(1, 1, 5, 40, 120, 30)\n"
				+ "libpapago: updateGpsSatellite(1, 1, 6, 40, 120, 30)\n"
				+ "libpapago: updateGpsSatellite(1, 1, 7, 40, 120, 30)\n"
				+ "libpapago: updateGpsSatellite(1, 0, 8, 40, 120, 30)\n"
				+ "libpapago: updateGpsSatellite(2, 0, 0, 0, 0, 0)"));
		// A satellite report alone sends no location to the engine, even with three satellites
		// used.
		assertFalse(got, got.contains("updateLocationInfo"));

		// The fix is delivered through the shadow, and idle lets the main looper run the listener
		// that was posted to it.
		device.simulateLocation(fix(1700000000000L));
		AppHarness.idle(100);
		assertTrue(since(mark), since(mark).contains("updateLocationInfo(65)"));
		// Degrees are passed to the engine as millionths: 25.033964 becomes 25033964 and
		// 121.564468 becomes 121564468.
		assertEquals(25033964, PapagoJNI.latitude);
		assertEquals(121564468, PapagoJNI.longitude);
		// 10 m/s times 3.6 gives 36 km/h.
		assertEquals(36, PapagoJNI.speedkm);

		// Each GpsStatus listener registered by the app is told that the GPS stopped.
		for (GpsStatus.Listener l : device.getGpsStatusListeners())
			l.onGpsStatusChanged(GpsStatus.GPS_EVENT_STOPPED);
		// After the stop the engine gets status 0 and the latitude held in PapagoJNI is set back
		// to 0.
		assertTrue(since(mark), since(mark).contains("updateLocationInfo(0)"));
		assertEquals(0, PapagoJNI.latitude);

		// No status for 5.5 s: the watchdog registers the listener again, on its own looper thread, so a fix
		// reaches the engine while the main looper stands still.
		for (int i = 0; i < 80 && PapagoJNI.noListenGpsCount <= 10; i++)
			Thread.sleep(100);
		// Waits 300 ms more after the count passes 10, so that the listener is registered again
		// before the fix is sent. The loop before it gives up after 80 rounds of 100 ms.
		Thread.sleep(300);
		// A new mark, so the check below only sees what this second fix caused.
		mark = AppHarness.engineCalls().length();
		device.simulateLocation(fix(1700000001000L));
		// This fix is handled on the watchdog's thread, so the test polls for up to 20 × 50 ms
		// instead of idling the main looper.
		for (int i = 0; i < 20 && !since(mark).contains("updateLocationInfo(0)"); i++)
			Thread.sleep(50);
		assertTrue(since(mark), since(mark).contains("updateLocationInfo(0)"));
	}

	@Test
	public void fewerThanThreeSatellitesInFixSendV_andNmeaModesIgnoreTheDevice() throws Exception {
		start();
		ShadowLocationManager device = shadowOf(PapagoJNI.locationManager);
		int mark = AppHarness.engineCalls().length();
		satellites(device, 2);
		// With only 2 of 4 satellites used, the report is followed right away by
		// updateLocationInfo(86), which is the character code of the V in the test name, instead
		// of 65 (A).
		assertTrue(since(mark), since(mark).contains("updateGpsSatellite(2, 0, 0, 0, 0, 0)\nlibpapago: updateLocationInfo(86)\n"));
		// A call the engine would make through JNI, here made by reflection. It repeats the last
		// status 86 to the engine.
		engine("EnableGpsSatellite", 1);
		assertTrue(since(mark), since(mark).contains("updateLocationInfo(86)\nlibpapago: updateLocationInfo(86)\n"));

		// Mode 1 is NMEA mode, as the next test shows. From here on, satellites and fixes from the
		// device must not reach the engine.
		PapagoJNI.jniSetGPSMode(1);
		mark = AppHarness.engineCalls().length();
		int lat = PapagoJNI.latitude;
		satellites(device, 3);
		// The fix goes straight to the app's listener, so the shadow's delivery plays no part in
		// this check.
		PapagoJNI.gpsListener.onLocationChanged(fix(1600000000000L));
		engine("EnableGpsSatellite", 1);
		// Neither the satellite report, the fix nor the EnableGpsSatellite call logs anything in
		// this mode.
		assertFalse(since(mark), since(mark).contains("updateGpsSatellite") || since(mark).contains("updateLocationInfo"));
		assertEquals(lat, PapagoJNI.latitude);
	}

	@Test
	public void gpsModeIsKeptAcrossARestart_andNmeaReachesTheEngineInNmeaMode() throws Exception {
		Activity app = start();
		PapagoJNI.GetExtSavePath();
		File userInfo = new File(AppHarness.naviFolder(), "Save/userinfo.json");
		// The mode is written right away, as a JSON object that holds only this key when no other
		// keys were read before.
		PapagoJNI.jniSetGPSMode(1);
		assertEquals("{\"gpsmode\":1}", Files.readString(userInfo.toPath()));

		int mark = AppHarness.engineCalls().length();
		ShadowLocationManager device = shadowOf(PapagoJNI.locationManager);
		// In NMEA mode each sentence from the device is passed to Jni_ReceiveNMEA.
		device.simulateNmeaMessage(RMC, 1L);
		device.simulateNmeaMessage("$GPZDA,083559.00,09,12,2002,00,00*69", 2L);
		AppHarness.idle(100);
		assertTrue(since(mark), since(mark).contains("Jni_ReceiveNMEA(\"" + RMC + "\")\n"));
		// Of the two sentences, only the RMC is passed on. The ZDA sentence does not appear in the
		// log.
		assertFalse(since(mark), since(mark).contains("GPZDA"));

		// A new process starts with the default mode and reads the saved one.
		app.finish();
		// Setting the receiver type back to its default stands for the fresh static state of a new
		// process, so the assertions after the restart can only pass if the saved mode was read.
		Papago.g_ReceiverType = Papago.GPSReceiverType.RECEIVE_ANDROIDSTRUCT;
		start();
		assertEquals(1, PapagoJNI.jniGetGPSMode());
		assertEquals(Papago.GPSReceiverType.RECEIVE_NMEA, Papago.g_ReceiverType);
	}

	@Test
	public void unknownOrMissingGpsModeMeansTheDevice() throws Exception {
		Papago app = (Papago) start();
		PapagoJNI.GetExtSavePath();
		File userInfo = new File(AppHarness.naviFolder(), "Save/userinfo.json");
		// 7 is not a known mode, so 0 (the device) is kept and saved.
		PapagoJNI.jniSetGPSMode(7);
		assertEquals(0, PapagoJNI.jniGetGPSMode());
		assertEquals("{\"gpsmode\":0}", Files.readString(userInfo.toPath()));

		// A saved file without the mode: the start reads it as 0 and saves it back with the other keys.
		Files.writeString(userInfo.toPath(), "{\"user\":\"x\"}");
		// readUserInfo must come first: it loads the JSON that readGPSMode adds gpsmode to, and
		// the existing user key is kept when the file is written back.
		app.readUserInfo();
		app.readGPSMode();
		assertEquals(0, PapagoJNI.jniGetGPSMode());
		assertEquals("{\"user\":\"x\",\"gpsmode\":0}", Files.readString(userInfo.toPath()));
	}

	@Test
	public void nmeaFileInTheNaviFolderIsPlayedIntoTheEngineAtStart() throws Exception {
		File demo = new File(AppHarness.naviFolder(), "demo.nmea");
		demo.getParentFile().mkdirs();
		Files.writeString(demo.toPath(), RMC + "\n$GPGGA,083559.00,2501.0378,N,12133.8681,E,1,08,1.0,10.0,M,,M,,*4A\n");
		// Set before the start because the player stops reading while bStopRead is true, and it is
		// a static field that other tests leave set.
		NmeaPlayer.bStopRead = false;
		try {
			start();
			assertEquals(Papago.GPSReceiverType.READ_NMEAFILE, Papago.g_ReceiverType);
			long t = System.nanoTime();
			int mark = AppHarness.engineCalls().length();
			Thread.sleep(300);
			String got = since(mark);
			// Lines come 30 ms apart, looping at the end.
			int lines = got.split("Jni_ReceiveNMEA").length - 1;
			// Upper bound: one line at the start plus one line per 30 ms that has passed. After
			// 300 ms that allows at most 11 lines, and at least 3 must have arrived.
			assertTrue(got, lines >= 3 && lines <= (System.nanoTime() - t) / 30000000 + 1);
			assertTrue(got, got.contains("Jni_ReceiveNMEA(\"" + RMC + "\")\nlibpapago: Jni_ReceiveNMEA(\"$GPGGA"));
			// The GGA line, which ends with *4A, is followed by the RMC line again, which shows
			// that playback goes back to the start of the file.
			assertTrue(got, got.contains("*4A\")\nlibpapago: Jni_ReceiveNMEA(\"" + RMC));
		} finally {
			// Stops the player thread, so that it does not keep writing to the engine log in later
			// tests.
			NmeaPlayer.bStopRead = true;
		}
	}

	@Test
	public void demoHandshakeComputesAsTheCode_andTheDemoExpiresAfterHalfAnHour() throws Exception {
		Activity app = start();
		int pw = PapagoJNI.F4();
		assertEquals(4047 + 12890000, pw);
		int shift = PapagoJNI.F1(pw);
		assertEquals(shift, Papago.m_nGPSRandomShift);
		assertTrue(Math.abs(shift) < 10000);
		PapagoJNI.F1(pw + 1);
		assertEquals(shift, Papago.m_nGPSRandomShift);
		assertEquals(4047, PapagoJNI.F5(shift - 1));
		assertEquals(1, Papago.m_nGPSRandomShift);

		int lon = Papago.m_nCorrectLon;
		assertEquals(1000, PapagoJNI.F2(lon - 1));
		assertEquals(4047, PapagoJNI.F2(1));
		assertEquals(12890000, PapagoJNI.F3(Papago.m_nCorrectLat));

		// Armed, the demo ends with dialog 14800 once more than ten valid fixes span over 30 minutes (counted
		// from the first fix of the process).
		Papago.checktime = 0;
		// These resets make the 30 minutes count from the first fix sent below and not from a fix
		// of an earlier test in this JVM.
		Papago.m_IsGetFirstUTCTime = false;
		Papago.m_nDemoTimeOUT = 1;
		// This call arms the timeout; m_nDemoTimeOUT was already set to 1 just above.
		assertEquals(1193, PapagoJNI.F6(4046));
		satellites(shadowOf(PapagoJNI.locationManager), 3);
		// Ten fixes 200000 ms apart span 9 × 200000 = 1800000 ms, exactly 30 minutes. That is
		// neither over 30 minutes nor more than ten fixes, so the demo stays on.
		long t0 = 1700000000000L;
		for (int i = 0; i < 10; i++)
			PapagoJNI.gpsListener.onLocationChanged(fix(t0 + i * 200000L));
		AppHarness.idle(100);
		assertEquals(1, Papago.m_nDemoTimeOUT);
		// The eleventh fix, at 1810000 ms, is more than ten fixes and more than 30 minutes after
		// the first, so m_nDemoTimeOUT drops to 0 and the dialog opens.
		PapagoJNI.gpsListener.onLocationChanged(fix(t0 + 1810000L));
		AppHarness.idle(100);
		assertEquals(0, Papago.m_nDemoTimeOUT);
		AlertDialog expired = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(expired.isShowing());
		assertEquals(app.getString(com.ixretix.s1OBU.R.string.alert_dialog_OverDueTilte),
				shadowOf(expired).getTitle().toString());
		// Pressing the positive button finishes the activity.
		expired.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHarness.idle(100);
		assertTrue(app.isFinishing());

		// CloseDemoTimeOut with the password disarms it.
		Papago.m_nDemoTimeOUT = 1;
		assertEquals(1193, PapagoJNI.F6(4047));
		assertEquals(0, Papago.m_nDemoTimeOUT);
	}

	private static Activity start() throws Exception {
		// true and 1500 are passed as they are to AppHarness.start, which every test here uses to
		// bring the app up.
		return AppHarness.start(true, 1500);
	}

	/** Four GPS satellites, the first n used in the fix, as the device reports them to its GpsStatus listeners. */
	private static void satellites(ShadowLocationManager device, int n) {
		// Each satellite has cn0 30, elevation 40, azimuth 120 and has ephemeris and almanac. Its
		// id runs from 5 to 8, and only the first n are marked as used in the fix.
		GnssStatus.Builder b = new GnssStatus.Builder();
		for (int i = 0; i < 4; i++)
			b.addSatellite(GnssStatus.CONSTELLATION_GPS, 5 + i, 30f, 40f, 120f, true, true, i < n, false, 0f, false, 0f);
		// The status is set in the shadow first, because the listeners read it when they are told
		// that satellite status changed.
		device.simulateGnssStatus(b.build());
		for (GpsStatus.Listener l : device.getGpsStatusListeners())
			l.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
	}

	private static Location fix(long time) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		// The same position and speed each time, so assertions can use fixed values. Only the time
		// differs between calls.
		l.setLatitude(25.033964);
		l.setLongitude(121.564468);
		l.setSpeed(10f);
		l.setTime(time);
		return l;
	}

	private static String since(int mark) throws Exception {
		// Everything logged since the given mark. The mark must come from an earlier length of the
		// same log.
		return AppHarness.engineCalls().substring(mark);
	}

	/** Calls a static PapagoJNI method as the engine does through JNI, whatever its access. */
	private static void engine(String name, int arg) throws Exception {
		// The method is looked up by name with a single int parameter, and is invoked with a null
		// target, so it must be static.
		Method m = PapagoJNI.class.getDeclaredMethod(name, int.class);
		m.setAccessible(true);
		m.invoke(null, arg);
	}
}
