/*
 * Builds small scenes on one battle started once for all tests, with the engine ticked by the test
 * in steps of TICK milliseconds. Before each test the board is reset. Each test places units with
 * addUnit, then moves time on in one of two ways: through tickUnits, which ticks every valid unit,
 * or through tickSkirmish or tick on the game directly. It then checks positions, hit points,
 * resources and the game's mode. The tests set the melee and ranged odds to 0 or 100 to keep
 * attacks from killing or to make them kill.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules a battle rests on, in a quick battle whose engine is frozen so the test ticks it.
 */
public class BattleRulesTest
{
	/**
	 * Milliseconds per frozen tick. It is also the time span in the expected push of a melee.
	 */
	private static final int TICK = 50;

	/**
	 * Shared by every test, so each test relies on emptyField to undo what the one before it
	 * changed.
	 */
	private static CVEngine s_engine;
	private static CVGameMode s_game;

	@BeforeClass
	public static void startBattle() throws Exception
	{
		s_engine = Game.startToMainMenu();
		s_game = Game.quickBattle(s_engine, CVEngine.ERA_ANCIENT);
		Game.freeze(s_engine, TICK);
	}

	/** An empty field, no techs, no shells, and the middle of the map in play again. */
	@Before
	public void emptyField()
	{
		// Clears both armies and sets every tech level to -1, which is read here as no tech.
		for (int side = 0; side < 2; side++)
		{
			s_game.m_armies[side].clear();
			s_game.m_armies[side].m_militaryTechLevel = -1;
			s_game.m_armies[side].m_scienceTechLevel = -1;
			s_game.m_armies[side].m_engineeringTechLevel = -1;
		}
		s_game.clearSkirmish();
		s_game.m_bEnemyCanBuild = false;
		s_game.m_bEnemyCanFire = false;
		// The farms test moves the border to either edge, so it is put back at the middle of the
		// map.
		s_game.m_fixBorderX = FGFixed.toFixed(s_game.m_map.getWidth() / 2);
		s_game.setMode(CVGameMode.MODE_PLAY);
		// These are the values the tests start from; several tests lower the odds and do not
		// restore them.
		s_engine.m_rangedOdds = 100;
		s_engine.m_meleeOdds = 100;
		for (int type = 0; type < 3; type++)
		{
			s_engine.m_unitAttackTimes[type] = 0;
		}
	}

	/**
	 * Adds a unit of the given type for the side at pixel x, then takes it from the army's units
	 * at the index addUnit returns.
	 */
	private static CVUnit unit(int side, int type, int x)
	{
		return s_game.m_armies[side].m_units[s_game.addUnit(type, side, x)];
	}

	/**
	 * In each pass every valid unit ticks once, the player's side first and then the enemy's.
	 */
	private static void tickUnits(int times)
	{
		for (int i = 0; i < times; i++)
		{
			for (int side = 0; side < 2; side++)
			{
				for (int u = 0; u < CVArmy.MAX_UNITS; u++)
				{
					if (s_game.m_armies[side].m_units[u].isValid())
					{
						s_game.m_armies[side].m_units[u].tick();
					}
				}
			}
		}
	}

	private static int middle()
	{
		return s_game.m_map.getWidth() / 2;
	}

