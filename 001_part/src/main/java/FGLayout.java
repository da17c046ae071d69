import java.util.Vector;

/**
 * Elements placed on an area: each has an id string, an image file name, a position and a size.
 * A layout is read from a .lyt file or built element by element with initManual and setImage.
 *
 * A .lyt file's first line is "WIDTH HEIGHT BACKGROUND", the background as RRGGBB in hex (FF00FF for
 * none); each further line is "ID X Y WIDTH HEIGHT IMAGE", with "-" for an element without image.
 * Lines starting with '#' are comments.
 *
 * Note elements mark a place and are not drawn; registerNoteName makes every element with that id
 * a note.
 */
class FGLayout
{
	public static final int NO_BACKGROUND = 0xFF00FF;

	public int m_numElements;
	public int m_width;
	public int m_height;
	public int m_backgroundColor = NO_BACKGROUND;
	public int[] m_xValues = new int[0];
	public int[] m_yValues = new int[0];
	public int[] m_widths = new int[0];
	public int[] m_heights = new int[0];
	public FGImage[] m_images = new FGImage[0];
	public boolean[] m_bNotes = new boolean[0];
	private String[] m_ids = new String[0];
	private String[] m_names = new String[0];
	private Vector m_noteNames = new Vector();

	public void init(String fileName)
	{
		String[] lines = FGTweaks.readLines(fileName);
		Vector elements = new Vector();
		boolean bHeader = true;
		for (int i = 0; i < lines.length; i++)
		{
			if (bHeader)
			{
				String[] header = FGTweaks.words(lines[i]);
				m_width = Integer.parseInt(header[0]);
				m_height = Integer.parseInt(header[1]);
				m_backgroundColor = Integer.parseInt(header[2], 16);
				bHeader = false;
			}
			else
			{
				elements.addElement(FGTweaks.words(lines[i]));
			}
		}
		initManual(elements.size(), m_backgroundColor, m_width, m_height);
		for (int e = 0; e < elements.size(); e++)
		{
			String[] element = (String[]) elements.elementAt(e);
			setImage(e, Integer.parseInt(element[1]), Integer.parseInt(element[2]), false,
				Integer.parseInt(element[3]), Integer.parseInt(element[4]),
				element[5].equals("-") ? "" : element[5], element[0], false);
		}
	}

	/** An empty layout of the given size with room for numElements elements, none with an image yet. */
	public void initManual(int numElements, int backgroundColor, int width, int height)
	{
		m_numElements = numElements;
		m_backgroundColor = backgroundColor;
		m_width = width;
		m_height = height;
		m_xValues = new int[numElements];
		m_yValues = new int[numElements];
		m_widths = new int[numElements];
		m_heights = new int[numElements];
		m_images = new FGImage[numElements];
		m_bNotes = new boolean[numElements];
		m_ids = new String[numElements];
		m_names = new String[numElements];
		for (int i = 0; i < numElements; i++)
		{
			m_names[i] = "";
		}
		m_noteNames.removeAllElements();
	}

	/**
	 * Places an element. bGrowDown and blocking are the caller's own marks; the layout itself draws
	 * every element from its top left.
	 */
	public void setImage(int element, int x, int y, boolean bGrowDown, int width, int height, String imageFile, String idString, boolean blocking)
	{
		m_xValues[element] = x;
		m_yValues[element] = y;
		m_widths[element] = width;
		m_heights[element] = height;
		m_names[element] = imageFile;
		m_ids[element] = idString;
		m_images[element] = null;
		m_bNotes[element] = m_noteNames.contains(idString);
	}

	public void registerNoteName(String idString)
	{
		m_noteNames.addElement(idString);
		for (int i = 0; i < m_numElements; i++)
		{
			if (idString.equals(m_ids[i]))
			{
				m_bNotes[i] = true;
			}
		}
	}

	public void setNote(int element, boolean bNote)
	{
		m_bNotes[element] = bNote;
	}

	public int getNumElements()
	{
		return m_numElements;
	}

	public int getWidth()
	{
		return m_width;
	}

	public int getHeight()
	{
		return m_height;
	}

	public String getElementIDString(int element)
	{
		return m_ids[element];
	}

	/** The element's image file name. */
	public String getElementName(int element)
	{
		return m_names[element];
	}

	/** The index of the first element with the id, or -1. */
	public int getFirstIdx(String idString)
	{
		for (int i = 0; i < m_numElements; i++)
		{
			if (idString.equals(m_ids[i]))
			{
				return i;
			}
		}
		return -1;
	}

	public int getElementX(String idString)
	{
		return m_xValues[indexOf(idString)];
	}

	public int getElementY(String idString)
	{
		return m_yValues[indexOf(idString)];
	}

	public int getElementWidth(String idString)
	{
		return m_widths[indexOf(idString)];
	}

	public int getElementHeight(String idString)
	{
		return m_heights[indexOf(idString)];
	}

	public FGImage getElementImage(String idString)
	{
		return m_images[indexOf(idString)];
	}

	/** Registers every element's image with the loader. */
	public void registerNeededImages(FGResLoader loader)
	{
		for (int i = 0; i < m_numElements; i++)
		{
			if (hasImageFile(i))
			{
				loader.registerImage(m_names[i]);
			}
		}
	}

	/** Takes each element's image from the loader, where it was loaded. */
	public void getNeededImages(FGResLoader loader)
	{
		for (int i = 0; i < m_numElements; i++)
		{
			if (hasImageFile(i) && loader.isResourceLoaded(m_names[i]))
			{
				m_images[i] = loader.getImage(m_names[i]);
			}
		}
	}

	/** Lets the images go; getNeededImages brings them back. */
	public void clearArt()
	{
		for (int i = 0; i < m_numElements; i++)
		{
			m_images[i] = null;
		}
	}

	/** Draws every element that has an image and is not a note; the background colour is the caller's. */
	public void drawSelf(FGGraphics g, int x, int y)
	{
		for (int i = 0; i < m_numElements; i++)
		{
			if (!m_bNotes[i] && m_images[i] != null)
			{
				m_images[i].drawSelf(g, x + m_xValues[i], y + m_yValues[i]);
			}
		}
	}

	private boolean hasImageFile(int element)
	{
		return m_names[element] != null && m_names[element].endsWith(".png");
	}

	private int indexOf(String idString)
	{
		int index = getFirstIdx(idString);
		if (index == -1)
		{
			FGEngine.fatal("No layout element " + idString);
		}
		return index;
	}
}
