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

	/** Moves the position by the velocity for the time; working holds the step taken. */
	public static void applyPPSVel(FGVector pos, FGVector velPPS, int fixMs, FGVector working)
	{
		working.setXY(applyPPSVel(0, velPPS.m_fixX, fixMs), applyPPSVel(0, velPPS.m_fixY, fixMs));
		pos.setXY(pos.m_fixX + working.m_fixX, pos.m_fixY + working.m_fixY);
	}
}
