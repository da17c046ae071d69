import java.util.Hashtable;
import java.util.Vector;

/**
 * Named values read from a text file, one "NAME value" a line; lines starting with '#' are
 * comments, and "\n" in a value is a line break. initTable reads a table instead: one row a line,
 * whitespace-separated numbers, the row's number first.
 */
class FGTweaks
{
	private Hashtable m_tweaks = new Hashtable();
	private Vector m_table = new Vector();

	public void init(String fileName)
	{
		m_tweaks.clear();
		String[] lines = readLines(fileName);
		for (int i = 0; i < lines.length; i++)
		{
			String line = lines[i];
			int space = line.indexOf(' ');
			String name = space < 0 ? line : line.substring(0, space);
			String value = space < 0 ? "" : line.substring(space + 1).trim();
			m_tweaks.put(name, unescape(value));
		}
	}

	public void initTable(String fileName)
	{
		m_table.removeAllElements();
		String[] lines = readLines(fileName);
		for (int i = 0; i < lines.length; i++)
		{
			m_table.addElement(parseInts(lines[i]));
		}
	}

	public boolean tweakExists(String name)
	{
		return m_tweaks.containsKey(name);
	}

	public int getIntTweak(String name)
	{
		return Integer.parseInt(getStrTweak(name).getNativeString());
	}

	public FGString getStrTweak(String name)
	{
		String value = (String) m_tweaks.get(name);
		if (value == null)
		{
			FGEngine.fatal("Missing tweak " + name);
			return new FGString("0");
		}
		return new FGString(value);
	}

	/** The value in the given column of the row whose first number is the given row number. */
	public int getTableValue(int column, int row)
	{
		for (int i = 0; i < m_table.size(); i++)
		{
			int[] cells = (int[]) m_table.elementAt(i);
			if (cells[0] == row)
			{
				return cells[column];
			}
		}
		FGEngine.fatal("Missing table row " + row);
		return 0;
	}

	/**
	 * The file's lines, trimmed, without blank lines and comments (lines starting with '#'), or
	 * none (after a fatal error) when it is missing.
	 */
	static String[] readLines(String fileName)
	{
		FGData data = FGEngine.getEngine().getFileSystem().getFile(fileName);
		if (data == null)
		{
			FGEngine.fatal("Could not find " + fileName);
			return new String[0];
		}
		String text = new FGString(data).getNativeString();
		Vector lines = new Vector();
		int start = 0;
		for (int end = 0; end != -1; start = end + 1)
		{
			end = text.indexOf('\n', start);
			String line = (end == -1 ? text.substring(start) : text.substring(start, end)).trim();
			if (line.length() > 0 && !line.startsWith("#"))
			{
				lines.addElement(line);
			}
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/** The whitespace-separated words of a line. */
	static String[] words(String line)
	{
		Vector words = new Vector();
		int start = 0;
		while (start < line.length())
		{
			int end = start;
			while (end < line.length() && !FGString.isWhitespace(line.charAt(end)))
			{
				end++;
			}
			words.addElement(line.substring(start, end));
			while (end < line.length() && FGString.isWhitespace(line.charAt(end)))
			{
				end++;
			}
			start = end;
		}
		String[] result = new String[words.size()];
		words.copyInto(result);
		return result;
	}

	/** The whitespace-separated numbers of a line. */
	static int[] parseInts(String line)
	{
		String[] words = words(line);
		int[] result = new int[words.length];
		for (int i = 0; i < result.length; i++)
		{
			result[i] = Integer.parseInt(words[i]);
		}
		return result;
	}

	private static String unescape(String value)
	{
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			if (c == '\\' && i + 1 < value.length() && value.charAt(i + 1) == 'n')
			{
				result.append('\n');
				i++;
			}
			else
			{
				result.append(c);
			}
		}
		return result.toString();
	}
}
