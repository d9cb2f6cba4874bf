/*
 * Drives the app update and map update flows against a version server that each test starts. Each
 * test launches the app with map data through AppHarness and triggers a check or download through
 * PapagoJNI or an activity method. It then answers the prompt dialog and checks the downloaded
 * file, the installer intent or the engine log. Because the app exits after it starts an
 * installer, a SecurityManager records the exit status and throws instead, and the one found
 * before is put back after each test.
 */
package com.ixretix.S1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.pelnevan.M7.PapagoJNI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

import stubserver.StubServer;
import stubserver.VersionServer;

/** J9: the app update and the map update checked against the version server, service packs, the TMC file. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
	private SecurityManager before;
	/**
	 * Stays -1 until checkExit stores a status. It is volatile so the polling loop in installer()
	 * sees a write made by whichever thread exits.
	 */
	private volatile int exit = -1;

	@Before
	public void stopExit() {
		before = System.getSecurityManager();
		// checkPermission does nothing, so every other permission check passes as it would with no
		// security manager; only checkExit is turned into a recorded status and a
		// SecurityException that stops the exit.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {
			}

			public void checkExit(int status) {
				exit = status;
				throw new SecurityException("exit");
			}
		});
	}

	@After
	public void allowExit() {
		// Restores the security manager found before the test, so exits behave normally again
		// outside these tests.
		System.setSecurityManager(before);
	}

	private Papago start(String mapVersion, int apkVersionCode) throws Exception {
		// The server gets the map version and APK version code it should offer; the app then
		// starts with map data and two seconds of looper time.
		VersionServer.start(new File("target/versionserver"), mapVersion, apkVersionCode);
		return (Papago) AppHarness.start(true, 2000);
	}

	private static String latestMessage() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Gives null once the latest dialog has been dismissed, so a closed prompt is told apart
		// from a shown one.
		return d.isShowing() ? MapInstallTest.message(d) : null;
	}

	private static File served(String name) {
		return new File("target/versionserver", name);
	}

	/** Waits for the installer to be started and the app to exit; returns the installer intent. */
	private Intent installer(Papago app) throws Exception {
		// Polls in 200 ms steps, 25 rounds at most, until checkExit has stored a status.
		for (int t = 0; t < 5000 && exit < 0; t += 200)
			AppHarness.idle(200);
		assertEquals(0, exit);
		return nextInstall(app);
	}

	/** The next activity started to install a package: a content URI of the FileProvider. */
	private static Intent nextInstall(Papago app) {
		Intent i;
		// Started activities that are not package archives are consumed and skipped, so the first
		// archive intent in the queue is the one returned.
		while ((i = shadowOf(app).getNextStartedActivity()) != null)
			if ("application/vnd.android.package-archive".equals(i.getType())) {
				assertEquals(Intent.ACTION_VIEW, i.getAction());
				assertEquals("content", i.getData().getScheme());
				return i;
			}
		throw new AssertionError("no installer started");
	}

	@Test
	public void aNewerApkIsDownloadedAndHandedToTheInstaller() throws Exception {
		// With version code 2 served, 1 passed in and an equal map version, the APK prompt is
		// expected rather than a map one.
		Papago app = start("2024Q3", 2);
		PapagoJNI.checkMapVersion("2024Q3", 1, "S1OBU");
		assertEquals(MapInstallTest.text(com.ixretix.s1OBU.R.string.dialogUpdateAPKBeginOptionsPromptMessage), latestMessage());

		MapInstallTest.click(DialogInterface.BUTTON_POSITIVE);
		Intent i = installer(app);

		assertTrue(i.getData().toString(), i.getData().toString().endsWith("/" + VersionServer.APK));
		File apk = new File(app.getExternalFilesDir(null), VersionServer.APK);
		// The saved APK must match the served file byte for byte, and the download status must
		// read 0 afterwards.
		assertArrayEquals(Files.readAllBytes(served(VersionServer.APK).toPath()), Files.readAllBytes(apk.toPath()));
		assertEquals(0, PapagoJNI.GetDownLoadAPKStatus());
	}

	@Test
	public void theEngineDownloadsAnApkByFileNameAndUrl() throws Exception {
		Papago app = start("2024Q3", 2);
		assertEquals(1, PapagoJNI.CheckNewVersion(1, "S1OBU"));
		PapagoJNI.DownLoadAPK("old.apk", "https://pro.mapvendor.example/files/old.apk");
		// Waits while the status stays 0, at most 15 rounds of 200 ms.
		for (int t = 0; t < 3000 && PapagoJNI.GetDownLoadAPKStatus() == 0; t += 200)
			AppHarness.idle(200);
		assertEquals(-1, PapagoJNI.GetDownLoadAPKStatus()); // the server has no such file

		PapagoJNI.DownLoadAPK(VersionServer.APK, "https://pro.mapvendor.example/files/" + VersionServer.APK);
		assertTrue(installer(app).getData().toString().endsWith("/" + VersionServer.APK));
	}

	@Test
	public void aNewerMapIsDownloadedAndUnzippedIntoTheNaviFolder() throws Exception {
		Papago app = start("2024Q3", 1);
		// Deleting README.txt first means its reappearance proves that the downloaded archive was
		// unpacked into the folder.
		new File(AppHarness.naviFolder(), "Maps/README.txt").delete();
		PapagoJNI.checkMapVersion("2024Q1", 1, "S1OBU");
		assertEquals("檢查到新版地圖，要更新嗎？", latestMessage());

		MapInstallTest.click(DialogInterface.BUTTON_POSITIVE);
		// && binds tighter than ||, so the loop runs while the progress dialog has not yet
		// appeared within 5000 ms, or for as long as it is showing.
		for (int t = 0; t < 5000 && app.progressDialog_Downloadmap == null || app.progressDialog_Downloadmap.isShowing(); t += 200)
			AppHarness.idle(200);
		assertTrue(new File(AppHarness.naviFolder(), "Maps/README.txt").exists());
		// VersionManager must now report the served version, not the 2024Q1 passed in.
		assertEquals("2024Q3", new VersionManager(app).getMapVersion());
	}

	@Test
	public void upToDateNoNetworkAndAFailedCheck() throws Exception {
		Papago app = start("2024Q3", 1);
		PapagoJNI.checkMapVersion("2024Q3", 1, "S1OBU");
		assertEquals(MapInstallTest.text(com.ixretix.s1OBU.R.string.iMapUpdateToastAlreadyUpToDate), latestMessage());

		// A 503 with an empty body from the map host makes the next check end in a toast rather
		// than a dialog.
		StubServer.register("maps.vendor.example", ex -> StubServer.send(ex, 503, "text/plain", new byte[0]));
		PapagoJNI.checkMapVersion("2024Q3", 1, "S1OBU");
		assertEquals("獲取更新資訊失敗", ShadowToast.getTextOfLatestToast());

		// With no active network, the check is expected to stop at the dialog asking for an
		// Internet connection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		PapagoJNI.checkMapVersion("2024Q3", 1, "S1OBU");
		assertEquals(MapInstallTest.text(com.ixretix.s1OBU.R.string.InternetNeeded), latestMessage());
	}

	@Test
	public void bundledServicePackAndStt2NaviGoToTheInstaller() throws Exception {
		Papago app = start("2024Q3", 1);
		app.CheckServicePackageandInitPapago();
		assertEquals(MapInstallTest.text(com.ixretix.s1OBU.R.string.ids_dialog_servicepack_install), latestMessage());
		MapInstallTest.click(DialogInterface.BUTTON_POSITIVE);
		AppHarness.idle(200);
		assertTrue(nextInstall(app).getData().toString().endsWith("/service_golife.apk"));

		// Confirming dialog 14831 makes the app exit, and the SecurityException raised by
		// checkExit can come out of the looper here.
		app.showDialog(14831);
		try {
			MapInstallTest.click(DialogInterface.BUTTON_POSITIVE);
			AppHarness.idle(200);
		} catch (SecurityException e) {
			// the exit, thrown out of the main looper
		}
		assertEquals(0, exit);
		// Copied, but not handed to the installer: nothing sets isNeedInstallSTT2Navi.
		assertTrue(new File(app.getExternalFilesDir(null), "stt2navi.apk").exists());
		// The exit is expected to leave a scheduled alarm behind.
		assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm() != null);
	}

	@Test
	public void theEngineDownloadsTheTmcFile() throws Exception {
		start("2024Q3", 1);
		String folder = AppHarness.naviFolder() + "/TMC/";
		// The callback is invoked by reflection with the folder and file name; the file must then
		// be in that folder, equal to the served copy, and the engine log must show the handler
		// called with 0.
		call("StartDownloadTMCFile", folder, "PRS_MTMC8A.bin");
		assertArrayEquals(Files.readAllBytes(served("PRS_MTMC8A.bin").toPath()),
				Files.readAllBytes(new File(folder, "PRS_MTMC8A.bin").toPath()));
		assertTrue(AppHarness.engineCalls(), AppHarness.engineCalls().contains("cbDownloadTMCFileHandler(0)"));
		call("StopDownloadTMCFile");
	}

	/** Calls a package-private engine callback of PapagoJNI, as the engine does. */
	private static void call(String name, String... args) throws Exception {
		// Every parameter is taken as String, so the lookup finds the method whose parameter count
		// matches args.
		Class<?>[] types = new Class<?>[args.length];
		java.util.Arrays.fill(types, String.class);
		java.lang.reflect.Method m = PapagoJNI.class.getDeclaredMethod(name, types);
		// setAccessible allows the package-private method to be called from this other package.
		m.setAccessible(true);
		// The method is static, so the receiver is null; the cast keeps the varargs array from
		// being wrapped as a single argument.
		m.invoke(null, (Object[]) args);
	}
}
