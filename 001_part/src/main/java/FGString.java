/**
 * Wraps a java.lang.String held in m_string, adding null-tolerant comparison, number parsing that
 * yields 0 instead of throwing, decoding from FGData bytes, and appending in place. The substring,
 * trim and case methods return new FGString objects and leave this one unchanged, while set and
 * add change this object.
 */
class FGString
{
	private String m_string;

	/**
	 * Returns false if either argument is null, so two nulls are not equal.
	 */
	public static boolean nativeEquals(String string1, String string2)
	{
		if(string1 == null) return false;
		if(string2 == null) return false;
		return string1.equals(string2);
	}

	public static int nativeLength(String string)
	{
		return string.length();
	}

	public FGString()
	{
		m_string = "";
	}

	public FGString(String string)
	{
		set(string);
	}

	public FGString(FGString string)
	{
		set(string);
	}

	public FGString(FGData data)
	{
		set(data);
	}

	public FGString(FGData data, int length)
	{
		set(data,length);
	}

	public void set(String string)
	{
		m_string = string;
	}

	public void set(FGString string)
	{
		m_string = string.m_string;
	}

	public void set(FGData data)
	{
		set(data, 0, data.m_dataLength);
	}

	public void set(FGData data, int stringLength)
	{
		set(data, 0, stringLength);
	}

	/**
	 * offset and length index into data.m_data.
	 */
	public void set(FGData data, int offset, int length)
	{		
		// decode as ISO-8859-1, falling back to the platform default encoding
		try	
		{
			m_string = new String(data.m_data, offset, length, "ISO-8859-1");
		}
		catch(Exception e) 
		{ 
			m_string = new String(data.m_data, offset, length);
		}
	}

	public boolean equals(FGString string)
	{
		return m_string.equals(string.getNativeString());
	}

	public boolean equals(String string)
	{
		return (getNativeString().equals(string));
	}


	boolean startsWith(String tmp)
	{
		return (getNativeString().startsWith(tmp));
	}

	/**
	 * Unparsable text such as "12a" returns 0, the same as "0"; canParseToInt tells the two apart.
	 */
	public int toInt()
	{
		try
		{
			return Integer.parseInt(m_string);
		}
		catch(Exception e)
		{
			return 0;
		}
	}

	public boolean canParseToInt()
	{
		try
		{
			Integer.parseInt(m_string);
			return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}


	/**
	 * Parses base 16, so "ff" gives 255 and "-1a" gives -26; failures return 0.
	 */
	public int toIntFromHex()
	{
		try
		{
			return Integer.parseInt(m_string, 16);
		}
		catch(Exception e)
		{
			return 0;
		}
	}

	
	public void add(FGString string)
	{
		m_string += string.getNativeString();
	}

	/**
	 * Appends the number's decimal text, so (byte)65 adds "65", not "A".
	 */
	public void add(byte b)
	{
		m_string += b;
	}

	public void add(char c)
	{
		m_string += c;
	}

	public void add(short s)
	{
		m_string += s;
	}

	public void add(int i)
	{
		m_string += i;
	}

	public void add(long i)
	{
		m_string += i;
	}


	public void add(String str)
	{
		m_string += str;
	}

	public int length()
	{
		return m_string.length();
	}

	public void outputToConsole()
	{
	}

	public char charAt(int index)
	{
		return m_string.charAt(index);
	}

	public int indexOf(char c)
	{
		return indexOf(c, 0);
	}

	public int indexOf(char c, int fromIndex)
	{
		return m_string.indexOf(c, fromIndex);
	}

	public int indexOf(FGString string)
	{
		return indexOf(string, 0);
	}

	public int indexOf(FGString string, int fromIndex)
	{
		return m_string.indexOf(string.getNativeString(), fromIndex);
	}

	public int indexOf(String string)
	{
		return indexOf(string, 0);
	}

	public int indexOf(String string, int fromIndex)
	{
		return m_string.indexOf(string, fromIndex);
	}

	public FGString substring(int beginIndex)
	{
		// Runs from beginIndex to the end of the string.
		return substring(beginIndex, length());
	}

	public FGString substring(int beginIndex, int endIndex)
	{
		String substring = m_string.substring(beginIndex, endIndex);
		return new FGString(substring);
	}

	public FGString trim()
	{
		return new FGString(m_string.trim());
	}

	public FGString toLowerCase()
	{
		return new FGString(m_string.toLowerCase());
	}

	public FGString toUpperCase()
	{
		return new FGString(m_string.toUpperCase());
	}

	public static boolean isWhitespace(char c)
	{
		// Only space, tab, CR and LF count as whitespace.
		if(c == 32) return true;
		else if(c == 9) return true;
		else if(c == 13) return true;
		else if(c == 10) return true;
		return false;
	}

	public String getNativeString()
	{
		return m_string;
	}


}
