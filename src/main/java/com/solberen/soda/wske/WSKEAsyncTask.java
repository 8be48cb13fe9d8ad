/*
 * Carries each request's outcome from the worker thread to the UI thread in the error fields.
 * doInBackground catches everything doWork throws and stores it through setError. For an
 * ApiException it reads the JSON body for a server code and message. onPostExecute then checks
 * hasError to choose a callback method. Subclasses only build their API client on getBasePath and
 * make one call.
 */
package com.solberen.soda.wske;

import android.os.AsyncTask;
import android.util.Log;

import com.solberen.soda.Settings;
import com.solberen.wske.client.ApiException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every WSKE task: doWork runs in the background, and the callback (which may be null)
 * hears the outcome on the UI thread. An error set inside doWork, or thrown out of it, reaches
 * onError; otherwise the result reaches onSuccess.
 */
public abstract class WSKEAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
	private static final String TAG = WSKEAsyncTask.class.getSimpleName();

	/**
	 * Subclasses read this for the client ID and, through getBasePath, for the server address.
	 */
	protected final Settings settings;

	private final WSKECallback<Result> callback;

	// Written on the background thread and read on the UI thread (also straight after execute in
	// WSKE.executeTask), so the flag is volatile and written last.
	private volatile String errorMessage;
	private volatile Throwable error;
	/**
	 * Meaningful only once hasError is true; setError always overwrites it.
	 */
	private volatile int errorCode = WSKE.GENERIC_ERROR;
	private volatile boolean hasError = false;

	public WSKEAsyncTask(Settings settings, WSKECallback<Result> callback) {
		this.settings = settings;
		this.callback = callback;
	}

	/**
	 * The task's request. Anything thrown is reported through the callback's onError.
	 */
	protected abstract Result doWork(Params... params) throws Throwable;

	/**
	 * Every subclass calls this before its request, so all tasks target the server named in
	 * Settings.
	 */
	protected String getBasePath() {
		return settings.getBasePath();
	}

	/**
	 * Marks the task failed; the result doWork returns is then not passed on. A null error is
	 * replaced by an Exception carrying the message, so getError() is never null once hasError().
	 */
	protected void setError(String message, Throwable error, int code) {
		this.errorMessage = message;
		this.error = (error != null) ? error : new Exception(message);
		this.errorCode = code;
		this.hasError = true;
	}

	public boolean hasError() {
		return hasError;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public Throwable getError() {
		return error;
	}

	/**
	 * An ApiException is reported with the WSKE code from its JSON body; anything else with
	 * WSKE.GENERIC_ERROR.
	 */
	@Override
	protected Result doInBackground(Params... params) {
		// Stays null when doWork throws, so onPostExecute must go by hasError rather than by a
		// null result.
		Result result = null;
		try {
			result = doWork(params);
		} catch (ApiException e) {
			Log.w(TAG, String.format("%s failed with HTTP status %d: %s", getClass().getSimpleName(), e.getCode(), e.getResponseBody()));
			// Example: a 400 response whose body is {"code": 12, "message": "Bad input"} is
			// reported with message "Bad input" and code 12.
			setError(messageOf(e), e, codeOf(e));
		} catch (Throwable t) {
			Log.w(TAG, String.format("%s failed: %s", getClass().getSimpleName(), t), t);
			setError(messageOf(t), t, WSKE.GENERIC_ERROR);
		}
		return result;
	}

	@Override
	protected void onPostExecute(Result result) {
		// With no callback, the outcome is dropped, whether it is a success or an error; the
		// request itself has still run.
		if (callback == null) {
			return;
		}
		if (hasError) {
			callback.onError(errorMessage, error, errorCode);
		} else {
			callback.onSuccess(result);
		}
	}

	/**
	 * The "code" field of the response body; a missing body or field, or a body that is not a JSON
	 * object, gives WSKE.GENERIC_ERROR.
	 */
	private static int codeOf(ApiException e) {
		String body = e.getResponseBody();
		if (body == null || body.trim().isEmpty()) {
			return WSKE.GENERIC_ERROR;
		}
		try {
			// optInt gives the generic code when the field is absent or cannot be read as a
			// number.
			return new JSONObject(body).optInt("code", WSKE.GENERIC_ERROR);
		} catch (JSONException ex) {
			Log.w(TAG, "Error body is not a JSON object: " + body);
			return WSKE.GENERIC_ERROR;
		}
	}

	/**
	 * The body's "message" field when there is one, else the exception's own message.
	 */
	private static String messageOf(ApiException e) {
		String body = e.getResponseBody();
		if (body != null && !body.trim().isEmpty()) {
			try {
				JSONObject json = new JSONObject(body);
				// A JSON null or an empty string counts as no message, so the exception's own text
				// is used instead.
				if (!json.isNull("message") && !json.optString("message").isEmpty()) {
					return json.optString("message");
				}
			} catch (JSONException ex) {
				// Not JSON; fall back to the exception's message.
			}
		}
		return messageOf((Throwable) e);
	}

	private static String messageOf(Throwable t) {
		// An exception without a message falls back to toString, which gives at least the class
		// name, so onError never gets a null message from this path.
		return (t.getMessage() != null) ? t.getMessage() : t.toString();
	}
}
