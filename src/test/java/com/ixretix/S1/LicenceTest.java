/*
 * Checks the app's licence gates: the engine refusing to start, registration against a stub
 * server, the AutID file the engine writes and the app reads back, the device id kept in two parts
 * in shared preferences, and the demo time limit. Tests that must see the app end install NoExit,
 * so System.exit throws instead of stopping the test JVM. engine reaches non-public static
 * PapagoJNI methods by reflection.
 */
package com.ixretix.S1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;

import com.pelnevan.M7.PapagoJNI;
import com.pelnevan.M7.StringXORer;
import com.ixretix.s1OBU.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import stubserver.RegistrationServer;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest {
	/** Stops System.exit for the test's time: an exit attempt throws instead. */
	static final class NoExit extends SecurityManager {
		/**
		 * Left empty so every other permission passes, including the setSecurityManager call that
		 * puts the old manager back.
		 */
		@Override
		public void checkPermission(java.security.Permission p) {
		}

		@Override
		public void checkExit(int status) {
			throw new SecurityException("exit " + status);
		}
	}

	@Test
	public void engineRefusingInitShowsNotSupportedAndStops() throws Exception {
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new NoExit());
		try {
			// Installed data whose Maps is a damaged entry (a file, not the map folder): the app boots, the engine refuses.
			new File(AppHarness.naviFolder(), "OrganicS2").mkdirs();
			Files.write(new File(AppHarness.naviFolder(), "Maps").toPath(), new byte[0]);
			Papago app = (Papago) AppHarness.start(false, 2000);
			// The engine log is the assertion message, so a failure prints every call the engine
			// got.
			assertTrue(AppHarness.engineCalls(), AppHarness.engineCalls().contains("getJniInitFailCode() -> 2"));
			AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
			assertTrue(d.isShowing());
			assertEquals(app.getString(R.string.alert_dialog_nonsupportproduct), shadowOf(d).getMessage().toString());
			// The click only posts work; idling the main looper runs it before the finishing
			// check.
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(app.isFinishing());
		} finally {
			// Restored in finally, so a failed assert still leaves later tests with the previous
			// manager.
			System.setSecurityManager(old);
		}
	}

	@Test
	public void registrationRefusedByTheServerIsReportedWithoutAutID() throws Exception {
		RegistrationServer.start();
		AppHarness.start(true, 2000);
		// A refusal from the server gives 1, and the request carries code, PID and CID as query
		// parameters in that order.
		assertEquals(1, PapagoJNI.SendAuthorizationCodeToReg("A1B2C3D4", "S1OBU001", "CID42"));
		assertEquals("POST /api/pad/registration?approval_code=A1B2C3D4&pid=S1OBU001&cid=CID42",
				RegistrationServer.REQUESTS.get(0));
		// Nothing is written when the server refuses.
		assertFalse(new File(AppHarness.naviFolder(), "AutID.txt").exists());
		// a request the server cannot read (no code) is reported as -1
		assertEquals(-1, PapagoJNI.SendAuthorizationCodeToReg("", "S1OBU001", "CID42"));
		// With no AutID file the read gives an empty string, and the APK counts as not authorized.
		assertEquals("", PapagoJNI.mActivity.GetAutFileAutID());
		assertEquals(false, engine("IsAPKAuthorized", new Class<?>[0]));

		// the engine's SetAutFile appends the PID and CID lines; GetAutFileAutID reads the last AutID line
		engine("SetAutFile", new Class<?>[] { String.class }, "DEV1");
		engine("SetAutFile", new Class<?>[] { String.class }, "DEV2");
		// Each call appends one PID line and one CID line with CRLF endings, so two calls give
		// four lines in call order.
		assertEquals("PID:" + Papago.M_jstrPID + "\r\nCID:DEV1\r\nPID:" + Papago.M_jstrPID + "\r\nCID:DEV2\r\n",
				Files.readString(new File(AppHarness.naviFolder(), "AutID.txt").toPath()));
		File ext = new File(Environment.getExternalStorageDirectory(), "NaviOBU");
		ext.mkdirs();
		Files.writeString(new File(ext, "AutID.txt").toPath(), "AutID:ABCDEFGHIJKLMN01\r\nAutID:NMLKJIHGFEDCBA02\r\n");
		// Only the last AutID line counts, and only its first 14 characters: "NMLKJIHGFEDCBA02"
		// gives "NMLKJIHGFEDCBA".
		assertEquals("NMLKJIHGFEDCBA", PapagoJNI.mActivity.GetAutFileAutID());

		// the device id is kept encoded in two parts, as StringXORer encodes them
		engine("setAndroidXYZ", new Class<?>[] { String.class }, "ABCD1234");
		// "ABCD1234" is split in half: "ABCD" is stored encoded by decryptXYZ under TDK in STDKM,
		// and "1234" encoded by decryptXYZ2 under KDL in NKDLF.
		SharedPreferences first = PapagoJNI.mActivity.getSharedPreferences("STDKM", 0);
		SharedPreferences second = PapagoJNI.mActivity.getSharedPreferences("NKDLF", 0);
		assertEquals(StringXORer.decryptXYZ("ABCD"), first.getString("TDK", null));
		assertEquals(StringXORer.decryptXYZ2("1234"), second.getString("KDL", null));
		// The stored half is not the plain text.
		assertNotEquals("ABCD", first.getString("TDK", null));
		engine("deleteAndroidXYZ", new Class<?>[0]);
		// Deleting clears both keys from both preference files.
		assertFalse(first.contains("TDK") || second.contains("KDL"));
	}

	@Test
	public void demoTimeOutShowsOverDueOnceAndStops() throws Exception {
		Papago app = (Papago) AppHarness.start(true, 2000);
		Papago.m_nDemoTimeOUT = 1; // a demo build
		long t0 = 1_700_000_000_000L;
		android.app.Dialog before = ShadowDialog.getLatestDialog();
		// Eleven checks one second apart, spanning ten seconds, stay within the demo time and show
		// no dialog.
		for (int i = 0; i <= 10; i++)
			app.CheckValidDate(t0 + i * 1000L);
		assertEquals(before, ShadowDialog.getLatestDialog()); // within the demo time
		// 1,800,001 ms is 30 minutes and 1 ms after the first check, which the test expects to be
		// past the limit.
		app.CheckValidDate(t0 + 1_800_001L);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.alert_dialog_OverDueContext), shadowOf(d).getMessage().toString());
		// The demo flag is reset to 0 when the overdue dialog is shown.
		assertEquals(0, Papago.m_nDemoTimeOUT);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(app.isFinishing());
	}

	/**
	 * getDeclaredMethod with setAccessible also reaches non-public methods; invoke gets null as
	 * its target, so only static methods work, and exceptions from the method arrive wrapped in
	 * InvocationTargetException.
	 */
	private static Object engine(String name, Class<?>[] types, Object... args) throws Exception {
		java.lang.reflect.Method m = PapagoJNI.class.getDeclaredMethod(name, types);
		m.setAccessible(true);
		return m.invoke(null, args);
	}
}
