/*
 * Walks a fresh game through its opening screens to the main menu and checks that the choices made
 * on the way take effect: the second language turns the strings to Spanish, the right soft key on
 * the sound question leaves sound off, and loading finishes before the main menu shows, with no
 * failure recorded.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameStartTest
{
	@Test
	public void startGoesThroughTheOpeningScreensToTheMainMenu() throws Exception
	{
		CVEngine engine = Game.start();

		// Two languages in the JAD: the language menu first, English selected for an English phone.
		Game.awaitMenu(engine, engine.m_UIMode.m_languageMenu);
		assertEquals(2, engine.m_UIMode.m_languageMenu.m_model.getNumItems());
		assertEquals("English", engine.m_UIMode.m_languageMenu.m_model.m_strings[0].getNativeString());
		// Down moves from English to the second item, which the Spanish strings checked below show
		// to be Spanish.
		Game.press(engine, FGEngine.AVK_DOWN);
		Game.press(engine, FGEngine.AVK_LEFT_SOFT);

		Game.awaitScreen(engine, CVUIMode.MODE_CONFIRM);
		assertEquals("\u00bfActivar el sonido?", engine.m_strings.getString("STR_ENABLE_SOUND"));
		Game.press(engine, FGEngine.AVK_RIGHT_SOFT);
		assertFalse(engine.getSoundManager().getSoundOn());

		Game.awaitScreen(engine, CVUIMode.MODE_MRC);
		Game.press(engine, FGEngine.AVK_LEFT_SOFT);

		// The logos, the loading, then the main menu.
		Game.waitFor(new java.util.concurrent.Callable<Boolean>()
		{
			public Boolean call()
			{
				return engine.m_modeManager.getCurrentMode() == engine.m_loadingMode;
			}
		});
		Game.awaitMenu(engine, engine.m_UIMode.m_mainMenu);
		assertTrue(engine.m_loadingMode.m_bDoneLoading);
		assertEquals("Nueva campa\u00f1a", engine.m_UIMode.m_mainMenu.m_model.m_strings[0].getNativeString());
		assertEquals(null, engine.m_failStr);
	}
}
