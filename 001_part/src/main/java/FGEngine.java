/*
 * Provides the base game engine for a MIDP application: it loads a comma-separated settings
 * resource (/boxal.inf) into static flags, tracks key and touch state, and drives subclass hooks
 * for ticks, drawing, keys, pause and exit. entInit must run first. It registers the engine, puts
 * a MidletScreen canvas on the display (which fixes the screen size), loads the settings, builds
 * the key table and finally calls init(). The canvas forwards platform paint, key, pointer and
 * visibility callbacks into the ent* methods. The core of each tick, paint and key event runs
 * under EXECUTION_MUTEX, and each is routed to a game lobby whenever FGApp reports one in control.
 * Failures are recorded by fatal() and acted on by the next tick, key press or paint.
 */
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

public abstract class FGEngine {
	public static final boolean OVERRIDE_SCREEN_SIZE = false;
	public static final int OVERRIDE_SCREEN_X = 128;
	public static final int OVERRIDE_SCREEN_Y = 160;

	/**
	 * Size of the parallel key arrays; entInit fills exactly slots 0 to 22, so adding a key means
	 * raising this count and adding a slot there.
	 */
	public static final int NUM_KEYCODES = 23;

	// Standard Java keycodes
	public static final int AVK_1 = '1';
	public static final int AVK_2 = '2';
	public static final int AVK_3 = '3';
	public static final int AVK_4 = '4';
	public static final int AVK_5 = '5';
	public static final int AVK_6 = '6';
	public static final int AVK_7 = '7';
	public static final int AVK_8 = '8';
	public static final int AVK_9 = '9';
	public static final int AVK_0 = '0';
	public static final int AVK_STAR = '*';
	public static final int AVK_POUND = '#';

	// Custom keycodes (directions inherit their values from Canvas)
	public static int AVK_LEFT = Canvas.LEFT;
	public static int AVK_RIGHT = Canvas.RIGHT;
	public static int AVK_UP = Canvas.UP;
	public static int AVK_DOWN = Canvas.DOWN;
	/**
	 * The soft-key and fire codes have no value until setUpForSku assigns them during entInit.
	 */
	public static int AVK_LEFT_SOFT; // Left Soft-button
	public static int AVK_RIGHT_SOFT; // Right Soft-button
	public static int AVK_FIRE;

	/**
	 * Instance codes are assigned in setUpForSku; AVK_SEND and AVK_END are dropped by
	 * entKeyPressed and entKeyReleased, and volume, backspace and quit fill table slots 19 to 22.
	 */
	public int AVK_SEND;
	public int AVK_END;

	public int AVK_CLR;
	public int AVK_VOLUME_UP;
	public int AVK_VOLUME_DOWN;

	public int AVK_BACKSPACE;

	public int AVK_SONYQUIT;

	/**
	 * Lock shared by entPaint, entKeyPressed, entKeyReleased and entTick, so a tick, a key handler
	 * and a frame's drawing do not run at the same time.
	 */
	protected static final Object EXECUTION_MUTEX = new Object();

	public static boolean bSizeChanged = false;

	public static boolean needToPause = false;
	/**
	 * When true, MidletScreen.paint runs entTick before each draw; processInfVariables sets it
	 * when the inf key 200 line contains TICK_IN_PAINT, and showFatalAlert reads it to decide
	 * whether to block.
	 */
	public static boolean tickInPaint = false;

	// inf flags
	static final int INF_CALL_SERIALLY = 1;
	static final int INF_FIXED_SLEEP = 2;
	static final int INF_NO_SYSTEM_GC = 3;
	static final int INF_USE_WATCHDOG = 11;
	static final int INF_IGNORE_HIDE_NOTIFY = 12;
	static final int INF_INTERRUPT_VIA_START_APP = 13;
	static final int INF_FORCE_SIZE = 21;
	static final int INF_FORCE_NO_FLIPPING_CODE = 22;
	static final int INF_FORCE_USE_ALTERNATE_SIZE_DETECT = 23;
	static final int INF_FORCE_KEYS = 41;
	static final int INF_NO_TOUCH = 42;
	static final int INF_NO_QWERTY = 43;
	static final int INF_MMAPI = 60;
	static final int INF_MUSIC_ON = 61;
	static final int INF_SFX_ON = 63;
	static final int INF_ALERTS = 65;
	static final int INF_BEEPS_ON = 68;
	static final int INF_SOUND_THREAD = 73;
	static final int INF_SET_VOLUME = 74;
	static final int INF_SOUND_LISTENER = 76;
	static final int INF_SOUND_PREFETCH = 77;
	static final int INF_SOUND_REALIZE = 78;
	static final int INF_SOUND_DEALLOCATE = 79;
	static final int INF_SOUND_RELOAD = 80;
	static final int INF_SOUND_RELOAD_ALL = 81;
	static final int INF_SOUND_STOP_BEFORE = 82;
	static final int INF_SOUND_LOOP_FIX = 83;
	static final int INF_DOUBLE_TAP = 101;
	static final int INF_VIBRATION = 102;
	static final int INF_ALT_BUYMORE_LOGIC = 103;
	static final int INF_USE_MIDP_IMAGE = 111;
	static final int INF_MIDP_IMAGE_FRAME_BUFFER = 112;
	static final int INF_NO_RT_DEPACK = 113;
	static final int INF_NO_MIDP_IMAGES = 114;
	static final int INF_FILE_CACHE_ALWAYS_ON = 115;
	static final int INF_ORIENTATION = 131;
	/**
	 * These three are not keys but the values of field 1 on the INF_ORIENTATION line.
	 */
	static final int INF_ORIENTATION_PORTRAIT = 1;
	static final int INF_ORIENTATION_LANDSCAPE = 2;
	static final int INF_ORIENTATION_ANY = 3;
	static final int INF_PROJECT_DEFINES = 200;

