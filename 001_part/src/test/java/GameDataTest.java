/*
 * Checks the game's data layer against a running game: files written through its file system
 * outlive reopening and deletion, a record store that lost its table restarts empty, a wrapped
 * menu title pushes the items down, fixed-point angles convert to degrees, and a save of an older
 * data version is dropped on load. Every test shares one engine, started once before them all, so
 * files one test writes can still be in the record store when another runs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameDataTest
{
	private static CVEngine s_engine;

	/**
	 * Stops at the sound question after choosing the language selected first; the tests then use
	 * the engine's file system and font directly, not its screens.
	 */
	@BeforeClass
	public static void startGame() throws Exception
	{
		s_engine = Game.start();
		Game.awaitMenu(s_engine, s_engine.m_UIMode.m_languageMenu);
		Game.press(s_engine, FGEngine.AVK_LEFT_SOFT);
		Game.awaitScreen(s_engine, CVUIMode.MODE_CONFIRM);
	}

	/**
	 * Wraps the text's bytes in FGData; the length passed is the character count, which equals the
	 * byte count for the ASCII texts these tests use.
	 */
	private static FGData data(String text)
	{
		FGData data = new FGData();
		data.adopt(text.getBytes(), text.length());
		return data;
	}

	@Test
	public void filesAreKeptReplacedAndDeletedAcrossReopening()
	{
		FGFileSystem files = s_engine.getFileSystem();
		assertTrue(files.putFile("notes.txt", data("first")));
		assertEquals("first", new FGString(files.getFile("notes.txt")).getNativeString());
		assertTrue(files.putFile("notes.txt", data("second version")));
		assertTrue(files.putFile("other.txt", data("other")));

		// A fresh FGFileSystem reads the record store again after init, so the checks below see
		// what was written there rather than the first instance's state.
		FGFileSystem reopened = new FGFileSystem();
		reopened.init();
		assertEquals("second version", new FGString(reopened.getFile("notes.txt")).getNativeString());
		// 14 is the length of "second version", so the text was replaced, not appended to "first",
		// which would give 19.
		assertEquals(14, reopened.getFileLength("notes.txt"));

		reopened.deleteFile("notes.txt");
		FGFileSystem again = new FGFileSystem();
		again.init();
		assertNull(again.getFile("notes.txt"));
		assertFalse(again.fileExists("notes.txt"));
		assertEquals("other", new FGString(again.getFile("other.txt")).getNativeString());
	}

	@Test
	public void aStoreWhoseTableIsLostStartsAgainEmpty() throws Exception
	{
		// A store recreated empty stands for one whose table was lost; init on the engine's own
		// file system must then count no files and still accept a new one.
		RecordStore.deleteRecordStore(FGFileSystem.RMS_FILENAME);
		RecordStore.openRecordStore(FGFileSystem.RMS_FILENAME, true).closeRecordStore();
		FGFileSystem files = s_engine.getFileSystem();
		files.init();
		assertEquals(0, files.getNumVolatileFiles());
		assertTrue(files.putFile("notes.txt", data("kept")));
		FGFileSystem reopened = new FGFileSystem();
		reopened.init();
		assertEquals("kept", new FGString(reopened.getFile("notes.txt")).getNativeString());
	}

	@Test
	public void aWrappedMenuTitleKeepsTheItemsBelowAllItsLines()
	{
		// A one-element array lets the anonymous subclass hand the y of the drawn item back to the
		// test.
		final int[] itemY = new int[1];
		FGStdMenu menu = new FGStdMenu()
		{
			public void drawElement(FGGraphics graphics, int i, int y)
			{
				itemY[0] = y;
			}
		};
		menu.init(s_engine.m_mainFont, s_engine.m_mainFont, null, null, 0, 0, 0);
		String title = "A title long enough to wrap onto more than one line of the menu";
		menu.m_model.setTitle(title);
		menu.m_model.addItem("Item", 1);
		menu.modelChanged();
		// Guards the premise: the title must really take more than one line at the menu's inner
		// width, or the check below would not test wrapping.
		assertTrue(s_engine.m_mainFont.getDisplayLines(title, menu.m_menuInternalWidth) > 1);
		menu.drawSelf(new FGGraphics(Image.createImage(240, 320).getGraphics()));
		// The menu is centred on the screen, so its top is (screen height - menu height) / 2; on
		// the 320-pixel screen a 200-pixel menu would start at 60, and its item is expected 2
		// pixels below that, past the whole title area, then 2 more.
		int top = (FGEngine.getScreenHeight() - menu.m_menuHeight) / 2;
		assertEquals(top + 2 + menu.getTitleAreaHeight() + 2, itemY[0]);
	}

	@Test
	public void aQuarterCircleIsNinetyDegrees()
	{
		// The test's name takes an angle of 1024 units as a quarter circle, so the round trip
		// through toFixed must give 90 degrees.
		assertEquals(90, FGFixed.toDegrees(FGFixed.toFixed(1024)));
	}

	@Test
	public void aSaveOfAnOldVersionIsPurged()
	{
		// The save holds only a version number one below CVEngine.DATA_VERSION, so load has to
		// reject it and remove civ.sav.
		FGDataWriter old = new FGDataWriter();
		old.init();
		old.writeInt(CVEngine.DATA_VERSION - 1);
		s_engine.getFileSystem().putFile("civ.sav", old.getData());
		assertFalse(s_engine.load());
		assertNull(s_engine.getFileSystem().getFile("civ.sav"));
	}
}
