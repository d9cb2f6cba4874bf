package com.pelnevan.M7;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.ixretix.S1.Papago;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Map view of the non-SurfaceView layout. Like MapSurfaceView, a thread has the engine draw its
 * frame (PapagoJNI.LockUpdateMap) and copies PapagoJNI.bmp_buffer into bmpMap; onDraw then shows
 * it flipped vertically and scaled, with the CCTV image and, while routing, a progress indicator
 * on top.
 */
public class BitmapView extends View {
	private String strLogTag = "BitmapView";

	private Handler m_StatusHandler = null;
	private UpdateMapThread updateMapThread = null;
	// Guards bmpMap between the update thread, initBitmapBody and onDraw.
	private final Object bmpLock = new Object();
	private Bitmap bmpMap = null;
	private int m_nBitCnt = 16;
	private int m_nWidth = 0;
	private int m_nHeight = 0;
	private Paint paint;
	private Matrix m_matrix;

	// Set by the engine (PapagoJNI.jniRouteProgressBar) while a route is being calculated.
	public boolean routing = false;
	private Paint progressPaint;

	// CCTV image, placed in the engine's layout coordinates (scaled by PapagoJNI.scaleX/scaleY).
	private volatile Bitmap m_bmpCCTV = null;
	private volatile boolean m_bCCTVOpen = false;
	private String m_strCCTVUrl = null;
	private int m_nCCTVX = 0;
	private int m_nCCTVY = 0;
	private int m_nCCTVWidth = 0;
	private int m_nCCTVHeight = 0;
	// The engine's display mode for the CCTV window; the image is drawn the same way in every mode.
	private int m_nCCTVMode = 0;

	public BitmapView(Papago papago) {
		super(papago);
		m_nWidth = Papago.dsporg.widthPixels;
		m_nHeight = Papago.dsporg.heightPixels;
		m_matrix = new Matrix();
		paint = new Paint();
		paint.setDither(true);
		progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(8);
		setFocusableInTouchMode(true);
	}

	public void SetHandler(Handler handler) {
		m_StatusHandler = handler;
	}

	/**
	 * The view is width x height screen pixels; the bitmap has the engine's frame size
	 * (PapagoJNI.width x height) and the byte layout of bmp_buffer: 16 gives RGB_565, 24 ARGB_8888.
	 */
	public void initBitmapBody(int width, int height) {
		synchronized (bmpLock) {
			m_nWidth = width;
			m_nHeight = height;
			if (bmpMap != null) {
				bmpMap.recycle();
				bmpMap = null;
			}
			if (m_nBitCnt == 24)
				bmpMap = Bitmap.createBitmap(PapagoJNI.width, PapagoJNI.height, Bitmap.Config.ARGB_8888);
			else if (m_nBitCnt == 16)
				bmpMap = Bitmap.createBitmap(PapagoJNI.width, PapagoJNI.height, Bitmap.Config.RGB_565);
		}
	}

	// Starts drawing again after the activity resumes; a running update thread is kept.
	public void Resume() {
		startUpdate();
	}

	private void startUpdate() {
		if (updateMapThread == null || !updateMapThread.isAlive()) {
			updateMapThread = new UpdateMapThread();
			updateMapThread.start();
		}
	}

