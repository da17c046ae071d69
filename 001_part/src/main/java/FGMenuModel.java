/**
 * What a menu shows: a title and items, and which item is selected. Moving the selection wraps
 * around at either end.
 */
class FGMenuModel
{
	public static final int MAX_ITEMS = 16;

	public FGString[] m_strings = new FGString[MAX_ITEMS];
	/** Each item's id, which tells what choosing it does. */
	public int[] m_ids = new int[MAX_ITEMS];
	private FGString m_title = new FGString();
	private int m_numItems;
	private int m_selection;

	public void reset()
	{
		m_title.set("");
		m_numItems = 0;
		m_selection = 0;
	}

	public void setTitle(String title)
	{
		m_title.set(title);
	}

	public FGString getTitle()
	{
		return m_title;
	}

	public void addItem(String text, int id)
	{
		m_strings[m_numItems] = new FGString(text);
		m_ids[m_numItems] = id;
		m_numItems++;
	}

	public int getNumItems()
	{
		return m_numItems;
	}

	public int getSelectionIndex()
	{
		return m_selection;
	}

	public void setSelectionIndex(int index)
	{
		m_selection = index;
	}

	/** The id of the selected item. */
	public int getSelectedID()
	{
		return m_ids[m_selection];
	}

	public void selectionUp()
	{
		m_selection = (m_selection + m_numItems - 1) % m_numItems;
	}

	public void selectionDown()
	{
		m_selection = (m_selection + 1) % m_numItems;
	}
}
