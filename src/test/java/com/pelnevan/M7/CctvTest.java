/*
 * Checks that the engine's CCTV calls on PapagoJNI lay a camera snapshot over the map and remove
 * it again. CctvServer serves a picture for one camera name. Screen pixels are sampled at the
 * engine's layout points scaled by PapagoJNI.scaleX and scaleY. Each sample is compared either
 * with the server's SKY colour or with the map frame's RGB_565 value.
 */
package com.pelnevan.M7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import com.ixretix.S1.AppHarness;

import stubserver.CctvServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CctvTest {
	private static final String CAMERA = "http://cctv.example/snapshot/N1-023K.png";

	/** The colour on the screen at the engine's layout point x, y. */
	private static int at(Activity app, int x, int y) throws Exception {
		Bitmap shot = AppHarness.screenshot(app, new File("target/cctv-test.png"));
		// Layout points are multiplied by the layout-to-screen scale, and the alpha byte is masked
		// off so the result compares with a plain RGB value.
		return shot.getPixel((int) (x * PapagoJNI.scaleX), (int) (y * PapagoJNI.scaleY)) & 0xFFFFFF;
	}

	private static boolean isMap(int rgb) {
		// Packs the colour into RGB_565, the form in which the map frame's fill is known.
		return ((Color.red(rgb) >> 3) << 11 | (Color.green(rgb) >> 2) << 5 | Color.blue(rgb) >> 3) == 0xF77D;
	}

	@Test
	public void engineShowsACameraPictureOverTheMapAndClosesIt() throws Exception {
		Activity app = AppHarness.start(true, 4000);
		CctvServer.start("N1-023K");
		PapagoJNI.SetCCTVMode(1);
		// Placed at 100,60 with size 320x240, the picture covers x 100 to 420 and y 60 to 300. So
		// 140,80 lies inside it, 50,30 lies above and left of it, and 500,80 lies to its right.
		PapagoJNI.SetCCTVPos(100, 60);
		PapagoJNI.SetCCTVScreen(320, 240);
		assertTrue(PapagoJNI.OpenCCTV(CAMERA));
		AppHarness.idle(1000);

		assertEquals(CctvServer.SKY, at(app, 140, 80));
		assertTrue(isMap(at(app, 50, 30)));
		assertTrue(isMap(at(app, 500, 80)));

		PapagoJNI.CloseCCTV();
		AppHarness.idle(100);
		assertTrue(isMap(at(app, 140, 80)));
		// the engine opens the last camera again
		assertTrue(PapagoJNI.OpenCurrentCCTV());
		AppHarness.idle(1000);
		assertEquals(CctvServer.SKY, at(app, 140, 80));
	}

	@Test
	public void noCameraYetOrAnUnknownOneShowsNothing() throws Exception {
		Activity app = AppHarness.start(true, 4000);
		CctvServer.start("N1-023K");
		// Before any camera has been opened there is nothing to reopen, so the call returns false.
		assertFalse(PapagoJNI.OpenCurrentCCTV());
		PapagoJNI.SetCCTVPos(100, 60);
		assertTrue(PapagoJNI.OpenCCTV(CAMERA));
		AppHarness.idle(1000);
		assertEquals(CctvServer.SKY, at(app, 140, 80));
		// a camera that can't be loaded: the last one's picture is not shown for it
		assertTrue(PapagoJNI.OpenCCTV("http://cctv.example/snapshot/cam9.png"));
		AppHarness.idle(1000);
		// The point inside the picture's area shows the map again.
		assertTrue(isMap(at(app, 140, 80)));
	}
}