	@Test
	public void theBiggerSideOfAMeleePushesItByItsSurplus()
	{
		CVUnit player = unit(0, CVUnit.TYPE_INFANTRY, middle());
		CVUnit enemy = unit(1, CVUnit.TYPE_INFANTRY, middle());
		s_game.beginSkirmish(player, enemy);
		int center = s_game.m_fixSkirmishCenter;
		// One infantry on each side: equal numbers, so the center stays put.
		s_game.tickSkirmish();
		assertEquals("equal numbers hold", center, s_game.m_fixSkirmishCenter);

		// Two against one moves the center toward the enemy, to higher x.
		s_game.addToSkirmish(unit(0, CVUnit.TYPE_INFANTRY, middle() - 20));
		s_game.tickSkirmish();
		int halfPush = s_game.m_fixSkirmishCenter - center;
		assertTrue(halfPush > 0);

		// Three against one gives a surplus of 2. The expected push is one unit's full desired
		// movement over a TICK of 50 ms, and it is larger than the push from a surplus of 1.
		s_game.addToSkirmish(unit(0, CVUnit.TYPE_INFANTRY, middle() - 30));
		center = s_game.m_fixSkirmishCenter;
		s_game.tickSkirmish();
		int fullPush = s_game.m_fixSkirmishCenter - center;
		assertEquals(FGGeometry.applyPPSVel(0, player.getFixDesiredMovement(), FGFixed.toFixed(TICK)), fullPush);
		assertTrue(fullPush > halfPush);
		// The player's second skirmisher stands SKIRMISH_OFFSET pixels behind the center.
		assertEquals(s_game.m_fixSkirmishCenter - FGFixed.toFixed(CVGameMode.SKIRMISH_OFFSET), s_game.m_armies[0].m_skirmishers[1].m_fixX);
	}

	@Test
	public void aUnitThatDiesLeavesTheMelee()
	{
		CVUnit player = unit(0, CVUnit.TYPE_INFANTRY, middle());
		s_game.beginSkirmish(player, unit(1, CVUnit.TYPE_INFANTRY, middle()));
		CVUnit behind = unit(0, CVUnit.TYPE_INFANTRY, middle() - 20);
		s_game.addToSkirmish(behind);
		// A hit equal to its whole hp kills the unit. The melee count drops from 2 to 1 and its
		// flag is cleared.
		behind.takeHit(behind.m_hp, CVUnit.TYPE_INFANTRY);
		assertEquals(1, s_game.m_armies[0].m_numUnitsInSkirmish);
		assertFalse(behind.m_bInSkirmish);
	}

	@Test
	public void aFingerHeldOnTheFoodBarBuildsOneUnit()
	{
		// Food for five units of type 2. The input timer is started at 0 so it is already over and
		// the touch counts. The touch point is one pixel inside the food element of the HUD. It is
		// held for five ticks and then moved off screen at -100, and only one unit is built.
		s_game.m_armies[0].m_food = s_engine.m_unitCosts[2] * 5;
		s_game.m_ignoreInputTimer.start(0);
		int food = s_game.m_hud.getFirstIdx("food");
		FGEngine.touchX = s_game.getHudX() + s_game.m_hud.m_xValues[food] + 1;
		FGEngine.touchY = s_game.m_hud.m_yValues[food] + 1;
		for (int i = 0; i < 5; i++)
		{
			s_game.tick();
		}
		FGEngine.touchX = -100;
		FGEngine.touchY = -100;
		s_game.tick();
		int units = 0;
		for (int u = 0; u < CVArmy.MAX_UNITS; u++)
		{
			units += s_game.m_armies[0].m_units[u].isValid() ? 1 : 0;
		}
		assertEquals(1, units);
	}

	@Test
	public void aNewBattleStartsWithTheGunReady()
	{
		CVArtillery gun = s_game.m_armies[0].m_artillery;
		// Firing makes the gun active, and clearing the army must end that shot.
		gun.fireAP(-45, 100);
		s_game.m_armies[0].clear();
		assertFalse(gun.m_bActive);
	}

	@Test
	public void unitsOfOneTypeThatMeetFormAMeleeAndOthersFightByTheOdds()
	{
		// Two infantry 2 pixels apart form a melee within one tick.
		CVUnit player = unit(0, CVUnit.TYPE_INFANTRY, middle() - 1);
		CVUnit enemy = unit(1, CVUnit.TYPE_INFANTRY, middle() + 1);
		tickUnits(1);
		assertTrue(s_game.m_bSkirmishExists);
		assertTrue(player.m_bInSkirmish && enemy.m_bInSkirmish);

		// A mobile and a ranged unit, 2 pixels apart, are of different types, so they fight by the
		// odds and not in a melee. With both odds at 0 both survive three ticks. Melee odds at 100
		// alone then kill the ranged unit in one tick.
		CVUnit mobile = unit(1, CVUnit.TYPE_MOBILE, middle() + 200);
		CVUnit other = unit(0, CVUnit.TYPE_RANGED, middle() + 198);
		s_engine.m_meleeOdds = 0;
		s_engine.m_rangedOdds = 0;
		tickUnits(3);
		assertTrue(mobile.mechanicallyExists() && other.mechanicallyExists());
		s_engine.m_meleeOdds = 100;
		tickUnits(1);
		assertFalse(other.mechanicallyExists());
	}

