/*
 * Robolectric test that stores an IP in shared preferences and launches the main activity. It then
 * checks that the pager shows a BARCODE page and an NFC page, and that an IP prompt dialog opens
 * with the saved value filled in.
 */
package com.tortarel.wi_fi_reader_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

	@Test
	public void launcherShowsBothPagesAndAsksForTheSavedIp() throws Exception {
		// The IP is saved before startMain so the activity can read it at launch, and commit
		// writes it synchronously.
		context().getSharedPreferences("AppBarcode", 0).edit()
				.putString("STANDARTIP", "127.0.0.1").commit();
		MainActivity activity = startMain();

		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("BARCODE", pager.getAdapter().getPageTitle(0));
		assertEquals("NFC", pager.getAdapter().getPageTitle(1));
		assertTrue(activity.findViewById(R.id.scanImage).isShown());

		// The test expects the latest dialog Robolectric recorded to be the IP prompt shown at
		// launch.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.enter_ip),
				shadowOf(dialog).getMessage().toString());
		// The dialog's custom view is expected to be the IP field itself.
		EditText input = (EditText) shadowOf(dialog).getView();
		assertEquals("127.0.0.1", input.getText().toString());
	}
}
