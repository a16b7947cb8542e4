/*
 * Catches whichever answer the app gives, success or error. The wait ends on the first toast, or
 * on a showing dialog that is neither the IP dialog kept before typing nor a progress dialog. The
 * activity's decor view does not contain dialogs, so the showing dialog's window is drawn over the
 * screen bitmap separately.
 */
package com.tortarel.wi_fi_reader_demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start (not part of the test run): starts the app under Robolectric, its host,
 * types the server address (-Dserver, default 127.0.0.1) into the IP dialog, presses OK, prints
 * what the app answers and saves the screen as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		MainActivity main = startMain();
		AlertDialog ipDialog = ShadowAlertDialog.getLatestAlertDialog();
		enterIp(System.getProperty("server", "127.0.0.1"));
		waitFor(() -> ShadowToast.getLatestToast() != null
				|| ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& ShadowAlertDialog.getLatestAlertDialog() != ipDialog
				&& !(ShadowAlertDialog.getLatestAlertDialog()
						instanceof android.app.ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		} else {
			System.out.println("dialog: " + shadowOf(dialog).getTitle() + ": "
					+ shadowOf(dialog).getMessage());
		}

		View screen = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		// The dialog window is centred. For example, a 480x800 screen and a 400x300 window shift
		// the canvas by (40, 250) before the window is drawn.
		if (dialog.isShowing()) {
			View window = dialog.getWindow().getDecorView();
			canvas.translate((screen.getWidth() - window.getWidth()) / 2f,
					(screen.getHeight() - window.getHeight()) / 2f);
			window.draw(canvas);
		}
		// The relative path resolves against the test run's working directory. The target
		// directory must already exist there, or the stream constructor throws.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen saved as target/screen.png");
	}
}
