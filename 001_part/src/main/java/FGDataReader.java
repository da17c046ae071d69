/**
 * Reads back, in order, the values an FGDataWriter wrote. Reading past the end gives 0 and false.
 */
class FGDataReader
{
	private FGData m_data;
	private int m_pos;

	public void init(FGData data)
	{
		m_data = data;
		m_pos = 0;
	}

	public int readInt()
	{
		if (m_pos + 4 > m_data.m_dataLength)
		{
			m_pos = m_data.m_dataLength;
			return 0;
		}
		int value = 0;
		for (int i = 0; i < 4; i++)
		{
			value = (value << 8) | (m_data.m_data[m_pos++] & 0xFF);
		}
		return value;
	}

	public boolean readBoolean()
	{
		if (m_pos >= m_data.m_dataLength)
		{
			return false;
		}
		return m_data.m_data[m_pos++] != 0;
	}
}
