/**
 * This build's settings: which engine the app runs, and its one screen class. The build is the
 * large one, made for 240 pixel wide screens.
 */
class FGProjectSettings
{
	public static FGEngine createEngine()
	{
		return new CVEngine();
	}

	public static boolean isLarge()
	{
		return true;
	}

	public static boolean isMedium()
	{
		return false;
	}

	public static boolean isSmall()
	{
		return false;
	}
}
