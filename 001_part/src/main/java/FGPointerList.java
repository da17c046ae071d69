import java.util.Vector;

/**
 * A list of objects, such as the engine's registry of timers.
 */
class FGPointerList
{
	private Vector m_pointers = new Vector();

	public void add(Object pointer)
	{
		m_pointers.addElement(pointer);
	}

	public int getNumPointers()
	{
		return m_pointers.size();
	}

	public Object getPointer(int index)
	{
		return m_pointers.elementAt(index);
	}
}
