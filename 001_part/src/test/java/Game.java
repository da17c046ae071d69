import java.io.File;
import java.util.concurrent.Callable;

import stubs.phone.Launcher;

/**
 * Starts the game in MicroEmulator, headless and in this JVM, from its JAD on a 240x320 screen, and
 * gives keys to its engine. Each test class runs in a JVM of its own.
 */
final class Game
{
	static final long TIMEOUT = 30000;

	private Game()
	{
	}

	/** What MicroEmulator logged, such as the URLs the MIDlet asked the platform to open. */
	static final java.util.List<String> LOG = new java.util.concurrent.CopyOnWriteArrayList<String>();

	static CVEngine start() throws Exception
	{
		return start("memory");
	}

	/** Starts the game with the given record stores: memory, or file to keep them for a restart. */
	static CVEngine start(String rms) throws Exception
	{
		org.microemu.log.Logger.addAppender(new org.microemu.log.LoggerAppender()
		{
			public void append(org.microemu.log.LoggingEvent event)
			{
				LOG.add(event.getMessage());
			}
		});
		System.setProperty("microedition.locale", "en");
		final FGEngine previous = FGEngine.getEngine();
		Launcher.main(new String[] { "--headless", "--appclassloader", "system", "--rms", rms,
			"--resizableDevice", "240", "320", "--propertiesjad", new File("target/game.jad").getAbsolutePath(),
			"FGApp" });
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return FGEngine.getEngine() != null && FGEngine.getEngine() != previous
					&& ((CVEngine) FGEngine.getEngine()).m_UIMode.m_engine != null;
			}
		});
		return (CVEngine) FGEngine.getEngine();
	}

	/** Starts the game and goes through the opening screens, in English with sound off, to the main menu. */
	static CVEngine startToMainMenu() throws Exception
	{
		return startToMainMenu("memory");
	}

	static CVEngine startToMainMenu(String rms) throws Exception
	{
		CVEngine engine = start(rms);
		awaitMenu(engine, engine.m_UIMode.m_languageMenu);
		press(engine, FGEngine.AVK_LEFT_SOFT);
		awaitScreen(engine, CVUIMode.MODE_CONFIRM);
		press(engine, FGEngine.AVK_RIGHT_SOFT);
		awaitScreen(engine, CVUIMode.MODE_MRC);
		press(engine, FGEngine.AVK_LEFT_SOFT);
		awaitMenu(engine, engine.m_UIMode.m_mainMenu);
		return engine;
	}

	/** Moves the menu's selection down to the item with the id, and selects it, as a player does. */
	static void choose(CVEngine engine, CVMenu menu, int itemId) throws Exception
	{
		awaitMenu(engine, menu);
		for (int i = 0; i < menu.m_model.getNumItems() && menu.m_model.getSelectedID() != itemId; i++)
		{
			press(engine, FGEngine.AVK_DOWN);
		}
		if (menu.m_model.getSelectedID() != itemId)
		{
			throw new AssertionError("No item " + itemId);
		}
		press(engine, FGEngine.AVK_LEFT_SOFT);
	}

	/** The texts of the menu's items, one a line. */
	static String items(CVMenu menu)
	{
		StringBuffer items = new StringBuffer();
		for (int i = 0; i < menu.m_model.getNumItems(); i++)
		{
			items.append(menu.m_model.m_strings[i].getNativeString()).append('\n');
		}
		return items.toString();
	}

	/** Waits until the game mode runs and is in the given mode. */
	static void awaitGameMode(final CVEngine engine, final int mode) throws Exception
	{
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return engine.m_modeManager.getCurrentMode() == engine.m_gameMode && engine.m_gameMode.m_mode == mode
					&& engine.m_modeManager.m_nextAction == -1;
			}
		});
	}

	/** From the main menu, starts a quick battle of the era and goes through its intro and tutorial to play. */
	static CVGameMode quickBattle(final CVEngine engine, final int era) throws Exception
	{
		locked(new Runnable()
		{
			public void run()
			{
				engine.m_gameMode.startNewGame(-1, CVGameMode.DIFFICULTY_MEDIUM, era, CVEngine.CIV_ROMANS,
					CVEngine.CIV_JAPANESE, false);
				engine.m_modeManager.setMode(engine.m_gameMode);
			}
		});
		awaitGameMode(engine, CVGameMode.MODE_TUTORIAL);
		press(engine, '*');
		awaitGameMode(engine, CVGameMode.MODE_PLAY);
		return engine.m_gameMode;
	}

	/** Stops the engine's own ticks, so a test ticks the game itself, each tick the given milliseconds. */
	static void freeze(final CVEngine engine, final long tickTime)
	{
		locked(new Runnable()
		{
			public void run()
			{
				engine.m_bPaused = true;
				engine.m_lastTickDuration = tickTime;
			}
		});
	}

	/** Runs the action on the engine's thread of control, holding the lock its ticks hold. */
	static void locked(Runnable action)
	{
		synchronized (FGEngine.EXECUTION_MUTEX)
		{
			action.run();
		}
	}

	/** Waits until the MIDlet asked the platform to open the URL. */
	static void awaitPlatformRequest(final String url) throws Exception
	{
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				for (String message : LOG)
				{
					if (message.endsWith("MIDlet requests that the device handle the following URL: " + url))
					{
						return true;
					}
				}
				return false;
			}
		});
	}

	/** Presses and releases a key, as the phone's canvas hands it to the engine. */
	static void press(CVEngine engine, int key)
	{
		engine.entKeyPressed(key);
		engine.entKeyReleased(key);
	}

	/** Waits until the UI shows the menu. */
	static void awaitMenu(final CVEngine engine, final CVMenu menu) throws Exception
	{
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return engine.m_modeManager.getCurrentMode() == engine.m_UIMode
					&& (engine.m_UIMode.m_mode == CVUIMode.MODE_MENU || engine.m_UIMode.m_mode == CVUIMode.MODE_TECH)
					&& engine.m_UIMode.m_menu == menu
					&& engine.m_modeManager.m_nextAction == -1;
			}
		});
	}

	/** Waits until the UI shows the screen. */
	static void awaitScreen(final CVEngine engine, final int mode) throws Exception
	{
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return engine.m_modeManager.getCurrentMode() == engine.m_UIMode && engine.m_UIMode.m_mode == mode
					&& engine.m_modeManager.m_nextAction == -1;
			}
		});
	}

	static void waitFor(Callable<Boolean> condition) throws Exception
	{
		long end = System.currentTimeMillis() + TIMEOUT;
		while (!condition.call())
		{
			if (System.currentTimeMillis() > end)
			{
				CVEngine engine = (CVEngine) FGEngine.getEngine();
				throw new AssertionError(engine == null ? "Timed out before the engine started" : "Timed out waiting; in "
					+ engine.m_modeManager.getCurrentMode() + ", game mode " + engine.m_gameMode.m_mode + ", UI mode "
					+ engine.m_UIMode.m_mode + ", failure: " + engine.m_failStr);
			}
			Thread.sleep(20);
		}
	}
}
