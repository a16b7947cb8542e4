package com.tortarel.wi_fi_reader_demo;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.Thread.UncaughtExceptionHandler;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Locale;

public class MainActivity extends FragmentActivity {

	// ######### Implements all Main functionalities for the Wi-Fi NFC & QR
	// Reader ###########

	// ######### Part Global Variables ###########

	// ----- App specific variables for connection Check -----
	public static String serverip = "";
	public static boolean connected = false;

	// ----- App specific variables for other calls -----
	private static Handler nfcOn = null;
	private static Handler nfcOff = null;
	private static Handler killApp = null;
	private static Handler sendeString = null;
	private static String sendenString = "";
	private static final int RESULT_SETTINGS = 1;
	private static boolean otherActivityStarted = false;

	public ImageButton btn;
	
	// ---notification---
	NotificationManager notificationManager;

	// ----- internal variables for NFC -----
	private String tagId = "0";
	private NfcAdapter maAdapter = null;
	private boolean notificationShown = false;

	// ----- part connection variables -----
	private boolean autoConnect = false;

	// ----- filewriter and filereader -----
	private File file = null;

	// ######### Part layout changes ###########

	/**
	 * The {@link android.support.v4.view.PagerAdapter} that will provide
	 * fragments for each of the sections. We use a {@link FragmentPagerAdapter}
	 * derivative, which will keep every loaded fragment in memory. If this
	 * becomes too memory intensive, it may be best to switch to a
	 * {@link android.support.v4.app.FragmentStatePagerAdapter}.
	 */
	SectionsPagerAdapter mSectionsPagerAdapter;

	/**
	 * The {@link ViewPager} that will host the section contents.
	 */
	ViewPager mViewPager;

	// ######### Part Minimun Version of Server ##########

	// ---Internal Variable ---
	private final int MINSERVERVERSION = 4;

	// ######### Part Barcode ###########

	String collected = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// ----- exeption handler -----
		UncaughtExceptionHandler appHandler = new UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(final Thread thread,
					final Throwable exception) {
				System.out.println("error");
				exception.printStackTrace();
				new Thread() {
					@Override
					public void run() {
						Looper.prepare();
						Intent i = new Intent(MainActivity.this,
								BugreportActicity.class);
						StringWriter sw = new StringWriter();
						PrintWriter pw = new PrintWriter(sw);
						exception.printStackTrace(pw);
						String s = thread.getName() + "\n\n"
								+ exception.getMessage() + "\n\n"
								+ sw.toString();
						i.putExtra("text", s);
						startActivity(i);
						// the crashed process ends; the report opens in a new one
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}.start();

			}
		};

		Thread.setDefaultUncaughtExceptionHandler(appHandler);
		// ----- end exeption handler -----

		// Create the adapter that will return a fragment for each of the
		// sections of the app.
		mSectionsPagerAdapter = new SectionsPagerAdapter(
				getSupportFragmentManager());
		// ---NFC---
		maAdapter = NfcAdapter.getDefaultAdapter(this);
		// ---Connection---
		autoConnect = readAutoConnect();

		// ---Internal variables---
		file = Environment.getExternalStorageDirectory();

