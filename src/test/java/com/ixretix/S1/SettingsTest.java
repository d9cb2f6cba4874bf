/*
 * Covers the settings screens. The preferences activity writes the share-destination flag and
 * returns RESULT_OK. The engineering menu built from EngineeringModeFunctions toggles dev mode,
 * logging and profile info, and reports the storage folder. A dev-mode instruction file written to
 * external storage before the app starts supplies the server and zip URLs that dev mode uses.
 */
package com.ixretix.S1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import tw.com.velrenia.papago.EngineeringModeFunctions;
import tw.com.velrenia.papago.ShowPreferencesActivity;
import tw.com.velrenia.util.HelperUtil;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Test
	public void preferencesScreenSetsWhatTheAppReadsAndAnswersOk() {
		// setup runs the activity through create, start and resume.
		ActivityController<ShowPreferencesActivity> c = Robolectric.buildActivity(ShowPreferencesActivity.class).setup();
		ListView list = c.get().getListView();
		shadowOf(list).populateItems();
		// The screen holds a single item, and clicking it turns bShareDest on.
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		assertTrue(c.get().getSharedPreferences("com.ixretix.GoPad_preferences", 0).getBoolean("bShareDest", false));
		// The result code is read after pause and stop, by which point it must be RESULT_OK.
		c.pause().stop();
		assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
	}

	@Test
	public void engineeringMenuItemsAndTheirActions() throws Exception {
		// Each line is NAME = value; the zip line puts a region code, TW, before its URL.
		Files.writeString(new File(Environment.getExternalStorageDirectory(), "iMapDevInst.txt").toPath(),
				"ZIP_FILE_URL_REPLACE = TW / https://dev.example/tw.zip\nSERVER_URL_REPLACE = https://dev.example\n");
		Papago app = (Papago) AppHarness.start(true, 2000);
		String[] items = EngineeringModeFunctions.Contract.GetFuncItemString();
		// Item 1 starts off, marked [X].
		assertEquals("1. [iMap] Dev. mode (toggle) [X]", items[1]);
		AlertDialog menu = new AlertDialog.Builder(app).setItems(items, Papago.engineeringModeFunctions).show();

		shadowOf(menu.getListView()).performItemClick(1); // dev mode on: the service restarts with the dev server
		shadowOf(Looper.getMainLooper()).idle();
		Intent stopped = shadowOf(app).getNextStoppedService();
		Intent started = shadowOf(app).getNextStartedService();
		// Other services may start too, so the loop skips ahead to the one started with
		// ACTION_EDIT.
		while (started != null && !Intent.ACTION_EDIT.equals(started.getAction()))
			started = shadowOf(app).getNextStartedService();
		// The stopped service is the one addressed by this content URI.
		assertEquals("content://wsfms.quaravel.com/", stopped.getDataString());
		assertTrue(started.getBooleanExtra("com.quaravel.imap", false));
		assertEquals("https://dev.example", started.getStringExtra("com.quaravel.imap.server"));
		// The region TW maps to the zip URL from the file.
		assertEquals("https://dev.example/tw.zip", EngineeringModeFunctions.getIMapDevModeInstZipFileUrlReplace("TW"));
		assertEquals("iMapDevMode() = true - will be applied next run", ShadowToast.getTextOfLatestToast());
		assertFalse(menu.isShowing());

		// The flag's value is kept so the check holds whichever way item 0 flips it.
		boolean logging = HelperUtil._isEnableLogging;
		Papago.engineeringModeFunctions.onClick(menu, 0);
		assertEquals(!logging, HelperUtil._isEnableLogging);
		// Item 7 turns profile info on, and its label then ends with [V].
		Papago.engineeringModeFunctions.onClick(menu, 7);
		assertTrue(EngineeringModeFunctions.isShowProfileInfo());
		assertTrue(EngineeringModeFunctions.Contract.GetFuncItemString()[7].endsWith("[V]"));
		EngineeringModeFunctions.changeSkipRegMode(true); // asks Papago's SetDemoMode; registration stays required
		assertFalse(EngineeringModeFunctions.isSkipReg());
		// Item 9 toasts the absolute external storage path.
		Papago.engineeringModeFunctions.onClick(menu, 9);
		assertEquals("getExternalStorageDirectory() = " + Environment.getExternalStorageDirectory().getAbsolutePath(),
				ShadowToast.getTextOfLatestToast());
	}
}
