/*
 * Tests IMap, the map update process, through Papago: the check, the user's approval, the download
 * and extraction, and the upgrade on the next start. The server folder gets zips built by zip(),
 * and MapUpdateServer.REQUESTS records each request, which tests match as method, path and an
 * optional Range. Tests trigger work through Papago's handler or by sending MSG.IMAP messages to
 * the IMap instance read from a private static field, then poll with until() while the main looper
 * runs. currVer reads the installed version from IMap's database, and Papago.getIMapCurrVersion
 * gives the version that Papago holds.
 */
package com.ixretix.S1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.ixretix.s1OBU.R;

import stubdevice.SignInAccountManager;
import stubserver.MapUpdateServer;
import tw.com.velrenia.papago.IMap;
import tw.com.velrenia.papago.IMapDbOpenHelper;
import tw.com.velrenia.papago.MSG;

/** IMap against the map update server stand-in, driven through Papago as the user and Android drive it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SignInAccountManager.class)
public class IMapTest {
	/**
	 * The mail of the test account; IMapPreferenceTest uses it too.
	 */
	static final String MAIL = "driver@mail.example";
	Application app;
	/**
	 * The folder the server serves zips from, one file per version, named version + ".zip".
	 */
	File zips;

	@Before
	public void device() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		zips = Files.createTempDirectory("zips").toFile();
		// MapUpdateServer is started for every test, and its recorded requests are cleared, so a
		// test only sees its own requests.
		MapUpdateServer.start(zips);
		// Cleared here so that the request checks and the empty-list checks only count this test's
		// requests.
		MapUpdateServer.REQUESTS.clear();
	}

	/** A map zip as the server holds it: the root folder first, then Maps/ with a 200 KB tile. */
	static void zip(File folder, long version) throws Exception {
		// 200000 bytes, the size that tests compare tile.dat against after extraction.
		byte[] tile = new byte[200000];
		// Seeded with the version, so the same version always gives the same tile bytes.
		new Random(version).nextBytes(tile);
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(new File(folder, version + ".zip")))) {
			// The directory entries come before the files, with the root folder first.
			for (String dir : new String[] { "NaviOBU/", "NaviOBU/Maps/" })
				z.putNextEntry(new ZipEntry(dir));
			z.putNextEntry(new ZipEntry("NaviOBU/Maps/tile.dat"));
			z.write(tile);
			// version.txt holds the version as decimal text, which tests read back from Maps after
			// the upgrade.
			z.putNextEntry(new ZipEntry("NaviOBU/Maps/version.txt"));
			z.write(String.valueOf(version).getBytes(StandardCharsets.UTF_8));
		}
	}

	void account(boolean validated) {
		MapUpdateServer.signUp(MAIL, "secret", validated);
		// The account is added on the device as well as on the server, so the app can find a
		// signed-in account.
		AccountManager.get(app).addAccountExplicitly(new Account(MAIL, "com.quaravel.wsfms"), "secret", null);
	}

	static void until(BooleanSupplier done, long millis) throws Exception {
		// Each round adds 100 to the count but idles only 50 ms, so the limit allows millis / 100
		// rounds: 10000 gives 100 rounds.
		for (long t = 0; !done.getAsBoolean(); t += 100) {
			// A condition that stays false fails the test with "timed out" and does not loop
			// forever.
			assertTrue("timed out", t < millis);
			AppHarness.idle(50);
		}
	}

	static boolean shows(Activity a, int string) {
		return AppHarness.screen(a).contains(a.getString(string));
	}

	static void press(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		// The click's posted work runs before the caller checks the next dialog or toast.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static IMap iMap() throws Exception {
		// _iMap is a private static field of Papago, so it is read by reflection with a null
		// target.
		Field f = Papago.class.getDeclaredField("_iMap");
		f.setAccessible(true);
		// Null if Papago has not created IMap yet; the tests call this after a start.
		return (IMap) f.get(null);
	}

	String currVer() {
		// Both the helper and the cursor are closed by the try block, even when the query finds no
		// row.
		try (IMapDbOpenHelper h = new IMapDbOpenHelper(app); Cursor c = h.getReadableDatabase().rawQuery("SELECT value FROM Kvp WHERE key = 'currVer'", null)) {
			// Null when the Kvp table has no currVer row.
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	void trigger(Papago p) {
		// The message's what is the ordinal of TRIGGER_IMAP_UPDATE_IND, sent to Papago's handler.
		p.getHandler().sendEmptyMessage(MSG.IMAP.TRIGGER_IMAP_UPDATE_IND.ordinal());
	}

	@Test
	public void updateIsCheckedAfterStartApprovedDownloadedAndUpgradedOnNextStart() throws Exception {
		zip(zips, 20250101);
		account(true);
		app.getSharedPreferences("com.ixretix.GoPad_preferences", 0).edit()
				.putBoolean(app.getString(R.string.prefIMapUpdateAutoCheckKey), true).commit();
		Papago papago = (Papago) AppHarness.start(true, 3000);
		// Before any update, both Papago and the database report "nlnn".
		assertEquals("nlnn", Papago.getIMapCurrVersion());

		// The auto check 20 s after the start asks the server; the user approves the update.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		// The check runs only after the looper's clock is moved on 20 s, and the prompt appears
		// once the server has answered.
		until(() -> shows(papago, R.string.dialogIMapUpdateBeginOptionsPromptMessage), 10000);
		// The check's path ends with the current version, here "nlnn".
		assertTrue(MapUpdateServer.REQUESTS.contains("GET /m11/imap/update/45/PNS1_OBU_TW/IMAP_SECRET_PLACEHOLDER/1/nlnn"));
		press(DialogInterface.BUTTON_POSITIVE);
		until(() -> shows(papago, R.string.toastIMapUpdateCompleteSuccess), 20000);
		assertEquals(app.getString(R.string.toastIMapUpdateCompleteSuccess), ShadowToast.getTextOfLatestToast());
		assertEquals(Papago.IMapUpdateExitPrompt.RUNNING_IMAP_UPDATE_WAIT_FOR_UPGRADE, Papago.iMapUpdateExitPrompt());
		// The download does not change the installed version. That happens on the next start.
		assertEquals("nlnn", currVer());

		// The next start upgrades: the new data replaces the maps and its version is kept.
		Papago again = (Papago) AppHarness.start(false, 3000);
		// AppHarness.start with false starts the app again, and the pending upgrade runs in it.
		until(() -> "20250101".equals(currVer()), 10000);
		assertEquals("20250101", new String(Files.readAllBytes(new File(AppHarness.naviFolder(), "Maps/version.txt").toPath())));
		assertEquals(200000, new File(AppHarness.naviFolder(), "Maps/tile.dat").length());
		until(() -> "20250101".equals(Papago.getIMapCurrVersion()), 5000);

		// Checked again, the server has nothing newer.
		trigger(again);
		// The second check asks with the new version, and the server has no newer zip.
		until(() -> shows(again, R.string.iMapUpdateToastAlreadyUpToDate), 10000);
		assertTrue(MapUpdateServer.REQUESTS.contains("GET /m11/imap/update/45/PNS1_OBU_TW/IMAP_SECRET_PLACEHOLDER/1/20250101"));
	}

	/** Updates that change the same file are applied in the order downloaded; then the settings show no upgrade. */
	@Test
	public void updatesApplyInTheirOrderAndTheSettingsOpenOnTheNewVersion() throws Exception {
		// Six zips, 3100 to 3600 in steps of 100, each with its own version.txt and tile.dat at
		// the same paths.
		for (long v = 3100; v <= 3600; v += 100)
			zip(zips, v);
		account(true);
		Papago papago = (Papago) AppHarness.start(true, 2000);
		trigger(papago);
		until(() -> shows(papago, R.string.dialogIMapUpdateBeginOptionsPromptMessage), 10000);
		press(DialogInterface.BUTTON_POSITIVE);
		until(() -> shows(papago, R.string.toastIMapUpdateCompleteSuccess), 20000);

		AppHarness.start(false, 3000);
		// Each zip overwrites the same files, so the last one applied, 3600, is what remains.
		until(() -> "3600".equals(Papago.getIMapCurrVersion()), 10000);
		assertEquals("3600", new String(Files.readAllBytes(new File(AppHarness.naviFolder(), "Maps/version.txt").toPath())));
		IMapPreferenceActivity s = Robolectric.buildActivity(IMapPreferenceActivity.class).setup().get();
		// Lets the settings screen finish its startup work before checking that no upgrade
		// progress is shown.
		shadowOf(Looper.getMainLooper()).idle();
		// The message on failure is the screen's text, to show what was there instead.
		assertFalse(AppHarness.screen(s), shows(s, R.string.iMapUpdateDialogMessageUpgradeProgress));
		assertEquals("3600", s.findPreference(s.getString(R.string.prefIMapUpdateCurrVerKey)).getSummary());
	}

	/** Papago's download request after retries: a device login, then a cut; Wi-Fi back resumes it with Range. */
	@Test
	public void initialDownloadLogsInAndResumesAfterACut() throws Exception {
		zip(zips, 20250101);
		Papago papago = (Papago) AppHarness.start(true, 2000);
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		// Papago's state is set to initial download first, so that the download's results go to
		// Papago's screens.
		papago.getPapagoStatus().state(Papago.PapagoStatus.STATE.IMAP_INITIALDOWNLOADING);
		IMap iMap = iMap();
		iMap.sendMessage(MSG.IMAP.BEGIN_INITIAL_DOWNLOAD_REQ.ordinal(),
				new IMap.BeginInitialDownloadReq(false, IMap.AllowedNetworkTypes.WIFI, IMap.OperationType.IMAP_DOWNLOAD));
		// Posted to IMap's own thread so that the network is removed there, in order with the
		// message that follows.
		iMap.post(() -> shadowOf(cm).setActiveNetworkInfo(null));
		// Tells IMap that Wi-Fi is gone. The download stops, and the app shows that there is no
		// connection.
		iMap.sendMessage(MSG.IMAP.WIFI_DISCONN_IND.ordinal());
		until(() -> shows(papago, R.string.ids_network_status_not_connection), 10000);
		// The partial file sits two folder levels under Download, the first entry at each level.
		File part = new File(AppHarness.naviFolder(), "Download").listFiles()[0].listFiles()[0];
		AppHarness.idle(500);
		// The length is read twice, 500 ms apart, to show the download stopped at the cut.
		long cut = part.length();
		AppHarness.idle(500);
		// The same length after more time shows that nothing is written while there is no network.
		assertEquals(cut, part.length());

		// Mobile data comes back first, which this download may not use; then Wi-Fi. (Papago's network receivers
		// send these until the app has booted, so here they go to IMap as those receivers send them.)
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		// Mobile data is active, but the download allows Wi-Fi only.
		shadowOf(cm).setActiveNetworkInfo(mobile);
		iMap.sendMessage(MSG.IMAP.MOBILE_CONN_IND.ordinal());
		AppHarness.idle(500);
		// Only one request for a zip so far: the mobile connection did not resume the download.
		assertEquals(1, MapUpdateServer.REQUESTS.stream().filter(r -> r.contains("/zip/")).count());
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		iMap.sendMessage(MSG.IMAP.WIFI_CONN_IND.ordinal());
		// With Wi-Fi back, the download resumes and completes.
		until(() -> shows(papago, R.string.toastIMapUpdateCompleteSuccess), 10000);
		assertEquals("20250101", currVer());
		assertEquals(200000, new File(AppHarness.naviFolder(), "Maps/tile.dat").length());
		assertTrue(MapUpdateServer.REQUESTS.contains("POST /v1.5/aaaM11Tw/PNS1_OBU_TW/IMAP_SECRET_PLACEHOLDER"));
		assertTrue(MapUpdateServer.REQUESTS.contains("GET /v1.5/imap/update/1/nlnn"));
		// Resumes from one 32768-byte block before the last whole block written: a cut at 100000
		// bytes gives (3 − 1) × 32768 = 65536. A cut under 65536 gives 0 or less.
		long resumed = (cut / 32768 - 1) * 32768;
		// If resumed is above 0, the zip request carries that Range start. Otherwise there is no
		// Range, as for a new download.
		assertTrue(MapUpdateServer.REQUESTS.contains("GET /v1.5/imap/zip/20250101.zip" + (resumed > 0 ? " bytes=" + resumed + "-" : "")));
	}

	/** The server's answers to a check: no account, a mail box not validated, the service ceased. */
	@Test
	public void checkAnswersReachPapago() throws Exception {
		Papago papago = (Papago) AppHarness.start(true, 2000);
		trigger(papago);
		until(() -> shows(papago, R.string.iMapUpdateToastAlreadyUpToDate), 10000);
		// Without an account no request reaches the server, and the app reports that the maps are
		// up to date.
		assertTrue(MapUpdateServer.REQUESTS.isEmpty());
		// Closes that dialog, so the next checks start with no dialog open.
		press(DialogInterface.BUTTON_POSITIVE);

		account(false);
		trigger(papago);
		String needValidate = app.getString(R.string.prefIMapUpdateGoLifeAccountNeedValdiate);
		until(() -> app.getSharedPreferences("com.ixretix.GoPad_preferences", 0).getBoolean(needValidate, false), 10000);
		// An unvalidated mail box sets the need-validate flag but leaves Papago running, with no
		// update state.
		assertEquals(Papago.PapagoStatus.STATE.RUNNING, papago.getPapagoStatus().state());

		MapUpdateServer.signUp(MAIL, "secret", true);
		trigger(papago);
		String ceased = app.getString(R.string.dialogIMapUpdateBeginOptionsPromptMessageServiceCeased);
		// The server's answer that the service ceased reaches the user as a toast.
		until(() -> ceased.equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertTrue(MapUpdateServer.REQUESTS.contains("GET /m11/imap/update/45/PNS1_OBU_TW/IMAP_SECRET_PLACEHOLDER/1/nlnn"));
	}

	/** Storage not mounted holds the download; the user's abort ends it. */
	@Test
	public void pendingDownloadIsShownAndAborted() throws Exception {
		zip(zips, 20250101);
		Papago papago = (Papago) AppHarness.start(true, 2000);
		// Storage is removed after the start, so only the download sees it missing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		papago.getPapagoStatus().state(Papago.PapagoStatus.STATE.IMAP_INITIALDOWNLOADING);
		IMap iMap = iMap();
		iMap.sendMessage(MSG.IMAP.BEGIN_INITIAL_DOWNLOAD_REQ.ordinal(),
				new IMap.BeginInitialDownloadReq(false, IMap.AllowedNetworkTypes.WIFI, IMap.OperationType.IMAP_DOWNLOAD));
		until(() -> shows(papago, R.string.iMapDownloadErrorMediaNotAvailable), 10000);
		// The abort is sent while the download waits for storage to return.
		iMap.sendMessage(MSG.IMAP.ABORT_REQ.ordinal());
		until(() -> shows(papago, R.string.iMapDownloadError), 10000);
		assertTrue(MapUpdateServer.REQUESTS.isEmpty());
		// The aborted download left the installed version unchanged.
		assertEquals("nlnn", currVer());
	}
}
