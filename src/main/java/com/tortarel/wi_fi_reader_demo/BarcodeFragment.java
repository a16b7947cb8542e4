/*
 * Shows a tappable image that starts CameraTestActivity through the host activity, and passes
 * scanned codes to MainActivity.sendeStringAnServer. Codes arrive through the static sendCode,
 * which stores the code in a static field and posts a message to a static Handler built in
 * onCreateView. The handler sends the code at once, or first asks the user to confirm it when the
 * stored LENGTHCORRECT preference is true. sendCode therefore needs onCreateView to have run,
 * since the handler is null until then.
 */
package com.tortarel.wi_fi_reader_demo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

public class BarcodeFragment extends Fragment {

	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	public static final String ARG_SECTION_NUMBER = "section_number";
	static {
		// Runs once, when the class is first loaded. If the native library is absent, loading
		// fails here with UnsatisfiedLinkError.
		System.loadLibrary("iconv");
	}
	/**
	 * The framework re-creates fragments through a public no-argument constructor.
	 */
	public BarcodeFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.barcode_fragment_layout,
				container, false);
		scanImage = (ImageView) rootView.findViewById(R.id.scanImage);
		scanImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), CameraTestActivity.class);
				MainActivity.setActivitystarted(true);
				getActivity().startActivityForResult(i, 1);
				MainActivity.setActivitystarted(true);
			}
		});
		// Bound to the thread that runs onCreateView, so handleMessage and its dialog run on that
		// thread too.
		newCode = new Handler() {
			public void handleMessage(Message msg) {
				if (readLengthCorrect()) {
					showBarcodeCorrectDialog();
				} else {
					MainActivity.sendeStringAnServer(readedbarcode);
					readedbarcode ="";
				}
			}
		};
		return rootView;
	}

	private void showBarcodeCorrectDialog() {
		// Without a connection the code is dropped without asking. For the code "12345", the
		// message ends with the length 5.
		if (MainActivity.getConected()) {
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
			alert.setTitle(getString(R.string.check_Barcode));
			alert.setMessage(getString(R.string.is_barcode_right) + "\n\n"
					+ "Barcode: " + readedbarcode + "\n"
					+ getString(R.string.barcode_legth)
					+ readedbarcode.length());
			alert.setCancelable(false);
			alert.setPositiveButton(getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							MainActivity.sendeStringAnServer(readedbarcode);
							readedbarcode = "";
						}
					});
			alert.setNegativeButton(getString(R.string.no),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							readedbarcode = "";
							Intent i = new Intent(getActivity(),
									CameraTestActivity.class);
							// Uses request code 1, the same code as a tap on the scan image.
							getActivity().startActivityForResult(i, 1);
							MainActivity.setActivitystarted(true);
						}
					});
			alert.show();
		} else {
			readedbarcode = "";
		}
	}

	public static void sendCode(String code) {
		// The bundle text is empty and the handler never reads it. The code itself travels in
		// readedbarcode, which is set before the message is sent so the handler sees it.
		Message message_holder = formMessage("");
		readedbarcode = code;
		newCode.sendMessage(message_holder);
	}

	/**
	 * Wraps the given text in a Message, stored under the key "NACHRICHT".
	 */
	private static Message formMessage(String message) {
		Bundle b = new Bundle();
		b.putString("NACHRICHT", message);
		Message message_holder = new Message();
		message_holder.setData(b);
		return message_holder;
	}

	private boolean readLengthCorrect() {
		// Defaults to true when the preference was never stored, so the confirmation dialog shows
		// unless the preference was set to false.
		return getActivity().getSharedPreferences(Shared_CODE,
				Context.MODE_PRIVATE).getBoolean(LENGTH, true);
	}

	private ImageView scanImage = null;
	private final static String Shared_CODE = "AppBarcode";
	private final static String LENGTH = "LENGTHCORRECT";
	/**
	 * Shared by every instance and by sendCode, and reset to "" after each send or rejection.
	 */
	private static String readedbarcode = "";
	private static Handler newCode = null;
	public ImageButton btn;
	ViewPager vp;

}
