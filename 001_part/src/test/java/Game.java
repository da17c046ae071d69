import java.io.File;
import java.util.concurrent.Callable;

import org.microemu.MIDletBridge;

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

	static CVEngine start() throws Exception
	{
		System.setProperty("microedition.locale", "en");
		Launcher.main(new String[] { "--headless", "--appclassloader", "system", "--rms", "memory",
			"--resizableDevice", "240", "320", "--propertiesjad", new File("target/game.jad").getAbsolutePath(),
			"FGApp" });
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return FGEngine.getEngine() != null && ((CVEngine) FGEngine.getEngine()).m_UIMode.m_engine != null;
			}
		});
		return (CVEngine) FGEngine.getEngine();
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
					&& engine.m_UIMode.m_mode == CVUIMode.MODE_MENU && engine.m_UIMode.m_menu == menu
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
				throw new AssertionError("Timed out waiting; failure: " + (FGEngine.getEngine() == null ? null
					: FGEngine.getEngine().m_failStr));
			}
			Thread.sleep(20);
		}
	}
}
