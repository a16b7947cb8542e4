/*
 * Covers the crash path. An uncaught exception on a background thread must start the bug report
 * screen and end the process, from the main, About and settings screens alike. The first test then
 * builds the report screen from the captured intent and presses send, expecting a share chooser
 * that carries the report text unchanged.
 */
package com.tortarel.wi_fi_reader_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class BugreportTest extends AppTestBase {

	@Test
	public void uncaughtExceptionOpensReportThatIsSharedOnSend() throws Exception {
		MainActivity main = startMain();
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("boom");
		}, "crasher");
		crashing.start();
		crashing.join();
		Intent report = null;
		// The report intent is polled up to 100 times at 20 ms, about two seconds, rather than
		// read once after join.
		for (int i = 0; i < 100 && report == null; i++) {
			Thread.sleep(20);
			report = shadowOf(main).getNextStartedActivity();
		}
		assertEquals(BugreportActicity.class.getName(), report.getComponent().getClassName());
		String text = report.getStringExtra("text");
		// The report begins with the thread name and the exception message, each followed by a
		// blank line. That is why the thread is named crasher when it is created.
		assertTrue(text, text.startsWith("crasher\n\nboom\n\n"));
		// the crashed process ends, so the report opens in a fresh one
		waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));

		BugreportActicity activity = Robolectric.buildActivity(BugreportActicity.class, report)
				.setup().get();
		ViewGroup layout = (ViewGroup) activity.findViewById(android.R.id.content);
		// The send button is found by position, as the third child of the layout's root group.
		// Reordering the layout's views changes which view gets clicked.
		View send = ((ViewGroup) layout.getChildAt(0)).getChildAt(2);
		assertTrue(send.performClick());
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(text, share.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aboutAndSettingsHandlersAlsoEndTheCrashedProcess() throws Exception {
		for (Class<? extends Activity> screen : Arrays.asList(AboutActivity.class,
				UserSettingActivity.class)) {
			// Kills recorded in the previous pass are cleared, so each screen must end the process
			// by itself.
			ShadowProcess.clearKilledProcesses();
			Activity activity = Robolectric.buildActivity(screen).setup().get();
			Thread crashing = new Thread(() -> {
				throw new IllegalStateException("boom");
			});
			crashing.start();
			crashing.join();
			waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));
			assertEquals(BugreportActicity.class.getName(),
					shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
