/*
 * Checks the About screen as a user reaches it. The options menu item starts it for a result, and
 * Robolectric builds it from that same intent. The author entry must then open an http page in a
 * browser view, and the read-me entry must show a dialog whose text view holds the read-me text.
 */
package com.tortarel.wi_fi_reader_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.Preference;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutTest extends AppTestBase {

	/**
	 * The listener is called directly rather than through the preference list, so no list item has
	 * to be laid out. A preference without a listener throws a NullPointerException here.
	 */
	private static void click(Preference preference) {
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
	}

	@Test
	public void menuOpensAboutWhoseItemsOpenTheSiteAndTheReadMe() throws Exception {
		MainActivity main = startMain();
		shadowOf(main).clickMenuItem(R.id.about_this_app);
		Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(AboutActivity.class.getName(), opened.getComponent().getClassName());
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, opened).setup().get();

		click(about.findPreference("author_name"));
		Intent browser = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http", browser.getData().getScheme());

		click(about.findPreference("about_readme"));
		AlertDialog readMe = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(readMe.isShowing());
		TextView text = (TextView) readMe.findViewById(R.id.textmsg);
		assertTrue(text.getText().toString().startsWith("Start the reader server"));
	}
}
