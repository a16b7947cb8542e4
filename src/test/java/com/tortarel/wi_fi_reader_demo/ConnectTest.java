/*
 * Exercises connecting to a reader server, with each test starting MainActivity and answering or
 * skipping its IP dialog. A server answering version 4 gives a Connected toast and a notification,
 * while version 3 gives the wrong-version dialog. A port with no listener gives an error dialog
 * whose OK asks for the address again. The last test checks what one send puts on the wire, and
 * that a send after the server closes reports no connection.
 */
package com.tortarel.wi_fi_reader_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest extends AppTestBase {

	@Test
	public void serverOfVersion4ConnectsAndPostsTheNotification() throws Exception {
		try (TestServer server = new TestServer("4")) {
			startMain();
			enterIp("127.0.0.1");
			waitForToast("Connected");
			NotificationManager manager = (NotificationManager) context().getSystemService(
					Context.NOTIFICATION_SERVICE);
			Notification notification = shadowOf(manager).getNotification(0);
			assertEquals("Connected: 127.0.0.1",
					notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		}
	}

	@Test
	public void connectAutomaticallyUsesTheSavedIpWithoutAsking() throws Exception {
		try (TestServer server = new TestServer("4")) {
			context().getSharedPreferences("AppBarcode", 0).edit().putBoolean("AUTOCONNECT", true)
					.putString("STANDARTIP", "127.0.0.1").commit();
			startMain();
			waitForToast("Connected");
			assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		}
	}

	@Test
	public void unreachableHostShowsErrorWhoseOkAsksForTheIpAgain() throws Exception {
		// The port is found by binding to port 0 and closing the socket at once. Unless another
		// process takes the port meanwhile, nothing listens there when the app connects.
		int freePort;
		try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			freePort = probe.getLocalPort();
		}
		context().getSharedPreferences("AppBarcode", 0).edit().putInt("SERVERPORT", freePort)
				.commit();
		MainActivity main = startMain();
		enterIp("127.0.0.1");
		// The expected message is the cannot_find_ip string with the typed address appended
		// directly, with no separator.
		AlertDialog error = waitForDialog(main.getString(R.string.cannot_find_ip) + "127.0.0.1");
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForDialog(main.getString(R.string.enter_ip));
	}

	@Test
	public void oldServerShowsWrongVersionDialog() throws Exception {
		try (TestServer server = new TestServer("3")) {
			MainActivity main = startMain();
			enterIp("127.0.0.1");
			waitForDialog(main.getString(R.string.wrong_server_version));
			assertFalse(MainActivity.getConected());
		}
	}

	@Test
	public void sendWritesHeaderAndFirstHalfThenShowsDemoEnd() throws Exception {
		try (TestServer server = new TestServer("4")) {
			MainActivity main = startMain();
			enterIp("127.0.0.1");
			waitForToast("Connected");
			MainActivity.sendeStringAnServer("ABCDEF");
			// The server keeps the header line, a newline, then the body. Of the six characters
			// ABCDEF, only ABC arrive before the trailing marker.
			assertEquals("275866141208283325920425412535\ndABC**SAMPLE-VENDOR**",
					server.nextText());
			waitForDialog(main.getString(R.string.demo_buy_pro_for_all));
			assertEquals("ABCDEF sent", ShadowToast.getTextOfLatestToast());
		}
		// the server is gone: the next send fails
		MainActivity.sendeStringAnServer("ABCDEF");
		waitForToast("No connection to the server");
	}
}
