/**
 * One unit of an army: infantry, ranged, mobile, or a wall or fort that holds the line.
 */
class CVUnit
{
	public static final int MODE_INVALID = -1;

	CVGameMode m_game;
	public int m_side;
	public int m_type;
	public int m_mode = MODE_INVALID;
	public int m_hp;
	/** The unit's x, fixed. */
	public int m_fixX;
	public boolean m_bInSkirmish;

	public void init(CVGameMode game, int side)
	{
		m_game = game;
		m_side = side;
		m_mode = MODE_INVALID;
	}

	/** Makes this the side's new unit of the type, at its castle. */
	public void init(int type, int side)
	{
	}

	/** Makes this the side's new unit of the type, at the given x. */
	public void init(int type, int side, int x)
	{
	}

	public boolean isValid()
	{
		return m_mode != MODE_INVALID;
	}

	public boolean mechanicallyExists()
	{
		return isValid();
	}

	public boolean isFortOrWall()
	{
		return m_type == 3 || m_type == 4;
	}

	public boolean isEarlyDrawer()
	{
		return isFortOrWall();
	}

	public int getVisualWidth()
	{
		return 0;
	}

	public int getFixDesiredMovement()
	{
		return 0;
	}

	public void addFloater(int typeID)
	{
	}

	public void takeHit(int damage, int fromType)
	{
	}

	public void tryAttack()
	{
	}

	public void tick()
	{
	}

	public void drawSelf(FGGraphics g)
	{
	}

	public void pause()
	{
	}

	public void resume()
	{
	}
}
