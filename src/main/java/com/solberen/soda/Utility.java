/*
 * Small stateless helpers for the rest of the SDK: the shared preferences name, an HTTP-style date
 * formatter, and checks for blank text and email addresses.
 */
package com.solberen.soda;

import android.util.Patterns;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Utility {

	/**
	 * Base name of every SharedPreferences file the SDK writes.
	 */
	public static final String PREFS_NAME = "SolberenSoda";

	/**
	 * Formats the date as RFC 2616 wants it, e.g. "Tue, 15 Dec 2026 22:38:41 GMT", always in UTC.
	 */
	public static String toRFC2616Date(Date date) {
		// Locale.US keeps the day and month names in English on any device, and a new formatter is
		// made on each call because SimpleDateFormat is not thread-safe.
		SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		// The time zone is set to UTC; 'GMT' is only literal text in the pattern.
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(date);
	}

	/**
	 * True when nothing but white space was typed.
	 */
	public static boolean isEditTextEmpty(String text) {
		// Null, "" and "   " all count as empty, while " a " does not.
		return text == null || text.trim().isEmpty();
	}

	public static boolean isValidEmail(String email) {
		// Null gives false without any pattern match.
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