		// ---Handler to start the NFC Passively---
		nfcOn = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				setUpLesen();
			}
		};
		// ---Handler to stop the NFC Passively---
		nfcOff = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				stoppeLesen();
			}
		};

		// ---Handler to close the Application full---
		killApp = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				onStop();
			}
		};

		// ---Handler to send a String or other---
		sendeString = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				senden(sendenString);
			}
		};

		// serverip starts out as the saved IP, so the dialog below shows it prefilled.
		serverip = readStandartIP();

		if (!autoConnect) {
			showIpInDialog();
		} else {
			connectToIP(readStandartIP(), getServerport());
		}

		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RESULT_SETTINGS) {
			if (resultCode == RESULT_OK) {
				String result = data.getStringExtra("barcode");
				BarcodeFragment.sendCode(result);
			}
			// Both branches test the same request code, so a settings result is handled twice and
			// the flag is cleared twice.
			setActivitystarted(false);
		}
		if (requestCode == RESULT_SETTINGS) {
			// new ip chosen
			if (resultCode == 1) {
				String ip = data.getStringExtra("ip");
				connectToIP(ip, getServerport());
			}
			// new port chosen
			if (resultCode == 2) {
				connectToIP(serverip, data.getIntExtra("port", getServerport()));
			}
			setActivitystarted(false);
		}
	}

	public void onNewIntent(Intent intent) {

		Tag tagFromIntent = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		NdefMessage[] myNdefMessages = null;
		NdefMessage[] messages;
		String uri = null;
		String klarText = null;
		Parcelable[] rawMessages = intent
				.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
		// tags without NDEF content carry no messages
		NdefRecord[] ndefRecords = new NdefRecord[0];
		if (rawMessages != null) {
			// Only the first NDEF message decides the record type below; further messages are only
			// looked at by the text branch.
			NdefMessage msg = (NdefMessage) rawMessages[0];
			ndefRecords = msg.getRecords();
		}

		// read URI Part
		if (ndefRecords.length > 0
				&& Arrays.equals(ndefRecords[0].getType(), NdefRecord.RTD_URI)
				&& readSendUri()) {
			// Ndef.get returns null for tags without NDEF support; the resulting exception is
			// caught and logged below, and uri then stays null.
			Ndef nfcTag = Ndef.get(tagFromIntent);
			try {
				nfcTag.connect();
				if (rawMessages != null) {
					messages = new NdefMessage[rawMessages.length];
					for (int i = 0; i < rawMessages.length; i++) {
						messages[i] = (NdefMessage) rawMessages[i];
					}

					// Reads the first record of the first message; toUri expands its prefix code
					// (such as "https://www." or "tel:"), and a URI without a scheme gets "http://".
					NdefRecord record = messages[0].getRecords()[0];
					Uri recordUri = record.toUri();
					uri = recordUri.toString();
					uri = uri.trim();

					if (recordUri.getScheme() == null) {
						uri = "http://" + uri;
					}
					nfcTag.close();
				}
			} catch (Exception e) {
				Log.e("Error", e.toString());
			}
		}

		// read TEXT Part
		if (ndefRecords.length > 0
				&& Arrays.equals(ndefRecords[0].getType(), NdefRecord.RTD_TEXT)
				&& readSendText()) {
			try {
				if (rawMessages != null) {
					myNdefMessages = new NdefMessage[rawMessages.length];
					for (int i = 0; i < rawMessages.length; i++) {
						myNdefMessages[i] = (NdefMessage) rawMessages[i];
					}

					for (int m = 0; m < myNdefMessages.length; m++) {
						NdefRecord[] records = myNdefMessages[m].getRecords();

						for (int i = 0; i < records.length; i++) {
							NdefRecord ndefRecord = records[i];
							if (ndefRecord.getTnf() == NdefRecord.TNF_WELL_KNOWN
									&& Arrays.equals(ndefRecord.getType(),
											NdefRecord.RTD_TEXT)) {
								byte[] payload = ndefRecord.getPayload();
								// Bit 7 of the status byte selects the encoding: clear means
								// UTF-8, set means UTF-16.
								String textEncoding = ((payload[0] & 128) == 0) ? "UTF-8"
										: "UTF-16";
								// The low six bits of the status byte give the language code
								// length; the text starts after the status byte and that code.
								// Example: a status byte 0x02 followed by "en" puts the text at
								// offset 3, and a payload of 8 bytes yields 5 text bytes.
								int languageCodeLength = payload[0] & 0x3F;
								klarText = new String(payload,
										languageCodeLength + 1, payload.length
												- languageCodeLength - 1,
										textEncoding);
							}
						}
					}
				}
			} catch (Exception e) {
				Log.e("Error", e.toString());
			}

		}

		String endString = "";

		if (readSendId()) {
			// bytesToHexString returns null for an empty ID, and the concatenation below then
			// starts with the text "null".
			endString = bytesToHexString(tagFromIntent.getId());
			if (uri != null)
				endString = endString + " - " + uri;
			if (klarText != null)
				endString = endString + " - " + klarText;
		} else {
			// When both a URI and a text were read, the text wins, because it is assigned last.
			if (uri != null)
				endString = uri;
			if (klarText != null)
				endString = klarText;
		}

		// send the result to the server
		senden(endString);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_settings) {
			Intent i = new Intent(this, UserSettingActivity.class);
			startActivityForResult(i, RESULT_SETTINGS);
			setActivitystarted(true);
			stoppeLesen();
		}
		if (item.getItemId() == R.id.about_this_app) {
			System.out.println("about");
			Intent i = new Intent(this, AboutActivity.class);
			System.out.println("intent");
			startActivityForResult(i, 134);
			System.out.println("started");
			setActivitystarted(true);
			stoppeLesen();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStop() {

		// Unless another activity of this app was started, leaving the screen ends the whole
		// process; setActivitystarted(true) has to come before startActivity so this check sees
		// it.
		if (!otherActivityStarted) {
			if (getNotificationShown()) {
				notificationManager.cancel(0);
			}
			finish();
			// System.exit stops the process here, so the super.onStop call below is reached only
			// while another activity is open.
			System.exit(0);
		}
		super.onStop();
	}


	public boolean showIpInDialog() {

		// setting a dialog box to show of a button is pressed
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(getString(R.string.app_name));
		alert.setMessage(getString(R.string.enter_ip));

		// Set an EditText view to get user input
		final EditText input = new EditText(this);
		input.setText(serverip);
		alert.setView(input);
		alert.setCancelable(false);

		alert.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							final int whichButton) {

						String value = input.getText().toString();

						connectToIP(value, getServerport());
					}
				});
		alert.show();

		// The dialog does not block, so this returns the state from before the user has answered.
		return connected;
	}

	/**
	 * Checks the server version on a background thread: it sends the check line and reads one line
	 * with a version number; null, empty or non-numeric replies count as no valid version.
	 */
	public void connectToIP(final String ip, final int port) {
		serverip = ip;

		final ProgressDialog progressdialog = ProgressDialog.show(this,
				getString(R.string.connecting),
				getString(R.string.connect_to) + serverip, false, false);
		progressdialog.show();

		// check the server version in the background
		new Thread() {
			@Override
			public void run() {
				try {

					Socket connProv = null;
					try {

						connProv = new Socket();
						// The connect waits at most 3000 ms before an IOException leads to the
						// error dialog.
						connProv.connect(
								new InetSocketAddress(serverip, port),
								3000);
						// a server that never answers ends the wait like one that cannot be reached
						connProv.setSoTimeout(3000);

						PrintWriter out = new PrintWriter(
								connProv.getOutputStream());
						out.write("6734200454" + '\n');
						out.flush();

						BufferedReader in = new BufferedReader(
								new InputStreamReader(
										connProv.getInputStream()));

						String servString = in.readLine();
						int serverversion = -1;

						try {
							if (servString != null) {
								if (!servString.equals("")) {
									serverversion = Integer.valueOf(servString);
								}
							}
							// if server is older than min server version
							if (serverversion < MINSERVERVERSION) {
								progressdialog.dismiss();
								wrongServer();
							} else {
								connProv.close();

								// set Server connected
								connected = true;
								progressdialog.dismiss();
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(
												MainActivity.this,
												getString(R.string.connected),
												Toast.LENGTH_SHORT).show();
										// createNotification
										createNotification(mViewPager, serverip);
									}
								});
							}
						} catch (Exception e) {
							Log.d("MAIN", "Exception check Server");
							progressdialog.dismiss();
							connectionError();
							e.printStackTrace();
						}

					} catch (UnknownHostException e) {
						// Could not find the server IP
						Log.d("MAIN", "Unknown host");
						progressdialog.dismiss();
						connectionError();
						e.printStackTrace();
					} catch (IOException e) {
						Log.d("MAIN", "IO");
						progressdialog.dismiss();
						connectionError();
						e.printStackTrace();
					} finally {
						connProv.close();
					}

				} catch (Exception ex) {
					System.err.println("Fehler beim initialisieren des Servers: "
							+ ex.getMessage());
					progressdialog.dismiss();
					connectionError();
					ex.printStackTrace();
				}
			}
		}.start();
		// This is set right after the check thread starts, before it has answered, so senden may
		// try a connection while the check is still running; connectionError and wrongServer set
		// it back to false.
		connected = true;
	}

	private void connectionError() {
		runOnUiThread(new Runnable() {
			public void run() {
				connected = false;

				// setting a dialog box to show of a button is pressed
				AlertDialog.Builder alert = new AlertDialog.Builder(
						MainActivity.this);

				alert.setTitle(getString(R.string.error));
				alert.setMessage(getString(R.string.cannot_find_ip) + serverip);
				alert.setCancelable(false);
				alert.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									final int whichButton) {

								showIpInDialog();
							}
						});
				alert.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									final int whichButton) {

							}
						});
				alert.show();

			}
		});
	}

	private void wrongServer() {
		runOnUiThread(new Runnable() {
			public void run() {
				connected = false;
				// setting a dialog box to show of a button is pressed
				AlertDialog.Builder alert = new AlertDialog.Builder(
						MainActivity.this);

				alert.setTitle(getString(R.string.error));
				alert.setMessage(getString(R.string.wrong_server_version));
				alert.setCancelable(false);
				alert.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									final int whichButton) {

								Intent browse = new Intent(
										"android.intent.action.VIEW",
										Uri.parse("http://www.vendor.example/reader"));
								startActivity(browse);
							}
						});
				alert.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									final int whichButton) {

							}
						});
				alert.show();
			}
		});

	}

	/**
	 * Each send opens a new connection with a 3000 ms timeout on the current serverip and saved
	 * port; it shows the demo end dialog after every successful send.
	 */
	private void senden(final String s) {
		new Thread() {
			@Override
			public void run() {
				try {
					if (connected) {
						try {

							Socket connProv = new Socket();
							connProv.connect(
									new InetSocketAddress(serverip,
											getServerport()), 3000);

							PrintWriter out = new PrintWriter(
									connProv.getOutputStream());
							// The fixed header line is written before the body in every send,
							// whatever the content.
							out.write("275866141208283325920425412535" + '\n');
							out.flush();
							if (s != null && s.length() != 0) {
								// Only the first half of the string goes out, rounded down:
								// "ABCDE" has length 5, so "AB" is sent; a single character sends
								// an empty body before the suffix.
								String sneu = s.substring(0, s.length() / 2);
								sneu = "d" + sneu
										+ "**SAMPLE-VENDOR**";
								out.write(sneu);
								out.flush();
							} else {
								out.write("DEFAULT MESSAGE");
								out.flush();
							}
							connProv.close();
							demoEndDialog();
							connected = true;
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(MainActivity.this,
											s + getString(R.string.sent),
											Toast.LENGTH_SHORT).show();
								}
							});
						} catch (UnknownHostException e) {
							// Could not find the server IP
							sendenFailed();
						} catch (IOException e) {
							sendenFailed();
						}
					} else {
						sendenFailed();
					}
				} catch (Exception e) {
					Log.d("MAIN LENGTH OK", "FEHLER: " + e.toString());
				}
			}
		}.start();
	}

	private void sendenFailed() {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(MainActivity.this,
						getString(R.string.no_connection), Toast.LENGTH_SHORT)
						.show();

			}
		});
	}

	private void demoEndDialog() {
		runOnUiThread(new Runnable() {
			public void run() {
				// setting a dialog box to show of a button is pressed
				AlertDialog.Builder alert = new AlertDialog.Builder(
						MainActivity.this);

				alert.setTitle(getString(R.string.demo_finish_title));
				alert.setMessage(R.string.demo_buy_pro_for_all);
				alert.setCancelable(false);
				alert.setPositiveButton(getString(R.string.buy_pro_button),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									final int whichButton) {

								Intent intent = new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("market://details?id=com.tortarel.wi_fi_reader"));
								startActivity(intent);
							}
						});
				alert.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									final int whichButton) {

							}
						});
				alert.show();
			}
		});

	}

	/*
	 * Hex Values to String
	 */
	private String bytesToHexString(final byte[] src) {
		// The result has the form "0x" plus two lowercase hex digits per byte, e.g. bytes {0x04,
		// 0xA1} give "0x04a1".
		StringBuilder stringBuilder = new StringBuilder("0x");
		if (src == null || src.length <= 0) {
			return null;
		}

		char[] buffer = new char[2];
		for (int i = 0; i < src.length; i++) {
			// The >>> shift works on the sign-extended int, so the mask 0x0F is needed to keep
			// only the high nibble of negative bytes.
			buffer[0] = Character.forDigit((src[i] >>> 4) & 0x0F, 16);
			buffer[1] = Character.forDigit(src[i] & 0x0F, 16);
			stringBuilder.append(buffer);
		}

		return stringBuilder.toString();
	}

	// for setting up the Intent passively
	private void setUpLesen() {
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, getClass()).addFlags(
						Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		IntentFilter filter = new IntentFilter(
				NfcAdapter.ACTION_TAG_DISCOVERED);
		IntentFilter[] filters = new IntentFilter[] { filter, };

		if (maAdapter != null)
			maAdapter.enableForegroundDispatch(this, pendingIntent, filters,
					null);
	}

	// to stop the Intent
	private void stoppeLesen() {
		if (maAdapter != null) {
			// deactivate image
			NfcFragment.setNfcImageOff();
			maAdapter.disableForegroundDispatch(this);
		}
	}

	// returns server ip
	public static String getServerip() {
		return serverip;
	}

	// returns server port
	public int getServerport() {
		SharedPreferences sP = getSharedPreferences("AppBarcode", MODE_PRIVATE);
		// 4444 is used when no port has been saved.
		return sP.getInt("SERVERPORT", 4444);
	}

	// returns connection status
	public static boolean getConected() {
		return connected;
	}

	// marks whether another activity was started, so onStop does not close the App
	public static void setActivitystarted(boolean activitystarted) {
		otherActivityStarted = activitystarted;
	}

	// returns the saved IP
	private String readStandartIP() {
		SharedPreferences sP = getSharedPreferences("AppBarcode", MODE_PRIVATE);
		return sP.getString("STANDARTIP", "");
	}

	/**
	 * The message content is not read; only its arrival triggers the handler.
	 */
	public static void nfcON(boolean on) {

		Message msg = formMessage("");
		if (on) {
			nfcOn.sendMessage(msg);
		} else {
			nfcOff.sendMessage(msg);
		}
	}

	public static void sendeStringAnServer(String s) {
		if (s != null) {
			// The string is stored in a static field before the message is posted, so a second
			// call before the handler runs replaces the first string.
			sendenString = s;
			Message msg = formMessage("");
			sendeString.sendMessage(msg);
		}
	}

	/**
	 * Passing true clears the flag, so the onStop run by the handler really ends the app.
	 */
	public static void killApp(boolean withActivitiesOrders) {
		if (withActivitiesOrders) {
			setActivitystarted(false);
		}
		Message msg = formMessage("");
		killApp.sendMessage(msg);
	}

	private static Message formMessage(String message) {
		Bundle b = new Bundle();
		b.putString("NACHRICHT", message);
		Message msg = new Message();
		msg.setData(b);
		return msg;
	}

	public void createNotification(View view, String serverip) {
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// tapping the notification brings the app back
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, MainActivity.class), 0);
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.notification)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(getString(R.string.connected) + ": " + serverip)
				.setContentIntent(pendingIntent).build();
		notificationManager.notify(0, notification);
		setNotificationShown(true);
	}

	private void setNotificationShown(boolean shown) {
		notificationShown = shown;
	}

	private boolean getNotificationShown() {
		return notificationShown;
	}

	private void writeStandartIP(String s) {
		SharedPreferences sP = getSharedPreferences("AppBarcode", MODE_PRIVATE);
		SharedPreferences.Editor eD = sP.edit();
		eD.putString("STANDARTIP", s);
		eD.commit();
	}

	private boolean readAutoConnect() {
		SharedPreferences sP = getSharedPreferences("AppBarcode", MODE_PRIVATE);
		return sP.getBoolean("AUTOCONNECT", false);
	}

	private boolean readSendId() {
		SharedPreferences sP = getSharedPreferences("AppBarcode", MODE_PRIVATE);
		return sP.getBoolean("SENDID", false);
	}

	private boolean readSendUri() {
		SharedPreferences sP = getSharedPreferences("AppBarcode", MODE_PRIVATE);
		return sP.getBoolean("SENDURI", false);
	}

	private boolean readSendText() {
		SharedPreferences sP = getSharedPreferences("AppBarcode", MODE_PRIVATE);
		return sP.getBoolean("SENDTEXT", false);
	}

	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// getItem is called to instantiate the fragment for the given page.
			Fragment fragment = null;
			// Positions other than 0 and 1 return null; getCount keeps the pager to these two.
			switch (position) {
			case 0:
				fragment = new BarcodeFragment();
				break;
			case 1:
				fragment = new NfcFragment();
				break;

			default:
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// Show 2 total pages.
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			Locale l = Locale.getDefault();
			String title = null;
			switch (position) {
			case 0:
				title = (getString(R.string.tab_barcode)).toUpperCase(l);
				break;
			case 1:
				title = (getString(R.string.tab_nfc)).toUpperCase(l);
				break;
			// This title is never requested while getCount returns 2.
			case 2:
				title = (getString(R.string.tab_about)).toUpperCase(l);
				break;
			}
			return title;
		}
	}

}
