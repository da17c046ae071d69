/*
 * Forwards each drawing call to one MIDP Graphics, which is given at construction or swapped
 * through setGraphics.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The engine's drawing surface, over a MIDP Graphics.
 */
class FGGraphics
{
	private Graphics m_graphics;

	/**
	 * Leaves the Graphics null, so setGraphics must be called before any drawing call.
	 */
	public FGGraphics()
	{
	}

	public FGGraphics(Graphics graphics)
	{
		m_graphics = graphics;
	}

	public void setGraphics(Graphics graphics)
	{
		m_graphics = graphics;
	}

	/**
	 * FGFont draws its glyph regions straight through this.
	 */
	public Graphics getJavaGraphics()
	{
		return m_graphics;
	}

	/** Colors are 0xRRGGBB. */
	public void setColor(int color)
	{
		m_graphics.setColor(color);
	}

	public void fillRect(int x, int y, int width, int height)
	{
		m_graphics.fillRect(x, y, width, height);
	}

	public void drawRect(int x, int y, int width, int height)
	{
		m_graphics.drawRect(x, y, width, height);
	}
}