	/**
	 * Returned by getParamInt when the key line, or the requested field on it, is missing or
	 * empty.
	 */
	static final int VALUE_NOT_SET = -999;

	/**
	 * lastInfKey and value cache the most recently fetched line, so repeated lookups of one key,
	 * as processInfVariables does field by field, skip the Hashtable; -1 means nothing is cached.
	 */
	static int lastInfKey = -1;
	static String value;
	static final char SEP = ',';

	/**
	 * Filled by readBoxalInf, then set back to null once processInfVariables has copied everything
	 * into the static fields, so later getParam calls give their not-found results.
	 */
	static Hashtable infs;

	static Vector vInfLines;
	static boolean bInfCallSerially = false;
	static boolean bInfFixedSleep = false;
	static int iInfFixedSleepLength = -1;
	static boolean bInfNoSystemGC = false;
	static boolean bInfUseWatchdog = false;
	static int iInfWatchdogTimeout = -1;
	static boolean bInfIgnoreHideNotify = false;
	static boolean bInfInterruptViaStartApp = false;
	static boolean bInfForceSize = false;
	static int iInfForcedWidth = -1;
	static int iInfForcedHeight = -1;
	static boolean bInfNoFlippingCode = false;
	static boolean bInfNoCreateRGB = false;
	static boolean bInfUseAlternateSizeDetect = false;
	static int iInfSizeDetectMethod = -1;
	static boolean bInfForceKeys = false;
	static int iInfLSK = -1;
	static int iInfRSK = -1;
	static int iInfFire = -1;
	static int iInfUp = -1;
	static int iInfDown = -1;
	static int iInfLeft = -1;
	static int iInfRight = -1;
	static boolean bInfNoTouch = false;
	static boolean bInfNoQwerty = false;
	/**
	 * These true defaults only last when no settings file is processed; once one is, each flag
	 * becomes true only if its key line is present.
	 */
	static boolean bInfMMAPI = true;
	static boolean bInfMusicOn = true;
	static int iInfMusicType = 1;
	static boolean bInfSFXOn = true;
	static int iInfSFXType = 1;
	static boolean bInfAlertsOn = false;
	static int iInfAlertOne = -1;
	static int iInfAlertTwo = -1;
	static boolean bInfBeepsOn = false;
	static int iInfMinPitch = -1;
	static int iInfMaxPitch = -1;
	static int iInfMinDuration = -1;
	static int iInfBeepVolume = -1;
	static boolean bInfSoundThread = false;
	static boolean bInfSetVolume = false;
	static int iInfMaxVolume = -1;
	static boolean bInfSoundListener = false;
	static boolean bInfSoundPrefetch = false;
	static boolean bInfSoundRealize = false;
	static boolean bInfSoundDeallocate = false;
	static boolean bInfSoundReload = false;
	static boolean bInfSoundReloadAll = false;
	static boolean bInfSoundStopBefore = false;
	static boolean bInfSoundLoopfix = false;
	static int iInfDoubleTap = -1;
	static boolean bInfVibration = false;
	static boolean bInfAltBuymoreLogic = false;
	static int iInfAltBuymoreMethod = -1;
	static boolean bInfUseMIDPImage;
	static boolean bInfMIDPImageFrameBuffer;
	static boolean bInfNoRTDepack;
	static boolean bInfNoMIDPImages;
	static boolean bInfFileCacheAlwaysOn;
	static String sInfProjectDefines = "EMPTY";
		
	static boolean bInfRotationEnabled = false;
	static boolean bInfPortrait = false;
        static boolean bInfLandscape = false;
        static boolean bInfAnyOrientation = false;
        

	// Parameter lookup on the lines read from the inf file
	static boolean getParamBool(int key, int index) {
		if (infs == null) {
		return false;
		}

		String stringVal = getParamString(key, index);
		if (stringVal != null) {
			if (stringVal.equals(""))
			return false;
			return true;
		}
		return false;
	}

	/**
	 * Example: the line "2,30" gives getParamInt(2, 1) == 30 and getParamInt(2, 2) ==
	 * VALUE_NOT_SET. A non-numeric field makes Integer.valueOf throw NumberFormatException, which
	 * this method does not catch.
	 */
	static int getParamInt(int key, int index) {
		if (infs == null) {
		return VALUE_NOT_SET;
		}

		String stringVal = getParamString(key, index);
		if (stringVal != null) {
			if (stringVal.equals(""))
			return VALUE_NOT_SET;
			return Integer.valueOf(stringVal).intValue();
		}
		return VALUE_NOT_SET;
	}

	/**
	 * Fields are counted from the start of the stored line, key included. For "11,1,5000", index 0
	 * returns "11", index 1 "1", index 2 "5000" and index 3 null. The text up to the next
	 * separator, or to the end of the line, is trimmed and returned.
	 */
	static String getParamString(int key, int index) {
		if (infs == null) {
		return null;
		}

		// On a miss the cache is reset to -1, so the next call looks the key up again instead of
		// reading a leftover line.
		if (lastInfKey != key) {
			value = (String) infs.get(new Integer(key));
			lastInfKey = key;
			if (value == null) {
				lastInfKey = -1;
				return null;
			}
		}

		int pos = -1;
		// Each pass moves pos to the next separator; running out before index separators are found
		// means the field does not exist.
		for (int i = 0; i < index; i++) {
			pos = value.indexOf(SEP, pos + 1);
			if (pos == -1) {
				return null;
			}
		}

		int sepPos = value.indexOf(SEP, pos + 1);

		if (sepPos == -1) {
			return value.substring(pos + 1).trim();
		}

		return value.substring(pos + 1, sepPos).trim();
	}

