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
				// Nulled so the later surface callbacks skip the camera.
				mCamera.release();
				mCamera = null;
			}
		}
		
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera != null) {
			// stopPreview is called only when surfaceChanged started the preview.
			if (inPreview) {
				mCamera.stopPreview();
			}
			inPreview = false;
			mCamera.release();
			mCamera = null;
		}
	}

	public void surfaceChanged(SurfaceHolder holder ,int format, int width, int height) {
		if (mCamera != null) {
			Camera.Parameters parameters = mCamera.getParameters();
			// The preview size is the surface size exactly as given.
			parameters.setPreviewSize(width, height);
			mCamera.setParameters(parameters);
			mCamera.startPreview();
			inPreview = true;
		}		
	}
	
	
}
