/*
 * Checks what becomes of a scanned barcode while connected to a version 4 server, which is opened
 * before and closed after each test. The scan helper feeds the camera screen one frame with the
 * code and hands its result back to MainActivity. With the length check on, a confirm dialog
 * chooses between sending and scanning again; with it off, the code is sent at once.
 */
package com.tortarel.wi_fi_reader_demo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScanTest extends AppTestBase {
	private static final String HEADER = "275866141208283325920425412535\n";
	private TestServer server;
	private MainActivity main;

	@Before
	public void connect() throws Exception {
		server = new TestServer("4");
		main = startMain();
		enterIp("127.0.0.1");
		waitForToast("Connected");
	}

	@After
	public void stopServer() throws Exception {
		server.close();
	}

	/** The camera screen that MainActivity has just started, fed a frame with the QR code. */
	private void scan(String code) throws Exception {
		Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(CameraTestActivity.class.getName(), scan.getComponent().getClassName());
		CameraTestActivity camera = openCamera(scan).get();
		shadowOf((Camera) ReflectionHelpers.getField(camera, "camera"))
				.invokePreviewCallback(frame(code));
		// The result is handed over by hand, using the request intent the main screen started with
		// and the code and intent the camera screen set.
		shadowOf(main).receiveResult(scan, shadowOf(camera).getResultCode(),
				shadowOf(camera).getResultIntent());
	}

	@Test
	public void checkedBarcodeIsSentOnYesAndScannedAgainOnNo() throws Exception {
		main.findViewById(R.id.scanImage).performClick();
		scan("HELLO-42");
		String question = main.getString(R.string.is_barcode_right)
				+ "\n\nBarcode: HELLO-42\n" + main.getString(R.string.barcode_legth) + "8";
		waitForDialog(question).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(HEADER + "dHELL**SAMPLE-VENDOR**", server.nextText());

		main.findViewById(R.id.scanImage).performClick();
		scan("HELLO-42");
		waitForDialog(question).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The looper is idled so that anything the negative button posted has run before the new
		// camera start is looked for.
		ShadowLooper.idleMainLooper();
		Intent again = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(CameraTestActivity.class.getName(), again.getComponent().getClassName());
		// The queue is still empty, so answering no sent nothing.
		assertEquals(null, server.texts.peek());
	}

	@Test
	public void uncheckedBarcodeIsSentAtOnce() throws Exception {
		context().getSharedPreferences("AppBarcode", 0).edit()
				.putBoolean("LENGTHCORRECT", false).commit();
		main.findViewById(R.id.scanImage).performClick();
		scan("ABCD");
		assertEquals(HEADER + "dAB**SAMPLE-VENDOR**", server.nextText());
	}
}
