import java.util.Vector;

/**
 * Runs the current mode: hands it ticks, drawing and keys. setMode replaces the base mode; pushMode
 * puts a mode on top of it, and popMode goes back to the one below. A change asked for is pending
 * (m_nextAction) until the next tick applies it, so a mode never changes in the middle of its own
 * tick, draw or key.
 */
class FGModeManager
{
	public static final int ACTION_SET = 0;
	public static final int ACTION_PUSH = 1;
	public static final int ACTION_POP = 2;

	/** The first pending change, or -1 when none is pending. */
	public int m_nextAction = -1;

	private CVMode m_baseMode;
	private Vector m_pushed = new Vector();
	private Vector m_pendingActions = new Vector();
	private Vector m_pendingModes = new Vector();

	public void setMode(CVMode mode)
	{
		request(ACTION_SET, mode);
	}

	public void pushMode(CVMode mode)
	{
		request(ACTION_PUSH, mode);
	}

	public void popMode()
	{
		request(ACTION_POP, null);
	}

	/** The mode that gets ticks, drawing and keys. */
	public CVMode getCurrentMode()
	{
		if (m_pushed.size() > 0)
		{
			return (CVMode) m_pushed.lastElement();
		}
		return m_baseMode;
	}

	public void tick()
	{
		applyPending();
		if (getCurrentMode() != null)
		{
			getCurrentMode().tick();
		}
	}

	public void drawSelf(FGGraphics g)
	{
		if (getCurrentMode() != null)
		{
			getCurrentMode().drawSelf(g);
		}
	}

	public void keyPressed(int key)
	{
		if (getCurrentMode() != null)
		{
			getCurrentMode().keyPressed(key);
		}
	}

	public void keyReleased(int key)
	{
		if (getCurrentMode() != null)
		{
			getCurrentMode().keyReleased(key);
		}
	}

	public void mousePressed(int button)
	{
		if (getCurrentMode() != null)
		{
			getCurrentMode().mousePressed(button);
		}
	}

	public void mouseReleased(int button)
	{
		if (getCurrentMode() != null)
		{
			getCurrentMode().mouseReleased(button);
		}
	}

	public void mouseWheel(int rotated)
	{
		if (getCurrentMode() != null)
		{
			getCurrentMode().mouseWheel(rotated);
		}
	}

	private void request(int action, CVMode mode)
	{
		m_pendingActions.addElement(new Integer(action));
		m_pendingModes.addElement(mode);
		m_nextAction = ((Integer) m_pendingActions.firstElement()).intValue();
	}

	private void applyPending()
	{
		while (m_pendingActions.size() > 0)
		{
			int action = ((Integer) m_pendingActions.firstElement()).intValue();
			CVMode mode = (CVMode) m_pendingModes.firstElement();
			m_pendingActions.removeElementAt(0);
			m_pendingModes.removeElementAt(0);
			CVMode current = getCurrentMode();
			if (action == ACTION_SET && m_pushed.size() > 0)
			{
				// The pushed modes stay on top; the new base takes over when they are popped.
				m_baseMode = mode;
				continue;
			}
			if (action == ACTION_POP && m_pushed.size() == 0)
			{
				continue;
			}
			if (current != null)
			{
				current.deactivate();
			}
			if (action == ACTION_SET)
			{
				m_baseMode = mode;
			}
			else if (action == ACTION_PUSH)
			{
				m_pushed.addElement(mode);
			}
			else
			{
				m_pushed.removeElementAt(m_pushed.size() - 1);
			}
			if (getCurrentMode() != null)
			{
				getCurrentMode().activate();
			}
		}
		m_nextAction = -1;
	}
}
