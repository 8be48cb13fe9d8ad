/*
 * Checked exception that can carry a translation key alongside its detail message;
 * getLocalizedMessage prefers the translated text from the client activity and falls back to the
 * plain detail message.
 */
package com.solberen.soda.auth;

import android.app.Activity;
import android.util.Log;

import com.solberen.soda.SolberenException;
import com.solberen.soda.SolberenSession;
import com.solberen.soda.Xlate;

public class AuthException extends Exception {
	private static final String TAG = AuthException.class.getSimpleName();

	private static final long serialVersionUID = -5531984144251407650L;
	/**
	 * Translation key; it stays null for every constructor that does not take one, so those
	 * exceptions always report getMessage().
	 */
	private String xlateKey;

	public AuthException() {
		super();
	}

	public AuthException(String detailMessage, String xlateKey, Throwable throwable) {
		super(detailMessage, throwable);
		this.xlateKey = xlateKey;
	}

	public AuthException(String detailMessage, String xlateKey) {
		super(detailMessage);
		this.xlateKey = xlateKey;
	}

	public AuthException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public AuthException(String detailMessage) {
		super(detailMessage);
	}

	public AuthException(Throwable throwable) {
		super(throwable);
	}

	@Override
	public String getLocalizedMessage() {
		Activity activity = null;
		// A failure to get the activity is only logged, which leaves activity null so the detail
		// message is returned instead.
		try {
			activity = SolberenSession.getClientActivity();
		}
		catch (SolberenException e) {
			Log.e(TAG, "Could not get translation: " + e, e);
		}
		
		if (activity!=null&&xlateKey!=null) {
			return Xlate.getTranslation(xlateKey, activity);
		}
		else {
			return getMessage();
		}
	}
}
