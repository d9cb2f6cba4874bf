/*
 * Tests the HUD overlay: Papago starts HUDService when the engine reports the software HUD on
 * while the app is in the background, and the service shows an overlay window that the engine
 * fills with HUDMessage calls. Robolectric does not run a service the app asks for, so
 * startedService takes the pending intent and builds the service by hand. The same is done after a
 * size change restarts it. The field service holds the running controller, so @After can destroy
 * it and remove its window before the next test. Views are read through the window manager
 * shadow's list of TYPE_APPLICATION_OVERLAY windows.
 */
package com.ixretix.S1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.ixretix.s1OBU.R;
import com.pelnevan.HUD.HUDService;
import com.pelnevan.M7.PapagoJNI;

@RunWith(RobolectricTestRunner.class)
public class HudTest {
	/**
	 * The application under test, whose shadow records the services and activities the app starts
	 * or stops.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Null while no service runs; set by hudShown and by the restart in the size test, and cleared
	 * where a test destroys the service itself.
	 */
	private ServiceController<HUDService> service;

	/** The app's process in front or behind (the user went to the home screen). */
	private void appInFront(boolean front) {
		// The process is named after the app's package, so the app finds its own process in the
		// list that the shadow returns.
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		p.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				: ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		// The shadowed list replaces any earlier one, so each call sets the state for the app's
		// next check.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
	}

	/** Android creates and starts the service that the app asked for. */
	private ServiceController<HUDService> startedService() {
		// Fails if the app has not asked for a service since the last one was taken, which would
		// mean the HUD was not started.
		Intent asked = shadowOf(app).getNextStartedService();
		assertNotNull(asked);
		// create runs onCreate and startCommand runs onStartCommand with flags 0 and start id 1.
		return Robolectric.buildService(HUDService.class, asked).create().startCommand(0, 1);
	}

