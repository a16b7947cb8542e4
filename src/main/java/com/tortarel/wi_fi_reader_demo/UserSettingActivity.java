/*
 * Settings screen that mirrors values kept in the private AppBarcode preferences into the default
 * preferences that the settings XML binds to, and copies them back when the activity stops.
 * Entering the screen copies all seven values across before the preference list is built. onStop
 * writes them back and, unless the close flag was cleared, also calls MainActivity.killApp(true).
 * The close flag is cleared by the back key and by the IP and port dialogs, which end the activity
 * with result code 1 plus an ip extra or result code 2 plus a port extra. A process-wide uncaught
 * exception handler is installed first, so crashes open BugreportActicity with the stack trace.
 */
package com.tortarel.wi_fi_reader_demo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Toast;

import java.io.PrintWriter;
import java.io.StringWriter;

public class UserSettingActivity extends PreferenceActivity {

	/**
	 * If true, the app is closed when this activity stops.
	 */
	private boolean close = true;
	Preference pref = null;
	Preference prefPort = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// ----------------------------- Create the exception handler -----------------------------------------
		Thread.UncaughtExceptionHandler appHandler = new Thread.UncaughtExceptionHandler() {

			// The report activity is started from a new thread with its own Looper, since the
			// crashing thread may be unable to continue; the process then ends, and the report
			// opens in a new one.
			public void uncaughtException(final Thread t, final Throwable e) {
				System.out.println("error");
				e.printStackTrace();
				new Thread() {
					@Override
					public void run() {
						Looper.prepare();
						Intent i = new Intent(UserSettingActivity.this,
								BugreportActicity.class);
						StringWriter sw = new StringWriter();
						PrintWriter pw = new PrintWriter(sw);
						e.printStackTrace(pw);
						// The report text is the thread name, a blank line, the exception message,
						// another blank line, then the full trace. A message-less exception on
						// thread main reads main, blank, null, blank, trace, since a null String
						// concatenates as null.
						String s = t.getName() + "\n\n" + e.getMessage()
								+ "\n\n" + sw.toString();
						i.putExtra("text", s);
						startActivity(i);
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}.start();
			}

		};
		// Installed on each onCreate, replacing the process-wide default for every thread, so
		// crashes after this point go to the report activity.
		Thread.setDefaultUncaughtExceptionHandler(appHandler);

		// ----------------------------- Create the exception handler end -----------------------------------------

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		
		// Each AppBarcode key is copied to its pref* counterpart, for example STANDARTIP to
		// prefStandartIP and SERVERPORT to prefServerPort. commit writes synchronously, so the
		// values are in place when the XML preferences are created below.
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("prefConnectAutomatically", readAutoConnect());
		editor.putBoolean("prefSendId", readSendId());
		editor.putBoolean("prefSendUri", readSendUri());
		editor.putBoolean("prefSendText", readSendText());
		editor.putString("prefStandartIP", readStandartIP());
		editor.putBoolean("prefLengthCorrect", readLengthCorrect());
		editor.putInt("prefServerPort", readServerPort());
		editor.commit();
		// loaded after the copy: the preferences read their values when they are added
		addPreferencesFromResource(R.xml.settings);

		getListView().setBackgroundColor(Color.TRANSPARENT);
		getListView().setCacheColorHint(Color.TRANSPARENT);
		getListView().setBackgroundColor(Color.rgb(158, 210, 229));

		// ------------------------- Change server IP
		pref = findPreference("prefChangeIP");

		pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {
				AlertDialog.Builder alert = new AlertDialog.Builder(
						UserSettingActivity.this);
				alert.setTitle(getString(R.string.app_name));
				alert.setMessage(getString(R.string.pref_dialog_change_ip));
				final EditText input = new EditText(UserSettingActivity.this);
				input.setText(MainActivity.serverip);
				alert.setView(input);
				alert.setCancelable(false);
				alert.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							
							public void onClick(DialogInterface dialog,
									int which) {
								// Clearing close before finish keeps onStop from calling
								// MainActivity.killApp, so the activity returns its result instead
								// of ending the app.
								close = false;
								Intent returnIntent = new Intent();
								// Concatenating with an empty string turns the Editable into a
								// String; an empty field sends an empty ip extra.
								String s = "" + input.getText();
								returnIntent.putExtra("ip", s);
								// Result code 1 carries the ip extra and code 2 the port extra, so
								// whoever started this activity can tell the two replies apart by
								// code.
								setResult(1, returnIntent);
								finish();
							}
						});
				alert.setNegativeButton(getString(R.string.cancel), null);
				alert.show();
				// Returning false reports the click as not consumed, so the preference's own click
				// handling still runs after the dialog is shown.
				return false;
			}
		});

		// ------------------------- Change server Port
		prefPort = findPreference("prefServerPort");

		prefPort.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {
				System.out.println("clicked");
				AlertDialog.Builder alert = new AlertDialog.Builder(
						UserSettingActivity.this);
				alert.setTitle(getString(R.string.pref_set_port_title));
				alert.setMessage(getString(R.string.pref_set_port_summary));
				final EditText input = new EditText(UserSettingActivity.this);
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(UserSettingActivity.this);
				// 4444 is the same fallback readServerPort uses; the key normally exists, since
				// onCreate copied it in.
				int p = sp.getInt("prefServerPort", 4444);

				input.setText(p + "");
				alert.setView(input);
				input.setSingleLine();
				input.setInputType(InputType.TYPE_CLASS_NUMBER);
				alert.setCancelable(false);
				alert.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {


							public void onClick(DialogInterface dialog,
									int which) {
								// Empty input or a number above the port range 65535 fails here;
								// the catch leaves the stored port and the screen unchanged.
								try {
									SharedPreferences sp = PreferenceManager
											.getDefaultSharedPreferences(UserSettingActivity.this);
									// For input 8080 the value parses to 8080 and passes the range
									// check. It is then stored under prefServerPort, a toast
									// confirms it, and the activity finishes with result code 2
									// and port 8080.
									int r = Integer.valueOf(input.getText()
											.toString());
									if (r > 65535)
										throw new NumberFormatException("port " + r);

									
									SharedPreferences.Editor editor = sp
											.edit();
									// Only the default preferences change here; onStop copies the
									// value into SERVERPORT of AppBarcode when the activity stops.
									editor.putInt("prefServerPort", r);
									editor.commit();

									Toast.makeText(
											UserSettingActivity.this,
											getString(R.string.pref_port_was_set),
											Toast.LENGTH_SHORT).show();
									close = false;
									Intent returnIntent = new Intent();
									returnIntent.putExtra("port", r);
									setResult(2, returnIntent);
									finish();

								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						});
				alert.setNegativeButton(getString(R.string.cancel), null);
				alert.show();
				return false;
			}
		});

	}

	/**
	 * All seven values go back into AppBarcode before the close check, so they are saved whether
	 * or not MainActivity.killApp is then called. Because onCreate writes each key, the fallback
	 * values here matter only if a key is removed in between. The port falls back to the stored
	 * AppBarcode value.
	 */
	protected void onStop() {
		writeStandartIP(PreferenceManager.getDefaultSharedPreferences(this)
				.getString("prefStandartIP", ""));
		writeAutoConnect(PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("prefConnectAutomatically", true));
		writeSendId(PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("prefSendId", true));
		writeSendUri(PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("prefSendUri", false));
		writeSendText(PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("prefSendText", false));
		writeLengthCorrect(PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("prefLengthCorrect", true));
		writeServerPort(PreferenceManager.getDefaultSharedPreferences(this)
				.getInt("prefServerPort", readServerPort()));

		// close is true unless the back key, the IP dialog or a valid port entry cleared it.
		// Leaving by any other route therefore calls MainActivity.killApp(true).
		if (close) {
			MainActivity.killApp(true);
			finish();
		}
		super.onStop();
	}

	/**
	 * Only key releases reach here. Back clears close so the following stop keeps the app running,
	 * while any other key sets it again, so a later stop without back calls MainActivity.killApp.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
			close = false;
		else
			close = true;
		return super.onKeyUp(keyCode, event);
	}


	// Functionen zum Daten-Lesen und Schreiben
	// =============================================================
	// Standart IP
	private String readStandartIP() {
		// Each helper opens the private AppBarcode file by name on every call, and each writer
		// commits synchronously. Read defaults are an empty string for STANDARTIP and false for
		// the booleans, except LENGTHCORRECT, which defaults to true.
		SharedPreferences s = this.getSharedPreferences("AppBarcode",
				Context.MODE_PRIVATE);
		return s.getString("STANDARTIP", "");
	}

	private void writeStandartIP(String s) {
		SharedPreferences sP = getSharedPreferences("AppBarcode",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sP.edit();
		edit.putString("STANDARTIP", s);
		edit.commit();
	}

	private boolean readAutoConnect() {
		SharedPreferences s = this.getSharedPreferences("AppBarcode",
				Context.MODE_PRIVATE);
		return s.getBoolean("AUTOCONNECT", false);
	}

	private void writeAutoConnect(boolean b) {
		SharedPreferences sP = getSharedPreferences("AppBarcode",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sP.edit();
		edit.putBoolean("AUTOCONNECT", b);
		edit.commit();
	}
	
	private boolean readSendId() {
		SharedPreferences s = this.getSharedPreferences("AppBarcode",
				Context.MODE_PRIVATE);
		return s.getBoolean("SENDID", false);
	}

	private void writeSendId(boolean b) {
		SharedPreferences sP = getSharedPreferences("AppBarcode",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sP.edit();
		edit.putBoolean("SENDID", b);
		edit.commit();
	}
	private boolean readSendUri() {
		SharedPreferences s = this.getSharedPreferences("AppBarcode",
				Context.MODE_PRIVATE);
		return s.getBoolean("SENDURI", false);
	}

	private void writeSendUri(boolean b) {
		SharedPreferences sP = getSharedPreferences("AppBarcode",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sP.edit();
		edit.putBoolean("SENDURI", b);
		edit.commit();
	}
	
	private boolean readSendText() {
		SharedPreferences s = this.getSharedPreferences("AppBarcode",
				Context.MODE_PRIVATE);
		return s.getBoolean("SENDTEXT", false);
	}

	private void writeSendText(boolean b) {
		SharedPreferences sP = getSharedPreferences("AppBarcode",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sP.edit();
		edit.putBoolean("SENDTEXT", b);
		edit.commit();
	}
	private boolean readLengthCorrect() {
		SharedPreferences s = this.getSharedPreferences("AppBarcode",
				Context.MODE_PRIVATE);
		return s.getBoolean("LENGTHCORRECT", true);
	}

	private void writeLengthCorrect(boolean b) {
		SharedPreferences sP = getSharedPreferences("AppBarcode",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sP.edit();
		edit.putBoolean("LENGTHCORRECT", b);
		edit.commit();
	}
	private void writeServerPort(int serverPort) {
		SharedPreferences sP = getSharedPreferences("AppBarcode",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sP.edit();
		edit.putInt("SERVERPORT", serverPort);
		edit.commit();
	}
	
	private int readServerPort() {
		SharedPreferences s = this.getSharedPreferences("AppBarcode",
				Context.MODE_PRIVATE);
		// 4444 is the port used when SERVERPORT has never been written, matching the port dialog's
		// fallback.
		return s.getInt("SERVERPORT", 4444);
	}
	
	// Functionen zum Daten-Lesen und Schreiben end

}
