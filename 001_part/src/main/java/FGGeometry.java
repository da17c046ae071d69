/**
 * Motion in fixed point: velocities are in pixels per second, times in milliseconds.
 */
class FGGeometry
{
	private static final int FIX_MS_PER_SECOND = FGFixed.toFixed(1000);

	private FGGeometry()
	{
	}

	/** The position after moving at the velocity for the time, all fixed. */
	public static int applyPPSVel(int fixPos, int fixPPS, int fixMs)
	{
		return fixPos + FGFixed.divide(FGFixed.multiply(fixPPS, fixMs), FIX_MS_PER_SECOND);
	}

	/** Puts into working where the position gets to at the velocity in the time; pos is left as it is. */
	public static void applyPPSVel(FGVector pos, FGVector velPPS, int fixMs, FGVector working)
	{
		working.setXY(applyPPSVel(pos.m_fixX, velPPS.m_fixX, fixMs), applyPPSVel(pos.m_fixY, velPPS.m_fixY, fixMs));
	}
}
