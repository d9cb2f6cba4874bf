/*
 * Tests the map update settings screen and the general settings screen against the map update
 * server that MapUpdateServer provides and the SignInAccountManager shadow. The @Before method
 * mounts storage, gives the server a map zip built by IMapTest.zip and a validated account, and
 * installs the sign-in authenticator. Tests then build IMapPreferenceActivity, press its
 * preferences with click, and finish the sign-in with signIn, which returns the sign-in app's
 * result with an HTTP status. Both screens write to the shared preferences file named in device(),
 * which the app also reads.
 */
package com.ixretix.S1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import com.ixretix.s1OBU.R;

import stubdevice.SignInAccountManager;
import stubserver.MapUpdateServer;
import tw.com.velrenia.papago.ShowPreferencesActivity;

/** The map update settings screen, started by an explicit intent on the running app. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SignInAccountManager.class)
public class IMapPreferenceTest {
	Application app;
	SharedPreferences prefs;
	File storage;

	@Before
	public void device() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The preferences file that the settings screens write and the app reads. Tests check
		// flags written here.
		prefs = app.getSharedPreferences("com.ixretix.GoPad_preferences", 0);
		// The parent of the app's external files folder, registered with ShadowStatFs to set free
		// space for the storage check.
		storage = app.getExternalFilesDir(null).getParentFile();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A new temporary folder per test, so each test's server sees only the zip made here.
		File zips = Files.createTempDirectory("zips").toFile();
		IMapTest.zip(zips, 20250101);
		MapUpdateServer.start(zips);
		// The third argument is true: the server knows this mail box as validated, although the
		// sign-in result in each test sets what the app records.
		MapUpdateServer.signUp(IMapTest.MAIL, "secret", true);
		// The sign-in service's app is installed.
		shadowOf(AccountManager.get(app)).addAuthenticator("com.quaravel.wsfms");
	}

	IMapPreferenceActivity settings() {
		// setup runs the activity through create, start and resume, so its preferences are built
		// and can be found by key.
		return Robolectric.buildActivity(IMapPreferenceActivity.class, new Intent(app, IMapPreferenceActivity.class)).setup().get();
	}

	static void click(PreferenceActivity screen, int key) {
		// The key is a string resource, so it is read from the screen before the lookup. An
		// unknown key returns null and the click throws.
		screen.findPreference(screen.getString(key)).performClick(screen.getPreferenceScreen());
	}

	/** Signs in with the account the user adds at the sign-in app, which answers with the given status. */
	void signIn(IMapPreferenceActivity s, int status) throws Exception {
		ShadowActivity screen = shadowOf(s);
		// A one-element array, so the lambda below can store the intent it finds.
		ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
		// Waits up to 5000 ms for the request with request code 1, the one this helper answers.
		// Any other started activity is skipped.
		IMapTest.until(() -> (asked[0] = screen.getNextStartedActivityForResult()) != null && asked[0].requestCode == 1, 5000);
		AccountManager.get(app).addAccountExplicitly(new Account(IMapTest.MAIL, "com.quaravel.wsfms"), "secret", null);
		// The account is added before the result arrives, so the screen can find it when handling
		// the result. The status becomes the HTTP status code extra.
		screen.receiveResult(asked[0].intent, Activity.RESULT_OK,
				new Intent().putExtra("com.quaravel.wsfms.auth.result.httpStatusCode", status));
		// Runs the work that the result posted to the main looper before the test looks at the
		// screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void accountIsAddedAutoCheckTurnedOnAndTheUpdateRunsFromTheSettings() throws Exception {
		Papago papago = (Papago) AppHarness.start(true, 2000);
		IMapPreferenceActivity s = settings();
		// Before any update the current version shows the initial text from the resources.
		assertEquals(s.getString(R.string.iMapUpdateNaviMapDataVersionNumberInitial),
				s.findPreference(s.getString(R.string.prefIMapUpdateCurrVerKey)).getSummary());
		assertNotNull(s.findPreference(s.getString(R.string.prefIMapUpdateGoLifeAccountNeedValdiateKey)));

		// No account yet: turning the auto check on asks the sign-in app to add one.
		click(s, R.string.prefIMapUpdateAutoCheckKey);
		// Status 200 is a validated sign-in: the account shows as the summary and the
		// need-validate entry is removed.
		signIn(s, 200);
		assertEquals(IMapTest.MAIL, s.findPreference(s.getString(R.string.prefIMapUpdateGoLifeAccountKey)).getSummary());
		assertNull(s.findPreference(s.getString(R.string.prefIMapUpdateGoLifeAccountNeedValdiateKey)));
		// The auto check flag is saved only after the account exists.
		assertTrue(prefs.getBoolean(s.getString(R.string.prefIMapUpdateAutoCheckKey), false));

		// The check that the setting started finds an update; the user starts it from this screen.
		IMapTest.until(() -> AppHarness.screen(s).contains(s.getString(R.string.dialogIMapUpdateBeginOptionsPromptMessage)), 10000);
		// Presses the positive button of the latest dialog, the prompt to begin the update.
		IMapTest.press(DialogInterface.BUTTON_POSITIVE);
		IMapTest.until(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog, 10000);
		assertTrue(AppHarness.screen(s).contains(s.getString(R.string.iMapDownloadProgressDownloading)));
		IMapTest.until(() -> s.getString(R.string.toastIMapUpdateCompleteSuccess).equals(ShadowToast.getTextOfLatestToast()), 10000);
		// After the download the update waits for the next start to be applied.
		assertEquals(Papago.IMapUpdateExitPrompt.RUNNING_IMAP_UPDATE_WAIT_FOR_UPGRADE, Papago.iMapUpdateExitPrompt());
	}

	@Test
	public void unvalidatedSignInKeepsTheSignAndAPendingUpdateIsResumed() throws Exception {
		// With approval turned off, the update found below starts without a prompt.
		prefs.edit().putBoolean(app.getString(R.string.prefIMapUpdateUserApprovalNeededKey), false).commit();
		Papago papago = (Papago) AppHarness.start(true, 2000);
		IMapPreferenceActivity s = settings();
		click(s, R.string.prefIMapUpdateGoLifeAccountKey);
		// Status 401 is an unvalidated sign-in, which sets the need-validate flag and keeps its
		// preference shown.
		signIn(s, 401);
		assertTrue(prefs.getBoolean(s.getString(R.string.prefIMapUpdateGoLifeAccountNeedValdiate), false));
		assertNotNull(s.findPreference(s.getString(R.string.prefIMapUpdateGoLifeAccountNeedValdiateKey)));

		// Without approval the update starts at once, and waits for storage.
		ShadowStatFs.registerStats(storage, 100000, 10, 10);
		// Triggers an update check straight through Papago's handler, without waiting for the
		// timed auto check.
		papago.getHandler().sendEmptyMessage(tw.com.velrenia.papago.MSG.IMAP.TRIGGER_IMAP_UPDATE_IND.ordinal());
		IMapTest.until(() -> AppHarness.screen(s).contains(s.getString(R.string.iMapDownloadErrorInsufficientStorage1)), 10000);
		// The update stays in the downloading state while it waits for storage.
		assertEquals(Papago.IMapUpdateExitPrompt.RUNNING_IMAP_UPDATE_DOWNLOADEXTRACTING, Papago.iMapUpdateExitPrompt());
		// With more free space registered, the positive button retries and the update completes.
		ShadowStatFs.registerStats(storage, 100000, 100000, 100000);
		IMapTest.press(DialogInterface.BUTTON_POSITIVE);
		IMapTest.until(() -> s.getString(R.string.toastIMapUpdateCompleteSuccess).equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	@Test
	public void generalSettingsAreKeptWhereTheAppReadsThem() {
		// This screen is built without the app running, so only its own preference handling is
		// tested.
		ShowPreferencesActivity s = Robolectric.buildActivity(ShowPreferencesActivity.class).setup().get();
		s.findPreference("bShareDest").performClick(s.getPreferenceScreen());
		assertTrue(((CheckBoxPreference) s.findPreference("bShareDest")).isChecked());
		// The key "bShareDest" is stored in the same preferences file that device() opened.
		assertTrue(prefs.getBoolean("bShareDest", false));
	}
}
