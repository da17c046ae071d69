/**
 * A block of bytes: m_allocated bytes in m_data, of which the first m_dataLength are in use.
 */
class FGData
{
	public byte[] m_data;
	public int m_dataLength;
	public int m_allocated;

	/** Allocates room for size bytes, none of them in use yet. */
	public void init(int size)
	{
		m_data = new byte[size];
		m_allocated = size;
		m_dataLength = 0;
	}

	/** Takes the array as it is, without copying; its first length bytes are in use. */
	public void adopt(byte[] data, int length)
	{
		m_data = data;
		m_allocated = data.length;
		m_dataLength = length;
	}
}
