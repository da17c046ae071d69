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

	/** Goes from the war's intro to play; returns the intro's text. */
	private static String toPlay(CVEngine engine) throws Exception
	{
		Game.awaitGameMode(engine, CVGameMode.MODE_INTRO);
		String intro = engine.m_gameMode.m_introMsg.getNativeString();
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
		return intro;
	}

	/** Takes the techs the campaign says are due after a won war, the first track offered each time. */
	private static void takeTechs(CVEngine engine) throws Exception
	{
		CVUIMode ui = engine.m_UIMode;
		while (engine.deservesTech(0))
		{
			Game.awaitMenu(engine, ui.m_techMenu);
			Game.choose(engine, ui.m_techMenu, ui.m_techMenu.m_model.getSelectedID());
		}
	}

	@Test
	public void aCampaignIsChosenFoughtAdvancedLostAndWonWarByWar() throws Exception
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
		Game.choose(engine, ui.m_difficultyMenu, CVUIMode.ITEM_DIFFICULTY_FIRST + CVGameMode.DIFFICULTY_EASY);
		toPlay(engine);
		assertEquals(CVEngine.CIV_RUSSIANS, engine.m_campaignPlayerCiv);
		assertEquals(CVGameMode.DIFFICULTY_EASY, engine.m_campaignDifficulty);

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

		// Continue, and win war by war: five battles in each of the four eras, then the campaign is
		// won, its time goes into the high scores and hard mode opens.
		String[] eras = { "Ancient Era", "Feudal Era", "Renaissance", "Modern Era" };
		Game.choose(engine, ui.m_mainMenu, CVUIMode.ITEM_CONTINUE);
		for (int level = 1; level < 20; level++)
		{
			takeTechs(engine);
			assertEquals("Battle " + (level % 5 + 1) + "\n\n" + eras[level / 5], toPlay(engine));
			endWar(engine, CVGameMode.SIDE_PLAYER);
		}
		Game.awaitScreen(engine, CVUIMode.MODE_RESULT);
		assertTrue(ui.m_resultText.startsWith("Victory!"));
		assertEquals(engine.getScore(), engine.m_highScores[0]);
		assertEquals(CVGameMode.DIFFICULTY_EASY, engine.m_hsDifficulties[0]);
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
