/**
 * A language's strings by id, read from a strings file in FGTweaks' "ID text" form.
 */
class FGStringManager
{
	private FGTweaks m_strings = new FGTweaks();

	public void init(String fileName)
	{
		m_strings.init(fileName);
	}

	public String getString(String id)
	{
		return m_strings.getStrTweak(id).getNativeString();
	}
}
