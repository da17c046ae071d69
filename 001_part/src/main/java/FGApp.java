import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 Called by the system when our MIDlet is loaded. This is the simple wireless
 toolkit entry point.
 
 We contain the MIDlet container, and globals for the program. Different ports
 may incorporate different libs, procedures, or other stuff here.
*/

public class FGApp extends MIDlet implements Runnable
{
	/** The screen displayer, your game's connector to the outside world. */
	protected Display m_display;
	
	/** Our engine. */
	private FGEngine m_engine;
	
	/** Our main thread. Altered by the activation-and-deactivation-of-the-
	 * app methods. */
	private Thread m_thread;
	
	/** The pause flag. True when we are not currently running. */
	private boolean m_bPaused;
	
	/** The rest of the framework supports this one-app model, so
	 * often those lower programs will call this globally. */
	public static FGApp g_app;
	
	/**
	 Game lobby functions. Placeholders; no lobby is supported in this build.
	 */
	
	/** Tells whether this build has a game lobby. */
	public boolean isGameLobbyBuild()
	{
		return false;
	}
	
	/** Sets the kind of score the lobby should expect. */
	public void setGameLobbyScoreType(int scoreType) {}
	
	/** Says whether the game lobby is currently wanting control or not. */
	public boolean isGameLobbyActive()
	{
		return false;
	}
	
	/** Easy initializer for the lobby. */
	public void initGameLobby(FGFont font, int menuSelColour, int menuColour, int menuBackColour, int borderRadius)
	{
	}
	
	/** Whether the game lobby should be given control time. */
	public boolean isGameLobbyIncontrol()
	{
		return false;
	}
	
	/** Hands control over to the lobby's game menu. */
	public void toGameLobbyMenu()
	{
	}
	
	/** Commits a high score to the lobby. */
	public void glPostScore(int score)
	{
	}
		
	/** Ticks the lobby. */
	public void glTick()
	{
	}
	
	/** Draws the lobby. */
	public void glDrawSelf(FGGraphics graphics)
	{
	}
	
	/** Passes a key press to the lobby. */
	public void glKeyPressed(int keyCode)
	{
	}
	
