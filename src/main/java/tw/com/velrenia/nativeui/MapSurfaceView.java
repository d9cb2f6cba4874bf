/*
 * Draws the map frames held in PapagoJNI.bmp_buffer onto a SurfaceView from a separate render
 * thread. init creates an UpdateMapThread; surfaceCreated sizes it, marks it running and starts
 * it, surfaceChanged resizes it, and surfaceDestroyed stops it and waits for it to end. The thread
 * and these callbacks share the running flag, the bitmap and the size fields, and take the
 * SurfaceHolder's lock to change them. Each frame is copied into a Bitmap of the native size and
 * drawn flipped vertically, scaled by PapagoJNI.scaleX and scaleY. Helpers compute touch angles
 * and wrap a ByteBuffer as a stream.
 */
package tw.com.velrenia.nativeui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.pelnevan.M7.PapagoJNI;
import com.ixretix.S1.Papago;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

//-- Map SurfaceView

public class MapSurfaceView extends SurfaceView implements SurfaceHolder.Callback
{
	private String strLogTag = "MapSurfaceView";

	private SurfaceHolder surfaceholder;

	private UpdateMapThread updateMapThread = null;
	private Context m_Cx;
	private Handler m_StatusHandler = null;

	private boolean m_bIsPanMode = false;
	
	private boolean m_bIsDrawPOIJava = false;
	private Bitmap m_bmpIcon = null;
	private int m_nNowMode = 0;
	private int m_nOldMode = 0;
	private boolean m_bIsMultiTouchMove = false;
	private boolean m_bIsMultiTouchUp = false;

	public MapSurfaceView(Context context) {
		super(context);
		init(context);
	}

	public MapSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MapSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public void Updatehandlder(Handler handler)
	{
		m_StatusHandler = handler;
	}