	// getParamCount
	static int getParamCount(int key) {
		return -1;
	}

	/**
	 * Copies every known setting into the static fields; it only reads data while infs is set,
	 * which readBoxalInf ensures by calling it before clearing the table.
	 */
	static void processInfVariables() {
		bInfCallSerially = getParamBool(INF_CALL_SERIALLY, 0);
		bInfFixedSleep = getParamBool(INF_FIXED_SLEEP, 0);
		iInfFixedSleepLength = getParamInt(INF_FIXED_SLEEP, 1);
		bInfNoSystemGC = getParamBool(INF_NO_SYSTEM_GC, 0);

		bInfUseWatchdog = getParamBool(INF_USE_WATCHDOG,0);
		iInfWatchdogTimeout = getParamInt(INF_USE_WATCHDOG, 1);
		bInfIgnoreHideNotify = getParamBool(INF_IGNORE_HIDE_NOTIFY, 0);
		bInfInterruptViaStartApp = getParamBool(INF_INTERRUPT_VIA_START_APP, 0);
		bInfForceSize = getParamBool(INF_FORCE_SIZE, 0);
		iInfForcedWidth = getParamInt(INF_FORCE_SIZE, 1);
		iInfForcedHeight = getParamInt(INF_FORCE_SIZE, 2);
		bInfNoFlippingCode = getParamBool(INF_FORCE_NO_FLIPPING_CODE, 0);
		bInfUseAlternateSizeDetect = getParamBool(
				INF_FORCE_USE_ALTERNATE_SIZE_DETECT, 0);
		iInfSizeDetectMethod = getParamInt(
				INF_FORCE_USE_ALTERNATE_SIZE_DETECT, 1);
		bInfForceKeys = getParamBool(INF_FORCE_KEYS, 0);
		iInfLSK = getParamInt(INF_FORCE_KEYS, 1);
		iInfRSK = getParamInt(INF_FORCE_KEYS, 2);
		iInfFire = getParamInt(INF_FORCE_KEYS, 3);
		iInfUp = getParamInt(INF_FORCE_KEYS, 4);
		iInfDown = getParamInt(INF_FORCE_KEYS, 5);
		iInfLeft = getParamInt(INF_FORCE_KEYS, 6);
		iInfRight = getParamInt(INF_FORCE_KEYS, 7);
		bInfNoTouch = getParamBool(INF_NO_TOUCH, 0);
		bInfNoQwerty = getParamBool(INF_NO_QWERTY, 0);
		bInfMMAPI = getParamBool(INF_MMAPI, 0);
		bInfMusicOn = getParamBool(INF_MUSIC_ON, 0);
		iInfMusicType = getParamInt(INF_MUSIC_ON, 1);
		bInfSFXOn = getParamBool(INF_SFX_ON, 0);
		iInfSFXType = getParamInt(INF_SFX_ON, 1);
		bInfAlertsOn = getParamBool(INF_ALERTS, 0);
		iInfAlertOne = getParamInt(INF_ALERTS, 1);
		iInfAlertTwo = getParamInt(INF_ALERTS, 2);
		bInfBeepsOn = getParamBool(INF_BEEPS_ON, 0);
		iInfMinPitch = getParamInt(INF_BEEPS_ON, 1);
		iInfMaxPitch = getParamInt(INF_BEEPS_ON, 2);
		iInfMinDuration = getParamInt(INF_BEEPS_ON, 3);
		iInfBeepVolume = getParamInt(INF_BEEPS_ON, 4);
		bInfSoundThread = getParamBool(INF_SOUND_THREAD, 0);
		
		bInfSetVolume = getParamBool(INF_SET_VOLUME, 0);
		iInfMaxVolume = getParamInt(INF_SET_VOLUME, 1);

		bInfSoundListener = getParamBool(INF_SOUND_LISTENER, 0);
		bInfSoundPrefetch = getParamBool(INF_SOUND_PREFETCH, 0);
		bInfSoundRealize = getParamBool(INF_SOUND_REALIZE, 0);
		bInfSoundDeallocate = getParamBool(INF_SOUND_DEALLOCATE, 0);
		bInfSoundReload = getParamBool(INF_SOUND_RELOAD, 0);
		bInfSoundReloadAll = getParamBool(INF_SOUND_RELOAD_ALL, 0);
		bInfSoundStopBefore = getParamBool(INF_SOUND_STOP_BEFORE, 0);
		bInfSoundLoopfix = getParamBool(INF_SOUND_LOOP_FIX, 0);

		iInfDoubleTap = getParamInt(INF_DOUBLE_TAP, 1);
		bInfVibration = getParamBool(INF_VIBRATION, 0);
		bInfAltBuymoreLogic = getParamBool(INF_ALT_BUYMORE_LOGIC, 0);
		iInfAltBuymoreMethod = getParamInt(INF_ALT_BUYMORE_LOGIC, 1);

		bInfUseMIDPImage = getParamBool(INF_USE_MIDP_IMAGE, 0);
		bInfMIDPImageFrameBuffer = getParamBool(
				INF_MIDP_IMAGE_FRAME_BUFFER, 0);
		bInfNoRTDepack = getParamBool(INF_NO_RT_DEPACK, 0);
		bInfNoMIDPImages = getParamBool(INF_NO_MIDP_IMAGES, 0);
		bInfFileCacheAlwaysOn = getParamBool(INF_FILE_CACHE_ALWAYS_ON, 0);

		sInfProjectDefines = getParamString(INF_PROJECT_DEFINES, 0);
		// The short-circuit matters: value holds the key 200 line only after getParamBool has
		// fetched it, so the whole line, not just one field, is searched for TICK_IN_PAINT.
		if (getParamBool(INF_PROJECT_DEFINES, 0) &&
		value.indexOf("TICK_IN_PAINT") >= 0) tickInPaint = true;

		bInfRotationEnabled = getParamBool(INF_ORIENTATION, 0);
		// Field 1 selects 1 portrait, 2 landscape or 3 any; a missing field gives VALUE_NOT_SET,
		// leaving all three false and triggering the fallback below.
		bInfPortrait = getParamInt(INF_ORIENTATION, 1)==INF_ORIENTATION_PORTRAIT;
		bInfLandscape = getParamInt(INF_ORIENTATION, 1)==INF_ORIENTATION_LANDSCAPE;
		bInfAnyOrientation = getParamInt(INF_ORIENTATION, 1)==INF_ORIENTATION_ANY;
                System.out.println(""+bInfPortrait+" "+bInfLandscape+" "+bInfAnyOrientation);
                
		// A missing timeout (VALUE_NOT_SET) or anything under 1000 ms is raised to 1000, so a line
		// "11" alone enables the watchdog with a one-second limit.
		if (iInfWatchdogTimeout < 1000) {
			iInfWatchdogTimeout = 1000; //minimum
		}

                // no fixed orientation given, so take the current screen shape; with 'any' the
                // game runs in either shape
                if(bInfPortrait == false && bInfLandscape == false && bInfAnyOrientation == false)
                {
                    // This needs the screen size to be known already, which entInit ensures by
                    // creating MidletScreen before reading the inf; with a forced size the forced
                    // values are compared. Equal width and height count as portrait.
                    if(getScreenWidth() > getScreenHeight()) {
                        bInfLandscape = true; bInfPortrait = false;
                    } else {
                        bInfPortrait = true; bInfLandscape = false;
                    }
                }
	}

