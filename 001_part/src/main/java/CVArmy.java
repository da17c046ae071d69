/**
 * One side of a battle: its units, artillery, castle, resources and techs.
 */
class CVArmy
{
	public static final int MAX_UNITS = 16;
	public static final int NUM_UNIT_TYPES = 4;
	public static final int TIME_WALK_FRAME = 150;
	public static final int TIME_CASTLE_HIT = 500;
	public static final int TIME_LOSE_ANIM = 2000;
	public static final int TIME_BURN = 3000;
	public static final int TIME_BURN_DAMAGE = 500;
	public static final int UNIT_OFFSET_Y = 2;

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

	FGTimer m_castleHitTimer = new FGTimer();
	FGTimer m_loseAnimTimer = new FGTimer();
	boolean m_bLosing;
	FGTimer m_burnTimer = new FGTimer();
	FGTimer m_burnDamageTimer = new FGTimer();
	int m_burnX;
	int m_burnWidth;
	FGTimer m_satelliteTimer = new FGTimer();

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

	/** Empties the army for a new battle, with the starting food and ore. */
	public void clear()
	{
		for (int i = 0; i < MAX_UNITS; i++)
		{
			m_units[i].m_mode = CVUnit.MODE_INVALID;
		}
		clearSkirmish();
		m_artillery.m_bActive = false;
		m_fixForwardMost = -1;
		m_farmsControlled = 0;
		m_minesControlled = 0;
		AfterLoseAnimPlaySound = 0;
		m_bLosing = false;
		m_food = m_game.m_engine.m_foodStart;
		m_ore = m_game.m_engine.m_oreStart;
		m_satelliteTimer.start(m_game.m_engine.m_satelliteTechSpeed);
		m_castleHitTimer.start(0);
		m_loseAnimTimer.start(0);
		m_burnTimer.start(0);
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

	/** Keeps food and ore within their maximums, which currency raises, and above zero. */
	public void capResources()
	{
		CVEngine engine = m_game.m_engine;
		int maxFood = m_game.percentifyTech(engine.m_maxFood, m_side, CVGameMode.TECH_CURRENCY);
		int maxOre = m_game.percentifyTech(engine.m_maxOre, m_side, CVGameMode.TECH_CURRENCY);
		m_food = Math.max(0, Math.min(m_food, maxFood));
		m_ore = Math.max(0, Math.min(m_ore, maxOre));
	}

	/**
	 * Registers the era's graphics (units_ERA.lyt: walk frames walkTYPE_N, the castle, the fort and
	 * the shell frames shot_N) and the side's farm and mine, and takes the civ's name.
	 */
	public void registerNeededResources(FGResLoader loader)
	{
		m_civName.set(m_game.getCivName(m_civID));
		m_unitGFX.init("units_" + m_game.m_era + ".lyt");
		m_unitGFX.registerNeededImages(loader);
		loader.registerImage(getFarmFile());
		loader.registerImage(getMineFile());
	}

	public void getNeededResources(FGResLoader loader)
	{
		m_unitGFX.getNeededImages(loader);
		for (int i = 0; i < NUM_UNIT_TYPES; i++)
		{
			m_unitWalkGFX[i].init(TIME_WALK_FRAME);
			fillAnimFromEraGraphics(m_unitWalkGFX[i], "walk" + i + "_");
		}
		m_castleGFX = m_unitGFX.getElementImage("castle");
		m_farmImg = loader.getImage(getFarmFile());
		m_mineImg = loader.getImage(getMineFile());
		m_unitOffsetY = UNIT_OFFSET_Y;
		m_artillery.getNeededImages(m_unitGFX, loader);
	}

	/** The player's buildings are blue, the enemy's red. */
	private String getFarmFile()
	{
		return m_side == CVGameMode.SIDE_PLAYER ? "farmBlue.png" : "farmRed.png";
	}

	private String getMineFile()
	{
		return m_side == CVGameMode.SIDE_PLAYER ? "mineBlue.png" : "mineRed.png";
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

	/** Fills the animation with the era graphics whose ids start with the prefix, in their order. */
	public void fillAnimFromEraGraphics(FGAnimation anim, String prefix)
	{
		for (int i = 0; i < m_unitGFX.getNumElements(); i++)
		{
			if (m_unitGFX.getElementIDString(i).startsWith(prefix) && m_unitGFX.m_images[i] != null)
			{
				anim.addFrame(m_unitGFX.m_images[i]);
			}
		}
	}

	/**
	 * Runs the castle's animations and the burn strip, plays the result's sound once the losing
	 * castle has fallen, and lets satellites strike while the battle is on.
	 */
	public void tick()
	{
		if (m_bLosing && m_loseAnimTimer.isOver() && AfterLoseAnimPlaySound != 0)
		{
			m_game.playSound(AfterLoseAnimPlaySound == 1 ? CVEngine.SND_WIN_LEVEL : CVEngine.SND_LOSE_LEVEL);
			AfterLoseAnimPlaySound = 0;
		}
		if (m_game.m_mode != CVGameMode.MODE_PLAY)
		{
			return;
		}
		if (!m_burnTimer.isOver() && m_burnDamageTimer.isOver())
		{
			burnEnemies();
			m_burnDamageTimer.start(TIME_BURN_DAMAGE);
		}
		if (m_game.hasTech(m_side, CVGameMode.TECH_SATELLITES) && m_satelliteTimer.isOver())
		{
			satelliteStrike();
			m_satelliteTimer.start(m_game.m_engine.m_satelliteTechSpeed);
		}
	}

	/** Enemy units standing in the burning strip take a hit. */
	private void burnEnemies()
	{
		CVArmy enemies = m_game.m_armies[m_game.getOtherSide(m_side)];
		for (int i = 0; i < MAX_UNITS; i++)
		{
			CVUnit unit = enemies.m_units[i];
			int x = FGFixed.toInt(unit.m_fixX);
			if (unit.mechanicallyExists() && !unit.isFortOrWall() && x >= m_burnX && x <= m_burnX + m_burnWidth)
			{
				unit.takeHit(1, -1);
			}
		}
	}

	/** A satellite hits the enemy's forward wall, or else its forward unit, for the tech's value. */
	private void satelliteStrike()
	{
		int enemySide = m_game.getOtherSide(m_side);
		CVUnit target = m_game.getForwardWall(enemySide);
		if (target == null)
		{
			target = m_game.getForwardMostNonWallUnit(enemySide);
		}
		if (target != null)
		{
			target.takeHit(m_game.m_engine.m_techValues[CVGameMode.TECH_SATELLITES], 0);
			m_game.addTechFloater(FGFixed.toInt(target.m_fixX), CVGameMode.TECH_TYPE_ENGINEERING);
		}
	}

	/**
	 * Draws the castle, shaking while it is hit and sinking while it falls, with the structures of
	 * each tech track the army has advanced far enough in.
	 */
	public void drawCastle(FGGraphics g)
	{
		if (m_castleGFX == null)
		{
			return;
		}
		int x = m_castleDrawLocX - m_game.m_scroll;
		int y = m_castleDrawLocY;
		if (!m_castleHitTimer.isOver())
		{
			x += (m_castleHitTimer.elapsedTime() / 50) % 2 == 0 ? -2 : 2;
		}
		if (m_bLosing)
		{
			int elapsed = Math.min(m_loseAnimTimer.elapsedTime(), TIME_LOSE_ANIM);
			y += m_castleGFX.getHeight() * elapsed / TIME_LOSE_ANIM;
		}
		if (m_side == CVGameMode.SIDE_PLAYER)
		{
			m_castleGFX.drawSelf(g, x, y);
		}
		else
		{
			m_castleGFX.drawSelfFlippedH(g, x, y);
		}
		if (CVEngine.isLarge() && !m_bLosing)
		{
			drawStructure(g, m_game.m_milStructure, m_militaryTechLevel, x, 0);
			drawStructure(g, m_game.m_sciStructure, m_scienceTechLevel, x, 1);
			drawStructure(g, m_game.m_engStructure, m_engineeringTechLevel, x, 2);
		}
	}

	private void drawStructure(FGGraphics g, FGImage structure, int level, int castleX, int slot)
	{
		if (structure == null || level < CVGameMode.TECH_STRUCTURE_THRESHOLD)
		{
			return;
		}
		int x = castleX + slot * structure.getWidth();
		structure.drawSelf(g, x, m_castleDrawLocY + m_castleGFX.getHeight() - structure.getHeight());
	}

	/** Draws the burning strip left by advanced munitions. */
	public void drawBurn(FGGraphics g)
	{
		if (m_burnTimer.isOver())
		{
			return;
		}
		FGImage flame = m_game.m_explosion.getCurrentFrame();
		if (flame == null)
		{
			return;
		}
		for (int x = m_burnX; x < m_burnX + m_burnWidth; x += flame.getWidth())
		{
			flame.drawSelf(g, x - m_game.m_scroll, m_game.getTerrainY(x) - flame.getHeight());
		}
	}

	/** Sets the ground from x across the width burning. */
	public void startBurn(int x, int width)
	{
		m_burnX = x;
		m_burnWidth = width;
		m_burnTimer.start(TIME_BURN);
		m_burnDamageTimer.start(0);
	}

	public void startCastleHitAnim()
	{
		m_castleHitTimer.start(TIME_CASTLE_HIT);
	}

	/** The castle of the side that lost starts to fall. */
	public void startLoseBattleAnim()
	{
		m_bLosing = true;
		m_loseAnimTimer.start(TIME_LOSE_ANIM);
	}

	public void pause()
	{
		m_castleHitTimer.pause();
		m_burnTimer.pause();
		m_burnDamageTimer.pause();
		m_satelliteTimer.pause();
	}

	public void resume()
	{
		m_castleHitTimer.resume();
		m_burnTimer.resume();
		m_burnDamageTimer.resume();
		m_satelliteTimer.resume();
	}
}
