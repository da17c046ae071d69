/**
 * One unit of an army: infantry (0), ranged (1) or mobile (2), which walk toward the enemy and
 * fight, or a wall (3) or fort (4), which stands and holds the enemy up until it is broken. A unit's
 * x is its front edge: its right edge for the player, its left edge for the enemy.
 */
class CVUnit
{
	public static final int MODE_INVALID = -1;
	public static final int MODE_WALK = 0;
	public static final int MODE_FIGHT = 1;
	public static final int MODE_DYING = 2;
	public static final int MODE_STAND = 3;

	public static final int TYPE_INFANTRY = 0;
	public static final int TYPE_RANGED = 1;
	public static final int TYPE_MOBILE = 2;
	public static final int TYPE_WALL = 3;
	public static final int TYPE_FORT = 4;

	/** How close, in pixels, an enemy must be to stop a unit and be fought. */
	public static final int CONTACT_DISTANCE = CVGameMode.SKIRMISH_OFFSET;
	public static final int TIME_DYING = 600;

	CVGameMode m_game;
	public int m_side;
	public int m_type;
	public int m_mode = MODE_INVALID;
	public int m_hp;
	/** The unit's front edge x, fixed. */
	public int m_fixX;
	public boolean m_bInSkirmish;

	FGTimer m_attackTimer = new FGTimer();
	FGTimer m_dyingTimer = new FGTimer();

	public void init(CVGameMode game, int side)
	{
		m_game = game;
		m_side = side;
		m_mode = MODE_INVALID;
	}

	/** Makes this the side's new unit of the type, at its castle. */
	public void init(int type, int side)
	{
		init(type, side, m_game.m_armies[side].m_unitsStart);
	}

	/** Makes this the side's new unit of the type, with its front at x. */
	public void init(int type, int side, int x)
	{
		m_type = type;
		m_side = side;
		m_fixX = FGFixed.toFixed(x);
		m_hp = m_game.getStartHP(type, side);
		m_mode = isFortOrWall() ? MODE_STAND : MODE_WALK;
		m_bInSkirmish = false;
		m_attackTimer.start(0);
		if (m_game.m_bPaused)
		{
			m_attackTimer.pause();
		}
	}

	public boolean isValid()
	{
		return m_mode != MODE_INVALID;
	}

	/** A unit that takes part in the battle: there, and not dying. */
	public boolean mechanicallyExists()
	{
		return m_mode != MODE_INVALID && m_mode != MODE_DYING;
	}

	public boolean isFortOrWall()
	{
		return m_type == TYPE_WALL || m_type == TYPE_FORT;
	}

	/** Walls and forts are drawn before the other units, behind them. */
	public boolean isEarlyDrawer()
	{
		return isFortOrWall();
	}

	public int getVisualWidth()
	{
		FGImage image = getImage();
		return image == null ? 0 : image.getWidth();
	}

	/**
	 * The unit's walking speed where it stands, fixed pixels per second: its type's speed for the
	 * slope, less the forest penalty for mobile units in a forest; roads speed units on the flat.
	 */
	public int getFixDesiredMovement()
	{
		if (isFortOrWall())
		{
			return 0;
		}
		CVEngine engine = m_game.m_engine;
		int terrainMod = getTerrainMod();
		int pps = engine.m_unitPPS[m_type][terrainMod];
		if (m_type == TYPE_MOBILE && m_game.isInForest(m_fixX))
		{
			pps = pps * (100 - engine.m_mobileForestPenalty) / 100;
		}
		if (terrainMod == CVEngine.TERRAINMOD_FLAT)
		{
			pps = m_game.percentifyTech(pps, m_side, CVGameMode.TECH_ROADS);
		}
		return FGFixed.toFixed(pps);
	}

	/** The slope of the terrain tile under the unit. */
	private int getTerrainMod()
	{
		int tile = m_game.getGridX(FGFixed.toInt(m_fixX));
		if (tile < 0 || tile >= m_game.m_numTerrainTiles)
		{
			return CVEngine.TERRAINMOD_FLAT;
		}
		switch (m_game.m_terrainTypes[tile])
		{
		case CVGameMode.TERRAIN_UP22:
		case CVGameMode.TERRAIN_DOWN22:
			return CVEngine.TERRAINMOD_SHALLOWHILL;
		case CVGameMode.TERRAIN_UP45:
		case CVGameMode.TERRAIN_DOWN45:
			return CVEngine.TERRAINMOD_STEEPHILL;
		default:
			return CVEngine.TERRAINMOD_FLAT;
		}
	}

