/*
 * Covers the first install of map data. At a start without data the app asks to download, gets the
 * version and zip from a local VersionServer, unzips them into the navigation folder and starts
 * the engine; the tests wait for that engine's jniInit call in AppHarness's log. Other tests cover
 * a map zip already in the external files dir, which is unzipped only from 1 GiB up. They also
 * cover a missing network, cancelling with back, a retried download with full storage, and the
 * OrganicS2 download, which ends the app with System.exit. The @Before step resets PapagoJNI.init
 * and starts the version server for each test.
 */
package com.ixretix.S1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.pelnevan.M7.PapagoJNI;
import com.sun.net.httpserver.HttpsExchange;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Arrays;

import stubserver.StubServer;
import stubserver.VersionServer;

/** J7: the map data's first install from the version/download server, and the OrganicS2 download. */
@RunWith(RobolectricTestRunner.class)
public class MapInstallTest {
	/**
	 * The folder the version server serves from; tests also copy its zips to stand for files
	 * already on the device.
	 */
	static final File SERVED = new File("target/versionserver");

	@Before
	public void serverAndAccountServiceApp() throws Exception {
		PapagoJNI.init = false; // each test starts the app as a new process would
		// "2024Q3" is the map version the server reports, later checked against serverVersionData
		// and VersionManager.
		VersionServer.start(SERVED, "2024Q3", 1);
		PackageInfo services = new PackageInfo();
		services.packageName = "com.quaravel.services";
		services.versionCode = 39;
		// Installs a package record at version 39 in the shadow package manager, so a lookup of
		// that package name finds it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(services);
	}

	static String message(Dialog d) {
		// Reads the dialog's standard message view, which AlertDialog fills from its message.
		return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
	}

	static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * Always acts on the newest dialog, so each call must come right after the dialog it means to
	 * answer.
	 */
	static void click(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
	}

	/** Idles until the engine log holds the text, at most for the given time. */
	static void idleUntil(String engineText, long millis) throws Exception {
		// Polls in 200 ms steps and returns without failing when time runs out; the asserts that
		// follow report the failure with the log as their message.
		for (long t = 0; t < millis && !AppHarness.engineCalls().contains(engineText); t += 200)
			AppHarness.idle(200);
	}

	@Test
	public void firstStartDownloadsAndUnzipsTheMapDataThenShowsTheMap() throws Exception {
		Papago app = (Papago) AppHarness.start(false, 2000);
		assertEquals(text(com.ixretix.s1OBU.R.string.alert_dialog_downmapfile_usingnerwork), message(ShadowDialog.getLatestDialog()));
		// The server's version is already known before the first dialog is answered.
		assertEquals("2024Q3", app.serverVersionData.getMap_version());

		click(DialogInterface.BUTTON_POSITIVE);
		// jniInit appears only after the download and unzip, so it marks the end of the install.
		idleUntil("jniInit(", 8000);

		// The engine gets the navigation folder with a trailing slash.
		assertTrue(AppHarness.engineCalls(), AppHarness.engineCalls().contains("jniInit(\"" + AppHarness.naviFolder() + "/\""));
		assertTrue(new File(AppHarness.naviFolder(), "Maps/README.txt").exists());
		assertTrue(new File(AppHarness.naviFolder(), "OrganicS2/README.txt").exists());
		assertFalse(app.progressDialog_Downloadmap.isShowing());
		// The installed version is recorded as the one the server offered.
		assertEquals("2024Q3", new VersionManager(app).getMapVersion());

		// The finished install leaves neither its zip nor its record: the next start is a plain one on the map.
		PapagoJNI.init = false;
		AppHarness.start(false, 2000);
		idleUntil("jniInit(", 5000);
		assertFalse(new File(app.getExternalFilesDir(null), VersionServer.MAP_ZIP).exists());
		// No nested NaviOBU folder is left inside the navigation folder.
		assertFalse(new File(AppHarness.naviFolder(), "NaviOBU").exists());
		assertTrue(AppHarness.engineCalls(), AppHarness.engineCalls().contains("jniInit(\"" + AppHarness.naviFolder() + "/\""));
	}

	@Test
	public void noNetworkAsksForItAndCancellingTheDownloadAsksFirst() throws Exception {
		Papago app = (Papago) AppHarness.start(false, 2000);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the shadow reports no connection, so OK leads to the
		// InternetNeeded dialog.
		shadowOf(cm).setActiveNetworkInfo(null);
		click(DialogInterface.BUTTON_POSITIVE);
		AppHarness.idle(200);
		assertEquals(text(com.ixretix.s1OBU.R.string.InternetNeeded), message(ShadowDialog.getLatestDialog()));

		// Back on the download's progress bar asks to confirm; No brings the bar back.
		app.showDialog(14836);
		app.progressDialog_Downloadmap.cancel();
		AppHarness.idle(200);
		assertEquals(text(com.ixretix.s1OBU.R.string.alert_dialog_comfirm_cancel_mapdownload), message(ShadowDialog.getLatestDialog()));
		// NEGATIVE is No, which shows the progress bar again.
		click(DialogInterface.BUTTON_NEGATIVE);
		AppHarness.idle(200);
		assertTrue(app.progressDialog_Downloadmap.isShowing());

		// Back on the download question leaves the app.
		app.showDialog(14805);
		// cancel() plays the back key on the download question.
		ShadowDialog.getLatestDialog().cancel();
		AppHarness.idle(200);
		assertTrue(app.isFinishing());
	}

