/*
 * Binds an externally assigned Camera to a preview surface: it attaches the display when the
 * surface is created, sizes and starts the preview on each change, and stops and releases the
 * camera when the surface goes away. mCamera must be set before the surface is created, and
 * inPreview records whether stopPreview is needed.
 */
package com.pelnevan.M7;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraPreview implements SurfaceHolder.Callback {
	public Camera mCamera = null;
	public boolean inPreview = false;
	
	public CameraPreview() {}
	
	public void  surfaceCreated(SurfaceHolder holder) {
		if (mCamera != null) {
			try {
				mCamera.setPreviewDisplay(holder);
			} catch (IOException e) {
				// If the display cannot be attached, the camera is released and cleared, so later
				// callbacks skip it.
				mCamera.release();
				mCamera = null;
			}
		}
		
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera != null) {
			if (inPreview) {
				mCamera.stopPreview();
			}
			inPreview = false;
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * Picks the supported size with the largest area whose width and height both fit, e.g. for
	 * 800x480 and sizes 640x480, 1280x720, 320x240 it returns 640x480; returns null when none
	 * fits.
	 */
	private Camera.Size getBestPreviewSize(int width, int height, Camera.Parameters parameters) {
		Camera.Size result = null;
		for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
			if (size.width <= width && size.height <= height) {
				if (result == null || size.width * size.height > result.width * result.height) {
					result = size;
				}
			}
		}
		return result;
	}

	public void surfaceChanged(SurfaceHolder holder ,int format, int width, int height) {
		if (mCamera != null) {
			Camera.Parameters parameters = mCamera.getParameters();
			// The preview size is the largest supported size that fits the surface.
			Camera.Size size = getBestPreviewSize(width, height, parameters);
			if (size != null) {
				parameters.setPreviewSize(size.width, size.height);
			}
			mCamera.setParameters(parameters);
			mCamera.startPreview();
			inPreview = true;
		}		
	}
	
	
}