	/** The overlay windows on the screen. */
	private List<View> overlays() {
		List<View> all = new ArrayList<>();
		// Only overlay windows are kept, so the activity's own window is left out.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews())
			if (((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
				all.add(v);
		return all;
	}

	/** Starts the app, the user allows overlays and goes home, the engine turns the HUD on: the HUD window. */
	private View hudShown() throws Exception {
		AppHarness.start(true, 3000);
		// Overlay permission and a background app must both be in place before the engine's call,
		// or the app does not ask for the service.
		ShadowSettings.setCanDrawOverlays(true);
		appInFront(false);
		PapagoJNI.softwareHUDStatusChange(true);
		service = startedService();
		// 2500 ms lets the service add its window and finish its first updates before a test reads
		// it.
		AppHarness.idle(2500);
		return overlays().get(0);
	}

	@After
	public void stopService() {
		// Destroying the service removes its overlay, so the next test starts with no HUD window.
		if (service != null)
			service.destroy();
	}

	private static String text(View hud, int id) {
		return ((TextView) hud.findViewById(id)).getText().toString();
	}

	@Test
	public void engineTurnsTheHudOnAndItShowsTheNextTurn() throws Exception {
		View hud = hudShown();
		// Speed 72 against a limit of 60, a camera 300 m away, road "Main Road" and 1234 m to the
		// next turn.
		PapagoJNI.SandBrodCastPAPAGOHUDMessage(72, "", 60, 50, 300, "Main Road", 1234, 12, 0, 0, 0, 0);
		AppHarness.idle(100);

		assertEquals(View.VISIBLE, hud.getVisibility());
		assertEquals(View.VISIBLE, hud.findViewById(R.id.rl_all_info).getVisibility());
		assertEquals("Main Road", text(hud, R.id.tv_nextAddress));
		// 1234 m is shown in km with two decimals, 1.23. Compare 850 m in the last test, which
		// stays in metres.
		assertEquals("1.23", text(hud, R.id.tv_nextDistance));
		assertEquals("km", text(hud, R.id.tv_nextDistance_unit));
		assertEquals("72", text(hud, R.id.tv_speedHour));
		// Red because 72 is above the limit 60. At exactly the limit the last test expects white.
		assertEquals(Color.RED, ((TextView) hud.findViewById(R.id.tv_speedHour)).getCurrentTextColor());
		assertNotNull(((ImageView) hud.findViewById(R.id.tv_nextDirection)).getDrawable());
		assertNotNull(((ImageView) hud.findViewById(R.id.iv_speedLimit)).getDrawable());
		assertEquals(View.VISIBLE, hud.findViewById(R.id.ll_speed_camera_info).getVisibility());
		// The camera distance is shown as a float in metres without a unit conversion, so 300
		// shows as 300.0.
		assertEquals("300.0", text(hud, R.id.tv_speed_camera_distance));

		// Turning the HUD off asks Android to stop the service. The test then destroys it as
		// Android would, and the overlay goes away.
		PapagoJNI.softwareHUDStatusChange(false);
		assertNotNull(shadowOf(app).getNextStoppedService());
		service.destroy();
		service = null;
		// An empty list shows that no HUD window is left on the screen.
		assertTrue(overlays().isEmpty());
	}

	@Test
	public void sizeAndAlphaAreSavedAndTheHudComesBackInThatSize() throws Exception {
		View hud = hudShown();
		// The settings panel opens inside the HUD window itself.
		hud.findViewById(R.id.tb_open_setting).performClick();
		assertEquals(View.VISIBLE, hud.findViewById(R.id.rl_setting).getVisibility());
		SeekBar alpha = hud.findViewById(R.id.sb_alpha_set);
		SeekBar.OnSeekBarChangeListener drag = shadowOf(alpha).getOnSeekBarChangeListener();
		// The seek bar is driven as a touch would drive it (start, progress, stop), so a listener
		// that reacts only on stop also runs.
		drag.onStartTrackingTouch(alpha);
		alpha.setProgress(128);
		drag.onStopTrackingTouch(alpha);
		// The alpha applies to the info panel's background at once, with the same 0–255 value as
		// the bar.
		assertEquals(128, hud.findViewById(R.id.rl_all_info).getBackground().getAlpha());
		// The 1100 ms wait runs before the size click, so that whatever the alpha change left
		// pending can finish first.
		AppHarness.idle(1100);

		hud.findViewById(R.id.rb_hud_medium).performClick();
		// Medium is saved as "1" in HUDsize.txt in the navi folder, where a new service reads it.
		assertEquals("1", new String(Files.readAllBytes(new File(Papago.NaviFolderName, "HUDsize.txt").toPath())));
		// the app restarts the HUD service; Android stops the old one and starts the new one
		AppHarness.idle(600);
		// The app asks Android to stop the old service. The test destroys it and builds the new
		// one from the next start request.
		assertNotNull(shadowOf(app).getNextStoppedService());
		service.destroy();
		service = startedService();
		AppHarness.idle(1100);

		View medium = overlays().get(0);
		// The medium size sets the speed text to 32 px, within a tolerance of 0.1.
		assertEquals(32f, ((TextView) medium.findViewById(R.id.tv_speedHour)).getTextSize(), 0.1f);
		assertTrue(((RadioButton) medium.findViewById(R.id.rb_hud_medium)).isChecked());
		// The alpha that was saved comes back in both the bar and the background.
		assertEquals(128, ((SeekBar) medium.findViewById(R.id.sb_alpha_set)).getProgress());
		assertEquals(128, medium.findViewById(R.id.rl_all_info).getBackground().getAlpha());
		medium.findViewById(R.id.tb_open_setting).performClick();
		medium.findViewById(R.id.bt_close_setting).performClick();
		assertEquals(View.GONE, medium.findViewById(R.id.rl_setting).getVisibility());
	}

	@Test
	public void hideModeKeepsOnlyTheShowButtonAndTheAppInFrontHidesTheHud() throws Exception {
		View hud = hudShown();
		// Hide mode is set before the message, so this update must not show the info panel again.
		hud.findViewById(R.id.bt_hide_mode).performClick();
		PapagoJNI.SandBrodCastPAPAGOHUDMessage(50, "", 60, -1, 0, "Main Road", 500, 3, 0, 0, 0, 0);
		AppHarness.idle(100);
		assertEquals(View.GONE, hud.findViewById(R.id.rl_all_info).getVisibility());
		assertEquals(View.VISIBLE, hud.findViewById(R.id.bt_exit_hide_mode).getVisibility());
		// In hide mode the speed text is emptied even though the message carries 50.
		assertEquals("", text(hud, R.id.tv_speedHour));

		hud.findViewById(R.id.bt_exit_hide_mode).performClick();
		assertEquals(View.VISIBLE, hud.findViewById(R.id.rl_all_info).getVisibility());
		assertEquals(View.GONE, hud.findViewById(R.id.bt_exit_hide_mode).getVisibility());

		// a tap on the HUD opens the app; once it is in front the HUD hides
		hud.findViewById(R.id.ll_main_info).performClick();
		// The HUD opens the app by an intent for its own package.
		assertEquals(app.getPackageName(), shadowOf(app).getNextStartedActivity().getPackage());
		appInFront(true);
		// 2100 ms leaves time for the HUD to see that the app is now in front, and then to hide
		// itself.
		AppHarness.idle(2100);
		assertEquals(View.GONE, hud.getVisibility());
	}

	@Test
	public void valuesFollowTheirRules() throws Exception {
		View hud = hudShown();
		// speed at the limit, no next turn or road, a section camera (status 3) with 1500 m and 125 s to go
		PapagoJNI.SandBrodCastPAPAGOHUDMessage(60, "", 60, 100, 0, "", 850, 70, 3, 125, 1500, 0);
		AppHarness.idle(100);
		// Speed 60 equals the limit 60, so the text stays white.
		assertEquals(Color.WHITE, ((TextView) hud.findViewById(R.id.tv_speedHour)).getCurrentTextColor());
		assertEquals(View.GONE, hud.findViewById(R.id.ll_road_info).getVisibility());
		// Below 1000 m the distance stays in metres with one decimal, 850.0.
		assertEquals("850.0", text(hud, R.id.tv_nextDistance));
		assertEquals("m", text(hud, R.id.tv_nextDistance_unit));
		assertEquals(View.VISIBLE, hud.findViewById(R.id.ll_sc_speed_camera_info).getVisibility());
		// The section camera distance of 1500 m is shown as 1.50 km.
		assertEquals("1.50", text(hud, R.id.tv_sc_speed_camera_distance));
		assertEquals("km", text(hud, R.id.tv_sc_speed_camera_unit));
		// 125 s is shown as minutes and seconds, 02:05.
		assertEquals("02:05", text(hud, R.id.tv_sc_speed_camera_time));

		// no speed keeps the last one; no limit hides the panel; no camera hides the camera rows
		PapagoJNI.SandBrodCastPAPAGOHUDMessage(-1, "", -1, -1, 0, "", 0, -1, 0, 0, 0, 0);
		AppHarness.idle(100);
		// -1 for speed leaves the speed text at 60 from the message before; -1 for the limit hides
		// the info panel.
		assertEquals("60", text(hud, R.id.tv_speedHour));
		assertEquals(View.GONE, hud.findViewById(R.id.rl_all_info).getVisibility());
		assertEquals(View.GONE, hud.findViewById(R.id.ll_sc_speed_camera_info).getVisibility());
	}
}