	@Test
	public void aRangedUnitShootsOnlyWithinItsRange()
	{
		int range = s_engine.m_rangedRange;
		CVUnit ranged = unit(0, CVUnit.TYPE_RANGED, middle());
		// The wall is 30 pixels beyond the range, so the ranged unit walks and the wall keeps its
		// hp. Placed 5 pixels inside the range, the unit stops and takes 1 hp off the wall in one
		// tick.
		CVUnit wall = unit(1, CVUnit.TYPE_WALL, middle() + range + 30);
		int hp = wall.m_hp;
		int x = ranged.m_fixX;
		tickUnits(1);
		assertTrue(ranged.m_fixX > x);
		assertEquals(hp, wall.m_hp);

		ranged.m_fixX = wall.m_fixX - FGFixed.toFixed(range - 5);
		x = ranged.m_fixX;
		tickUnits(1);
		assertEquals(x, ranged.m_fixX);
		assertEquals(hp - 1, wall.m_hp);
	}

	@Test
	public void aWallHoldsUnitsUntilItIsBroken()
	{
		// At melee odds 0 the infantry cannot get past the wall plus the contact distance in 10
		// ticks. At 100, the 3 hp wall falls within 3 ticks.
		CVUnit wall = unit(1, CVUnit.TYPE_WALL, middle());
		wall.m_hp = 3;
		CVUnit infantry = unit(0, CVUnit.TYPE_INFANTRY, middle() - 1);
		s_engine.m_meleeOdds = 0;
		tickUnits(10);
		assertFalse(s_game.passed(infantry.m_fixX, wall.m_fixX + FGFixed.toFixed(CVUnit.CONTACT_DISTANCE), 0));
		s_engine.m_meleeOdds = 100;
		tickUnits(3);
		assertFalse(wall.mechanicallyExists());
		// Starting the dying timer at 0 ends the death at once, so the wall is removed and the
		// infantry walks on past it.
		wall.m_dyingTimer.start(0);
		tickUnits(10);
		assertFalse(wall.isValid());
		assertTrue(infantry.m_fixX > wall.m_fixX);
	}

	@Test
	public void artilleryDamagesOnlyWithinItsImpactWidth()
	{
		int x = middle();
		int width = s_game.getArtilleryImpactWidth(0);
		CVUnit near = unit(1, CVUnit.TYPE_INFANTRY, x);
		// The far unit stands 20 pixels beyond the impact width, the near one right at the impact.
		CVUnit far = unit(1, CVUnit.TYPE_INFANTRY, x + width + 20);
		CVArtillery shell = s_game.m_armies[0].m_artillery;
		shell.fireAP(-90, 100);
		int shellX = x + near.getVisualWidth() / 2;
		// The shell is put 1 pixel above the ground at the near unit's center, so one tick lands
		// it there.
		shell.m_pos.setXY(FGFixed.toFixed(shellX), FGFixed.toFixed(s_game.getTerrainY(shellX) - 1));
		shell.tick();
		assertFalse(near.mechanicallyExists());
		assertTrue(far.mechanicallyExists());
		// The explosion is drawn across the impact width: smoke frames in the ancient era,
		// explosion frames after it.
		assertEquals(CVArtillery.MODE_EXPLODE, shell.m_mode);
		for (int era = CVEngine.ERA_FEUDAL; era >= CVEngine.ERA_ANCIENT; era--)
		{
			s_game.m_era = era;
			// Nothing is asserted about the pixels; drawing on a 240 by 320 image must simply run
			// in each era.
			shell.drawSelf(new FGGraphics(Image.createImage(240, 320).getGraphics()), 0, 0);
		}
	}

