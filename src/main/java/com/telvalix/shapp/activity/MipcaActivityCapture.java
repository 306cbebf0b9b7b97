package com.telvalix.shapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * QR code scanner. The camera is opened once the preview surface exists, every preview frame is
 * decoded, and the first decoded text goes back to the caller as extra "result" with RESULT_OK.
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera camera;
	private Camera.Size previewSize;
	private SurfaceHolder surfaceHolder;
	/**
	 * Set between surfaceCreated and surfaceDestroyed. onResume opens the camera only while it is
	 * set, because setPreviewDisplay needs a live surface.
	 */
	private boolean hasSurface;
	private MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		surfaceHolder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After a pause the surface may still be there, and then no surfaceCreated follows.
		if (hasSurface) {
			openCamera();
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	private void openCamera() {
		// onResume and surfaceCreated can both call this, and the early return keeps the camera
		// from being opened twice.
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			// Only the on-screen preview turns. Frames handed to onPreviewFrame keep the sensor
			// orientation.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(surfaceHolder);
			// Read before startPreview, so it is already set when the first frame arrives.
			previewSize = camera.getParameters().getPreviewSize();
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			// No camera, or it is in use: nothing to scan with.
			e.printStackTrace();
			closeCamera();
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is cleared before release so no frame reaches a released camera.
			// Setting the field to null lets the next onResume reopen it.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The frame is NV21: its first width*height bytes are the luminance plane.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width, previewSize.height,
				0, 0, previewSize.width, previewSize.height, false);
		Result result;
		try {
			result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// No code in this frame: wait for the next one.
			return;
		} finally {
			// Clears the reader's state so every frame is decoded on its own.
			reader.reset();
		}
		// Stops further frames, so a later frame cannot set the result a second time.
		closeCamera();
		Intent intent = new Intent();
		intent.putExtra("result", result.getText());
		setResult(RESULT_OK, intent);
		finish();
	}
}
