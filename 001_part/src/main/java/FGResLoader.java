import java.util.Hashtable;
import java.util.Vector;

/**
 * Loads the resources registered with it (images, numbered image sets and sounds) a piece at a
 * time, so a loading screen can show the progress, then hands the images out by file name.
 */
class FGResLoader
{
	private static final int TYPE_IMAGE = 0;
	private static final int TYPE_SOUND = 1;

	private Vector m_names = new Vector();
	private Vector m_types = new Vector();
	private Vector m_soundIDs = new Vector();
	private Hashtable m_images = new Hashtable();
	private int m_numLoaded;

	/** Starts a new set of resources: what was registered or loaded before is let go. */
	public void beginRegistration()
	{
		m_names.removeAllElements();
		m_types.removeAllElements();
		m_soundIDs.removeAllElements();
		m_images.clear();
		m_numLoaded = 0;
	}

	public void endRegistration()
	{
	}

	public void registerImage(String fileName)
	{
		if (!m_names.contains(fileName))
		{
			register(fileName, TYPE_IMAGE, 0);
		}
	}

	/** Registers base + n + extension for n from 0 to count - 1. */
	public void registerImageSet(String base, String extension, int count, boolean bFlipH, boolean bFlipV)
	{
		for (int i = 0; i < count; i++)
		{
			registerImage(base + i + extension);
		}
	}

	public void registerSound(String fileName, int id)
	{
		register(fileName, TYPE_SOUND, id);
	}

	private void register(String name, int type, int soundID)
	{
		m_names.addElement(name);
		m_types.addElement(new Integer(type));
		m_soundIDs.addElement(new Integer(soundID));
	}

	/** Loads the next registered resource, if any is left. */
	public void loadNextResource()
	{
		if (allResourcesLoaded())
		{
			return;
		}
		String name = (String) m_names.elementAt(m_numLoaded);
		if (((Integer) m_types.elementAt(m_numLoaded)).intValue() == TYPE_IMAGE)
		{
			m_images.put(name, FGImage.createImage(name));
		}
		else
		{
			FGEngine.getEngine().getSoundManager().registerSound(name,
				((Integer) m_soundIDs.elementAt(m_numLoaded)).intValue());
		}
		m_numLoaded++;
	}

	public void loadAllResources()
	{
		while (!allResourcesLoaded())
		{
			loadNextResource();
		}
	}

	public boolean allResourcesLoaded()
	{
		return m_numLoaded >= m_names.size();
	}

	/** Percent loaded, counted up from the given starting percent. */
	public int getProgress(int startPercent)
	{
		if (m_names.size() == 0)
		{
			return 100;
		}
		return startPercent + (100 - startPercent) * m_numLoaded / m_names.size();
	}

	public boolean isResourceLoaded(String fileName)
	{
		return m_images.containsKey(fileName);
	}

	public FGImage getImage(String fileName)
	{
		FGImage image = (FGImage) m_images.get(fileName);
		if (image == null)
		{
			FGEngine.fatal("Image not loaded: " + fileName);
		}
		return image;
	}
}