	void init(Context context) {
		// The layout editor preview skips surface and thread setup.
		if (isInEditMode())
		{
		      return;
		}
		m_Cx = context;
		surfaceholder = getHolder();
		surfaceholder.addCallback(this);
		setFocusableInTouchMode(true);
		// One render thread per view. A Thread can be started only once, and surfaceDestroyed sets
		// this to null, so a later surfaceCreated creates a new one.
		updateMapThread = new UpdateMapThread(surfaceholder, context);

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		if (updateMapThread != null) {
			updateMapThread.setSurfaceSize(w, h);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		// surfaceDestroyed leaves this null, so a surface that comes back gets a fresh thread.
		if (updateMapThread == null) {
			updateMapThread = new UpdateMapThread(surfaceholder, m_Cx);
		}
		if (updateMapThread != null) {
			updateMapThread.setSurfaceSize(getWidth(), getHeight());
			// doStart must come before start: run loops only while bRunning is true and returns at
			// once otherwise.
			updateMapThread.doStart();
			updateMapThread.start();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		boolean retry = true;
		// pause clears bRunning before interrupt, so once the interrupted sleep throws, the loop
		// sees false and run returns.
		if (updateMapThread != null) {
			updateMapThread.pause();
			updateMapThread.interrupt();
		}
		// Waits in 600 ms steps until the thread has died, then drops it; an interrupted join is
		// logged and tried again.
		while (retry) {
			try {
				if (updateMapThread != null) {
					updateMapThread.join(600);
					if (!updateMapThread.isAlive()) {
						retry = false;
						updateMapThread = null;
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

	public class UpdateMapThread extends Thread 
	{
		private SurfaceHolder mSurfaceHolder;
		private Bitmap bmpMap = null;
		/**
		 * 16 selects RGB_565 and 24 selects ARGB_8888 in setSurfaceSize; any other value leaves
		 * bmpMap null and nothing is drawn.
		 */
		private int m_nBitCnt = 16;
		private Paint paint = null;
		private int m_nWidth = 0;
		private int m_nHeight = 0;
		private Context mContext;
		boolean bRunning = false;
		private Matrix m_matrix;
		private boolean m_bShowFPS = false;
		CFPSMaker fpsMaker;

		public UpdateMapThread(SurfaceHolder surfaceHolder, Context context) {
			mSurfaceHolder = surfaceHolder;
			mContext = context;
			// Display size, used until setSurfaceSize supplies the surface size.
			m_nWidth = Papago.dsporg.widthPixels;
			m_nHeight = Papago.dsporg.heightPixels;
			m_matrix = new Matrix();
			// Vertical flip: row y maps to m_nHeight - y.
			m_matrix.setScale(1, -1);
			m_matrix.postTranslate(0, m_nHeight);
			paint = new Paint();
			paint.setDither(true);
			if(m_bShowFPS)
			{
				fpsMaker = new CFPSMaker();
				fpsMaker.setNowFPS(System.nanoTime());
			}
		}

		public void setRunning(boolean b) {
			bRunning = b;
		}

		public void doStart() {
			synchronized (mSurfaceHolder) {
				setRunning(true);
			}
		}

		public void pause() {
			synchronized (mSurfaceHolder) {
				setRunning(false);
			}
		}

		/**
		 * Only the width and height come from the surface; the bitmap is sized to PapagoJNI.width
		 * by PapagoJNI.height to match the native buffer. For example, an 800 by 480 buffer at 16
		 * bits needs 768000 bytes.
		 */
		public void setSurfaceSize(int width, int height) {
			// synchronized to make sure these all change atomically
			synchronized (mSurfaceHolder) {
				m_nWidth = width;
				m_nHeight = height;
				if(bmpMap != null)
				{
					bmpMap.recycle();
					bmpMap = null;
				}
				if(m_nBitCnt == 24)
					bmpMap = Bitmap.createBitmap(PapagoJNI.width, PapagoJNI.height, Bitmap.Config.ARGB_8888);
				else if(m_nBitCnt == 16)
					bmpMap = Bitmap.createBitmap(PapagoJNI.width, PapagoJNI.height, Bitmap.Config.RGB_565);
			}
		}

		public void run()
		{
			Canvas c = null;
			while (bRunning) {
				try {
					// lockCanvas can return null while the surface is not ready; the draw is then
					// skipped and nothing is posted.
					c = mSurfaceHolder.lockCanvas();
					synchronized (mSurfaceHolder) {
						if ((PapagoJNI.init == true)&& (bmpMap != null)&& (c != null)&&(PapagoJNI.bmp_buffer != null)) {
							PapagoJNI.LockUpdateMap();
							//copy pixels from buffer to bitmap
							bmpMap.copyPixelsFromBuffer(PapagoJNI.bmp_buffer);
							// copyPixelsFromBuffer advances the buffer position; rewinding lets
							// the next frame copy from the start again.
							PapagoJNI.bmp_buffer.position(0);
							// Surface smaller in both dimensions than the buffer: flip through the
							// canvas. Under scale (sx, -sy), a bitmap drawn at y = -height puts
							// its top row at height * sy and its bottom row at 0.
							if((m_nWidth < PapagoJNI.width)&&(m_nHeight < PapagoJNI.height))
							{
								c.scale(PapagoJNI.scaleX, -PapagoJNI.scaleY);
								if(Build.VERSION.SDK_INT > 14)
									c.drawBitmap(bmpMap, -0.1f, -PapagoJNI.height , paint);
								else
									c.drawBitmap(Bitmap.createBitmap(bmpMap, 0, 0, bmpMap.getWidth(), bmpMap.getHeight(), m_matrix, true) , m_matrix , paint);
							}
							else
							{
								// Otherwise flip with the matrix: row y lands at m_nHeight - sy *
								// y, so with m_nHeight 600 and sy 1.25, row 0 is at 600 and row
								// 480 at 0.
								m_matrix.setScale(PapagoJNI.scaleX, -PapagoJNI.scaleY);
								m_matrix.postTranslate(0, m_nHeight);
								c.drawBitmap( bmpMap, m_matrix , paint);
							}
						}

						//draw FPS
						if(m_bShowFPS)
						{
							paint.setColor(Color.RED);
							paint.setTextSize(32);
							fpsMaker.makeFPS();
	                       	String fps = "FPS[" + fpsMaker.getFPS() + "]";
	                       	c.drawText(fps, m_nWidth - (m_nWidth / 4) , m_nHeight - (m_nHeight / 2) , paint);
						}

						// The sleep spaces frames about 10 ms apart plus draw time, and it is
						// where the interrupt from surfaceDestroyed wakes the thread.
						Thread.sleep(10);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Posting in finally releases the canvas even when drawing throws, keeping
					// each lockCanvas paired with an unlock.
					if (c != null) {
						mSurfaceHolder.unlockCanvasAndPost(c);
					}
				}
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		onTouchEvent(event);
        return super.dispatchTouchEvent(event);
	}


	private float oldAngle;
	private float lastAngle;
	/**
	 * Needs at least two pointers, since it reads pointer index 1.
	 */
	private float getDegree(MotionEvent event) {
	    float y = event.getY(1) - event.getY(0);
	    float x = event.getX(1) - event.getX(0);
	    double angle = Math.atan(y / x);
	    return (float) (angle * 180);
	}


	
	private static final int SHOWN_QUADRANT_I = 1;
	private static final int SHOWN_QUADRANT_II = 2;
	private static final int SHOWN_QUADRANT_III = 3;
	private static final int SHOWN_QUADRANT_IV = 4;
	/**
	 * Moves the origin to the view's centre with y pointing up and returns the angle
	 * counterclockwise from the positive x axis, 0 to 360. In a 400 by 400 view, (400,200) gives
	 * 0, (200,0) gives 90, (0,200) gives 180 and (200,400) gives 270. The exact centre divides 0
	 * by 0 and gives NaN.
	 */
	private double getAngle(double x, double y) {
	    x = x - (getWidth() / 2d);
	    y = getHeight() - y - (getHeight() / 2d);
	 
	    switch (getQuadrant(x, y)) {
	        case SHOWN_QUADRANT_I:
	            return Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;
	        case SHOWN_QUADRANT_II:
	            return 180 - Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;
	        case SHOWN_QUADRANT_III:
	            return 180 + (-1 * Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI);
	        case SHOWN_QUADRANT_IV:
	            return 360 + Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;
	    }
	    return 0;
	}

	private static int getQuadrant(double x, double y) {
	    if (x >= 0) {
	        return y >= 0 ? SHOWN_QUADRANT_I : SHOWN_QUADRANT_IV;
	    } else {
	        return y >= 0 ? SHOWN_QUADRANT_II : SHOWN_QUADRANT_III;
	    }
	}

	/**
	 * Null between surfaceDestroyed and the next surfaceCreated.
	 */
	public UpdateMapThread getThread() {
		return updateMapThread;
	}


	private void SendMsgToDrawBitmap(Bitmap bitmap)
	{
	}

	
	
	
	
	
    /**
     * Reads advance the buffer's own position, so the stream uses up the buffer for any other
     * holder of it.
     */
    class ByteBufferBackedInputStream extends InputStream {

        ByteBuffer buf;

        ByteBufferBackedInputStream(ByteBuffer buf) {
            this.buf = buf;
        }

        public synchronized int read() throws IOException {
            if (!buf.hasRemaining()) {
                return -1;
            }
            return buf.get() & 0xFF;
        }
        
        public synchronized int read(byte[] bytes, int off, int len) throws IOException {
            // A zero-length read returns 0 even at the end; any other read is cut to what remains.
            if (len > 0 && !buf.hasRemaining()) {
                return -1;
            }
            // Read only what's left
            len = Math.min(len, buf.remaining());
            buf.get(bytes, off, len);
            return len;
        }
    }
    
    /**
     * Writes fill the buffer from its position; ByteBuffer.put throws BufferOverflowException once
     * it is full, as the buffer does not grow.
     */
    class ByteBufferBackedOutputStream extends OutputStream {

        ByteBuffer buf;

        ByteBufferBackedOutputStream(ByteBuffer buf) {
            this.buf = buf;
        }
        
        public synchronized void write(int b) throws IOException {
            buf.put((byte) b);
        }
        
        public synchronized void write(byte[] bytes, int off, int len) throws IOException {
            buf.put(bytes, off, len);
        }        
    }

}
