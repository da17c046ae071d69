import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A bitmap font: the glyphs side by side in a PNG strip, and a .font file with the metrics. The
 * .font file's first line is "HEIGHT LINE_SPACING SPACE_WIDTH"; each further line is
 * "CHARACTER_CODE X WIDTH", the glyph's left edge in the strip and its width, the gap after it
 * included. Lines starting with '#' are comments.
 *
 * Justification: 0 left, 2 centred. Without a width the text is placed around x; with a
 * width it is wrapped at word boundaries and placed within x to x + width.
 */
class FGFont
{
	public static final int JUSTIFY_LEFT = 0;
	public static final int JUSTIFY_CENTER = 2;

	private FGImage m_image;
	private int m_height;
	private int m_lineSpacing;
	private int m_spaceWidth;
	private int[] m_glyphX = new int[256];
	private int[] m_glyphWidth = new int[256];
	private int m_justify;

	public void init(String imageFile, String fontFile)
	{
		m_image = FGImage.createImage(imageFile);
		String[] lines = FGTweaks.readLines(fontFile);
		boolean bMetrics = true;
		for (int i = 0; i < lines.length; i++)
		{
			int[] values = FGTweaks.parseInts(lines[i]);
			if (bMetrics)
			{
				m_height = values[0];
				m_lineSpacing = values[1];
				m_spaceWidth = values[2];
				bMetrics = false;
			}
			else if (values[0] < 256)
			{
				m_glyphX[values[0]] = values[1];
				m_glyphWidth[values[0]] = values[2];
			}
		}
	}

	public void setJustify(int justify)
	{
		m_justify = justify;
	}

	public int getHeight()
	{
		return m_height;
	}

	public int getLineSpacing()
	{
		return m_lineSpacing;
	}

	public int getSpaceWidth()
	{
		return m_spaceWidth;
	}

	/** Draws the text's lines (split at '\n' only) around x. */
	public void drawText(FGGraphics g, String text, int x, int y)
	{
		drawLines(g, split(text, -1), x, y, -1, Integer.MAX_VALUE, 0);
	}

	/** Draws the text wrapped to the width. */
	public void drawText(FGGraphics g, String text, int x, int y, int width)
	{
		drawLines(g, split(text, width), x, y, width, Integer.MAX_VALUE, 0);
	}

	/** Draws the text wrapped to the width, from line scroll on, as many lines as fit the height. */
	public void drawText(FGGraphics g, String text, int x, int y, int width, int height, int scroll)
	{
		drawLines(g, split(text, width), x, y, width, height, scroll);
	}

	/** The width of the widest line. */
	public int getDisplayLength(String text)
	{
		return getDisplayLength(text, -1);
	}

	/** The width of the widest line once wrapped to maxWidth. */
	public int getDisplayLength(String text, int maxWidth)
	{
		Vector lines = split(text, maxWidth);
		int widest = 0;
		for (int i = 0; i < lines.size(); i++)
		{
			widest = Math.max(widest, lineWidth((String) lines.elementAt(i)));
		}
		return widest;
	}

	public int getDisplayLines(String text, int width)
	{
		return split(text, width).size();
	}

	/** The height of the text wrapped to the width: its lines with the spacing between them. */
	public int getDisplayHeight(String text, int width)
	{
		int lines = getDisplayLines(text, width);
		return lines * m_height + (lines - 1) * m_lineSpacing;
	}

	private void drawLines(FGGraphics g, Vector lines, int x, int y, int width, int height, int scroll)
	{
		long bottom = (long) y + height;
		for (int i = scroll; i < lines.size(); i++)
		{
			if (y + m_height > bottom)
			{
				return;
			}
			String line = (String) lines.elementAt(i);
			int lineX = x;
			int lineWidth = lineWidth(line);
			if (m_justify == JUSTIFY_CENTER)
			{
				lineX = (width < 0 ? x : x + width / 2) - lineWidth / 2;
			}
			drawLine(g, line, lineX, y);
			y += m_height + m_lineSpacing;
		}
	}

	private void drawLine(FGGraphics g, String line, int x, int y)
	{
		for (int i = 0; i < line.length(); i++)
		{
			int c = line.charAt(i);
			if (c < 256 && m_glyphWidth[c] > 0)
			{
				g.getJavaGraphics().drawRegion(m_image.getJavaImage(), m_glyphX[c], 0, m_glyphWidth[c], m_height, 0, x, y,
					Graphics.TOP | Graphics.LEFT);
				x += m_glyphWidth[c];
			}
			else
			{
				x += m_spaceWidth;
			}
		}
	}

	private int lineWidth(String line)
	{
		int width = 0;
		for (int i = 0; i < line.length(); i++)
		{
			int c = line.charAt(i);
			width += (c < 256 && m_glyphWidth[c] > 0) ? m_glyphWidth[c] : m_spaceWidth;
		}
		return width;
	}

	/** The text's lines: split at '\n', and when width is not negative, wrapped at spaces to it. */
	private Vector split(String text, int width)
	{
		Vector lines = new Vector();
		int start = 0;
		while (true)
		{
			int end = text.indexOf('\n', start);
			String paragraph = end < 0 ? text.substring(start) : text.substring(start, end);
			if (width < 0)
			{
				lines.addElement(paragraph);
			}
			else
			{
				wrap(paragraph, width, lines);
			}
			if (end < 0)
			{
				return lines;
			}
			start = end + 1;
		}
	}

	private void wrap(String paragraph, int width, Vector lines)
	{
		String line = "";
		int start = 0;
		while (start <= paragraph.length())
		{
			int space = paragraph.indexOf(' ', start);
			String word = space < 0 ? paragraph.substring(start) : paragraph.substring(start, space);
			String candidate = line.length() == 0 ? word : line + " " + word;
			if (line.length() > 0 && lineWidth(candidate) > width)
			{
				lines.addElement(line);
				line = word;
			}
			else
			{
				line = candidate;
			}
			if (space < 0)
			{
				break;
			}
			start = space + 1;
		}
		lines.addElement(line);
	}
}
