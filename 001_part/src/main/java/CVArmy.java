/**
 * One side of a battle: its units, artillery, castle, resources and techs.
 */
class CVArmy
{
	public static final int MAX_UNITS = 16;
	public static final int NUM_UNIT_TYPES = 4;

	CVGameMode m_game;
	int m_side;

	public CVUnit[] m_units = new CVUnit[MAX_UNITS];
	/** The army's units in the melee, m_numUnitsInSkirmish of them. */
	public CVUnit[] m_skirmishers = new CVUnit[MAX_UNITS];
	public int m_numUnitsInSkirmish;
	public CVArtillery m_artillery = new CVArtillery();
	/** Where shells start: the castle's centre at its top. */
	public FGVector m_artilleryStart = new FGVector();
	/** The x where new units appear, at the castle. */
	public int m_unitsStart;
	/** The x of the unit furthest forward, fixed, or -1 for none. */
	public int m_fixForwardMost;

	public int m_civID;
	public FGString m_civName = new FGString();
	public int m_militaryTechLevel;
	public int m_scienceTechLevel;
	public int m_engineeringTechLevel;
	public int m_food;
	public int m_ore;
	public int m_farmsControlled;
	public int m_minesControlled;

	public FGImage m_castleGFX;
	public int m_castleDrawLocX;
	public int m_castleDrawLocY;
	public FGImage m_farmImg;
	public FGImage m_mineImg;
	/** The era's unit graphics. */
	public FGLayout m_unitGFX = new FGLayout();
	/** The walking animation of each unit type. */
	public FGAnimation[] m_unitWalkGFX = new FGAnimation[NUM_UNIT_TYPES];
	/** How far units stand below the terrain line. */
	public int m_unitOffsetY;
	/** The sound to play once the lose-battle animation ends: 1 losing, 2 winning, 0 none. */
	public int AfterLoseAnimPlaySound;

	public CVArmy()
	{
		for (int i = 0; i < MAX_UNITS; i++)
		{
			m_units[i] = new CVUnit();
		}
		for (int i = 0; i < NUM_UNIT_TYPES; i++)
		{
			m_unitWalkGFX[i] = new FGAnimation();
		}
	}

	public void init(CVGameMode game, int side)
	{
		m_game = game;
		m_side = side;
		m_artillery.init(game, side);
		for (int i = 0; i < MAX_UNITS; i++)
		{
			m_units[i].init(game, side);
		}
		clear();
	}

	/** Empties the army for a new battle. */
	public void clear()
	{
		for (int i = 0; i < MAX_UNITS; i++)
		{
			m_units[i].m_mode = CVUnit.MODE_INVALID;
		}
		clearSkirmish();
		m_fixForwardMost = -1;
		m_farmsControlled = 0;
		m_minesControlled = 0;
		AfterLoseAnimPlaySound = 0;
	}

	public void clearSkirmish()
	{
		m_numUnitsInSkirmish = 0;
		for (int i = 0; i < MAX_UNITS; i++)
		{
			m_skirmishers[i] = null;
			m_units[i].m_bInSkirmish = false;
		}
	}

	/** Keeps food and ore within their maximums. */
	public void capResources()
	{
		if (m_food > m_game.m_engine.m_maxFood)
		{
			m_food = m_game.m_engine.m_maxFood;
		}
		if (m_ore > m_game.m_engine.m_maxOre)
		{
			m_ore = m_game.m_engine.m_maxOre;
		}
	}

	public void registerNeededResources(FGResLoader loader)
	{
	}

	public void getNeededResources(FGResLoader loader)
	{
	}

	public void clearArt()
	{
		m_unitGFX.clearArt();
		m_artillery.clearArt();
		for (int i = 0; i < NUM_UNIT_TYPES; i++)
		{
			m_unitWalkGFX[i].clearArt();
		}
		m_castleGFX = null;
		m_farmImg = null;
		m_mineImg = null;
	}

	/** Fills the animation with the era's frames whose names start with the prefix. */
	public void fillAnimFromEraGraphics(FGAnimation anim, String prefix)
	{
	}

	public void tick()
	{
	}

	public void drawCastle(FGGraphics g)
	{
	}

	public void drawBurn(FGGraphics g)
	{
	}

	public void startBurn(int x, int width)
	{
	}

	public void startCastleHitAnim()
	{
	}

	public void startLoseBattleAnim()
	{
	}

	public void pause()
	{
		m_artillery.pause();
	}

	public void resume()
	{
		m_artillery.resume();
	}
}
