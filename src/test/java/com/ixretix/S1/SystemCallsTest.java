/*
 * Calls the engine's outgoing entry points on PapagoJNI, some by name through WebPoiTest.jni and
 * some directly. It checks that each one reaches the Android side Robolectric records: started
 * activities, toasts, window brightness, the vibrator pattern, dialogs and the Wi-Fi state. A
 * second test covers start-up copying an older saved POI file into Save. It also checks the values
 * the engine reads back for paths, screen density and network, and the app's own POI list.
 */
package com.ixretix.S1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import com.pelnevan.M7.PapagoJNI;

@RunWith(RobolectricTestRunner.class)
public class SystemCallsTest {
	/**
	 * Takes and removes the next started intent from the activity's shadow queue, so each
	 * assertion sees only what the call just before it started.
	 */
	static Intent started(Activity app) {
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void engineSystemCallsReachTheDevice() throws Exception {
		Activity app = AppHarness.start(true, 4000);
		WebPoiTest.jni("MakeCall", "0912345678");
		assertEquals("tel:0912345678", started(app).getDataString());
		WebPoiTest.jni("SendSMS", "0912345678", "on my way");
		assertEquals("SendSMS To:0912345678\non my way", ShadowToast.getTextOfLatestToast());
		// Brightness level 5 must end up as 0.7 in the window attribute, whose range is 0 to 1.
		PapagoJNI.SetBrightness(5);
		assertEquals(0.7f, app.getWindow().getAttributes().screenBrightness, 0.001f);
		WebPoiTest.jni("SimulateButtonVibrate");
		assertArrayEquals(new long[] { 1, 1, 40, 41 },
				shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());

		// The position is given in millionths of a degree: 25047924 and 121517081 must appear as
		// 25.047924 and 121.517081 in the street-view URI.
		WebPoiTest.jni("OpenStreetView", 25047924, 121517081);
		// Street view asks in a dialog first. This idle lets the dialog show before its positive
		// button is clicked, and the idle after the click lets the viewer start.
		AppHarness.idle(0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHarness.idle(0);
		assertEquals("google.streetview:cbll=25.047924,121.517081&cbp=1,180,,0,1.0", started(app).getDataString());

		WebPoiTest.jni("OpenUserManual");
		Intent manual = started(app);
		assertEquals(PdfActivity.class.getName(), manual.getComponent().getClassName());
		assertTrue(Robolectric.buildActivity(PdfActivity.class, manual).setup().get().isFinishing()); // no manual installed

		WifiManager wifi = (WifiManager) app.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi is switched off first so that EnableWIFI visibly turns it on; reWIFIStatus must
		// then bring it back to the off state.
		wifi.setWifiEnabled(false);
		PapagoJNI.EnableWIFI();
		assertTrue(wifi.isWifiEnabled());
		PapagoJNI.reWIFIStatus();
		assertTrue(!wifi.isWifiEnabled());

		WebPoiTest.jni("AppExit");
		// AppExit both sends the user to the home screen and finishes the activity.
		assertEquals(Intent.CATEGORY_HOME, started(app).getCategories().iterator().next());
		assertTrue(app.isFinishing());
	}

	@Test
	public void engineReadsPathsScreenAndNetworkAndKeepsItsPois() throws Exception {
		File legacy = new File(AppHarness.naviFolder(), "Navi/PaPaGOPOI.DAT"); // POIs an older version saved
		legacy.getParentFile().mkdirs();
		// Three known bytes, so the copy made at start-up can be compared byte for byte.
		Files.write(legacy.toPath(), new byte[] { 1, 2, 3 });
		Activity app = AppHarness.start(true, 4000);
		String navi = AppHarness.naviFolder() + "/";
		// Start-up must have placed the same bytes under Save with the same file name.
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(new File(navi, "Save/PaPaGOPOI.DAT").toPath()));
		assertEquals(navi, WebPoiTest.jni("GetNAVIPath"));
		assertEquals(navi, PapagoJNI.GetExtSavePath());
		assertTrue(new File(navi, "Save").isDirectory());
		assertEquals(2, PapagoJNI.getScreenDPI()); // mdpi
		assertEquals(1, PapagoJNI.IsWIFIConnected());
		// SetMyPOI takes a name and a slot. Filling slots 0 and 1 gives a count of 2 with "Work"
		// in slot 1.
		WebPoiTest.jni("SetMyPOI", "Home", 0);
		WebPoiTest.jni("SetMyPOI", "Work", 1);
		assertEquals(2, PapagoJNI.alMyPOINum);
		assertEquals("Work", PapagoJNI.alMyPOIStr[1]);
		// Coordinates reach the engine cut to whole numbers: 120270000.9 arrives as 120270000 and
		// 22620000.9 as 22620000.
		PapagoJNI.JNI_commandxPaPaGO(201, "Pier", 120270000.9, 22620000.9);
		assertTrue(AppHarness.engineCalls().contains("commandxPaPaGO(201, \"Pier\", 120270000, 22620000)"));
	}
}
