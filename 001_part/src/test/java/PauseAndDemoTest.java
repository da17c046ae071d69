import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class PauseAndDemoTest
{
	@Test
	public void thePauseMenuAndTheEndOfAQuickBattle() throws Exception
	{
		final CVEngine engine = Game.startToMainMenu();
		CVUIMode ui = engine.m_UIMode;
		final CVGameMode game = Game.quickBattle(engine, CVEngine.ERA_REN);

		// The right soft key pauses: play stops until Resume.
		Game.press(engine, FGEngine.AVK_RIGHT_SOFT);
		Game.awaitMenu(engine, ui.m_pauseMenu);
		assertTrue(game.m_bPaused);
		Game.choose(engine, ui.m_pauseMenu, CVUIMode.ITEM_RESUME);
		Game.awaitGameMode(engine, CVGameMode.MODE_PLAY);
		assertFalse(game.m_bPaused);

		// Help from the pause menu comes back to it; the sound item turns sound on.
		Game.press(engine, FGEngine.AVK_RIGHT_SOFT);
		Game.choose(engine, ui.m_pauseMenu, CVUIMode.ITEM_HELP);
		Game.awaitMenu(engine, ui.m_helpMenu);
		Game.press(engine, FGEngine.AVK_RIGHT_SOFT);
		Game.choose(engine, ui.m_pauseMenu, CVUIMode.ITEM_SOUND);
		Game.awaitMenu(engine, ui.m_pauseMenu);
		assertTrue(engine.getSoundManager().getSoundOn());
		// A sound stopped by the next one is only stopped, so it can play again.
		FGSoundManager sounds = engine.getSoundManager();
		synchronized (FGSoundManager.m_synch)
		{
			sounds.doPlay(CVEngine.SND_ART_FIRE);
			Player fire = sounds.m_lastPlayedSound.m_player;
			sounds.doPlay(CVEngine.SND_START_LEVEL);
			assertFalse(fire.getState() == Player.CLOSED);
		}

		// Its tutorial runs in the battle in progress, left with Back or finished with '*', and
		// returns through the help menu to the pause menu.
		CVUnit unit = game.m_armies[1].m_units[game.addUnit(CVUnit.TYPE_INFANTRY, CVGameMode.SIDE_ENEMY, 300)];
		Game.choose(engine, ui.m_pauseMenu, CVUIMode.ITEM_HELP);
		Game.choose(engine, ui.m_helpMenu, CVUIMode.ITEM_TUTORIAL);
		Game.awaitGameMode(engine, CVGameMode.MODE_TUTORIAL);
		Game.press(engine, FGEngine.AVK_RIGHT_SOFT);
		Game.choose(engine, ui.m_helpMenu, CVUIMode.ITEM_TUTORIAL);
		Game.awaitGameMode(engine, CVGameMode.MODE_TUTORIAL);
		Game.press(engine, '*');
		Game.awaitMenu(engine, ui.m_helpMenu);
		Game.press(engine, FGEngine.AVK_RIGHT_SOFT);
		Game.awaitMenu(engine, ui.m_pauseMenu);
		assertEquals(CVEngine.ERA_REN, game.m_era);
		assertTrue(unit.isValid() && game.m_bGameInProgress);

		// A return after the screen was hidden in play shows the pause menu.
		Game.choose(engine, ui.m_pauseMenu, CVUIMode.ITEM_RESUME);
		Game.awaitGameMode(engine, CVGameMode.MODE_PLAY);
		Game.locked(new Runnable()
		{
			public void run()
			{
				engine.onResume();
			}
		});
		Game.awaitMenu(engine, ui.m_pauseMenu);

		// Quit saves and goes to the main menu.
		CVUIMode.bNeedsSaving = true;
		engine.getFileSystem().deleteFile("civ.sav");
		Game.choose(engine, ui.m_pauseMenu, CVUIMode.ITEM_QUIT);
		Game.awaitMenu(engine, ui.m_mainMenu);
		assertFalse(engine.getFileSystem().getFile("civ.sav") == null);

		// The end of a quick battle: the demo's end screen, its link, then the main menu.
		Game.choose(engine, ui.m_mainMenu, CVUIMode.ITEM_QUICK_BATTLE);
		Game.awaitGameMode(engine, CVGameMode.MODE_INTRO);
		assertFalse(game.m_bIsCampaign);
		Game.locked(new Runnable()
		{
			public void run()
			{
				game.win(CVGameMode.SIDE_PLAYER);
			}
		});
		Thread.sleep(CVGameMode.TIME_IGNORE_INPUT + 50);
		Game.press(engine, FGEngine.AVK_FIRE);
		Game.awaitScreen(engine, CVUIMode.MODE_RESULT);
		assertEquals("Thank you for playing the demo!", ui.m_resultText);
		Game.press(engine, FGEngine.AVK_LEFT_SOFT);
		Game.awaitPlatformRequest("http://127.0.0.1/games");
		assertTrue(engine.bMoreGamesExit);
		Game.press(engine, FGEngine.AVK_RIGHT_SOFT);
		Game.awaitMenu(engine, ui.m_mainMenu);
	}
}
