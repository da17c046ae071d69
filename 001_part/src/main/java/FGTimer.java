/**
 * Counts down a span of milliseconds. A timer can be paused and resumed, and one that was never
 * started is over. Started timers join the engine's timer registry, so time the app spends paused
 * is taken off the running ones.
 */
class FGTimer
{
	private int m_totalTime;
	private long m_startTime = System.currentTimeMillis();
	private long m_pauseTime;
	private boolean m_bPaused;
	private boolean m_bRegistered;

	/** Starts counting down the given number of milliseconds from now. */
	public void start(int totalTime)
	{
		m_totalTime = totalTime;
		m_startTime = System.currentTimeMillis();
		m_bPaused = false;
		FGEngine engine = FGEngine.getEngine();
		if (!m_bRegistered && engine != null)
		{
			engine.getTimerRegistry().add(this);
			m_bRegistered = true;
		}
	}

	public void pause()
	{
		if (!m_bPaused)
		{
			m_pauseTime = System.currentTimeMillis();
			m_bPaused = true;
		}
	}

	public void resume()
	{
		if (m_bPaused)
		{
			m_startTime += System.currentTimeMillis() - m_pauseTime;
			m_bPaused = false;
		}
	}

	public boolean isPaused()
	{
		return m_bPaused;
	}

	/** Moves the timer on by the given milliseconds; a negative value moves it back. */
	public void advance(int time)
	{
		m_startTime -= time;
	}

	public int elapsedTime()
	{
		long now = m_bPaused ? m_pauseTime : System.currentTimeMillis();
		return (int) Math.min(now - m_startTime, Integer.MAX_VALUE);
	}

	public int remainingTime()
	{
		int remaining = m_totalTime - elapsedTime();
		return remaining < 0 ? 0 : remaining;
	}

	public int totalTime()
	{
		return m_totalTime;
	}

	public boolean isOver()
	{
		return elapsedTime() >= m_totalTime;
	}

	/** Writes the total, the elapsed time and whether it is paused. */
	public void save(FGDataWriter writer)
	{
		writer.writeInt(m_totalTime);
		writer.writeInt(elapsedTime());
		writer.writeBoolean(m_bPaused);
	}

	/** Reads what save wrote; the elapsed time goes on from where it was. */
	public void load(FGDataReader reader)
	{
		int total = reader.readInt();
		int elapsed = reader.readInt();
		boolean paused = reader.readBoolean();
		start(total);
		advance(elapsed);
		if (paused)
		{
			pause();
		}
	}
}
