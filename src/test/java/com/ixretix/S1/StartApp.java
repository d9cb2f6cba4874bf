package com.ixretix.S1;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start: launches the app from its launcher activity with installed map data, lets it run for
 * -Dstart.seconds (default 5) of looper time, prints the screen and what reached the engine, and writes
 * target/start.png. Not a test: surefire runs it only when named (-Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Activity app = AppHarness.start(true, 1000L * Integer.getInteger("start.seconds", 5));
		System.out.println(AppHarness.screen(app));
		System.out.println(AppHarness.engineCalls());
		File png = new File("target/start.png");
		AppHarness.screenshot(app, png);
		System.out.println("screenshot: " + png.getAbsolutePath());
	}
}
