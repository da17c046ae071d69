import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CampaignBattleTest
{
	@Test
	public void aCampaignWarGoesFromLoadingThroughIntroAndTutorialToPlay() throws Exception
	{
		final CVEngine engine = Game.startToMainMenu();
		final CVGameMode game = engine.m_gameMode;
		Game.locked(new Runnable()
		{
			public void run()
			{
				engine.startNewCampaign(CVEngine.CIV_AMERICANS, CVGameMode.DIFFICULTY_EASY);
			}
		});
		Game.awaitGameMode(engine, CVGameMode.MODE_INTRO);
		assertTrue(engine.m_loadingMode.m_bDoneLoading);
		assertEquals("Battle 1\n\nAncient Era", game.m_introMsg.getNativeString());
		assertEquals("Americans", game.m_armies[0].m_civName.getNativeString());
		assertEquals("Romans", game.m_armies[1].m_civName.getNativeString());

		// First play: the tutorial, its steps forward and back, then '*' skips the rest.
		Game.press(engine, FGEngine.AVK_FIRE);
		Game.awaitGameMode(engine, CVGameMode.MODE_TUTORIAL);
		assertEquals(0, game.m_tutorialStep);
		assertTrue(game.m_tutorialText.startsWith("Welcome, commander."));
		Game.press(engine, FGEngine.AVK_RIGHT);
		assertEquals(1, game.m_tutorialStep);
		assertTrue(game.m_tutorialPointAtX != -1);
		Game.press(engine, FGEngine.AVK_LEFT);
		assertEquals(0, game.m_tutorialStep);
		Game.press(engine, FGEngine.AVK_LEFT_SOFT);
		assertEquals(1, game.m_tutorialStep);
		Game.press(engine, '*');
		Game.awaitGameMode(engine, CVGameMode.MODE_PLAY);
		assertTrue(engine.m_bShowedTutorial);

		// Time the phone keeps the MIDlet paused is left out of the campaign's play time.
		final int[] playTime = new int[1];
		Game.locked(new Runnable()
		{
			public void run()
			{
				playTime[0] = engine.m_campaignPlayTime.elapsedTime();
				FGApp.g_app.pauseApp();
			}
		});
		Thread.sleep(2000);
		FGApp.g_app.startApp();
		Game.awaitMenu(engine, engine.m_UIMode.m_pauseMenu);
		assertTrue(engine.m_campaignPlayTime.elapsedTime() - playTime[0] < 1000);

		// The last war of an era: no tutorial now, and the taunt before a new era begins. Its map
		// (id 1 in the last war) finds no room for the enemy's last building and leaves it out.
		Game.locked(new Runnable()
		{
			public void run()
			{
				engine.m_campaignLevel = 19;
				engine.startCurrentWar();
				game.m_mapID = 1;
				engine.m_modeManager.setMode(game);
			}
		});
		Game.awaitGameMode(engine, CVGameMode.MODE_INTRO);
		assertEquals("", game.m_map.getElementName(game.m_map.getNumElements() - 1));
		assertEquals("Battle 5\n\nModern Era", game.m_introMsg.getNativeString());
		Game.press(engine, FGEngine.AVK_FIRE);
		Game.awaitGameMode(engine, CVGameMode.MODE_SMACKTALK);
		Game.press(engine, FGEngine.AVK_FIRE);
		Game.awaitGameMode(engine, CVGameMode.MODE_PLAY);
	}
}