	/**
	 * Returns true only when the resource exists and every line parsed; any exception, such as one
	 * from a non-numeric key, is printed and gives false.
	 */
	static boolean readBoxalInf() {
		String filename = "/boxal.inf";
		InputStream is;
		try {
			is = filename.getClass().getResourceAsStream(filename);
			if (is == null) {
				System.out.println("no stream");
				return false;
			}
			try {
				StringBuffer sb = new StringBuffer();
				infs = new Hashtable();

				int i;
				while ((i = is.read()) != -1) {
					// Each byte is cast straight to a char, so the file is read as single-byte
					// text.
					char c = (char) i;
					// Only text ended by '\n' is stored; characters after the last newline never
					// reach the table.
					if (c == '\n') {
						String line = sb.toString().trim();
						int comma = line.indexOf(SEP);
						// With no separator, the whole line is the key: "42\r" gives "42". A blank
						// line holds no entry.
						if (comma == -1)
						comma = line.length();

						if (line.length() > 0)
						infs.put(new Integer(Integer.parseInt(line.substring(0, comma))), line);

						sb.delete(0, sb.length());
					} else
					sb.append(c);
				}
				is.close();
				processInfVariables();
				infs=null;//finished with hashtable
				return true;
			} catch (Exception e) {
				System.out.println(e.toString());
				try { is.close(); } catch (Exception ex) {}
				return false;
			}
		} catch (Exception e) {
			System.out.println(e.toString());
			return false;
		}
	}

	//
	// Framework methods. Implement these in your Application
	//

	public void init() {
	}

	public void onKeyPressed(int keyCode) {
	}

	public void onKeyReleased(int keyCode) {
	}

	public void onDrawSelf(FGGraphics g) {
	}


	public void onTick() {
	}
	public void onPause() {
	}
	public void onResume() {
	}
	public void onExitApp() {
	}

	/**
	 * MidletScreen calls this in its constructor; returning true switches the canvas to
	 * full-screen mode before its size is first read.
	 */
	public boolean isFullScreenApp() {
		return true;
	}

	private static FGEngine g_engine;

	/**
	 * Set by entInit and null until then.
	 */
	public static FGEngine getEngine() {
		return g_engine;
	}

	//
	// Key Handling
	//
	public boolean isKeyDown(int keyCode) {
		for (int i = 0; i < NUM_KEYCODES; i++) {
			if (m_keyIDs[i] == keyCode) {
				return m_bKeyStates[i];
			}
		}
		return false;
	}

	// Register whether at the current tick a keypress was made. This value
	// is reset at the end of every tick.
	public boolean wasKeyDownSinceTick(int keyCode) {
		for (int i = 0; i < NUM_KEYCODES; i++) {
			if (m_keyIDs[i] == keyCode) {
				return m_bKeysWereDown[i];
			}
		}
		return false;
	}

