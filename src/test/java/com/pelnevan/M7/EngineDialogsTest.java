/*
 * Robolectric tests that start the Papago activity through AppHarness, call PapagoJNI's static
 * dialog, input, toast and exit entries, and check what the screen does. Answers reach the engine
 * as callbacks, which the tests read back in order as text from AppHarness.engineCalls(). Each
 * dialog is taken as the latest one the AlertDialog shadow recorded. The click helper presses a
 * button, runs the main looper and checks that the dialog closed, so the next call gets a dialog
 * of its own.
 */
package com.pelnevan.M7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

import com.ixretix.s1OBU.R;
import com.ixretix.S1.AppHarness;
import com.ixretix.S1.Papago;

/** J3: the dialogs, input fields, toasts and exits that the engine asks the map screen for. */
@RunWith(RobolectricTestRunner.class)
public class EngineDialogsTest {
	@Test
	public void sysDialogButtonsAnswerTheEngine() throws Exception {
		Papago app = (Papago) AppHarness.start(true, 2000);
		PapagoJNI.SysDialog("Route", "You have arrived", 1);
		AlertDialog ok = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Route", shadowOf(ok).getTitle().toString());
		assertEquals("You have arrived", shadowOf(ok).getMessage().toString());
		// A type of 1 gives a single OK button: the negative button exists but is hidden.
		assertEquals(View.GONE, ok.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		click(ok, DialogInterface.BUTTON_POSITIVE);

		// The next message is built anew: its own title, text and buttons.
		PapagoJNI.SysDialog("", "NATIVE001", 2);
		// An empty title falls back to the notice_title string, and the text "NATIVE001" is shown
		// as a string resource, not as given.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.notice_title), shadowOf(ask).getTitle().toString());
		assertEquals(app.getString(R.string.alert_dialog_nativemsg001), shadowOf(ask).getMessage().toString());
		click(ask, DialogInterface.BUTTON_NEGATIVE);
		String log = AppHarness.engineCalls();
		// Entries in the log are joined by "\nlibpapago: ", so this one substring proves both that
		// OK came before Cancel and that no call came between them.
		assertTrue(log, log.contains("cbSysDialogOK()\nlibpapago: cbSysDialogCancel()\n"));
	}

	@Test
	public void editDialogsAnswerTheTypedText() throws Exception {
		AppHarness.start(true, 2000);
		PapagoJNI.SetEditTitle("Name");
		PapagoJNI.EditInput("Home", 20);
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Name", shadowOf(edit).getTitle().toString());
		// The typed text lives in the username_edit view inside the dialog's own layout, not in
		// the activity.
		EditText text = edit.findViewById(R.id.username_edit);
		assertEquals("Home", text.getText().toString());
		text.setText("Office");
		click(edit, DialogInterface.BUTTON_POSITIVE);

		// The length the engine gives is the most that can be typed; Cancel answers "**1**".
		PapagoJNI.EditNumber("12", 4);
		edit = ShadowAlertDialog.getLatestAlertDialog();
		text = edit.findViewById(R.id.username_edit);
		text.setText("123456");
		// The length filter cuts text set in code as well as typed text: six digits with a limit
		// of 4 keep the first four.
		assertEquals("1234", text.getText().toString());
		click(edit, DialogInterface.BUTTON_NEGATIVE);
		String log = AppHarness.engineCalls();
		// The first dialog sends its edited text; the cancelled number dialog sends "**1**"
		// instead of what was typed.
		assertTrue(log, log.contains("cbEditInput(\"Office\")\nlibpapago: cbEditInput(\"**1**\")\n"));
		// No length given: 15.
		PapagoJNI.EditInput("", 0);
		text = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.username_edit);
		text.setText("12345678901234567890");
		// Twenty digits are cut to the first fifteen.
		assertEquals("123456789012345", text.getText().toString());
	}

	@Test
	public void inlineInputForwardsTheTextWhileShown() throws Exception {
		Papago app = (Papago) AppHarness.start(true, 2000);
		EditText field = app.findViewById(R.id.input_edit);
		PapagoJNI.ShowInput("Taipei", 20);
		assertEquals(View.VISIBLE, field.getVisibility());
		assertEquals("Taipei", field.getText().toString());
		// Typed while the field is shown, so it is forwarded as cbEditInput.
		field.setText("Taipei 101");
		PapagoJNI.HideInput();
		assertEquals(View.GONE, field.getVisibility());
		// Set after HideInput; the checks below show it is not forwarded.
		field.setText("hidden");
		String log = AppHarness.engineCalls();
		assertTrue(log, log.contains("cbEditInput(\"Taipei 101\")"));
		assertTrue(log, !log.contains("hidden")); // typed while hidden: not forwarded
	}

	@Test
	public void toastsShowTheEnginesTextAndTheGpsMode() throws Exception {
		AppHarness.start(true, 2000);
		PapagoJNI.ShowToast("Speed camera ahead");
		assertEquals("Speed camera ahead", ShadowToast.getTextOfLatestToast());
		PapagoJNI.ShowGpsMode();
		assertEquals("GPSMode = RECEIVE_AndroidAPI", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void appExitClosesTheApp() throws Exception {
		Papago app = (Papago) AppHarness.start(true, 2000);
		// AppExit finishes the activity and also starts an intent for the home screen.
		PapagoJNI.AppExit();
		assertTrue(app.isFinishing());
		Intent home = shadowOf(app).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

		// Android then destroys the finished activity, and onDestroy ends the process.
		SecurityManager before = System.getSecurityManager();
		// This manager turns System.exit into a SecurityException that carries the status, so the
		// exit can be checked without stopping the test JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(app);
			// Reached only if onDestroy returns without calling System.exit.
			throw new AssertionError("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Puts back the earlier manager, even when an assertion fails.
			System.setSecurityManager(before);
		}
	}

	/**
	 * Presses one button of a dialog and checks that the dialog has closed.
	 */
	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Runs the work queued on the main looper, such as the dismiss after the click, before
		// isShowing is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!dialog.isShowing());
	}
}
