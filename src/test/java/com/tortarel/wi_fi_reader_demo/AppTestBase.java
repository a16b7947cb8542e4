package com.tortarel.wi_fi_reader_demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/**
 * What the tests share: the app started as its launcher starts it, the IP dialog answered as a
 * user answers it, a loopback reader server of the tests' own, and camera frames.
 */
public abstract class AppTestBase {
	private Thread.UncaughtExceptionHandler saved;

	@Before
	public void keepTestJvm() {
		// The app's screens replace the default handler. It is saved here and restored after each
		// test so one test's handler cannot reach the next.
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
		// Starts whatever the manifest names as launcher. The cast fails if that is not
		// MainActivity.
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
		// Robolectric's fake holder never creates the surface, so surfaceCreated is called by
		// hand. This is what starts the preview.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		return controller;
	}

	/** A 640x480 NV21 preview frame, white, with a QR code of the text when one is given. */
	static byte[] frame(String qrText) throws Exception {
		int width = 640, height = 480;
		// NV21 holds a full Y plane (640*480 = 307200 bytes) followed by the VU plane at half that
		// size (153600 bytes). That makes 460800 bytes in all.
		byte[] nv21 = new byte[width * height * 3 / 2];
		java.util.Arrays.fill(nv21, (byte) 0xFF);
		// The chroma bytes are set to 128, meaning no colour. The Y plane stays 0xFF, which is
		// white.
		java.util.Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
		if (qrText != null) {
			BitMatrix code = new QRCodeWriter().encode(qrText, BarcodeFormat.QR_CODE, 300, 300);
			for (int y = 0; y < code.getHeight(); y++) {
				for (int x = 0; x < code.getWidth(); x++) {
					if (code.get(x, y)) {
						// The 300x300 code is centred: x = (640-300)/2 = 170, y = (480-300)/2 =
						// 90. Dark modules set Y to 0 in the luminance plane only.
						nv21[(y + 90) * width + x + 170] = 0;
					}
				}
			}
		}
		return nv21;
	}

	/** Types the address into the IP dialog that is showing and presses OK. */
	static void enterIp(String address) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(address);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Runs the main looper until the condition holds: the app answers from its own threads. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Allows up to 250 rounds of 20 ms, about five seconds.
		for (int i = 0; i < 250; i++) {
			// Idles the looper before each check so tasks posted by the app's threads run first.
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("the app did not answer in time");
	}

	/** Waits until the newest dialog shows this message, and returns it. */
	static AlertDialog waitForDialog(String message) throws InterruptedException {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && message.equals(
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Waits until the newest toast shows this text. */
	static void waitForToast(String text) throws InterruptedException {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * A reader server on loopback, on the port the app has saved: it answers the version check
	 * with its version and keeps each send (header line, newline, body) in texts.
	 */
	static class TestServer implements AutoCloseable {
		/**
		 * Port 0 lets the system pick a free port. Binding to loopback keeps the server local.
		 */
		final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		final Queue<String> texts = new ConcurrentLinkedQueue<>();

		TestServer(String version) throws IOException {
			// commit, not apply, so the port is stored before the app reads it.
			context().getSharedPreferences("AppBarcode", 0).edit()
					.putInt("SERVERPORT", socket.getLocalPort()).commit();
			Thread thread = new Thread(() -> {
				// close() makes accept throw and isClosed become true, which ends this loop.
				while (!socket.isClosed()) {
					try (Socket client = socket.accept()) {
						BufferedReader in = new BufferedReader(new InputStreamReader(
								client.getInputStream()));
						String first = in.readLine();
						// This first line is the app's version check. Any other first line starts
						// a send.
						if ("6734200454".equals(first)) {
							client.getOutputStream().write((version + "\n").getBytes());
						} else {
							StringBuilder text = new StringBuilder(first).append('\n');
							// Reads until the app closes its side, so a send is recorded only once
							// it is complete.
							for (int c = in.read(); c != -1; c = in.read()) {
								text.append((char) c);
							}
							texts.add(text.toString());
						}
					} catch (IOException closed) {
						// the test is over
					}
				}
			});
			// Daemon, so a thread blocked in accept never keeps the JVM alive.
			thread.setDaemon(true);
			thread.start();
		}

		String nextText() throws InterruptedException {
			// Blocks up to about five seconds for a send to arrive.
			waitFor(() -> !texts.isEmpty());
			return texts.poll();
		}

		@Override
		public void close() throws IOException {
			socket.close();
		}
	}
}
