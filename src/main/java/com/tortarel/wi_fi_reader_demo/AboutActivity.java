/*
 * Shows an about screen of preferences from R.xml.about on a portrait list, where three entries
 * open two web pages in a browser or a scrollable HTML readme dialog. onCreate also installs a
 * process-wide handler for uncaught exceptions, which passes the thread name, message and stack
 * trace to BugreportActicity and then ends the process. The close flag is set on each key release,
 * and onStop uses it to decide whether to call MainActivity.killApp.
 */
package com.tortarel.wi_fi_reader_demo;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.Thread.UncaughtExceptionHandler;

public class AboutActivity extends PreferenceActivity {
	/**
	 * True unless the last key released was Back. onStop reads it to choose between shutting the
	 * app down and simply stopping.
	 */
	boolean close = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.about);

		// Set below as the default handler, so it catches uncaught exceptions from every thread in
		// the process, not only from this screen.
		UncaughtExceptionHandler appHandler = new UncaughtExceptionHandler() {

			@Override
			public void uncaughtException(final Thread thread,
					final Throwable exception) {
				System.out.println("error");
				exception.printStackTrace();
				Thread t = new Thread() {

					@Override
					public void run() {
						// Looper.prepare must run before anything on this thread needs a Looper.
						Looper.prepare();
						Intent i = new Intent(AboutActivity.this,
								BugreportActicity.class);
						StringWriter sw = new StringWriter();
						PrintWriter pw = new PrintWriter(sw);
						exception.printStackTrace(pw);
						// The three parts are split by blank lines. A throwable with no message
						// adds the word "null", because string concatenation turns a null into
						// that text.
						String s = thread.getName() + "\n\n"
								+ exception.getMessage() + "\n\n" + sw.toString();
						i.putExtra("text", s);
						startActivity(i);
						// A crashed main thread runs no screen any more: the process ends, and the
						// report opens in a new one.
						android.os.Process.killProcess(android.os.Process.myPid());
					}

				};
				t.start();
			}
		};
		Thread.setDefaultUncaughtExceptionHandler(appHandler);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getListView().setBackgroundColor(Color.TRANSPARENT);
		// A transparent cache colour hint stops the list from drawing an opaque
		// background while scrolling.
		getListView().setCacheColorHint(Color.TRANSPARENT);
		// This call replaces the transparent background set above, so only this colour shows.
		getListView().setBackgroundColor(Color.rgb(158, 210, 229));
		// Each key must exist in R.xml.about. Otherwise findPreference returns null, and the
		// listener calls below would throw.
		website = findPreference("author_name");
		facebook = findPreference("author_facebook");
		readme = findPreference("about_readme");

		website.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("http://www.app-maker.example"));
				startActivity(browserIntent);
				// Returning false marks the click as unhandled, so the preference's default click
				// handling still runs after the page opens.
				return false;
			}
		});
		facebook.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("http://m.facebook.com/app.maker"));
				startActivity(browserIntent);
				return false;
			}
		});
		readme.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				LayoutInflater layoutInflater = LayoutInflater
						.from(AboutActivity.this);
				View view = layoutInflater.inflate(R.layout.scroll_dialog, null);
				TextView textview = (TextView) view.findViewById(R.id.textmsg);
				textview.setText(Html.fromHtml(getString(R.string.about_read_me_text)));
				// Without this, links in the HTML text would not respond to taps.
				textview.setMovementMethod(LinkMovementMethod.getInstance());

				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						AboutActivity.this);
				alertDialog.setTitle(R.string.about_read_me_title);
				alertDialog.setView(view);
				alertDialog.setPositiveButton(R.string.ok, null);
				AlertDialog alert = alertDialog.create();
				alert.show();
				return false;
			}
		});
	}

	@Override
	protected void onStop() {
		// If the user left with Back, close is false and the app keeps running. Leaving any other
		// way, including with no key pressed since creation, calls killApp(true) and finishes this
		// screen.
		if (close) {
			MainActivity.killApp(true);
			finish();
		}
		super.onStop();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			close = false;
		}else {
			close = true;
		}
		return super.onKeyUp(keyCode, msg);
	}
	private Preference website = null;
	private Preference facebook = null;
	private Preference readme = null;

}