	/** Shows the tech icon of the type (0 military, 1 science, 2 engineering) rising from the unit. */
	public void addFloater(int typeID)
	{
		m_game.addTechFloater(FGFixed.toInt(m_fixX), typeID);
	}

	/**
	 * Takes damage from an attacker of the given type, -1 for artillery, whose damage gunpowder
	 * raises. Medicine lets a unit shrug off a blow at its value's odds. A unit out of hit points
	 * dies.
	 */
	public void takeHit(int damage, int fromType)
	{
		if (!mechanicallyExists())
		{
			return;
		}
		if (fromType == -1)
		{
			damage = m_game.percentifyTech(damage, m_game.getOtherSide(m_side), CVGameMode.TECH_GUNPOWDER);
		}
		if (!isFortOrWall() && m_game.hasTech(m_side, CVGameMode.TECH_MEDICINE)
			&& m_game.m_engine.rand() % 100 < m_game.m_engine.m_techValues[CVGameMode.TECH_MEDICINE])
		{
			return;
		}
		m_hp -= damage;
		if (m_hp <= 0)
		{
			die(fromType);
		}
	}

	private void die(int fromType)
	{
		m_game.removeFromSkirmish(this);
		m_mode = MODE_DYING;
		m_dyingTimer.start(TIME_DYING);
		int sound = CVEngine.SND_UNIT_DIES;
		if (isFortOrWall())
		{
			sound = CVEngine.SND_WALL_DIES;
		}
		else if (fromType == TYPE_RANGED)
		{
			sound = CVEngine.SND_RANGED_KILL;
		}
		else if (fromType == -1 || fromType == TYPE_MOBILE)
		{
			sound = CVEngine.SND_MODMOB_KILL;
		}
		m_game.playSound(FGFixed.toInt(m_fixX), sound);
	}

	/** Strikes the enemy's forward wall when the attack time allows, as a unit pinned against it. */
	public void tryAttack()
	{
		CVUnit wall = m_game.getForwardWall(m_game.getOtherSide(m_side));
		if (wall != null)
		{
			attack(wall);
		}
	}

	/** Attacks the target if the attack time has passed: the odds decide whether it is hit. */
	private void attack(CVUnit target)
	{
		if (!m_attackTimer.isOver())
		{
			return;
		}
		CVEngine engine = m_game.m_engine;
		m_attackTimer.start(engine.m_unitAttackTimes[m_type]);
		int odds = engine.m_meleeOdds;
		if (m_type == TYPE_RANGED)
		{
			odds = m_game.percentifyTech(engine.m_rangedOdds, m_side, CVGameMode.TECH_RIFLING);
		}
		else if (m_type == TYPE_INFANTRY)
		{
			odds = m_game.percentifyTech(odds, m_side, CVGameMode.TECH_STEEL);
		}
		if (engine.rand() % 100 < odds)
		{
			target.takeHit(1, m_type);
		}
	}

	/** How far ahead of this unit the other is, in fixed pixels; negative when it is behind. */
	private int distanceTo(CVUnit other)
	{
		return m_side == CVGameMode.SIDE_PLAYER ? other.m_fixX - m_fixX : m_fixX - other.m_fixX;
	}

	/** Whether the unit has walked into the melee: past its side's edge, and not past the centre. */
	private boolean reachesSkirmish()
	{
		if (!m_game.m_bSkirmishExists || !m_game.intersectsSkirmish(m_fixX, m_side))
		{
			return false;
		}
		int fixContact = FGFixed.toFixed(CONTACT_DISTANCE);
		int fixFarEnd = m_game.m_fixSkirmishCenter + (m_side == CVGameMode.SIDE_PLAYER ? fixContact : -fixContact);
		return !m_game.passed(m_fixX, fixFarEnd, m_side);
	}

	/** The nearest enemy unit ahead within the range, in pixels, or null. */
	private CVUnit enemyAhead(int range)
	{
		CVArmy enemies = m_game.m_armies[m_game.getOtherSide(m_side)];
		CVUnit nearest = null;
		for (int i = 0; i < CVArmy.MAX_UNITS; i++)
		{
			CVUnit enemy = enemies.m_units[i];
			if (!enemy.mechanicallyExists())
			{
				continue;
			}
			int distance = distanceTo(enemy);
			if (distance >= -FGFixed.toFixed(CONTACT_DISTANCE) && distance <= FGFixed.toFixed(range)
				&& (nearest == null || distance < distanceTo(nearest)))
			{
				nearest = enemy;
			}
		}
		return nearest;
	}

