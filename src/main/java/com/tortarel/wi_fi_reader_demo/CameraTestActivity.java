package com.tortarel.wi_fi_reader_demo;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * Camera screen of the BARCODE page: shows the camera preview and decodes each preview frame
 * until a barcode or QR code is found, then returns its text as extra "barcode" with RESULT_OK.
 */
public class CameraTestActivity extends Activity implements
		SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * One reader serves every frame. It is reset after each attempt in onPreviewFrame.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();
	private Camera camera = null;
	private SurfaceHolder surface = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		SurfaceView preview = new SurfaceView(this);
		((FrameLayout) findViewById(R.id.cameraPreview)).addView(preview);
		preview.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Camera.open() returns null when there is no back-facing camera. startPreview then
		// returns without starting anything.
		camera = Camera.open();
		startPreview();
	}

	@Override
	protected void onPause() {
		// the camera is released whenever the screen goes
		if (camera != null) {
			// The callback is cleared first so no frame reaches onPreviewFrame while the camera is
			// being released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		// The preview needs both the camera, opened in onResume, and the surface, set in
		// surfaceCreated. Whichever of the two arrives second starts it.
		if (camera == null || surface == null) {
			return;
		}
		try {
			camera.setPreviewDisplay(surface);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			Log.e("Camera", e.toString());
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		surface = holder;
		startPreview();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		surface = null;
	}

	public void onPreviewFrame(byte[] data, Camera camera) {
		// preview frames are NV21: the luminance plane comes first
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The crop is the whole frame: offset 0,0 and the full preview size, not mirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
				size.width, size.height, 0, 0, size.width, size.height, false);
		try {
			Result result = reader.decodeWithState(new BinaryBitmap(
					new HybridBinarizer(source)));
			Intent intent = new Intent();
			intent.putExtra("barcode", result.getText());
			setResult(RESULT_OK, intent);
			finish();
		} catch (ReaderException e) {
			// no code in this frame: wait for the next one
		} finally {
			// Runs whether or not a code was found, so no state from one frame carries into the
			// next.
			reader.reset();
		}
	}
}
