/*
 * Launches the app through AppHarness and checks three outcomes of start-up. The launcher activity
 * must be Papago, and the engine must be initialised with the navigation folder plus a trailing
 * slash. The splash view must be invisible, so the engine's frame covers the pane. The frame check
 * samples the centre pixel of a screenshot and packs it back into a 16-bit value before comparing.
 */
package com.ixretix.S1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import com.ixretix.s1OBU.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
	@Test
	public void launcherActivityStartsTheEngineAndShowsItsFrame() throws Exception {
		Activity app = AppHarness.start(true, 4000);

		assertTrue(app instanceof Papago);
		assertTrue(AppHarness.engineCalls(),
				AppHarness.engineCalls().contains("jniInit(\"" + AppHarness.naviFolder() + "/\""));
		assertEquals(View.INVISIBLE, app.findViewById(R.id.spalsh_view).getVisibility());
		// The engine stand-in fills its frame with RGB_565 0xF77D; BitmapView draws it over the whole pane.
		Bitmap shot = AppHarness.screenshot(app, new File("target/start-test.png"));
		int p = shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2);
		// Repacks the 8-bit channels into RGB_565: red keeps its top 5 bits at bit 11, green its
		// top 6 bits at bit 5 and blue its top 5 bits at bit 0. A pixel that came from a 565 frame
		// therefore compares exactly.
		assertEquals(0xF77D, (Color.red(p) >> 3) << 11 | (Color.green(p) >> 2) << 5 | Color.blue(p) >> 3);
	}
}
