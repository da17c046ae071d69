/*
 * Drives the main menu's items one after another in a single game: help pages and the tutorial,
 * about, high scores, settings, and finally exit, whose save is loaded back to check what the
 * earlier steps changed. Private FGForm fields are read through reflection to see the page text
 * and scroll position on screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class MenusTest
{
	/** The text of the page on screen. */
	private static String formText(CVEngine engine) throws Exception
	{
		// m_text is private in FGForm, so reflection reads it off the UI's form; each call looks
		// the field up again.
		Field text = FGForm.class.getDeclaredField("m_text");
		text.setAccessible(true);
		return ((FGString) text.get(engine.m_UIMode.m_form)).getNativeString();
	}

	private static int formScroll(CVEngine engine) throws Exception
	{
		// The same for m_scroll, the form's scroll offset, where 0 is the start of the page, as
		// the Up check below expects.
		Field scroll = FGForm.class.getDeclaredField("m_scroll");
		scroll.setAccessible(true);
		return scroll.getInt(engine.m_UIMode.m_form);
	}

	@Test
	public void helpAboutHighScoresSettingsAndExitWorkFromTheMainMenu() throws Exception
	{
		final CVEngine engine = Game.startToMainMenu();
		CVUIMode ui = engine.m_UIMode;

		// Help: a page that scrolls with Down and Up, and Back to the help menu and the main menu.
		Game.choose(engine, ui.m_mainMenu, CVUIMode.ITEM_HELP);
		Game.choose(engine, ui.m_helpMenu, CVUIMode.ITEM_HELP_RULES);
		Game.awaitScreen(engine, CVUIMode.MODE_FORM);
		assertTrue(formText(engine).startsWith("Push a melee past the enemy castle"));
		Game.press(engine, FGEngine.AVK_DOWN);
		// One Down must scroll, so the rules page has to be longer than the screen; Up then has to
		// return exactly to 0.
		assertTrue(formScroll(engine) > 0);
		Game.press(engine, FGEngine.AVK_UP);
		assertEquals(0, formScroll(engine));
		Game.press(engine, FGEngine.AVK_RIGHT_SOFT);
		Game.awaitMenu(engine, ui.m_helpMenu);
		Game.press(engine, FGEngine.AVK_RIGHT_SOFT);
		Game.awaitMenu(engine, ui.m_mainMenu);

		// The tutorial from the help menu, outside a game, returns to the help menu.
		Game.choose(engine, ui.m_mainMenu, CVUIMode.ITEM_HELP);
		Game.choose(engine, ui.m_helpMenu, CVUIMode.ITEM_TUTORIAL);
		Game.awaitGameMode(engine, CVGameMode.MODE_TUTORIAL);
		Game.press(engine, '*');
		Game.awaitMenu(engine, ui.m_helpMenu);
		Game.press(engine, FGEngine.AVK_RIGHT_SOFT);

		// About: the MIDlet's name, version and vendor before about.txt.
		Game.choose(engine, ui.m_mainMenu, CVUIMode.ITEM_ABOUT);
		Game.awaitScreen(engine, CVUIMode.MODE_FORM);
		assertTrue(formText(engine).startsWith("\nEras of War\n\nVersion 1.0.0\n\nDeveloped By\nFG\n\nA side-scrolling war"));
		Game.press(engine, FGEngine.AVK_RIGHT_SOFT);

		// High scores in the order addHighScore keeps: harder first, then faster.
		Game.locked(new Runnable()
		{
			public void run()
			{
				// Each pair is a difficulty and a play time in seconds; advance takes
				// milliseconds, so 300 becomes 300000.
				int[][] results = { { 1, 300 }, { 2, 500 }, { 1, 200 }, { 0, 100 } };
				for (int i = 0; i < results.length; i++)
				{
					engine.m_campaignDifficulty = results[i][0];
					engine.m_campaignPlayTime.start(0);
					engine.m_campaignPlayTime.advance(results[i][1] * 1000);
					engine.addHighScore();
				}
			}
		});
		Game.choose(engine, ui.m_mainMenu, CVUIMode.ITEM_HIGH_SCORES);
		Game.awaitScreen(engine, CVUIMode.MODE_FORM);
		// Traced from the inputs: difficulty 2 at 500 s (8:20) first, then the two 1s with the
		// faster 200 s (3:20) before 300 s (5:00), and 0 at 100 s (1:40) last.
		assertEquals("1. 8:20 Hard\n2. 3:20 Medium\n3. 5:00 Medium\n4. 1:40 Easy\n", formText(engine));
		Game.press(engine, FGEngine.AVK_RIGHT_SOFT);

		// Settings: sound on plays the theme; Spanish changes every screen's texts.
		Game.choose(engine, ui.m_mainMenu, CVUIMode.ITEM_SETTINGS);
		assertEquals("Sound: Off\nLanguage\n", Game.items(ui.m_settingsMenu));
		Game.choose(engine, ui.m_settingsMenu, CVUIMode.ITEM_SOUND);
		Game.awaitMenu(engine, ui.m_settingsMenu);
		assertTrue(engine.getSoundManager().getSoundOn());
		assertEquals("Sound: On\nLanguage\n", Game.items(ui.m_settingsMenu));
		Game.choose(engine, ui.m_settingsMenu, CVUIMode.ITEM_LANGUAGE);
		// Language items are numbered from ITEM_LANGUAGE_FIRST, offset by the language constant.
		Game.choose(engine, ui.m_languageMenu, CVUIMode.ITEM_LANGUAGE_FIRST + CVEngine.LANGUAGE_SPANISH);
		Game.awaitMenu(engine, ui.m_settingsMenu);
		assertEquals("Sonido: s\u00ed\nIdioma\n", Game.items(ui.m_settingsMenu));
		Game.press(engine, FGEngine.AVK_RIGHT_SOFT);
		Game.awaitMenu(engine, ui.m_mainMenu);
		assertTrue(Game.items(ui.m_mainMenu).startsWith("Nueva campa\u00f1a\nBatalla r\u00e1pida\n"));

		// Exit saves once and leaves.
		Game.choose(engine, ui.m_mainMenu, CVUIMode.ITEM_EXIT);
		assertTrue(engine.m_bExit);
		assertTrue(CVUIMode.bSavedAlready);
		assertFalse(engine.getFileSystem().getFile("civ.sav") == null);
		// Loading the save back proves it kept the settings and scores: sound on, and the hard
		// 500-second result first in m_highScores.
		assertTrue(engine.load());
		assertTrue(engine.sndOn);
		assertEquals(500, engine.m_highScores[0]);
	}
}
