/**
 * A two-dimensional vector in FGFixed fixed point.
 */
class FGVector
{
	public int m_fixX;
	public int m_fixY;

	public void set(FGVector other)
	{
		m_fixX = other.m_fixX;
		m_fixY = other.m_fixY;
	}

	public void addVector(FGVector other)
	{
		m_fixX += other.m_fixX;
		m_fixY += other.m_fixY;
	}

	public void setXY(int fixX, int fixY)
	{
		m_fixX = fixX;
		m_fixY = fixY;
	}

	/** Sets the vector from a length and an angle, both fixed, the angle in fourkays. */
	public void setRTheta(int fixR, int fixTheta)
	{
		m_fixX = FGFixed.multiply(fixR, FGFixed.cos(fixTheta));
		m_fixY = FGFixed.multiply(fixR, FGFixed.sin(fixTheta));
	}
}
