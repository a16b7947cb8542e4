/*
 * Tests NFC reading on the second pager page, with a shadow adapter and tags handed straight to
 * onNewIntent. With SENDID and SENDTEXT on, the hexadecimal tag id and the text record are joined
 * and sent. With SENDURI on, a URI record is sent with its scheme restored. Without the NFC system
 * feature, the button shows an error dialog and the scan hint stays invisible.
 */
package com.tortarel.wi_fi_reader_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NfcTest extends AppTestBase {

	@Test
	public void tagIdAndTextAreSentWhileReadingIsOn() throws Exception {
		// The feature is declared before MainActivity starts. The third test leaves it out and
		// gets the no-adapter dialog instead.
		shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		context().getSharedPreferences("AppBarcode", 0).edit().putBoolean("SENDID", true)
				.putBoolean("SENDTEXT", true).commit();
		try (TestServer server = new TestServer("4")) {
			MainActivity main = startMain();
			enterIp("127.0.0.1");
			waitForToast("Connected");
			((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
			main.findViewById(R.id.nfcButton).performClick();
			waitFor(() -> main.findViewById(R.id.textViewScanTag).getVisibility() == View.VISIBLE);
			NfcAdapter adapter = NfcAdapter.getDefaultAdapter(main);
			// Reading is on only when foreground dispatch is enabled for this very activity
			// object.
			assertSame(main, shadowOf(adapter).getEnabledActivity());

			// The id bytes 0x04 and 0xA1 appear as 0x04a1 in the sent text. The tag lists no
			// technologies, so the text can only come from the intent's NDEF message extra.
			Tag tag = Tag.createMockTag(new byte[] { 0x04, (byte) 0xA1 }, new int[0],
					new Bundle[0], 1);
			NdefMessage message = new NdefMessage(NdefRecord.createTextRecord("en", "Hello tag"));
			main.onNewIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED)
					.putExtra(NfcAdapter.EXTRA_TAG, tag)
					.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] { message }));
			// "0x04a1 - Hello tag": the demo sends the first half
			assertEquals("275866141208283325920425412535\nd0x04a1 - **SAMPLE-VENDOR**",
					server.nextText());
		}
	}

	@Test
	public void uriRecordIsSentWithItsPrefixCodeExpanded() throws Exception {
		context().getSharedPreferences("AppBarcode", 0).edit().putBoolean("SENDURI", true).commit();
		try (TestServer server = new TestServer("4")) {
			MainActivity main = startMain();
			enterIp("127.0.0.1");
			waitForToast("Connected");
			// createUri stores "tel:" as the prefix code 0x05 before "+4912345678"
			NdefMessage message = new NdefMessage(NdefRecord.createUri("tel:+4912345678"));
			// These are the extras for the NDEF technology listed in the mock tag below: the
			// message, maximum length, card state and type, under the keys Ndef reads them from.
			Bundle ndef = new Bundle();
			ndef.putParcelable("ndefmsg", message);
			ndef.putInt("ndefmaxlength", 64);
			ndef.putInt("ndefcardstate", 1);
			ndef.putInt("ndeftype", 2);
			Tag tag = Tag.createMockTag(new byte[] { 0x04 }, new int[] { TagTechnology.NDEF },
					new Bundle[] { ndef }, 1);
			main.onNewIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED)
					.putExtra(NfcAdapter.EXTRA_TAG, tag)
					.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] { message }));
			// "tel:+4912345678": the demo sends the first half
			assertEquals("275866141208283325920425412535\ndtel:+49**SAMPLE-VENDOR**",
					server.nextText());
		}
	}

	@Test
	public void withoutAdapterTheButtonShowsAnErrorAndReadingStaysOff() throws Exception {
		MainActivity main = startMain();
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
		main.findViewById(R.id.nfcButton).performClick();
		waitForDialog(main.getString(R.string.no_nfc_adapter_found));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.textViewScanTag).getVisibility());
	}
}