	/**
	 * Walks toward the enemy until something stops it: an enemy wall or fort, which it attacks; an
	 * enemy of its own type, with which it starts or joins the melee; an enemy of another type,
	 * which it fights by the odds. Ranged units shoot from their range. A unit that reaches the
	 * enemy castle's centre takes it, and its side wins the battle.
	 */
	public void tick()
	{
		if (m_mode == MODE_DYING)
		{
			if (m_dyingTimer.isOver())
			{
				m_mode = MODE_INVALID;
				m_game.unitDisappears(this);
			}
			return;
		}
		if (isFortOrWall() || m_bInSkirmish || !isValid())
		{
			return;
		}

		if (reachesSkirmish())
		{
			if (m_game.m_skirmishUnitType == m_type)
			{
				m_game.addToSkirmish(this);
				return;
			}
			CVArmy enemies = m_game.m_armies[m_game.getOtherSide(m_side)];
			if (enemies.m_numUnitsInSkirmish > 0)
			{
				m_mode = MODE_FIGHT;
				attack(enemies.m_skirmishers[0]);
				return;
			}
		}

		if (m_type == TYPE_RANGED)
		{
			int range = m_game.percentifyTech(m_game.m_engine.m_rangedRange, m_side, CVGameMode.TECH_ARCHERY);
			CVUnit target = enemyAhead(range);
			if (target != null && distanceTo(target) > FGFixed.toFixed(CONTACT_DISTANCE))
			{
				m_mode = MODE_FIGHT;
				attack(target);
				return;
			}
		}

		CVUnit enemy = enemyAhead(CONTACT_DISTANCE);
		if (enemy != null)
		{
			if (enemy.m_type == m_type && !m_game.m_bSkirmishExists && !enemy.m_bInSkirmish)
			{
				m_game.beginSkirmish(this, enemy);
				return;
			}
			m_mode = MODE_FIGHT;
			attack(enemy);
			return;
		}

		m_mode = MODE_WALK;
		int fixSpeed = getFixDesiredMovement();
		if (m_side != CVGameMode.SIDE_PLAYER)
		{
			fixSpeed = -fixSpeed;
		}
		m_fixX = FGGeometry.applyPPSVel(m_fixX, fixSpeed, FGFixed.toFixed(m_game.m_engine.getTickTime()));
		int fixCastle = FGFixed.toFixed(m_game.m_armies[m_game.getOtherSide(m_side)].m_unitsStart);
		if (m_game.passed(m_fixX, fixCastle, m_side))
		{
			m_fixX = fixCastle;
		}
		if (m_fixX == fixCastle && m_game.m_mode != CVGameMode.MODE_OVER)
		{
			m_game.win(m_side);
		}
	}

	/** The unit's picture: its walk animation, or for walls and forts their own images. */
	private FGImage getImage()
	{
		CVArmy army = m_game.m_armies[m_side];
		boolean bStrong = m_game.hasTech(m_side, CVGameMode.TECH_PLASTICS);
		if (m_type == TYPE_FORT)
		{
			return bStrong ? m_game.m_strongFort : army.m_unitGFX.getElementImage("fort");
		}
		if (m_type == TYPE_WALL && bStrong)
		{
			return m_game.m_strongWall;
		}
		FGAnimation walk = army.m_unitWalkGFX[m_type];
		if (walk.m_numFrames == 0)
		{
			return null;
		}
		return m_mode == MODE_WALK ? walk.getCurrentFrame() : walk.getFrame(0);
	}

	public void drawSelf(FGGraphics g)
	{
		FGImage image = m_mode == MODE_DYING ? m_game.m_skullImg : getImage();
		if (image == null)
		{
			return;
		}
		int x = FGFixed.toInt(m_fixX);
		int left = (m_side == CVGameMode.SIDE_PLAYER ? x - image.getWidth() : x) - m_game.m_scroll;
		int top = m_game.getTerrainY(x) - image.getHeight() + m_game.m_armies[m_side].m_unitOffsetY;
		if (m_side == CVGameMode.SIDE_PLAYER)
		{
			image.drawSelf(g, left, top);
		}
		else
		{
			image.drawSelfFlippedH(g, left, top);
		}
	}

	public void pause()
	{
		m_attackTimer.pause();
		m_dyingTimer.pause();
	}

	public void resume()
	{
		m_attackTimer.resume();
		m_dyingTimer.resume();
	}
}
