/*
 * Checks that a campaign survives a restart: the first game, on file-backed record stores in a
 * fresh home directory, sets a level and tech, starts the war and exits, which saves; a second
 * start on the same stores must offer Continue and resume that war.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class RestartTest
{
	@Test
	public void afterARestartContinueLandsInTheSavedWar() throws Exception
	{
		// A new home directory for each run gives the file stores a place no earlier run has
		// written to.
		System.setProperty("user.home", Files.createTempDirectory(new File("target").toPath(), "home").toString());
		final CVEngine first = Game.startToMainMenu("file");
		Game.locked(new Runnable()
		{
			public void run()
			{
				first.startNewCampaign(CVEngine.CIV_JAPANESE, CVGameMode.DIFFICULTY_EASY);
				first.m_campaignLevel = 4;
				first.m_campaignMTech[0] = 3;
				first.startCurrentWar();
			}
		});
		Game.awaitGameMode(first, CVGameMode.MODE_INTRO);
		Game.press(first, FGEngine.AVK_RIGHT_SOFT);
		Game.choose(first, first.m_UIMode.m_mainMenu, CVUIMode.ITEM_EXIT);
		assertTrue(first.m_bExit);

		CVEngine second = Game.startToMainMenu("file");
		assertTrue(Game.items(second.m_UIMode.m_mainMenu).startsWith("Continue Campaign\n"));
		assertEquals(4, second.m_campaignLevel);
		assertEquals(CVEngine.CIV_JAPANESE, second.m_campaignPlayerCiv);
		Game.choose(second, second.m_UIMode.m_mainMenu, CVUIMode.ITEM_CONTINUE);
		Game.awaitGameMode(second, CVGameMode.MODE_INTRO);
		// Level 4 shows as battle 5, so the intro counts battles from 1.
		assertEquals("Battle 5\n\nAncient Era", second.m_gameMode.m_introMsg.getNativeString());
		assertEquals(3, second.m_gameMode.m_armies[0].m_militaryTechLevel);
	}
}
