package com.tortarel.wi_fi_reader_demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Opened by the uncaught-exception handlers with the crash report in extra "text"; lets the user
 * send the report on (share intent) or cancel.
 */
public class BugreportActicity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bugreport_acticity);
	}

	// android:onClick of the send button
	public void sendReport(View view) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT,
				getString(R.string.title_activity_bugreport_acticity));
		// The report text arrives in extra "text". When that extra is missing, getStringExtra
		// returns null and the share body is empty.
		send.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra("text"));
		startActivity(Intent.createChooser(send,
				getString(R.string.app_crash_send_button)));
		// The screen finishes right after the chooser starts, so leaving the chooser does not lead
		// back to it.
		finish();
	}

	// android:onClick of the cancel button
	public void cancel(View view) {
		finish();
	}
}
