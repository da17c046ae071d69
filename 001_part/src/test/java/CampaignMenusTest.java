import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CampaignMenusTest
{
	/** Ends the running war with the side's win, as its last melee would, and takes the result. */
	private static void endWar(final CVEngine engine, final int winner) throws Exception
	{
		Game.locked(new Runnable()
		{
			public void run()
			{
				engine.m_gameMode.win(winner);
			}
		});
		Game.awaitGameMode(engine, CVGameMode.MODE_OVER);
		Thread.sleep(CVGameMode.TIME_IGNORE_INPUT + 50);
		Game.press(engine, FGEngine.AVK_FIRE);
	}

	private static void toPlay(CVEngine engine) throws Exception
	{
		Game.awaitGameMode(engine, CVGameMode.MODE_INTRO);
		Game.press(engine, FGEngine.AVK_FIRE);
		if (!engine.m_bShowedTutorial)
		{
			Game.awaitGameMode(engine, CVGameMode.MODE_TUTORIAL);
			Game.press(engine, '*');
		}
		Game.waitFor(new java.util.concurrent.Callable<Boolean>()
		{
			public Boolean call()
			{
				return engine.m_gameMode.m_mode == CVGameMode.MODE_PLAY || engine.m_gameMode.m_mode == CVGameMode.MODE_SMACKTALK;
			}
		});
		if (engine.m_gameMode.m_mode == CVGameMode.MODE_SMACKTALK)
		{
			Game.press(engine, FGEngine.AVK_FIRE);
		}
		Game.awaitGameMode(engine, CVGameMode.MODE_PLAY);
	}

	@Test
	public void aCampaignIsChosenFoughtAdvancedLostAndWon() throws Exception
	{
		final CVEngine engine = Game.startToMainMenu();
		CVUIMode ui = engine.m_UIMode;
		assertEquals("New Campaign\nQuick Battle\nHelp\nSettings\nHigh Scores\nAbout\nExit\n", Game.items(ui.m_mainMenu));

		// A new campaign: the civ, then the difficulty, hard not yet offered.
		Game.choose(engine, ui.m_mainMenu, CVUIMode.ITEM_NEW_CAMPAIGN);
		Game.awaitMenu(engine, ui.m_civMenu);
		assertEquals("Romans\nJapanese\nRussians\nAmericans\n", Game.items(ui.m_civMenu));
		Game.choose(engine, ui.m_civMenu, CVUIMode.ITEM_CIV_FIRST + CVEngine.CIV_RUSSIANS);
		Game.awaitMenu(engine, ui.m_difficultyMenu);
		assertEquals("Easy\nMedium\n", Game.items(ui.m_difficultyMenu));
		Game.choose(engine, ui.m_difficultyMenu, CVUIMode.ITEM_DIFFICULTY_FIRST + CVGameMode.DIFFICULTY_MEDIUM);
		toPlay(engine);
		assertEquals(CVEngine.CIV_RUSSIANS, engine.m_campaignPlayerCiv);
		assertEquals(CVGameMode.DIFFICULTY_MEDIUM, engine.m_campaignDifficulty);

		// A won war: the techs the campaign says are due, one track at a time, then the next war.
		endWar(engine, CVGameMode.SIDE_PLAYER);
		Game.awaitScreen(engine, CVUIMode.MODE_TECH);
		assertEquals(1, engine.m_campaignLevel);
		assertEquals("Bronze\nAgriculture\nMasonry\n", Game.items(ui.m_techMenu));
		assertTrue(ui.techDescription().startsWith(engine.getTechName(0, 0)));
		int science = engine.m_campaignSTech[0];
		Game.choose(engine, ui.m_techMenu, CVUIMode.ITEM_TECH_FIRST + 1);
		while (engine.deservesTech(0))
		{
			Game.choose(engine, ui.m_techMenu, CVUIMode.ITEM_TECH_FIRST + 1);
		}
		assertTrue(engine.m_campaignSTech[0] > science);
		toPlay(engine);

		// A lost war: the defeat menu; fighting again replays the same war.
		endWar(engine, CVGameMode.SIDE_ENEMY);
		Game.choose(engine, ui.m_defeatMenu, CVUIMode.ITEM_RETRY);
		toPlay(engine);
		assertEquals(1, engine.m_campaignLevel);
		endWar(engine, CVGameMode.SIDE_ENEMY);
		Game.choose(engine, ui.m_defeatMenu, CVUIMode.ITEM_MAIN_MENU);
		Game.awaitMenu(engine, ui.m_mainMenu);
		assertTrue(Game.items(ui.m_mainMenu).startsWith("Continue Campaign\n"));

		// Continue, win the last war: the time goes into the high scores and hard mode opens.
		Game.locked(new Runnable()
		{
			public void run()
			{
				engine.m_campaignLevel = CVEngine.NUM_ERAS * engine.m_campaignLevelsPerEra - 1;
			}
		});
		Game.choose(engine, ui.m_mainMenu, CVUIMode.ITEM_CONTINUE);
		toPlay(engine);
		endWar(engine, CVGameMode.SIDE_PLAYER);
		Game.awaitScreen(engine, CVUIMode.MODE_RESULT);
		assertTrue(ui.m_resultText.startsWith("Victory!"));
		assertEquals(engine.getScore(), engine.m_highScores[0]);
		assertEquals(CVGameMode.DIFFICULTY_MEDIUM, engine.m_hsDifficulties[0]);
		assertTrue(engine.m_bHardModeUnlocked);
		assertEquals(CVEngine.CAMPAIGN_UNDEFINED, engine.m_campaignLevel);
		Game.press(engine, FGEngine.AVK_RIGHT_SOFT);
		Game.choose(engine, ui.m_mainMenu, CVUIMode.ITEM_NEW_CAMPAIGN);
		Game.choose(engine, ui.m_civMenu, CVUIMode.ITEM_CIV_FIRST);
		Game.awaitMenu(engine, ui.m_difficultyMenu);
		assertEquals("Easy\nMedium\nHard\n", Game.items(ui.m_difficultyMenu));
		assertFalse(Game.items(ui.m_mainMenu).startsWith("Continue"));
	}
}
