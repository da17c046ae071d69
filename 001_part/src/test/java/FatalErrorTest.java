import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;

import org.junit.Test;

public class FatalErrorTest
{
	/** With the tick in paint, a fatal error shows its alert and leaves the phone's UI running. */
	@Test
	public void aFatalErrorInTheTickInPaintShowsTheAlert() throws Exception
	{
		Game.startToMainMenu();
		FGEngine.tickInPaint = true;
		FGEngine.fatal("Test failure");
		final Display display = Display.getDisplay(FGApp.g_app);
		Game.waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return display.getCurrent() instanceof Alert;
			}
		});
		assertTrue(((Alert) display.getCurrent()).getString().startsWith("Test failure"));
	}
}
