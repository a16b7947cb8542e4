/*
 * Tests the settings screen as the options menu opens it. It shows the values kept in the
 * AppBarcode preferences. Changing the IP or the port finishes it with result code 1 or 2, which
 * the tests pass back to MainActivity to watch it reconnect. A checkbox change reaches the store
 * once the screen is left with back and stopped.
 */
package com.tortarel.wi_fi_reader_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {
	private MainActivity main;
	private Intent opened;

	/**
	 * The file name and mode 0 (private) match those used by the app and TestServer, so values
	 * written here are the ones the screens read.
	 */
	private SharedPreferences store() {
		return context().getSharedPreferences("AppBarcode", 0);
	}

	/** Settings as the options menu opens it. */
	private ActivityController<UserSettingActivity> openSettings() throws Exception {
		main = startMain();
		shadowOf(main).clickMenuItem(R.id.action_settings);
		// The request intent is kept in a field because receiveResult needs that same intent
		// later.
		opened = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(UserSettingActivity.class.getName(), opened.getComponent().getClassName());
		return Robolectric.buildActivity(UserSettingActivity.class, opened).setup();
	}

	/** Clicks the preference and answers its dialog with the text and OK. */
	private void answer(UserSettingActivity settings, String key, String text) {
		Preference preference = settings.findPreference(key);
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
		// The newest dialog is taken to be the one the click just opened, and its view must be an
		// EditText.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void menuOpensSettingsWithTheSavedValues() throws Exception {
		store().edit().putBoolean("SENDID", true).putBoolean("LENGTHCORRECT", false)
				.putString("STANDARTIP", "127.0.0.1").commit();
		UserSettingActivity settings = openSettings().get();
		assertTrue(((CheckBoxPreference) settings.findPreference("prefSendId")).isChecked());
		assertFalse(((CheckBoxPreference) settings.findPreference("prefSendText")).isChecked());
		// LENGTHCORRECT stored as false shows unchecked, and prefSendText, which was never stored,
		// also shows unchecked.
		assertFalse(((CheckBoxPreference) settings.findPreference("prefLengthCorrect")).isChecked());
		assertEquals("127.0.0.1",
				((EditTextPreference) settings.findPreference("prefStandartIP")).getText());
	}

	@Test
	public void portDialogSavesANumberAndMainReconnectsToIt() throws Exception {
		try (TestServer server = new TestServer("4")) {
			// Port 1 is stored first, so the reconnect can only succeed through the port typed
			// into the dialog.
			store().edit().putString("STANDARTIP", "127.0.0.1").putInt("SERVERPORT", 1).commit();
			UserSettingActivity settings = openSettings().get();
			// An empty port is refused, and the screen stays open.
			answer(settings, "prefServerPort", "");
			assertFalse(settings.isFinishing());
			answer(settings, "prefServerPort", "" + server.socket.getLocalPort());
			assertEquals(main.getString(R.string.pref_port_was_set),
					ShadowToast.getTextOfLatestToast());
			// Result code 2 marks the port change; the IP change test below gets 1.
			assertEquals(2, shadowOf(settings).getResultCode());
			assertTrue(settings.isFinishing());
			shadowOf(main).receiveResult(opened, 2, shadowOf(settings).getResultIntent());
			waitForToast("Connected");
		}
	}

	@Test
	public void changeIpReturnsTheNewIpAndMainReconnectsToIt() throws Exception {
		try (TestServer server = new TestServer("4")) {
			UserSettingActivity settings = openSettings().get();
			answer(settings, "prefChangeIP", "127.0.0.1");
			assertEquals(1, shadowOf(settings).getResultCode());
			shadowOf(main).receiveResult(opened, 1, shadowOf(settings).getResultIntent());
			waitForToast("Connected");
			assertEquals("127.0.0.1", MainActivity.getServerip());
		}
	}

	@Test
	public void checkBoxReachesTheStoreWhenLeftWithBack() throws Exception {
		ActivityController<UserSettingActivity> controller = openSettings();
		UserSettingActivity settings = controller.get();
		((CheckBoxPreference) settings.findPreference("prefSendUri")).setChecked(true);
		// Both halves of the back key are dispatched, as a real press delivers them. The stored
		// value is read only after pause and stop have run.
		settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		controller.pause().stop();
		assertTrue(store().getBoolean("SENDURI", false));
	}
}
