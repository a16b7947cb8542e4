/*
 * Follows a scan from the main screen's scan image to the camera screen. Opening the camera starts
 * the preview, and a blank frame leaves the screen running. A frame holding a QR code finishes the
 * screen with that text, and pausing releases the camera.
 */
package com.tortarel.wi_fi_reader_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraTestActivityTest extends AppTestBase {

	@Test
	public void scanImageOpensCameraThatReturnsTheQrCodeOnly() throws Exception {
		MainActivity main = startMain();
		main.findViewById(R.id.scanImage).performClick();
		Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
		ActivityController<CameraTestActivity> controller = openCamera(scan);
		CameraTestActivity camera = controller.get();
		// The camera field is private, so it is read by reflection by its name; renaming the field
		// breaks this line.
		ShadowCamera shadowCamera = shadowOf((Camera) ReflectionHelpers.getField(camera, "camera"));
		assertTrue(shadowCamera.isPreviewing());

		shadowCamera.invokePreviewCallback(frame(null));
		assertFalse(camera.isFinishing());

		shadowCamera.invokePreviewCallback(frame("HELLO-42"));
		assertTrue(camera.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		assertEquals("HELLO-42", shadowOf(camera).getResultIntent().getStringExtra("barcode"));
		controller.pause();
		assertTrue(shadowCamera.isReleased());
	}
}