	@Test
	public void aMapZipOfAtLeastOneGiBInTheFilesDirIsUnzippedAtStart() throws Exception {
		File files = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
		File zip = new File(files, VersionServer.MAP_ZIP);
		Files.copy(new File(SERVED, VersionServer.MAP_ZIP).toPath(), zip.toPath());
		try (RandomAccessFile f = new RandomAccessFile(zip, "rw")) {
			// 1L << 30 is 1,073,741,824 bytes, exactly 1 GiB.
			f.setLength(1L << 30); // sparse: only the length counts, the zip's entries come first
		}
		AppHarness.start(false, 1000);
		idleUntil("jniInit(", 5000);
		assertTrue(new File(AppHarness.naviFolder(), "Maps/README.txt").exists());
		assertTrue(AppHarness.engineCalls(), AppHarness.engineCalls().contains("jniInit(\"" + AppHarness.naviFolder() + "/\""));
	}

	@Test
	public void aSmallerZipIsLeftAndTheDownloadIsOffered() throws Exception {
		File files = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
		// The served zip, well under 1 GiB, is left alone: no Maps folder appears and the download
		// is offered again.
		Files.copy(new File(SERVED, VersionServer.MAP_ZIP).toPath(), new File(files, VersionServer.MAP_ZIP).toPath());
		AppHarness.start(false, 2000);
		assertFalse(new File(AppHarness.naviFolder(), "Maps").exists());
		assertEquals(text(com.ixretix.s1OBU.R.string.alert_dialog_downmapfile_usingnerwork), message(ShadowDialog.getLatestDialog()));
	}

	@Test
	public void aRetriedDownloadWithTooLittleSpaceSaysSo() throws Exception {
		Papago app = (Papago) AppHarness.start(false, 2000);
		// The stats go on the parent of the external files dir: 100000 blocks in all, 10 free and
		// 10 available.
		ShadowStatFs.registerStats(app.getExternalFilesDir(null).getParentFile(), 100000, 10, 10); // storage full
		Papago.retryFlag = 5; // the fifth "try again" starts over
		// 14807 shows the retry question, whose OK runs the retry with retryFlag at 5.
		app.showDialog(14807);
		click(DialogInterface.BUTTON_POSITIVE);
		AppHarness.idle(200);
		assertEquals(text(com.ixretix.s1OBU.R.string.Alter_DIALOG_SPACE_NOT_ENOUGH), message(ShadowDialog.getLatestDialog()));
	}

	@Test
	public void organicS2IsDownloadedUnzippedAndTheAppExits() throws Exception {
		// the data server speaks only HTTPS
		File served = new File(SERVED, "OrganicS2.zip");
		// For anything but HTTPS the stub answers 404 with an empty body, so a plain HTTP download
		// fails.
		StubServer.register("dl.vendor.example", ex -> StubServer.send(ex, ex instanceof HttpsExchange ? 200 : 404,
				"application/octet-stream", ex instanceof HttpsExchange ? Files.readAllBytes(served.toPath()) : new byte[0]));
		Papago app = (Papago) AppHarness.start(true, 2000);
		// README goes first because File.delete removes only an empty folder.
		new File(AppHarness.naviFolder(), "OrganicS2/README.txt").delete();
		new File(AppHarness.naviFolder(), "OrganicS2").delete();
		// a cut-off archive left from before: the unzip fails, the wait ends and the archive is removed
		File zip = new File(app.getExternalFilesDir(null), "OrganincS2.zip");
		// The archive is cut to half its bytes, so unzipping it fails.
		Files.write(zip.toPath(), Arrays.copyOf(Files.readAllBytes(served.toPath()), (int) served.length() / 2));
		// The listener is called directly, with a null dialog and the OK button.
		new OrganicS2OnClickListener(app).onClick(null, DialogInterface.BUTTON_POSITIVE);
		// Polls for at most 2 s until the app removes the broken archive.
		for (int t = 0; t < 2000 && zip.exists(); t += 100)
			AppHarness.idle(100);
		// One more idle lets the rest of the failure handling run before the checks.
		AppHarness.idle(200);
		assertFalse(zip.exists());
		assertFalse(app.progressDialog_DownloadOrganicS2Folder.isShowing());
		SecurityManager before = System.getSecurityManager();
		// A one-element array, because the anonymous class can capture only effectively final
		// variables yet must hand back the status.
		int[] exit = { -1 };
		System.setSecurityManager(new SecurityManager() {
			// Empty so all other permissions pass, including restoring the old manager.
			public void checkPermission(Permission p) {
			}

			public void checkExit(int status) {
				exit[0] = status;
				// Throwing stops the exit, so the test JVM keeps running; the exception comes out
				// of the looper into the catch below.
				throw new SecurityException("exit");
			}
		});
		try {
			new OrganicS2OnClickListener(app).onClick(null, DialogInterface.BUTTON_POSITIVE);
			// Polls for at most 5 s until an exit status is recorded.
			for (int t = 0; t < 5000 && exit[0] < 0; t += 200)
				AppHarness.idle(200);
		} catch (SecurityException e) {
			// the exit, thrown out of the main looper
		} finally {
			System.setSecurityManager(before);
		}
		// The app exits with status 0 after unzipping, removing the archive and showing the
		// success toast.
		assertEquals(0, exit[0]);
		assertTrue(new File(AppHarness.naviFolder(), "OrganicS2/README.txt").exists());
		assertFalse(new File(app.getExternalFilesDir(null), "OrganincS2.zip").exists());
		assertEquals(text(com.ixretix.s1OBU.R.string.toastIMapUpdateCompleteSuccess), ShadowToast.getTextOfLatestToast());
	}
}
