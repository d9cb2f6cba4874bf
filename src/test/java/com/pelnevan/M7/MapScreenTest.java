/*
 * Robolectric tests with native graphics that start the Papago activity and check four things: the
 * engine's frame reaching both the bitmap view and a SurfaceView, touches and keys reaching the
 * engine, orientation and size changes, and background updating after Home or pause. The
 * DrawableSurface shadow gives every SurfaceView a Holder whose canvas draws into an 800x480
 * bitmap and which keeps the last posted frame, so surface drawing can be read back as pixels.
 * Engine calls are checked as text from AppHarness.engineCalls(). Private Papago state is read by
 * reflection through field().
 */
package com.pelnevan.M7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import com.ixretix.s1OBU.R;
import com.ixretix.S1.AppHarness;
import com.ixretix.S1.Papago;

/** J2: the map screen shows the engine's frame, passes touches and keys on, and follows size and background. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = MapScreenTest.DrawableSurface.class)
public class MapScreenTest {
	@Test
	public void bitmapViewShowsTheFrameAndTheRouteProgress() throws Exception {
		Papago app = (Papago) AppHarness.start(true, 3000);
		assertTrue(PapagoJNI.nowFps > 0); // frames pulled through LockUpdateMap, counted by updateFps
		Bitmap shot = AppHarness.screenshot(app, new File("target/map-frame.png"));
		// The pixel at (400, 240) is reduced to RGB565 and compared with the expected map colour.
		assertEquals(0xF77D, rgb565(shot.getPixel(400, 240)));

		PapagoJNI.jniRouteProgressBar(true);
		// r is a tenth of the bitmap's shorter side; for a bitmap of 800 by 480 that is 48, so the
		// probe sits 48 px to the right of the first point.
		int r = Math.min(app.bmp.getWidth(), app.bmp.getHeight()) / 10;
		shot = AppHarness.screenshot(app, new File("target/map-routing.png"));
		// While routing, the ring drawn at that offset changes the pixel; after
		// jniRouteProgressBar(false) it is the map colour again.
		assertTrue(rgb565(shot.getPixel(400 + r, 240)) != 0xF77D); // the turning ring
		PapagoJNI.jniRouteProgressBar(false);
		shot = AppHarness.screenshot(app, new File("target/map-routed.png"));
		assertEquals(0xF77D, rgb565(shot.getPixel(400 + r, 240)));
	}

	@Test
	public void surfaceLayoutShowsTheFrame() throws Exception {
		// The flag set as the code would set it: on the activity, before onCreate makes the layout.
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Callbacks() {
			@Override
			public void onActivityPreCreated(Activity activity, Bundle saved) {
				try {
					// The field is looked up on Papago.class, where it is declared, and set on the
					// activity before onCreate reads it.
					Field f = Papago.class.getDeclaredField("m_bUseSurfaceView");
					f.setAccessible(true);
					f.setBoolean(activity, true);
				} catch (ReflectiveOperationException e) {
					throw new AssertionError(e);
				}
			}
		});
		Papago app = (Papago) AppHarness.start(true, 2000);
		assertTrue(AppHarness.engineCalls().contains("jniStartUpScenes()"));
		// The device makes the view's surface, as Android does once the window shows.
		SurfaceView view = app.findViewById(R.id.mapsurfaceview);
		Holder holder = (Holder) view.getHolder();
		// The callbacks are copied into an array so that the created, changed and later destroyed
		// calls all go to this same set.
		SurfaceHolder.Callback[] cbs = holder.getCallbacks().toArray(new SurfaceHolder.Callback[0]);
		for (SurfaceHolder.Callback cb : cbs) {
			cb.surfaceCreated(holder);
			// The surface reports RGB_565 and the view's own size, as a real surface would after
			// it is created.
			cb.surfaceChanged(holder, PixelFormat.RGB_565, view.getWidth(), view.getHeight());
		}
		// The frame is posted from another thread, so this polls up to 100 times 30 ms (3 s) until
		// unlockCanvasAndPost has stored one.
		for (int i = 0; i < 100 && holder.shown == null; i++)
			Thread.sleep(30);
		assertEquals(0xF77D, rgb565(holder.shown.getPixel(400, 240)));
		for (SurfaceHolder.Callback cb : cbs)
			cb.surfaceDestroyed(holder);

		// The window shows again on the same view (back from another screen): the map is drawn again.
		holder.shown = null;
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
			cb.surfaceCreated(holder);
			cb.surfaceChanged(holder, PixelFormat.RGB_565, view.getWidth(), view.getHeight());
		}
		for (int i = 0; i < 100 && holder.shown == null; i++)
			Thread.sleep(30);
		assertTrue(holder.shown != null);
		for (SurfaceHolder.Callback cb : holder.getCallbacks())
			cb.surfaceDestroyed(holder);
	}

	@Test
	public void touchesAndKeysReachTheEngine() throws Exception {
		Papago app = (Papago) AppHarness.start(true, 2000);
		app.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 200));
		// 1 << ACTION_POINTER_INDEX_SHIFT puts pointer index 1 into the action, so this is the
		// second finger going down.
		app.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
				100, 200, 300, 250));
		app.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 110, 200, 290, 250));
		app.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
				110, 200, 290, 250));
		app.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 120, 210));
		// Engine coordinates of the last single-finger event: x times TscaleX, and y less ShiftY
		// times TscaleY, each cut to int.
		int x = (int) (120 * PapagoJNI.TscaleX), y = (int) ((210 - PapagoJNI.ShiftY) * PapagoJNI.TscaleY);
		AudioManager audio = app.getSystemService(AudioManager.class);
		// The hotkey stream starts at 5 so that VOLUME_UP can be seen to raise it by one.
		audio.setStreamVolume(Papago.m_Voice_HOTKET_STREAM_TYPE, 5, 0);
		for (int key : new int[] { KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_VOLUME_UP }) {
			app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		}

		String log = AppHarness.engineCalls();
		// Single-finger down and up go as setMouseMessage 0 and 1 with scaled coordinates; the
		// two-finger phases go as Jni_process_touch 0, 1 and 2 with raw coordinates; BACK goes as
		// Jni_JavaSendBackKey; and DPAD_LEFT (21) goes as setHotKeyMessage 4 and then 5 with the
		// last touch position.
		assertTrue(log, log.contains("setMouseMessage(0, " + (int) (100 * PapagoJNI.TscaleX) + ", "
				+ (int) ((200 - PapagoJNI.ShiftY) * PapagoJNI.TscaleY) + ")\n"
				+ "libpapago: Jni_process_touch(0, 100, 200, 300, 250)\n"
				+ "libpapago: Jni_process_touch(1, 110, 200, 290, 250)\n"
				+ "libpapago: Jni_process_touch(2, 110, 200, 290, 250)\n"
				+ "libpapago: setMouseMessage(1, " + x + ", " + y + ")\n"
				+ "libpapago: Jni_JavaSendBackKey()\n"
				+ "libpapago: setHotKeyMessage(4, 21, " + x + ", " + y + ")\n"
				+ "libpapago: setHotKeyMessage(5, 21, " + x + ", " + y + ")\n"));
		// VOLUME_UP changes the hotkey stream's volume on the device, from 5 to 6.
		assertEquals(6, audio.getStreamVolume(Papago.m_Voice_HOTKET_STREAM_TYPE));
	}

	@Test
	public void orientationAndSizeChangeReloadTheLayout() throws Exception {
		Papago app = (Papago) AppHarness.start(true, 3000);
		PapagoJNI.SetScreenOrientation(1);
		// The engine's 1 asks for portrait and its 2 asks for the sensor's orientation.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, app.getRequestedOrientation());
		PapagoJNI.SetScreenOrientation(2);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, app.getRequestedOrientation());
		app.onWindowFocusChanged(true);
		// A change in window focus alone does not reload the layout.
		assertFalse(AppHarness.engineCalls().contains("jniUpdateLayout()"));

		// The display turns; the manifest lets Papago handle the change itself.
		RuntimeEnvironment.setQualifiers("w480dp-h800dp-port");
		app.onConfigurationChanged(app.getResources().getConfiguration());
		// The layout reload is posted, so the looper has to run before the log shows
		// jniUpdateLayout.
		AppHarness.idle(300);
		assertTrue(AppHarness.engineCalls().contains("jniUpdateLayout()"));
		// dsporg holds the display size read again after the change.
		assertEquals(480, Papago.dsporg.widthPixels);
		assertEquals(800, Papago.dsporg.heightPixels);
	}

	@Test
	public void homeAndPauseKeepTheMapUpdatingInTheBackground() throws Exception {
		Papago app = (Papago) AppHarness.start(true, 2000);
		// The option file holds the ordinal of EM_OPT_BACKGROUNDNAVI on one line, which turns
		// background navigation on.
		Files.writeString(new File(AppHarness.naviFolder(), "options.txt").toPath(),
				S1Def.OPT.EM_OPT_BACKGROUNDNAVI.ordinal() + "\n");
		// A Home press arrives as ACTION_CLOSE_SYSTEM_DIALOGS with the extra reason "homekey".
		app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		AppHarness.idle(100);
		assertEquals(true, field(field(app, "bgthread"), "bRunning"));
		// Resuming stops the background thread and clears the bgthread field.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(app);
		assertNull(field(app, "bgthread"));

		InstrumentationRegistry.getInstrumentation().callActivityOnPause(app);
		// Pausing reports background status 1 and starts the thread again; resuming sets the
		// status back to 0.
		assertEquals(1, PapagoJNI.Jni_JavaGetBackGroundStatue());
		assertEquals(true, field(field(app, "bgthread"), "bRunning"));
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(app);
		assertEquals(0, PapagoJNI.Jni_JavaGetBackGroundStatue());
		assertNull(field(app, "bgthread"));
	}

	@Test
	public void whatTheMapScreenLeavesOut() throws Exception {
		Papago app = (Papago) AppHarness.start(true, 2000);
		// Without the background-navigation option, Home starts no background updates.
		app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		// A broadcast without a reason is no key at all.
		app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		AppHarness.idle(100);
		assertNull(field(app, "bgthread"));
		// Two fingers on one vertical line give no angle: not passed on.
		app.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 200));
		// Both fingers are at x = 100, so dx is 0 and no angle can be found.
		app.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
				100, 200, 100, 300));
		assertFalse(AppHarness.engineCalls().contains("Jni_process_touch"));
	}

	/**
	 * Reads a private field by name; getDeclaredField searches only the object's runtime class, so
	 * a field declared in a superclass is not found.
	 */
	static Object field(Object o, String name) throws ReflectiveOperationException {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static int rgb565(int p) {
		// Keeps the top 5, 6 and 5 bits of red, green and blue; white (255, 255, 255) gives 31<<11
		// | 63<<5 | 31 = 0xFFFF.
		return (Color.red(p) >> 3) << 11 | (Color.green(p) >> 2) << 5 | Color.blue(p) >> 3;
	}

	/** A finger event; with two (x, y) pairs, a two-finger one. */
	static MotionEvent touch(int action, float... xy) {
		// One pointer for each (x, y) pair; an odd last value is ignored.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			p[i] = new MotionEvent.PointerProperties();
			// Pointer ids run 0 to n-1, the same as their index in the event.
			p[i].id = i;
			p[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			c[i] = new MotionEvent.PointerCoords();
			c[i].x = xy[2 * i];
			c[i].y = xy[2 * i + 1];
		}
		// Both times are 0 and there are no meta or button states. The precision is 1 and 1, with
		// no device or edge flags, and the source is the touchscreen.
		return MotionEvent.obtain(0, 0, action, n, p, c, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	/** The device's surface behind a SurfaceView: Robolectric's holder gives no canvas to draw on; this one keeps the last frame posted. */
	@Implements(SurfaceView.class)
	public static class DrawableSurface extends ShadowSurfaceView {
		/**
		 * One Holder for each shadowed view, so getHolder returns the same object every time and
		 * callbacks added by the activity stay on it.
		 */
		private final Holder holder = new Holder();

		@Implementation
		@Override
		protected SurfaceHolder getHolder() {
			return holder;
		}
	}

	/** Lifecycle callbacks of which a test needs only some. */
	static class Callbacks implements Application.ActivityLifecycleCallbacks {
		/**
		 * Every method here does nothing, so a test overrides only the callback it needs, as the
		 * surface test does with onActivityPreCreated.
		 */
		public void onActivityCreated(Activity activity, Bundle saved) {
		}

		public void onActivityStarted(Activity activity) {
		}

		public void onActivityResumed(Activity activity) {
		}

		public void onActivityPaused(Activity activity) {
		}

		public void onActivityStopped(Activity activity) {
		}

		public void onActivitySaveInstanceState(Activity activity, Bundle out) {
		}

		public void onActivityDestroyed(Activity activity) {
		}
	}

	/**
	 * A holder whose canvas draws into one 800x480 bitmap and which keeps that bitmap in shown
	 * once a frame is posted. shown is volatile so that the polling test thread sees the write
	 * made by the drawing thread.
	 */
	static class Holder extends ShadowSurfaceView.FakeSurfaceHolder {
		private final Bitmap frame = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		volatile Bitmap shown;

		@Override
		public Canvas lockCanvas() {
			return new Canvas(frame);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			// Stores the bitmap itself, not a copy, so shown keeps changing with any frame drawn
			// after it.
			shown = frame;
		}
	}
}
