/* Stand-in for the WSKE client's TranslationsApi (the real WSKE client can't be had here; not the real thing). */
package com.solberen.wske.api;

import com.solberen.wske.client.ApiException;
import com.solberen.wske.model.Translation;

import java.util.List;

public class TranslationsApi extends ApiClient {
	/** locale like "en", "fr" or "fr_FR"; null gets the default language. */
	public List<Translation> getTranslations(String clientId, String locale) throws ApiException {
		String query = locale == null ? "" : "?locale=" + enc("locale", locale);
		return list("GET", client(clientId) + "/translations" + query, null, Translation.class);
	}
}
