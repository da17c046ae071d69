/**
 * A sequence of frames shown one after another, each for the frame time. It loops unless
 * playOnce was called, and can be paused.
 */
class FGAnimation
{
	public static final int MAX_FRAMES = 16;

	public int m_numFrames;
	private FGImage[] m_frames = new FGImage[MAX_FRAMES];
	private int m_frameTime;
	private FGTimer m_timer = new FGTimer();
	private boolean m_bOnce;

	/** Starts empty, each frame to show for frameTime milliseconds. */
	public void init(int frameTime)
	{
		m_frameTime = frameTime;
		m_numFrames = 0;
		m_bOnce = false;
		m_timer.start(0);
	}

	/** Adds the frames base + n + extension, n from 0, as the loader registered them. */
	public void addFrameSet(FGResLoader loader, String base, String extension, int count, boolean bFlipH, boolean bFlipV)
	{
		for (int i = 0; i < count; i++)
		{
			addFrame(loader.getImage(base + i + extension));
		}
	}

	public void addFrame(FGImage frame)
	{
		m_frames[m_numFrames++] = frame;
	}

	public FGImage getFrame(int index)
	{
		return m_frames[index];
	}

	/** The frame for the time played so far. */
	public FGImage getCurrentFrame()
	{
		if (m_numFrames == 0)
		{
			return null;
		}
		int frame = m_frameTime <= 0 ? 0 : m_timer.elapsedTime() / m_frameTime;
		if (m_bOnce)
		{
			return m_frames[frame < m_numFrames ? frame : m_numFrames - 1];
		}
		return m_frames[frame % m_numFrames];
	}

	/** Plays the frames once from the first, stopping on the last. */
	public void playOnce()
	{
		m_bOnce = true;
		m_timer.start(m_frameTime * m_numFrames);
	}

	public boolean finishedPlaying()
	{
		return m_bOnce && m_timer.isOver();
	}

	public void pause()
	{
		m_timer.pause();
	}

	public void resume()
	{
		m_timer.resume();
	}

	/** Lets the frames go; they must be added again before drawing. */
	public void clearArt()
	{
		for (int i = 0; i < MAX_FRAMES; i++)
		{
			m_frames[i] = null;
		}
		m_numFrames = 0;
	}
}