	// The counterpart of surfaceCreated/surfaceDestroyed: updates run only while the window shows.
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (visibility == VISIBLE) {
			startUpdate();
		} else if (updateMapThread != null) {
			updateMapThread.bRunning = false;
			updateMapThread = null;
		}
	}

	class UpdateMapThread extends Thread {
		volatile boolean bRunning = true;

		public void run() {
			while (bRunning) {
				if (PapagoJNI.init && PapagoJNI.bmp_buffer != null && bmpMap != null) {
					PapagoJNI.LockUpdateMap();
					synchronized (bmpLock) {
						if (bmpMap != null) {
							bmpMap.copyPixelsFromBuffer(PapagoJNI.bmp_buffer);
							// copyPixelsFromBuffer moves the position; the next copy starts at 0.
							PapagoJNI.bmp_buffer.position(0);
						}
					}
					postInvalidate();
				}
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	@Override
	protected void onDraw(Canvas c) {
		synchronized (bmpLock) {
			if (PapagoJNI.init && bmpMap != null) {
				if ((m_nWidth < PapagoJNI.width) && (m_nHeight < PapagoJNI.height)) {
					c.save();
					c.scale(PapagoJNI.scaleX, -PapagoJNI.scaleY);
					c.drawBitmap(bmpMap, -0.1f, -PapagoJNI.height, paint);
					c.restore();
				} else {
					m_matrix.setScale(PapagoJNI.scaleX, -PapagoJNI.scaleY);
					m_matrix.postTranslate(0, m_nHeight);
					c.drawBitmap(bmpMap, m_matrix, paint);
				}
			}
		}

		Bitmap cctv = m_bmpCCTV;
		if (m_bCCTVOpen && cctv != null) {
			int w = m_nCCTVWidth > 0 ? m_nCCTVWidth : cctv.getWidth();
			int h = m_nCCTVHeight > 0 ? m_nCCTVHeight : cctv.getHeight();
			RectF dst = new RectF(m_nCCTVX * PapagoJNI.scaleX, m_nCCTVY * PapagoJNI.scaleY,
					(m_nCCTVX + w) * PapagoJNI.scaleX, (m_nCCTVY + h) * PapagoJNI.scaleY);
			c.drawBitmap(cctv, null, dst, paint);
		}

		// The web-POI QR code (Papago.DisplayPPGWebQRCode) at its screen place until ClosePPGWebQRCode.
		Bitmap qr = Papago.m_QRCodBmp;
		if (qr != null)
			c.drawBitmap(qr, Papago.nQRCode_posX, Papago.nQRCode_posY, paint);

		// A turning arc in the middle of the view while the route is calculated.
		if (routing) {
			float r = Math.min(getWidth(), getHeight()) / 10f;
			float cx = getWidth() / 2f;
			float cy = getHeight() / 2f;
			RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
			progressPaint.setColor(Color.GRAY);
			c.drawOval(oval, progressPaint);
			progressPaint.setColor(Color.WHITE);
			c.drawArc(oval, (System.currentTimeMillis() / 3) % 360, 90, false, progressPaint);
			postInvalidateDelayed(30);
		}
	}

	public void SetCCTVPos(int x, int y) {
		m_nCCTVX = x;
		m_nCCTVY = y;
		postInvalidate();
	}

	public void SetCCTVScreen(int nWidth, int nHeight) {
		m_nCCTVWidth = nWidth;
		m_nCCTVHeight = nHeight;
		postInvalidate();
	}

	public void SetCCTVMode(int nMode) {
		m_nCCTVMode = nMode;
	}

	/**
	 * Loads the image at url on its own thread and shows it once loaded; null opens the last URL
	 * again (PapagoJNI.OpenCurrentCCTV). False when there is no URL to open.
	 */
	public boolean OpenCCTV(String url) {
		if (url != null && !url.equals(m_strCCTVUrl)) {
			m_strCCTVUrl = url;
			m_bmpCCTV = null; // another camera: the old one's picture goes
		}
		if (m_strCCTVUrl == null) {
			return false;
		}
		final String strUrl = m_strCCTVUrl;
		m_bCCTVOpen = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(strUrl).openConnection();
					try (InputStream in = conn.getInputStream()) {
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						conn.disconnect();
					}
				} catch (IOException e) {
					Log.i(strLogTag, "OpenCCTV: " + e);
				}
				// A CloseCCTV or a newer URL since the request drops this image.
				if (bitmap != null && m_bCCTVOpen && strUrl.equals(m_strCCTVUrl)) {
					m_bmpCCTV = bitmap;
					postInvalidate();
				}
			}
		}).start();
		return true;
	}

	public void CloseCCTV() {
		m_bCCTVOpen = false;
		m_bmpCCTV = null;
		postInvalidate();
	}
}
