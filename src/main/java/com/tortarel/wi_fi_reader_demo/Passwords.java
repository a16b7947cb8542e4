package com.tortarel.wi_fi_reader_demo;

/**
 * This class manages with the passwords and passwords keys
 */
public class Passwords {
	/**
	 * Constants shared by other classes; no code in this file reads them.
	 */
	public static final String ANFANGPASSWORD = "YOUR_START_PASSWORD";
	public static final String PASSWORD = "YOUR_PASSWORD";

}
