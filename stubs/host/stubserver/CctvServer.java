/*
 * Stand-in for a traffic camera (CCTV) image server, whose picture URLs the engine hands to PapagoJNI.OpenCCTV:
 * cctv.example answers GET /snapshot/<camera>.png, for the cameras it was started with, with the camera's picture,
 * which it makes (no camera here): the road seen from above the carriageway, a grey road under a plain sky, with
 * a bright car whose place moves with the time of the snapshot. Another camera gets 404.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public final class CctvServer {
	public static final int WIDTH = 320, HEIGHT = 240, SKY = 0x3A5F7D, ROAD = 0x606060;
	private static final Set<String> CAMERAS = ConcurrentHashMap.newKeySet();

	private CctvServer() {
	}

	/** Serves the pictures of these cameras from now on. */
	public static void start(String... cameras) throws IOException {
		CAMERAS.addAll(Arrays.asList(cameras));
		StubServer.register("cctv.example", CctvServer::handle);
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String camera = path.startsWith("/snapshot/") && path.endsWith(".png") ? path.substring(10, path.length() - 4) : "";
		if (!CAMERAS.contains(camera)) {
			StubServer.send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		BufferedImage img = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(SKY));
		g.fillRect(0, 0, WIDTH, HEIGHT / 2);
		g.setColor(new Color(ROAD));
		g.fillPolygon(new int[] { WIDTH * 2 / 5, WIDTH * 3 / 5, WIDTH, 0 }, new int[] { HEIGHT / 2, HEIGHT / 2, HEIGHT, HEIGHT }, 4);
		g.setColor(Color.YELLOW);
		int x = (int) (System.currentTimeMillis() / 100 % (WIDTH - 20));
		g.fillRect(x, HEIGHT * 3 / 4, 20, 10);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		StubServer.send(ex, 200, "image/png", png.toByteArray());
	}
}
