import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes values into an FGData, in the order FGDataReader reads them back: ints as four bytes,
 * high byte first, and booleans as one byte.
 */
class FGDataWriter
{
	private ByteArrayOutputStream m_bytes;
	private DataOutputStream m_out;

	public void init()
	{
		m_bytes = new ByteArrayOutputStream();
		m_out = new DataOutputStream(m_bytes);
	}

	public void writeInt(int value)
	{
		try
		{
			m_out.writeInt(value);
		}
		catch (IOException e)
		{
			FGEngine.fatal("Could not write data");
		}
	}

	public void writeBoolean(boolean value)
	{
		try
		{
			m_out.writeBoolean(value);
		}
		catch (IOException e)
		{
			FGEngine.fatal("Could not write data");
		}
	}

	/** Everything written so far. */
	public FGData getData()
	{
		byte[] bytes = m_bytes.toByteArray();
		FGData data = new FGData();
		data.adopt(bytes, bytes.length);
		return data;
	}
}
