/**
 * The base of the game's modes (loading, menus, play): what FGModeManager hands ticks, drawing and
 * keys to. A mode does nothing unless it overrides it.
 */
class CVMode
{
	public CVEngine m_engine;

	public void init()
	{
		m_engine = (CVEngine) FGEngine.getEngine();
	}

	/** Called when the mode becomes the current one. */
	public void activate()
	{
	}

	/** Called when the mode stops being the current one. */
	public void deactivate()
	{
	}

	public void tick()
	{
	}

	public void drawSelf(FGGraphics g)
	{
	}

	public void keyPressed(int key)
	{
	}

	public void keyReleased(int key)
	{
	}

	public void mousePressed(int button)
	{
	}

	public void mouseReleased(int button)
	{
	}

	public void mouseWheel(int rotated)
	{
	}
}