	@Test
	public void aShellOnACastleCostsItsArmyFoodAndOre()
	{
		CVArmy enemy = s_game.m_armies[1];
		enemy.m_food = 100;
		enemy.m_ore = 100;
		CVArtillery shell = s_game.m_armies[0].m_artillery;
		shell.fireAP(-90, 100);
		// The army's units start is where the shell lands, just above the ground. Food and ore
		// drop by the destroy amounts and the castle hit timer starts.
		shell.m_pos.setXY(FGFixed.toFixed(enemy.m_unitsStart), FGFixed.toFixed(s_game.getTerrainY(enemy.m_unitsStart) - 1));
		shell.tick();
		assertEquals(100 - s_engine.m_artilleryFoodDestroy, enemy.m_food);
		assertEquals(100 - s_engine.m_artilleryOreDestroy, enemy.m_ore);
		assertFalse(enemy.m_castleHitTimer.isOver());
	}

	@Test
	public void farmsAndMinesOnYourSideOfTheBorderAddToTheIncome()
	{
		CVArmy player = s_game.m_armies[0];
		// A border at the map's full width puts every farm and mine on the player's side.
		s_game.m_fixBorderX = FGFixed.toFixed(s_game.m_map.getWidth());
		s_game.updateFarmsAndMines();
		int farms = player.m_farmsControlled;
		int mines = player.m_minesControlled;
		assertTrue(farms > 0 && mines > 0);
		player.m_food = 0;
		player.m_ore = 0;
		// Starting the gain timer at 0 makes the next tick pay the income once. For example, with
		// a rate of 15 a second, 1000 ms of distribution time would give 15.
		s_game.m_resourceGainTimer.start(0);
		s_game.tick();
		assertEquals((s_engine.m_foodBase + s_engine.m_foodPerFarm * farms) * CVGameMode.RESOURCE_DISTRIBUTION_TIME / 1000, player.m_food);
		assertEquals((s_engine.m_oreBase + s_engine.m_orePerMine * mines) * CVGameMode.RESOURCE_DISTRIBUTION_TIME / 1000, player.m_ore);

		// With the border at 0 no farm is held, so only the base food is paid.
		s_game.m_fixBorderX = 0;
		s_game.updateFarmsAndMines();
		assertEquals(0, player.m_farmsControlled);
		player.m_food = 0;
		s_game.m_resourceGainTimer.start(0);
		s_game.tick();
		assertEquals(s_engine.m_foodBase * CVGameMode.RESOURCE_DISTRIBUTION_TIME / 1000, player.m_food);
	}

	@Test
	public void eachGroupOfTechsHasItsEffect()
	{
		CVArmy player = s_game.m_armies[0];
		CVUnit infantry = unit(0, CVUnit.TYPE_INFANTRY, s_game.m_armies[0].m_unitsStart);
		int speed = infantry.getFixDesiredMovement();
		// Roads scale the desired speed by their tech value through percentify, compared in whole
		// pixels.
		player.m_militaryTechLevel = CVGameMode.TECH_ROADS;
		assertEquals(s_game.percentify(FGFixed.toInt(speed), s_engine.m_techValues[CVGameMode.TECH_ROADS]),
			FGFixed.toInt(infantry.getFixDesiredMovement()));

		player.m_food = 100000;
		player.capResources();
		assertEquals(s_engine.m_maxFood, player.m_food);
		// The test expects a science level 10 below TECH_CURRENCY to raise the food cap by that
		// tech's value.
		player.m_scienceTechLevel = CVGameMode.TECH_CURRENCY - 10;
		player.m_food = 100000;
		player.capResources();
		assertEquals(s_game.percentify(s_engine.m_maxFood, s_engine.m_techValues[CVGameMode.TECH_CURRENCY]), player.m_food);

		CVUnit wall = unit(1, CVUnit.TYPE_WALL, middle());
		wall.m_hp = 100;
		// With no engineering tech a hit of 10 takes exactly 10 hp. At gunpowder level it takes
		// percentify of 10 by that tech's value.
		wall.takeHit(10, -1);
		assertEquals(90, wall.m_hp);
		player.m_engineeringTechLevel = CVGameMode.TECH_GUNPOWDER - 20;
		wall.takeHit(10, -1);
		assertEquals(90 - s_game.percentify(10, s_engine.m_techValues[CVGameMode.TECH_GUNPOWDER]), wall.m_hp);
	}

