/*
 * Shows an NFC toggle button and a scan hint on one page of the activity's ViewPager. Each toggle
 * switches the button image and the hint between on and off and calls MainActivity.nfcON with the
 * new state. The on/off flag and the Handler are static, so the static setNfcImageOff can reset
 * the button from other code by posting a message that the Handler handles on the thread that
 * created the view. Leaving page index 1 also switches NFC off. Devices without an NFC adapter get
 * an error dialog instead of a toggle.
 */
package com.tortarel.wi_fi_reader_demo;

import android.app.AlertDialog;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

public class NfcFragment extends Fragment {
	public static final String ARG_SECTION_NUMBER = "section_number";
	private NfcAdapter maAdapter = null;
	private ImageButton nfcButton = null;
	/**
	 * Static, so it is shared with the static setNfcImageOff path; a new view starts off.
	 */
	private static boolean nfcOff = true;
	ViewPager vp;
	public ImageButton btn;
	private TextView textViewScanTag = null;
	/**
	 * For refreshing the nfc button.
	 */
	private static Handler setOffImage = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.nfc_fragment_layout,
				container, false);

		// Handler() binds to the Looper of the thread running onCreateView, which is the UI
		// thread. Callers of setNfcImageOff on other threads therefore still touch the views only
		// there, and the message content is never read.
		setOffImage = new Handler() {
			public void handleMessage(Message msg) {
				nfcButton.setImageResource(R.drawable.nfcoff2);
				textViewScanTag.setVisibility(View.INVISIBLE);
				nfcOff = true;
			}

		};

		// ------------- NFC Fragment View Pager Listener ------------------
		vp = (ViewPager) getActivity().findViewById(R.id.pager);
		// This replaces any listener previously set on the pager. Selecting any page other than
		// index 1 turns NFC off and resets the image and hint.
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int selectedpager) {
				System.out.println("selectedNFC" + selectedpager);
				// NFC Fragment closed.
				if (selectedpager != 1) {
					MainActivity.nfcON(false);
					nfcOff = true;
					nfcButton.setImageResource(R.drawable.nfcoff2);
					textViewScanTag.setVisibility(View.INVISIBLE);
				}
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			public void onPageScrollStateChanged(int state) {
			}
		});

		textViewScanTag = (TextView) rootView.findViewById(R.id.textViewScanTag);
		textViewScanTag.setVisibility(View.INVISIBLE);

		// ----------------- NFC Button -------------------------
		nfcButton = (ImageButton) rootView.findViewById(R.id.nfcButton);
		nfcButton.setImageResource(R.drawable.nfcoff2);
		nfcOff = true;
		nfcButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The adapter is looked up at the end of onCreateView, before any click can
				// arrive. It is null on devices without NFC, which leads to the alert branch.
				if (maAdapter != null) {
					if (nfcOff) {
						nfcButton.setImageResource(R.drawable.nfcon2);
						textViewScanTag.setVisibility(View.VISIBLE);
						MainActivity.nfcON(true);
						nfcOff = false;
					}

					else {
						nfcButton.setImageResource(R.drawable.nfcoff2);
						textViewScanTag.setVisibility(View.INVISIBLE);
						MainActivity.nfcON(false);
						nfcOff = true;
					}
				}

				else {
					AlertDialog.Builder alert = new AlertDialog.Builder(
							getActivity());
					alert.setTitle(getString(R.string.error));
					alert.setMessage(getString(R.string.no_nfc_adapter_found));
					alert.setPositiveButton(getString(R.string.ok), null);
					alert.setCancelable(false);
					alert.show();
				}
			}
		});

		// Check for available NFC Adapter
		maAdapter = NfcAdapter.getDefaultAdapter(getActivity());

		return rootView;

	}

	// Sets the nfc button image to off =============================================================
	public static void setNfcImageOff() {
		// The empty string only fills the message's bundle; the handler ignores it and just resets
		// the view.
		Message msg = formMessage("");
		setOffImage.sendMessage(msg);
	}

	
	// Forms Message for Handler =============================================================
	private static Message formMessage(String message) {

		Bundle bundle = new Bundle();
		bundle.putString("NACHRICHT", message);

		Message messageHolder = new Message();

		messageHolder.setData(bundle);

		return messageHolder;

	}

}