	//
	// App Failure
	//
	public static void fatal(String errString) {
		FGEngine eng = FGEngine.getEngine();

		if (eng.m_bFailed)
		return;

		if (errString == null)
		eng.m_failStr = "Unspecified Fatal Error.";
		else
		eng.m_failStr = errString;

		if (g_log.length() > 0) {
			eng.m_failStr += ":";
			eng.m_failStr += g_log;
		}

		eng.m_bFailed = true;

		try {
			throw new RuntimeException("Fatal called: " + errString);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean hasFailed() {
		return m_bFailed;
	}

	/**
	 * A size forced by inf key 21 takes priority over the size measured by MidletScreen.
	 */
	public static int getScreenWidth() {
		if (bInfForceSize)
		return iInfForcedWidth;
		return m_screenWidth;
	}

	public static int getScreenHeight() {
		if (bInfForceSize)
		return iInfForcedHeight;
		return m_screenHeight;
	}

	public FGString getSku() {
		return m_skuName;
	}

	// 
	// Application control
	//
	public void exitApp() {
		// destroyApp(true) runs the MIDlet's own cleanup before notifyDestroyed tells the platform
		// the MIDlet has ended; a MIDletStateChangeException skips notifyDestroyed.
		try {
			FGApp.g_app.destroyApp(true);
			FGApp.g_app.notifyDestroyed();
		} catch (MIDletStateChangeException s) {
		}
	}

	// Get the amount of time (in milliseconds) taken to perform the last
	// complete tick.
	//
	// This can be useful for making sure your updates move objects a certain
	// amount per second, independent of the frame rate of the machine.
	//
	public int getTickTime() {
		// m_lastTickDuration is measured in entTick just before onTick, so inside onTick this is
		// the gap since the previous tick's timer reset.
		return (int) m_lastTickDuration;
	}

	/**
	 * entResume also calls this, so the first tick after a pause does not count the paused time.
	 */
	public void resetTickTimer() {
		m_lastTickTime = System.currentTimeMillis();
	}

	//
	// Random numbers
	//
	public int rand() {
		// A linear congruential step with 32-bit wraparound, keeping the bits above 16 reduced
		// modulo 32768. From seed 1: 1103515245 + 12345 = 1103527590, divided by 65536 gives
		// 16838, and modulo 32768 that stays 16838. Negative remainders are flipped, so results
		// lie in 0 to 32767.
		m_nextRandNum = m_nextRandNum * 1103515245 + 12345;
		int randNum = (m_nextRandNum / 65536) % 32768;

		if (randNum < 0)
		randNum = -randNum; // Always positive

		return randNum;
	}

	// Set seed to some value.
	public void srand(int nextRandNum) {
		m_nextRandNum = nextRandNum;
	}

	// Use timer for random number seed. 
	public void srand() {
		// The cast keeps only the low 32 bits of the millisecond clock; the constructor seeds this
		// way.
		int time = (int) System.currentTimeMillis();
		srand(time);
	}

	//
	// Accessors
	//
	public FGFileSystem getFileSystem() {
		return m_fileSystem;
	}

	public FGSoundManager getSoundManager() {
		return m_soundManager;
	}

	public FGPointerList getTimerRegistry() {
		if (m_timerRegistry == null)
		m_timerRegistry = new FGPointerList();
		return m_timerRegistry;
	}

	//
	// Internal stuff
	//
	protected boolean[] m_bKeyStates = new boolean[NUM_KEYCODES];
	protected boolean[] m_bKeysWereDown = new boolean[NUM_KEYCODES];
	protected int[] m_keyIDs = new int[NUM_KEYCODES];
	protected boolean m_bFailed = false;

	public MidletScreen m_midletScreen;

	public boolean m_bDoRepaint = false;
	/**
	 * Static so MidletScreen can set them; -1 until the first MidletScreen is built.
	 */
	private static int m_screenWidth = -1, m_screenHeight = -1;

	private int m_nextRandNum;

	long m_lastTickTime, m_lastTickDuration;

	private FGFileSystem m_fileSystem = new FGFileSystem();
	public FGSoundManager m_soundManager = new FGSoundManager();
	private FGGraphics m_graphics = new FGGraphics();

	public boolean m_bExit;
	public FGString m_skuName = new FGString(); //sku name

	public FGEngine() {
		srand();
	}

	/**
	 * Any release clears every held state, not just the released key, while m_bKeysWereDown stays
	 * set until the tick ends. A press marks every slot carrying that code.
	 */
	public void keyStateChange(int avk, boolean bDown) {
		if (!bDown) {
			clearKeyStates();
			return;
		}

		for (int i = 0; i < NUM_KEYCODES; i++) {
			if (m_keyIDs[i] == avk) {
				m_bKeyStates[i] = bDown;
				if (bDown) {
					m_bKeysWereDown[i] = true;
				}
			}
		}
	}

	public void clearKeyStates() {
		for (int i = 0; i < NUM_KEYCODES; i++) {
			m_bKeyStates[i] = false;
		}
	}

	public void clearKeyWasStates() {
		for (int i = 0; i < NUM_KEYCODES; i++) {
			m_bKeysWereDown[i] = false;
		}
	}

	/**
	 * Order matters: the canvas must exist before readBoxalInf so the orientation fallback can
	 * read its size, and setUpForSku must run before the forced keys override its soft-key and
	 * fire codes. The key table is filled only after both, and init() runs last, once the file
	 * system and sound are initialized.
	 */
	public void entInit() {
		g_engine = this;
		m_midletScreen = new MidletScreen(this);
		FGApp.g_app.m_display.setCurrent(m_midletScreen);
		
		if (!readBoxalInf()) {
			System.out.println("No boxal inf found, will result in a standard setup");
		}

		m_lastTickTime = System.currentTimeMillis();

		setUpForSku();

		// check for value forcing from inf
		if (bInfForceKeys) {
			// A field missing from the key 41 line leaves VALUE_NOT_SET (-999) as that key's code.
			AVK_LEFT = iInfLeft;
			AVK_RIGHT = iInfRight;
			AVK_UP = iInfUp;
			AVK_DOWN = iInfDown;
			AVK_LEFT_SOFT = iInfLSK;
			AVK_RIGHT_SOFT = iInfRSK;
			AVK_FIRE = iInfFire;
		}

		m_keyIDs[0] = AVK_1;
		m_keyIDs[1] = AVK_2;
		m_keyIDs[2] = AVK_3;
		m_keyIDs[3] = AVK_4;
		m_keyIDs[4] = AVK_5;
		m_keyIDs[5] = AVK_6;
		m_keyIDs[6] = AVK_7;
		m_keyIDs[7] = AVK_8;
		m_keyIDs[8] = AVK_9;
		m_keyIDs[9] = AVK_0;
		m_keyIDs[10] = AVK_STAR;
		m_keyIDs[11] = AVK_POUND;
		m_keyIDs[12] = AVK_LEFT;
		m_keyIDs[13] = AVK_RIGHT;
		m_keyIDs[14] = AVK_UP;
		m_keyIDs[15] = AVK_DOWN;
		m_keyIDs[16] = AVK_LEFT_SOFT;
		m_keyIDs[17] = AVK_RIGHT_SOFT;
		m_keyIDs[18] = AVK_FIRE;
		m_keyIDs[19] = AVK_VOLUME_UP;
		m_keyIDs[20] = AVK_VOLUME_DOWN;
		m_keyIDs[21] = AVK_BACKSPACE;
		m_keyIDs[22] = AVK_SONYQUIT;

		// Both state arrays start cleared, so no key appears held or pressed before the first
		// event.
		clearKeyStates();
		clearKeyWasStates();

		m_fileSystem.init();
		m_soundManager.init();

		init();
	}

	public String getProperty(String key) {
		return FGApp.g_app.getAppProperty(key);
	}

	/**
	 * Sets fixed codes for this build: the negative soft-key and fire codes are registered in the
	 * table, so MidletScreen.getGameAction passes them through unchanged. m_bOffscreen false makes
	 * entPaint draw straight to the canvas.
	 */
	private void setUpForSku() {
		AVK_LEFT_SOFT = -6;
		AVK_RIGHT_SOFT = -7;
		AVK_FIRE = -5;
		AVK_CLR = -350;
		AVK_VOLUME_UP = -360;
		AVK_VOLUME_DOWN = -370;
		AVK_BACKSPACE = -380;
		AVK_SONYQUIT = -390;
		AVK_SEND = -400;
		AVK_END = -410;
		m_bOffscreen = false;
	}

	boolean m_bOffscreen = false;
	Image m_offscreenImg = null;
	Graphics m_offscreenG = null;

	//
	// Sequential functionality
	//
	public void entPaint(Graphics g) {
		// Nothing is drawn while paused, after a pause until entTick has run onResume and cleared
		// m_bWasPaused, or before m_bDoRepaint is set.
		if (m_bPaused)
		return;
		if (m_bWasPaused)
		return;
		if (!m_bDoRepaint)
		return;

		if (hasFailed()) {
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, getScreenWidth(), m_screenHeight);
			return;
		}

		synchronized (EXECUTION_MUTEX) {
		
			
			Graphics midpGraphics = g; // Take the midp one
	
			// The offscreen image is created lazily at the current screen size, reused afterwards,
			// and copied to the canvas once the frame is drawn.
			if (m_bOffscreen) {
				if ((m_offscreenG == null) || (m_offscreenImg == null)) {
					m_offscreenImg = Image.createImage(m_screenWidth, m_screenHeight);
					m_offscreenG = m_offscreenImg.getGraphics();
				}
				midpGraphics = m_offscreenG;
			}
	
			// make sure the clip is still reasonable
			midpGraphics.setClip(0, 0, m_screenWidth, m_screenHeight);
	
			m_graphics.setGraphics(midpGraphics);
			
			// When FGApp reports the game lobby in control, the lobby draws instead of the game's
			// onDrawSelf; ticks and key presses are routed the same way.
			if (FGApp.g_app.isGameLobbyIncontrol()) {
				FGApp.g_app.glDrawSelf(m_graphics);
			} else {
				onDrawSelf(m_graphics);
			} 
			
			if (m_bOffscreen) {
				g.drawImage(m_offscreenImg, 0, 0, 0 | Graphics.LEFT | Graphics.TOP);
			}
		}

	}

	public void entKeyPressed(int key) {
		if (m_bPaused)
		return;

		if (key == AVK_SEND || key == AVK_END) {
			return;
		}

		// Key 0 is what getGameAction gives for a code with no game action, so it is discarded.
		// After a failure, any key press exits the app instead of reaching the game.
		if (key == 0)
		return;

		synchronized (EXECUTION_MUTEX) {
			if (hasFailed()) {
				exitApp();
				return;
			}

			keyStateChange(key, true);
			if (FGApp.g_app.isGameLobbyIncontrol()) {
				FGApp.g_app.glKeyPressed(key);
			} else {
				onKeyPressed(key);
			}
		}
	}

	public void entKeyReleased(int key) {
		if (m_bPaused)
		return;

		if (key == AVK_SEND || key == AVK_END) {
			return;
		}

		if (key == 0)
		return;

		synchronized (EXECUTION_MUTEX) {
			keyStateChange(key, false);

			// Releases always go to onKeyReleased, even while the game lobby is in control, unlike
			// presses and ticks.
			onKeyReleased(key);
		}
	}

	private FGPointerList m_timerRegistry = new FGPointerList();

	boolean m_bPaused = false;
	private boolean m_bWasPaused = false;
	private long m_pauseTime = 0;

	// time between last tick and this one.
	public void entTick() {
		if (m_bPaused)
		return;

		// Runs once, on the first unpaused tick after entPause: keys held when the pause began are
		// cleared, timers are shifted, and onResume is called before any new onTick.
		if (m_bWasPaused) {
			// shift running timers by the time spent paused
			clearKeyStates();
			clearKeyWasStates();
			// pauseDelta is measured from the time entPause recorded; each running timer is
			// advanced by its negative, so a 3000 ms pause gives advance(-3000).
			int pauseDelta = (int) (System.currentTimeMillis() - m_pauseTime);
			for (int i = 0; i < m_timerRegistry.getNumPointers(); i++) {
				FGTimer t = (FGTimer) m_timerRegistry.getPointer(i);
				if (!t.isPaused())
				t.advance(-pauseDelta);
			}

			m_bWasPaused = false;
			onResume();
		}

		if (hasFailed()) {
			// showFatalAlert never returns but on the paint thread, so the thread calling entTick
			// stays blocked from here on.
			showFatalAlert();
			return;
		}

		synchronized (EXECUTION_MUTEX) {
			m_lastTickDuration = System.currentTimeMillis() - m_lastTickTime;

			// Two ticks in the same millisecond skip onTick without resetting m_lastTickTime, so
			// the elapsed time carries into the next tick and onTick never sees a zero duration.
			if (m_lastTickDuration <= 0)
			return;

			resetTickTimer(); // the tick timer is reset before onTick
			if (FGApp.g_app.isGameLobbyIncontrol()) {
				FGApp.g_app.glTick();
			} else {
				onTick();
			} 
			
			// Pressed-since-tick flags therefore last for exactly one onTick.
			clearKeyWasStates();
		}
	}

	/**
	 * Repeat calls while paused do nothing. m_pauseTime and m_bWasPaused let entTick shift timers
	 * and call onResume later; entResume only clears m_bPaused, so onResume waits for the next
	 * tick.
	 */
	public void entPause() {
		if (m_bPaused)
		return;

		m_bPaused = true;
		m_soundManager.doStop();

		m_bWasPaused = true;
		m_pauseTime = System.currentTimeMillis();

		onPause();
	}

	public void entResume() {
		if (!m_bPaused)
		return;

		{
			m_bPaused = false;
			resetTickTimer();
		}
	}

	public void entExitApp() {
		// onExitApp runs before sound shuts down; entExitAppQuiet skips onExitApp and also drops
		// the sound manager.
		m_bExit = true;
		onExitApp();
		m_soundManager.shutDown();
	}

	public void entExitAppQuiet() {
		m_bExit = true;
		m_soundManager.shutDown();
		m_soundManager = null;
	}

	protected String m_failStr;

	public void showFatalAlert() {
		Alert alert = new Alert("Fatal");
		alert.setString(m_failStr);
		// Alert.FOREVER keeps the alert shown until the user dismisses it.
		alert.setTimeout(Alert.FOREVER);
		FGApp.g_app.m_display.setCurrent(alert);
		
		// Called from paint (tick-in-paint), it returns so the display can show the alert;
		// elsewhere doLoop is never cleared, so this loop never exits.
		boolean doLoop=!tickInPaint;
		while(doLoop==true) {
			// block here for good instead of returning
			try {
				Thread.sleep(100);
			} catch (Exception e) {}
		}
		
	}

	public boolean isUsingAlternateHeap() {
		return false;
	}

	public void setAlternateHeapSize(int size) {
	}

	public void useAlternateHeap(boolean useAlternate) {
	}

	//this is onscreen canvas redraw!!!
	static class MidletScreen extends Canvas {
		private final FGEngine engine;
		
		public MidletScreen(FGEngine engine) {
			this.engine = engine;
			bFirstPaint = true;
			if (engine.isFullScreenApp())
			setFullScreenMode(true);

			// Only the first canvas built records the size; later changes arrive through
			// sizeChanged.
			if (m_screenWidth == -1) {
				m_screenWidth = getWidth();
				m_screenHeight = getHeight();
			}
		}

		protected void sizeChanged(int w, int h) {
			m_screenWidth = w;
			m_screenHeight = h;
		}

		boolean bFirstPaint;

		public void paint(Graphics g) {
			// Size-detect method 1 takes the clip of the first paint as the screen size instead of
			// getWidth and getHeight.
			if (bFirstPaint && bInfUseAlternateSizeDetect && iInfSizeDetectMethod == 1) {
				bFirstPaint = false;
				m_screenWidth = g.getClipWidth();
				m_screenHeight = g.getClipHeight();
			}
			// check rotation
            boolean blnRotationDetected = false;
            // Portrait required with width greater than height, or landscape required with height
            // greater than width, shows the rotate prompt and skips ticking and game drawing for
            // this frame.
            if(bInfPortrait && (getWidth() > getHeight())) blnRotationDetected = true;
            if(bInfLandscape && (getHeight() > getWidth())) blnRotationDetected = true;
            if(blnRotationDetected) {
                 g.setColor(0);
                 g.fillRect(0, 0, getWidth(), getHeight());
                 g.setColor(0xffffff);
                 // Write message for user to rotate handset
                 g.drawString("Please Reorientate Handset Screen", 5, (getHeight()>>1)-40, Graphics.TOP | Graphics.LEFT);
                 g.drawString("R\u00e9orientez l\u2019\u00e9cran s\u2019il vous pla\u00eet", 5, (getHeight()>>1)-20, Graphics.TOP | Graphics.LEFT);
                g.drawString("Riposiziona Schermo", 5, (getHeight()>>1), Graphics.TOP | Graphics.LEFT);
                g.drawString("Bitte richte Display neu aus", 5, (getHeight()>>1)+20, Graphics.TOP | Graphics.LEFT);
                g.drawString("Reorienta la pantalla del m\u00f3vil", 5, (getHeight()>>1)+40, Graphics.TOP | Graphics.LEFT);
                return;
            }
			// If more than iInfWatchdogTimeout ms have passed since the last successful paint,
			// FGApp.paintPause is set; with 1000 ms, a paint arriving 1500 ms after the previous
			// one sets it. The first paint only starts the clock.
			if (bInfUseWatchdog) {
				if (FGApp.lLastPaintTime == 0)
				FGApp.lLastPaintTime = System.currentTimeMillis();
				if (System.currentTimeMillis() > (FGApp.lLastPaintTime + iInfWatchdogTimeout)) {
					FGApp.paintPause = true;
				}
			}
			// In tick-in-paint mode the tick runs on the paint thread right before drawing, so
			// each frame shows the state just updated.
			if (tickInPaint == true) engine.entTick();

			try {
				engine.entPaint(g);
				if (bInfUseWatchdog) {
					FGApp.lLastPaintTime = System.currentTimeMillis();
				}
			} catch (Exception e) {
				e.printStackTrace();
				FGEngine.fatal(e.toString());
			}
		}

		protected void keyPressed(int keyCode) {
			// check rotation
                boolean blnRotationDetected = false;
                if(bInfPortrait && (getWidth() > getHeight())) blnRotationDetected = true;
                if(bInfLandscape && (getHeight() > getWidth())) blnRotationDetected = true;
                if(blnRotationDetected) return;
			int key = 0;
			try {
				// getGameAction may throw for a code the platform rejects, in which case the press
				// is ignored.
				key = getGameAction(keyCode);
			} catch (Exception ex) {
				return;
			}
			try {
				engine.entKeyPressed(key);
			} catch (Exception e) {
				e.printStackTrace();
				FGEngine.fatal(e.toString());
			}
		}

		protected void keyReleased(int keyCode) {
			// check rotation
                boolean blnRotationDetected = false;
                if(bInfPortrait && (getWidth() > getHeight())) blnRotationDetected = true;
                if(bInfLandscape && (getHeight() > getWidth())) blnRotationDetected = true;
                if(blnRotationDetected) return;
			int key = 0;
			try {
				key = getGameAction(keyCode);
			} catch (Exception ex) {
				return;
			}
			try {
				engine.entKeyReleased(key);
			} catch (Exception e) {
				e.printStackTrace();
				FGEngine.fatal(e.toString());
			}
		}

		/**
		 * Sound is shut down even when inf key 12 says to ignore hide events; otherwise the MIDlet
		 * is paused unless it already is.
		 */
		public void hideNotify() {
			// stop the sounds as soon as the screen is hidden
			engine.m_soundManager.shutDown();

			if (bInfIgnoreHideNotify) {
				return;
			} else {
				try {
					if (!FGApp.g_app.isPaused())
					FGApp.g_app.pauseApp();

				} catch (Exception e) {
					e.printStackTrace();
					FGEngine.fatal(e.toString());
				}
			}
		}

		public void showNotify() {
			if (bInfIgnoreHideNotify) {
				return;
			} else {
				try {
					// Resumes only a MIDlet that was started before and is now paused, then waits
					// 50 ms.
					if (FGApp.g_app.isPaused() && FGApp.g_app.appWasStarted()) {
						try {
							FGApp.g_app.startApp();
							Thread.sleep(50);
						} catch (Exception e) {
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					FGEngine.fatal(e.toString());
				}
			}
		}

		/**
		 * Registered codes such as digits and soft keys pass through unchanged; any other code
		 * becomes its MIDP game action, which matches the direction slots since those default to
		 * Canvas constants, or 0 if it has none.
		 */
		public int getGameAction(int keyCode) {
			// registered keycodes are passed through unchanged
			for (int i = 0; i < NUM_KEYCODES; i++) {
				if (engine.m_keyIDs[i] == keyCode)
				return keyCode;
			}

			return super.getGameAction(keyCode);
		}

		public void pointerPressed(int x, int y) {
			// Set before the orientation and no-touch checks, so it records that touch input
			// exists even when touches are ignored.
			bTouchEnabled = true;
			// check rotation
            boolean blnRotationDetected = false;
            if(bInfPortrait && (getWidth() > getHeight())) blnRotationDetected = true;
            if(bInfLandscape && (getHeight() > getWidth())) blnRotationDetected = true;
            if(blnRotationDetected) return;
			if (FGEngine.bInfNoTouch) return;
			// touchX and touchY hold the touch point while the pointer is down; drags do not move
			// it.
			FGEngine.touchX = x;
			FGEngine.touchY = y;
		}

		public void pointerDragged(int x, int y) {
		}

		public void pointerReleased(int x, int y) {
			// check rotation
            boolean blnRotationDetected = false;
            if(bInfPortrait && (getWidth() > getHeight())) blnRotationDetected = true;
            if(bInfLandscape && (getHeight() > getWidth())) blnRotationDetected = true;
            if(blnRotationDetected) return;
			if (FGEngine.bInfNoTouch) return;
			// -100, off screen, is the no-touch value, and also the initial one.
			FGEngine.touchX = -100;
			FGEngine.touchY = -100;
		}
	};

	public static int touchX = -100;
	public static int touchY = -100;

	static boolean bTouchEnabled = false;

	/**
	 * Appended after a colon to the fatal message when non-empty.
	 */
	public static String g_log = "";
	public static boolean bLoaded = false;
}; //end of FGEngine
