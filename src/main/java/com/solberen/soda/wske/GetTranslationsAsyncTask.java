/*
 * Background task that downloads the translation list for the session's current locale and sends
 * the client ID from Settings with the request. The locale is read when doWork runs on the
 * background thread, not when the task is built. A locale change made between execute and the run
 * therefore changes which translations are requested.
 */
package com.solberen.soda.wske;

import android.util.Log;

import com.solberen.soda.Settings;
import com.solberen.soda.SolberenSession;
import com.solberen.wske.api.TranslationsApi;
import com.solberen.wske.model.Translation;

import java.util.List;

public class GetTranslationsAsyncTask extends WSKEAsyncTask<Void, Void, List<Translation>> {
	private static final String TAG = GetTranslationsAsyncTask.class.getSimpleName();

	public GetTranslationsAsyncTask(Settings settings, WSKECallback<List<Translation>> callback) {
		super(settings, callback);
	}

	/**
	 * Takes no params; the locale is the session's, sent in Locale.toString() form ("en",
	 * "en_US").
	 */
	@Override
	protected List<Translation> doWork(Void... params) throws Throwable {
		String locale = SolberenSession.getLocale().toString();
		Log.d(TAG, String.format("GetTranslations, Client ID: %s, Locale: %s", settings.getClientId(), locale));

		TranslationsApi api = new TranslationsApi();
		api.setBasePath(getBasePath());

		return api.getTranslations(settings.getClientId(), locale);
	}

}
