package com.tortarel.wi_fi_reader_demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

/** What the tests share: the app started as its launcher starts it, and camera frames. */
public abstract class AppTestBase {
	private Thread.UncaughtExceptionHandler saved;

	@Before
	public void keepTestJvm() {
		saved = Thread.getDefaultUncaughtExceptionHandler();
		// MainActivity.onStop ends the process unless another activity was started
		MainActivity.setActivitystarted(true);
	}

	@After
	public void restoreExceptionHandler() {
		Thread.setDefaultUncaughtExceptionHandler(saved);
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static MainActivity startMain() throws Exception {
		Intent launch = context().getPackageManager()
				.getLaunchIntentForPackage(context().getPackageName());
		Class<? extends Activity> launcher = Class.forName(
				launch.getComponent().getClassName()).asSubclass(Activity.class);
		return (MainActivity) Robolectric.buildActivity(launcher, launch).setup().get();
	}

	/** Starts the camera screen and lets its preview surface appear. */
	static ActivityController<CameraTestActivity> openCamera(Intent intent) {
		ActivityController<CameraTestActivity> controller = Robolectric.buildActivity(
				CameraTestActivity.class, intent).setup();
		SurfaceView view = (SurfaceView) ((ViewGroup) controller.get().findViewById(
				R.id.cameraPreview)).getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		return controller;
	}

	/** A 640x480 NV21 preview frame, white, with a QR code of the text when one is given. */
	static byte[] frame(String qrText) throws Exception {
		int width = 640, height = 480;
		byte[] nv21 = new byte[width * height * 3 / 2];
		java.util.Arrays.fill(nv21, (byte) 0xFF);
		java.util.Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
		if (qrText != null) {
			BitMatrix code = new QRCodeWriter().encode(qrText, BarcodeFormat.QR_CODE, 300, 300);
			for (int y = 0; y < code.getHeight(); y++) {
				for (int x = 0; x < code.getWidth(); x++) {
					if (code.get(x, y)) {
						nv21[(y + 90) * width + x + 170] = 0;
					}
				}
			}
		}
		return nv21;
	}
}