	/** Watchdog stuff, so I can trace those sneaky death bugs. Make sure no one
	 * can use STACKDUMP in production please.
	 */
	public static void stackDump(String strMessage)
	{
		// Throwing and catching at once prints the caller's current stack without ending the call.
		try
		{
			throw new RuntimeException(strMessage);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/** A debug memory dumper. How much memory is free? Let's find out! */
	public static void memDump(String label)
	{
		// Collect first, unless the engine forbids it, so the free figure leaves out garbage that
		// could be reclaimed.
		if(!FGEngine.bInfNoSystemGC)
			System.gc();
		long mem=Runtime.getRuntime().freeMemory();
		System.out.println("Free Mem ("+label+"): "+mem);
	}
	
	
	
	/** Score types: 0 = a number, 1 = a time. */
	public static final int SCORETYPE_NUMBER = 0;
	public static final int SCORETYPE_TIME = 1;
	
	
	/**
	 The constructor. We simply obtain the display and create the engine.
	 */
	public FGApp() throws IOException
	{
		// Save as the global instance of our app.
		FGApp.g_app = this;
		
		// Init the display.
		m_display = Display.getDisplay(this);
		
		// Get an engine.
		m_engine = FGProjectSettings.createEngine();
		// Stays paused until the system calls startApp.
		m_bPaused = true;
	}
	
	/**
	 Called by the system whenever we are "unpaused". This can cause issues
	 if the threads or whatnot haven't yielded from pauseApp().
	 */
	public void startApp()
	{
		try
		{
			// A live main thread is resumed. A new one is started only on the first start or after
			// the old one has ended.
			synchronized(FGEngine.EXECUTION_MUTEX)
			{
				// Expressly flag ourselves not to be paused.
				m_bPaused = false;
				
				// Have we been started?
				if(m_thread!=null && m_thread.isAlive())
					// Resume the engine.
					m_engine.entResume();
				else
				{
					// Make our new thread.
					m_thread = new Thread(this);
					m_thread.start();
				}
			}
		}
		catch(Exception e)
		{
			// Any failure while starting or resuming is reported as fatal and shown to the user.
			e.printStackTrace();
			FGEngine.fatal(e.toString());
			m_engine.showFatalAlert();
		}
	}
	
	/**
	 * True from the moment the main thread runs until it ends.
	 */
	public boolean appWasStarted()
	{
		if(m_thread!=null && m_thread.isAlive())
			return true;
		return false;
	}
	
	/**
	 Pause ourselves. Standard MIDLet dictates that we MUST stop all usage of
	 the display and RMS IO after this call returns.
	 */
	public void pauseApp()
	{
		try
		{
			// Same mutex as startApp, so a pause cannot land midway through a resume.
			synchronized(FGEngine.EXECUTION_MUTEX)
			{
				// Say we paused.
				m_bPaused = true;
				
				// Notify the engine and let it do the rest.
				m_engine.entPause();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			FGEngine.fatal(e.toString());
			m_engine.showFatalAlert();
		}
	}
	
	public boolean isPaused()
	{
		return m_bPaused;
	}
	
	/** Once the app is destroyed, there's no coming back.
	 */
	public void destroyApp(boolean unconditional) throws MIDletStateChangeException
	{
		synchronized(FGEngine.EXECUTION_MUTEX)
		{
			// Tell the engine to exit.
			m_engine.entExitApp();
		}
	}
	
	public static void ignoreWatchdog()
	{
		bIgnoreWatchdog = true;
	}
	
	// Local use only. Ticks and draws the engine, and timesout with respect to the
	// watchdog timer.
	static long lLastLoopTime, lLastPaintTime;
	/**
	 * Starts true, so the first pass after entInit only stamps the clocks.
	 */
	static boolean paintPause, bIgnoreWatchdog = true;
	
	/**
	 The main thread.
	 */
	public void run()
	{
		try
		{
			// Let the engine initialize.
			m_engine.entInit();
			
			while(true)
			{
				// Watchdog: restart the app if the loop stalled or painting paused.
				if(FGEngine.bInfUseWatchdog)
				{
					// A pass right after a stamp only restarts the clocks. Otherwise the app is
					// cycled through pauseApp and startApp if no loop finished within
					// iInfWatchdogTimeout ms, or if paintPause was raised. Because the thread is
					// still alive, startApp then resumes the engine rather than starting a second
					// thread.
					if(bIgnoreWatchdog)
					{
						lLastLoopTime = lLastPaintTime = System.currentTimeMillis();
						bIgnoreWatchdog = false;
						paintPause = false;
					}
					else if(System.currentTimeMillis() > lLastLoopTime+FGEngine.iInfWatchdogTimeout
						|| paintPause)
					{
						if(!isPaused())
						{
							pauseApp();
							startApp();
						}
						lLastLoopTime = lLastPaintTime = System.currentTimeMillis();
						paintPause = false;
					}
				}
				
				// See if we're in the right orientation to run the engine.
				boolean bRightOrientation=true;
				// When portrait or landscape is required, ticks are skipped while the screen is
				// the other way round, but drawing goes on.
				if(FGEngine.bInfPortrait && m_engine.m_midletScreen.getWidth() > m_engine.m_midletScreen.getHeight())
					bRightOrientation=false;
				if(FGEngine.bInfLandscape && m_engine.m_midletScreen.getHeight() > m_engine.m_midletScreen.getWidth())
					bRightOrientation=false;
				// When tickInPaint is set, this loop never ticks the engine.
				if(bRightOrientation && !FGEngine.tickInPaint)
					m_engine.entTick();
				
				// Try to do repaint-serialization. We need this because some platforms'
				// run-as-many-repaints-as-possible model will dominate everything
				// else.
				m_engine.m_bDoRepaint=true;
				m_engine.m_midletScreen.repaint();
				m_engine.m_midletScreen.serviceRepaints();
				// serviceRepaints blocks until the queued paint has run, so that paint happens
				// while m_bDoRepaint is true. The exit check comes after painting and the alive
				// stamp comes last. So a tick or paint longer than the timeout trips the watchdog
				// on the next pass.
				m_engine.m_bDoRepaint=false;
				
				// Get some CPU time.
				Thread.sleep(10);
				
				// Exit?
				if(m_engine.m_bExit)
					break;
					
				// Tell the watchdog that we're still alive (ticking).
				if(FGEngine.bInfUseWatchdog)
					lLastLoopTime = System.currentTimeMillis();
			}
		}
		catch(Exception e)
		{
			// Any exception ends the main loop for good and leaves the fatal alert showing.
			e.printStackTrace();
			FGEngine.fatal(e.toString());
			m_engine.showFatalAlert();
		}
	}
}