	@Test
	public void aMeleePushedPastACastleEndsTheBattle()
	{
		// The enemy castle is the enemy army's units start. A three-against-one melee next to it
		// runs for up to 100 skirmish ticks, or until the mode leaves play.
		int enemyCastle = s_game.m_armies[1].m_unitsStart;
		CVUnit player = unit(0, CVUnit.TYPE_INFANTRY, enemyCastle - 1);
		s_game.beginSkirmish(player, unit(1, CVUnit.TYPE_INFANTRY, enemyCastle - 1));
		s_game.addToSkirmish(unit(0, CVUnit.TYPE_INFANTRY, enemyCastle - 10));
		s_game.addToSkirmish(unit(0, CVUnit.TYPE_INFANTRY, enemyCastle - 20));
		for (int i = 0; i < 100 && s_game.m_mode == CVGameMode.MODE_PLAY; i++)
		{
			s_game.tickSkirmish();
		}
		assertEquals(CVGameMode.MODE_OVER, s_game.m_mode);
		assertEquals(CVGameMode.SIDE_PLAYER, s_game.m_winner);
		assertTrue(s_game.m_armies[1].m_bLosing);
		// The losing army's sound value is 1 when the enemy loses its castle and 2 when the player
		// does.
		assertEquals(1, s_game.m_armies[1].AfterLoseAnimPlaySound);
	}

	@Test
	public void aUnitThatReachesTheEnemyCastleTakesIt()
	{
		int playerCastle = s_game.m_armies[0].m_unitsStart;
		// The enemy mobile stops exactly at the player's castle x, and the battle is over with the
		// enemy as winner.
		CVUnit enemy = unit(1, CVUnit.TYPE_MOBILE, playerCastle + 5);
		for (int i = 0; i < 100 && s_game.m_mode == CVGameMode.MODE_PLAY; i++)
		{
			tickUnits(1);
		}
		assertEquals(FGFixed.toFixed(playerCastle), enemy.m_fixX);
		assertEquals(CVGameMode.MODE_OVER, s_game.m_mode);
		assertEquals(CVGameMode.SIDE_ENEMY, s_game.m_winner);
	}

	@Test
	public void aMeleePushedPastYourCastleLosesIt()
	{
		int playerCastle = s_game.m_armies[0].m_unitsStart;
		CVUnit enemy = unit(1, CVUnit.TYPE_MOBILE, playerCastle + 1);
		s_game.beginSkirmish(unit(0, CVUnit.TYPE_MOBILE, playerCastle + 1), enemy);
		s_game.addToSkirmish(unit(1, CVUnit.TYPE_MOBILE, playerCastle + 10));
		s_game.addToSkirmish(unit(1, CVUnit.TYPE_MOBILE, playerCastle + 20));
		for (int i = 0; i < 100 && s_game.m_mode == CVGameMode.MODE_PLAY; i++)
		{
			s_game.tickSkirmish();
		}
		assertEquals(CVGameMode.MODE_OVER, s_game.m_mode);
		assertEquals(CVGameMode.SIDE_ENEMY, s_game.m_winner);
		assertTrue(s_game.m_armies[0].m_bLosing);
		assertEquals(2, s_game.m_armies[0].AfterLoseAnimPlaySound);
	}
}
