/*
 * Robolectric tests for the order in which Xlate looks up a phrase and for its rule on refetching
 * phrases. Xlate keeps its maps and current language in static fields. resetXlate therefore clears
 * them by reflection and restores the default locale before and after each test, so no test sees
 * another test's phrases.
 */
package com.solberen.soda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.solberen.soda.example.ExampleGame;
import com.solberen.soda.example.GameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;

/** Phrases come from the current language, then English, then a string resource; and the refetch rule. */
@RunWith(RobolectricTestRunner.class)
public class XlateTest {
	/**
	 * Captured when the test instance is built, so resetXlate can restore the JVM default locale
	 * that the tests change.
	 */
	private final Locale locale = Locale.getDefault();

	@Before
	@After
	public void resetXlate() throws Exception {
		Locale.setDefault(locale);
		set("languageMap", new HashMap<String, String>());
		set("englishMap", new HashMap<String, String>());
		set("currentLanguage", "en");
	}

	@Test
	public void phrasesFallBackFromLanguageToEnglishToResource() throws Exception {
		Locale.setDefault(Locale.ENGLISH);
		final GameActivity game = ExampleGame.startGame();
		// English phrases are stored in their own preferences file, named PREFS_NAME plus "_en".
		final SharedPreferences english = game.getSharedPreferences(Utility.PREFS_NAME + "_en", Context.MODE_PRIVATE);
		ExampleGame.waitFor("the English phrases and the support link", () ->
				english.contains(Xlate.confirmredeem_title) && english.contains(Xlate.support_link));
		assertEquals("https://support.game-studio.example/help", english.getString(Xlate.support_link, null));

		Locale.setDefault(Locale.FRANCE);
		Xlate.loadTranslations(game, true);
		ExampleGame.waitFor("the French phrases", () -> "Récompenses".equals(Xlate.getTranslation(Xlate.rewards_tab1, game)));
		// The French answer lacks these phrases, so the English map supplies them.
		assertEquals("Confirm Your Reward", Xlate.getTranslation(Xlate.confirmredeem_title, game));
		assertEquals("Welcome to Rewards!", Xlate.getTranslation(Xlate.fte_text1, game));

		// back in English, then French again while the server can't be reached: the stored French phrases
		Locale.setDefault(Locale.ENGLISH);
		Xlate.loadTranslations(game, true);
		ExampleGame.waitFor("the English phrases", () -> "Rewards".equals(Xlate.getTranslation(Xlate.rewards_tab1, game)));
		Locale.setDefault(Locale.FRANCE);
		SolberenSession.start(game, new Settings(GameActivity.CLIENT_ID, "development", "http://127.0.0.1:1/wske"),
				GameActivity.PLAYER_ID, SolberenSession.getCallback());
		assertEquals("Récompenses", Xlate.getTranslation(Xlate.rewards_tab1, game));
	}

	@Test
	public void refetchRule() {
		long now = System.currentTimeMillis();
		long minute = 60 * 1000L;
		// With currentLanguage reset to en, asking about fr gives true even when both times equal
		// now.
		assertTrue(Xlate.shouldGetTranslationsFromWSKE("fr", now, now, false));
		// For the current language, a second argument 31 minutes old gives true.
		assertTrue(Xlate.shouldGetTranslationsFromWSKE("en", now - 31 * minute, now, false));
		// With the second argument one minute old and the last argument true, a third argument 5
		// seconds old gives false and one 11 seconds old gives true. With the last argument false,
		// 11 seconds gives false.
		assertFalse(Xlate.shouldGetTranslationsFromWSKE("en", now - minute, now - 5000, true));
		assertTrue(Xlate.shouldGetTranslationsFromWSKE("en", now - minute, now - 11000, true));
		assertFalse(Xlate.shouldGetTranslationsFromWSKE("en", now - minute, now - 11000, false));
	}

	/**
	 * Writes a private static field of Xlate; passing null as the target works only because the
	 * field is static.
	 */
	private static void set(String name, Object value) throws Exception {
		Field field = Xlate.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
